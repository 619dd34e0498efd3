/*
 * Receives status-change callbacks from a remote player and forwards each one to
 * WhisperplayControllerAdaptor.statusChange with the sender id, status and position unchanged.
 * createProcessor wraps this object so that incoming calls are dispatched to onStatusChanged.
 */
package com.amazon.whisperplay.fling.media.controller.impl;

import com.amazon.whisperlink.service.fling.media.SimplePlayerStatus;
import com.amazon.whisperlink.service.fling.media.SimplePlayerStatusCb;
import com.amazon.whisperlink.services.DefaultCallback;

import unnamed.TProcessor;

/*
 * Status callback delegating SimplePlayerStatusCb calls to the WhisperplayControllerAdaptor
 * Status change callback processor implementation
 */
public class ProxyStatusCallback extends DefaultCallback implements SimplePlayerStatusCb.Iface {
	
	public ProxyStatusCallback() {
		super();
	}

	/** {@inheritDoc} */
	@Override
	public TProcessor createProcessor() {
		return new SimplePlayerStatusCb.Processor<ProxyStatusCallback>(this);
	}

	/** {@inheritDoc} */
	@Override
	public Object getProcessorImpl() {
		return this;
	}
    /**
     * No filtering or conversion happens here; routing by senderId is left to the adaptor.
     */
    @Override
    public void onStatusChanged(String senderId, SimplePlayerStatus status, long position) {
        WhisperplayControllerAdaptor.statusChange(senderId, status, position);
    }
}
