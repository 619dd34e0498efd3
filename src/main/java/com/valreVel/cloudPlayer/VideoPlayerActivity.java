/*
 * Plays one video full screen with ExoPlayer, taking the media from the launching intent's URI.
 * File, http and https URIs are played directly, content paths under /file/ become local file
 * URIs, and items from the media or podcast stores are loaded by message to get their URI, extra
 * HTTP headers and any saved position. Player callbacks drive the buffering indicator, a "resume
 * or start over" snackbar, the play/pause icon, audio focus and a progress refresh that ticks on
 * whole seconds. Touch, key and seek-bar input toggle the overlay controls and playback, and
 * delayed messages in handleMessage do the deferred UI work. The player is built in onResume or
 * onStart and released in the matching onPause or onStop, depending on SDK level, and a release
 * stores playWhenReady and the position for the next build.
 */
package com.valreVel.cloudPlayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valreVel.providers.NGMediaStore;
import com.valreVel.providers.NGPodcastStore;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Map;

import unnamed.BaseActivity;
import unnamed.EventLogger;
import unnamed.MediaEntity;
import unnamed.SimpleDialogFragment;
import unnamed.PathInfo;
import unnamed.StringUtils2;
import unnamed.TrackSelectionHelper;
import unnamed.ViewUtils;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One bandwidth meter shared by every instance; preparePlayer hands it to the adaptive track
     * selection factory.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Process-wide cookie store that onCreate installs as the default CookieHandler, so cookies
     * persist across instances of this screen.
     */
    private static final CookieManager cookieManager = new CookieManager();
    static {
        // Stores cookies only from the server that sent them, per the standard CookiePolicy
        // meaning.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Base factory for media data sources; preparePlayer wraps it with header-adding HTTP sources
     * when httpHeaders is non-empty.
     */
    private DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * Created with trackSelector in preparePlayer and dropped with it in releasePlayer.
     */
    private TrackSelectionHelper mediaSession;
    private EventLogger eventLogger;
    private PlayerView playerView;

    /**
     * Whether playback runs once ready. releasePlayer copies it from the player and preparePlayer
     * applies it to the next player; onCreate and onNewIntent reset it to true.
     */
    private boolean playWhenReady;
    /**
     * A value of -1 means no saved position, and preparePlayer seeks only when it is not -1.
     */
    private int resumeWindow;
    /**
     * Millisecond position to resume at; the value set by clearResumePosition means none, and the
     * MSG_LOAD_URI case offers the resume prompt only while it still holds that value.
     */
    private long resumePosition;

    private View decorView = null;
    /**
     * Last system UI flags, either set by setSystemUiVisible or reported by the visibility
     * listener; the listener XORs the new flags against this to see which bits changed.
     */
    private int systemUiFlags = 0;
    /**
     * Receives the adjusted window insets and anchors the resume snackbar.
     */
    private View insetsView = null;

    private ImageView playPauseButton = null;
    private View controlsView = null;
    private TextView positionText = null;
    private TextView durationText = null;
    private SeekBar seekBar = null;

    /**
     * Last colour given to the navigation bar; it is null until the first call, so that first call
     * always applies.
     */
    private Integer navigationBarColor = null;
    private View bufferingView = null;

    /**
     * Non-null only from the moment the resume prompt is built until its onDismissed callback
     * runs; while it exists, a tap dismisses it instead of toggling the controls.
     */
    private Snackbar resumeSnackbar = null;

    /**
     * Set by showError and cleared after a successful prepare. While set, preparePlayer rebuilds
     * the media source on an existing player, and position discontinuities refresh the resume
     * fields.
     */
    private boolean hasError;
    /**
     * Library item behind a store content URI, loaded in the MSG_LOAD_URI case; resume positions
     * are written back to it only while it is non-null.
     */
    private MediaEntity mediaItem = null;
    /**
     * Set when a saved position is found. The next ready state consumes it to build the snackbar,
     * and while it is true maybeShowControls does nothing.
     */
    private boolean showResumePrompt = false;
    /**
     * Resolved URI that is actually played; null makes preparePlayer resolve the intent again.
     */
    private Uri mediaUri = null;
    /**
     * Extra request headers that came with the item's URI; every HTTP data source created from the
     * wrapped factory gets them.
     */
    private Map<String, String> httpHeaders = null;

    private Handler handler;

    private AudioManager audioManager = null;
    /**
     * Records whether focus is held, so that requests and abandons are not repeated on every state
     * change.
     */
    private boolean hasAudioFocus = false;
    /**
     * True after a transient focus loss has paused playback. It keeps focus held through that
     * pause so that a later AUDIOFOCUS_GAIN can resume.
     */
    private boolean pausedForTransientLoss = false;
    /**
     * Pauses playback when audio is about to become noisy, such as when headphones are unplugged;
     * it is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;

            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                pausePlayback();
            }
        }};

    /**
     * Last track groups seen by onTracksChanged. It is reset for each new player, so
     * unsupported-track messages appear once per distinct track set.
     */
    private TrackGroupArray trackGroups;

    // Activity lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context context = getApplicationContext();

        // Starts fresh, with autoplay on and no resume position.
        playWhenReady = true;
        clearResumePosition();

        dataSourceFactory = new DefaultDataSourceFactory(context, "valreVel CloudPlayer");
        handler = new Handler();

        // Installs the shared cookie manager only when it is not already the default, so repeated
        // launches do not replace it.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        final Window window = getWindow();
        // setStatusBarColor exists only from API 21; colour 0 makes the status bar fully
        // transparent.
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(0);
        }

        // Colour 0 is transparent in ARGB, so in landscape the bar over the video is see-through.
        int newColor = 0;
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // black navigation bar, except in landscape
            newColor = 0xff000000;
        }
        setNavigationBarColor2(newColor);

        decorView = window.getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (isFinishing()) {
                            return;
                        }

                        // XOR keeps only the bits that changed. For example, if the old flags had
                        // HIDE_NAVIGATION and the new ones lack it, the bit is set in diff and
                        // clear in visibility, meaning the system brought the navigation bar back,
                        // so the controls are shown to match. Any other change makes the bar
                        // transparent.
                        int diff = systemUiFlags ^ visibility;
                        systemUiFlags = visibility;
                        if ((diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0
                                && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            maybeShowControls();
                        } else {
                            setNavigationBarColor2(0);
                        }
                    }
                });

        // Starts with the bars visible but the content already laid out behind them, so that later
        // hiding does not move the video.
        setSystemUiVisible(true);

        final View contentView = findViewById(R.id.contentView);
        bufferingView = contentView.findViewById(R.id.bufferingView);

        playerView = contentView.findViewById(R.id.playerView);
        // Consumes every touch, so PlayerView's own touch handling never runs. Down toggles the
        // controls, and up calls performClick to keep click semantics for accessibility.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleControls();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.performClick();
                }
                return true;
            }
        });

        insetsView = contentView.findViewById(R.id.insetsView);
        controlsView = contentView.findViewById(R.id.controlsView);
        if (Build.VERSION.SDK_INT >= 21) {
            controlsView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    // insetsView gets the right inset on both sides, keeping its content centred,
                    // plus the bottom inset; the controls get only the bottom inset. Both views
                    // drop the top inset.
                    int rightInset = windowInsets.getSystemWindowInsetRight();
                    int bottomInset = windowInsets.getSystemWindowInsetBottom();
                    insetsView.onApplyWindowInsets(windowInsets.replaceSystemWindowInsets(
                            rightInset, 0, rightInset, bottomInset));
                    return view.onApplyWindowInsets(windowInsets.replaceSystemWindowInsets(
                            0, 0, 0, bottomInset));
                }
            });
        }

        playPauseButton = contentView.findViewById(R.id.btn_play_pause);
        playPauseButton.setOnClickListener(this);

        positionText = controlsView.findViewById(R.id.positionText);
        durationText = controlsView.findViewById(R.id.durationText);
        // The seek bar works on a 0 to 1000 scale; see the conversions in the seek listener and
        // updateProgressView.
        seekBar = controlsView.findViewById(android.R.id.progress);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Matched by unregisterReceiver in onDestroy.
        registerReceiver(noisyReceiver, noisyFilter);

        // The event is logged only on first creation, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            App.trackEvent(context, "dt_video_play");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Exactly one of the resume/pause and start/stop pairs acts for any Util.SDK_INT value. The two
        // thresholds must stay complementary, or the player is built twice or never released.
        if (Util.SDK_INT <= 23) {
            preparePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            preparePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, pairing with the registration in onCreate.
        unregisterReceiver(noisyReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Answers the storage permission request that preparePlayer may start. Only the first
        // result is checked: if it is granted, preparation runs again; if it is denied or empty,
        // the screen closes.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            preparePlayer();
        } else {
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Captured before releasePlayer clears the field.
        final boolean hadPlayer = (player != null);
        releasePlayer();
        // Clears the resolved source so that preparePlayer resolves the new intent from scratch.
        httpHeaders = null;
        mediaUri = null;
        mediaItem = null;
        playWhenReady = true;
        clearResumePosition();
        setIntent(intent);
        // On SDK above 23 the player lives from onStart to onStop. If a player existed, the
        // activity was started and onStart will not run again for this intent, so the player is
        // rebuilt here. On older SDKs, onResume, which follows onNewIntent, prepares it.
        if (Util.SDK_INT > 23 && hadPlayer) {
            preparePlayer();
        }
    }

    // OnClickListener methods

    @Override
    public void onClick(View view) {
        // Only the play/pause button is registered with this listener.
        switch (view.getId()) {
            case R.id.btn_play_pause:
                togglePlayPause();
                break;
        }
    }

    // Player events

    private Player.EventListener playerListener = new Player.DefaultEventListener() {
        @Override
        public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
            // playback states: 2 buffering, 3 ready, 4 ended
            if (playbackState == 4) {
                // Reaching the end closes the screen.
                finish();
            } else {
                if (playbackState == 2) {
                    showBuffering();
                } else if (playbackState == 3) {
                    hideBuffering();
                    // The prompt is built once per saved position. The player was prepared at that
                    // position, so the action only needs to seek to 0 to start over.
                    if (showResumePrompt) {
                        showResumePrompt = false;
                        resumeSnackbar = Snackbar.make(insetsView, R.string.video_resume_prompt, Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.video_resume_start, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (player != null) {
                                            player.seekTo(0L);
                                        }
                                    }
                                })
                                .addCallback(new Snackbar.Callback() {
                                    @Override
                                    public void onShown(Snackbar snackbar) {
                                        // Schedules the snackbar's own dismissal 5000 ms after it
                                        // appears.
                                        sendMessageDelayed(MSG_HIDE_RESUME_PROMPT, null, false, 5000L);
                                    }

                                    @Override
                                    public void onDismissed(Snackbar snackbar, int i) {
                                        // Clearing this lets taps toggle the controls again.
                                        // Dismissal by any means other than the action button also
                                        // returns to full screen.
                                        resumeSnackbar = null;
                                        // 1: dismissed through the action button
                                        if (i != 1) {
                                            hideSystemUi();
                                        }
                                    }
                                });
                        // Shown after a 150 ms delay through MSG_SHOW_RESUME_PROMPT, which shows
                        // it only if it still exists and is not already visible.
                        sendMessageDelayed(MSG_SHOW_RESUME_PROMPT, null, false, 150L);
                    } else if (controlsView.getVisibility() == View.GONE) {
                        hideSystemUi();
                    }
                    // A duration of zero or less is shown as unknown. Otherwise, for example,
                    // 125000 ms is formatted from 125 seconds, and the position text starts at
                    // 00:00.
                    final long duration = player.getDuration();
                    positionText.setText(duration <= 0 ? "--:--" : "00:00");
                    if (duration <= 0) {
                        durationText.setText(R.string.unknown_time);
                    } else {
                        final Context c = getApplicationContext();
                        durationText.setText(StringUtils2.formatDuration(c, duration / 1000));
                    }
                    ViewUtils.updateTimeText(durationText);
                }
                // Buffering with playWhenReady set still counts as playing, so the icon and audio
                // focus do not flip during a rebuffer.
                final boolean showPlaying =
                        playWhenReady && (playbackState == 3
                                || playbackState == 2);
                // Level 1 while playing and 0 otherwise; the button drawable picks its image from
                // the level.
                playPauseButton.setImageLevel(showPlaying ? 1 : 0);
                if (showPlaying && !hasAudioFocus) {
                    // Focus is requested when playback effectively starts. hasAudioFocus becomes
                    // true only if the request is granted, so a denied request is tried again at
                    // the next state change.
                    final int result = audioManager.requestAudioFocus(audioFocusListener,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);
                    hasAudioFocus = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
                } else if (!showPlaying && hasAudioFocus && !pausedForTransientLoss) {
                    abandonAudioFocus();
                }

                // Restarts the progress loop, which stops itself whenever playback is not running.
                if (controlsView.getVisibility() == View.VISIBLE) {
                    scheduleProgressUpdate();
                }
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // The comparison is by reference, so the support checks run only when a new track
            // groups object arrives, once per set.
            if (trackGroups != VideoPlayerActivity.this.trackGroups) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    // video
                    if (mappedTrackInfo.getTrackTypeRendererSupport(2) == 1) {
                        showMessage(R.string.error_unsupported_video);
                    }
                    // audio
                    if (mappedTrackInfo.getTrackTypeRendererSupport(1) == 1) {
                        showMessage(R.string.error_unsupported_audio);
                    }
                }
                VideoPlayerActivity.this.trackGroups = trackGroups;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // showError sets hasError, which changes how preparePlayer and onPositionDiscontinuity
            // behave.
            showError(error);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // While an error is flagged, the resume fields follow the player, so the rebuilt
            // source in the next preparePlayer starts from there.
            if (hasError) {
                updateResumePosition();
            }
        }
    };

    // Internal methods

    private void releasePlayer() {
        // playWhenReady and the resume position are read from the live player before player.release()
        // and before the reference is dropped. The next preparePlayer restores both.
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            updateResumePosition();
            player.release();
            player = null;
            trackSelector = null;
            mediaSession = null;
            eventLogger = null;
            // Focus goes with the player, so a stopped screen does not keep other audio quiet.
            abandonAudioFocus();
        }

        // Non-file sources are forgotten, so the next preparePlayer resolves the intent again and
        // reloads the item and headers. Because the resume fields were just set, the reload does
        // not show the resume prompt. File URIs are reused as they are.
        if (mediaUri != null && !"file".equals(mediaUri.getScheme())) {
            httpHeaders = null;
            mediaUri = null;
            mediaItem = null;
        }
    }

    /**
     * Requires a non-null player; both callers only call it while one exists.
     */
    private void updateResumePosition() {
        resumeWindow = player.getCurrentWindowIndex();
        // Negative content positions are clamped to 0.
        resumePosition = Math.max(0, player.getContentPosition());
        if (resumePosition != -9223372036854775807L && mediaItem != null) {
            // The position is paired with its item and written back to it by the MSG_SAVE_POSITION
            // case of handleMessage.
            sendBackgroundMessage(MSG_SAVE_POSITION, new Pair<>(mediaItem, resumePosition));
        }
    }

    private void clearResumePosition() {
        // -1 makes preparePlayer skip the seek, and the position value marks "no position yet" for
        // the resume-prompt check.
        resumeWindow = -1;
        resumePosition = -9223372036854775807L;
    }

    private void showBuffering() {
        // The indicator appears only after 500 ms of buffering, so short stalls do not flash it.
        // Returning when it is already visible or pending keeps a second call from pushing the
        // delay back.
        if (bufferingView.getVisibility() == View.VISIBLE
                || messageHandler.hasMessages(MSG_SHOW_BUFFERING)) {
            return;
        }
        sendMessageDelayed(MSG_SHOW_BUFFERING, null, false, 500L);
    }

    private void hideBuffering() {
        // Cancels a pending show as well, so buffering that ends within 500 ms shows nothing.
        messageHandler.removeMessages(MSG_SHOW_BUFFERING);
        bufferingView.setVisibility(View.GONE);
    }

    private void abandonAudioFocus() {
        if (!hasAudioFocus) {
            return;
        }
        audioManager.abandonAudioFocus(audioFocusListener);
        hasAudioFocus = false;
        // Clearing the transient flag here means a later gain cannot resume playback after focus
        // was given up.
        pausedForTransientLoss = false;
    }

    /**
     * Drives the refresh loop: the MSG_UPDATE_PROGRESS case calls this again, so it repeats while
     * updateProgressView returns a delay and stops once that returns -1. hideControls removes any
     * pending tick.
     */
    private void scheduleProgressUpdate() {
        final long delay = updateProgressView();
        if (delay != -1) {
            sendMessageDelayed(MSG_UPDATE_PROGRESS, null, false, delay);
        }
    }

    /**
     * Returns the delay in ms until the next refresh, or -1 when there is no player or playback is
     * not running.
     */
    private long updateProgressView() {
        if (player == null) {
            return -1;
        }
        final long duration = player.getDuration();
        // Clamped to the duration so the position text never passes the end. When the duration is
        // not positive, the display guard below skips the update.
        final long currentPosition = Math.min(duration, player.getCurrentPosition());

        // wait until the next full second, or until shortly before the end
        long delay = 1000 - (currentPosition % 1000);
        // For example, at position 12345 of 13000 the next-second delay is 655, but remaining is
        // 13000 - 12345 - 10 = 645, so the final tick lands just before the end.
        final long remaining = duration - currentPosition - 10;
        if (remaining > 0 && remaining < delay) {
            delay = remaining;
        }

        if (currentPosition >= 0 && duration > 0) {
            if (positionText != null) {
                final Context c = getApplicationContext();
                positionText.setText(StringUtils2.formatDuration(c, currentPosition / 1000));
                ViewUtils.updateTimeText(positionText);
            }
            // Skipped during a drag so the thumb does not jump back under the user's finger.
            if (seekBar != null && !isSeeking) {
                // Maps onto 0 to 1000; for example, 30000 of 120000 gives 250. Values above 999
                // snap to 1000 so the bar fills completely at the end.
                float progress = 1000f * currentPosition / duration;
                if (progress > 999f) {
                    progress = 1000;
                }
                seekBar.setProgress((int) progress);
            }
        }

        return isPlaying() ? delay : -1;
    }

    private boolean isPlaying() {
        // State 3 is ready, as listed in the player listener, so buffering and paused both count
        // as not playing.
        return player != null && player.getPlayWhenReady()
                && player.getPlaybackState() == 3;
    }

    private void showControls() {
        // Any pending auto-hide is cancelled even when the controls are already shown, so a fresh
        // show keeps them up.
        messageHandler.removeMessages(MSG_HIDE_CONTROLS);

        if (controlsView.getVisibility() == View.VISIBLE) {
            return;
        }

        final AnimatorSet as = new AnimatorSet();
        as.play(ObjectAnimator.ofFloat(controlsView, View.ALPHA, 0, 1))
                .with(ObjectAnimator.ofFloat(playPauseButton, View.ALPHA, 0, 1));
        as.setDuration(400);
        as.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The views become visible at the start of the 400 ms fade-in, together with the
                // bars and the progress loop.
                showSystemUi();
                scheduleProgressUpdate();
                playPauseButton.setVisibility(View.VISIBLE);
                controlsView.setVisibility(View.VISIBLE);
            }
        });
        as.start();
    }

    private void maybeShowControls() {
        // Suppressed while the resume prompt is pending or on screen, so the controls do not cover
        // it.
        if (resumeSnackbar == null && !showResumePrompt) {
            showControls();
            scheduleControlsHide();
        }
    }

    private void hideControls() {
        if (controlsView.getVisibility() == View.GONE) {
            return;
        }

        final AnimatorSet as = new AnimatorSet();
        as.play(ObjectAnimator.ofFloat(controlsView, View.ALPHA, 1, 0))
                .with(ObjectAnimator.ofFloat(playPauseButton, View.ALPHA, 1, 0));
        as.setDuration(400);
        as.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The bars hide as the fade starts, but the views become GONE only at the end, so
                // the fade is visible.
                setSystemUiVisible(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                playPauseButton.setVisibility(View.GONE);
                controlsView.setVisibility(View.GONE);
                // Stops the refresh loop while nothing shows the position.
                messageHandler.removeMessages(MSG_UPDATE_PROGRESS);
            }
        });
        as.start();
    }

    private void toggleControls() {
        // A tap first closes the resume prompt, if there is one, before any control toggling.
        if (resumeSnackbar != null) {
            resumeSnackbar.dismiss();
        } else if (controlsView.getVisibility() == View.VISIBLE) {
            hideControls();
        } else {
            maybeShowControls();
        }
    }

    /**
     * Auto-hide after 3 s happens only when player.getPlayWhenReady() is true; otherwise the controls stay up.
     */
    private void scheduleControlsHide() {
        if (player != null && player.getPlayWhenReady()) {
            sendMessageDelayed(MSG_HIDE_CONTROLS, null, false, 3000L);
        }
    }

    /**
     * Does nothing without a player.
     */
    private void togglePlayPause() {
        if (player == null) {
            return;
        }
        final boolean play = !player.getPlayWhenReady();
        player.setPlayWhenReady(play);
        // Pausing brings the controls up and cancels auto-hide through showControls. Playing lets
        // scheduleControlsHide hide them after its delay.
        if (!play) {
            showControls();
        } else {
            scheduleControlsHide();
        }
    }

    /**
     * Only toggles when the player is paused, so repeated play keys or focus gains cannot pause
     * it.
     */
    private void resumePlayback() {
        if (player == null || player.getPlayWhenReady()) {
            return;
        }
        togglePlayPause();
    }

    /**
     * Only toggles when the player is playing, so a noisy broadcast or pause key cannot start
     * playback.
     */
    private void pausePlayback() {
        if (player == null || !player.getPlayWhenReady()) {
            return;
        }
        togglePlayPause();
    }

    private void showSystemUi() {
        // Acts only when the navigation bar is currently hidden.
        if ((systemUiFlags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
            setSystemUiVisible(true);
        }
    }

    /**
     * Flags the error, drops the buffering indicator, brings back the bars and shows a
     * non-cancelable dialog with the most specific message the exception allows.
     */
    private void showError(Exception e) {
        hasError = true;
        hideBuffering();

        showSystemUi();

        String errorString = null;
        if (e instanceof UnsupportedDrmException) {
            UnsupportedDrmException drmException = (UnsupportedDrmException) e;
            int errorStringId;
            // DRM needs API 18
            if (Util.SDK_INT < 18) {
                errorStringId = R.string.error_drm_not_supported;
            } else if (drmException.reason == 1) {
                errorStringId = R.string.error_drm_unsupported_scheme;
            } else {
                errorStringId = R.string.error_drm_unknown;
            }
            errorString = getString(errorStringId);
        } else if (e instanceof ExoPlaybackException) {
            ExoPlaybackException exoPlaybackException = (ExoPlaybackException) e;
            if (exoPlaybackException.type == 1) {
                Exception cause = exoPlaybackException.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    // With no decoder name, the message says the decoder query failed, that no
                    // secure decoder or no decoder exists for the MIME type; with a name, it says
                    // that named decoder could not be created.
                    if (decoderInitializationException.decoderName == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = getString(R.string.error_no_secure_decoder,
                                    decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder,
                                    decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = getString(R.string.error_instantiating_decoder,
                                decoderInitializationException.decoderName);
                    }
                }
            }
        }

        // Any other exception, including the null sent by MSG_ERROR_LOADING_URI, gets the generic
        // message.
        if (errorString == null) {
            errorString = getString(R.string.error_unknown);
        }

        final SimpleDialogFragment f = new ErrorDialogFragment();
        f.setCancelable(false);
        f.setMessage(errorString).setPositiveButton(R.string.ok);
        f.show(getFragmentManager(), "ErrorDialog");
    }

    private void setSystemUiVisible(boolean visible) {
        // The layout flags are always set, so the content stays laid out behind the bars and does
        // not move when they toggle. Hiding adds the full-screen, hide-navigation and low-profile
        // flags.
        int uiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        if (!visible) {
            uiOptions |= (View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        decorView.setSystemUiVisibility(uiOptions);
        // Stored so the visibility listener measures later changes against what was last
        // requested.
        systemUiFlags = uiOptions;
    }

    private void hideSystemUi() {
        // Acts only when the navigation bar is not already hidden.
        if ((systemUiFlags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            setSystemUiVisible(false);
        }
    }

    /**
     * Public and static so the framework can recreate the fragment. Its finishActivity closes the
     * host activity when one is attached.
     */
    public static class ErrorDialogFragment extends SimpleDialogFragment {
        protected void finishActivity() {
            final Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    private AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        Log.d("VideoPlayerActivity", "AUDIOFOCUS_LOSS_TRANSIENT");
                        // The flag is set before pausing, so the resulting state change keeps
                        // focus instead of abandoning it.
                        pausedForTransientLoss = true;
                        pausePlayback();
                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        Log.d("VideoPlayerActivity", "AUDIOFOCUS_GAIN");
                        pausedForTransientLoss = false;
                        // resumePlayback only restarts a paused player, so a gain while already
                        // playing does nothing.
                        resumePlayback();
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        Log.d("VideoPlayerActivity", "AUDIOFOCUS_LOSS");
                        // Focus is abandoned first, which clears both flags, so the state change
                        // from pausing does not try to abandon it again.
                        abandonAudioFocus();
                        pausePlayback();
                    }
                }
            };

    /**
     * -1 means no throttled seek is waiting to be applied at release.
     */
    private long pendingSeekPosition = -1;
    /**
     * True while the user drags; updateProgressView leaves the bar alone then.
     */
    private boolean isSeeking = false;

    /**
     * Throttles seeking during a drag to one seek per 250 ms. A skipped position is kept as
     * pending and applied when the finger lifts.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        private long lastSeekTime = 0;
        private boolean seekPending = false;
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
            if (fromUser && player != null) {
                // the min/max of seekBar is 0/1000
                // so the final seek position should normalize that to min/max of player
                final long positionRel = i;
                final long duration = player.getDuration();
                // For example, a duration of 120000 ms and progress 250 give 30000 ms.
                final long newPos = (duration * positionRel) / 1000;
                pendingSeekPosition = newPos;
                updateProgressView();
                final long curTime = SystemClock.elapsedRealtime();
                // A seek happens now if more than 250 ms have passed since the last one. Otherwise
                // only the pending flag is set, and pendingSeekPosition keeps the newest target.
                if (curTime - lastSeekTime > 250) {
                    lastSeekTime = curTime;
                    player.seekTo(newPos);
                    pendingSeekPosition = -1;
                } else {
                    seekPending = true;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Resetting the clock lets the first move of a new drag seek at once, and clearing
            // pending state drops leftovers from an earlier drag.
            lastSeekTime = 0;
            isSeeking = true;
            seekPending = false;
            pendingSeekPosition = -1;
            // Neither auto-hide nor the progress loop runs during a drag; onStopTrackingTouch
            // restarts both.
            messageHandler.removeMessages(MSG_HIDE_CONTROLS);
            messageHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Applies the last throttled position, so the player ends where the thumb was
            // released.
            if (seekPending && pendingSeekPosition != -1) {
                player.seekTo(pendingSeekPosition);
            }
            isSeeking = false;
            scheduleProgressUpdate();
            scheduleControlsHide();
            pendingSeekPosition = -1;
        }
    };

    private void preparePlayer() {
        final Intent intent = getIntent();
        final Uri intentUri = intent.getData();
        // The intent is resolved only while mediaUri is null. A later call, for example after
        // MSG_MEDIA_READY, skips this step.
        if (mediaUri == null) {
            final Uri originalUri = intentUri;
            final String scheme = originalUri.getScheme();
            if ("file".equals(scheme)
                    || "http".equals(scheme)
                    || "https".equals(scheme)) {
                mediaUri = originalUri;
            } else if ("content".equals(scheme)) {
                final String path = originalUri.getPath();
                final String authority = originalUri.getAuthority();
                if (path != null && path.startsWith("/file/")) {
                    // content paths below /file/ point to a local file
                    String localPath = path.substring(5);
                    if (PathInfo.isStoragePath(localPath)) {
                        mediaUri = Uri.parse("file://" + localPath);
                    }
                } else if (NGMediaStore.authority.equals(authority)|| NGPodcastStore.authority.equals(authority)) {
                    // Store items are loaded by MSG_LOAD_URI, which fills mediaUri and headers and
                    // then sends MSG_MEDIA_READY to re-enter this method; until then only the
                    // buffering indicator shows.
                    showBuffering();
                    sendBackgroundMessage(MSG_LOAD_URI, originalUri);
                    return;
                }
            }

            // Any other scheme or authority is played as given.
            if (mediaUri == null) {
                mediaUri = originalUri;
            }
        }

        final Uri[] uris = new Uri[1];
        uris[0] = mediaUri;
        // Util returns true when it has started a storage permission request. Preparation then
        // waits for onRequestPermissionsResult to call this again.
        if (Util.maybeRequestReadExternalStoragePermission(this, uris)) {
            hideBuffering();
        } else {
            showBuffering();

            // A player is built only when none exists; otherwise the current one is kept.
            final boolean isNeedsPlayer = (player == null);
            if (isNeedsPlayer) {
                AdaptiveTrackSelection.Factory trackSelectionFactory;
                trackSelectionFactory = new AdaptiveTrackSelection.Factory(
                            bandwidthMeter);
                trackSelector =
                        new DefaultTrackSelector(trackSelectionFactory);
                mediaSession = new TrackSelectionHelper(trackSelector,
                        trackSelectionFactory);
                // Cleared so the new player's first tracks are checked for support.
                trackGroups = null;
                eventLogger = new EventLogger(trackSelector);

                player = ExoPlayerFactory.newSimpleInstance(
                        new DefaultRenderersFactory(this),
                        trackSelector);
                player.addListener(playerListener);
                player.addListener((Player.EventListener) eventLogger);
                player.addMetadataOutput((MetadataOutput) eventLogger);
                player.addAudioDebugListener((AudioRendererEventListener) eventLogger);
                player.addVideoDebugListener((VideoRendererEventListener) eventLogger);

                // Applies the state saved by releasePlayer, or true on a fresh start.
                player.setPlayWhenReady(playWhenReady);
                playerView.setPlayer(player);
            }
            // The source is rebuilt for a new player or after an error. An existing healthy player
            // is left untouched.
            if (isNeedsPlayer || hasError) {
                DataSource.Factory factory = dataSourceFactory;
                if (httpHeaders != null && httpHeaders.size() > 0) {
                    // HTTP data sources that send the extra request headers
                    factory = new DataSource.Factory() {
                        private DefaultHttpDataSourceFactory httpFactory =
                                new DefaultHttpDataSourceFactory("valreVel CloudPlayer",
                                        null);
                        @Override
                        public DataSource createDataSource() {
                            HttpDataSource dataSource = httpFactory.createDataSource();
                            if (httpHeaders != null && httpHeaders.size() > 0) {
                                for (String key : httpHeaders.keySet()) {
                                    dataSource.setRequestProperty(key, httpHeaders.get(key));
                                }
                            }
                            return dataSource;
                        }
                    };
                    // The outer factory keeps non-HTTP URIs such as file and content working, and
                    // hands HTTP ones to the header-adding factory.
                    factory = new DefaultDataSourceFactory(getApplicationContext(), /* transferListener= */ null,
                            factory);
                }
                final ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(factory).createMediaSource(mediaUri);
                // The seek comes before prepare, and resetPosition false keeps it. For example, a
                // window of 0 and a position of 95000 start playback 95 s in, while -1 starts from
                // the beginning.
                final boolean haveResumePosition = resumeWindow != -1;
                if (haveResumePosition) {
                    player.seekTo(resumeWindow, resumePosition);
                }
                player.prepare(mediaSource, /* resetPosition= */ !haveResumePosition, false);
                hasError = false;
            }
        }
    }

    private void setNavigationBarColor2(final int newColor) {
        if (Build.VERSION.SDK_INT >= 21) {
            // Skips the window call when the colour is unchanged; the comparison unboxes the
            // stored Integer.
            if (navigationBarColor == null || navigationBarColor != newColor) {
                navigationBarColor = newColor;
                getWindow().setNavigationBarColor(navigationBarColor);
            }
        }
    }

    /**
     * Returns true for the codes handled here; unknown codes go to the superclass.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        final Context context = getApplicationContext();
        switch (msg.what) {
            case MSG_SHOW_BUFFERING: {
                bufferingView.setVisibility(View.VISIBLE);
                break;
            }

            case MSG_HIDE_CONTROLS: {
                hideControls();
                break;
            }

            case MSG_UPDATE_PROGRESS: {
                scheduleProgressUpdate();
                break;
            }

            // Loads the item behind a store content URI. The second path segment must be the
            // numeric id, for example 42 in a path of the form /x/42, or parseLong throws.
            case MSG_LOAD_URI: {
                final Uri intentUri = (Uri)msg.obj;
                final String intentUriStr = intentUri.toString();
                if (intentUriStr.startsWith(NGMediaStore.MediaColumns.CONTENT_URI.toString())) {
                    final long audioId = Long.parseLong(intentUri.getPathSegments().get(1));
                    mediaItem = new NGMediaStore.Domain(context).getItem(audioId);
                } else if (intentUriStr.startsWith(NGPodcastStore.EpisodeColumns.contentUri.toString())) {
                    final long audioId = Long.parseLong(intentUri.getPathSegments().get(1));
                    mediaItem = new NGPodcastStore.Domain(context).getItem(audioId);
                }

                Pair<Uri, Map<String, String>> uri = null;
                if (mediaItem != null) {
                    uri = mediaItem.getUri();
                }

                // No item, or an item without a URI, is reported through MSG_ERROR_LOADING_URI,
                // which shows the generic error.
                if (uri == null) {
                    Log.e("VideoPlayerActivity", "error loading uri for video: " + intentUriStr);
                    sendMessage(MSG_ERROR_LOADING_URI, null /* obj */, false);
                    break;
                }

                // A prompt is considered only when no resume position is set yet. It needs a
                // duration over 60 s and a saved position more than 10 s in and more than 10 s
                // from the end. For example, 120000 of 600000 resumes with a prompt, while 595000
                // of 600000 plays from the start.
                if (resumePosition == -9223372036854775807L) {
                    // check if we should show resume prompt
                    final long duration = mediaItem.getDuration();
                    if (duration > 60000) {
                        final long lastPos = mediaItem.getPosition();
                        if (lastPos > 10000 && Math.abs(duration - lastPos) > 10000) {
                            // Window 0, because the player has a single source.
                            resumeWindow = 0;
                            resumePosition = lastPos;
                            showResumePrompt = true;
                        }
                    }
                }

                mediaUri = uri.first;
                httpHeaders = uri.second;
                // preparePlayer then finds mediaUri set and goes straight to building the source.
                sendMessage(MSG_MEDIA_READY, null /* obj */, false);
                break;
            }

            case MSG_MEDIA_READY: {
                preparePlayer();
                break;
            }

            case MSG_SAVE_POSITION: {
                // The pair comes from updateResumePosition, and the position is stored on the
                // item.
                Pair<MediaEntity, Long> p = (Pair<MediaEntity, Long>)msg.obj;
                p.first.setPosition(p.second);
                break;
            }

            case MSG_SHOW_RESUME_PROMPT: {
                // The snackbar may already have been dismissed or shown in the 150 ms since it was
                // scheduled.
                if (resumeSnackbar != null) {
                    if (!resumeSnackbar.isShown()) {
                        resumeSnackbar.show();
                    }
                }
                break;
            }

            case MSG_HIDE_RESUME_PROMPT: {
                if (resumeSnackbar != null) {
                    // Auto-dismissal 5 s after showing; onDismissed then hides the bars again.
                    resumeSnackbar.dismiss();
                }
                break;
            }

            case MSG_ERROR_LOADING_URI: {
                showError((Exception)msg.obj);
                break;
            }

            default: {
                return super.handleMessage(msg);
            }
        }
        return true;
    }

    /**
     * Codes for the messages handled in handleMessage; they must be distinct from each other.
     */
    private static final int MSG_LOAD_URI = 4125;
    private static final int MSG_MEDIA_READY = 4126;
    private static final int MSG_SHOW_BUFFERING = 4127;
    private static final int MSG_HIDE_CONTROLS = 4128;
    private static final int MSG_UPDATE_PROGRESS = 4129;
    private static final int MSG_ERROR_LOADING_URI = 4130;
    private static final int MSG_SAVE_POSITION = 4131;
    private static final int MSG_SHOW_RESUME_PROMPT = 4132;
    private static final int MSG_HIDE_RESUME_PROMPT = 4133;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_player;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Handled keys act on key-up only, but both down and up are consumed so the system does
        // not act on them as well.
        final int action = event.getAction();
        final boolean isUp = (action == KeyEvent.ACTION_UP);
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (isUp) {
                    togglePlayPause();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_CLOSE:
            case KeyEvent.KEYCODE_MEDIA_EJECT:
            case KeyEvent.KEYCODE_MEDIA_RECORD:
            case KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK:
            case KeyEvent.KEYCODE_MEDIA_TOP_MENU:
            case KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD:
            case KeyEvent.KEYCODE_MEDIA_STEP_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD:
                // other media keys are consumed without action
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (isUp) {
                    pausePlayback();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (isUp) {
                    resumePlayback();
                }
                return true;
        }
        // Keys not listed, such as volume keys, keep their default handling.
        return super.dispatchKeyEvent(event);
    }
}
