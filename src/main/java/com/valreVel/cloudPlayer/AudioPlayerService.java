/*
 * Plays the app's audio as a media browser service, either locally through ExoPlayer or on a
 * selected remote media route, and mirrors its state to the media session, the notification, the
 * pre-21 remote control client and app broadcasts. playerHandler, on the thread that runs
 * onCreate, applies player and session changes. workerHandler, on a HandlerThread, does disk,
 * provider, network and artwork work, and the two hand results to each other as numbered messages.
 * The single lock object guards all shared playback state. A queue change runs notifyQueueChanged,
 * then worker message 3, then main message 1, then setCurrentItem, then preparePlayer, and
 * setPlayState republishes the result.
 */
package com.valreVel.cloudPlayer;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.session.MediaSession;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.valreVel.helpers.RadioTimeHelper;
import com.valreVel.providers.NGMediaStore;
import com.valreVel.providers.NGPodcastStore;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.SuperSoundProcessor;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.gms.cast.CastDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import unnamed.CollectionUtils2;
import unnamed.SearchParams;
import unnamed.ContentUtils;
import unnamed.StorageUtils;
import unnamed.MiscUtils;
import unnamed.StringUtils2;
import unnamed.SystemUtils;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import unnamed.RemotePlaybackClient;
import unnamed.MediaItemStatus;
import unnamed.MediaRouter;
import unnamed.MediaSessionStatus;
import unnamed.ArtworkCache;
import unnamed.PlaybackActivity;
import unnamed.PlaybackBroadcaster;
import unnamed.MetadataUtils;
import unnamed.MediaEntity;
import fi.iki.elonen.NanoHTTPD;
import unnamed.CallerValidator;
import unnamed.AppSettings;
import unnamed.SessionSlotExtras;
import unnamed.MediaIdHelper;
import unnamed.SessionBrowseExtras;
import unnamed.FallbackMediaSource;
import unnamed.AirPlayRouteProviderService;
import unnamed.AllPlayRouteProviderService;
import unnamed.DlnaRouteProviderService;
import unnamed.MediaRouteManager;

/**
 * Binds two ways (see onBind): media browser clients get the browser service binder, and other
 * callers get LocalBinder and call methods directly. The static tables below are parallel arrays
 * read together by index, so each entry must stay in the same order as its partner.
 */
public class AudioPlayerService extends MediaBrowserServiceCompat 
{
	private static final Logger logger = LoggerFactory.getLogger("AudioPlayerService"); 

	/**
	 * Chosen once when the class loads, so a later change to App.useAlternateIcon does not reach
	 * notifications.
	 */
	private static final int smallIconRes;
	/**
	 * Index i here pairs with rccControlFlags[i]; updateRccPlaybackState ORs in that flag whenever
	 * bit i is set in the session's allowed actions.
	 */
	private static final long[] playbackActionBits;
	private static final int[] rccControlFlags;
	private static final int[] rccStates;
	private static final int[] rccStateValues;
	private static final String[] metadataKeys;
	private static final int[] rccMetadataKeys;
	private static final String[] numericMetadataKeys;
	private static final int[] rccNumericKeys;

	static 
	{
		smallIconRes = App.useAlternateIcon ? R.drawable.ic_stat_player_alt : R.drawable.ic_stat_player; 

		playbackActionBits = new long[] {
			PlaybackStateCompat.ACTION_PAUSE,
			PlaybackStateCompat.ACTION_PLAY,
			PlaybackStateCompat.ACTION_PLAY_PAUSE,
			PlaybackStateCompat.ACTION_SET_RATING,
			PlaybackStateCompat.ACTION_STOP,
			PlaybackStateCompat.ACTION_SKIP_TO_NEXT,
			PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS,
			PlaybackStateCompat.ACTION_SEEK_TO,
			PlaybackStateCompat.ACTION_FAST_FORWARD,
			PlaybackStateCompat.ACTION_REWIND,
		};

		// The 0 at index 7 pairs with ACTION_SEEK_TO, which has no key flag here; seeking is
		// signalled instead by FLAG_KEY_MEDIA_POSITION_UPDATE on SDK 18 and up.
		rccControlFlags = new int[] {
			RemoteControlClient.FLAG_KEY_MEDIA_PAUSE,
			RemoteControlClient.FLAG_KEY_MEDIA_PLAY,
			RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE,
			RemoteControlClient.FLAG_KEY_MEDIA_RATING,
			RemoteControlClient.FLAG_KEY_MEDIA_STOP,
			RemoteControlClient.FLAG_KEY_MEDIA_NEXT,
			RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS,
			0,
			RemoteControlClient.FLAG_KEY_MEDIA_FAST_FORWARD,
			RemoteControlClient.FLAG_KEY_MEDIA_REWIND,
		};

		// Session states the remote control client understands; the matching value sits at the
		// same index in rccStateValues. STATE_NONE is not listed and is dropped before the lookup.
		rccStates = new int[] {
			PlaybackStateCompat.STATE_BUFFERING,
			PlaybackStateCompat.STATE_STOPPED,
			PlaybackStateCompat.STATE_PAUSED,
			PlaybackStateCompat.STATE_PLAYING,
			PlaybackStateCompat.STATE_ERROR,
		};

		rccStateValues = new int[] {
			RemoteControlClient.PLAYSTATE_BUFFERING,
			RemoteControlClient.PLAYSTATE_STOPPED,
			RemoteControlClient.PLAYSTATE_PAUSED,
			RemoteControlClient.PLAYSTATE_PLAYING,
			RemoteControlClient.PLAYSTATE_ERROR,
		};

		// Text keys that updateRccMetadata copies into the retriever key at the same index of
		// rccMetadataKeys; a missing value is written as an empty string.
		metadataKeys = new String[] { MediaMetadataCompat.METADATA_KEY_TITLE, MediaMetadataCompat.METADATA_KEY_ARTIST, MediaMetadataCompat.METADATA_KEY_ALBUM, MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, MediaMetadataCompat.METADATA_KEY_AUTHOR, MediaMetadataCompat.METADATA_KEY_COMPILATION, MediaMetadataCompat.METADATA_KEY_COMPOSER, MediaMetadataCompat.METADATA_KEY_DATE, MediaMetadataCompat.METADATA_KEY_GENRE, MediaMetadataCompat.METADATA_KEY_WRITER, };

		rccMetadataKeys = new int[] { MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST, MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, MediaMetadataRetriever.METADATA_KEY_AUTHOR, MediaMetadataRetriever.METADATA_KEY_COMPILATION, MediaMetadataRetriever.METADATA_KEY_COMPOSER, MediaMetadataRetriever.METADATA_KEY_DATE, MediaMetadataRetriever.METADATA_KEY_GENRE, MediaMetadataRetriever.METADATA_KEY_WRITER, };

		// Numeric keys, paired by index with rccNumericKeys; only keys present in the metadata are
		// copied.
		numericMetadataKeys = new String[] { MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, MediaMetadataCompat.METADATA_KEY_DISC_NUMBER, MediaMetadataCompat.METADATA_KEY_DURATION, MediaMetadataCompat.METADATA_KEY_YEAR, };

		rccNumericKeys = new int[] { MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER, MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_YEAR, };
	}

	/** Binder handed to local clients that bind without the media browser action. */
	public class LocalBinder extends Binder
	{
		public AudioPlayerService getService()
		{
			return AudioPlayerService.this;
		}
	}

	/**
	 * A snapshot of the queue item being played or preloaded, with its stored speed and position.
	 * Handler messages carry these objects, and a result is applied only if its object is still
	 * identical (==) to currentItem or nextItem, so answers for items replaced in the meantime are
	 * discarded.
	 */
	static class CurrentItem 
	{
		protected MediaEntity item;
		protected float speed;
		protected long positionMs;

		private CurrentItem() {}
	}

	class SessionCallback extends MediaSessionCompat.Callback
	{
		/**
		 * Time of the last play/pause key press, used to detect a quick second press in
		 * onMediaButtonEvent.
		 */
		private long lastMediaButtonTime = 0L;

		private SessionCallback() {}

		/**
		 * Seeks the remote item only once its id is known. The result callback rebuilds the clock
		 * base that getCurrentPosition extrapolates from, so the reported position follows the
		 * device rather than the requested value.
		 */
		private void seekRemote(long positionMs)
		{
			synchronized(lock)
			{
				if(remoteItemId != null)
				{
					remotePlayer.seek(remoteItemId, positionMs, null, 
							new RemotePlaybackClient.ItemActionCallback() 
					{
						public void onResult(Bundle data, String sessionId, MediaSessionStatus sessionStatus, String itemId, MediaItemStatus itemStatus) {
							logger.info("SEEK onResult itemId=" + itemId + ", itemStatus=" + itemStatus);
							synchronized(lock)
							{
								long now = System.currentTimeMillis();
								// Back-dates the start so that elapsed wall time equals the device
								// position: now 100000 with content position 20000 gives 80000,
								// and at 130000 getCurrentPosition then reports 50000.
								playbackStartMs = now - itemStatus.getContentPosition();
								// Playback state 1 is treated as playing, as in
								// remoteStatusCallback, so the position keeps running; any other
								// state freezes it at now.
								if(itemStatus.getPlaybackState() == 1) pauseTimeMs = -1L; else pauseTimeMs = now;
								// Clears the pending target so getCurrentPosition switches from
								// resumePositionMs to the clock base.
								resumePositionMs = -1L;
							}
						}

						public void onError(String error, int code, Bundle data) {
							logger.error("SEEK onError: code=" + code + ", error=" + error);
							synchronized(lock)
							{
								// With the target cleared, the published position falls back to
								// the old clock base, which undoes the optimistic value set by
								// onSeekTo.
								resumePositionMs = -1L;
								updatePlaybackState();
							}
						}
					});
				}
			}
		}

		/**
		 * Seeks by delta from the current position and clamps at zero from below. From 8000 ms,
		 * Replay10 (-10000) lands at 0; a jump past the duration is dropped rather than clamped to
		 * the end.
		 */
		private void seekRelative(long delta)
		{
			synchronized(lock)
			{
				long newPos = getCurrentPosition() + delta;
				if(newPos < 0L) newPos = 0L;
				else if(newPos > getDuration())
				{
					return;
				}

				onSeekTo(newPos);
			}
		}

		public void togglePlayPause()
		{
			// Decides by isPlaying, that is playWhenReady or pendingPlayback, not by playState, so
			// an item still buffering toward playback counts as playing and is paused.
			if(isPlaying()) onPause();
			else onPlay();
		}

		// Commands that are not part of MediaSessionCompat.Callback.

		protected void toggleShuffle(ResultReceiver receiver)
		{
			// Only queues that allow shuffle are changed. A caller that passed a ResultReceiver
			// gets the new flag under "shuffle_flag"; otherwise session listeners get a
			// "ShuffleToggled" event. The app broadcast is sent by the worker as message 12.
			synchronized(lock)
			{
				if(playQueue != null && playQueue.canShuffle())
				{
					boolean flag = false;
					if(!playQueue.isShuffleEnabled()) flag = true;
					playQueue.setShuffleEnabled(flag);
					if(receiver != null)
					{
						Bundle data = new Bundle();
						data.putBoolean("shuffle_flag", flag);
						receiver.send(0, data);
					}
					else
					{
						mediaSession.sendSessionEvent("ShuffleToggled", null);
					}

					// Republishes the state so that the shuffle custom action icon in
					// buildPlaybackState flips.
					updatePlaybackState();
					PlaybackBroadcaster.Update shuffleUpdate = new PlaybackBroadcaster.Update(Boolean.valueOf(flag));
					workerHandler.sendMessage(workerHandler.obtainMessage(12, shuffleUpdate));
				}
			}
		}

		protected void toggleRepeat(ResultReceiver receiver)
		{
			// Cycles the queue's repeat mode None → All → One → None and reports the change like
			// toggleShuffle does, with the mode's int value under "repeat_mode".
			synchronized(lock)
			{
				if(playQueue != null && playQueue.canRepeat())
				{
					PlayQueue.RepeatMode rep = playQueue.getRepeatMode();
					switch(rep)
					{
						case None:
							rep = PlayQueue.RepeatMode.All;
							break;
						case All:
							rep = PlayQueue.RepeatMode.One;
							break;
						case One:
							rep = PlayQueue.RepeatMode.None;
							break;
						default:
							logger.info("unhandled repeat mode: " + rep);
							break;
					}
					logger.info("setting new repeat mode: " + rep);
					playQueue.setRepeatMode(rep);
					if(player != null)
					{
						// Only One reaches the local player, as its repeat mode 1 (preparePlayer
						// sets the same value on a new player); None and All leave the player at
						// 0.
						player.setRepeatMode(rep == PlayQueue.RepeatMode.One ? 1 : 0);
					}

					if(receiver != null)
					{
						Bundle data = new Bundle();
						data.putInt("repeat_mode", rep.getValue());
						receiver.send(0, data);
					}
					else
					{
						mediaSession.sendSessionEvent("RepeatToggled", null);
					}

					PlaybackBroadcaster.Update repeatUpdate = new PlaybackBroadcaster.Update(rep);
					workerHandler.sendMessage(workerHandler.obtainMessage(12, repeatUpdate));
				}
			}
		}

		protected void toggleFavorite(ResultReceiver receiver)
		{
			synchronized(lock)
			{
				// Flips the favorite state according to the style of the item's user rating; items
				// with no user rating are left alone.
				if(currentItem != null) 
				{
					RatingCompat rating = currentItem.item.getMetadata().getRating(MediaMetadataCompat.METADATA_KEY_USER_RATING);
					if(rating == null) 
					{
						logger.info("onToggleFavorite: null rating");
						return;
					}
					switch(rating.getRatingStyle())
					{
						case RatingCompat.RATING_HEART:
							onSetRating(RatingCompat.newHeartRating(!rating.hasHeart()));
							break;

						case RatingCompat.RATING_5_STARS:
							// Five stars is the favorite state: a rating of exactly 5.0 becomes
							// unrated, and anything else, including 4 stars or unrated, becomes 5
							// stars.
							if(rating.isRated() && rating.getStarRating() == 5.0f) rating = RatingCompat.newUnratedRating(RatingCompat.RATING_5_STARS); 
							else rating = RatingCompat.newStarRating(RatingCompat.RATING_5_STARS, 5.0f);
							onSetRating(rating);
							break;
						default:
							logger.info("onToggleFavorite: unsupported rating=" + rating);
							break;
					}
				}
				else logger.info("onToggleFavorite: current item is null");
			}
		}

		@Override
		public void onCommand(String command, Bundle extras, ResultReceiver cb) 
		{
			// Custom commands sent through the media controller. ToggleShuffle, ToggleRepeat and
			// ToggleFavorite answer through cb, SetSleepTimer answers with the formatted expiry
			// time, and the rest give no result.
			Context context = AudioPlayerService.this.getApplicationContext();
			logger.info("onCommand: " + command);
			if("ToggleShuffle".equals(command)) toggleShuffle(cb);
			else if("ToggleRepeat".equals(command)) toggleRepeat(cb);
			else if("ToggleFavorite".equals(command)) toggleFavorite(cb);
			else if("Replay10".equals(command)) seekRelative(-10000L);
			else if("Forward30".equals(command)) seekRelative(30000L);

			else if("SetSpeed".equals(command))
			{
				// A missing "Speed" defaults to 1.0; only values from 0.5 to 2.0 inclusive are
				// accepted.
				float speed = extras.getFloat("Speed", 1.0f);
				if(speed < 0.5f || speed > 2.0f)
				{
					logger.info("onCommand(SetSpeed): " + speed + " not supported");
					return;
				}

				synchronized(lock)
				{
					// Speed applies only to a local player; when there is none, the command is
					// dropped.
					if(player == null) return;
					// A new PlaybackParameters is pushed only when the speed actually changes;
					// pitch stays at 1.0.
					if(playbackParameters.speed != speed)
					{
						playbackParameters = new PlaybackParameters(speed, 1.0f);
						updatePlayerParameters();
					}
					currentItem.speed = speed;
					workerHandler.removeMessages(18);
					// Stores the speed on the item after 2 s. Removing any pending message 18
					// first means a run of quick changes writes only the last value.
					workerHandler.sendMessageDelayed(workerHandler.obtainMessage(18, new Pair<MediaEntity, Float>(currentItem.item, Float.valueOf(speed))), 2000L);
				}
			}
			else if("SetSleepTimer".equals(command))
			{
				// Zero, negative or missing minutes are refused.
				int minutes = extras.getInt("Minutes");
				if(minutes <= 0)
				{
					logger.error("onCommand(SetSleepTimer): invalid minutes=" + minutes);
					return;
				}
				Calendar now = Calendar.getInstance();
				// Converts minutes to milliseconds, so 30 gives 1800000; the alarm fires that long
				// after the current elapsed realtime.
				long ms = minutes * 60 * 1000;
				long nowMs = SystemClock.elapsedRealtime();
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(context, AudioPlayerService.class);
				intent.setAction("com.valreVel.player.sleep_timer_expired");
				// cancelSleepTimer rebuilds this PendingIntent identically (request code 0,
				// sleep_timer_expired action), so its PendingIntent matches and cancels this
				// alarm. A new timer replaces an earlier one the same way.
				PendingIntent pintent = PendingIntent.getService(context, 0, intent, 0);
				// ELAPSED_REALTIME counts from boot, so wall-clock changes do not move the alarm.
				// The expired intent arrives in onStartCommand and is handled by intentReceiver.
				am.setExact(AlarmManager.ELAPSED_REALTIME, nowMs + ms, pintent);
				Calendar then = Calendar.getInstance();
				// The wall-clock expiry is used only for display. A 30-minute timer set at 23:40
				// ends on the next day, so the date is shown along with the time.
				long thenMs = ms + now.getTimeInMillis();
				then.setTimeInMillis(thenMs);  
				int flags = 0;
				if(now.get(Calendar.DAY_OF_MONTH) != then.get(Calendar.DAY_OF_MONTH)) flags = DateUtils.FORMAT_SHOW_DATE;
				String whenStr = DateUtils.formatDateTime(context, thenMs, flags | DateUtils.FORMAT_SHOW_TIME);
				
				Intent intent1 = new Intent(context, AudioPlayerService.class);
				intent1.setAction("com.valreVel.player.cancel_sleep_timer");
				// Tapping the timer notification sends cancel_sleep_timer to the service, which
				// removes both the alarm and the notification.
				PendingIntent pintent1 = PendingIntent.getService(context, 0, intent1, 0);

				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "playback");
				builder.setPriority(1)
				.setSmallIcon(R.drawable.ic_stat_sleep_timer)
				.setContentTitle((CharSequence) context.getString(R.string.sleep_timer_expires, new Object[] {whenStr}))
				.setContentText(context.getString(R.string.sleep_timer_cancel_hint))
				.setSubText(context.getString(R.string.sleep_timer))
				.setContentIntent(pintent1)
				.setAutoCancel(true)
				.setOngoing(false)
				.setShowWhen(true);
				
				// cancelSleepTimer cancels this same id; it differs from the playback
				// notification's id, so both can be shown at once.
				nm.notify(23821984, builder.build());

				if(cb != null)
				{
					Bundle data = new Bundle();
					data.putString("TimeStr", whenStr);
					cb.send(0, data);
				}
			}
		}

		@Override
		public void onCustomAction(String action, Bundle extras) 
		{
			logger.info("onCustomAction: " + action);
			// The names match the custom actions that buildPlaybackState adds.
			if("Replay10".equals(action)) seekRelative(-10000L);
			else if("Forward30".equals(action)) seekRelative(30000L);
			else if("ToggleShuffle".equals(action)) toggleShuffle(null);
			else if("ToggleFavorite".equals(action)) toggleFavorite(null);
		}

		@Override
		public void onFastForward() 
		{
			logger.info("onFastForward");
			throw new UnsupportedOperationException("not implemented");
		}

		@Override
		public boolean onMediaButtonEvent(Intent mediaButtonEvent)
		{
			// Handles the headset hook and play/pause keys here; every other key goes to the
			// default MediaSessionCompat handling.
			KeyEvent event = (KeyEvent) mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if(event == null)
			{
				logger.error("onMediaButtonEvent: no key event...");
				return false;
			}
			logger.info("onMediaButtonEvent: " + event);

			int keyCode = event.getKeyCode();
			int action = event.getAction();
			// Key-up events are ignored so that each physical press is counted once.
			if(action != KeyEvent.ACTION_DOWN) return false;

			switch(keyCode) 
			{
				case KeyEvent.KEYCODE_HEADSETHOOK:
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					// a second press within 500ms skips to the next item
					if(lastMediaButtonTime != 0L && System.currentTimeMillis() - lastMediaButtonTime < 500L)
					{
						onSkipToNext();
					}
					else 
					{
						togglePlayPause();
					}
					// Updated on every press, so presses at 0, 300 and 600 ms toggle, then skip,
					// then skip again, because each one is within 500 ms of the press before it.
					lastMediaButtonTime = System.currentTimeMillis();
					return true;
				default:
					return super.onMediaButtonEvent(mediaButtonEvent);
			}
		}

