/*
 * Plays a full-screen video ad. onCreate takes the ad from saved state or from the launching
 * Intent and starts preparing its media file. The prepare callback builds PlayerControls and a
 * VideoPlayer inside a black root layout. When viewability is enabled and the ad carries
 * verifications and a script, it also attaches a ViewabilityTracker and registers overlay views.
 * Control runs through EventBus: the activity subscribes to AdEvent, PlayerEvent and
 * ClickThroughEvent, and posts VideoEvent to any subscriber. Flags such as endCreditsShown,
 * cancelDialogShown and notifiedClose are saved in the instance-state bundle, and both closeAd and
 * onDestroy end in releaseResources.
 */
package jp.obnotia.vamp.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.common.util.CollectionUtils;

import jp.obnotia.vamp.VAMPVideoConfiguration;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import jp.obnotia.vamp.internal.click.ClickThroughInfo;
import jp.obnotia.vamp.internal.network.ClickResponse;
import jp.obnotia.vamp.internal.log.VAMPLog;
import jp.obnotia.vamp.internal.vast.AdResource;
import jp.obnotia.vamp.internal.vast.MediaFile;
import jp.obnotia.vamp.internal.vast.VideoAsset;
import jp.obnotia.vamp.viewability.FeatureConfig;
import jp.obnotia.vamp.viewability.OverlayType;
import jp.obnotia.vamp.viewability.TrackingEvent;
import jp.obnotia.vamp.viewability.ViewabilityTracker;
import jp.obnotia.vamp.player.view.PlayerControls;
import jp.obnotia.vamp.player.view.TrackingData;
import jp.obnotia.vamp.player.view.VideoPlayer;
import jp.obnotia.vamp.player.util.ViewUtils;

/**
 * VAMがVastに対応してプレーヤーを再生するためのActivityクラス
 */
