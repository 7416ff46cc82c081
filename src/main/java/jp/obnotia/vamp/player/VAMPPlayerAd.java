/*
 * Wraps a parsed VastAd with the state of one playback and turns player callbacks into VAST
 * tracking. updateProgress and complete move a State that only goes forward. Every step sends that
 * state's tracking URLs through Http.track and posts an AdEvent on the default EventBus, so each
 * quartile is tracked once and in order, even when one progress update skips several. resume and
 * pause only post requests on the bus. Construction parses the VAST at once and throws
 * IllegalArgumentException when it cannot.
 */
package jp.obnotia.vamp.player;

import android.app.Activity;
import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import jp.obnotia.vamp.VAMPVideoConfiguration;
import jp.obnotia.vamp.internal.click.ClickThroughInfo;
import jp.obnotia.vamp.internal.network.ClickResponse;
import jp.obnotia.vamp.internal.network.Http;
import jp.obnotia.vamp.internal.vast.AdResource;
import jp.obnotia.vamp.internal.vast.MediaFile;
import jp.obnotia.vamp.internal.vast.VastAd;
import jp.obnotia.vamp.internal.vast.VideoAsset;
import jp.obnotia.vamp.player.util.ViewUtils;

/**
 * A VAST video ad as the player screen plays it (the intent extra "jp.obnotia.vamp.player.VAMPAd"):
 * the ad, the playback position and state, and the tracking of what happens to it.
 */
public class VAMPPlayerAd implements Serializable {
    /**
     * How far the video has played, in order; each state after READY is tracked once.
     */
    public enum State {
        /**
         * Declaration order is playback order: moveTo steps through ordinals, so reordering
         * constants changes what is tracked and posted. READY is never stepped into, so its null
         * tracking event is never used.
         */
        READY(null, null),
        STARTED("start", AdEvent.Type.STARTED),
        FIRST_QUARTILE("firstQuartile", AdEvent.Type.FIRST_QUARTILE),
        MIDPOINT("midpoint", AdEvent.Type.MIDPOINT),
        THIRD_QUARTILE("thirdQuartile", AdEvent.Type.THIRD_QUARTILE),
        COMPLETE("complete", AdEvent.Type.COMPLETED);

        final String trackingEvent;
        final AdEvent.Type adEvent;

        State(String trackingEvent, AdEvent.Type adEvent) {
            this.trackingEvent = trackingEvent;
            this.adEvent = adEvent;
        }
    }

    /** How the video plays: muted at the start or not. */
    public static class PlayerOptions implements Serializable {
        public final boolean muted;

        public PlayerOptions(boolean muted) {
            this.muted = muted;
        }
    }

    /** Which controls the screen shows besides the fixed ones: the install button or not. */
    public static class ControlOptions implements Serializable {
        public final boolean installButton;

        public ControlOptions(boolean installButton) {
            this.installButton = installButton;
        }
    }

    private final VastAd vastAd;
    private final PlayerOptions playerOptions;
    private final ControlOptions controlOptions;
    private final String verificationScript;
    private final VAMPVideoConfiguration videoConfiguration;
    /**
     * The last position in milliseconds given to updateProgress or complete.
     */
    private int playbackPosition;
    private State state = State.READY;

    public VAMPPlayerAd(String vastXML) {
        // The defaults are not muted, install button shown, no verification script and a default
        // video configuration.
        this(vastXML, new PlayerOptions(false), new ControlOptions(true), null, new VAMPVideoConfiguration());
    }

    public VAMPPlayerAd(String vastXML, PlayerOptions playerOptions, ControlOptions controlOptions,
                        String verificationScript, VAMPVideoConfiguration videoConfiguration) {
        vastAd = new VastAd(vastXML);
        this.playerOptions = playerOptions;
        this.controlOptions = controlOptions;
        this.verificationScript = verificationScript;
        this.videoConfiguration = videoConfiguration;
    }

    public VastAd getVastAd() {
        return vastAd;
    }

    public int getPlaybackPosition() {
        return playbackPosition;
    }

    public State getState() {
        return state;
    }

    public boolean isCompleted() {
        return state == State.COMPLETE;
    }

    public boolean isSkippable() {
        return vastAd.isSkippable();
    }

    /** The skip offset for the duration that the VAST gives. */
    public int getSkipOffsetMillis() {
        return vastAd.getSkipOffset(vastAd.getDuration());
    }

    public MediaFile getMediaFile() {
        return vastAd.getMediaFile();
    }

    public AdResource getEndCard() {
        return vastAd.getCompanionAd();
    }