		@Override
		public void onPause() 
		{
			logger.info("onPause");
			synchronized(lock)
			{
				// Pausing applies only in these states; Paused, Stopped and Error are left as they
				// are. Locally, setPlayWhenReady(false) leads to onPlayerStateChanged, which
				// copies the flag and sets Paused.
				switch(playState)
				{
					case None:
					case Preparing:
					case Buffering:
					case Ready:
					case Playing:
						if(remotePlayer != null)
						{
							// With a remote item, the device is asked to pause and the new state
							// arrives through remoteStatusCallback; before any item has been sent,
							// clearing playWhenReady is enough.
							if(remoteItemId != null) remotePlayer.pause(null, new RemotePlaybackClient.SessionActionCallback() {
								public void onResult(Bundle data, String sessionId, MediaSessionStatus sessionStatus) {
									logger.info("PAUSE onResult: sessionStatus="+ sessionStatus);
								}
							});
							else playWhenReady = false;
						}
						else if(player == null) playWhenReady = false;
						else player.setPlayWhenReady(false);
						break;
					default:
						break;
				}
			}
		}

		@Override
		public void onPlay() 
		{
			logger.info("onPlay mPlayState=" + playState);
			synchronized(lock)
			{
				// Resumes from these states. A remote item is resumed on the device, a remote
				// route with no item sent yet gets the current item through playCurrentItem, and a
				// local player is told to play. With no player yet, only the flag is set, and
				// preparePlayer applies it.
				switch(playState)
				{
					case None:
					case Preparing:
					case Buffering:
					case Ready:
					case Paused:
						if(remotePlayer != null)
						{
							if(remoteItemId != null)
							{
								logger.info("mRemotePlayer resume");
								remotePlayer.resume(null, new RemotePlaybackClient.SessionActionCallback() {
									public void onResult(Bundle data, String sessionId, MediaSessionStatus sessionStatus) {
										logger.info("RESUME onResult: sessionStatus=" + sessionStatus);
									}
								});
							}
							else
							{
								playWhenReady = true;
								if(currentItem != null)
								{
									playCurrentItem();
								}
							}
						}
						else if(player == null) playWhenReady = true;
						else
						{
							player.setPlayWhenReady(true);
						}
						break;

					// After the queue has ended, a remote route replays the current item. A local
					// player is seeked to resumePositionMs, or to 0 when none is set, and its play
					// flag is not changed.
					case Stopped:
						if(remotePlayer != null)
						{
							playWhenReady = true;
							playCurrentItem();
						}
						else if(player == null) playWhenReady = true;
						else
						{
							long posMs = 0L;
							if(resumePositionMs != -1L)
							{
								posMs = resumePositionMs;
							}
							player.seekTo((long) (int) posMs);
							resumePositionMs = -1L;
						}
						break;

					case Error:
						// After an error the current item is rebuilt from scratch.
						// notifyQueueChanged makes the worker take a fresh snapshot (message 3),
						// and pendingPlayback makes the ready state start it.
						pendingPlayback = true;
						notifyQueueChanged();
						break;

					default:
						break;
				}
			}
		}

		@Override
		public void onPlayFromMediaId(String mediaId, Bundle extras) 
		{
			logger.info("onPlayFromMediaId: " + mediaId + ", extras=" + extras);
			// Resolving a media id queries content providers, so it runs on the worker as message
			// 15 (playFromMediaId).
			workerHandler.sendMessage(workerHandler.obtainMessage(15, mediaId));
		}

		@Override
		public void onPlayFromSearch(String query, Bundle extras) 
		{
			SearchParams params = new SearchParams(query, extras);
			logger.info("onPlayFromSearch: " + params);
			// Search also runs on the worker, as message 16 (playFromSearch).
			workerHandler.sendMessage(workerHandler.obtainMessage(16, params));
		}

		@Override
		public void onRewind() 
		{
			logger.info("onRewind");
			throw new UnsupportedOperationException("not implemented");
		}

		@Override
		public void onSeekTo(long pos) 
		{
			logger.info("onSeekTo: " + pos);
			synchronized(lock)
			{
				// The target is stored first so the state published next already shows it. A local
				// player clears it right after seeking, a remote seek clears it in its callback,
				// and in Stopped it is kept for onPlay and buildPlaybackState.
				resumePositionMs = pos;
				updatePlaybackState();
				if(playState != PlayState.Stopped)
				{
					if(remotePlayer != null)
					{
						seekRemote(pos);
					}
					else if(player != null)
					{
						player.seekTo((long) (int) pos);
						resumePositionMs = -1L;
					}
				}
			}
		}

		@Override
		public void onSetRating(RatingCompat rating) 
		{
			logger.info("onSetRating: " + rating);
			synchronized(lock)
			{
				if(currentItem == null)
				{
					logger.info("onSetRating: current item is null");
					return;
				}
				// Rating writes go to the worker as message 11. Dropping any pending one means
				// only the last of several quick ratings is saved.
				Pair<CurrentItem, RatingCompat> pair = new Pair<CurrentItem, RatingCompat>(currentItem, rating);
				workerHandler.removeMessages(11);
				workerHandler.sendMessage(workerHandler.obtainMessage(11, pair));
			}
		}

		@Override
		public void onSkipToNext() 
		{
			logger.info("onSkipToNext");
			synchronized(lock)
			{
				if(playQueue == null) return;
				if(!playQueue.canSkipNext()) return;
				// Reason 2 makes queueListener.onCurrentItemChanged keep nextItem, so
				// setCurrentItem can switch to an item already preloaded into the player.
				playQueue.next(2, false);
			}
		}

		@Override
		public void onSkipToPrevious() 
		{
			logger.info("onSkipToPrevious");
			synchronized(lock)
			{
				if(playQueue == null) return;
				if(!playQueue.canSkipPrevious()) return;

				// In Ready, Playing or Paused, an item within its first 5 s goes to the previous
				// item and a later position restarts the current one; in any other state it always
				// goes to the previous item.
				switch(playState)
				{
					case Ready:
					case Playing:
					case Paused:
						// past the first 5 seconds, restart the current item instead
						if(getCurrentPosition() > 5000L)
						{
							if(remotePlayer != null)
							{
								onSeekTo(0L);
								break;
							}
							// While paused locally, pendingPlayback makes the ready state that
							// follows the seek start playback (see onPlayerStateChanged).
							if(!playWhenReady)
							{
								pendingPlayback = true;
							}
							player.seekTo(0L);
							break;
						}
						playQueue.previous();
						break;

					default:
						playQueue.previous();
						break;
				}
			}
		}

		@Override
		public void onSkipToQueueItem(long queueId) 
		{
			// Only logged; selecting a queue item is not acted on.
			logger.info("onSkipToQueueItem: " + queueId);
		}

