/*
 * Shows a 3D model full screen, either in a standalone render view or over the live camera through
 * ARCore, with a mode button to switch between them. onCreate reads the configuration and object
 * from saved state or the launching intent, then builds the view tree. onResume sets up the ARCore
 * session by reflection, after an availability check and permission requests, and resumes
 * whichever view matches the current mode. onPause and releaseResources pause and then destroy
 * those views. The buttons post ArEvent messages on the default EventBus when a subscriber exists,
 * open a link, or start a screenshot flash. sessionStarted and sessionFailed survive recreation in
 * the saved bundle, while the static sessionChecked flag lasts for the whole process.
 */
package jp.obnotia.vamp.ar;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.obnotia.vamp.ar.view.CameraView;
import jp.obnotia.vamp.ar.view.CloseButton;
import jp.obnotia.vamp.ar.view.Model3DView;
import jp.obnotia.vamp.ar.view.ModeSwitchButton;
import jp.obnotia.vamp.ar.view.PhotoButton;
import jp.obnotia.vamp.ar.view.ShutterButton;
import org.greenrobot.eventbus.EventBus;
import jp.obnotia.vamp.player.util.ViewUtils;
import jp.obnotia.vamp.internal.log.VAMPLog;
import jp.obnotia.vamp.utils.text.Strings;

/**
 * Handles its own button clicks through onClick, which routes them by the string tag set on each
 * button.
 */
public class ARActivity extends Activity implements View.OnClickListener {

    /**
     * Root of the view tree: the render view, the camera view, the overlay column, and any
     * temporary flash or capture views are all added here.
     */
    FrameLayout rootLayout;
    /**
     * Both the render view and the camera view fill the root. releaseResources sets them to null,
     * so later code must check them before use.
     */
    Model3DView renderView;
    CameraView cameraView;
    /**
     * The mode string from getMode ("AR" or "3D") decides which view onResume resumes and which
     * one stopSession pauses.
     */
    ModeSwitchButton modeSwitch;
    private FrameLayout topOverlay;
    private FrameLayout bottomOverlay;
    private PhotoButton photoButton;
    ActionView actionView;

    private ArConfiguration arConfiguration;
    private ArObject arObject;
    /**
     * Set in onResume when the current mode's view is resumed and cleared by stopSession, so each
     * resume is matched by at most one pause.
     */
    private boolean sessionStarted = false;
    /**
     * Static, so it outlives this activity. It is set once the availability check has answered
     * INSTALL_REQUESTED, and it changes the flag passed to later checks.
     */
    private static boolean sessionChecked = false;
    /**
     * Once true, initializeSession does nothing. It is saved in and restored from the instance
     * bundle.
     */
    private boolean sessionFailed = false;

