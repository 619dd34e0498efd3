package com.amazon.whisperplay.fling.media.controller.impl;

import com.amazon.whisperlink.platform.TestPlatform;
import com.amazon.whisperlink.service.fling.media.SimplePlayerStatusCb;
import com.amazon.whisperlink.util.WhisperLinkUtil;

/**
 * Test helper: on loopback the peer player is this platform itself, so the receiver signs its
 * status callbacks with this device's uuid. This makes the controller hand them to the player it
 * found under the peer's uuid, once the controller's status callback (started on a pool) listens.
 */
public final class LoopbackPeer {
    private LoopbackPeer() {
    }

    public static void statusFromLocalGoesTo(String peerUuid) throws InterruptedException {
        WhisperplayControllerAdaptor.getListenerMap().put(WhisperLinkUtil.getLocalDeviceUUID(),
                WhisperplayControllerAdaptor.getListenerMap().get(peerUuid));
        TestPlatform.awaitListening(WhisperplayControllerAdaptor.getHandler(), new SimplePlayerStatusCb.Client.Factory());
    }
}
