/*
 * Owns one MediaPlayer for its whole life and drives it from main-thread callbacks: setListener
 * sets the data source and starts async preparation, onPrepared records the duration and asks the
 * listener to resume, start runs a 250 ms tick that reports the time, and completion, errors and
 * buffering are passed on through the Listener. Overlay clicks are wired once in the constructor
 * and turned into listener calls. showEndScreen is one-way: after it the video cannot be restarted
 * and close reports close_button instead of a cancel. release drops pending handler work and nulls
 * the player, after which the guarded methods do nothing.
 */
package jp.obnotia.vamp.player.view;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

import jp.obnotia.vamp.internal.log.VAMPLog;
import jp.obnotia.vamp.player.VAMPPlayerAd;
import jp.obnotia.vamp.player.VAMPPlayerError;
import jp.obnotia.vamp.viewability.OverlayType;

/**
 * Plays the local video file with MediaPlayer under the PlayerControls, and shows the end screen:
 * the end card HTML, or a plain one. Links of the end card "vamp://TARGET" reach
 * Listener.onButtonClick(TARGET); other links open inside it.
 */
public class VideoPlayer extends FrameLayout implements SurfaceHolder.Callback {
    public interface Listener {
        void onProgressTick();

        void onCancelRequested();

        void onBufferChanged(int percent);

        void onProgressUpdate(int currentTime, int duration);

        void onPlayerError(VAMPPlayerError error);

        void openOptOut();

        void onPlaybackCompleted(int duration);

        void onTimeUpdated(int currentTime, int duration);

        void onMuted();

        void onResumeRequested();

        void onUnmuted();

        void onButtonClick(String target);
    }

    private static final int TICK_MILLIS = 250;