public class VAMPPlayerActivity extends Activity
    implements VideoPlayer.Listener {

    /**
     * The ad being played. It is read from saved state or the Intent in onCreate, and a null value
     * there ends the activity through handleError. Most callbacks read it.
     */
    VAMPPlayerAd ad;
    /**
     * Null until the media file's prepare callback runs, and null again after releaseResources.
     */
    VideoPlayer player;
    PlayerControls controls;
    boolean started;
    /**
     * Set in onResume only when an ad exists and a VideoEvent subscriber is registered. Cleared
     * whenever this class pauses a playing player.
     */
    boolean resumed;
    /**
     * Keeps the close VideoEvent to at most one post across closeAd and onDestroy. It is saved so
     * a recreated instance does not post it again.
     */
    private boolean notifiedClose = false;
    /**
     * Makes ad.onLandingPageFinished run at most once for "show_endcard", including across
     * recreation.
     */
    private boolean lpFinished;
    /**
     * Set by showEndCredits. Once true, startPlayback reshows the end screen instead of
     * restarting, clicks on the clickable area act as ad clicks, and progress is reported at full
     * duration.
     */
    private boolean endCreditsShown;
    /**
     * Passed to controls.setup. It is refreshed from the controls before saving state and pushed
     * back to them on restore.
     */
    boolean autoInstall;
    /**
     * True while the cancel dialog is up. It survives recreation, so onResumeRequested can bring
     * the dialog back.
     */
    private boolean cancelDialogShown;
    /**
     * A non-null value makes showCancelDialog return early, so only one dialog exists at a time.
     * Every dialog button and the cancel path reset it to null.
     */
    private AlertDialog cancelDialog;
    private BroadcastReceiver screenReceiver;
    private FrameLayout rootLayout;
    /**
     * Holds the result of the last focus request made in onResume. onPause abandons focus only
     * when this matches AUDIOFOCUS_GAIN.
     */
    private int audioFocusState;
    /**
     * Stays null unless onCreate's viewability conditions all hold. Every tracking and obstruction
     * call then does nothing.
     */
    private ViewabilityTracker viewabilityTracker;
    /* フォーカスの変化は無視する */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener
        = new AudioManager.OnAudioFocusChangeListener() {
        // This one listener instance is given both when focus is requested in onResume and when it
        // is abandoned in onPause.
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /**
     * エラーをレポートし、結果通知を発行して終了する
     */
    private void handleError(VAMPPlayerError error) {
        // The error event is posted only when someone listens for it. The closeAd call below still
        // runs either way, so an error always ends the activity.
        if (EventBus.getDefault().hasSubscriberForEvent(VideoEvent.class)) {
            // エラー通知
            EventBus.getDefault().post(new VideoEvent(128, error));
        }
        // Runs after the error post, so a subscriber gets the error before the close notification.
        closeAd();
    }

    /**
     * Close通知を送り、プレーヤーを終了する
     */
    private void closeAd() {
        // A second closeAd, for example a close button after an error, skips the notification. The
        // FINISH tracking, the release and finish still run.
        if (!notifiedClose) {
            if (EventBus.getDefault().hasSubscriberForEvent(VideoEvent.class)) {
                // Close通知
                EventBus.getDefault().post(new VideoEvent(64, null));
            }
            // Set even when no subscriber exists, so onDestroy never posts a late close for this
            // ad.
            notifiedClose = true;
        }
        // Tracked before releaseResources. releaseResources does not touch viewabilityTracker, so
        // the tracker is still present here.
        fireAdEvent(TrackingEvent.FINISH, null);
        releaseResources();
        // finish comes after the release. The later onDestroy calls releaseResources again and
        // finds every field already null.
        finish();
    }

    /**
     * Every field is nulled after release, so repeated calls from closeAd and onDestroy are
     * no-ops. A playing player is paused first and resumed is cleared to match.
     */
    private void releaseResources() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                resumed = false;
            }
            player.release();
            player = null;
        }
        if (screenReceiver != null) {
            // Nulling the field matters here: calling unregisterReceiver a second time for the
            // same receiver throws IllegalArgumentException.
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        // Guarded so that the second release pass, from onDestroy after closeAd, leaves EventBus
        // alone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (cancelDialog != null) {
            cancelDialog.dismiss();
            cancelDialog = null;
        }
        if (rootLayout != null) {
            ViewUtils.clear(rootLayout);
            rootLayout = null;
        }
    }

    /**
     * Does nothing until both the ad and the player exist, so a play request that arrives before
     * media preparation finishes has no effect.
     */
    private void startPlayback() {
        if (ad != null && player != null) {
            if (endCreditsShown) {
                showEndCredits();
            } else if (!player.isPlaying()) {
                // Seeks to the position stored on the ad, so playback continues where a pause or a
                // recreation left it rather than from zero.
                player.seekTo(ad.getPlaybackPosition());
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                endCreditsShown = false;
                player.start();
            }
        }
    }

    /**
     * Called on AdEvent completion and from startPlayback once credits were already shown. It lets
     * the screen turn off again and switches the player to its end screen.
     */
    private void showEndCredits() {
        clearKeepScreenOn();
        endCreditsShown = true;
        // The end card is skipped when the ad, its VAST ad, or the companion ad is missing. For
        // example, a VAST ad with no companion gives true.
        boolean isEndCardSkipped = ad == null || ad.getVastAd() == null || ad.getVastAd().getCompanionAd() == null;
        player.showEndScreen(isEndCardSkipped);
        final OverlayType soundButton = OverlayType.SOUND_BUTTON_AREA;
        //No need to remove info button.
        if (viewabilityTracker != null && controls!=null) {
            // The session call needs the tracker, the controls and a non-null sound button view.
            // An IllegalArgumentException from it is only printed, and the end screen is already
            // shown by then.
            if(controls.hasView(soundButton)){
                View soundButtonView = controls.getView(soundButton);
                if (soundButtonView != null) {
                    a.b.a.a.a.d.b adSession = viewabilityTracker.adSession;
                    if (adSession != null) {
                        try {
                            adSession.b(soundButtonView);
                            VAMPLog.debug("removeFriendlyObstruction Called.");
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on each progress tick. It reports the skip settings to the tracker, fires the
     * impression only while playback has not begun, then seeks and resumes the ad.
     */
    @Override
    public void onProgressTick() {
        if(viewabilityTracker != null) {
            // These are the defaults reported when ad is null: a skip offset of -1 seconds and
            // skipping disabled.
            float skipAfterSeconds = -1f;
            boolean isSkipEnabled = false;
            if (ad != null) {
                isSkipEnabled = ad.isSkippable();
                // Converts milliseconds to seconds as a float. For example, 5000 ms becomes 5.0f.
                skipAfterSeconds = ad.getSkipOffsetMillis() / 1000f;//miliseconds to seconds(as float)
            }
            viewabilityTracker.trackLoaded(skipAfterSeconds, isSkipEnabled);
        }
        // At position 0 with the player stopped, the display event and IMPRESSION fire. At a
        // stored position of 12000 after a recreation, they are skipped, so resuming does not
        // repeat the impression.
        if (ad.getPlaybackPosition() <= 0 && !player.isPlaying()) {
            if (EventBus.getDefault().hasSubscriberForEvent(VideoEvent.class)) {
                // 表示通知
                EventBus.getDefault().post(new VideoEvent(1, null));
            }
            fireAdEvent(TrackingEvent.IMPRESSION, null);
        }
        // Seeks to the stored position before resumeAd, so the ad resumes from the same point the
        // player is at.
        player.seekTo(ad.getPlaybackPosition());
        resumeAd();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ordering below matters: window flags are set first, then the ad is read, then screen
        // events are watched, the views are built, and media preparation starts.
        super.onCreate(savedInstanceState);

        // フルスクリーンのウィンドウを表示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // ハードウェアアクセラレーションを有効化
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // タイトルバーを非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ナビゲーションバーを非表示
        hideSystemUi();
        // 保存状態またはIntentから広告と状態を復元
        if (savedInstanceState != null) {
            // When saved state exists, the Intent is ignored entirely. All six values must use the
            // same keys as onSaveInstanceState and onRestoreInstanceState.
            ad = (VAMPPlayerAd) savedInstanceState.getSerializable("jp.obnotia.vamp.player.VAMPAd");
            endCreditsShown = savedInstanceState.getBoolean("jp.obnotia.vamp.player.EndCredits");
            cancelDialogShown = savedInstanceState.getBoolean("jp.obnotia.vamp.player.CancelDialogKey");
            lpFinished = savedInstanceState.getBoolean("jp.obnotia.vamp.player.LpFinishKey");
            autoInstall = savedInstanceState.getBoolean("jp.obnotia.vamp.player.AutoInstallKey");
            notifiedClose = savedInstanceState.getBoolean("jp.obnotia.vamp.player.NotifiedCloseKey");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                // A missing or wrongly typed extra leaves ad null, which leads to the error path
                // below.
                ad = (VAMPPlayerAd) intent.getSerializableExtra("jp.obnotia.vamp.player.VAMPAd");
            }
            endCreditsShown = false;
            cancelDialogShown = false;
            lpFinished = false;
            autoInstall = false;
            notifiedClose = false;
        }

        // Registered before the null-ad check. The error path's releaseResources unregisters it
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Reset so that onPause abandons focus only after onResume has been granted it.
        audioFocusState = AudioManager.AUDIOFOCUS_NONE;
        // handleError already calls finish. The return keeps the rest of onCreate from running
        // with no ad, so no content view is set.
        if (ad == null) {
            VAMPPlayerReport.store(new VAMPPlayerReport(new Throwable(), VAMPPlayerError.UNSPECIFIED, "vampPlayerAd == null"));
            handleError(VAMPPlayerError.UNSPECIFIED);
            return;
        }

        // スクリーンレシーバーの登録とその解除
        unregisterScreenReceiver();
        // Broadcasts are ignored until the player exists, so screen events during media
        // preparation do nothing.
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null && player != null) {
                    if (Intent.ACTION_USER_PRESENT.equalsIgnoreCase(intent.getAction())) {
                        // ユーザーのアンロックを検知し、ステータスバーを消す
                        hideSystemUi();
                    } else if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(intent.getAction())) {
                        // Screen off pauses a playing player and clears resumed, matching what
                        // releaseResources does.
                        if (VAMPPlayerActivity.this.player.isPlaying()) {
                            VAMPPlayerActivity.this.player.pause();
                            VAMPPlayerActivity.this.resumed = false;
                        }
                        // Screen off only pauses. The player, the receiver and the views stay for
                        // the unlock; closeAd or onDestroy releases them.
                    }
                }
            }
        };
        // Registered on this activity and removed in releaseResources.
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenFilter);

        // 画面を構築する
        rootLayout = new FrameLayout(this);
        // Disables split touch dispatch, so one gesture cannot reach two child views at once.
        rootLayout.setMotionEventSplittingEnabled(false);
        rootLayout.setBackgroundColor(Color.BLACK);

        // 画面レンダリングに影響を出さないテクニックを使用
        final FrameLayout layout = new FrameLayout(this);
        // The video container gets a hardware layer, and FOCUS_BLOCK_DESCENDANTS keeps its
        // children from taking focus.
        layout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        );
        // The same params object is used again when the player view is added in the prepare
        // callback.
        layoutParams.gravity = Gravity.CENTER;
        rootLayout.addView(layout, layoutParams);

        // VASTのMediaFileを取得し、動画の再生準備を開始する
        MediaFile mediaFile = null;
        if (ad != null) {
            mediaFile = ad.getMediaFile();
            if (mediaFile == null) {
                VAMPLog.error("media file null.");
            }
        } else {
            VAMPLog.error("vampPlayerAd is null.");
        }
        // With no media file, handleError finishes the activity before any content view or tracker
        // is set up.
        if (mediaFile == null) {
            handleError(VAMPPlayerError.UNSPECIFIED);
        } else {
            // 動画ファイルを準備
            mediaFile.prepare(this, new MediaFile.PrepareListener() {
                @Override
                public void onMediaPrepared(String videoFilePath) {
                    // A null path means the file could not be obtained, and it is reported as
                    // FILE_NOT_FOUND.
                    if(videoFilePath == null){
                        handleError(VAMPPlayerError.FILE_NOT_FOUND);
                        return;
                    }
                    VAMPLog.debug("Prepare to use video.");
                    // 利用するリソースを用意
                    AdResource adResource = ad.getEndCard();
                    // The end card HTML is loaded only when an end card resource exists. Otherwise
                    // the VideoPlayer gets null.
                    String endCardHtml = adResource != null ? ad.getEndCard().load(VAMPPlayerActivity.this) : null;
                    String headerHtml = null;
                    String footerHtml = null;
                    VideoAsset videoAsset = ad.getVideoAsset();
                    if (videoAsset != null) {
                        // The footer is used as a string as it is, while the header is a resource
                        // that must be loaded.
                        footerHtml = videoAsset.getFooter();
                        if (videoAsset.getHeader() != null) {
                            headerHtml = videoAsset.getHeader().load(VAMPPlayerActivity.this);
                        }
                    }
                    controls = new PlayerControls(VAMPPlayerActivity.this, ad.isSkippable(), footerHtml, headerHtml);
                    // Sets the starting orientation. Later changes arrive through
                    // onConfigurationChanged.
                    controls.setOrientation(getResources().getConfiguration().orientation);
                    player = new VideoPlayer(VAMPPlayerActivity.this, videoFilePath, endCardHtml, ad.getPlayerOptions(), controls);
                    // API 21 and above sets an AudioAttributes usage. Older versions set a stream
                    // type instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        player.setAudioUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION);
                    } else {
                        player.setStreamType(AudioManager.STREAM_MUSIC);
                    }
                    // The activity becomes the player's listener before the view is attached to
                    // the layout.
                    player.setListener(VAMPPlayerActivity.this);
                    layout.addView(player, layoutParams);
                    // Setup runs after the player exists and uses autoInstall, which is false on a
                    // fresh start or the restored value after recreation.
                    controls.setup(ad.getControlOptions(), autoInstall, ad);
                }
            }); //end of prepare playback
            // Set right after preparation is requested. If the callback has not run yet, the
            // screen shows only the black root layout.
            setContentView(rootLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ));
            // Viewability needs all four conditions: a VAST ad, a non-empty verification list, the
            // feature flag, and a non-empty verification script.
            if (ad.getVastAd() != null && !CollectionUtils.isEmpty(ad.getVastAd().getVerifications()) && FeatureConfig.getInstance().isViewabilityEnabled() && !TextUtils.isEmpty(ad.getVerificationScript())) {
                // ビューアビリティ計測を開始
                if (ad != null && ad.getVastAd() != null) {
                    if (viewabilityTracker == null && !TextUtils.isEmpty(ad.getVerificationScript())) {
                        // Created at most once per instance. The tracker is registered with the
                        // video container layout, not with the root.
                        viewabilityTracker = new ViewabilityTracker(this, ad.getVastAd(),ad.getVerificationScript());
                        if(viewabilityTracker!=null){
                            viewabilityTracker.registerAdView(layout);
                        }
                    }
                }
                // A skippable ad registers the countdown view and any other ad registers the close
                // button. The info mark and the sound area are always registered.
                // addObstructionView does nothing while controls is null.
                addObstructionView((ad != null && ad.isSkippable()) ? OverlayType.COUNT_DOWN_VIEW : OverlayType.CLOSE_BUTTON);
                addObstructionView(OverlayType.IMARK_BUTTON);
                addObstructionView(OverlayType.SOUND_BUTTON_AREA);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Covers a destroy that did not go through closeAd, so the host still receives exactly one
        // close notification. A recreation posts none: the new activity goes on with the ad.
        if (!notifiedClose && !isChangingConfigurations()) {
            if (EventBus.getDefault().hasSubscriberForEvent(VideoEvent.class)) {
                // Close通知
                EventBus.getDefault().post(new VideoEvent(64, null));
            }
            notifiedClose = true;
        }
        // releaseResources runs before super.onDestroy. If closeAd already released everything,
        // each guarded step finds null and skips.
        releaseResources();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a request whose result matches AUDIOFOCUS_GAIN is abandoned. Failed or delayed
        // results are left alone.
        if (audioFocusState == AudioManager.AUDIOFOCUS_GAIN) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.abandonAudioFocus(audioFocusListener);
            }
        }
        // The screen may turn off while paused. startPlayback sets the flag again when playback
        // restarts.
        clearKeepScreenOn();
        pauseAd();
    }

    @Override
    protected void onResume() {
        hideSystemUi();
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // API 26 and above requests focus with an AudioFocusRequest that accepts delayed gain.
        // Older versions use the stream-based request. Focus is requested again on every resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_UNKNOWN)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
            AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(audioAttributes)
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(audioFocusListener)
                .build();
            audioFocusState = audioManager.requestAudioFocus(audioFocusRequest);
        } else {
            audioFocusState = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        super.onResume();
        // resumed is set and the ad resumed only when a VideoEvent subscriber exists. Without one,
        // the resume is just logged as an error.
        if (ad != null && EventBus.getDefault().hasSubscriberForEvent(VideoEvent.class)) {
            resumed = true;
            if (!started) {
                resumeAd();
            }
        } else {
            VAMPLog.error(VAMPPlayerError.UNSPECIFIED.toString());
        }
    }

    @Override
    public void onButtonClick(String target) {
        // Targets are string keys coming from the player. A key not listed here is ignored.
        switch (target) {
            // Before end credits, a tap on the clickable area only restarts playback. After end
            // credits, it falls through and counts as an ad click.
            case "clickable_area":
                // エンドクレジット表示前は再生を再開する
                if (!endCreditsShown) {
                    startPlayback();
                    break;
                }
                // fall through
            case "clickable_text":
                // 広告のクリック処理を実行後、プレーヤーを終了する
                onAdClicked();
                // Order: click tracking, then opening the click-through, then a recursive
                // close_button call, which ends in closeAd.
                ad.openClickThrough(this);
                onButtonClick("close_button");
                break;
            case "close_button":
                closeAd();
                break;
            case "install_button":
                // There are three outcomes. During playback the controls handle install. After
                // credits with a companion ad, it acts as an ad click. After credits without one,
                // it opens the install page, tracks the click and closes.
                if (!endCreditsShown) {
                    if (controls != null) {
                        controls.onInstallClicked();
                    }
                } else if (ad.getVastAd() != null && ad.getVastAd().getCompanionAd() != null){
                    onButtonClick("clickable_text");
                } else {
                    ad.openInstallPage(VAMPPlayerActivity.this);
                    onAdClicked();
                    onButtonClick("close_button");
                }
                break;
            case "show_endcard":
                // Guarded so the landing-page callback fires only once, even if the end card is
                // shown again.
                if (!lpFinished) {
                    lpFinished = true;
                    ad.onLandingPageFinished();
                }
                break;
        }
    }

    /**
     * Registers one overlay view with the tracker's session, using a purpose and a reason chosen
     * from the overlay type. It does nothing without a tracker, controls, a view or a session.
     */
    private void addObstructionView(final OverlayType obstructionType){
        if(viewabilityTracker != null && controls!=null){
            if(controls.getView(obstructionType) != null){
                View obstructionView = controls.getView(obstructionType);
                if (obstructionView != null) {
                    a.b.a.a.a.d.b adSession = viewabilityTracker.adSession;
                    if (adSession != null) {
                        try {
                            // OverlayTypeごとに目的と理由を決める
                            a.b.a.a.a.d.g purposeType;
                            // CLICKABLE_AREA, CLICKABLE_TEXT and SOUND_BUTTON_AREA map to
                            // VIDEO_CONTROLS, and CLOSE_BUTTON maps to CLOSE_AD. Any other type,
                            // such as COUNT_DOWN_VIEW or IMARK_BUTTON, maps to OTHER.
                            if (obstructionType == OverlayType.CLICKABLE_AREA || obstructionType == OverlayType.CLICKABLE_TEXT
                                    || obstructionType == OverlayType.SOUND_BUTTON_AREA) {
                                purposeType = a.b.a.a.a.d.g.VIDEO_CONTROLS;
                            } else if (obstructionType == OverlayType.CLOSE_BUTTON) {
                                purposeType = a.b.a.a.a.d.g.CLOSE_AD;
                            } else {
                                purposeType = a.b.a.a.a.d.g.OTHER;
                            }
                            String reason;
                            switch (obstructionType) {
                                case COUNT_DOWN_VIEW:
                                    reason = "This view is for controlling the countdown of ad creatives.";
                                    break;
                                case IMARK_BUTTON:
                                    reason = "This View is for controlling the information icon of ad creatives.";
                                    break;
                                case SOUND_BUTTON_AREA:
                                    reason = "This View is for controlling the sound of the ad creative.";
                                    break;
                                case CLOSE_BUTTON:
                                    reason = "This View is for controlling the close button of the ad creative.";
                                    break;
                                default:
                                    reason = "This View is required due to some unique technical limitations.";
                                    break;
                            }
                            // An IllegalArgumentException from this call is printed and swallowed,
                            // so one failed registration does not stop the calls for the other
                            // overlay types.
                            adSession.a(obstructionView, purposeType, reason);
                            VAMPLog.debug("addFriendlyObstruction Called.");
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Every tracking call goes through here. Without a tracker it does nothing, and data may be
     * null.
     */
    private void fireAdEvent(final TrackingEvent event, final TrackingData data) {
        if(viewabilityTracker == null)return;
        viewabilityTracker.track(event, data);
    }

    /**
     * ナビゲーションバーとステータスバーを非表示にする
     */
    private void hideSystemUi() {
        // Reapplied in onCreate, onResume, on USER_PRESENT and after a dialog is dismissed,
        // because the system bars can come back in each of those cases.
        final View decorView = getWindow().getDecorView();
        final int flags;
        // API 19 and above uses sticky immersive mode. API 16 to 18 hides the status bar and the
        // navigation bar. Older versions hide only the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //noinspection deprecation
            flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            flags = View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            //noinspection deprecation
            flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * pauseAd and resumeAd forward to the ad and do nothing when ad is null.
     */
    private void pauseAd() {
        if (ad != null) {
            ad.pause();
        }
    }

    /**
     * 広告の再生を再開
     */
    final void resumeAd() {
        if (ad != null) {
            ad.resume();
        }
    }

    /**
     * 広告がクリックされた場合
     */
    private void onAdClicked() {
        // A click is tracked only for a non-empty URL. A URL starting with "http", which includes
        // https, is tracked as USER_INTERACTION_CLICK. Any other scheme is tracked as the
        // invitation-accepted event.
        if (ad.getClickThroughUrl() != null && ad.getClickThroughUrl().length() > 0) {
            final String clickThroughUrl = ad.getClickThroughUrl();
            fireAdEvent(
                clickThroughUrl.startsWith("http") ?
                    TrackingEvent.USER_INTERACTION_CLICK :
                    TrackingEvent.USER_CLICK_INTERACTION_INVITATIONACCEPTED,
                null
            );
        }
    }

    /**
     * 再生中断時にダイアログを表示する
     */
    private void showCancelDialog() {
        final VAMPVideoConfiguration configuration = ad.getVideoConfiguration();
        // Returns without a dialog for a non-skippable ad or when a dialog already exists, so
        // repeated back presses do not stack dialogs.
        if (!ad.isSkippable() || cancelDialog != null) {
            return;
        }
        clearKeepScreenOn();
        AlertDialog.Builder builder = new AlertDialog.Builder(VAMPPlayerActivity.this)
            .setTitle(configuration.getPlayerAlertTitleText())
            .setMessage(configuration.getPlayerAlertBodyText())
            .setPositiveButton(configuration.getPlayerAlertCloseButtonText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Closing as a skip fires SKIPPED, posts finished(true) and then closes. The
                    // completion path posts finished(false) instead.
                    cancelDialogShown = false;
                    cancelDialog = null;
                    fireAdEvent(TrackingEvent.SKIPPED, null);
                    if (EventBus.getDefault().hasSubscriberForEvent(VideoEvent.class)) {
                        EventBus.getDefault().post(VideoEvent.finished(true));
                    }
                    closeAd();
                }
            })
            .setNegativeButton(configuration.getPlayerAlertContinueButtonText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Continue and cancel both clear the dialog state and resume the ad. Playback
                    // itself restarts through AdEvent or a button.
                    cancelDialogShown = false;
                    cancelDialog = null;
                    resumeAd();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    cancelDialogShown = false;
                    cancelDialog = null;
                    resumeAd();
                }
            });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and above, this runs after any of the three exits and restores immersive
            // mode.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    hideSystemUi();
                }
            });
        }
        cancelDialog = builder.create();
        // The flag is set before show and saved with state, so a recreation can reopen the dialog
        // through onResumeRequested.
        cancelDialogShown = true;
        cancelDialog.show();
    }

    private void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void unregisterScreenReceiver() {
        // Guarded and nulls the field, the same as the receiver step in releaseResources.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    @Override
    public void onCancelRequested() {
        // The ad is paused before the dialog. showCancelDialog may still return without a dialog,
        // for a non-skippable ad or when one already exists.
        pauseAd();
        showCancelDialog();
    }

    @Override
    public void onBufferChanged(int percent) {
        // Uses integer math. For example, 30 buffered of 120 total gives 25. With percent 20, 25 ≥
        // 20 and 25 < 100 gives BUFFER_START. Once the buffer reaches 100, it gives BUFFER_END.
        int bufferedPercent = player.getTrackingData().getBuffered() * 100 / player.getTrackingData().getTotal();
        boolean isBuffering = bufferedPercent >= percent && 100 > bufferedPercent;
        fireAdEvent(isBuffering ? TrackingEvent.BUFFER_START : TrackingEvent.BUFFER_END, null);
    }

    @Override
    public void onProgressUpdate(int currentTime, int duration) {
        if (ad != null) {
            // After end credits, the reported time is the full duration. For example, 9000 of
            // 15000 is reported as 15000 of 15000.
            ad.updateProgress(endCreditsShown ? duration : currentTime, duration);
        }
        // Each progress update fires the PAUSE tracking event with the player's current tracking
        // data.
        fireAdEvent(TrackingEvent.PAUSE, player.getTrackingData());
    }

    @Override
    public void onPlayerError(VAMPPlayerError error) {
        handleError(error);
    }

    /**
     * 広告のオプトアウトページを開く
     */
    @Override
    public void openOptOut() {
        // Without an ad, nothing is tracked or opened.
        if (ad == null) {
            VAMPLog.error("vampPlayerAd null");
            return;
        }

        Uri uri = null;
        if (ad.getVideoAsset() != null && ad.getVideoAsset().getOptOutUrl() != null) {
            final VideoAsset videoAsset = ad.getVideoAsset();
            // Only an opt-out URL starting with "http" is used. Otherwise uri stays null and the
            // fixed default page below is opened.
            if (videoAsset.getOptOutUrl() != null && videoAsset.getOptOutUrl().startsWith("http")) {
                uri = Uri.parse(videoAsset.getOptOutUrl());
            }
        }
        if (uri == null) {
            uri = Uri.parse("https://adnetwork.example/optout/");
        }
        // The opt-out is tracked before the viewer activity is started.
        ad.trackOptOut();
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void onPlaybackCompleted(int duration) {
        VAMPLog.debug("Completed playback.");
        // The end of playback is handed to the player with the media source. complete runs only
        // once, guarded by isCompleted.
        player.finishPlayback(this, ad.getMediaFile().getSource());
        if (!ad.isCompleted()) {
            ad.complete(duration);
        }
    }

    @Override
    public void onTimeUpdated(int currentTime, int duration) {
        // When updateProgress returns false, the countdown is left as it was for this tick.
        if (!ad.updateProgress(currentTime, duration)) {
            return;
        }
        // 再生時間の経過から、画面に表示されるスキップアクションが有効なユーザーアクションかどうかを通知する
        VAMPPlayerAd.State state = ad.getState();
        if (duration > 0) {
            // Gives whole seconds remaining, rounded down and never negative. For example,
            // duration 30000 and current 12500 give 17500 / 1000 = 17. A current time past the
            // duration gives 0.
            final int remain = Math.max((duration - currentTime) / 1000, 0);
            // compareTo follows the declaration order of State, so every state up to MIDPOINT
            // passes. A later state passes only once currentTime is above 0.
            if (state.compareTo(VAMPPlayerAd.State.MIDPOINT) <= 0 || currentTime > 0 ) {
                // The second argument becomes true once the playback time reaches the VAST skip
                // offset computed for this duration; without a VAST ad it stays false.
                player.updateCountdown(remain, ad.getVastAd() != null && currentTime >= ad.getVastAd().getSkipOffset(duration));
            }
        }
    }

    @Override
    public void onMuted() {
        if (ad != null) {
            // Mute is recorded on the ad first and then on the tracker. Unmute below also passes
            // the player's tracking data.
            ad.trackMute();
        }
        fireAdEvent(TrackingEvent.VOLUME_CHANGE_OFF, null);
    }

    @Override
    public void onResumeRequested() {
        // Reopens the dialog when the flag says one was showing, for example after a recreation
        // restored the flag but not the dialog object.
        if (cancelDialogShown) {
            pauseAd();
            showCancelDialog();
        }
    }

    @Override
    public void onUnmuted() {
        if (ad != null) {
            ad.trackUnmute();
        }
        fireAdEvent(TrackingEvent.VOLUME_CHANGE_ON, player.getTrackingData());
    }

    @Override
    public void onBackPressed() {
        try {
            // 動画再生を完了している場合
            if (ad.getState() == VAMPPlayerAd.State.COMPLETE) {
                if (endCreditsShown && controls != null && controls.canGoBack()) {
                    controls.goBack();
                } else {
                    closeAd();
                }
            } else if (ad != null && ad.isSkippable() && !cancelDialogShown) {
                pauseAd();
                showCancelDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeAd();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The controls exist once the video is fetched, and take the orientation then.
        if (controls != null) {
            controls.setOrientation(newConfig.orientation);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AdEvent adEvent) {
        // VASTのイベントに従って計測イベントを送る
        if (adEvent.isPlayRequested() && !started) {
            // Play requests are honored only while started is false. startPlayback itself still
            // needs a player.
            startPlayback();
        }
        if (adEvent.isPauseRequested() && player != null) {
            player.pause();
        }
        if (adEvent.isStarted() && player != null) {
            fireAdEvent(TrackingEvent.START, player.getTrackingData());
        }
        if (adEvent.isFirstQuartile() && player != null) {
            fireAdEvent(TrackingEvent.FIRST_QUARTILE, player.getTrackingData());
        }
        if (adEvent.isMidpoint() && player != null) {
            fireAdEvent(TrackingEvent.MIDPOINT, player.getTrackingData());
        }
        if (adEvent.isThirdQuartile() && player != null) {
            fireAdEvent(TrackingEvent.THIRD_QUARTILE, player.getTrackingData());
        }
        if (adEvent.isCompleted()) {
            // Completion shows the end credits, tracks COMPLETE when a player exists, and then
            // posts finished(false) to subscribers.
            showEndCredits();
            if (player != null) {
                fireAdEvent(TrackingEvent.COMPLETE, player.getTrackingData());
            }
            if (EventBus.getDefault().hasSubscriberForEvent(VideoEvent.class)) {
                EventBus.getDefault().post(VideoEvent.finished(false));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ClickThroughEvent clickThroughEvent) {
        ClickResponse response = clickThroughEvent.getResponse();
        ClickThroughInfo clickThroughInfo = clickThroughEvent.getInfo();
        VAMPLog.debug("An ad sent click through. : statusCode=" + (response != null ? response.getStatusCode() : "unknown") + " error=" + (clickThroughInfo != null ? clickThroughInfo.getMessage() : ""));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlayerEvent playerEvent) {
        // A close request from elsewhere ends the activity through the same path as the close
        // button.
        if (playerEvent.isCloseRequested()) {
            closeAd();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ad = (VAMPPlayerAd) savedInstanceState.getSerializable("jp.obnotia.vamp.player.VAMPAd");
        endCreditsShown = savedInstanceState.getBoolean("jp.obnotia.vamp.player.EndCredits");
        cancelDialogShown = savedInstanceState.getBoolean("jp.obnotia.vamp.player.CancelDialogKey");
        lpFinished = savedInstanceState.getBoolean("jp.obnotia.vamp.player.LpFinishKey");
        autoInstall = savedInstanceState.getBoolean("jp.obnotia.vamp.player.AutoInstallKey");
        notifiedClose = savedInstanceState.getBoolean("jp.obnotia.vamp.player.NotifiedCloseKey");
        if (controls != null) {
            controls.setAutoInstall(autoInstall);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("jp.obnotia.vamp.player.VAMPAd", ad);
        outState.putBoolean("jp.obnotia.vamp.player.EndCredits", endCreditsShown);
        outState.putBoolean("jp.obnotia.vamp.player.CancelDialogKey", cancelDialogShown);
        outState.putBoolean("jp.obnotia.vamp.player.LpFinishKey", lpFinished);
        outState.putBoolean("jp.obnotia.vamp.player.NotifiedCloseKey", notifiedClose);
        if (controls != null) {
            // autoInstall is refreshed from the controls before saving, so a change made in the
            // controls survives recreation.
            autoInstall = controls.isAutoInstall();
        }
        outState.putBoolean("jp.obnotia.vamp.player.AutoInstallKey", autoInstall);
    }
}
