/*
 * Queues and runs downloads of podcast episodes and of pinned media for offline use, streaming
 * each HTTP response into a local file and then recording the file in a content provider. Intents
 * reach onStartCommand and are handed to a HandlerThread, which builds tasks and adds them to the
 * static tasks list. Adding a task starts a worker thread that runs the first PENDING task it
 * finds and stops the service once none are left. The static tasks list is also the lock for the
 * global listener list, workerThread and startId. Task and list changes reach weakly held
 * listeners, mostly as posts to the main-thread handler set up in onCreate.
 */
package com.valreVel.cloudPlayer;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import com.valreVel.podcast.PodcastUpdateService;
import com.valreVel.providers.NGMediaStore;
import com.valreVel.providers.NGPodcastStore;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import unnamed.CollectionUtils2;
import unnamed.ContentUtils;
import unnamed.StorageUtils;
import unnamed.MiscUtils;
import unnamed.NetUtils;
import unnamed.PathInfo;
import unnamed.SystemUtils;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import unnamed.BaseMediaDomain;
import unnamed.MediaEntity;
import unnamed.AppSettings;
import okhttp3.Request;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import com.burgstaller.okhttp.AuthenticationCacheInterceptor;
import com.burgstaller.okhttp.CachingAuthenticatorDecorator;
import com.burgstaller.okhttp.DispatchingAuthenticator;
import com.burgstaller.okhttp.basic.BasicAuthenticator;
import com.burgstaller.okhttp.digest.Credentials;
import com.burgstaller.okhttp.digest.DigestAuthenticator;

/**
 * Acts as both the Android service and the Handler callback for its own HandlerThread, so intents
 * are handled off the main thread while downloads run on a separate worker thread.
 */
public class DownloadService extends Service implements Handler.Callback {
	private static final Logger log = LoggerFactory.getLogger("DownloadService");

	// start id of the latest command, and the thread that handles incoming intents
	private volatile int startId = -1;
	/**
	 * Bound to the HandlerThread's looper in onCreate, and set to null again in onDestroy.
	 */
	private Handler workerHandler = null;
	private HandlerThread handlerThread = null;

	// held from onCreate until onDestroy
	private PowerManager.WakeLock wakeLock = null;

	// task thread that starts and ends automatically
	private Thread workerThread = null;
	/**
	 * Worker loop. Under the tasks lock it picks the next PENDING task. When there is none, it
	 * exits only if stopSelfResult accepts the latest start id; otherwise it waits up to 10 ms and
	 * polls again. Each task runs outside the lock, so other threads can add, move or remove tasks
	 * while a download is in progress.
	 */
	private Runnable taskLoop = new Runnable() {
		@Override
		public void run() {
			log.debug("task thread start");
			Thread thread = Thread.currentThread();
			DownloadTask task;
			while (!thread.isInterrupted()) {
				synchronized (tasks) {
					task = nextPendingTask();
					if (task == null) {
						// startId is -1 before any command is handled and after onDestroy.
						// stopSelfResult returns false when a newer start command has arrived, and
						// the loop then keeps polling for the tasks that command may add.
						if (startId == -1 || !stopSelfResult(startId)) {
							try {
								tasks.wait(10);
							} catch (InterruptedException ex) {
								thread.interrupt();
							}
							continue;
						}
						// Cleared while the lock is still held, so startWorkerThread creates a new
						// thread for the next enqueue instead of relying on this one, which is
						// about to exit.
						workerThread = null;
						break;
					}
				}

				try {
					task.execute();
				} catch (InterruptedException ex) {
					// Restoring the interrupt flag makes the while condition end the loop, for
					// example after onDestroy interrupts the thread.
					thread.interrupt();
				} catch (Exception ex) {
					log.error("task error", ex);
				}
			}
			log.debug("task thread end");
		}
	};

	/**
	 * Scans in list order, so the order set by moveTask decides which task runs next. Returns null
	 * when no task is PENDING.
	 */
	private static DownloadTask nextPendingTask() {
		synchronized (tasks) {
			for (DownloadTask task : tasks) {
				if (task.getState() == DownloadTaskBase.PENDING) {
					return task;
				}
			}
		}
		return null;
	}

	public static DownloadTask findTaskById(int type, long entryId) {
		String key = formatTaskKey(type, entryId);
		return findTaskByKey(key);
	}

	private static String formatTaskKey(int type, long entryId) {
		// Keys combine the type and the entry id in hex, padded to eight digits. For example, type
		// 1 with entryId 255 gives "1-000000ff", and a larger id simply uses more digits.
		return String.format(Locale.US, "%d-%08x", type, entryId);
	}

	/**
	 * Linear scan comparing keys with equals. Returns null when no task has the key, including
	 * tasks whose key was never set.
	 */
	private static DownloadTask findTaskByKey(Object key) {
		synchronized (tasks) {
			for (DownloadTask task : tasks) {
				if (key.equals(task.getKey())) {
					return task;
				}
			}
			return null;
		}
	}

	/**
	 * Uses tasks as the lock, like every other change to the global listener list. Listeners are
	 * matched by identity, so adding the same object twice has no effect. They are held weakly,
	 * and cleared references are skipped when listeners are notified.
	 */
	public static void addListener(TaskListener listener) {
		synchronized (tasks) {
			for (WeakReference<TaskListener> ref : listeners) {
				if (ref.get() == listener) {
					return;
				}
			}
			listeners.add(new WeakReference<>(listener));
		}
	}

	public static void removeListener(TaskListener listener) {
		synchronized (tasks) {
			WeakReference<TaskListener> ref = null;
			for (WeakReference<TaskListener> cur : listeners) {
				if (cur.get() == listener) {
					ref = cur;
					break;
				}
			}
			if (ref != null) {
				listeners.remove(ref);
			}
		}
	}

	/**
	 * Matches only tasks whose state is DONE.
	 */
	public static TaskFilter completedFilter = new TaskFilter() {
		@Override
		public boolean matches(DownloadTask task) {
			return task.isDone();
		}
	};

	public static interface TaskFilter {
		boolean matches(DownloadTask task);
	}

	public static interface TaskProgressListener {
		void onStateChanged();

		void onProgressChanged();
	}

	public static interface TaskListener {
		void onAdded(DownloadTask task);

		void onRemoved(DownloadTask task);