    private final String videoPath;
    private final String endCardHtml;
    private final PlayerControls controls;
    /**
     * Bound to the main looper, so the tick and the posted error and install callbacks run on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set to null by release; the null checks below turn those methods into no-ops afterwards.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Listener listener;
    /**
     * True from onPrepared on; start, seekTo and the position reads are only made on MediaPlayer
     * when it is set.
     */
    private boolean prepared;
    /**
     * Set once by showEndScreen and never cleared; it blocks start and changes what the close
     * button does.
     */
    private boolean endShown;
    private boolean muted;
    private int duration;
    private int bufferedPercent;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The loop ends itself once playback stops, and also when onCompletion, pause,
            // showEndScreen or release remove it.
            if (isPlaying()) {
                listener.onTimeUpdated(mediaPlayer.getCurrentPosition(), duration);
                handler.postDelayed(this, TICK_MILLIS);
            }
        }
    };

    public VideoPlayer(Context context, String videoPath, String endCardHtml,
                       VAMPPlayerAd.PlayerOptions playerOptions, PlayerControls controls) {
        super(context);
        this.videoPath = videoPath;
        this.endCardHtml = endCardHtml;
        this.controls = controls;
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        // The surface is added first and the controls over it; the plain end screen is later
        // inserted between them at index 1.
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        onClick(OverlayType.CLICKABLE_AREA, "clickable_area");
        onClick(OverlayType.CLICKABLE_TEXT, "clickable_text");
        onClick(OverlayType.INSTALL_BUTTON, "install_button");
        // CLOSE_BUTTON, SOUND_BUTTON_AREA and IMARK_BUTTON have no target and are told apart by
        // type in the listener below.
        onClick(OverlayType.CLOSE_BUTTON, null);
        onClick(OverlayType.SOUND_BUTTON_AREA, null);
        onClick(OverlayType.IMARK_BUTTON, null);
        // Null options start unmuted; this also sets the sound label's text and colour.
        setMuted(playerOptions != null && playerOptions.muted);

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // prepared is set before the listener calls so that start, seekTo and isPlaying
                // work when the listener uses them from here.
                prepared = true;
                duration = mp.getDuration();
                listener.onProgressTick();
                listener.onResumeRequested();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(tick);
                listener.onPlaybackCompleted(duration);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                VAMPLog.error("MediaPlayer error " + what + "/" + extra);
                listener.onPlayerError(VAMPPlayerError.PLAYBACK_FAILED);
                // Returning true marks the error handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferedPercent = percent;
                // Before onPrepared the duration is still 0, so early buffer updates are only
                // recorded.
                if (duration > 0) {
                    listener.onBufferChanged(percent);
                }
            }
        });
    }

    private void onClick(final OverlayType type, final String target) {
        controls.getView(type).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before setListener are ignored.
                if (listener == null) {
                    return;
                }
                if (target != null) {
                    listener.onButtonClick(target);
                } else if (type == OverlayType.IMARK_BUTTON) {
                    listener.openOptOut();
                } else if (type == OverlayType.SOUND_BUTTON_AREA) {
                    setMuted(!muted);
                    if (muted) {
                        listener.onMuted();
                    } else {
                        listener.onUnmuted();
                    }
                } else if (endShown) {
                    listener.onButtonClick("close_button");
                } else {
                    listener.onCancelRequested();
                }
            }
        });
    }

    private void setMuted(boolean muted) {
        this.muted = muted;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
        }
        TextView sound = (TextView) controls.getView(OverlayType.SOUND_BUTTON_AREA);
        sound.setText(muted ? "Unmute" : "Mute");
        sound.setBackgroundColor(muted ? PlayerControls.MUTED : PlayerControls.GREY);
    }

    public void setAudioUsage(int usage) {
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(usage).build());
    }

    @SuppressWarnings("deprecation")
    public void setStreamType(int streamType) {
        mediaPlayer.setAudioStreamType(streamType);
    }

    /** Sets the listener and starts preparing the video; it answers through the listener. */
    public void setListener(Listener listener) {
        this.listener = listener;
        try {
            // The path is used as given; a missing or unreadable file may throw here, before
            // preparation starts.
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            VAMPLog.error("video not opened: " + e);
            // The error is posted rather than called directly, so the listener hears it after
            // setListener returns, and not at all once released.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        VideoPlayer.this.listener.onPlayerError(VAMPPlayerError.FILE_NOT_FOUND);
                    }
                }
            });
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public void start() {
        if (mediaPlayer != null && prepared && !endShown) {
            mediaPlayer.start();
            // Removing before posting keeps a single tick loop even when start is called while
            // already playing.
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    /** Pauses and reports the position through onProgressUpdate. */
    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(tick);
            // The position is read after pausing, so it is the one the video stopped at.
            listener.onProgressUpdate(mediaPlayer.getCurrentPosition(), duration);
        }
    }

    public void seekTo(int millis) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(millis);
        }
    }

    public void release() {
        // Clearing the handler first drops the tick and any posted error or install callback;
        // those also check mediaPlayer, which is null afterwards.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public TrackingData getTrackingData() {
        int current = mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
        // Example: with duration 2000 ms and 50 percent buffered, buffered is 50 * 2000 / 100 =
        // 1000 ms; before preparation current and duration are both 0.
        return new TrackingData(current, duration, bufferedPercent * duration / 100);
    }

    /** The video has played to its end: its cached copy is no longer needed. */
    public void finishPlayback(Context context, String source) {
        handler.removeCallbacks(tick);
        File file = new File(videoPath);
        // Only a file directly inside the cache directory is deleted, not one in a subfolder or
        // elsewhere; the log line appears only if deleting succeeded.
        if (context.getCacheDir().equals(file.getParentFile()) && file.delete()) {
            VAMPLog.debug("Removed the cached video of " + source);
        }
    }

    /** Shows the remaining seconds, and the skip button of a skippable ad once it may be skipped. */
    public void updateCountdown(int remainSeconds, boolean skippable) {
        ((TextView) controls.getView(OverlayType.COUNT_DOWN_VIEW)).setText(String.valueOf(remainSeconds));
        // The skip button shows only when the caller says skipping is allowed now and the controls
        // were built skippable.
        if (skippable && controls.isSkippable()) {
            controls.getView(OverlayType.CLOSE_BUTTON).setVisibility(VISIBLE);
        }
    }

    /**
     * Shows the end card, or a plain end screen when it is skipped or there is none, with the close
     * button. An install asked for during the video is done now.
     */
    public void showEndScreen(boolean skipped) {
        // Repeated calls do nothing, so the end card is never added twice.
        if (endShown) {
            return;
        }
        endShown = true;
        handler.removeCallbacks(tick);
        controls.getView(OverlayType.COUNT_DOWN_VIEW).setVisibility(GONE);
        controls.getView(OverlayType.SOUND_BUTTON_AREA).setVisibility(GONE);
        TextView close = (TextView) controls.getView(OverlayType.CLOSE_BUTTON);
        close.setText("Close");
        close.setBackgroundColor(PlayerControls.CLOSE);
        close.setVisibility(VISIBLE);
        // A skipped video always gets the plain screen, even when end card HTML exists.
        if (!skipped && endCardHtml != null) {
            WebView endCard = new WebView(getContext());
            endCard.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.startsWith("vamp://")) {
                        listener.onButtonClick(url.substring("vamp://".length()).replace("/", ""));
                        return true;
                    }
                    return false;
                }
            });
            endCard.loadDataWithBaseURL(null, endCardHtml, "text/html", "UTF-8", null);
            // Index 1 puts the card just above the clickable area and below every label, so the
            // close button stays tappable over it.
            controls.addView(endCard, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            controls.setEndCard(endCard);
            // show_endcard goes through onButtonClick like a tap, so the listener learns the card
            // is showing.
            listener.onButtonClick("show_endcard");
        } else {
            View plain = new View(getContext());
            plain.setBackgroundColor(Color.DKGRAY);
            // Here the view goes into this layout at index 1, above the video surface and under
            // the whole controls layer.
            addView(plain, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (controls.isAutoInstall()) {
            // Cleared first so the install is reported once only.
            controls.setAutoInstall(false);
            // Posted so the listener hears install_button after showEndScreen returns, and not at
            // all if release comes first.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        listener.onButtonClick("install_button");
                    }
                }
            });
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // Attached when the surface exists and detached when it is destroyed, since
            // MediaPlayer cannot draw to a destroyed surface.
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