    /**
     * Builds a content URI through FileProvider with the authority package name plus ".provider".
     * That authority must match a provider declared for the app, otherwise getUriForFile throws.
     */
    void shareScreenshot(File file) {
        Uri uri = FileProvider.getUriForFile(this,
                getApplicationContext().getPackageName() + ".provider", file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the app picked in the chooser open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(intent, "Share Screenshot"));
        } catch (ActivityNotFoundException e) {
            VAMPLog.error("No Application Available.");
            Toast.makeText(getApplicationContext(), "No Application Available", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The ArEvent is posted only when something subscribes to it. Resources are released
        // before finish, so the views are torn down at once. The later releaseResources call from
        // onDestroy then finds null views and does nothing.
        if (EventBus.getDefault().hasSubscriberForEvent(ArEvent.class)) {
            EventBus.getDefault().post(new ArEvent(1));
        }
        releaseResources();
        finish();
    }

    @Override
    public void onClick(View v) {
        // Views with no tag, or a tag that is not a String, are ignored.
        if (v == null) {
            return;
        }

        Object tag = v.getTag();
        if (!(tag instanceof String)) {
            return;
        }

        switch ((String) tag) {
            case "photo_button":
                // When the photo button is pressed.
                String path = Environment.getExternalStorageDirectory() + File.separator + "vamp_ar";
                File dir = new File(path);
                if (!dir.exists()) {
                    // If the folder cannot be made, break leaves the switch without starting the
                    // flash.
                    if (!dir.mkdirs()) {
                        VAMPLog.error("Failed to make directory to save screenshot.");
                        Toast.makeText(this, "Failed to make directory.", Toast.LENGTH_LONG).show();
                        break;
                    }
                } else {
                    // An existing folder is emptied first, so each capture replaces the files from
                    // the last one.
                    File[] files = dir.listFiles();
                    for (File f : files) {
                        f.delete();
                    }
                }

                /* Take a screenshot. */
                final View view = new View(this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(params);
                view.setBackgroundColor(Color.BLACK);
                rootLayout.addView(view);

                AlphaAnimation anim = new AlphaAnimation(0.9f,0.0f);
                anim.setDuration(100);
                anim.setFillAfter(true);
                anim.setAnimationListener(new ShareAnimationListener(this, view, path));
                view.startAnimation(anim);
                break;
            case "close_button":
                // When the close button is pressed.
                if (EventBus.getDefault().hasSubscriberForEvent(ArEvent.class)) {
                    EventBus.getDefault().post(new ArEvent(1));
                }
                releaseResources();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fullscreen and hardware-accelerated window flags are set before any content exists.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // requestWindowFeature has to run before setContentView, which comes later in this method.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = getResources().getDisplayMetrics().density;

        // Saved state takes priority over the intent extras. The keys are the same ones
        // onSaveInstanceState writes.
        if (savedInstanceState != null) {
            // Restored from saved instance.
            arConfiguration = (ArConfiguration) savedInstanceState.getSerializable("jp.obnotia.vamp.ar.ARConfigurationKey");
            arObject = (ArObject) savedInstanceState.getSerializable("jp.obnotia.vamp.ar.ARObjectKey");
        } else {
            // Extract from the intent extra.
            Intent intent = getIntent();
            if (intent != null) {
                arConfiguration = (ArConfiguration) intent.getSerializableExtra("jp.obnotia.vamp.ar.ARConfigurationKey");
                arObject = (ArObject) intent.getSerializableExtra("jp.obnotia.vamp.ar.ARObjectKey");
            }
        }

        // View
        rootLayout = new FrameLayout(this);
        // Turning off splitting stops a second finger from being sent to a different child view.
        rootLayout.setMotionEventSplittingEnabled(false);
        rootLayout.setBackgroundColor(Color.WHITE);
        setContentView(rootLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Sceneform
        FrameLayout.LayoutParams renderViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // If the model view cannot be built, an error event is posted, everything is released and
        // the activity ends before any other view is added.
        try {
            renderView = new Model3DView(this, arObject);
        } catch (Exception e) {
            VAMPLog.error(e.getMessage());
            if (EventBus.getDefault().hasSubscriberForEvent(ArEvent.class)) {
                EventBus.getDefault().post(ArEvent.fromError(new ArError(ArError.ErrorType.UNKNOWN, "ARConfiguration is null.")));
            }
            releaseResources();
            finish();
            return;
        }
        rootLayout.addView(renderView, renderViewParams);

        // ARCore
        cameraView = new CameraView(this, arObject);
        rootLayout.addView(cameraView, renderViewParams);

        // The screen starts in 3D mode: the camera view is paused and hidden, and the render view
        // is shown.
        switchMode("3D");

        FrameLayout.LayoutParams innerParams;
        LinearLayout innerLayout;

        // A vertical column over both views: the top overlay, a weighted middle frame, then the
        // bottom overlay.
        innerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        innerParams.gravity = Gravity.CENTER;
        innerLayout = new LinearLayout(this);
        innerLayout.setOrientation(LinearLayout.VERTICAL);

        rootLayout.addView(innerLayout, innerParams);

        topOverlay = new FrameLayout(this);
        topOverlay.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        innerLayout.addView(topOverlay, topParams);

        CloseButton closeButton = new CloseButton(this, density);
        closeButton.setTag("close_button");
        closeButton.setOnClickListener(this);
        closeButton.setVisibility(View.VISIBLE);
        // The button must already carry FrameLayout.LayoutParams from its own constructor. If it
        // had none, or another type, this cast or the gravity write would fail.
        FrameLayout.LayoutParams closeButtonParams = (FrameLayout.LayoutParams)closeButton.getLayoutParams();
        closeButtonParams.gravity = Gravity.START | Gravity.TOP;
        topOverlay.addView(closeButton);

        modeSwitch = new ModeSwitchButton(this, density);
        modeSwitch.setOnModeChangeListener(new ModeSwitchButton.ModeChangeListener() {
            @Override
            public void onModeChanged(View v, String type) {
                // ボタンタップ時の挙動
                switchMode(type);
            }
        });
        // Stays hidden until the camera permission is found granted, in initializeSession or
        // onRequestPermissionsResult.
        modeSwitch.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams modeSwitchButtonParams = (FrameLayout.LayoutParams)modeSwitch.getLayoutParams();
        modeSwitchButtonParams.gravity = Gravity.END | Gravity.TOP;
        topOverlay.addView(modeSwitch);

        final FrameLayout mainFrameLayout = new FrameLayout(this);
        // A height of 0 with weight 1 lets the middle frame take all the space left between the
        // two overlays.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0);
        params.weight = 1;
        innerLayout.addView(mainFrameLayout, params);

        bottomOverlay = new FrameLayout(this);
        bottomOverlay.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        innerLayout.addView(bottomOverlay, bottomParams);

        ShutterButton shutterButton = new ShutterButton(this, arObject.getButtonTitle());
        // Always posts ArEvent(2) when a subscriber exists, then opens the object's link URL only
        // if it is not empty.
        shutterButton.setShutterClickListener(new ShutterButton.ShutterClickListener() {
            @Override
            public void onClick(View v) {
                if (EventBus.getDefault().hasSubscriberForEvent(ArEvent.class)) {
                    EventBus.getDefault().post(new ArEvent(2));
                }
                if (Strings.isEmpty(arObject.getLinkUrl())) {
                    return;
                }
                ViewUtils.openUrl(ARActivity.this, arObject.getLinkUrl(), false);
            }
        });
        FrameLayout.LayoutParams shutterButtonParams = (FrameLayout.LayoutParams)shutterButton.getLayoutParams();
        shutterButtonParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        bottomOverlay.addView(shutterButton);


        photoButton = new PhotoButton(this, density);
        photoButton.setTag("photo_button");
        photoButton.setOnClickListener(this);
        // Stays hidden until updateScreenshotButton or initializeSession finds the storage mounted
        // and the permissions granted.
        photoButton.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams photoButtonParams = (FrameLayout.LayoutParams)photoButton.getLayoutParams();
        photoButtonParams.gravity = Gravity.BOTTOM;
        bottomOverlay.addView(photoButton);

        // The configuration is checked only after the whole view tree is built. A null value posts
        // an error event and closes the activity.
        if (arConfiguration == null) {
            VAMPLog.debug("initialization failed.");
            if (EventBus.getDefault().hasSubscriberForEvent(ArEvent.class)) {
                EventBus.getDefault().post(ArEvent.fromError(new ArError(ArError.ErrorType.UNKNOWN, "ARConfiguration is null.")));
            }
            releaseResources();
            finish();
            return;
        }
        // Padding is applied once for the current orientation here, and again on each
        // configuration change.
        Configuration config = getResources().getConfiguration();
        applyOrientationPadding(config.orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        applyOrientationPadding(config.orientation);
    }

    /**
     * In portrait, every outer edge gets 5 dp. In landscape, the sides get 5 dp and the outer top
     * and bottom get 18 dp. The cast truncates: at density 1.5 the values are 7 px for the sides
     * and 27 px for top and bottom.
     */
    private void applyOrientationPadding(int orientation) {
        // Returns when onCreate left early before building the overlays.
        if (topOverlay == null || bottomOverlay == null) {
            return;
        }

        float density = getResources().getDisplayMetrics().density;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int padding = (int) (5 * density);
            topOverlay.setPadding(padding, padding, padding, 0);
            bottomOverlay.setPadding(padding, 0, padding, padding);
        } else {
            int side = (int) (5 * density);
            int vert = (int) (18 * density);
            topOverlay.setPadding(side, vert, side, 0);
            bottomOverlay.setPadding(side, 0, side, vert);
        }
    }

    // Shows the captured image shrinking into the photo button.
    final void showCaptureAnimation(File file, final CaptureCallback callback) {
        // A missing file returns early without calling the callback.
        if (!file.exists()) {
            VAMPLog.error("file not exists.");
            return;
        }
        final ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        GradientDrawable drawable = new GradientDrawable();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackground(drawable);
        } else {
            imageView.setBackgroundDrawable(drawable);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(imageView, params);
        imageView.setPivotX(0.5f);
        imageView.setPivotY(0.5f);

        int[] buttonLocation = new int[2];
        int[] imageLocation = new int[2];
        photoButton.getLocationInWindow(buttonLocation);
        imageView.getLocationInWindow(imageLocation);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        // The offset is the difference between window positions. For example, a button at (40,
        // 1800) and an image at (0, 0) give translations of 40 and 1800.
        set.play(ObjectAnimator.ofFloat(imageView, View.TRANSLATION_X, buttonLocation[0] - imageLocation[0]))
                .with(ObjectAnimator.ofFloat(imageView, View.TRANSLATION_Y, buttonLocation[1] - imageLocation[1]))
                .with(ObjectAnimator.ofFloat(imageView, View.SCALE_X, 0.0f))
                .with(ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 0.0f));
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The image is removed and the callback run only when the set ends. Cancel and
                // repeat are no-ops.
                if (imageView != null && rootLayout != null) {
                    rootLayout.removeView(imageView);
                }
                if (callback != null) {
                    callback.onAnimationFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
        set.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A session is set up only while the camera view exists and has none yet. Any failure
            // is logged and the rest of onResume still runs.
            if (cameraView != null && !cameraView.hasSession()) {
                initializeSession();
            }
        } catch (Exception e) {
            VAMPLog.error(e.getMessage());
            e.printStackTrace();
        }

        // The view for the current mode is resumed once, then not again until stopSession clears
        // the flag.
        if (!sessionStarted) {
            sessionStarted = true;
            if (modeSwitch.getMode().equals("AR")) {
                try {
                    if (cameraView != null) {
                        cameraView.resume();
                    }
                } catch (Exception e) {
                    VAMPLog.error(e.getMessage());
                    // A failed camera resume marks the session as failed, so initializeSession
                    // skips all later attempts.
                    sessionFailed = true;
                }
            } else if (modeSwitch.getMode().equals("3D")) {
                try {
                    if (renderView != null) {
                        renderView.resume();
                    }
                } catch (Exception e) {
                    VAMPLog.error(e.getMessage());
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses whichever view matches the current mode, if a resume is still active.
        stopSession();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes the same keys that onCreate and onRestoreInstanceState read back.
        outState.putSerializable("jp.obnotia.vamp.ar.ARConfigurationKey", arConfiguration);
        outState.putSerializable("jp.obnotia.vamp.ar.ARObjectKey", arObject);
        outState.putBoolean("jp.obnotia.vamp.ar.IsStartedKey", sessionStarted);
        outState.putBoolean("jp.obnotia.vamp.ar.SessionInitializationFailedKey", sessionFailed);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The platform calls this after onStart and before onResume, so the restored flags are in
        // place when onResume checks them.
        arConfiguration = (ArConfiguration) savedInstanceState.getSerializable("jp.obnotia.vamp.ar.ARConfigurationKey");
        arObject = (ArObject) savedInstanceState.getSerializable("jp.obnotia.vamp.ar.ARObjectKey");
        sessionStarted = savedInstanceState.getBoolean("jp.obnotia.vamp.ar.IsStartedKey");
        sessionFailed = savedInstanceState.getBoolean("jp.obnotia.vamp.ar.SessionInitializationFailedKey");
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] results) {
        // 1002 is the request code that initializeSession uses. Permissions are checked again
        // directly instead of reading the results array. No session is made here; that is left to
        // initializeSession on a later onResume.
        if (requestCode == 1002) {
            if (ContextCompat.checkSelfPermission(this, CAMERA) != PackageManager.PERMISSION_GRANTED) {
                VAMPLog.error("Camera permission is required to use ArCore.");
                modeSwitch.setVisibility(View.INVISIBLE);
            } else {
                modeSwitch.setVisibility(View.VISIBLE);
            }

            updateScreenshotButton();
        }
    }

    /**
     * "AR" hides the render view, then shows and resumes the camera view. "3D" pauses and hides
     * the camera view, then shows the render view. Other strings do nothing. Switching does not
     * change sessionStarted.
     */
    private void switchMode(String type) {
        try {
            if (type.equals("AR")) {
                renderView.hide();
                cameraView.show(arObject);
                cameraView.resume();
            } else if (type.equals("3D")) {
                cameraView.pause();
                cameraView.hide();
                renderView.show(arObject);
            }
        } catch (Exception e) {
            VAMPLog.error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * stopSession runs first, while the views are still set, so the active one is paused before
     * both are destroyed and set to null.
     */
    private void releaseResources() {
        stopSession();
        if (cameraView != null) {
            try {
                cameraView.destroy();
            } catch (Exception e) {
                VAMPLog.error(e.getMessage());
            }
            cameraView = null;
        }
        if (renderView != null) {
            try {
                renderView.destroy();
            } catch (Exception e) {
                VAMPLog.error(e.getMessage());
            }
            renderView = null;
        }
    }

    private void initializeSession() {
        if (!sessionFailed) {
            try {
                // The static sessionChecked flag is passed inverted, so only the first check in
                // the process gets true. When INSTALL_REQUESTED comes back, the flag is set and no
                // session is made on this resume.
                if (ArSupportChecker.checkAvailability(this, !sessionChecked) == ArSupportChecker.Availability.INSTALL_REQUESTED) {
                    sessionChecked = true;
                    return;
                }
            } catch (Exception e) {
                VAMPLog.error(e.getMessage());
                sessionFailed = true;
                return;
            }

            try {
                // Set up Camera Permission.
                boolean shouldShowRequestPermissionRationale = true;
                List<String> permissions = new ArrayList<>();
                if (ContextCompat.checkSelfPermission(this, CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                    permissions.add(CAMERA);
                    shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, CAMERA);
                    modeSwitch.setVisibility(View.INVISIBLE);
                } else {
                    modeSwitch.setVisibility(View.VISIBLE);
                }

                if (isExternalStorageMounted()) {
                    // Set up Storage Permission.
                    if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        permissions.add(WRITE_EXTERNAL_STORAGE);
                        // A single permission with no rationale to show is enough to force the
                        // request.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                            shouldShowRequestPermissionRationale = false;
                        }
                        photoButton.setVisibility(View.INVISIBLE);
                    } else {
                        photoButton.setVisibility(View.VISIBLE);
                    }
                    if (ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        permissions.add(READ_EXTERNAL_STORAGE);
                        photoButton.setVisibility(View.INVISIBLE);
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE)) {
                            shouldShowRequestPermissionRationale = false;
                        }
                    }
                } else{
                    photoButton.setVisibility(View.INVISIBLE);
                }

                // A missing camera permission is asked for again, since a session needs it.
                if (!shouldShowRequestPermissionRationale || permissions.contains(CAMERA)) {
                    // The array is sized to match the list, so toArray fills it in place.
                    String[] permissionArray = new String[permissions.size()];
                    ActivityCompat.requestPermissions(this, permissions.toArray(permissionArray), 1002);
                } else {
                    // Create a session.
                    Class<?> sessionClass = Class.forName("com.google.ar.core.Session");
                    Class<?> configClass = Class.forName("com.google.ar.core.Config");
                    Class<?> updateModeClass = Class.forName("com.google.ar.core.Config$UpdateMode");

                    Object session = sessionClass.getConstructor(Context.class).newInstance(this);
                    Object config = configClass.getConstructor(sessionClass).newInstance(session);

                    Method setUpdateMode = configClass.getMethod("setUpdateMode", updateModeClass);
                    // Looks for the LATEST_CAMERA_IMAGE constant by its upper-cased name. If no
                    // constant matches, the config keeps its default update mode.
                    for (Object updateMode : updateModeClass.getEnumConstants()) {
                        if (updateMode.toString().toUpperCase(Locale.ROOT).equals("LATEST_CAMERA_IMAGE")) {
                            setUpdateMode.invoke(config, updateMode);
                        }
                    }

                    // The session is configured before it is handed to the camera view. In 3D mode
                    // the camera view is paused right away.
                    sessionClass.getMethod("configure", configClass).invoke(session, config);
                    cameraView.setSession(session);
                    if (modeSwitch.getMode().equals("3D")) {
                        cameraView.pause();
                    }
                }
            } catch(Exception e) {
                VAMPLog.error(e.getMessage());
                sessionFailed = true;
            }
        }
    }

    private void stopSession() {
        if (sessionStarted) {
            sessionStarted = false;
            try {
                // Only the view for the mode current at this moment is paused.
                if (modeSwitch.getMode().equals("3D")) {
                    if (renderView != null) {
                        renderView.pause();
                    }
                }

                if (modeSwitch.getMode().equals("AR")) {
                    if (cameraView != null) {
                        cameraView.pause();
                    }
                }
            } catch(Exception e) {
                VAMPLog.error(e.getMessage());
            }
        }
    }

    /**
     * Only a read-write mount counts as ready. Every other state returns false.
     */
    boolean isExternalStorageMounted() {
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            return true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
            // Read-only storage cannot hold screenshots.
            return false;
        }
        return false;
    }

    /**
     * Shows the photo button only when storage is mounted and both the read and write permissions
     * are granted.
     */
    void updateScreenshotButton() {
        boolean isExternalStorageReady = isExternalStorageMounted();
        if (!isExternalStorageReady) {
            photoButton.setVisibility(View.INVISIBLE);
        } else {
            if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED) {
                photoButton.setVisibility(View.VISIBLE);
            } else{
                photoButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    // Notified when the capture animation has finished.
    interface CaptureCallback {
        void onAnimationFinished();
    }
}