		@Override
		public void onStop() 
		{
			logger.info("onStop: pausing...");
			// Stop is handled as a pause, which keeps the player and the queue.
			onPause();
		}
	}

	/**
	 * One instance shared by the session, the receivers and the audio focus listener, so every
	 * path runs the same locking code.
	 */
	private SessionCallback sessionCallback = new SessionCallback();

	/**
	 * When the wearable companion app is installed, artwork is always put into the session
	 * metadata (see updateCurrentItemMetadata).
	 */
	private boolean isWearable = false;

	/**
	 * Prevents the intent receivers from being registered or unregistered twice.
	 */
	private boolean receiversRegistered = false;

	private final IBinder binder = new LocalBinder();
	private PowerManager.WakeLock wakeLock = null;
	private WifiManager.WifiLock wifiLock = null;
	private Handler playerHandler = null;
	private HandlerThread handlerThread = null;
	private Handler workerHandler = null;

	/**
	 * The latest start id from onStartCommand; onUnbind stops the service with it.
	 */
	private int startId = -1;
	/**
	 * Guards every playback field below. Code reached from both handlers and from player, session,
	 * route and focus callbacks takes it before reading or changing state.
	 */
	private Object lock = new Object();
	/**
	 * True while focus is held; the noisy receiver is registered exactly while this is true.
	 */
	private boolean hasAudioFocus = false;
	private AudioManager audioManager = null;
	private MediaSessionCompat mediaSession = null;
	private SimpleExoPlayer player = null;
	private SuperSoundProcessor superSoundProcessor = null;
	private ConcatenatingMediaSource concatenatedSource = null;
	/**
	 * The speed applied to the local player. setCurrentItem sets it from the item's stored speed,
	 * and releasePlayer(true) resets it to the default.
	 */
	private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
	private DataSource.Factory defaultDataSourceFactory = null;
	private OkHttpDataSourceFactory httpDataSourceFactory = null;

	/**
	 * Evictor that limits the streaming cache. Its size comes from the settings in MB and changes
	 * when StreamingCacheSizeChanged arrives.
	 */
	private LeastRecentlyUsedCacheEvictor streamingCache = null;
	private SimpleCache mediaCache = null;

	/**
	 * Set only below SDK 21, from the session; every remote control client update is skipped while
	 * it is null.
	 */
	private RemoteControlClient remoteControlClient = null; 
	private MediaRouter mediaRouter = null;
	/**
	 * A route selected in MediaRouteManager is converted and passed to setMediaRoute; unselection
	 * and route list changes are ignored.
	 */
	private final MediaRouteManager.Listener routeListener = new MediaRouteManager.Listener()
	{
		public void onRouteSelected(MediaRouteManager.Route r) { setMediaRoute(MediaRouter.RouteInfo.of(r)); }
		public void onRouteUnselected(MediaRouteManager.Route r, int reason) {}
		public void onRoutesChanged() {}
	};

	/**
	 * Mime types that buildMediaSource sends to FallbackMediaSource instead of ExoPlayer's
	 * extractors.
	 */
	private ArrayList<String> supportedMimeTypes = null;

	/**
	 * Decides in onGetRoot which packages may browse.
	 */
	private CallerValidator rootAccessChecker;

	/**
	 * Service-level state. buildPlaybackState maps it to session states, with Preparing and
	 * Buffering as BUFFERING and Ready as STOPPED.
	 */
	public enum PlayState
	{
		None,
		Preparing,
		Buffering,
		Ready,
		Paused,
		Playing,
		Stopped,
		Error
	}

	/**
	 * Set while the volume is lowered for a ducking focus loss, so that a later gain restores it.
	 */
	private boolean ducked = false;
	/**
	 * Set when a transient focus loss has paused playback, so the next gain resumes it. While it
	 * is set, abandonAudioFocus keeps focus.
	 */
	private boolean pausedByFocusLoss = false;
	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() 
	{
		@Override
		public void onAudioFocusChange(int focusChange) 
		{
			synchronized(lock)
			{
				// Ducking halves the local player's volume, and only while playing with the
				// ducking setting on; a remote route has no local player to duck.
				if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) 
				{
					// Lower the volume
					logger.info("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
					if(isPlaying()) 
					{
						if(AppSettings.isRespectAudioDucking(getApplicationContext()))
						{
							if(player != null)
							{
								player.setVolume(0.5f);
								ducked = true;
							}
						}
						else
						{
							logger.info("ignoring AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK (respect off)");
						}
					}
				} 
				else if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) 
				{
					// Pause playback
					logger.info("AUDIOFOCUS_LOSS_TRANSIENT");
					if(isPlaying()) 
					{
						if(AppSettings.isRespectAudioFocus(getApplicationContext()))
						{
							// The flag is set first so that any abandonAudioFocus reached while
							// paused keeps focus, and the gain callback can resume.
							pausedByFocusLoss = true;
							sessionCallback.onPause();
						}
						else
						{
							logger.info("ignoring AUDIOFOCUS_LOSS_TRANSIENT (respect off)");
						}
					}
				} 
				else if(focusChange == AudioManager.AUDIOFOCUS_GAIN) 
				{
					// Resume playback or restore volume
					logger.info("AUDIOFOCUS_GAIN mPausedByAudioFocusLoss=" + pausedByFocusLoss + ", mDuckingAudioFocus=" + ducked);
					// A gain after a transient pause resumes playback; otherwise it only restores
					// the volume after ducking.
					if(pausedByFocusLoss) 
					{
						pausedByFocusLoss = false;
						sessionCallback.onPlay();
					} 
					else if(ducked) 
					{
						ducked = false;
						if(player != null) player.setVolume(1.0f);
					}
				} 
				else if(focusChange == AudioManager.AUDIOFOCUS_LOSS) 
				{
					// We no longer have audio focus, pause playback
					logger.info("AUDIOFOCUS_LOSS");
					// The flag is cleared before pausing so that abandonAudioFocus is allowed to
					// give up focus for good.
					pausedByFocusLoss = false;
					if(isPlaying()) sessionCallback.onPause();
					abandonAudioFocus();
				}
			}
		}
	};

	/**
	 * Handles intents from three sources: service start intents (notification buttons, alarms)
	 * passed in by onStartCommand, local app broadcasts, and the screen and headset system
	 * broadcasts registered in onCreate.
	 */
	private BroadcastReceiver intentReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(intent == null)
			{
				logger.info("IntentReceiver: null intent");
				return;
			}

			String action = intent.getAction();
			if(Intent.ACTION_MEDIA_BUTTON.equals(action)) 
			{
				// Below SDK 21, media button intents are ignored whenever the call state is not
				// idle.
				if(Build.VERSION.SDK_INT < 21) 
				{
					TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					if(telephonyManager != null && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE)
					{
						logger.info("call state not idle, ignoring media button event");
						return;
					}
				}

				sessionCallback.onMediaButtonEvent(intent);
			}
			else if("com.valreVel.player.previous".equals(action)) 
			{
				sessionCallback.onSkipToPrevious();
			} 
			else if("com.valreVel.player.play".equals(action)) 
			{
				sessionCallback.onPlay();
			} 
			else if("com.valreVel.player.pause".equals(action)) 
			{
				sessionCallback.onPause();
			} 
			else if("com.valreVel.player.next".equals(action)) 
			{
				sessionCallback.onSkipToNext();
			} 
			else if("com.valreVel.player.toggle_repeat".equals(action))
			{
				sessionCallback.toggleRepeat(null);
			}
			else if("com.valreVel.player.toggle_shuffle".equals(action))
			{
				sessionCallback.toggleShuffle(null);
			}
			else if("com.valreVel.player.toggle_favorite".equals(action))
			{
				sessionCallback.toggleFavorite(null);
			}
			else if("com.valreVel.player.launch".equals(action))
			{
				// Opens the UI when the notification is tapped. If another, non-playback activity
				// of the app is in front, the task is restarted at HomeActivity; otherwise the
				// front playback activity, or HomeActivity when none is in front, is brought to
				// the top.
				Class<?> playbackUI = ((App) getApplication()).getCurrentActivityClass();
				Intent intent1;
				if(playbackUI != null && !PlaybackActivity.class.isAssignableFrom(playbackUI))
				{
					intent1 = new Intent(context, HomeActivity.class);
					intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				else
				{
					if(playbackUI == null) playbackUI = HomeActivity.class;
					intent1 = new Intent(context, playbackUI);
					intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}

				intent1.setAction("com.valreVel.cloudPlayer.PUI");
				context.startActivity(intent1);
			}
			else if("com.valreVel.player.clear".equals(action))
			{
				// The notification was dismissed. When not paused, notificationDirty makes the
				// refresh after the pause remove the notification (needsNotificationRebuild); when
				// already paused, it is removed at once.
				synchronized(lock)
				{
					if(playState != PlayState.Paused) 
					{
						notificationDirty = true;
						sessionCallback.onPause();
					}
					else
					{
						stopForeground(true);
					}
				}
			}
			else if(Intent.ACTION_SCREEN_ON.equals(action))
			{
				synchronized(lock)
				{
					// artworkCached means artwork was kept out of the session metadata. When the
					// screen turns on, the worker loads it (message 5) and main message 4 adds it.
					if(artworkCached)
					{
						workerHandler.removeMessages(5);
						workerHandler.sendMessage(workerHandler.obtainMessage(5, currentItem));
					}
				}
			}
			else if(Intent.ACTION_SCREEN_OFF.equals(action))
			{
				// With the lock player setting on, turning the screen off during playback opens
				// LockPlayerActivity.
				if(isPlaying() && AppSettings.isLockPlayerEnabled(context))
				{
					Intent intent1 = new Intent(context, LockPlayerActivity.class);
					intent1.setAction("com.valreVel.cloudPlayer.PUI");

					intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent1);
				}
			}
			else if(Intent.ACTION_HEADSET_PLUG.equals(action))
			{
				// The sticky headset broadcast that is replayed at registration is ignored, so
				// registering does not start playback.
				if(isInitialStickyBroadcast()) return;
				
				// Autoplay is skipped when its setting is off or when a video is in front.
				if(!AppSettings.isHeadsetAutoplay(context) || VideoPlayerActivity.class.equals(((App) getApplication()).getCurrentActivityClass())) return;

				// A "state" of 1 means plugged in. Playback starts only if a wired headset is
				// reported and nothing is already playing.
				if(intent.getIntExtra("state", -1) == 1)
				{
					if(audioManager != null && audioManager.isWiredHeadsetOn() && !isPlaying())
					{
						sessionCallback.onPlay();
					}
				}
			}
			else if("SuperSoundConfigChanged".equals(action))
			{
				synchronized(lock)
				{
					if(superSoundProcessor != null) superSoundProcessor.setConfig(AppSettings.getSuperSoundConfig(context));
				}
			}
			else if("StreamingCacheSizeChanged".equals(action))
			{
				synchronized(lock)
				{
					long maxSizeMb = AppSettings.getStreamingCache(context);
					// The setting is in MB, so 100 gives 104857600 bytes.
					streamingCache.setMaxBytes(maxSizeMb * 1024L * 1024L);
				}
			}
			else if("com.valreVel.action.UPDATE_REQUEST".equals(action))
			{
				// Answers a request for the current state: the values are read under the lock and
				// the broadcast is sent by the worker (message 12).
				PlaybackStateCompat ps;
				MediaMetadataCompat metadata = null;
				Boolean shuffle = null;
				PlayQueue.RepeatMode repeat = null;

				synchronized(lock)
				{
					ps = buildPlaybackState();				
					if(currentItem != null) metadata = currentItem.item.getMetadata();
					if(playQueue != null)
					{
						repeat = playQueue.getRepeatMode();
						shuffle = playQueue.isShuffleEnabled();
					}
				}

				PlaybackBroadcaster.Update init = new PlaybackBroadcaster.Update(ps, metadata, repeat, shuffle);
				workerHandler.sendMessage(workerHandler.obtainMessage(12, init));
			}
			else if("com.valreVel.player.sleep_timer_expired".equals(action))
			{
				logger.info(action);
				// The sleep timer fired: playback pauses, then the alarm and its notification are
				// removed.
				sessionCallback.onPause();
				cancelSleepTimer(context);
			}
			else if("com.valreVel.player.cancel_sleep_timer".equals(action))
			{
				cancelSleepTimer(context);
			}
		}
	};

	/**
	 * Rebuilds the PendingIntent exactly as SetSleepTimer did (same component, action and request
	 * code) so the alarm manager finds and cancels it, then removes the timer notification.
	 */
	private static void cancelSleepTimer(Context context) 
	{
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AudioPlayerService.class);
		intent.setAction("com.valreVel.player.sleep_timer_expired");
		PendingIntent pintent = PendingIntent.getService(context, 0, intent, 0);
		am.cancel(pintent);
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(23821984);
	}

	/**
	 * Registered only while audio focus is held (requestAudioFocus and abandonAudioFocus). Audio
	 * becoming noisy pauses local playback; on a remote route it is ignored.
	 */
	private BroadcastReceiver noisyReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(intent == null) return;

			String action = intent.getAction();
			if(AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) 
			{
				logger.info("ACTION_AUDIO_BECOMING_NOISY");
				if(remotePlayer == null)
				{
					if(isPlaying()) sessionCallback.onPause();
					pausedByFocusLoss = false;
				}
			}
		}
	};

	// player controller

	private volatile PlayQueue playQueue = null;

	/**
	 * The wish to play. onPlayerStateChanged copies the local player's flag into it, and
	 * setPlayState clears it on None, Stopped and Error.
	 */
	private volatile boolean playWhenReady = false;
	/**
	 * Asks for playback to start once the player is ready, even while playWhenReady is false; the
	 * two together make up isPlaying.
	 */
	private volatile boolean pendingPlayback = false;
	private volatile PlayState playState = PlayState.None;
	private volatile boolean foregroundActive = false;

	/**
	 * Position to start at or seek to, with -1 meaning none. While it is set, getCurrentPosition
	 * reports it instead of the live position.
	 */
	private volatile long resumePositionMs = -1L;

	/**
	 * Clock base for a remote route: the wall-clock time at which the item would have been at
	 * position 0, or -1 when unknown.
	 */
	private volatile long playbackStartMs = -1L; 
	/**
	 * Wall-clock time at which the remote item paused, which freezes the extrapolated position; -1
	 * while it runs.
	 */
	private volatile long pauseTimeMs = -1L;
	
	/**
	 * The id last announced to a scrobbler, so metachanged is sent once per item.
	 */
	private volatile String lastScrobbledId = null;
	private volatile ComponentName scrobblerComponent = null;

	/**
	 * Local HTTP server for remote routes, started on demand in playItemOnRemote; the two paths
	 * below are the only URLs it answers.
	 */
	private volatile MediaHttpServer mediaServer = null;
	private volatile String servedMediaPath = null;
	private volatile String servedArtworkPath = null;
	/**
	 * True when the selected route comes from a Cast route provider; it adds Cast extras when a
	 * session starts.
	 */
	private volatile boolean castActive = false;
	private volatile MediaRouter.RouteInfo mediaRoute = null;

	private volatile RemotePlaybackClient remotePlayer = null;
	private volatile String remoteItemId = null;

	/**
	 * UDP sender started for Cast routes and interrupted when the route changes or the service is
	 * destroyed.
	 */
	private Thread keepAliveThread = null;

	/**
	 * Receives session and item status pushed by the remote route and turns it into play states
	 * and clock bases.
	 */
	private RemotePlaybackClient.StatusCallback remoteStatusCallback = new RemotePlaybackClient.StatusCallback()
	{
		public void onSessionStatusChanged(Bundle data, String sessionId, MediaSessionStatus sessionStatus)
		{
			logger.info("STATUS CALLBACK onSessionStatusChanged sessionStatus=" + sessionStatus);
			switch(sessionStatus.getSessionState())
			{
				// Session states 1 and 2 drop the session and item id, so the next play starts a
				// new session through playItemOnRemote.
				case 1:
				case 2:
					remotePlayer.setSessionId((String) null);
					remoteItemId = null;
					return;
				default:
					return;
			}
		}

		public void onItemStatusChanged(Bundle data, String sessionId, MediaSessionStatus sessionStatus, String itemId, MediaItemStatus itemStatus)
		{
			logger.info("STATUS CALLBACK onItemStatusChanged itemStatus=" + itemStatus);
			// Updates for any item other than the last one sent are ignored.
			if(!itemId.equals(remoteItemId))
			{
				logger.info("UNKNOWN ITEM ID");
				return;
			}
			synchronized(lock)
			{
				long now = System.currentTimeMillis();
				switch(itemStatus.getPlaybackState())
				{
					case 0:
						setPlayState(PlayState.Preparing);
						break;
					// Playing: the clock base is rebuilt from the device position (content 20000
					// at now 100000 gives 80000). The forced update republishes even when the
					// state is already Playing.
					case 1:
						playbackStartMs = now - itemStatus.getContentPosition();
						pauseTimeMs = -1L;
						resumePositionMs = -1L;
						playWhenReady = true;
						setPlayState(PlayState.Playing, true);
						break;
					// Paused: the clock base is rebuilt and frozen at now.
					case 2:
						playbackStartMs = now - itemStatus.getContentPosition();
						pauseTimeMs = now;
						playWhenReady = false;
						setPlayState(PlayState.Paused);
						break;
					case 3:
						setPlayState(PlayState.Buffering);
						break;
					// Finished: the play is counted, then the item replays under repeat-one, or
					// the queue moves on with reason 2 and startPlayback true.
					case 4:
						playbackStartMs = -1L;
						pauseTimeMs = -1L;
						incrementPlayCount();
						if(playQueue.getRepeatMode() == PlayQueue.RepeatMode.One)
						{
							playCurrentItem();
							break;
						}
						playQueue.next(2, true);
						break;
					// State 6 while paused keeps the position in resumePositionMs. Both 5 and 6
					// forget the item id, so the next onPlay sends the item again.
					case 6:
						if(playState == PlayState.Paused)
						{
							resumePositionMs = getCurrentPosition();
						}
						// fall through
					case 5:
						remoteItemId = null;
						break;
					case 7:
						// State 7 takes the same error path as local errors, including skipping
						// ahead.
						handlePlaybackError();
						break;
					default:
						logger.info("unhandled onItemStatusChanged: " + itemStatus.getPlaybackState());
						break;
				}
			}
		}

		public void a(String sessionId)
		{
			logger.info("STATUS CALLBACK onSessionChanged sessionId=" + sessionId);
		}
	};

	/**
	 * Returns the item currently playing or being prepared, or null.
	 */
	public MediaEntity getCurrentMediaItem()
	{
		synchronized(lock)
		{
			return currentItem != null ? currentItem.item : null;
		}
	}

	/**
	 * Controller for the service's own session; it is valid only between onCreate and onDestroy.
	 */
	public MediaControllerCompat getMediaController()
	{
		return mediaSession.getController();
	}

	// Handler callbacks

	private Handler.Callback mainCallback = new Handler.Callback() 
	{
		// Main-thread message codes: 1 set current item, 2 delayed remote control client state, 3
		// notification artwork ready, 4 lock screen bitmap ready, 5 remote control client artwork
		// ready, 6 play resolved URI on remote, 7 install play queue, 8 refresh after a rating or
		// duration change, 9 fetched remote URI, 10 preloaded next item. An exception is logged
		// and the message is reported as unhandled.
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg)
		{
			try
			{
				switch(msg.what)
				{
					case 1:
					{
						CurrentItem item = (CurrentItem) msg.obj;
						// A snapshot with no item (worker message 3 found none) is treated as a
						// playback error.
						if(item.item == null)
						{
							handlePlaybackError();
							break;
						}

						long startTime = System.currentTimeMillis();
						setCurrentItem(item);
						logger.info("setCurrentItem took " + (System.currentTimeMillis() - startTime) + "ms");
						break;
					}
					case 2:
						updateRccPlaybackState((PlaybackStateCompat) msg.obj);
						break;
					case 3:
						synchronized(lock)
						{
							Object[] o = (Object[]) msg.obj;
							ArtworkCache.ArtworkDrawable dr = (ArtworkCache.ArtworkDrawable) o[1];
							// Artwork for an item that is no longer current is released instead of
							// shown.
							if(o[0] == currentItem)
							{
								updateNotification(true, dr);
							}
							else if(dr != null) dr.setInUse(false);
						}
						break;
					case 4:
						synchronized(lock)
						{
							Pair<CurrentItem, Bitmap> res = (Pair<CurrentItem, Bitmap>) msg.obj;
							if(mediaSession != null && res.first == currentItem)
							{
								// Adds the bitmap to a copy of the item's metadata. notify=false
								// skips the app broadcast for this artwork-only change.
								MediaMetadataCompat.Builder builder1 = new MediaMetadataCompat.Builder(currentItem.item.getMetadata());
								builder1.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, res.second);
								try
								{
									updateMetadata(builder1.build(), false);
								}
								catch(OutOfMemoryError e)
								{
									logger.info("AudioPlayerService", "oom updating lockscreen artwork", e);
								}
							}
							else
							{
								// The copied bitmap will not be used, so it is recycled at once.
								res.second.recycle();
							}
						}
						break;
					case 5:
					{
						Object[] o = (Object[]) msg.obj;
						setRccArtwork((CurrentItem) o[0], (ArtworkCache.ArtworkDrawable) o[1]);
						break;
					}
					case 6:
						playItemOnRemote((Pair<Uri, Map<String, String>>) msg.obj);
						break;
					case 7:
						// arg1 1 means start playing; any other value passes null, which keeps
						// playWhenReady. arg2 1 schedules a queue save.
						setPlayQueue((PlayQueue) msg.obj, msg.arg1 == 1 ? Boolean.TRUE : null, msg.arg2 == 1);
						break;
					case 8:
						synchronized(lock)
						{
							// Republishes only if the changed item is still current.
							if(currentItem == msg.obj)
							{
								updateMetadata(currentItem.item.getMetadata());
								updatePlaybackState();
								refreshNotification();
							}
						}
						break;
					case 9:
					{
						Pair<CurrentItem, Pair<Uri, Map<String, String>>> uriResult = (Pair<CurrentItem, Pair<Uri, Map<String, String>>>) msg.obj;
						synchronized(lock)
						{
							if(currentItem == uriResult.first)
							{
								// A null URI means the fetch failed.
								if(uriResult.second == null)
								{
									handlePlaybackError();
								}
								else
								{
									preparePlayer(uriResult.second);
								}
							}
						}
						break;
					}
					case 10:
					{
						Object[] res = (Object[]) msg.obj;
						long startTime = System.currentTimeMillis();
						setNextItem((CurrentItem) res[0], (Pair<Uri, Map<String, String>>) res[1]);
						logger.info("setNextItem took " + (System.currentTimeMillis() - startTime) + "ms");
						break;
					}
					default:
						return false;
				}
				return true;
			}
			catch(Exception e)
			{
				logger.error("handleMessage(main) error for what=" + msg.what, e);
			}
			return false;
		}
	};

	/**
	 * Worker message codes: 1 restore queue, 2 save queue, 3 snapshot current item, 4 notification
	 * artwork, 5 lock screen artwork, 6 remote control client artwork, 7 post notification, 8
	 * resolve URI for remote, 9 count a play, 10 save position, 11 save rating, 12 app broadcast,
	 * 13 fetch remote URI, 14 browse children, 15 play media id, 16 play search, 17 save duration,
	 * 18 save speed, 19 preload next item.
	 */
	private Handler.Callback workerCallback = new Handler.Callback() 
	{
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg)
		{
			Context context = getApplicationContext();
			try
			{
				switch(msg.what)
				{
					case 1:
					{
						// restore the saved play queue
						PlayQueue pq = PlayQueue.restoreFromFile(context);
						if(pq != null)
						{
							pq.setContext(context);
							// A restored queue with no current item is deleted so the next start
							// does not try it again.
							if(pq.getCurrentItem() == null)
							{
								logger.error("aborting play queue restore as currentItem is null");
								PlayQueue.deleteSavedFile(context);
								return true;
							}
							// Lets setCurrentItem restore the saved position even for items
							// shorter than the bookmark threshold.
							resumeFromSavedPosition = true;
							// Posted as main message 7 with arg1 and arg2 at 0, so playWhenReady
							// is kept and no save is scheduled.
							playerHandler.removeMessages(7);
							playerHandler.sendMessage(playerHandler.obtainMessage(7, pq));
						}
						return true;
					}
					case 2:
					{
						PlayQueue pq;
						synchronized(lock)
						{
							pq = playQueue;
						}
						// With no queue, the saved file is deleted instead.
						if(pq == null)
						{
							PlayQueue.deleteSavedFile(context);
							return true;
						}
						pq.saveToFile();
						return true;
					}
					case 3:
					{
						CurrentItem item = new CurrentItem();
						synchronized(lock)
						{
							// Read under the lock. A null item still goes to main message 1, which
							// reports the error.
							item.item = playQueue.getCurrentItem();
						}
						if(item.item == null)
						{
							logger.error("getCurrentItem returned null");
						}
						else
						{
							item.speed = item.item.getSpeed();
							item.positionMs = item.item.getPosition();
						}
						// Only the latest snapshot matters, so any pending one is dropped.
						playerHandler.removeMessages(1);
						playerHandler.sendMessage(playerHandler.obtainMessage(1, item));
						return true;
					}
					case 4:
					{
						CurrentItem item = (CurrentItem) msg.obj;
						ArtworkCache.ArtworkDrawable dr = ArtworkCache.getInstance().loadBitmapForItem(item.item, 0);
						playerHandler.sendMessage(playerHandler.obtainMessage(3, new Object[] {item, dr}));
						return true;
					}
					case 5:
					{
						CurrentItem item = (CurrentItem) msg.obj;
						ArtworkCache.ArtworkDrawable artdr = ArtworkCache.getInstance().loadBitmapForItem(item.item, 1);
						if(artdr != null)
						{
							Bitmap baseImg = artdr.getBitmap();
							Bitmap img;
							try
							{
								// The cached bitmap is copied so the cache entry can be released
								// below. The copy goes to main message 4, which recycles it if the
								// item has changed.
								img = baseImg.copy(baseImg.getConfig(), false);
							}
							catch(Error e)
							{
								logger.error("bmp copy error", e);
								img = null;
							}
							if(img != null) playerHandler.sendMessage(playerHandler.obtainMessage(4, new Pair<CurrentItem, Bitmap>(item, img)));
							artdr.setInUse(false);
						}
						return true;
					}
					case 6:
					{
						CurrentItem item = (CurrentItem) msg.obj;
						ArtworkCache.ArtworkDrawable art = ArtworkCache.getInstance().loadBitmapForItem(item.item, 1);
						playerHandler.sendMessage(playerHandler.obtainMessage(5, new Object[] {item, art}));
						return true;
					}
					case 7:
					{
						long startTime = System.currentTimeMillis();
						if(msg.arg1 == 1)
						{
							// arg1 1 (playing) makes the service foreground with the notification;
							// otherwise the notification is only posted, so a paused notification
							// can be dismissed.
							startForeground(43894823, notification);
							logger.info("startForeground took " + (System.currentTimeMillis() - startTime) + "ms");
						}
						else
						{
							NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							nm.notify(43894823, notification);
							logger.info("notify took " + (System.currentTimeMillis() - startTime) + "ms");
						}
						// Artwork handed over by updateNotification is released only after the
						// notification has been posted with its bitmap.
						if(msg.obj instanceof ArtworkCache.ArtworkDrawable) ((ArtworkCache.ArtworkDrawable) msg.obj).setInUse(false);
						return true;
					}
					case 8: 
					{
						MediaEntity item;
						synchronized(lock)
						{
							item = playQueue.getCurrentItem();
						}
						if(item == null)
						{
							logger.error("getCurrentItem returned null");
							return true;
						}

						// A local URI is preferred; otherwise the remote URI is fetched here, off
						// the main thread.
						Pair<Uri, Map<String, String>> uinfo = item.getLocalUri();
						if(uinfo == null) uinfo = item.getRemoteUri();
						if(uinfo == null)
						{
							logger.info("getUri returned null");
							return true;
						}
						playerHandler.removeMessages(6);
						playerHandler.sendMessage(playerHandler.obtainMessage(6, uinfo));
						return true;
					}
					case 9:
					{
						MediaEntity item = (MediaEntity) msg.obj;
						item.incrementPlayCount();
						Bundle params = new Bundle();
						long length = item.getDuration();
						// Converts the duration in ms to whole seconds for the event, so 215500
						// gives 215; an unknown or zero duration logs 0.
						long seconds = length > 0L ? length / 1000L : 0L;
						params.putLong("value", seconds);
						App.logEvent(context, "dt_song_played", params);
						return true;
					}
					case 10:
					{
						Pair<MediaEntity, Long> positionUpdate = (Pair<MediaEntity, Long>) msg.obj;
						positionUpdate.first.setPosition(positionUpdate.second);
						return true;
					}
					case 11:
					{
						Pair<CurrentItem, RatingCompat> ratingUpdate = (Pair<CurrentItem, RatingCompat>) msg.obj;
						// setRating returning false means nothing changed, so no refresh or event
						// follows.
						if(!ratingUpdate.first.item.setRating(ratingUpdate.second)) return true;

						playerHandler.removeMessages(8);
						playerHandler.sendMessage(playerHandler.obtainMessage(8, ratingUpdate.first));
						try
						{
							RatingCompat rating = ratingUpdate.second;
							switch(rating.getRatingStyle())
							{
								case RatingCompat.RATING_HEART:
									if(rating.hasHeart()) App.logEvent(context, "dt_favorite");
									break;
								case RatingCompat.RATING_5_STARS:
									if(rating.isRated())
									{
										Bundle params = new Bundle();
										params.putLong("value", (long) rating.getStarRating());
										App.logEvent(context, "dt_rate", params);
									}
									break;
								default:
									break;
							}
						}
						catch(Exception e)
						{
							logger.error("answers error", e);
						}
						return true;
					}
					case 12:
						PlaybackBroadcaster.send(context, (PlaybackBroadcaster.Update) msg.obj);
						return true;
					case 13:
					{
						CurrentItem item = (CurrentItem) msg.obj;
						long startTime = System.currentTimeMillis();
						Pair<Uri, Map<String, String>> result = item.item.getRemoteUri();
						logger.info("getRemoteUri took " + (System.currentTimeMillis() - startTime) + "ms");
						if(result == null)
						{
							logger.error("getRemoteUri returned null");
						}
						playerHandler.removeMessages(9);
						playerHandler.sendMessage(playerHandler.obtainMessage(9, new Pair<CurrentItem, Pair<Uri, Map<String, String>>>(item, result)));
						return true;
					}
					case 14:
					{
						Pair<String, Result<List<MediaBrowserCompat.MediaItem>>> loadResult = (Pair<String, Result<List<MediaBrowserCompat.MediaItem>>>) msg.obj;
						loadMediaItems(loadResult.first, loadResult.second);
						return true;
					}
					case 15:
						playFromMediaId((String) msg.obj);
						return true;
					case 16:
						playFromSearch((SearchParams) msg.obj);
						return true;
					case 17:
					{
						// duration reported by the player differs from the stored one
						Pair<CurrentItem, Long> durationUpdate = (Pair<CurrentItem, Long>) msg.obj;
						// The pair holds microseconds, so 215500000 becomes 215500 ms. A true
						// return from setDuration triggers main message 8 to republish.
						if(durationUpdate.first.item.setDuration(durationUpdate.second.longValue() / 1000L))
						{
							playerHandler.removeMessages(8);
							playerHandler.sendMessage(playerHandler.obtainMessage(8, durationUpdate.first));
						}
						return true;
					}
					case 18:
					{
						Pair<MediaEntity, Float> speedUpdate = (Pair<MediaEntity, Float>) msg.obj;
						speedUpdate.first.setSpeed(speedUpdate.second.floatValue());
						return true;
					}
					case 19:
					{
						CurrentItem item = new CurrentItem();
						synchronized(lock)
						{
							item.item = playQueue.getNextItem();
							// Nothing is done when the queue's next item is already preloaded.
							if(nextItem != null && nextItem.item == item.item) return true;
						}
						if(item.item == null)
						{
							logger.error("getNextItem returned null");
							return true;
						}
						item.speed = item.item.getSpeed();
						item.positionMs = item.item.getPosition();
						// Unlike message 8, any URI the item gives is used; when there is none,
						// nothing is preloaded for that item.
						Pair<Uri, Map<String, String>> uinfo = item.item.getUri();
						if(uinfo == null)
						{
							logger.error("getAnyUri for nextItem returned null");
							return true;
						}
						playerHandler.removeMessages(10);
						playerHandler.sendMessage(playerHandler.obtainMessage(10, new Object[] {item, uinfo}));
						return true;
					}
					default:
						return false;
				}
			}
			catch(Exception e)
			{
				logger.error("handleMessage(back) error for what=" + msg.what, e);
			}
			return false;
		}
	};

	/**
	 * Rebuilds the session state from the current fields and publishes it to the session and as an
	 * app broadcast.
	 */
	private void updatePlaybackState()
	{
		synchronized(lock)
		{
			updateSessionPlaybackState(buildPlaybackState());
		}
	}

	/**
	 * Returns the receiver of the first installed package of three known scrobblers, checked in
	 * order, or null.
	 */
	public static ComponentName findScrobblerComponent(Context context)
	{
		if(SystemUtils.isPackageInstalled(context, "fm.last.android")) return new ComponentName("fm.last.android", "fm.last.android.scrobbler.AndroidMusicIntentReceiver");
		if(SystemUtils.isPackageInstalled(context, "com.example.aslfms")) return new ComponentName("com.example.aslfms", "com.example.aslfms.receiver.AndroidMusicReceiver");
		if(SystemUtils.isPackageInstalled(context, "fr.outadev.lastfm.scrobb")) return new ComponentName("fr.outadev.lastfm.scrobb", "fr.outadev.lastfm.scrobb.scrobbler.AndroidMusicIntentReceiver");
		return null;
	}

	/**
	 * Sends the standard music intents to a scrobbler when scrobbling is enabled: metachanged for
	 * a new item, playstatechanged when playback starts or pauses, and playbackcomplete when it
	 * stops. The receiver is looked up again when the cached package is gone.
	 */
	private void notifyMusicStateChanged(PlayState oldState)
	{
		Context context = getApplicationContext();
		if(!AppSettings.isLastFmScrobbleEnabled(context)) return;

		Intent intent = null;
		
		// A new item id takes precedence over any state change. Once sent, the id is remembered so
		// the same item is not announced twice.
		if(currentItem != null && !currentItem.item.getId().equals(lastScrobbledId))
		{
			intent = new Intent("com.android.music.metachanged");
			lastScrobbledId = String.valueOf(currentItem.item.getId());
		}
		else if(oldState == PlayState.Playing)
		{
			if(playState == PlayState.Paused) intent = new Intent("com.android.music.playstatechanged");
			else if(playState == PlayState.Stopped || playState == PlayState.None)
			{
				intent = new Intent("com.android.music.playbackcomplete");
				lastScrobbledId = null;
			}
		}
		else if(playState == PlayState.Playing) intent = new Intent("com.android.music.playstatechanged");
		
		if(intent == null) return;
		
		if(scrobblerComponent == null || !SystemUtils.isPackageInstalled(context, scrobblerComponent.getPackageName())) scrobblerComponent = findScrobblerComponent(context);
		
		if(scrobblerComponent != null)
		{
			logger.info("Notify Last.fm: " + intent.getAction());
			if(currentItem != null) 
			{
				MediaMetadataCompat metadata = currentItem.item.getMetadata();
				String title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
				String artist = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
				String album = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);
				long dur = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
			
				intent.putExtra("artist", artist);
				intent.putExtra("album", album);
				intent.putExtra("track", title);
				intent.putExtra("duration", dur);
			}
			intent.putExtra("playing", playState == PlayState.Playing);

			intent.setComponent(scrobblerComponent);
			sendBroadcast(intent);

			// After playbackcomplete, the same extras go out again as playstatechanged with
			// playing false.
			if("com.android.music.playbackcomplete".equals(intent.getAction()))
			{
				intent.setAction("com.android.music.playstatechanged");
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * Holds the wake lock, and the Wi-Fi lock when one exists, while preparing, buffering or
	 * playing, and releases both in idle states. Audio focus is taken only for local playback.
	 */
	private void updateWakeLocks()
	{
		synchronized(lock)
		{
			if(playState == PlayState.Preparing || playState == PlayState.Buffering || playState == PlayState.Playing)
			{
				if(!wakeLock.isHeld()) wakeLock.acquire();
				if(wifiLock != null && !wifiLock.isHeld()) wifiLock.acquire();
			}
			if(playState != PlayState.Playing)
			{
				// Below SDK 21 focus is kept while paused, and from 21 on it is given up; Stopped,
				// Error and None always give it up.
				if(playState == PlayState.Stopped || (Build.VERSION.SDK_INT >= 21 && playState == PlayState.Paused) || playState == PlayState.Error || playState == PlayState.None) abandonAudioFocus();
				// A remote route plays elsewhere, so any focus still held is released.
				if(hasAudioFocus && remotePlayer != null) abandonAudioFocus();
				// Preparing and Buffering keep the locks even though they are not Playing.
				if(playState == PlayState.None || playState == PlayState.Ready || playState == PlayState.Paused || playState == PlayState.Stopped || playState == PlayState.Error)
				{
					if(wifiLock != null && wifiLock.isHeld()) wifiLock.release();
					if(wakeLock.isHeld()) wakeLock.release();
				}
				return;
			}
			// Reached only in Playing.
			if(remotePlayer == null) requestAudioFocus();
		}
	}

	/**
	 * Asks for long-term music focus. On success the noisy receiver is registered at the same
	 * time, and hasAudioFocus records both.
	 */
	private void requestAudioFocus() 
	{
		synchronized(lock)
		{
			if(!hasAudioFocus) 
			{
				int result = audioManager.requestAudioFocus(audioFocusListener,
						AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN);
				if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
				{
					logger.info("ACQUIRED AUDIO FOCUS");
					IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
					registerReceiver(noisyReceiver, intentFilter);
					hasAudioFocus = true;
				}
				else logger.info("requestAudioFocus failed");
			}
		}
	}

	private void abandonAudioFocus()
	{
		synchronized(lock)
		{
			// Focus is kept while pausedByFocusLoss is set, so the gain callback can still resume.
			if(!hasAudioFocus || pausedByFocusLoss) return;

			int result = audioManager.abandonAudioFocus(audioFocusListener);
			if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
			{
				logger.info("ABANDONED AUDIO FOCUS");
				unregisterReceiver(noisyReceiver);
				hasAudioFocus = false;
			}
			else logger.info("abandonAudioFocus failed");
		}
	}

	/**
	 * Returns the position in ms. A pending resumePositionMs comes first; on a remote route the
	 * value comes from the clock base; otherwise it comes from the local player, else 0. Waits of
	 * over 5 ms for the lock are logged.
	 */
	private long getCurrentPosition()
	{
		final long lockStartTime = System.currentTimeMillis();

		long posMs;

		synchronized(lock)
		{
			long lockTime = System.currentTimeMillis() - lockStartTime;
			if(lockTime > 5L) logger.info("getCurrentPosition lockTime="+lockTime+"ms");

			posMs = 0L;
			if(resumePositionMs != -1L) posMs = resumePositionMs;
			else if(remotePlayer != null)
			{
				if(playbackStartMs != -1L)
				{
					// With start 80000, a pause at 110000 gives 30000; while running, now 130000
					// gives 50000.
					if(pauseTimeMs != -1L) posMs = pauseTimeMs - playbackStartMs;
					else posMs = System.currentTimeMillis() - playbackStartMs;
				}
			}
			else if(player != null) posMs = player.getCurrentPosition();
		}

		return posMs;
	}
	
	/**
	 * Prefers the local player's duration. On a remote route, when the player does not know it
	 * yet, or with no player, it falls back to the item metadata, then to 0.
	 */
	private long getDuration()
	{
		synchronized(lock)
		{
			if(remotePlayer == null && player != null)
			{
				long res = player.getDuration();
				// The value ExoPlayer reports when the duration is unknown.
				if(res != -9223372036854775807L) return res;
			}

			if(currentItem != null) return currentItem.item.getMetadata().getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
			return 0L;
		}
	}

	/**
	 * Returns one of three values: null when there is no item, no user rating or an unsupported
	 * style; true for a heart or exactly 5 stars; otherwise false.
	 */
	private Boolean isFavorite()
	{
		synchronized(lock)
		{
			if(currentItem != null)
			{
				RatingCompat rating = currentItem.item.getMetadata().getRating(MediaMetadataCompat.METADATA_KEY_USER_RATING);
				if(rating == null) return null;
				switch(rating.getRatingStyle())
				{
					case RatingCompat.RATING_HEART:
						return rating.hasHeart();
					case RatingCompat.RATING_5_STARS:
						return rating.getStarRating() == 5.0f;
					default:
						return null;
				}
			}
			return null;
		}
	}

	/**
	 * Builds the session state from playState: the state and position, a speed only while Playing,
	 * the allowed actions, and custom actions for episodes, favorite and shuffle.
	 */
	private PlaybackStateCompat buildPlaybackState()
	{
		synchronized(lock)
		{
			PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();

			long currentPosition = getCurrentPosition();

			switch(playState) 
			{
				case None:
					stateBuilder.setState(PlaybackStateCompat.STATE_NONE, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0.0f);
					break;
				case Preparing:
					stateBuilder.setState(PlaybackStateCompat.STATE_BUFFERING, currentPosition, 0.0f);
					break;
				case Buffering:
					stateBuilder.setState(PlaybackStateCompat.STATE_BUFFERING, currentPosition, 0.0f);
					break;
				case Ready:
					// Ready reports STOPPED together with the current position.
					stateBuilder.setState(PlaybackStateCompat.STATE_STOPPED, currentPosition, 0.0f);
					break;
				case Playing:
					// Only Playing carries a speed, so controllers advance the position only in
					// that state.
					stateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, currentPosition, playbackParameters.speed);
					break;
				case Paused:
					stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, currentPosition, 0.0f);
					break;
				case Stopped:
					// Stopped shows the pending resume position when one exists.
					long pos = resumePositionMs != -1L ? resumePositionMs : PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
					stateBuilder.setState(PlaybackStateCompat.STATE_STOPPED, pos, 0.0f);
					break;
				case Error:
					stateBuilder.setState(PlaybackStateCompat.STATE_ERROR, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0.0f);
					break;
				default:
					throw new IllegalStateException("unhandled state: " + playState);
			}

			// These actions are offered in every state.
			long actions = PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SET_RATING | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;
			if(playQueue != null)
			{
				if(playQueue.canSkipNext()) actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
				if(playQueue.canSkipPrevious()) actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;		
			}
			// Seeking is offered only when the item's stored duration is positive.
			if(currentItem != null && currentItem.item.getMetadata().getLong(MediaMetadataCompat.METADATA_KEY_DURATION) > 0L) actions |= PlaybackStateCompat.ACTION_SEEK_TO;

			stateBuilder.setActions(actions);

			if(playQueue != null)
			{
				// Replay and forward buttons appear only for podcast episodes; they are handled by
				// onCustomAction.
				if(currentItem != null && currentItem.item instanceof NGPodcastStore.EpisodeItem)
				{
					stateBuilder.addCustomAction("Replay10", "Replay 10s", R.drawable.ic_replay_10);
					stateBuilder.addCustomAction("Forward30", "Forward 30s", R.drawable.ic_forward_30);
				}

				Boolean favorite = isFavorite();
				if(favorite != null)
				{
					int iconId = favorite.booleanValue() ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off;
					stateBuilder.addCustomAction("ToggleFavorite", "Favorite", iconId);
				}

				if(playQueue.canShuffle())
				{
					int shuffleIconId = playQueue.isShuffleEnabled() ? R.drawable.ic_shuffle_on : R.drawable.ic_shuffle_off;
					stateBuilder.addCustomAction("ToggleShuffle", "Shuffle", shuffleIconId);
				}
			}
			return stateBuilder.build();
		}
	}

	/**
	 * Sets the session state under the lock, then has the worker send the same state, with repeat
	 * and shuffle, as an app broadcast.
	 */
	private void updateSessionPlaybackState(PlaybackStateCompat state)
	{
		PlayQueue.RepeatMode repeat = null;
		Boolean shuffle = null;
		synchronized(lock)
		{
			mediaSession.setPlaybackState(state);
			if(playQueue != null)
			{
				repeat = playQueue.getRepeatMode();
				shuffle = playQueue.isShuffleEnabled();
			}
		}
		PlaybackBroadcaster.Update update = new PlaybackBroadcaster.Update(state, repeat, shuffle);
		workerHandler.sendMessage(workerHandler.obtainMessage(12, update));
	}

	/**
	 * Maps a session state onto the remote control client. For example, STATE_PAUSED becomes
	 * PLAYSTATE_PAUSED, and allowed actions PAUSE|PLAY|SKIP_TO_NEXT become
	 * FLAG_KEY_MEDIA_PAUSE|PLAY|NEXT.
	 */
	private void updateRccPlaybackState(PlaybackStateCompat state)
	{
		int rccState = -1;
		int stateInt = state.getState();
		if(stateInt == PlaybackStateCompat.STATE_NONE) return;

		// Finds the state's index in rccStates; the value at that index in rccStateValues is used.
		for(int i = 0; i < rccStates.length; i++)
		{
			if(rccStates[i] == stateInt)
			{
				rccState = rccStateValues[i];
				break;
			}
		}

		if(rccState == -1)
		{
			logger.error("setPlaybackStateOnRemoteControlClient could map rccState: " + state);
			return;
		}

		int transportControls;
		// From SDK 18 the position and speed are passed and position updates are flagged; below
		// that, only the state is set.
		if(Build.VERSION.SDK_INT >= 18)
		{
			remoteControlClient.setPlaybackState(rccState, state.getPosition(), state.getPlaybackSpeed());
			transportControls = RemoteControlClient.FLAG_KEY_MEDIA_POSITION_UPDATE;
		}
		else
		{
			remoteControlClient.setPlaybackState(rccState);
			transportControls = 0;
		}

		long actions = state.getActions();
		for(int i = 0; i < playbackActionBits.length; i++)
		{
			if((playbackActionBits[i] & actions) != 0L) transportControls |= rccControlFlags[i];
		}
		remoteControlClient.setTransportControlFlags(transportControls);
	}

	private void updateMetadata(MediaMetadataCompat metadata)
	{
		updateMetadata(metadata, true);
	}

	/**
	 * Sets the session metadata; notify=false skips the app broadcast. A NoSuchMethodError is
	 * logged and then skipped.
	 */
	private void updateMetadata(MediaMetadataCompat metadata, boolean notify)
	{
		synchronized(lock)
		{
			try
			{
				mediaSession.setMetadata(metadata);
			}
			catch(NoSuchMethodError e)
			{
				logger.error("error calling setMetadata", e);
			}
		}

		if(notify)
		{
			PlaybackBroadcaster.Update update = new PlaybackBroadcaster.Update(metadata);
			workerHandler.sendMessage(workerHandler.obtainMessage(12, update));
		}
	}

	/**
	 * Copies text and numeric metadata through the parallel tables and attaches artwork. Cached
	 * art is attached directly, uncached art goes through worker message 6 and main message 5, and
	 * an item with no art gets none.
	 */
	private void updateRccMetadata(CurrentItem currentItem)
	{
		MediaMetadataCompat metadata = currentItem.item.getMetadata();

		RemoteControlClient.MetadataEditor builder = remoteControlClient.editMetadata(true);

		for(int i = 0; i < metadataKeys.length; i++)
		{
			String key = metadataKeys[i];
			String value = metadata.getString(key);
			// A missing album artist falls back to the artist.
			if(value == null && MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST.equals(key)) value = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
			if(value == null) value = "";
			builder.putString(rccMetadataKeys[i], value);
		}

		for(int i = 0; i < numericMetadataKeys.length; i++)
		{
			if(metadata.containsKey(numericMetadataKeys[i])) builder.putLong(rccNumericKeys[i], metadata.getLong(numericMetadataKeys[i]));
		}

		if(ArtworkCache.getInstance().hasArtwork(currentItem.item)) 
		{
			ArtworkCache.ArtworkDrawable artdr = ArtworkCache.getInstance().getCachedBitmapForItem(currentItem.item, 1);
			if(artdr != null)
			{
				Bitmap img = artdr.getBitmap();
				try
				{
					// Copies the bitmap so the cache entry can be released in finally; if copying
					// fails, the cached bitmap itself is passed on.
					img = img.copy(img.getConfig(), false);
				}
				catch(Error e)
				{
					logger.error("bitmap copy error", e);
				}
				finally
				{
					artdr.setInUse(false);
				}
				try
				{
					builder.putBitmap(100, img);
				}
				catch(Error e) 
				{
					logger.error("putBitmap error", e);
				}
			}
			else 
			{
				// artwork not cached yet, load it in the background
				workerHandler.removeMessages(6);
				// Loaded on the worker as message 6; setRccArtwork applies it later if the item is
				// still current.
				workerHandler.sendMessage(workerHandler.obtainMessage(6, currentItem));
			}
		}
		else
		{
			// No artwork, so the previous item's image is cleared.
			builder.putBitmap(100, null);
		}

		builder.apply();
	}

	/**
	 * Applies artwork loaded on the worker. editMetadata(false) keeps the text already set and
	 * replaces the artwork entry, with null clearing it; artwork for an item that is no longer
	 * current is only released.
	 */
	private void setRccArtwork(CurrentItem currentItem, ArtworkCache.ArtworkDrawable dr)
	{
		synchronized(lock)
		{
			if(this.currentItem == currentItem)
			{
				Bitmap img = null;
				if(dr != null)
				{
					img = dr.getBitmap();
					try
					{
						img = img.copy(img.getConfig(), false);
					}
					catch(Error e)
					{
						logger.error("bitmap copy error", e);
					}
					dr.setInUse(false);
				}
				RemoteControlClient.MetadataEditor builder = remoteControlClient.editMetadata(false);
				builder.putBitmap(100, img);
				try
				{
					builder.apply();
				}
				catch(OutOfMemoryError e)
				{
					logger.error("error applying artwork to rcc", e);
				}
			}
			else 
			{
				if(dr != null) dr.setInUse(false);
			}
		}
	}

	private void setPlayState(PlayState playState)
	{
		setPlayState(playState, false);
	}

	/**
	 * The central state change. On a real change, or when forced, it updates locks and focus,
	 * publishes the session state, updates the remote control client, switches the foreground
	 * notification, notifies scrobblers, and saves the position when pausing or stopping. Slow
	 * lock waits and slow runs are logged.
	 */
	private void setPlayState(PlayState playState, boolean forceTransportInfoUpdate)
	{
		final long lockStartTime = System.currentTimeMillis();

		synchronized(lock)
		{
			long lockTime = System.currentTimeMillis() - lockStartTime;
			if(lockTime > 5L) logger.info("setPlayState lockTime="+lockTime+"ms");
			
			long now = System.currentTimeMillis();

			// A repeated state is skipped unless forceTransportInfoUpdate is true, which remote
			// Playing updates use to refresh the position.
			if(this.playState == playState && !forceTransportInfoUpdate)
			{
				logger.info("PlayState already set to: " + this.playState);
			}
			else
			{
				PlayState oldPlayState = this.playState;

				this.playState = playState;

				logger.info("PlayState changed " + oldPlayState + " -> " + this.playState);

				boolean toNone = this.playState == PlayState.None;
				// None, Stopped and Error end any wish to play; None also drops both item
				// snapshots.
				if(toNone || this.playState == PlayState.Stopped || this.playState == PlayState.Error)
				{
					playWhenReady = false;
					pendingPlayback = false;
					if(toNone) 
					{
						artworkCached = false;
						nextItem = null;
						currentItem = null;
					}
				}

				long startTime = System.currentTimeMillis();
				updateWakeLocks();
				long elapsedTime = System.currentTimeMillis() - startTime;
				logger.info("setPlayState updateAudioFocus took "+elapsedTime+"ms");

				startTime = System.currentTimeMillis();
				PlaybackStateCompat ps = buildPlaybackState();
				updateSessionPlaybackState(ps);
				elapsedTime = System.currentTimeMillis() - startTime;
				logger.info("setPlayState PS took "+elapsedTime+"ms");

				long rcStartTime = System.currentTimeMillis();
				if(remoteControlClient != null)
				{
					playerHandler.removeMessages(2);
					// A buffering state reaches the remote control client 200 ms late, and any
					// later state removes it first, so short buffering between states never shows.
					if(ps.getState() == PlaybackStateCompat.STATE_BUFFERING)
					{
						playerHandler.sendMessageDelayed(playerHandler.obtainMessage(2, ps), 200L);
					}
					else updateRccPlaybackState(ps);
				}
				elapsedTime = System.currentTimeMillis() - rcStartTime;
				logger.info("setPlayState PS RC took "+elapsedTime+"ms");

				boolean active = isPlaying();
				// The foreground state follows isPlaying. Leaving the foreground keeps the
				// notification (stopForeground(false)) unless the state is None, and each switch,
				// and each move to None, refreshes the notification.
				if(foregroundActive != active || toNone)
				{
					if(foregroundActive && !active && !toNone) stopForeground(false);
					foregroundActive = active;
					refreshNotification();
				}

				// Forced refreshes are not announced to scrobblers.
				if(!forceTransportInfoUpdate) notifyMusicStateChanged(oldPlayState);

				switch(this.playState)
				{
					case Paused:
					case Stopped:
						// Pausing or stopping saves the item position (worker message 10) and
						// schedules a queue save 2 s later.
						saveCurrentItemPosition();
						scheduleProgressUpdate();
						break;
					case Playing:
						// Reaching Playing resets the count of consecutive errors that
						// handlePlaybackError uses.
						errorRetryCount = 0;
						break;
					default:
						break;
				}

				now = rcStartTime;
			}

			long elapsedTime = System.currentTimeMillis() - now;
			if(elapsedTime > 5L) logger.info("setPlayState took "+elapsedTime+"ms");
		}
	}

	/**
	 * Saves the queue on the worker (message 2) 2 s after the last call; earlier pending saves are
	 * dropped.
	 */
	private void scheduleProgressUpdate()
	{
		workerHandler.removeMessages(2);
		workerHandler.sendEmptyMessageDelayed(2, 2000L);
	}

	public PlayQueue getPlayQueue()
	{
		synchronized(lock)
		{
			return playQueue;
		}
	}

	/**
	 * Plays the media ids that match the search, starting with the first; when nothing matches,
	 * playback is unchanged.
	 */
	public void playFromSearch(SearchParams params)
	{
		ArrayList<Long> list = CollectionUtils2.searchMediaIds(getApplicationContext(), params);
		if(list == null || list.size() == 0)
		{
			logger.info("unable to find any media for search query");
			return;
		}
		playIds(list, 0);
	}

	private void playIds(ArrayList<Long> list, int pos)
	{
		postPlayQueue(new ArrayPlayQueue(list, pos, NGMediaStore.Domain.class));
	}

	/**
	 * Replaces any pending queue install with this one; arg1 1 starts playback and arg2 1
	 * schedules a save.
	 */
	private void postPlayQueue(PlayQueue playQueue)
	{
		playerHandler.removeMessages(7);
		Message msg = playerHandler.obtainMessage(7, playQueue);
		msg.arg1 = 1;
		msg.arg2 = 1;
		playerHandler.sendMessage(msg);
	}

	public void setPlayQueue(PlayQueue queue, boolean startPlaying)
	{
		setPlayQueue(queue, Boolean.valueOf(startPlaying), true);
	}

	/**
	 * Installs a queue on the main thread. A null startPlaying keeps playWhenReady; a null queue
	 * stops remote playback, clears the metadata and sets None.
	 */
	private void setPlayQueue(PlayQueue queue, Boolean startPlaying, boolean updatePlayback)
	{
		final long lockStartTime = System.currentTimeMillis();

		synchronized(lock)
		{
			long lockTime = System.currentTimeMillis() - lockStartTime;
			if(lockTime > 5L) logger.info("setPlayQueue lockTime="+lockTime+"ms");
			
			long startTime = System.currentTimeMillis();

			// The outgoing item's position is saved before anything is replaced.
			if(playState == PlayState.Playing) saveCurrentItemPosition();

			PlayQueue oldPlayQueue = playQueue;
			// The old queue is detached so its callbacks no longer reach this service.
			if(oldPlayQueue != null) oldPlayQueue.setListener(null, null);
			playQueue = queue;
			if(playQueue != null)
			{
				playQueue.setContext(getApplicationContext());
				playQueue.setListener(playerHandler, queueListener);
				// carry over repeat and shuffle modes
				if(oldPlayQueue != null)
				{
					// Repeat carries over when both queues support it and the new one has none
					// set; shuffle carries over in the same way, and only when the
					// remember-shuffle setting is on.
					if(playQueue.canRepeat() && oldPlayQueue.canRepeat() && !oldPlayQueue.isRepeatUnset() && playQueue.isRepeatUnset()) playQueue.setRepeatMode(oldPlayQueue.getRepeatMode());
					if(AppSettings.isRememberShuffle(getApplicationContext()) && playQueue.canShuffle() && oldPlayQueue.canShuffle() && playQueue.isShuffleUnset()) playQueue.setShuffleEnabled(oldPlayQueue.isShuffleEnabled());
				}
			}

			// The old player is released, with the speed reset, before the new queue's current
			// item is prepared.
			releasePlayerAndFocus();

			mediaSession.sendSessionEvent("PlayQueueChanged", null);

			if(updatePlayback) scheduleProgressUpdate();

			if(playQueue != null)
			{
				if(startPlaying != null) playWhenReady = startPlaying.booleanValue();
				// Starts preparing the new current item through worker message 3.
				notifyQueueChanged();
			}
			else
			{
				// A remote session that still holds the old item is stopped.
				if(remotePlayer != null && remotePlayer.hasSession()) remotePlayer.stop(null, null);
				updateMetadata(null);
				setPlayState(PlayState.None);
			}

			long elapsedTime = System.currentTimeMillis() - startTime;
			if(elapsedTime > 5L) logger.info("setPlayQueue took "+elapsedTime+"ms");
		}
	}

	/**
	 * Turns a media id from the browse tree into a queue and plays it from the chosen item. Radio
	 * and podcast ids play a single station or episode. Folder, playlist, genre, album and artist
	 * ids load all of that container's items and start at the chosen id, so an id missing from the
	 * list plays nothing.
	 */
	public void playFromMediaId(String mediaId)
	{
		Context context = getApplicationContext();
		String[] args = MediaIdHelper.getHierarchy(mediaId);
		String id = MediaIdHelper.getItemId(mediaId);
		if(args == null || args.length == 0 || id == null)
		{
			logger.error("onPlayFromMediaIdAsync: invalid mediaId=" + mediaId);
			return;
		}

		ArrayList<Long> list = null;
		if("__RADIO__".equals(args[0]))
		{
			// The radio queue is built from the station id.
			postPlayQueue(new RadioTimeHelper.RadioPlayQueue(id));
			return;
		}
		if("__PODCASTS__".equals(args[0]))
		{
			// a single episode
			postPlayQueue(new ArrayPlayQueue(Arrays.asList(new Long[] { Long.valueOf(id) }), 0, NGPodcastStore.Domain.class));
			return;
		}

		if("__FOLDERS__".equals(args[0]))
		{
			String select;
			String[] selectArgs = null;
			// A folder id in args[1] selects that folder's media; the bare root prefix selects
			// media that are in no folder.
			if(args.length == 2)
			{
				select = "FolderId=?";
				selectArgs = new String[] {args[1]};
			}
			else select = "FolderId IS NULL";	

			list = ContentUtils.queryLongs(context, NGMediaStore.MediaColumns.CONTENT_URI, "_id", select, selectArgs, NGMediaStore.MediaColumns.SORT_TITLE_ALIAS);
		}			
		else
		{
			if(args.length != 2)
			{
				logger.error("onPlayFromMediaIdAsync: invalid mediaId=" + mediaId);
				return;
			}

			if("__BY_PLAYLIST__".equals(args[0]))
			{
				list = CollectionUtils2.getMediaIds(context, Long.valueOf(args[1]), NGMediaStore.CollectionColumns.CONTENT_URI);
			}
			else if("__BY_GENRE__".equals(args[0]))
			{
				list = CollectionUtils2.getMediaIds(context, Long.valueOf(args[1]), NGMediaStore.GenreColumns.CONTENT_URI);
			}
			else if("__BY_ALBUM__".equals(args[0]))
			{
				list = CollectionUtils2.getMediaIds(context, Long.valueOf(args[1]).longValue(), NGMediaStore.AlbumColumns.CONTENT_URI);
			}
			else if("__BY_ARTIST__".equals(args[0])) list = CollectionUtils2.getMediaIds(context, Long.valueOf(args[1]).longValue(), NGMediaStore.ArtistColumns.CONTENT_URI);
		}
		if(list == null || list.size() == 0)
		{
			logger.error("onPlayFromMediaIdAsync no mediaIds");
			return;
		}
		// The chosen item's index in the container; an item found at index 3 of the album starts
		// the queue at 3.
		int pos = list.indexOf(Long.valueOf(id));
		if(pos == -1)
		{
			logger.error("onPlayFromMediaIdAsync pos -1");
			return;
		}

		playIds(list, pos);
	}

	/**
	 * Builds one level of the browse tree on the worker and always delivers a list, which may be
	 * empty. Container levels give browsable items whose ids extend parentId, and leaf levels give
	 * playable items whose media ids playFromMediaId parses.
	 */
	public void loadMediaItems(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result)
	{
		List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<MediaBrowserCompat.MediaItem>();
		Context context = getApplicationContext();
		if(parentId.startsWith("__RADIO__"))
		{
			List<RadioTimeHelper.BrowseItem> list;
			try
			{
				String radioUrl = MediaIdHelper.getBrowseValue(parentId);
				// Radio browse values are URLs carried inside the browse id in URL-safe Base64
				// (encoded below); the radio root has no value and passes null.
				if(radioUrl != null) radioUrl = new String(Base64.decode(radioUrl, Base64.URL_SAFE));
				list = RadioTimeHelper.browseStations(context, radioUrl);
			}
			catch(Exception e)
			{
				logger.error("error getting radio list", e);
				list = null;
			}

			if(list != null)
			{
				for(RadioTimeHelper.BrowseItem item : list)
				{
					// Header rows are skipped and not listed.
					if(item.isHeader) continue;
					String mediaId;
					if(item.isAudio())
					{
						// Audio entries become playable station ids; other entries become browse
						// ids that carry their URL.
						mediaId = MediaIdHelper.createMediaId(item.guide_id, new String[] {"__RADIO__"});
					}
					else
					{
						mediaId = MediaIdHelper.createBrowseId("__RADIO__", Base64.encodeToString(item.URL.getBytes(), Base64.URL_SAFE));
					}
					MediaDescriptionCompat.Builder desc = new MediaDescriptionCompat.Builder().setMediaId(mediaId).setTitle(item.text);

					String subtext = item.getSubtext();
					if(!TextUtils.isEmpty(subtext))
					{
						desc.setSubtitle(subtext);
					}
					if(!TextUtils.isEmpty(item.image)) desc.setIconUri(Uri.parse(item.image));

					mediaItems.add(new MediaBrowserCompat.MediaItem(desc.build(), item.isAudio() ? MediaBrowserCompat.MediaItem.FLAG_PLAYABLE : MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
				}
			}
		}
		else
		{
			String[] args = MediaIdHelper.getHierarchy(parentId);
			List<Pair<Long, String[]>> list = null;
			List<Pair<Long, String[]>> items = null;
			// Top-level categories list containers; each text pair holds [title, subtitle].
			if("__BY_PLAYLIST__".equals(parentId))
			{
				list = ContentUtils.queryPairs(context, NGMediaStore.CollectionColumns.CONTENT_URI, "_id", "Name", null, null, null, NGMediaStore.CollectionColumns.SORT_NAME_ALIAS);		
			}
			else if("__BY_GENRE__".equals(parentId))
			{
				list = ContentUtils.queryPairs(context, NGMediaStore.GenreColumns.CONTENT_URI, "_id", "GenreName", null, null, null, NGMediaStore.GenreColumns.SORT_NAME_ALIAS);	
				for(Pair<Long, String[]> pair : list)
				{
					// The provider's "<unknown>" placeholder is replaced with a localized label.
					if("<unknown>".equals(pair.second[0]))
					{
						pair.second[0] = context.getString(R.string.unknown_genre);
					}
				}
			}			
			else if("__BY_ALBUM__".equals(parentId))
			{
				list = ContentUtils.queryPairs(context, NGMediaStore.AlbumColumns.CONTENT_URI, "_id", "AlbumName", "ArtistName", null, null, NGMediaStore.AlbumColumns.SORT_ALBUM_NAME_ALIAS);
				
				for(Pair<Long, String[]> pair : list)
				{
					if("<unknown>".equals(pair.second[0]))
					{
						pair.second[0] = context.getString(R.string.unknown_album);
					}
					if("<unknown>".equals(pair.second[1]))
					{
						pair.second[1] = context.getString(R.string.unknown_artist);
					}
				}
			}
			else if("__BY_ARTIST__".equals(parentId))
			{
				list = ContentUtils.queryPairs(context, NGMediaStore.ArtistColumns.CONTENT_URI, "_id", "ArtistName", null, null, null, NGMediaStore.ArtistColumns.SORT_ARTIST_NAME_ALIAS);	
				for(Pair<Long, String[]> pair : list)
				{
					if("<unknown>".equals(pair.second[0]))
					{
						pair.second[0] = context.getString(R.string.unknown_artist);
					}
				}			
			}
			else if("__PODCASTS__".equals(parentId))
			{
				list = new ArrayList<Pair<Long, String[]>>();
				Cursor c = null;
				try
				{
					c = context.getContentResolver().query(NGPodcastStore.PodcastColumns.subscribedPodcastsUri(), new String[] {"_id", "FullTitle", "EpisodeCount", "UnlistenedCount"}, null, null, "FullTitle COLLATE NOCASE");
					if(c != null)
					{
						while(c.moveToNext())
						{
							long podcastId = c.getLong(0);
							String title = c.getString(1);
							int episodeCount = c.getInt(2);
							int unheardCount = c.getInt(3);
							Resources resources = context.getResources();
							String desc = resources.getQuantityString(R.plurals.podcast_episodes, episodeCount, new Object[] {Integer.valueOf(episodeCount)});
							if(unheardCount > 0)
							{
								// The unheard count is appended in parentheses after the episode
								// count, and only when it is positive.
								desc = String.format("%s (%s)", desc, resources.getQuantityString(R.plurals.podcast_unheard, unheardCount, new Object[] {Integer.valueOf(unheardCount)}));
							}
							list.add(new Pair<Long, String[]>(podcastId, new String[] { title, desc }));
						}
					}
				}
				finally
				{
					MiscUtils.closeCursor(c);
				}
			}
			else if(parentId.startsWith("__FOLDERS__"))
			{
				// A folder browse id carries its folder id; without one, the root folders and
				// media are listed.
				String parentFolderId = MediaIdHelper.getBrowseValue(parentId);
				String select;
				String[] selectArgs = null;
				if(parentFolderId != null)
				{
					select = "ParentId=?";
					selectArgs = new String[] {parentFolderId};
				}
				else select = "ParentId IS NULL";			

				// Folders  
				list = new ArrayList<Pair<Long, String[]>>();
				Cursor c = null;
				try
				{
					c = context.getContentResolver().query(NGMediaStore.FolderColumns.CONTENT_URI, new String[] {"_id", "Name", "FolderCount", "MediaCount"}, select, selectArgs, NGMediaStore.FolderColumns.NAME_COLUMN_ALIAS);
					if(c != null)
					{
						while(c.moveToNext())
						{
							long id = c.getLong(0);
							String name = c.getString(1);
							int folderCount = c.getInt(2);
							int mediaCount = c.getInt(3);
							StringBuilder desc = new StringBuilder();
							if(folderCount > 0)
							{
								desc.append(context.getResources().getQuantityString(R.plurals.browse_folder_count, folderCount, new Object[] {Integer.valueOf(folderCount)}));
							}
							if(mediaCount > 0)
							{
								if(desc.length() > 0) desc.append(", ");
								desc.append(context.getResources().getQuantityString(R.plurals.browse_song_count, mediaCount, new Object[] {Integer.valueOf(mediaCount)}));
							}
							String descStr = null;
							// Folders with neither subfolders nor media get no subtitle.
							if(desc.length() > 0) descStr = desc.toString();
							list.add(new Pair<Long, String[]>(id, new String[] { name, descStr }));
						}
					}
				}
				finally
				{
					MiscUtils.closeCursor(c);
				}

				// Media items
				String selectClause;
				// The media rows reuse the folder selection arguments, so the same id filters both
				// queries.
				if(parentFolderId != null)
				{
					selectClause = "FolderId=?";
				}
				else selectClause = "FolderId IS NULL";

				items = ContentUtils.queryPairs(context, NGMediaStore.MediaColumns.CONTENT_URI, "_id", "Title", "ArtistName", selectClause, selectArgs, NGMediaStore.MediaColumns.SORT_TITLE_ALIAS);
				// Resets parentId so that the subfolder ids built below are the root prefix plus
				// the folder id, not nested prefixes.
				parentId = "__FOLDERS__";
			}
			else if(parentId.startsWith("__BY_GENRE__"))
			{
				items = ContentUtils.queryPairs(context, NGMediaStore.MediaColumns.CONTENT_URI, "_id", "Title", "ArtistName", "GenreId=?", new String[] {args[1]}, NGMediaStore.MediaColumns.SORT_TITLE_ALIAS);
			}
			else if(parentId.startsWith("__BY_ALBUM__"))
			{
				items = ContentUtils.queryPairs(context, NGMediaStore.MediaColumns.CONTENT_URI, "_id", "Title", "ArtistName", "AlbumId=?", new String[] {args[1]}, "TrackNumber ASC");
			}
			else if(parentId.startsWith("__BY_ARTIST__"))
			{
				items = ContentUtils.queryPairs(context, NGMediaStore.MediaColumns.CONTENT_URI, "_id", "Title", "ArtistName", "ArtistId=?", new String[] {args[1]}, NGMediaStore.MediaColumns.SORT_TITLE_ALIAS);				
			}
			else if(parentId.startsWith("__BY_PLAYLIST__"))
			{
				items = ContentUtils.queryPairs(context, NGMediaStore.CollectionColumns.CollectionMemberColumns.getCollectionMembersUri(Long.valueOf(args[1]).longValue()), "MediaId", "Title", "ArtistName", null, null, null);
			}
			else if(parentId.startsWith("__PODCASTS__"))
			{
				items = new ArrayList<Pair<Long, String[]>>();
				Cursor c = null;
				try
				{
					c = context.getContentResolver().query(NGPodcastStore.EpisodeColumns.podcastEpisodesUri(Long.valueOf(args[1]).longValue()), new String[] {"_id", "FullTitle", "PublicationDate", "Duration", "Size"}, null, null, "PublicationDate DESC");
					if(c != null)
					{
						while(c.moveToNext())
						{
							long episodeId = c.getLong(0);
							String title = c.getString(1);
							String desc = ""; 
							long published = c.getLong(2);
							if(published != 0L)
							{
								desc = DateUtils.formatDateTime(context, published, 
                                        DateUtils.FORMAT_ABBREV_MONTH
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_NO_YEAR);
							}
							long duration = c.getLong(3);
							if(duration > 0L)
							{
								// A " · " separator goes between parts; the check keeps it from
								// being doubled.
								if(!desc.endsWith(" \u00b7 ")) desc += " \u00b7 ";
								// Under an hour shows minutes, so 2700000 ms gives 45; longer
								// durations use the elapsed-time form, so 5400000 ms is 5400 s and
								// shows as 1:30:00.
								if(duration < 3600000L) desc += context.getString(R.string.duration_minutes, new Object[] {Long.valueOf(duration / 60000L)});
								else desc += DateUtils.formatElapsedTime(duration / 1000L);
							}
							String size = StringUtils2.formatBytes(c.getLong(4));
							if(size != null)
							{
								if(!desc.endsWith(" \u00b7 ")) desc += " \u00b7 ";
								desc += size;
							}
							items.add(new Pair<Long, String[]>(episodeId, new String[] { title, desc }));
						}
					}
				}
				finally
				{
					MiscUtils.closeCursor(c);
				}
			}

			if(list != null)
			{
				for(Pair<Long, String[]> pair : list)
				{
					// Container entries get browse ids made from parentId plus the row id.
					MediaDescriptionCompat.Builder desc = new MediaDescriptionCompat.Builder().setMediaId(MediaIdHelper.createBrowseId(parentId, String.valueOf(pair.first))).setTitle(pair.second[0]).setSubtitle(pair.second[1]);
					mediaItems.add(new MediaBrowserCompat.MediaItem(desc.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
				}
			}

			if(items != null)
			{
				final String unknownArtist = context.getString(R.string.unknown_artist);
				for(Pair<Long, String[]> pair : items)
				{
					// Media ids keep at most the first two hierarchy levels, such as the album
					// prefix and album id, which playFromMediaId uses to rebuild the same list.
					String mediaId = MediaIdHelper.createMediaId(String.valueOf(pair.first), args.length > 1 ? new String[] { args[0], args[1] } : new String[] { args[0] });
					String artist = "<unknown>".equals(pair.second[1]) ? unknownArtist : pair.second[1];
					MediaDescriptionCompat.Builder desc = new MediaDescriptionCompat.Builder().setMediaId(mediaId).setTitle(pair.second[0]).setSubtitle(artist);
					mediaItems.add(new MediaBrowserCompat.MediaItem(desc.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
				}
			}			
		}

		// Delivered even when empty, so browse clients always get an answer.
		result.sendResult(mediaItems);
	}

	/**
	 * Switches playback between local and a remote route. A route that is null, is the default, or
	 * lacks the six remote playback actions counts as local. The position is kept in
	 * resumePositionMs so the item continues on the new side.
	 */
	public void setMediaRoute(MediaRouter.RouteInfo route)
	{
		synchronized(lock)
		{
			boolean unsupported = route == null || route.isDefault() || !supportsPlayback(route);
			// Nothing is done when playback is already local and a local route is requested, or
			// when the route is already the selected one.
			if((mediaRoute == null && unsupported) || (route != null && route.equals(mediaRoute))) return;

			logger.info("setMediaRoute: " + route);
			if(playState == PlayState.Playing || playState == PlayState.Paused)
			{
				resumePositionMs = getCurrentPosition();
			}
			if(remotePlayer != null)
			{
				// The old remote session is ended and released before either path continues.
				if(remotePlayer.isSessionManagementSupported() && remotePlayer.hasSession()) remotePlayer.endSession(null, null);
				remotePlayer.release();
				remotePlayer = null;
				remoteItemId = null;
				mediaRoute = null;
			}
			if(keepAliveThread != null)
			{
				keepAliveThread.interrupt();
				keepAliveThread = null;
			}
			// Only a supported remote route gets the session attached in the router.
			MediaSessionCompat session = unsupported ? null : mediaSession;
			mediaRouter.setMediaSessionCompat(session);
			// Going local drops the Wi-Fi lock and the media server and rebuilds the current item
			// for the local player.
			if(unsupported)
			{
				if(wifiLock != null)
				{
					if(wifiLock.isHeld()) wifiLock.release();
					wifiLock = null;
				}
				if(mediaServer != null)
				{
					mediaServer.stop();
					mediaServer = null;
				}
				if(playQueue != null) notifyQueueChanged();
				return;
			}

			// The local player is released, with the speed reset, because the remote side takes
			// over.
			releasePlayerAndFocus();
			mediaRoute = route;
			Context context = getApplicationContext();
			remotePlayer = new RemotePlaybackClient(context, route);
			remotePlayer.setStatusCallback(remoteStatusCallback);
			ComponentName provider = route.getProvider().getComponentName();
			// Cast routes are recognised by the suffix of the provider's class name.
			castActive = provider.getClassName().endsWith(".CastMediaRouteProviderService");
			if(castActive)
			{
				// A non-null device starts a KeepAliveSender thread and an App.logEvent record.
				CastDevice device = CastDevice.a(route.getExtras());
				if(device != null)
				{
					keepAliveThread = new Thread(new KeepAliveSender(device.a(), device.e()));
					keepAliveThread.start();
					String model = device.c();
					Bundle params = null;
					if(!TextUtils.isEmpty(model))
					{
						params = new Bundle();
						params.putString("model", model);
					}
					App.logEvent(context, "dt_route_cast", params);
				}
				else logger.error("null CastDevice");
			}
			else if(provider.equals(new ComponentName(context, AirPlayRouteProviderService.class)))
			{
				// Other providers are told apart by their component and only recorded with
				// App.logEvent.
				Bundle extras = route.getExtras();
				Bundle params = null;
				if(extras != null && extras.containsKey("model"))
				{
					params = new Bundle();
					params.putString("model", extras.getString("model"));
				}
				App.logEvent(context, "dt_route_airplay", params);
			}
			else if(provider.equals(new ComponentName(context, AllPlayRouteProviderService.class)))
			{
				App.logEvent(context, "dt_route_allplay");
			}
			else if(provider.equals(new ComponentName(context, DlnaRouteProviderService.class)))
			{
				App.logEvent(context, "dt_route_dlna");
			}
			// One high-performance Wi-Fi lock is used for remote playback. It is not reference
			// counted, so a single release frees it, and updateWakeLocks holds it during playback.
			if(wifiLock == null)
			{
				wifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "AudioPlayerService");
				wifiLock.setReferenceCounted(false);
			}
			// If playback is wanted, the item is sent at once; otherwise a session is opened ahead
			// of time where the route supports sessions.
			if(playWhenReady) playCurrentItem();
			else if(remotePlayer.isSessionManagementSupported()) startRemoteSession();
		}
	}

	/**
	 * Builds the local player for the current item from its resolved URI: a playlist that holds the
	 * item's source (a preloaded next item is appended to it later), the sound settings, the item's
	 * speed, the queue's repeat-one, and the resume position. It starts once ready if playback is
	 * wanted; the ready state starts it for a pending start. While a remote route is selected the
	 * item goes to the remote side instead: at once when playback is wanted, else at the next play.
	 */
	private void preparePlayer(Pair<Uri, Map<String, String>> pair)
	{
		Context context = getApplicationContext();
		synchronized(lock)
		{
			if(remotePlayer != null)
			{
				// pendingPlayback also counts as a wish to play here, and both become a plain
				// playWhenReady.
				if(playWhenReady || pendingPlayback)
				{
					playWhenReady = true;
					pendingPlayback = false;
					playItemOnRemote(pair);
				}
				else
				{
					// With no wish to play, the item waits; onPlay then sends it through
					// playCurrentItem.
					remoteItemId = null;
					setPlayState(PlayState.Ready);
				}
				return;
			}
			// The previous player is released, but the speed chosen by setCurrentItem is kept.
			releasePlayer(false);
			setPlayState(PlayState.Preparing);
			// The sound processor is created once and reused, and the current config is applied to
			// it each time.
			if(superSoundProcessor == null) superSoundProcessor = new SuperSoundProcessor();
			superSoundProcessor.setConfig(AppSettings.getSuperSoundConfig(context));
			player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context), new DefaultTrackSelector());
			player.addListener(playerListener);
			player.setPlaybackParameters(playbackParameters);
			// Repeat-one loops inside the player itself.
			if(playQueue != null && playQueue.getRepeatMode() == PlayQueue.RepeatMode.One) player.setRepeatMode(1);
			concatenatedSource = new ConcatenatingMediaSource();
			// The playlist starts with just the current item; setNextItem appends the next one.
			concatenatedSource.addMediaSource(buildMediaSource(context, currentItem.item, pair));
			// A positive resume position is seeked before prepare, then cleared so that it no
			// longer masks the live position.
			if(resumePositionMs > 0L) player.seekTo(resumePositionMs);
			resumePositionMs = -1L;
			player.setPlayWhenReady(playWhenReady);
			// resetPosition false keeps the seek above
			player.prepare(concatenatedSource, false, true);
		}
	}

	/**
	 * Drops the player and the playlist, and nextItem with them because its source lived in the
	 * playlist. resetPlayback also returns the speed to the default.
	 */
	private void releasePlayer(boolean resetPlayback)
	{
		if(player != null)
		{
			player.release();
			player = null;
		}

		concatenatedSource = null;
		nextItem = null;

		if(resetPlayback)
		{
			playbackParameters = PlaybackParameters.DEFAULT;
		}
	}

	private void releasePlayerAndFocus()
	{
		releasePlayer(true);
	}

	/**
	 * Builds the playback notification for currentItem, or removes it when nothing is playing or
	 * paused. Artwork comes from the cache when available; on a cache miss the method returns and
	 * main message 3 calls it again with trySameArtwork true. The finished notification is posted
	 * by worker message 7.
	 */
	private void updateNotification(boolean trySameArtwork, ArtworkCache.ArtworkDrawable artworkdr)
	{
		synchronized(lock)
		{
			Context context = getApplicationContext();		
			if(needsNotificationRebuild())
			{
				// The artwork handed in is released because nothing will show it.
				if(artworkdr != null) artworkdr.setInUse(false);
				stopForeground(true);
				return;
			}

			boolean haveArtwork = ArtworkCache.getInstance().hasArtwork(currentItem.item);

			// With trySameArtwork true a missing bitmap is accepted, so an item whose artwork
			// cannot be loaded does not trigger another load.
			if(artworkdr == null && haveArtwork && !trySameArtwork)
			{
				long now = System.currentTimeMillis();
				artworkdr = ArtworkCache.getInstance().getCachedBitmapForItem(currentItem.item, 0);
				long elapsedTime = System.currentTimeMillis() - now;
				logger.info("getCachedArtwork took "+elapsedTime+"ms");
				if(artworkdr == null)
				{
					workerHandler.removeMessages(4);
					workerHandler.sendMessage(workerHandler.obtainMessage(4, currentItem));
					return;
				}
			}

			// Below SDK 24 the builder is kept between calls; from 24 it is rebuilt every time,
			// because actions are appended with addAction below.
			if(this.notificationBuilder == null || Build.VERSION.SDK_INT >= 24)
			{
				this.notificationBuilder = new Notification.Builder(context);
				this.notificationBuilder.setOnlyAlertOnce(true);
				this.notificationBuilder.setSmallIcon(smallIconRes);

				if(Build.VERSION.SDK_INT >= 17) this.notificationBuilder.setShowWhen(false);
				if(Build.VERSION.SDK_INT >= 21)
				{
					this.notificationBuilder.setCategory(Notification.CATEGORY_TRANSPORT);
					this.notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
				}
				if(Build.VERSION.SDK_INT >= 26)
				{
					this.notificationBuilder.setChannelId("playback");
				}

				// Tapping the notification will start the UI
				Intent intent = new Intent(context, AudioPlayerService.class);
				intent.setAction("com.valreVel.player.launch");
				// Tapping and dismissing both go back to this service, as the launch and clear
				// actions.
				PendingIntent pintent = PendingIntent.getService(context, 0, intent, 0);
				this.notificationBuilder.setContentIntent(pintent);

				intent = new Intent(context, AudioPlayerService.class);
				intent.setAction("com.valreVel.player.clear");
				pintent = PendingIntent.getService(context, 0, intent, 0);
				this.notificationBuilder.setDeleteIntent(pintent);
			}

			boolean playing = isPlaying();

			this.notificationBuilder.setOngoing(playing);

			MediaMetadataCompat metadata = currentItem.item.getMetadata();
			String title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
			String artist = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
			String album = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);
			if(TextUtils.isEmpty(artist))
			{
				artist = context.getString(R.string.unknown_artist);
			}
			// Below SDK 24 a missing album gets a label for the custom layout.
			if(Build.VERSION.SDK_INT < 24 && TextUtils.isEmpty(album))
			{
				album = context.getString(R.string.unknown_album);
			}

			Bitmap artwork = null;
			if(artworkdr != null) artwork = artworkdr.getBitmap();
			if(Build.VERSION.SDK_INT >= 24)
			{
				Notification.MediaStyle mediaStyle = new Notification.MediaStyle();
				mediaStyle.setMediaSession((MediaSession.Token) mediaSession.getSessionToken().getToken());
				this.notificationBuilder.setStyle(mediaStyle);
				this.notificationBuilder.setContentTitle(title);
				this.notificationBuilder.setContentText(artist);
				this.notificationBuilder.setSubText(album);
				this.notificationBuilder.setLargeIcon(artwork != null ? Icon.createWithBitmap(artwork) : Icon.createWithResource(context, R.drawable.default_notification_artwork));

				LinkedHashMap<String, AbstractMap.SimpleEntry<Integer, String>> buttons = new LinkedHashMap<String, AbstractMap.SimpleEntry<Integer, String>>();
				// Compact view indices follow insertion order: with previous and next, prev=0,
				// play=1 and next=2; without previous, play=0 and next=1.
				int prev = -1, play, next = -1;

				if(playQueue.canSkipPrevious())
				{
					prev = buttons.size();
					buttons.put("com.valreVel.player.previous", new AbstractMap.SimpleEntry<Integer, String>(R.drawable.ic_notify_previous, "Previous"));
				}

				play = buttons.size();
				if(playing)
				{
					buttons.put("com.valreVel.player.pause", new AbstractMap.SimpleEntry<Integer, String>(R.drawable.ic_notify_pause, "Pause"));
				}
				else
				{
					buttons.put("com.valreVel.player.play", new AbstractMap.SimpleEntry<Integer, String>(R.drawable.ic_notify_play, "Play"));
				}

				if(playQueue.canSkipNext())
				{
					next = buttons.size();							
					buttons.put("com.valreVel.player.next", new AbstractMap.SimpleEntry<Integer, String>(R.drawable.ic_notify_next, "Next"));
				}

				Boolean favoriteFlag = isFavorite();
				if(favoriteFlag != null)
				{
					int iconId = favoriteFlag.booleanValue() ? R.drawable.ic_notify_favorite_on : R.drawable.ic_notify_favorite_off;
					buttons.put("com.valreVel.player.toggle_favorite", new AbstractMap.SimpleEntry<Integer, String>(iconId, "Favorite"));
				}

				for(String name : buttons.keySet())
				{
					AbstractMap.SimpleEntry<Integer, String> pair = buttons.get(name);
					int iconId = pair.getKey();
					String iconStr = pair.getValue();
					Intent intent = new Intent(context, AudioPlayerService.class);
					intent.setAction(name);
					PendingIntent pintent = PendingIntent.getService(context, 0, intent, 0);
					this.notificationBuilder.addAction(new Notification.Action.Builder(iconId, iconStr, pintent).build());
				}

				// The compact view shows three buttons when both skips exist, play and next when
				// there is no previous, and play alone otherwise; the favorite button never
				// appears in it.
				if(prev != -1 && next != -1) mediaStyle.setShowActionsInCompactView(prev, play, next);
				else if(next != -1) mediaStyle.setShowActionsInCompactView(play, next);
				else mediaStyle.setShowActionsInCompactView(play);
				
				notification = this.notificationBuilder.build();
			}
			else
			{
				notification = this.notificationBuilder.build();
				// Below SDK 24 the custom layouts replace the standard views.
				notification.contentView = buildNotificationViews(R.layout.notification_player);
				notification.bigContentView = buildNotificationViews(R.layout.notification_player_big);

				updateNotificationViews(notification.contentView, R.layout.notification_player, artwork, title, artist, album);
				updateNotificationViews(notification.bigContentView, R.layout.notification_player_big, artwork, title, artist, album);
			}

			// arg1 tells worker message 7 whether to go foreground; artworkdr travels with it so
			// it can be released after posting.
			workerHandler.sendMessage(workerHandler.obtainMessage(7, playing ? 1 : 0, 0, artworkdr));
		}
	}

	// true when the notification should be removed instead of rebuilt
	private boolean needsNotificationRebuild()
	{
		// The notification is kept while playing, or while paused without an error.
		// notificationDirty forces one removal and is cleared by it.
		synchronized(lock)
		{
			boolean keepNotification = !notificationDirty && playState != PlayState.Error && (isPlaying() || playState == PlayState.Paused);

			if(keepNotification) 
			{
				return false;
			}

			notificationDirty = false;
			return true;
		}
	}

	private static boolean hasControlCategory(MediaRouter.RouteInfo route, String action)
	{
		// Asks whether the route's remote playback category supports the action.
		return route.supportsControlAction("android.media.intent.category.REMOTE_PLAYBACK", action);
	}

	/**
	 * A route counts as remote-capable only if it supports play, seek, get-status, pause, resume
	 * and stop.
	 */
	private static boolean supportsPlayback(MediaRouter.RouteInfo route)
	{
		return hasControlCategory(route, "android.media.intent.action.PLAY") && hasControlCategory(route, "android.media.intent.action.SEEK") && hasControlCategory(route, "android.media.intent.action.GET_STATUS") && hasControlCategory(route, "android.media.intent.action.PAUSE") && hasControlCategory(route, "android.media.intent.action.RESUME") && hasControlCategory(route, "android.media.intent.action.STOP");
	}

	private void refreshNotification()
	{
		updateNotification(false, null);
	}

	/**
	 * Returns the current Wi-Fi connection info, or null if it cannot be read.
	 */
	public static WifiInfo getWifiInfo(Context context) 
	{
		try
		{
			return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		} 
		catch(Exception e) 
		{
			logger.error("getWifiInfo", e);
		}
		return null;
	}

	public static InetAddress getWifiIpAddress(Context context) 
	{
		try 
		{
			WifiInfo info = getWifiInfo(context);
			if(info == null) 
			{
				return null;
			}
			// getIpAddress packs the address with its first octet in the low byte, so the bytes
			// are taken lowest first; 0 means no connection.
			int intaddr = info.getIpAddress();
			if(intaddr == 0) 
			{
				return null; // no connection
			}
			byte[] byteaddr = new byte[] 
					{ 
					(byte) (intaddr & 0xff),
					(byte) (intaddr >> 8 & 0xff),
					(byte) (intaddr >> 16 & 0xff),
					(byte) (intaddr >> 24 & 0xff)
					};
			return InetAddress.getByAddress(byteaddr);
		} 
		catch(Exception e) 
		{
			logger.error("getWifiAddress", e);
		}
		return null;
	}

	/**
	 * Custom layout with previous and next buttons; the big layout also gets a close button that
	 * sends the clear action.
	 */
	private RemoteViews buildNotificationViews(int layoutId)
	{
		Context context = getApplicationContext();
		RemoteViews contentView = new RemoteViews(getPackageName(), layoutId);

		Intent intent = new Intent(context, AudioPlayerService.class);
		intent.setAction("com.valreVel.player.previous");
		PendingIntent pintent = PendingIntent.getService(context, 0, intent, 0);
		contentView.setOnClickPendingIntent(R.id.notification_previous, pintent);

		intent = new Intent(context, AudioPlayerService.class);
		intent.setAction("com.valreVel.player.next");
		pintent = PendingIntent.getService(context, 0, intent, 0);
		contentView.setOnClickPendingIntent(R.id.notification_next, pintent);

		if(layoutId == R.layout.notification_player_big)
		{
			intent = new Intent(context, AudioPlayerService.class);
			intent.setAction("com.valreVel.player.clear");
			pintent = PendingIntent.getService(context, 0, intent, 0);
			contentView.setOnClickPendingIntent(R.id.notification_close, pintent);
		}

		return contentView;
	}

	/**
	 * Fills the text, artwork and buttons of one custom layout. The big layout hides unavailable
	 * skips as INVISIBLE so the row keeps its space; the small one uses GONE.
	 */
	private void updateNotificationViews(RemoteViews contentView, int layoutId, Bitmap artwork, String title, String artist, String album)
	{
		Context context = getApplicationContext();
		if(artwork != null) contentView.setImageViewBitmap(R.id.icon, artwork);
		else contentView.setImageViewResource(R.id.icon, smallIconRes);
		contentView.setTextViewText(R.id.title, title);
		contentView.setTextViewText(R.id.notification_artist, artist);
		contentView.setTextViewText(R.id.notification_album, album);

		if(layoutId == R.layout.notification_player_big)
		{
			contentView.setViewVisibility(R.id.notification_previous, playQueue.canSkipPrevious() ? View.VISIBLE : View.INVISIBLE);
			contentView.setViewVisibility(R.id.notification_next, playQueue.canSkipNext() ? View.VISIBLE : View.INVISIBLE);
		}
		else
		{
			contentView.setViewVisibility(R.id.notification_previous, playQueue.canSkipPrevious() ? View.VISIBLE : View.GONE);
			contentView.setViewVisibility(R.id.notification_next, playQueue.canSkipNext() ? View.VISIBLE : View.GONE);
		}

		Intent intent = new Intent(context, AudioPlayerService.class);
		// The middle button shows and sends the opposite of the current state.
		if(isPlaying())
		{
			contentView.setImageViewResource(R.id.notification_play_pause, R.drawable.ic_notify_pause);
			intent.setAction("com.valreVel.player.pause");
		}
		else
		{
			contentView.setImageViewResource(R.id.notification_play_pause, R.drawable.ic_notify_play);
			intent.setAction("com.valreVel.player.play");
		}

		PendingIntent pintent = PendingIntent.getService(context, 0, intent, 0);
		contentView.setOnClickPendingIntent(R.id.notification_play_pause, pintent);
	}

	/**
	 * True when artwork exists but was kept out of the session metadata; turning the screen on
	 * then loads it.
	 */
	private volatile boolean artworkCached = false;

	/**
	 * currentItem is what the player holds at window 0, and nextItem is the preloaded item at
	 * window 1, if any.
	 */
	private volatile CurrentItem currentItem = null;
	private volatile CurrentItem nextItem = null;

	/**
	 * Set by the queue restore and cleared by the next setCurrentItem, so it applies to one item
	 * only.
	 */
	private volatile boolean resumeFromSavedPosition = false;

	private Toast toast = null;

	/**
	 * Shown only while an app activity is in front; a newer toast replaces an older one.
	 */
	private void showToast(int resId)
	{
		if(((App) getApplication()).getCurrentActivityClass() == null) return;

		Context context = getApplicationContext();
		if(toast != null) toast.cancel();
		toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
		toast.setGravity(17, 0, 0);
		toast.show();
	}

	/**
	 * Makes ri current and starts preparing it. A matching preloaded item is switched to in place.
	 * Otherwise the saved position may be restored, the item's speed is applied, the metadata is
	 * published, and the player is built from a local URI or, for cloud items, from a remote URI
	 * fetched by worker message 13.
	 */
	private void setCurrentItem(CurrentItem ri)
	{
		Context context = getApplicationContext();
		synchronized(lock)
		{
			// the next item is already queued in the player, just move on to it
			if(player != null && nextItem != null && nextItem.item == ri.item && concatenatedSource.getSize() > 1)
			{
				// The preloaded source starts at its beginning, so the resume target is 0.
				resumePositionMs = 0L;
				advanceToNextItem();
				return;
			}

			this.currentItem = ri;
			this.nextItem = null;
			// Bookmarks apply past the first 5 s with the setting on, for items longer than the
			// threshold (given in minutes, so 20 means 1200000 ms) or restored from the saved
			// queue, and only if more than 5 s remain.
			if(currentItem.positionMs > 5000L && AppSettings.isBookmarking(context))
			{
				long duration = currentItem.item.getDuration();
				if((duration > AppSettings.getBookmarkThreshold(context) * 60000 || resumeFromSavedPosition) && duration - currentItem.positionMs > 5000L)
				{
					this.resumePositionMs = currentItem.positionMs;
					logger.info("restoring playPosition=" + currentItem.positionMs + ", duration=" + duration);
				}
			}
			resumeFromSavedPosition = false;
			// The speed follows the item on the local player only.
			if(remotePlayer == null && playbackParameters.speed != currentItem.speed)
			{
				playbackParameters = new PlaybackParameters(currentItem.speed, 1.0f);
			}
			updateCurrentItemMetadata();

			Pair<Uri, Map<String, String>> uinfo = currentItem.item.getLocalUri();
			// The item plays unless only downloads are allowed and it has no local non-http URI;
			// in that case a toast is shown and the error path runs.
			if((uinfo != null && !uinfo.first.getScheme().startsWith("http")) || !AppSettings.isDownloadedOnly(context))
			{
				if(uinfo != null) preparePlayer(uinfo);
				else
				{
					logger.info("cloud item, need to get remote uri");			
					releasePlayer(false);

					// Stays in Preparing while the remote URI is fetched; main message 9 then
					// continues with preparePlayer or the error path.
					setPlayState(PlayState.Preparing);
					workerHandler.removeMessages(13);
					workerHandler.sendMessage(workerHandler.obtainMessage(13, currentItem));
				}
			}
			else
			{
				showToast(R.string.streaming_disabled);
				releasePlayerAndFocus();
				handlePlaybackError();
			}
		}
	}	

	/**
	 * Builds the player source for one item. Fallback mime types and DTS go through
	 * FallbackMediaSource. Other items use ExoPlayer's extractors over the HTTP or default data
	 * source, with the item's headers added to each HTTP request and the streaming cache used for
	 * http URIs.
	 */
	private MediaSource buildMediaSource(Context context, MediaEntity item, final Pair<Uri, Map<String, String>> pair)
	{
		MediaMetadataCompat metadata = item.getMetadata();
		NGMediaStore.AudioCodec codec = NGMediaStore.AudioCodec.Unknown;
		if(metadata.containsKey("android.media.metadata.CODEC_AUDIO"))
		{
			long c = metadata.getLong("android.media.metadata.CODEC_AUDIO");
			// The stored codec is the enum's ordinal.
			codec = NGMediaStore.AudioCodec.values()[(int) c];
		}
		String mimeType = item.getMimeType();
		String title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
		String artist = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);

		logger.info(String.format("title=[%s] artist=[%s] mimeType=%s audioCodec=%s", title == null ? "" : title, artist == null ? "" : artist, mimeType, codec));

		// these formats are decoded outside the exo pipeline
		if(supportedMimeTypes.contains(mimeType) || codec == NGMediaStore.AudioCodec.Dts)
		{
			return new FallbackMediaSource(context, pair.first, pair.second, null, null);
		}

		boolean isHttp = pair.first.getScheme().startsWith("http");
		DataSource.Factory dataSourceFactory = isHttp ? httpDataSourceFactory : defaultDataSourceFactory;
		if(pair.second != null && pair.second.size() > 0)
		{
			// Headers switch to a DefaultDataSourceFactory whose HTTP part sets every header on
			// each new source; non-http schemes still use the default sources.
			dataSourceFactory = new DefaultDataSourceFactory(context, null, new DataSource.Factory()
			{
				@Override
				public DataSource createDataSource()
				{
					HttpDataSource dataSource = httpDataSourceFactory.createDataSource();
					if(pair.second != null && pair.second.size() > 0)
					{
						for(String key : pair.second.keySet())
						{
							dataSource.setRequestProperty(key, pair.second.get(key));
						}
					}
					return dataSource;
				}
			});
		}

		// The cache is used for http URIs only when its limit is at least 2 MB (2097152 bytes).
		if(isHttp && streamingCache.getMaxBytes() >= 2097152L) dataSourceFactory = new CacheDataSourceFactory(mediaCache, dataSourceFactory);
		DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
		extractorsFactory.setMp3ExtractorFlags(1);
		// The item id is the cache key, so cached data stays with the item even if its URL changes
		// between requests.
		return new ExtractorMediaSource(pair.first, dataSourceFactory, extractorsFactory, null, null, String.valueOf(item.getId()));
	}

	/**
	 * Preloads ri as the only entry after the current one in the playlist, replacing any other
	 * preloaded source.
	 */
	private void setNextItem(CurrentItem ri, Pair<Uri, Map<String, String>> pair)
	{
		Context context = getApplicationContext();
		synchronized(lock)
		{
			if(nextItem == null || nextItem.item != ri.item)
			{
				this.nextItem = ri;
				MediaSource source = buildMediaSource(context, nextItem.item, pair);
				while(concatenatedSource.getSize() > 1) concatenatedSource.removeMediaSource(1);
				concatenatedSource.addMediaSource(source);
			}
			else logger.error("setNextItem: already set");
		}
	}

	/**
	 * The last built notification, posted by worker message 7.
	 */
	private volatile Notification notification = null;
	private volatile boolean notificationDirty = false;
	/**
	 * Kept between calls below SDK 24 and rebuilt on each call from 24.
	 */
	private volatile Notification.Builder notificationBuilder = null;

	/**
	 * Marks the error and, if playback was wanted and another item exists, skips to it with
	 * playback on. errorRetryCount stops this after 10 consecutive failures, and reaching Playing
	 * resets it.
	 */
	private void handlePlaybackError()
	{
		boolean playing = isPlaying();
		setPlayState(PlayState.Error);
		if(playing && playQueue.canSkipNext() && errorRetryCount < 10)
		{
			playWhenReady = true;
			errorRetryCount++;
			playQueue.next(2, false);
		}
	}

	private int errorRetryCount = 0;
	private Player.EventListener playerListener = new Player.DefaultEventListener() 
	{
		private String stateName(int state)
		{
			switch(state)
			{
				case 1:
					return "IDLE";
				case 2:
					return "BUFFERING";
				case 3:
					return "READY";
				case 4:
					return "ENDED";
				default:
					return "UNKNOWN";
			}			
		}

		// A permission error on local files from SDK 23 without storage permission sets Error
		// without skipping, and asks the UI through a session event when playback was wanted.
		@Override
		public void onPlayerError(ExoPlaybackException error)
		{
			synchronized(lock)
			{
				logger.error("onPlayerError", error);
				String msg = error.toString();
				if((msg.contains("EACCES") || msg.contains("Permission denied")) && Build.VERSION.SDK_INT >= 23 && getApplicationContext().checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
				{
					boolean wasPlaying = isPlaying();
					setPlayState(PlayState.Error);
					if(wasPlaying) mediaSession.sendSessionEvent("PermissionRequest", null);
					return;
				}
					
				handlePlaybackError();
			}
		}

		@Override
		public void onPlaybackParametersChanged(PlaybackParameters parameters) 
		{
			logger.info("onPlaybackParametersChanged: " + parameters);
			// The player's own parameters become the service's, so the published speed matches the
			// player.
			playbackParameters = parameters;
			updatePlaybackState();
		}

		// Starts gapless preloading and corrects stored durations. Window 0 is currentItem and
		// window 1 is nextItem.
		@Override
		public void onTimelineChanged(Timeline timeline, Object manifest) 
		{
			if(timeline == null) return;
			logger.info("onTimelineChanged windowCount="+timeline.getWindowCount()+", periodCount="+timeline.getPeriodCount());

			synchronized(lock)
			{
				CurrentItem[] items = new CurrentItem[] {currentItem, nextItem};
				int count = timeline.getWindowCount();
				for(int i = 0; i < count; i++) 
				{
					Timeline.Window window = new Timeline.Window();
					timeline.getWindow(i, window);
					logger.info(String.format("onTimelineChanged window %d { defaultPositionUs=%d, durationUs=%d }", Integer.valueOf(i), Long.valueOf(window.getDefaultPositionUs()), Long.valueOf(window.getDurationUs())));
					// A single window with a known duration while playing means nothing has been
					// preloaded yet.
					if(count == 1 && window.getDurationUs() != -9223372036854775807L && playState == PlayState.Playing)
					{
						preloadNextItem();
					}
					if(i < items.length && items[i] != null)
					{
						long durationUs = window.getDurationUs();
						// Durations are compared in ms, and a mismatch is saved by worker message
						// 17.
						if(durationUs != -9223372036854775807L && items[i].item.getDuration() != durationUs / 1000L)
						{
							Pair<CurrentItem, Long> pair = new Pair<CurrentItem, Long>(items[i], durationUs);
							workerHandler.sendMessage(workerHandler.obtainMessage(17, pair));
						}
					}
				}
			}

			for(int i = 0; i < timeline.getPeriodCount(); i++) 
			{
				Timeline.Period period = new Timeline.Period();
				timeline.getPeriod(i, period);
				logger.info(String.format("onTimelineChanged period %d { durationUs=%d, positionInWindowUs=%d }", Integer.valueOf(i), Long.valueOf(period.getDurationUs()), Long.valueOf(period.getPositionInWindowUs())));
			}
		}

		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
		}

		@Override
		public void onLoadingChanged(boolean isLoading) {
		}

		// Maps player callbacks to play states: 2 becomes Buffering, 3 (ready) is resolved below,
		// and 4 (ended) moves on.
		@Override
		public void onPlayerStateChanged(boolean newPlayWhenReady, int playbackState)
		{
			logger.info("onPlayerStateChanged playWhenReady="+newPlayWhenReady+", playbackState="+stateName(playbackState));
			
			// The player's flag is copied first so the state chosen below uses it.
			if(playWhenReady != newPlayWhenReady) 
			{
				logger.info("playWhenReady changed from "+playWhenReady+" to "+newPlayWhenReady);
				playWhenReady = newPlayWhenReady;
			}
			
			synchronized(lock)
			{
				switch(playbackState)
				{	
					case 2:
						setPlayState(PlayState.Buffering);
						break;
					case 3:
						// Ready with a start pending: the player is told to play, and the callback
						// that follows sets Playing.
						if(!playWhenReady && pendingPlayback)
						{
							player.setPlayWhenReady(true);
						}
						else if(playWhenReady || playState != PlayState.Paused)
						{
							// Ready otherwise: playing gives Playing, a pause from Playing gives
							// Paused, and a first ready without playing gives Ready; an existing
							// Paused stays.
							setPlayState(playWhenReady ? PlayState.Playing : playState == PlayState.Playing ? PlayState.Paused : PlayState.Ready);
						}
						pendingPlayback = false;
						// Preloading is scheduled only while playing; otherwise any pending
						// preload is cancelled.
						if(playWhenReady) preloadNextItem();
						else workerHandler.removeMessages(19);
						break;
					case 4:
						// Ended while playing counts the play, then replays under repeat-one or
						// moves the queue on.
						if(isPlaying()) 
						{
							incrementPlayCount();
							if(playQueue.getRepeatMode() == PlayQueue.RepeatMode.One)
							{
								player.seekTo(0L);
							}
							else playQueue.next(2, true);
							break;
						}
						logger.info("unexpected STATE_ENDED as playWhenReady=false");
						break;
					default:
						break;
				}
			}
		}

		@Override
		public void onRepeatModeChanged(int repeatMode) {
			logger.info("onRepeatModeChanged repeatMode="+repeatMode);
		}

		@Override
		public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) 
		{
			logger.info("onShuffleModeEnabledChanged shuffleModeEnabled="+shuffleModeEnabled);
		}

		@Override
		public void onPositionDiscontinuity(int reason) {
			logger.info("onPositionDiscontinuity reason="+reason);
			synchronized(lock)
			{
				if(reason == 0)
				{
					// the player moved on to the preloaded next item
					if(player.getCurrentWindowIndex() != 0 && nextItem != null)
					{
						// Reason 6 tells queueListener not to rebuild the player. The play is
						// counted while currentItem is still the finished item, then
						// advanceToNextItem makes the preloaded item current.
						playQueue.next(6, true);
						incrementPlayCount();
						advanceToNextItem();
					}
					else updatePlaybackState();
				}
			}
		}
	};

	/**
	 * Every start intent, including notification buttons and alarms, goes through intentReceiver.
	 * START_STICKY lets the system restart the service, which then gets a null intent that is only
	 * logged.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int id) 
	{
		startId = id;
		intentReceiver.onReceive(getApplicationContext(), intent);
		return START_STICKY;
	}

	/**
	 * When a media browser client unbinds, or anything unbinds during playback, the service keeps
	 * running; otherwise it stops itself with the last start id. Returning true requests onRebind
	 * for later binds.
	 */
	@Override
	public boolean onUnbind(Intent intent)
	{
		if(MediaBrowserServiceCompat.SERVICE_INTERFACE.equals(intent.getAction()) || isPlaying()) return true;
		stopSelf(startId);
		return true;
	}

	/**
	 * Media browser clients get the browser binder, and everything else gets LocalBinder.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		if(MediaBrowserServiceCompat.SERVICE_INTERFACE.equals(intent.getAction())) return super.onBind(intent);
		return binder;
	}

	/**
	 * Callers that CallerValidator rejects get null, which denies browsing.
	 */
	@Override
	public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints)
	{
		if(!rootAccessChecker.isCallerAllowed(this, clientPackageName, clientUid)) return null;
		return new MediaBrowserServiceCompat.BrowserRoot("__ROOT__", null);
	}

	/**
	 * The root is built inline from the enabled screens. Other levels are detached and built on
	 * the worker (message 14), which sends the result.
	 */
	@Override
	public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result)
	{
		if("__ROOT__".equals(parentId))
		{
			List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<MediaBrowserCompat.MediaItem>();
			Context context = getApplicationContext();
			Set<String> sources = AppSettings.getEnabledScreens(context);
			if(sources.contains("radio"))
			{
				mediaItems.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder().setMediaId("__RADIO__").setTitle(getString(R.string.radio_title)).build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
			}
			// The podcasts category is shown only when there is at least one subscription.
			if(sources.contains("podcasts") && ContentUtils.queryCount(context, NGPodcastStore.PodcastColumns.subscribedPodcastsUri(), null, null) > 0)
			{
				mediaItems.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder().setMediaId("__PODCASTS__").setTitle(getString(R.string.browse_podcasts)).build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
			}
			if(sources.contains("playlists"))
			{
				mediaItems.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder().setMediaId("__BY_PLAYLIST__").setTitle(getString(R.string.empty_playlists)).build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
			}
			if(sources.contains("folders"))
			{
				mediaItems.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder().setMediaId("__FOLDERS__").setTitle(getString(R.string.browse_folders)).build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
			}
			if(sources.contains("genres"))
			{
				mediaItems.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder().setMediaId("__BY_GENRE__").setTitle(getString(R.string.browse_genres)).build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
			}
			if(sources.contains("albums"))
			{
				mediaItems.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder().setMediaId("__BY_ALBUM__").setTitle(getString(R.string.browse_albums)).build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
			}
			if(sources.contains("artists"))
			{
				mediaItems.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder().setMediaId("__BY_ARTIST__").setTitle(getString(R.string.browse_artists)).build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
			}

			result.sendResult(mediaItems);
			return;
		}

		result.detach();
		workerHandler.sendMessage(workerHandler.obtainMessage(14, new Pair<String, Result<List<MediaBrowserCompat.MediaItem>>>(parentId, result)));
	}

	/**
	 * Sets up the handlers, locks, routing, HTTP sources, cache and media session, then asks the
	 * worker to restore the saved queue and registers the intent receivers.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();

		Context context = getApplicationContext();
		rootAccessChecker = new CallerValidator(context);
		// The artwork of the session, notification and lock screen comes from the app's cache, which
		// the service may be the first to use (Bluetooth autoplay, a browse client).
		ArtworkCache.getOrCreateInstance(context);
		isWearable = SystemUtils.isPackageInstalled(context, "com.google.android.wearable.app");

		// playerHandler is non-null only between onCreate and onDestroy, so a set value here means
		// the previous run was not torn down.
		if(playerHandler != null) throw new IllegalStateException("onDestroy not called");

		stopForeground(true);

		supportedMimeTypes = new ArrayList<String>(Arrays.asList(new String[] { "audio/x-many", "audio/flac", "audio/ogg", "audio/x-ms-wma", "audio/dsd", "audio/wav" }));

		// playerHandler uses the looper of the thread running onCreate; workerHandler gets its own
		// thread.
		playerHandler = new Handler(mainCallback);
		handlerThread = new HandlerThread("AudioPlayerService");
		handlerThread.start();
		workerHandler = new Handler(handlerThread.getLooper(), workerCallback);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AudioPlayerService");
		// Not reference counted, so one release frees it however often updateWakeLocks acquired
		// it.
		wakeLock.setReferenceCounted(false);

		mediaRouter = MediaRouter.getInstance(context);
		MediaRouteManager.getInstance(context).addListener(routeListener);

		AirPlayRouteProviderService.register(context);
		DlnaRouteProviderService.register(context);
		AllPlayRouteProviderService.register(context);

		// When that package is installed, its route provider is removed from the router, which
		// leaves the app's own providers.
		if(SystemUtils.isPackageInstalled(context, "airplay.android"))
		{
			for(MediaRouter.ProviderInfo provider : mediaRouter.getProviders())
			{
				if("airplay.android".equals(provider.getPackageName()))
				{
					mediaRouter.removeProvider(provider.getProviderInstance());
					break;
				}
			}
		}

		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// 10 s timeouts. A pool with no idle connections and a 1 ns keep-alive means connections
		// are not reused between requests.
		builder.connectTimeout(10L, TimeUnit.SECONDS)
		.writeTimeout(10L, TimeUnit.SECONDS)
		.readTimeout(10L, TimeUnit.SECONDS)
		.connectionPool(new ConnectionPool(0, 1L, TimeUnit.NANOSECONDS));

		httpDataSourceFactory = new OkHttpDataSourceFactory(builder.build(), "Example MediaPlayer", null);

		defaultDataSourceFactory = new DefaultDataSourceFactory(context, "Example MediaPlayer");

		// The setting is in MB.
		streamingCache = new LeastRecentlyUsedCacheEvictor(AppSettings.getStreamingCache(context) * 1024 * 1024);
		mediaCache = new SimpleCache(new File(StorageUtils.getCacheDir(context), "media_cache"), streamingCache);

		ComponentName eventReceiver = new ComponentName(context, MediaButtonReceiver.class);
		Intent mbi = new Intent(Intent.ACTION_MEDIA_BUTTON);
		mbi.setComponent(eventReceiver);
		PendingIntent pintent = PendingIntent.getBroadcast(context, 0, mbi, 0);
		// The session sends media buttons to MediaButtonReceiver, which passes them back to
		// sessionCallback.
		mediaSession = new MediaSessionCompat(context, "AudioPlayerService", eventReceiver, null);

		setSessionToken(mediaSession.getSessionToken());

		mediaSession.setMediaButtonReceiver(pintent);
		mediaSession.setCallback(sessionCallback);
		mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
		// Ratings are five stars; heart ratings are still handled for items that use them.
		mediaSession.setRatingType(RatingCompat.RATING_5_STARS);

		Bundle extraMetadata = new Bundle();
		SessionSlotExtras.apply(extraMetadata, false, true, true);
		SessionBrowseExtras.apply(extraMetadata, true, true);
		mediaSession.setExtras(extraMetadata);

		mediaSession.setActive(true);

		// The remote control client exists only below SDK 21.
		if(Build.VERSION.SDK_INT < 21) remoteControlClient = (RemoteControlClient) mediaSession.getRemoteControlClient();

		// Publishes the initial None state before the queue is restored.
		updatePlaybackState();
		// Worker message 1 restores the saved queue off the main thread.
		workerHandler.sendEmptyMessage(1);

		// Local broadcasts carry app requests, while screen and headset events need a system
		// registration.
		if(!receiversRegistered)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.valreVel.action.UPDATE_REQUEST");	
			filter.addAction("SuperSoundConfigChanged");
			filter.addAction("StreamingCacheSizeChanged");
			LocalBroadcastManager.getInstance(context).registerReceiver(intentReceiver, filter);

			IntentFilter filter2 = new IntentFilter();
			filter2.addAction(Intent.ACTION_SCREEN_ON);
			filter2.addAction(Intent.ACTION_SCREEN_OFF);
			filter2.addAction(Intent.ACTION_HEADSET_PLUG);
			registerReceiver(intentReceiver, filter2);
			receiversRegistered = true;
		}
	}

	/**
	 * Tears down receivers, routing, the session, the queue, the player, the remote session, the
	 * server, focus, the worker thread, the keep-alive thread and the locks.
	 */
	@Override
	public void onDestroy()
	{
		logger.info("onDestroy: " + this);
		Context context = getApplicationContext();

		if(receiversRegistered)
		{
			LocalBroadcastManager.getInstance(context).unregisterReceiver(intentReceiver);
			unregisterReceiver(intentReceiver);
			receiversRegistered = false;
		}

		mediaRouter.setMediaSessionCompat((Object) null);
		MediaRouteManager.getInstance(context).removeListener(routeListener);
		remoteControlClient = null;

		mediaSession.release();
		mediaSession = null;

		if(playQueue != null) 
		{
			playQueue.setListener(null, null);
			playQueue = null;
		}
		releasePlayerAndFocus();
		if(remotePlayer != null)
		{
			if(remotePlayer.isSessionManagementSupported() && remotePlayer.hasSession()) remotePlayer.endSession(null, null);
			remotePlayer.release();
			remotePlayer = null;
			remoteItemId = null;
		}
		if(mediaServer != null)
		{
			mediaServer.stop();
			mediaServer = null;
		}
		// Cleared so that abandonAudioFocus is not blocked.
		pausedByFocusLoss = false;
		abandonAudioFocus();
		audioManager = null;
		mediaRouter = null;

		// quitSafely, available from SDK 18, lets messages already due run first.
		if(Build.VERSION.SDK_INT >= 18) handlerThread.quitSafely();
		else handlerThread.quit();
		handlerThread = null;

		workerHandler = null;
		playerHandler = null;

		if(keepAliveThread != null) 
		{
			keepAliveThread.interrupt();
			keepAliveThread = null;
		}
		if(wifiLock != null) 
		{
			if(wifiLock.isHeld()) wifiLock.release();
			wifiLock = null;
		}
		if(wakeLock.isHeld()) wakeLock.release();
		wakeLock = null;

		startId = -1;

		super.onDestroy();
	}

	/**
	 * Sends a "KEEP-ALIVE" UDP datagram to the given address and port in a loop until the thread
	 * is interrupted.
	 */
	static class KeepAliveSender implements Runnable  
	{
		private InetAddress address;
		private int port;

		public KeepAliveSender(InetAddress address, int port)
		{
			this.address = address;
			this.port = port;
			// A port below 1 falls back to 8009.
			if(this.port < 1) this.port = 8009;
		}

		@Override
		public void run() 
		{
			DatagramSocket socket;
			InetSocketAddress target;
			try
			{
				socket = new DatagramSocket();
				target = new InetSocketAddress(address, port);
			}
			catch(Exception e)
			{
				logger.error("socket error", e);
				return;
			}
			byte[] buf = "KEEP-ALIVE".getBytes();
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			packet.setSocketAddress(target);

			Thread th = Thread.currentThread();
			// An interrupt during the sleep is set again on the thread so the loop test ends the
			// loop.
			while(!th.isInterrupted()) 
			{
				try
				{
					socket.send(packet);
				}
				catch(Exception ex)
				{
					logger.error("send error", ex);
				}
				try
				{
					Thread.sleep(8L);
				} 
				catch(InterruptedException e)
				{
					th.interrupt();
				}
			}
			socket.close();
		}  
	}

	/**
	 * Pushes playbackParameters to the player only when they differ and returns whether it did; a
	 * non-null player is required.
	 */
	private boolean updatePlayerParameters()
	{
		synchronized(lock)
		{
			PlaybackParameters currentParameters = player.getPlaybackParameters();
			if(currentParameters == null || !currentParameters.equals(playbackParameters)) 
			{
				player.setPlaybackParameters(playbackParameters);
				return true;
			}
			return false;
		}
	}

	/**
	 * Receives queue events through playerHandler.
	 */
	private PlayQueue.Listener queueListener = new PlayQueue.Listener()
	{
		@Override
		public void onQueueBecameEmpty()
		{
			logger.info("onQueueBecameEmpty");
			synchronized(lock)
			{
				// An emptied queue is removed, which stops playback and clears the state.
				setPlayQueue(null, Boolean.valueOf(false), true);
			}
		}

		@Override
		public void onCurrentItemChanged(int reason, boolean startPlayback)
		{
			logger.info("onCurrentItemChanged reason="+reason);
			synchronized(lock)
			{
				// Reason 6 comes from onPositionDiscontinuity, where the player has already moved
				// to the preloaded item, so the item is not rebuilt. Any other reason saves the
				// position and rebuilds through notifyQueueChanged.
				if(reason != 6)
				{
					saveCurrentItemPosition();
					pendingPlayback = startPlayback;
					// Only reason 2 (skip to next) keeps the preloaded item, so setCurrentItem can
					// reuse it.
					if(reason != 2) nextItem = null;
					resumePositionMs = -1L;
					notifyQueueChanged();
				}
				scheduleProgressUpdate();
			}
		}

		@Override
		public void onQueueChanged()
		{
			logger.info("onQueueChanged");
			synchronized(lock)
			{
				// A changed order may change the next item, so preloading runs again; worker
				// message 19 does nothing when the next item is unchanged.
				if(nextItem != null) workerHandler.sendEmptyMessage(19);
				scheduleProgressUpdate();
			}
		}

		@Override
		public void onEndOfQueue()
		{
			logger.info("onEndOfQueue");
			synchronized(lock)
			{
				// End of queue: Stopped, which saves the position.
				setPlayState(PlayState.Stopped);
			}
		}
	};	

	/**
	 * Starts preparing the current item. Pending preloads and the old snapshot request are
	 * cancelled before worker message 3 is sent.
	 */
	private void notifyQueueChanged()
	{
		playerHandler.removeMessages(10);
		workerHandler.removeMessages(19);
		workerHandler.removeMessages(3);
		workerHandler.sendEmptyMessage(3);
	}

	/**
	 * With gapless playback on and nothing preloaded, schedules worker message 19 so the next item
	 * is ready one minute before the end. A 240000 ms item at 30000 has 210000 left, giving a
	 * delay of 150000; 40000 left loads at once; under 5000 left schedules nothing.
	 */
	private void preloadNextItem()
	{
		if(!AppSettings.isGaplessPlayback(getApplicationContext())) return;
		synchronized(lock)
		{
			if(nextItem == null)
			{
				long duration = player.getDuration();
				if(duration == -9223372036854775807L) return;
				long remaining = duration - player.getCurrentPosition();
				if(remaining < 5000L) return;
				// load the next item one minute before the current one ends
				long delay = 0L;
				if(remaining > 60000L) delay = remaining - 60000L;
				logger.info("loading nextItem in "+delay+"ms");
				workerHandler.removeMessages(19);
				workerHandler.sendEmptyMessageDelayed(19, delay);
			}
		}
	}

	/**
	 * Called once the player is playing the preloaded item. It saves the finished item's position,
	 * makes nextItem current, removes the finished source at index 0 and republishes.
	 */
	private void advanceToNextItem()
	{
		synchronized(lock)
		{
			saveCurrentItemPosition();
			currentItem = nextItem;
			nextItem = null;
			while(concatenatedSource.getSize() > 1) concatenatedSource.removeMediaSource(0);
			updateCurrentItemMetadata();
			updatePlaybackState();
			notifyMusicStateChanged(playState);
		}		
	}

	/**
	 * Publishes currentItem's metadata to the session, the app broadcast, the remote control
	 * client and the notification. Lock screen artwork is added only with the wearable app or
	 * where lock screen art is enabled and supported; otherwise artworkCached records that it was
	 * left out.
	 */
	private void updateCurrentItemMetadata()
	{
		Context context = getApplicationContext();
		synchronized(lock)
		{
			MediaMetadataCompat metadata = currentItem.item.getMetadata();

			if(mediaSession != null)
			{
				boolean cached = ArtworkCache.getInstance().hasArtwork(currentItem.item);
				if(!isWearable && (!SystemUtils.isLockScreenArtEnabled(context) || !SystemUtils.isLockScreenArtSupported(context)))
				{
					artworkCached = cached;
				}
				else
				{
					artworkCached = false;
					if(cached)
					{
						ArtworkCache.ArtworkDrawable artdr = ArtworkCache.getInstance().getCachedBitmapForItem(currentItem.item, 1);
						if(artdr != null)
						{
							Bitmap baseImg = artdr.getBitmap();
							Bitmap img;
							try
							{
								img = baseImg.copy(baseImg.getConfig(), false);
							}
							catch(Error e)
							{
								logger.info("bmp copy error", e);
								img = null;
							}
							if(img != null)
							{
								MediaMetadataCompat.Builder builder1 = new MediaMetadataCompat.Builder(metadata);
								builder1.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, img);
								metadata = builder1.build();
							}
							artdr.setInUse(false);
						}
						else
						{
							// Uncached artwork is loaded on the worker (message 5) and added by
							// main message 4.
							workerHandler.removeMessages(5);
							workerHandler.sendMessage(workerHandler.obtainMessage(5, currentItem));
						}
					}
				}
			}

			updateMetadata(metadata);
			if(remoteControlClient != null) updateRccMetadata(currentItem);
			refreshNotification();
		}
	}

	/**
	 * True when playback is wanted now or once the player is ready.
	 */
	private boolean isPlaying()
	{
		return playWhenReady || pendingPlayback;
	}

	/**
	 * Opens a remote session; Cast routes get application and session options. Once the session is
	 * open, the current item is sent if playback is still wanted.
	 */
	private void startRemoteSession()
	{
		Bundle data = null;

		if(castActive)
		{
			data = new Bundle();
			data.putString("com.google.android.gms.cast.EXTRA_CAST_APPLICATION_ID", "YOUR_CAST_APP_ID");
			data.putBoolean("com.google.android.gms.cast.EXTRA_CAST_RELAUNCH_APPLICATION", true);
			data.putBoolean("com.google.android.gms.cast.EXTRA_DEBUG_LOGGING_ENABLED", true);
			data.putBoolean("com.google.android.gms.cast.EXTRA_CAST_STOP_APPLICATION_WHEN_SESSION_ENDS", true);
		}

		remotePlayer.startSession(data, new RemotePlaybackClient.SessionActionCallback() 
		{		
			public void onResult(Bundle data, String sessionId, MediaSessionStatus sessionStatus)
			{
				logger.info("START SESSION onResult sessionId="+sessionId);

				synchronized(lock)
				{
					if(playWhenReady) playCurrentItem();				
				}
			}
		});
	}

	private void playCurrentItem()
	{
		playItemOnRemote((Pair<Uri, Map<String, String>>) null);
	}

	/**
	 * Sends the current item to the remote route. Without a session, one is started first; without
	 * a URI, worker message 8 resolves one and it comes back as main message 6. Media or artwork
	 * the route cannot read is served by the local HTTP server under random paths.
	 */
	private void playItemOnRemote(Pair<Uri, Map<String, String>> pair)
	{
		synchronized(lock)
		{
			remoteItemId = null;
			playbackStartMs = -1L;
			pauseTimeMs = -1L;

			if(remotePlayer.isSessionManagementSupported() && !remotePlayer.hasSession())
			{
				// We need to start a session first
				logger.info("playCurrentItemOnRemotePlayer START SESSION");    
				setPlayState(PlayState.Buffering);
				startRemoteSession();
				return;
			}

			// no uri yet, resolve it in the background
			if(pair == null)
			{
				workerHandler.removeMessages(8);
				workerHandler.sendEmptyMessage(8);
				return;
			}

			Uri uri = pair.first;
			boolean mediaSchemeSupported = supportsScheme(uri.getScheme());
			Bundle metadata = MetadataUtils.toBundle(currentItem.item.getMetadata());
			metadata.putLong("Size", currentItem.item.getSize());

			boolean artworkSchemeSupported = true;
			String artworkUrl = metadata.getString("android.media.metadata.ARTWORK_URI");
			if(artworkUrl != null)
			{
				artworkSchemeSupported = supportsScheme(Uri.parse(artworkUrl).getScheme());
			}

			// serve media or artwork from the local HTTP server if the route cannot read them
			if(!mediaSchemeSupported || !artworkSchemeSupported)
			{
				// Serving needs the Wi-Fi address; without it the item is not sent.
				InetAddress ip = getWifiIpAddress(getApplicationContext());
				if(ip == null)
				{
					logger.error("no IP address");
					return;
				}
				if(mediaServer == null)
				{
					// Tries ports 8080 to 8095 and stops at the first one that binds, or at any
					// other error.
					for(int i = 0; i < 16; i++)
					{
						int port = i + 8080;
						mediaServer = new MediaHttpServer(port);
						try
						{
							mediaServer.start();
							break;
						}
						catch(BindException ex)
						{
							logger.info("port " + port + " not available for media server");
						}
						catch(Exception e)
						{
							logger.error("error starting media server", e);
							break;
						}
					}
				}
				String baseAddress = String.format(Locale.US, "http://%s:%d/", ip.getHostAddress(), Integer.valueOf(mediaServer.getListeningPort()));
				if(!mediaSchemeSupported)
				{
					// A fresh random path per item. serve answers only the latest one, so older
					// URLs get 404.
					String mediaPath = "media/" + UUID.randomUUID();
					servedMediaPath = "/" + mediaPath;
					uri = Uri.parse(baseAddress+mediaPath);
				}
				if(!artworkSchemeSupported)
				{
					String artworkPath = "artwork/" + UUID.randomUUID();
					servedArtworkPath = "/" + artworkPath;
					metadata.putString("android.media.metadata.ARTWORK_URI", baseAddress+artworkPath);
				}
			}

			logger.info("playCurrentItemOnRemotePlayer sessionId="+remotePlayer.getSessionId());

			Bundle headers = null;
			// The item's request headers go to the route as an HTTP headers extra, and their
			// values are kept out of the log.
			if(pair.second != null && pair.second.size() > 0)
			{
				headers = new Bundle();
				Bundle inner = new Bundle();
				for(String key : pair.second.keySet())
				{
					String value = pair.second.get(key);
					logger.info(key+" = <redacted>");
					inner.putString(key, value);
				}
				headers.putBundle("android.media.intent.extra.HTTP_HEADERS", inner);
			}

			// Starts at the pending resume position, or at 0.
			long startPosition = 0L;
			if(resumePositionMs != -1L)
			{
				startPosition = resumePositionMs;
			}
			String mimeType = currentItem.item.getMimeType();
			if(mimeType == null) mimeType = "application/octet-stream";

			// radio streams on Cast need a non-empty path
			if(playQueue instanceof RadioTimeHelper.RadioPlayQueue && mediaRoute.getProvider().getComponentName().getClassName().endsWith(".CastMediaRouteProviderService"))
			{
				// A URL whose path is empty or "/" gets "/;" appended, or ";" when it already ends
				// in "/", so it has a non-empty path.
				String path = uri.getPath();
				if(TextUtils.isEmpty(path) || "/".equals(path))
				{
					String urlStr = uri.toString();
					if(!urlStr.endsWith("/")) urlStr += "/";
					uri = Uri.parse(urlStr+";");
				}
			}

			remotePlayer.play(uri, mimeType, metadata, startPosition, headers, 
					new RemotePlaybackClient.ItemActionCallback() {
				public void onResult(Bundle data, String sessionId, MediaSessionStatus sessionStatus, String itemId, MediaItemStatus itemStatus)
				{
					logger.info("PLAY onResult itemId=" + itemId + ", itemStatus=" + itemStatus);
					synchronized(lock)
					{
						remoteItemId = itemId;
						if(itemStatus.getPlaybackState() == 3)
						{
							// Buffering in the device's first answer is shown at once; later
							// states arrive through remoteStatusCallback.
							setPlayState(PlayState.Buffering);
						}
					}
				}

				public void onError(String error, int code, Bundle data)
				{
					logger.error("PLAY onError: code=" + code + ", error=" + error);
				}
			});
		}
	}

	/**
	 * True when any control filter of the route accepts the scheme.
	 */
	private boolean supportsScheme(String scheme) 
	{
		for(IntentFilter filter : mediaRoute.getControlFilters()) 
		{
			if(filter.hasDataScheme(scheme)) 
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts a play of the current item on the worker (message 9); an uncounted pending message is
	 * replaced.
	 */
	private void incrementPlayCount()
	{
		synchronized(lock)
		{
			if(currentItem == null)
			{
				logger.info("incrementCurrentItemPlayCount: current item is null");
				return;
			}
			workerHandler.removeMessages(9);
			workerHandler.sendMessage(workerHandler.obtainMessage(9, currentItem.item));
		}
	}

	/**
	 * Stores the current position on the item through the worker (message 10); positions are not
	 * saved in Error.
	 */
	private void saveCurrentItemPosition()
	{
		synchronized(lock)
		{
			if(currentItem == null)
			{
				logger.info("saveCurrentItemPlayPosition: current item is null");
				return;
			}
			if(playState == PlayState.Error) return;
			long position = getCurrentPosition();
			Pair<MediaEntity, Long> pair = new Pair<MediaEntity, Long>(currentItem.item, position);
			workerHandler.removeMessages(10);
			workerHandler.sendMessage(workerHandler.obtainMessage(10, pair));
		}
	}

	/**
	 * Serves the current media and artwork to remote devices: file URIs come from disk with range
	 * support, and http URIs are proxied.
	 */
	class MediaHttpServer extends NanoHTTPD 
	{
		public MediaHttpServer(int port) 
		{
			super(port);
		}

		private NanoHTTPD.Response serveFile(Map<String, String> headers, File f, String mimeType) 
		{
			NanoHTTPD.Response res;
			try 
			{
				// The ETag is the hex hash of the path, modified time and length, so it changes
				// whenever the file does.
				String etag = Integer.toHexString((f.getAbsolutePath() + f.lastModified() + "" + f.length()).hashCode());

				// Support (simple) skipping:
				long startFrom = 0L;
				long endAt = -1L;
				String range = headers.get("range");
				if(range != null) 
				{
					if(range.startsWith("bytes=")) 
					{
						range = range.substring("bytes=".length());
						int minus = range.indexOf('-');
						try 
						{
							// "bytes=100-199" gives start 100 and end 199. "bytes=100-" sets the
							// start, then the empty end fails to parse and leaves end at -1,
							// meaning the file's end. "bytes=-500" has its '-' at index 0, so
							// start stays 0.
							if(minus > 0) 
							{
								startFrom = Long.parseLong(range.substring(0, minus));
								endAt = Long.parseLong(range.substring(minus + 1));
							}
						} catch(NumberFormatException ignored) {}
					}
				}

				long fileLen = f.length();
				// Any range header leads to a partial response.
				if(range != null && startFrom >= 0L) 
				{
					// A start at or past the end answers 416 with the file length.
					if(startFrom >= fileLen) 
					{
						res = newTextResponse(NanoHTTPD.Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
						res.addHeader("Content-Range", "bytes 0-0/" + fileLen);
						res.addHeader("ETag", etag);
					} 
					else 
					{
						if(endAt < 0L) endAt = fileLen - 1L;
						// Start 100 and end 199 give 100 bytes; a 1000-byte file with "bytes=100-"
						// gives end 999 and 900 bytes.
						long newLen = endAt - startFrom + 1L;
						if(newLen < 0L) newLen = 0L;

						final long dataLen = newLen;
						// available() is overridden to the range length, which newStreamResponse
						// uses as the fixed body length.
						FileInputStream fis = new FileInputStream(f) 
						{
							@Override
							public int available() {
								return (int) dataLen;
							}
						};
						fis.skip(startFrom);

						res = newStreamResponse(NanoHTTPD.Response.Status.PARTIAL_CONTENT, mimeType, fis);
						res.addHeader("Content-Length", "" + dataLen);
						res.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + fileLen);
						res.addHeader("ETag", etag);
						addDlnaHeaders(res, headers, mimeType);
					}
				} 
				else 
				{
					// A matching If-None-Match answers 304 with no body.
					if(etag.equals(headers.get("if-none-match"))) res = newTextResponse(NanoHTTPD.Response.Status.NOT_MODIFIED, mimeType, "");
					else 
					{
						res = newStreamResponse(NanoHTTPD.Response.Status.OK, mimeType, new FileInputStream(f));
						res.addHeader("Content-Length", "" + fileLen);
						res.addHeader("ETag", etag);
						addDlnaHeaders(res, headers, mimeType);
					}
				}
			} 
			catch(IOException ioe) 
			{
				res = forbiddenResponse("Reading file failed.");
			}

			return res;
		}	

		/**
		 * Uses data.available() as the body length; both range and proxy streams override it.
		 */
		private NanoHTTPD.Response newStreamResponse(NanoHTTPD.Response.Status status, String mimeType, InputStream data) throws IOException
		{
			NanoHTTPD.Response response = newFixedLengthResponse(status, mimeType, data, data.available());
			response.addHeader("Accept-Ranges", "bytes");
			return response;
		}

		private NanoHTTPD.Response newTextResponse(NanoHTTPD.Response.Status status, String mimeType, String text)
		{
			NanoHTTPD.Response response = newFixedLengthResponse(status, mimeType, text);
			response.addHeader("Accept-Ranges", "bytes");
			return response;
		}

		/**
		 * Adds DLNA streaming headers. The content features depend on a client type from 1 to 4,
		 * detected from substrings of the user agent, server, client info and friendly name
		 * headers, or 0 when none match.
		 */
		private void addDlnaHeaders(NanoHTTPD.Response response, Map<String, String> headers, String mimeType)
		{
			String server = headers.get("server");
			String userAgent = headers.get("user-agent");
			String avClientInfo = headers.get("x-av-client-info");
			String friendlyName = headers.get("friendlyname.dlna.org");

			int clientType;
			if((userAgent != null && (userAgent.indexOf("XBox") != -1 || userAgent.indexOf("Xenon") != -1)) || (server != null && server.indexOf("Xbox") != -1))
			{
				clientType = 1;
			}
			else if(friendlyName != null && friendlyName.indexOf("XBOX-ONE") != -1)
			{
				clientType = 2;
			}
			else if(userAgent != null && userAgent.indexOf("Sonos") != -1)
			{
				clientType = 3;
			}
			else if((userAgent != null && userAgent.indexOf("PLAYSTATION 3") != -1) || (avClientInfo != null && avClientInfo.indexOf("PLAYSTATION 3") != -1))
			{
				clientType = 4;
			}
			else
			{
				clientType = 0;
			}

			response.addHeader("transferMode.dlna.org", "Streaming");
			response.addHeader("contentFeatures.dlna.org", DlnaRouteProviderService.getContentFeatures(clientType, mimeType));
		}

		private NanoHTTPD.Response notFoundResponse() 
		{
			return newTextResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "Error 404, file not found.");
		}

		private NanoHTTPD.Response forbiddenResponse(String s)
		{
			return newTextResponse(NanoHTTPD.Response.Status.FORBIDDEN, "text/plain", "FORBIDDEN: " + s);
		}

		// proxies an http stream to the remote player
		private NanoHTTPD.Response newStreamOrFileResponse(Map<String, String> headers, Pair<Uri, Map<String, String>> pair, final String mimeType) 
		{
			// Proxies the current item's http URL. Only Range and If-None-Match from the client,
			// plus the item's own headers, are sent upstream; the upstream status and length, and
			// its Content-Length, Content-Type, Content-Range and ETag headers, are passed back.
			HttpURLConnection conn = null;
			try 
			{
				conn = (HttpURLConnection) new URL(pair.first.toString()).openConnection();
				for(String header : headers.keySet()) 
				{
					if(header.equalsIgnoreCase("Range") || header.equalsIgnoreCase("If-None-Match")) 
					{
						conn.setRequestProperty(header, headers.get(header));
					}
				}

				if(pair.second != null)
				{
					for(String key : pair.second.keySet())
					{
						conn.setRequestProperty(key, pair.second.get(key));
					}
				}

				conn.setConnectTimeout(8000);
				conn.setReadTimeout(8000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				final int status = conn.getResponseCode();
				final String statusMessage = conn.getResponseMessage();
				NanoHTTPD.Response.IStatus responseStatus = new NanoHTTPD.Response.IStatus() 
				{
					@Override
					public String getDescription() 
					{
						return "" + status + " " + statusMessage;
					}

					@Override
					public int getRequestStatus() 
					{
						return status;
					}
				};
				// The upstream length, -1 when unknown, is also what available() reports.
				final int len = conn.getContentLength();
				final InputStream data;
				// Non-2xx replies pass the upstream error body through.
				if(status / 100 == 2)
				{
					data = conn.getInputStream();
				}
				else 
				{
					data = conn.getErrorStream();
				}

				final HttpURLConnection connection = conn;
				NanoHTTPD.Response res = new NanoHTTPD.Response(responseStatus, mimeType, new FilterInputStream(data) 
				{
					@Override
					public int available() 
					{
						return len;
					}
				}, len) 
				{
					// Closing the response also closes the upstream connection.
					@Override
					public void close() throws IOException 
					{
						data.close();
						connection.disconnect();
					}			
				};

				// copy range and cache related headers
				for(Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) 
				{
					String key = header.getKey();
					if(!TextUtils.isEmpty(key) && (key.equalsIgnoreCase("Content-Length") || key.equalsIgnoreCase("Content-Type") || key.equalsIgnoreCase("Content-Range") || key.equalsIgnoreCase("ETag"))) 
					{
						res.addHeader(key, header.getValue().get(0));
					}
				}
				return res;
			}
			catch(Exception e) 
			{
				logger.error("serveUri error", e);
				if(conn != null) conn.disconnect();
				return notFoundResponse();
			}
		}

		/**
		 * Answers only the current random media and artwork paths; anything else gets 404.
		 */
		@Override
		public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) 
		{
			Map<String, String> headers = session.getHeaders();
			String urlPath = session.getUri();
			String mediaPath = servedMediaPath;
			String artworkPath = servedArtworkPath;
			if(urlPath != null && mediaPath != null && urlPath.equals(mediaPath))
			{
				MediaEntity item;
				synchronized(lock)
				{
					// The item is read under the lock, so only the current item can be served.
					item = currentItem.item;
				}

				Pair<Uri, Map<String, String>> pair = item.getLocalUri();
				if(pair == null) pair = item.getRemoteUri();

				String mimeType = item.getMimeType();
				if(pair != null) 
				{
					if(mimeType == null) mimeType = "application/octet-stream";

					String scheme = pair.first.getScheme();
					// File URIs are served from disk and http ones are proxied; other schemes fall
					// through to 404.
					if("file".equals(scheme)) return serveFile(headers, new File(pair.first.getPath()), mimeType);

					if(scheme.startsWith("http")) return newStreamOrFileResponse(headers, pair, mimeType);
				}
			}
			else if(urlPath != null && artworkPath != null && urlPath.equals(artworkPath))
			{
				MediaMetadataCompat metadata;
				synchronized(lock)
				{
					metadata = currentItem.item.getMetadata();
				}

				String uristr = metadata.getString(MediaMetadataCompat.METADATA_KEY_ART_URI);
				if(TextUtils.isEmpty(uristr)) uristr = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);

				if(!TextUtils.isEmpty(uristr))
				{
					String path = null;
					if(uristr.startsWith(NGMediaStore.fileUri))
					{
						path = uristr.substring(NGMediaStore.fileUri.length());
					}
					else if(uristr.startsWith("file://"))
					{
						path = uristr.substring("file://".length());
					}
					if(path != null)
					{
						return serveFile(headers, new File(path), "image/jpeg");
					}
				}
			}
			return notFoundResponse();
		}
	}
}
