package com.amazon.whisperplay.fling.media.controller;

import android.content.Context;

import com.amazon.whisperplay.fling.media.controller.impl.WhisperplayControllerAdaptor;

public class DiscoveryController {
	
	private Context mContext;
	
	/**
	 * The context is kept only to hand to the adaptor on each start.
	 */
	public DiscoveryController(Context context) {
		mContext = context;
	}
	
	/**
	 * Start discovery of media players.
	 * @param listener Listener for discovery callbacks
	 */
	public void start(IDiscoveryListener listener) {
		WhisperplayControllerAdaptor.initialize(mContext, listener);
	}
	
	/**
	 * Start discovery with a specific target device.
	 * @param targetDeviceId Id of the target device
	 * @param listener Listener for discovery callbacks
	 */
	public void start(String targetDeviceId, IDiscoveryListener listener) {
		WhisperplayControllerAdaptor.initialize(mContext, targetDeviceId, listener);
	}
	
	public void stop() {
		// The adaptor is called statically and is given nothing from this instance. So stop() on
		// any DiscoveryController runs the same teardown, including for discovery started through
		// another instance.
		WhisperplayControllerAdaptor.teardown();
	}
	

	
	public static interface IDiscoveryListener{
		// found a media player, exposed via RemoteMediaPlayer
		public void playerDiscovered(RemoteMediaPlayer mediaPlayer);
		// lost a discovered media player, exposed via RemoteMediaPlayer
		public void playerLost(RemoteMediaPlayer mediaPlayer);
		// discovery failed
		public void discoveryFailure();		
	}
}