    public VideoAsset getVideoAsset() {
        return vastAd.getVideoAsset();
    }

    public PlayerOptions getPlayerOptions() {
        return playerOptions;
    }

    public ControlOptions getControlOptions() {
        return controlOptions;
    }

    public String getVerificationScript() {
        return verificationScript;
    }

    public VAMPVideoConfiguration getVideoConfiguration() {
        return videoConfiguration;
    }

    public String getClickThroughUrl() {
        return vastAd.getClickThrough();
    }

    public void resume() {
        EventBus.getDefault().post(new AdEvent(AdEvent.Type.PLAY_REQUESTED));
    }

    public void pause() {
        EventBus.getDefault().post(new AdEvent(AdEvent.Type.PAUSE_REQUESTED));
    }

    /**
     * Takes the position unless the ad is complete; the first progress starts the ad (impression
     * and start), and each quartile crossed is tracked and posted once, in order.
     */
    public boolean updateProgress(int current, int duration) {
        // Once the ad is complete, later progress is ignored, the position is left unchanged and
        // false is returned.
        if (state == State.COMPLETE) {
            return false;
        }
        playbackPosition = current;
        // The impression is sent with the first progress, before the start tracking.
        if (state == State.READY) {
            Http.track(vastAd.getImpressions());
            moveTo(State.STARTED);
        }
        // A duration of zero or less skips the quartiles, so only the start is tracked.
        if (duration > 0) {
            // Example: current 10500 with duration 20000 gives 42000 / 20000 = 2, the midpoint;
            // from STARTED, moveTo then tracks first quartile and midpoint in that order. The 4L
            // keeps 4 * current in long. A position at or past the duration gives 4 or more and
            // still stops at THIRD_QUARTILE, because only complete reaches COMPLETE.
            long quarters = 4L * current / duration;
            // moveTo never goes back, so seeking backwards keeps the state already reached.
            moveTo(quarters >= 3 ? State.THIRD_QUARTILE : quarters == 2 ? State.MIDPOINT
                : quarters == 1 ? State.FIRST_QUARTILE : State.STARTED);
        }
        return true;
    }

    /** Ends the ad at the duration, tracking what it had not reached yet. */
    public void complete(int duration) {
        playbackPosition = duration;
        // A video that completes without any progress still sends its impression. moveTo then
        // tracks start, all quartiles and complete in one pass.
        if (state == State.READY) {
            Http.track(vastAd.getImpressions());
        }
        moveTo(State.COMPLETE);
    }

    private void moveTo(State target) {
        // Each pass advances one ordinal, tracks the new state's URLs and posts its AdEvent; a
        // target at or behind the current state does nothing.
        while (state.compareTo(target) < 0) {
            state = State.values()[state.ordinal() + 1];
            Http.track(vastAd.getTrackings(state.trackingEvent));
            EventBus.getDefault().post(new AdEvent(state.adEvent));
        }
    }

    public void trackMute() {
        Http.track(vastAd.getTrackings("mute"));
    }

    public void trackUnmute() {
        Http.track(vastAd.getTrackings("unmute"));
    }

    public void trackOptOut() {
        Http.track(vastAd.getTrackings("optOut"));
    }

    /** The end card has been shown: its creativeView tracking. */
    public void onLandingPageFinished() {
        Http.track(vastAd.getCompanionViewTrackings());
    }

    /**
     * Opens the click-through page and sends the click tracking; each answer is posted as a
     * ClickThroughEvent.
     */
    public void openClickThrough(Context context) {
        String url = getClickThroughUrl();
        // Without a click-through URL, no page is opened and no click tracking is sent.
        if (url == null) {
            return;
        }
        ViewUtils.openUrl(context, url, !(context instanceof Activity));
        for (final String tracking : vastAd.getClickTrackings()) {
            // Each tracking URL runs as its own task through Http.execute and posts its own event,
            // so a listener gets one ClickThroughEvent per URL.
            Http.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The body is read into a buffer that is then dropped; only the status
                        // code is posted.
                        int code = Http.get(tracking, new ByteArrayOutputStream());
                        EventBus.getDefault().post(new ClickThroughEvent(new ClickResponse(code), null));
                    } catch (IOException e) {
                        // A failed request posts no response, only the exception text in the info.
                        EventBus.getDefault().post(new ClickThroughEvent(null, new ClickThroughInfo(e.toString())));
                    }
                }
            });
        }
    }

    /** The install page is the ad's click-through (the store page). */
    public void openInstallPage(Context context) {
        openClickThrough(context);
    }
}
