/*
 * Describes a media player found during discovery, which a caller controls remotely. Every control
 * and query method returns an AsyncFuture. The caller can either block on it as a standard Future
 * or pass a FutureListener to getAsync to be called back instead. Status changes reach callers
 * through CustomMediaPlayer.StatusListener objects added and removed here.
 */
package com.amazon.whisperplay.fling.media.controller;

import com.amazon.whisperplay.fling.media.service.CustomMediaPlayer;
import com.amazon.whisperplay.fling.media.service.MediaPlayerInfo;
import com.amazon.whisperplay.fling.media.service.MediaPlayerStatus;

import java.util.concurrent.Future;

public interface RemoteMediaPlayer {

	public interface AsyncFuture<T> extends Future<T> {
		/**
		 * Hands the result to the listener as a callback, so the caller need not block on get.
		 */
		public void getAsync(FutureListener<T> listener);
	}
	
	public interface FutureListener <T> {
		/**
		 * Called with the Future whose get returns the value or throws the failure.
		 */
		public void futureIsNow(Future<T> result);
	}

	public AsyncFuture<Void> addStatusListener(CustomMediaPlayer.StatusListener listener);

	public AsyncFuture<Void> removeStatusListener(CustomMediaPlayer.StatusListener listener);

	public AsyncFuture<Void> setMute(boolean muteVal);

	public AsyncFuture<Void> setVolume(double volume);

	public AsyncFuture<Void> setMediaSource(String uri, String mimeType, boolean autoPlay, boolean loop);

	public AsyncFuture<Long> getPosition();

	public AsyncFuture<Void> pause();

	public AsyncFuture<Void> seek(CustomMediaPlayer.PlayerSeekMode seekMode, long position_millis);

	public AsyncFuture<Boolean> isMimeTypeSupported(String mimeType);

	public AsyncFuture<MediaPlayerInfo> getMediaInfo();

	public AsyncFuture<Void> stop();

	public AsyncFuture<Boolean> isMute();

	public AsyncFuture<Double> getVolume();

	public AsyncFuture<Long> getDuration();

	public AsyncFuture<Void> play();

	public AsyncFuture<Void> setPlayerStyle(String style);

	public AsyncFuture<MediaPlayerStatus> getStatus();

	public AsyncFuture<Void> sendCommand(String command);
	
	public AsyncFuture<Void> setPositionUpdateInterval(long interval_millis);
	
	/**
	 * Unlike the other methods, the identifier and name are returned directly, not through an
	 * AsyncFuture.
	 */
	public String getUniqueIdentifier();

	public String getName();
}