		void onMoved(int from, int to);
	}

	/**
	 * Task state machine. A task starts PENDING; execute marks it PAUSED while it runs, which this
	 * code treats as "in progress", and then stores the state returned by doWork. cancel moves a
	 * pending or running task to STOPPED_USER, which the download loop checks between blocks.
	 * retry moves a stopped or failed task back to PENDING.
	 */
	public static abstract class DownloadTaskBase {
		public static final int FAILED = 0x1;
		public static final int STOPPED_NET = 0x2;
		public static final int STOPPED_USER = 0x3;
		public static final int PAUSED = 0x4;
		public static final int PENDING = 0x0;
		public static final int DONE = 0x5;

		/**
		 * Per-task listeners, held weakly. Callbacks are always posted to mainHandler, so they run
		 * on the main thread.
		 */
		private final List<WeakReference<TaskProgressListener>> listeners = new ArrayList<>();

		private int state = PENDING;

		/**
		 * Stays -1 until doWork sets it to 0, then holds the downloaded fraction.
		 */
		private float progress = -1;
		private Object key = null;
		private Exception error = null;

		public int getState() {
			return state;
		}

		/**
		 * Notifies only when the value changes. Listeners are posted rather than called directly
		 * and read the value when they run, so several quick updates may be seen as one value.
		 * mainHandler must already exist, which onCreate ensures.
		 */
		protected void setProgress(float progress) {
			if (this.progress != progress) {
				this.progress = progress;

				synchronized (listeners) {
					for (WeakReference<TaskProgressListener> ref : listeners) {
						final TaskProgressListener listener = ref.get();
						if (listener != null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onProgressChanged();
								}
							});
						}
					}
				}
			}
		}

		protected void setState(int state) {
			updateState(state, null);
		}

		/**
		 * The error is stored only when the state actually changes. setState passes null, so any
		 * later state change clears the error recorded for FAILED.
		 */
		protected void updateState(int state, Exception error) {
			if (this.state != state) {
				this.state = state;
				this.error = error;

				synchronized (listeners) {
					for (WeakReference<TaskProgressListener> ref : listeners) {
						final TaskProgressListener listener = ref.get();
						if (listener != null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onStateChanged();
								}
							});
						}
					}
				}
			}
		}

		public void addListener(TaskProgressListener listener) {
			synchronized (listeners) {
				for (WeakReference<TaskProgressListener> ref : listeners) {
					if (ref.get() == listener) {
						return;
					}
				}
				listeners.add(new WeakReference<>(listener));
			}
		}

		public void setKey(Object key) {
			this.key = key;
		}

		public void removeListener(TaskProgressListener listener) {
			synchronized (listeners) {
				WeakReference<TaskProgressListener> ref = null;
				for (WeakReference<TaskProgressListener> cur : listeners) {
					if (cur.get() == listener) {
						ref = cur;
						break;
					}
				}
				if (ref != null) {
					listeners.remove(ref);
				}
			}
		}

		public boolean isPending() {
			return state == PENDING;
		}

		public boolean isPaused() {
			return state == PAUSED;
		}

		public boolean isDone() {
			return state == DONE;
		}

		public boolean isStopped() {
			return state == STOPPED_NET || state == STOPPED_USER;
		}

		public boolean isFailed() {
			return state == FAILED;
		}

		public Exception getError() {
			return error;
		}

		public float getProgress() {
			return progress;
		}

		public Object getKey() {
			return key;
		}

		/**
		 * Only FAILED and both STOPPED states can be retried. PENDING, PAUSED and DONE return
		 * false and nothing changes.
		 */
		public boolean retry() {
			if (state == STOPPED_NET || state == STOPPED_USER || state == FAILED) {
				setState(PENDING);
				return true;
			}
			return false;
		}

		public void cancel() {
			if (state == PENDING || state == PAUSED) {
				setState(STOPPED_USER);
			}
		}

		/**
		 * The task is marked PAUSED before it runs so nextPendingTask does not pick it again. Any
		 * exception other than an interruption records FAILED with the error. The exception is
		 * then rethrown so the worker loop logs it or, for an interruption, ends. An interrupted
		 * task stays PAUSED.
		 */
		protected void execute() throws Exception {
			setState(PAUSED);
			try {
				setState(doWork());
			} catch (Exception ex) {
				if (!(ex instanceof InterruptedException)) {
					updateState(FAILED, ex);
				}
				throw ex;
			}
		}

		/**
		 * The base implementation does no work and completes at once.
		 */
		protected int doWork() throws Exception {
			return DONE;
		}
	}

	/**
	 * Turns both add and remove events into one onUpdate call and ignores moves, for listeners
	 * that only need to refresh.
	 */
	public static class SimpleTaskListener implements TaskListener {
		@Override
		public void onAdded(DownloadTask task) {
			onUpdate();
		}

		@Override
		public void onRemoved(DownloadTask task) {
			onUpdate();
		}

		@Override
		public void onMoved(int from, int to) {

		}

		public void onUpdate() {

		}
	}

	/**
	 * Shared download flow. Subclasses supply the request in loadSource, and optionally the
	 * credentials and target file, then record the result in saveToDatabase. They may also
	 * override the download folder and the reaction to HTTP 401.
	 */
	public static abstract class DownloadTask extends DownloadTaskBase {
		public static final int MEDIA_ENTRY = 0x2;
		public static final int PODCAST_EPISODE = 0x1;

		// user-initiated tasks are exempt from the network constraints
		protected final boolean userInitiated;

		protected final Context context;
		protected final int type;

		protected final long entryId;
		/**
		 * Request URI plus optional headers. A null map means no extra headers are sent.
		 */
		protected Pair<Uri, Map<String, String>> source = null;
		protected String mimeType = null;

		/**
		 * -1 until a subclass reads the size from its database row.
		 */
		protected long size = -1;
		protected String title = null;
		protected String subtitle = null;
		protected String username = null;
		protected String password = null;

		/**
		 * When loadSource leaves this null, doWork builds a random file name in getDownloadDir.
		 */
		protected File localFile = null;

		public DownloadTask(Context context, int type, long entryId, boolean userInitiated) {
			this.context = context;

			this.entryId = entryId;
			this.type = type;
			this.userInitiated = userInitiated;
		}

		abstract void loadSource();

		abstract void saveToDatabase();

		protected File getDownloadDir() {
			return StorageUtils.getDefaultStorageDir(context);
		}

		/**
		 * Evaluates available network against request constraints and reports whether the task should be downloaded, or if it should be paused/stopped due to an unmet requirement.
		 *
		 * @return true if non-optimal download conditions exist
		 */
		protected boolean isNetworkBlocked() {
			// A connection is always required, even for user-initiated tasks. With a connection, a
			// user-initiated task is never blocked, and any other task proceeds only when
			// AppSettings.isArtworkEnabled returns true.
			if (NetUtils.isNetworkConnected(context)) {
				if (userInitiated) {
					return false;
				} else if (AppSettings.isArtworkEnabled(context)) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Steps: check the network, show an indeterminate notification, load the source, choose
		 * the file, request it, check free space, then stream it to disk in blocks. Each block
		 * re-checks the network and cancellation. Afterwards a successful file is saved to the
		 * database; any other outcome deletes the file. The returned state becomes the task state
		 * through execute.
		 */
		protected int doWork() throws Exception {
			if (isNetworkBlocked()) {
				return STOPPED_NET;
			}

			setProgress(0);
			showProgressNotification(0, true);

			// load request and output path
			loadSource();

			// Thrown exceptions reach execute, which records FAILED.
			if (source == null) {
				throw new Exception("null uri");
			}

			// generate filename, with the extension of the url or the mime type
			if (localFile == null) {
				String filename = UUID.randomUUID().toString();
				String urlExtension = MimeTypeMap.getFileExtensionFromUrl(source.first.toString());
				// The extension from the URL wins. Only when it is empty is the MIME type used.
				// For example, "…/ep.mp3?x=1" gives "mp3", while a URL without an extension plus
				// "audio/mpeg" uses the MIME map's answer. If both are empty or unknown, the name
				// has no suffix.
				String extension = TextUtils.isEmpty(urlExtension) ? (!TextUtils.isEmpty(mimeType) ? MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) : urlExtension) : urlExtension;
				if (!TextUtils.isEmpty(extension)) {
					filename += "." + extension;
				}
				localFile = new File(getDownloadDir(), filename);
			}

			// start writing to file
			File filesDir = localFile.getParentFile();
			if (!filesDir.exists()) {
				filesDir.mkdirs();
			}

			int endState = DONE;
			Exception fileError = null;

			Response response = null;
			BufferedSink sink = null;
			// This local variable hides the field of the same name, so the request is built from
			// this.source.
			BufferedSource source = null;
			try {
				// A new client is built for each download, with authenticators only when both a
				// username and a password are set.
				OkHttpClient client = DownloadService.createHttpClient(username, password);

				Request.Builder builder = new Request.Builder().url(this.source.first.toString());

				if (this.source.second != null) {
					for (String header : this.source.second.keySet()) {
						// header() replaces any existing value for the same name, so each map
						// entry appears once in the request.
						builder.header(header, this.source.second.get(header));
					}
				}

				response = client.newCall(builder.build()).execute();

				// ensure ok http response
				if (!response.isSuccessful()) {
					int code = response.code();
					// Lets a subclass react to a rejected login before the error is thrown. The
					// IOException then becomes fileError, so the task ends FAILED.
					if (code == 401) {
						onAuthRequired();
					}
					throw new IOException("http error " + code);
				}

				// stopped before?
				if (isStopped()) {
					// Returns before the file is opened. The finally block still closes the
					// response.
					return STOPPED_USER;
				}

				// notify progress
				showProgressNotification(0, false);

				// ensure enough space is available
				long length = response.body().contentLength();
				// The space left after the download must stay at or above FREE_STORAGE_THRESHOLD.
				// For example, with 200 MiB free and a 100 MiB body, 100 MiB would remain, which
				// is below 128 MiB, so the download fails before any data is written.
				if (PathInfo.getBytesFreeInStorage(localFile.getParent()) - length < DownloadService.FREE_STORAGE_THRESHOLD) {
					throw new IOException("insufficient free space");
				}

				// stream out response to disk
				source = response.body().source();
				sink = Okio.buffer(Okio.sink(localFile));

				Buffer buffer = sink.buffer();

				int blockSize = 16364;
				// Progress is reported about every 0.1% of the body. For example, with length
				// 50,000,000 the threshold is 50,000, and each read that passes thresholdCount
				// reports progress and raises the mark by 50,000. A body under 1000 bytes gives a
				// threshold of 0, so every read reports progress.
				long threshold = length / 1000;
				long totalRead = 0;
				long thresholdCount = 0;
				long lastProgressTime = 0;

				long read;
				while ((read = source.read(buffer, blockSize)) != -1) {
					// Checked after each block is read, so losing the network or cancelling stops
					// the download within one block. The partial file is deleted further down.
					if (isNetworkBlocked()) {
						endState = STOPPED_NET;
						break;
					} else if (isStopped()) {
						endState = STOPPED_USER;
						break;
					}

					// Writes the buffer's full segments to the file after each read, so the buffer
					// holds at most one partial segment.
					sink.emitCompleteSegments();
					totalRead += read;
					if (totalRead > thresholdCount) {
						thresholdCount += threshold;
						setProgress(totalRead / (float) length);
					}

					// notify periodically throughout download
					long currentTime = System.currentTimeMillis();
					// Throttles notification updates to one every 100 ms, but always shows the
					// final update when totalRead reaches the reported length.
					if (currentTime - lastProgressTime > 100 || totalRead == length) {
						lastProgressTime = currentTime;
						showProgressNotification(totalRead / (float) length, false);
					}
				}
				// Writes out the last partial segment. This also runs when the loop stopped early;
				// that file is deleted afterwards.
				sink.flush();
			} catch (Exception ex) {
				// The error is held rather than thrown so the streams are closed first and the
				// partial file can be removed below.
				fileError = ex;
			} finally {
				MiscUtils.closeQuietly(sink);
				MiscUtils.closeQuietly(source);
				MiscUtils.closeQuietly(response);
			}

			if (endState == DONE) {
				// save the downloaded file to the db
				if (fileError == null) {
					try {
						saveToDatabase();
					} catch (Exception ex) {
						fileError = ex;
					}
				}

				if (fileError != null) {
					// delete any partial download
					StorageUtils.deleteFile(localFile);
					throw fileError;
				} else if (!userInitiated) {
					// Runs only after a successful download that was not started by the user.
					PodcastUpdateService.enforceAutoDownloadLimit(context);
				}
			} else {
				// remove partial download file
				StorageUtils.deleteFile(localFile);
			}

			// DONE, STOPPED_NET or STOPPED_USER; execute stores it as the task state.
			return endState;
		}

		/**
		 * Creates or modifies the shared notification. Multiple downloads share the same notification on the same ongoing downloads channel.
		 *
		 * @param progress      progress (0..1) for progress bar
		 * @param indeterminate if progress is indeterminate
		 */
		private void showProgressNotification(float progress, boolean indeterminate) {
			// Every call builds the notification again and posts it under the fixed
			// NOTIFICATION_ID, so all tasks share one notification that shows the latest caller's
			// title and progress.
			Intent intent = new Intent(context, DownloadsActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent, 0);

			NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context, "downloads");
			// The fraction is scaled to the range 0 to 1000; for example, 0.425 shows as 425.
			// Priority 1 is the high priority level.
			notifBuilder
					.setContentTitle((CharSequence) title)
					.setContentText(subtitle)
					.setProgress(1000, (int) (progress * 1000), indeterminate)
					.setSmallIcon(R.drawable.ic_download_white)
					.setPriority(1)
					.setContentIntent(pendingIntent)
					.setAutoCancel(false)
					.setOngoing(true);

			// Between onDestroy and the next onCreate, instance is null and no notification is
			// shown.
			DownloadService downloadService = DownloadService.instance;
			if (downloadService != null) {
				downloadService.startForeground(NOTIFICATION_ID, notifBuilder.build());
			}
		}

		/**
		 * Called on HTTP 401 before the task fails. The base version does nothing.
		 */
		protected void onAuthRequired() {

		}

		@Override
		public boolean retry() {
			if (super.retry()) {
				sendDownloadAction(context);
				return true;
			}
			return false;
		}

		// resets the state without restarting the service
		protected boolean resetToPending() {
			return super.retry();
		}

		public int getType() {
			return type;
		}

		public long getSize() {
			return size;
		}

		public String getTitle() {
			return title;
		}

		public String getSubtitle() {
			return subtitle;
		}
	}

	/**
	 * Podcast episode download. The constructor reads the episode row and throws when it is
	 * missing, so handleIntent logs the error and enqueues nothing. podcastId is used to load
	 * credentials and lets removeEpisodeTask find all tasks of one podcast.
	 */
	static class PodcastDownloadTask extends DownloadTask {

		private long podcastId = -1;

		public PodcastDownloadTask(Context context, long episodeId, boolean userInitiated) throws Exception {
			super(context, PODCAST_EPISODE, episodeId, userInitiated);

			Cursor c = null;
			try {
				c = context.getContentResolver().query(NGPodcastStore.EpisodeColumns.episodeUri(episodeId), new String[]{"PodcastId", "PodcastTitle", "Title", "SourceUri", "Type", "Size"}, null, null, null);
				if (c != null && c.moveToNext()) {
					// Spaces are encoded as %20 before parsing. The column indexes follow the
					// projection order above: 0 PodcastId, 3 SourceUri, 4 Type, 5 Size.
					source = new Pair<>(Uri.parse(c.getString(3).replace(" ", "%20")), null);
					mimeType = c.getString(4);

					podcastId = c.getLong(0);
					// subtitle holds the podcast title and title holds the episode title; both
					// appear in the notification and the auth broadcast.
					subtitle = c.getString(1);
					title = c.getString(2);
					size = c.getLong(5);
				} else {
					throw new Exception("error getting info for episodeId=" + entryId);
				}
			} finally {
				MiscUtils.closeQuietly(c);
			}
		}

		@Override
		public void loadSource() {

			Cursor c = null;
			try {
				// get authentication info
				c = context.getContentResolver().query(NGPodcastStore.PodcastColumns.podcastUri(podcastId), new String[]{"Username", "Password"}, null, null, null);
				if (c != null && c.moveToNext()) {
					username = PodcastUpdateService.decryptCredential(context, c.getString(0));
					password = PodcastUpdateService.decryptCredential(context, c.getString(1));
				}
			} finally {
				MiscUtils.closeQuietly(c);
			}

		}

		@Override
		public void saveToDatabase() {
			ContentValues values = new ContentValues();
			values.put("Location", localFile.getPath());
			values.put("Size", localFile.length());
			values.putNull("PartialLocation");
			values.put("Pinned", userInitiated);
			context.getContentResolver().update(NGPodcastStore.EpisodeColumns.episodeUri(entryId), values, null, null);
		}

		@Override
		protected File getDownloadDir() {
			return new File(super.getDownloadDir(), "Podcasts");
		}

		@Override
		protected void onAuthRequired() {
			// Local broadcast so the app can ask for a new login for this podcast and episode. The
			// username is added only when one is known.
			Intent intent = new Intent("com.valreVel.podcast.auth_required");
			intent.putExtra("podcast_id", podcastId);
			intent.putExtra("episode_id", entryId);
			intent.putExtra("podcast_title", subtitle);
			if (!TextUtils.isEmpty(username)) {
				intent.putExtra("username", username);
			}
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}

	/**
	 * Offline copy of a pinned media entry. These tasks are never user-initiated, so
	 * isNetworkBlocked applies its non-user rule and a success calls enforceAutoDownloadLimit. The
	 * constructor throws when the media row is missing.
	 */
	static class OfflineCacheTask extends DownloadTask {
		public OfflineCacheTask(Context context, long mediaId) throws Exception {
			super(context, MEDIA_ENTRY, mediaId, false);

			// get extra info
			Cursor c = null;
			try {
				c = context.getContentResolver().query(NGMediaStore.MediaColumns.getMediaUri(entryId), new String[]{"Title", "ArtistName", "Size"}, null, null, null);
				if (c != null && c.moveToNext()) {
					title = c.getString(0);
					subtitle = c.getString(1);
					size = c.getLong(2);
				} else {
					throw new Exception("error getting info for mediaId=" + entryId);
				}
			} finally {
				MiscUtils.closeQuietly(c);
			}
		}

		@Override
		public void saveToDatabase() {
			String localPath = localFile.getPath();

			// update mediastore with full path
			ContentValues values = new ContentValues(1);
			values.put("LocalPath", localPath);

			if (context.getContentResolver().update(NGMediaStore.MediaColumns.getMediaUri(entryId), values, null, null) != 1) {
				log.error("error updating mediaId=" + entryId + " with localPath=" + localPath);
			}

			// add file to google's db
			try {
				CollectionUtils2.scanPath(context, new File(localPath));
			} catch (Exception ex) {
				log.error("error inserting audio file into google db: " + localPath);
			}
		}

		@Override
		public void loadSource() {

			// look up uri and determine output path
			BaseMediaDomain dataAccess = new NGMediaStore.Domain(context);

			MediaEntity entry = dataAccess.getItem(entryId);
			if (entry == null) {
				log.error("error getting item for mediaId=" + entryId);
				return;
			}

			source = entry.getRemoteUri();
			if (source == null) {
				log.error("error getting uri for " + entry);
				return;
			}

			// create the download folder if needed
			File filesDir = getDownloadDir();
			if (!filesDir.exists()) {
				filesDir.mkdirs();
			}

			String filename = buildFileName(context, entry);
			localFile = new File(filesDir, filename);
		}

		@Override
		protected File getDownloadDir() {
			return new File(super.getDownloadDir(), "offline");
		}
	}

	/**
	 * 128 MiB, that is 134,217,728 bytes, that must remain free after a download.
	 */
	public static final long FREE_STORAGE_THRESHOLD = 1024l * 1024l * 128l;
	private static final int NOTIFICATION_ID = 345239;

	public static final String ACTION_DOWNLOAD = "com.valreVel.action.DOWNLOAD";
	public static final String ACTION_DOWNLOAD_PODCAST_EPISODE = "com.valreVel.action.DOWNLOAD_PODCAST_EPISODE";

	public static final String ACTION_DOWNLOAD_OFFLINE_CACHE = "com.valreVel.action.DOWNLOAD_OFFLINE_CACHE";

	/**
	 * Set in onCreate and cleared in onDestroy; tasks read it to put the service in the
	 * foreground.
	 */
	private static DownloadService instance = null;
	/**
	 * Created by the first onCreate and then kept for the life of the process.
	 */
	private static Handler mainHandler = null;
	/**
	 * Static, so the queue outlives a service instance within the process. It is also the lock for
	 * the listener list, workerThread and startId.
	 */
	private static ArrayList<DownloadTask> tasks = new ArrayList<>();
	private static List<WeakReference<TaskListener>> listeners = new ArrayList<>();

	public static int getTaskCount() {
		synchronized (tasks) {
			return tasks.size();
		}
	}

	/**
	 * Returns a copy, so callers can iterate without holding the lock.
	 */
	public static List<DownloadTask> getTasks() {
		synchronized (tasks) {
			return new ArrayList<>(tasks);
		}
	}

	/**
	 * The filter runs while the tasks lock is held, so it must not wait on another thread that
	 * needs this lock.
	 */
	public static List<DownloadTask> filterTasks(TaskFilter filter) {
		List<DownloadTask> matches = new ArrayList<>();
		synchronized (tasks) {
			for (DownloadTask task : tasks) {
				if (filter.matches(task)) {
					matches.add(task);
				}
			}
		}
		return matches;
	}

	/**
	 * Removes all episode download tasks that belong to the specified podcast.
	 *
	 * @param podcastId podcast id
	 */
	public static void removeEpisodeTask(final long podcastId) {
		removeTasksMatching(new TaskFilter() {
			@Override
			public boolean matches(DownloadTask task) {
				return task instanceof PodcastDownloadTask && ((PodcastDownloadTask) task).podcastId == podcastId;
			}
		});
	}

	public static void removeTaskById(int type, long id) {
		final String key = formatTaskKey(type, id);
		removeTasksMatching(new TaskFilter() {
			@Override
			public boolean matches(DownloadTask task) {
				return key.equals(task.getKey());
			}
		});
	}

	/**
	 * Listeners are called directly when this runs on the main thread, still inside the lock, and
	 * otherwise posted to mainHandler. A running (PAUSED) task is cancelled so its download loop
	 * stops and deletes its partial file. A PENDING task is just dropped, since nextPendingTask
	 * can no longer see it.
	 */
	public static void removeTask(DownloadTask task) {
		boolean isUiThread = SystemUtils.isMainThread();

		synchronized (tasks) {
			if (tasks.remove(task)) {
				// a task that is still in progress gets canceled
				if (task.isPaused()) {
					task.cancel();
				}

				for (WeakReference<TaskListener> ref : listeners) {
					TaskListener listener = ref.get();
					if (listener != null) {
						final TaskListener finalListener = listener;
						final DownloadTask finalTask = task;
						Runnable updateListener = new Runnable() {
							@Override
							public void run() {
								finalListener.onRemoved(finalTask);
							}
						};
						if (isUiThread) {
							updateListener.run();
						} else {
							mainHandler.post(updateListener);
						}
					}
				}
			}
		}
	}

	public static void removeTasksMatching(TaskFilter filter) {
		synchronized (tasks) {
			// Iterates over an array copy because removeTask changes the list. The nested lock on
			// the same object is reentrant.
			for (DownloadTask task : tasks.toArray(new DownloadTask[0])) {
				if (filter.matches(task)) {
					removeTask(task);
				}
			}
		}
	}

	/**
	 * After the move, listeners receive the original indices; like other callbacks, they run
	 * directly on the main thread or are posted to it.
	 */
	public static void moveTask(final int from, final int to) {
		synchronized (tasks) {
			final int count = tasks.size();
			if (from < 0 || from > count) {
				throw new ArrayIndexOutOfBoundsException(from);
			}
			if (to < 0 || to >= count) {
				throw new ArrayIndexOutOfBoundsException(to);
			}

			DownloadTask task = tasks.remove(from);
			tasks.add(to, task);

			for (WeakReference<TaskListener> ref : listeners) {
				final TaskListener listener = ref.get();
				if (listener != null) {
					Runnable updateListener = new Runnable() {
						@Override
						public void run() {
							listener.onMoved(from, to);
						}
					};
					if (SystemUtils.isMainThread()) {
						updateListener.run();
					} else {
						mainHandler.post(updateListener);
					}
				}
			}
		}
	}

	/**
	 * contains compares with equals, which these task classes do not override, so callers rely on
	 * their key checks to avoid duplicate entries. notify wakes the worker if it is in its 10 ms
	 * wait, and startWorkerThread makes sure a worker exists.
	 */
	private boolean enqueueTask(DownloadTask task) {
		synchronized (tasks) {
			if (tasks.contains(task)) {
				return false;
			}

			tasks.add(task);
			tasks.notify();

			startWorkerThread();

			for (WeakReference<TaskListener> ref : listeners) {
				TaskListener listener = ref.get();
				if (listener != null) {
					final TaskListener finalListener = listener;
					final DownloadTask finalTask = task;
					Runnable updateListener = new Runnable() {
						@Override
						public void run() {
							finalListener.onAdded(finalTask);
						}
					};
					if (SystemUtils.isMainThread()) {
						updateListener.run();
					} else {
						mainHandler.post(updateListener);
					}
				}
			}
			return true;
		}
	}

	/**
	 * Includes tasks the user stopped. Sends one ACTION_DOWNLOAD for all of them, and only when at
	 * least one was reset.
	 */
	public static int retryFailedTasks(Context context) {
		int retried = 0;
		synchronized (tasks) {
			for (DownloadTask task : tasks) {
				switch (task.getState()) {
					case DownloadTask.FAILED:
					case DownloadTask.STOPPED_NET:
					case DownloadTask.STOPPED_USER:
						task.resetToPending();
						retried++;
						break;
				}
			}
		}
		if (retried > 0) {
			sendDownloadAction(context);
		}
		return retried;
	}

	/**
	 * Running tasks stop at their next block check. Returns how many tasks were cancelled.
	 */
	public static int cancelAll() {
		int canceled = 0;
		synchronized (tasks) {
			for (DownloadTask task : tasks) {
				switch (task.getState()) {
					case DownloadTask.PENDING:
					case DownloadTask.PAUSED:
						task.cancel();
						canceled++;
						break;
				}
			}
		}
		return canceled;
	}

	public static void resumeTasks(Context context) {
		resumeAutoPausedTasks(context);
	}

	private static void sendDownloadAction(Context context) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(ACTION_DOWNLOAD);
		context.startService(intent);
	}

	public static void startOfflineCache(Context context) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(ACTION_DOWNLOAD_OFFLINE_CACHE);
		context.startService(intent);
	}

	public static void startEpisodeDownload(Context context, long episodeId, boolean userInitiated) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(ACTION_DOWNLOAD_PODCAST_EPISODE);
		intent.putExtra("user_initiated", userInitiated);
		intent.putExtra("episode_id", episodeId);
		context.startService(intent);
	}

	/**
	 * Restarts only tasks the system stopped: non-user tasks that are FAILED or STOPPED_NET. Tasks
	 * stopped by the user and all user-initiated tasks stay as they are.
	 */
	private static int resumeAutoPausedTasks(Context context) {
		int numUnpaused = 0;
		synchronized (tasks) {
			log.debug("downloadAutoPaused: evaluating " + tasks.size() + " tasks");

			for (DownloadTask task : tasks) {
				// do not unpause user-initiated
				if (task.userInitiated) {
					log.debug("downloadAutoPaused: skipping user initiated task " + task.getKey());
					continue;
				}

				switch (task.getState()) {
					case DownloadTask.FAILED:
					case DownloadTask.STOPPED_NET:
						task.resetToPending();
						numUnpaused++;
				}
			}
		}

		// start service if tasks were unpaused
		if (numUnpaused > 0) {
			log.debug("downloadAutoPaused: restarting " + numUnpaused + " tasks");
			sendDownloadAction(context);
		}

		return numUnpaused;
	}

	/**
	 * Does nothing while a worker thread exists, so only one worker is started from here at a
	 * time.
	 */
	private void startWorkerThread() {
		synchronized (tasks) {
			if (workerThread == null) {
				workerThread = new Thread(taskLoop);
				workerThread.start();
			}
		}
	}

	/**
	 * A random UUID plus an extension chosen from the audio codec. The stored metadata value is
	 * used as an index into AudioCodec.values(). For example, Aac or Alac gives ".m4a". Without
	 * the codec key, or for a codec not listed, the name has no extension.
	 */
	private static String buildFileName(Context context, MediaEntity entry) {
		String filename = UUID.randomUUID().toString();

		MediaMetadataCompat metadata = entry.getMetadata();
		if (metadata.containsKey("android.media.metadata.CODEC_AUDIO")) {
			long audioCodecValue = metadata.getLong("android.media.metadata.CODEC_AUDIO");
			NGMediaStore.AudioCodec audioCodec = NGMediaStore.AudioCodec.values()[(int) audioCodecValue];
			switch (audioCodec) {
				case Flac:
					filename += ".flac";
					break;
				case WmaV1:
				case WmaV2:
				case WmaPro:
				case WmaLossless:
					filename += ".wma";
					break;
				case Mp3:
					filename += ".mp3";
					break;
				case Aac:
				case Alac:
					filename += ".m4a";
					break;
				case Vorbis:
					filename += ".ogg";
					break;
				case Pcm:
					filename += ".wav";
					break;
				default:
					log.debug("unhandled audioCodec: " + audioCodec);
					break;
			}
		}

		return filename;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		log.debug("onCreate");

		// A partial wake lock keeps the CPU running from creation until onDestroy, so downloads go
		// on with the screen off.
		PowerManager powerManager = (PowerManager) getSystemService(Service.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadService");
		wakeLock.acquire();

		// main looper for notifying ui thread
		if (mainHandler == null) {
			// Handler() binds to the looper of the calling thread; onCreate runs on the main
			// thread, so callbacks posted here run on the UI thread.
			mainHandler = new Handler();
		}

		// create thread for requests and initialize handler for messaging
		handlerThread = new HandlerThread("DownloadService");
		handlerThread.start();

		// Passing this as the callback means handleMessage runs on the HandlerThread.
		workerHandler = new Handler(handlerThread.getLooper(), this);
		instance = this;
	}

	@Override
	public void onDestroy() {
		log.debug("onDestroy");

		instance = null;

		synchronized (tasks) {
			if (workerThread != null) {
				workerThread.interrupt();
				workerThread = null;
			}
			startId = -1;
		}

		// quit current wait loop
		handlerThread.quit();
		handlerThread = null;
		workerHandler = null;

		// remove notification
		stopForeground(true);

		try {
			wakeLock.release();
			wakeLock = null;
		} catch (Exception ex) {
			log.error("WakeLock release error", ex);
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log.debug("onStartCommand: startId=" + startId + " intent=" + intent);

		// The start id and intent are packed into the message. START_STICKY can lead to a restart
		// with a null intent, which handleMessage skips.
		workerHandler.sendMessage(workerHandler.obtainMessage(0, startId, 0, intent));
		return START_STICKY;
	}

	@Override
	public boolean handleMessage(Message message) {
		// A null intent is not handled, but the stop check below still runs.
		Intent intent = (Intent) message.obj;
		if (intent != null) {
			try {
				handleIntent(intent);
			} catch (Exception ex) {
				log.error("error handling intent: " + intent, ex);
			}
		}

		// stop self if no task thread is running
		synchronized (tasks) {
			// Recorded after the intent is handled so the worker loop later stops with the newest
			// id. If handling started a worker, stopping is left to that worker; otherwise the
			// service tries to stop now, which stopSelfResult refuses if a newer command is
			// queued.
			startId = message.arg1;
			if (workerThread == null) {
				log.debug("onHandleIntent: calling stopSelf");
				stopSelfResult(startId);
			}
		}
		return true;
	}

	private void handleIntent(Intent intent) {
		String action = intent.getAction();

		Context context = getApplicationContext();

		if (ACTION_DOWNLOAD_PODCAST_EPISODE.equals(action)) {
			long episodeId = intent.getLongExtra("episode_id", -1);
			boolean userInitiated = intent.getBooleanExtra("user_initiated", false);
			final String key = formatTaskKey(DownloadTask.PODCAST_EPISODE, episodeId);
			// Checked before the task is built, so a duplicate request does not query the episode
			// database.
			if (findTaskByKey(key) != null) {
				log.debug("task already exists for podcast episode=" + episodeId);
				return;
			}

			try {
				DownloadTask task = new PodcastDownloadTask(context, episodeId, userInitiated);
				task.setKey(key);
				if (!enqueueTask(task)) {
					log.debug("task already exists for podcast episode=" + episodeId);
				}
			} catch (Exception ex) {
				log.error("error creating podcast episode task", ex);
			}
		} else if (ACTION_DOWNLOAD_OFFLINE_CACHE.equals(action)) {
			startOfflineCaching();
		} else if (ACTION_DOWNLOAD.equals(action)) {
			// Only makes sure a worker exists, for tasks that were reset to PENDING by retry or
			// resume calls.
			startWorkerThread();
		}
	}

	/**
	 * Collects the ids of all pinned media: tracks, then tracks of pinned albums, artists (both by
	 * artist and by album artist), genres, composers, playlists and folders. The LinkedHashSet
	 * drops duplicates and keeps that order, which is also the order tasks are queued. It then
	 * drops stale cache tasks, queues entries with no readable local copy, and deletes local
	 * copies of remote entries that are no longer pinned.
	 */
	private void startOfflineCaching() {
		Context context = getApplicationContext();
		ContentResolver contentResolver = context.getContentResolver();
		log.debug("cacheOffline start, cache folder: " + StorageUtils.getDefaultStorageDir(context).getPath());

		// get list of items to be cached if possible
		LinkedHashSet<Long> pinnedMediaIds = new LinkedHashSet<>();

		// add pinned tracks
		ArrayList<Long> ids = ContentUtils.queryLongs(context, NGMediaStore.MediaColumns.CONTENT_URI, "_id", "Pinned=1", null, NGMediaStore.MediaColumns.SORT_TITLE_ALIAS);
		if (ids != null && ids.size() > 0) {
			log.debug("cacheOffline: " + ids.size() + " pinned songs");
			pinnedMediaIds.addAll(ids);
		}

		// add pinned albums
		ids = ContentUtils.queryLongs(context, NGMediaStore.AlbumColumns.CONTENT_URI, "_id", "Pinned=1", null, NGMediaStore.AlbumColumns.SORT_ALBUM_NAME_ALIAS);
		if (ids != null && ids.size() > 0) {
			log.debug("cacheOffline: " + ids.size() + " pinned albums");
			for (long id : ids) {
				ArrayList<Long> albumTracks = CollectionUtils2.getMediaIds(context, id, NGMediaStore.AlbumColumns.CONTENT_URI);
				if (albumTracks != null) {
					pinnedMediaIds.addAll(albumTracks);
				}
			}
		}

		// add pinned artists
		ids = ContentUtils.queryLongs(context, NGMediaStore.ArtistColumns.CONTENT_URI, "_id", "Pinned=1", null, NGMediaStore.ArtistColumns.SORT_ARTIST_NAME_ALIAS);
		if (ids != null && ids.size() > 0) {
			log.debug("cacheOffline: " + ids.size() + " pinned artists");
			for (long id : ids) {
				ArrayList<Long> artistTracks;

				// tracks from artist
				artistTracks = CollectionUtils2.getMediaIds(context, id, NGMediaStore.ArtistColumns.CONTENT_URI);
				if (artistTracks != null) {
					pinnedMediaIds.addAll(artistTracks);
				}

				// tracks from artist's album
				artistTracks = CollectionUtils2.getMediaIds(context, id, NGMediaStore.ArtistColumns.ALBUM_ARTISTS_URI);
				if (artistTracks != null) {
					pinnedMediaIds.addAll(artistTracks);
				}
			}
		}

		// add pinned genres
		ids = ContentUtils.queryLongs(context, NGMediaStore.GenreColumns.CONTENT_URI, "_id", "Pinned=1", null, NGMediaStore.GenreColumns.SORT_NAME_ALIAS);
		if (ids != null && ids.size() > 0) {
			log.debug("cacheOffline: " + ids.size() + " pinned genres");
			for (long id : ids) {
				ArrayList<Long> genreTracks = CollectionUtils2.getMediaIds(context, id, NGMediaStore.GenreColumns.CONTENT_URI);
				if (genreTracks != null) {
					pinnedMediaIds.addAll(genreTracks);
				}
			}
		}

		// add pinned composers
		ids = ContentUtils.queryLongs(context, NGMediaStore.ComposerColumns.CONTENT_URI, "_id", "Pinned=1", null, NGMediaStore.ComposerColumns.SORT_NAME_ALIAS);
		if (ids != null && ids.size() > 0) {
			log.debug("cacheOffline: " + ids.size() + " pinned composers");
			for (long id : ids) {
				ArrayList<Long> composerMedia = CollectionUtils2.getMediaIds(context, id, NGMediaStore.ComposerColumns.CONTENT_URI);
				if (composerMedia != null) {
					pinnedMediaIds.addAll(composerMedia);
				}
			}
		}

		// add pinned playlists
		ids = ContentUtils.queryLongs(context, NGMediaStore.CollectionColumns.CONTENT_URI, "_id", "Pinned=1", null, NGMediaStore.CollectionColumns.SORT_NAME_ALIAS);
		if (ids != null && ids.size() > 0) {
			log.debug("cacheOffline: " + ids.size() + " pinned playlists");
			for (long id : ids) {
				ArrayList<Long> collectionTracks = CollectionUtils2.getMediaIds(context, id, NGMediaStore.CollectionColumns.CONTENT_URI);
				if (collectionTracks != null) {
					pinnedMediaIds.addAll(collectionTracks);
				}
			}
		}

		// add pinned folders
		ids = ContentUtils.queryLongs(context, NGMediaStore.FolderColumns.CONTENT_URI, "_id", "Pinned=1", null, NGMediaStore.FolderColumns.NAME_COLUMN_ALIAS);
		if (ids != null && ids.size() > 0) {
			log.debug("cacheOffline: " + ids.size() + " pinned folders");
			for (long id : ids) {
				ArrayList<Long> folderTracks = CollectionUtils2.getMediaIds(context, id, NGMediaStore.FolderColumns.CONTENT_URI);
				if (folderTracks != null) {
					pinnedMediaIds.addAll(folderTracks);
				}
			}
		}

		final LinkedHashSet<Long> pinnedIds = pinnedMediaIds;

		// remove any existing requests that are no longer pinned
		removeTasksMatching(new TaskFilter() {
			@Override
			public boolean matches(DownloadTask task) {
				// entryId is boxed to Long for the lookup, which matches the Long values in the
				// set.
				return task instanceof OfflineCacheTask && !pinnedIds.contains(task.entryId);
			}
		});

		// download any pinned media not downloaded already
		if (pinnedMediaIds.size() > 0) {
			// list items not downloaded locally already
			log.debug("cacheOffline: pinnedMediaIds count=" + pinnedMediaIds.size());
			for (long mediaId : pinnedMediaIds) {
				String location = ContentUtils.queryString(context, NGMediaStore.MediaColumns.getMediaUri(mediaId), "LocalPath", (String) null, (String[]) null, (String) null, (String) null);
				// A download is queued when there is no recorded path or the file there cannot be
				// read.
				if (location == null || !PathInfo.isReadableFile(location)) {
					final String key = formatTaskKey(DownloadTask.MEDIA_ENTRY, mediaId);
					if (findTaskByKey(key) != null) {
						log.error("task already exists for mediaId=" + mediaId);
						continue;
					}

					try {
						DownloadTask task = new OfflineCacheTask(context, mediaId);
						task.setKey(key);
						if (!enqueueTask(task)) {
							log.error("task already exists for mediaId=" + mediaId);
						}
					} catch (Exception ex) {
						log.error("error adding media task", ex);
					}
				}
			}
		}

		final ArrayList<Long> removedIds = new ArrayList<>();

		// remove any local entries not in pinnedIds list
		ArrayList<ContentProviderOperation> deleteList = new ArrayList<>();
		Cursor local = null;
		try {
			// Only entries whose source type is not Local are considered, so files that came from
			// the device itself are never deleted here.
			String selection = "SourceType!=" + NGMediaStore.SourceType.Local.getValue() + " AND " + "LocalPath" + " IS NOT NULL";
			local = contentResolver.query(NGMediaStore.MediaColumns.CONTENT_URI, new String[]{"_id", "LocalPath"}, selection, null, null);
			if (local != null) {
				while (local.moveToNext()) {
					long id = local.getLong(0);
					if (!pinnedMediaIds.contains(id)) {
						removedIds.add(id);

						String localPath = local.getString(1);
						// The file is deleted right away, even if clearing its database entry
						// later fails.
						if (!StorageUtils.deleteFile(new File(localPath))) {
							log.error("cacheOffline: error deleting " + localPath);
						} else {
							log.debug("cacheOffline: deleted " + localPath);
						}

						Uri uri = NGMediaStore.MediaColumns.getMediaUri(id);

						ContentValues values = new ContentValues(1);
						values.putNull("LocalPath");

						// Updates are collected and applied in one batch after the cursor is
						// closed.
						deleteList.add(ContentProviderOperation.newUpdate(uri).withValues(values).build());
					}
				}
			}
		} catch (Exception ex) {
			log.error("cacheOffline: query error", ex);
		} finally {
			MiscUtils.closeQuietly(local);
		}

		if (deleteList.size() > 0) {
			try {
				contentResolver.applyBatch(NGMediaStore.authority, deleteList);
			} catch (Exception ex) {
				log.error("cacheOffline: applyBatch error", ex);
			}
		}

		if (removedIds.size() > 0) {
			// Drops any cache task for entries whose files were just removed.
			removeTasksMatching(new TaskFilter() {
				@Override
				public boolean matches(DownloadTask task) {
					return task instanceof OfflineCacheTask && removedIds.contains(task.entryId);
				}
			});
		}

		log.debug("cacheOffline end");
	}

	private static OkHttpClient createHttpClient(String username, String password) {
		// Without both a username and a password, a plain client is returned.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			return new OkHttpClient();
		}

		OkHttpClient.Builder builder = new OkHttpClient.Builder();

		// digest and basic auth share one cache of authenticators
		Map authCache = new ConcurrentHashMap();
		Credentials credentials = new Credentials(username, password);

		BasicAuthenticator basicAuthenticator = new BasicAuthenticator(credentials);
		DigestAuthenticator digestAuthenticator = new DigestAuthenticator(credentials);

		builder.authenticator(new CachingAuthenticatorDecorator(new DispatchingAuthenticator.Builder()
				.with("digest", digestAuthenticator)
				.with("basic", basicAuthenticator)
				.build(), authCache))
				.addInterceptor(new AuthenticationCacheInterceptor(authCache));

		return builder.build();
	}
}
