/*
 * Drives ARActivity under Robolectric with ARCore appearing installed, a small OBJ model, and
 * various permission and storage states. It checks which views are shown, the 3D/AR mode switch,
 * the codes posted to EventBus by the shutter, close and back actions, and the screenshot sharing
 * flow. Events reach the events list through the @Subscribe method. Tests read them by position,
 * so the order of posting matters.
 */
package jp.obnotia.vamp.ar;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.obnotia.vamp.ar.view.ShutterButton;

@RunWith(RobolectricTestRunner.class)
public class ARActivityTest {
    /**
     * Filled in posting order, so events.get(0) is always the first event the activity posted in
     * that test.
     */
    private final List<ArEvent> events = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Subscribe
    public void onArEvent(ArEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // Registration is needed for onArEvent to receive events. tearDown unregisters it so the
        // default bus does not keep this test instance between tests.
        EventBus.getDefault().register(this);
        // Adds a package named com.google.ar.core to the shadow package manager, so it appears
        // installed when the activity looks for it.
        PackageInfo arcore = new PackageInfo();
        arcore.packageName = "com.google.ar.core";
        shadowOf(app.getPackageManager()).installPackage(arcore);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private ActivityController<ARActivity> start(ArConfiguration config, String link) throws Exception {
        // Writes a one-triangle OBJ file, with three vertices and one face that refers to them by
        // 1-based index, as the model the activity loads.
        File model = new File(app.getCacheDir(), "model.obj");
        Files.write(model.toPath(), "v 0 1 0\nv -1 0 1\nv 1 0 1\nf 1 2 3\n".getBytes());
        // Passes the configuration (null in one test) and the ad object, which carries the link
        // and the model path, under the keys the activity reads.
        Intent intent = new Intent(app, ARActivity.class)
                .putExtra("jp.obnotia.vamp.ar.ARConfigurationKey", config)
                .putExtra("jp.obnotia.vamp.ar.ARObjectKey", new ArObject("Buy", link, model.getPath()));
        return Robolectric.buildActivity(ARActivity.class, intent).setup();
    }

    private void grantAll() {
        // Mounted external storage plus camera, read and write permissions is the state in which
        // every control becomes available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Depth-first search that returns the view itself if it matches, otherwise the first match
     * among its descendants, or null. Because the loop rechecks instanceof, a leaf view ends the
     * search at once.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void switchesBetween3DAndArShutsAndCloses() throws Exception {
        grantAll();
        ARActivity activity = start(new ArConfiguration(), "https://example.com/ad").get();
        // Starts in 3D mode: the render view is shown and the camera view is hidden, though the
        // camera already has a session.
        assertEquals(View.VISIBLE, activity.renderView.getVisibility());
        assertEquals(View.GONE, activity.cameraView.getVisibility());
        assertEquals(View.VISIBLE, activity.modeSwitch.getVisibility());
        assertTrue(activity.cameraView.hasSession());

        activity.modeSwitch.performClick();
        assertEquals("AR", activity.modeSwitch.getMode());
        assertEquals(View.VISIBLE, activity.cameraView.getVisibility());
        assertEquals(View.GONE, activity.renderView.getVisibility());
        // Keep-screen-on is set only while the AR camera view is shown, and it is cleared again on
        // switching back.
        assertTrue(activity.cameraView.getKeepScreenOn());
        activity.modeSwitch.performClick();
        assertEquals(View.VISIBLE, activity.renderView.getVisibility());
        assertEquals(false, activity.cameraView.getKeepScreenOn());

        find(activity.rootLayout, ShutterButton.class).performClick();
        // The shutter posts code 2 and opens the link with a view intent whose data is the link.
        assertEquals(2, events.get(0).getCode());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://example.com/ad"), opened.getData());

        activity.rootLayout.findViewWithTag("close_button").performClick();
        assertEquals(1, events.get(1).getCode());
        assertTrue(activity.isFinishing());
        // Closing posts code 1, finishes the activity, and clears the cameraView field.
        assertNull(activity.cameraView);
    }

    @Test
    public void backPostsCloseAndAnEmptyLinkOnlyPosts() throws Exception {
        grantAll();
        // With an empty link, the shutter still posts code 2 but starts no activity.
        ARActivity activity = start(new ArConfiguration(), "").get();
        find(activity.rootLayout, ShutterButton.class).performClick();
        assertEquals(2, events.get(0).getCode());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        assertEquals(1, events.get(1).getCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutConfigurationPostsAnErrorAndFinishes() throws Exception {
        // A null configuration posts code 0 with an UNKNOWN error and finishes at once.
        ARActivity activity = start(null, "https://example.com/ad").get();
        assertEquals(0, events.get(0).getCode());
        assertEquals(ArError.ErrorType.UNKNOWN, events.get(0).getError().getType());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionsAreRequestedAndHideTheModeSwitch() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ARActivity activity = start(new ArConfiguration(), "").get();
        // Storage is mounted but nothing is granted, so the activity asks for permissions with
        // request code 1002. The mode switch stays hidden and the camera gets no session.
        assertEquals(1002, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(View.INVISIBLE, activity.modeSwitch.getVisibility());
        assertEquals(false, activity.cameraView.hasSession());
        // -1 is PackageManager.PERMISSION_DENIED, so after this answer the switch stays hidden.
        activity.onRequestPermissionsResult(1002, new String[] {CAMERA}, new int[] {-1});
        assertEquals(View.INVISIBLE, activity.modeSwitch.getVisibility());

        // Denied once: the system asks for a rationale, and the camera is still asked for.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        ARActivity again = start(new ArConfiguration(), "").get();
        // With storage granted and a rationale flagged for the camera, a fresh launch still puts
        // CAMERA first in its request.
        assertEquals(CAMERA, shadowOf(again).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void photoButtonNeedsWritableStorageAndBothPermissions() throws Exception {
        ARActivity activity = start(new ArConfiguration(), "").get();
        View photo = activity.rootLayout.findViewWithTag("photo_button");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Granting permissions does not refresh the button, so the check is called again by hand
        // after each change. The button shows only with both read and write granted and storage
        // mounted writable.
        activity.updateScreenshotButton();
        assertEquals(View.INVISIBLE, photo.getVisibility());
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        activity.updateScreenshotButton();
        assertEquals(View.VISIBLE, photo.getVisibility());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        activity.updateScreenshotButton();
        assertEquals(View.INVISIBLE, photo.getVisibility());
    }

    @Test
    public void pausingResumesAndPausesOnlyTheShownView() throws Exception {
        grantAll();
        ActivityController<ARActivity> controller = start(new ArConfiguration(), "");
        ARActivity activity = controller.get();
        // A pause and resume in 3D mode leave the camera's keep-screen-on flag off.
        controller.pause().resume();
        assertEquals(false, activity.cameraView.getKeepScreenOn());
        activity.modeSwitch.performClick();
        // In AR mode, pausing clears keep-screen-on and resuming sets it again, because only the
        // shown view is paused and resumed.
        controller.pause();
        assertEquals(false, activity.cameraView.getKeepScreenOn());
        controller.resume();
        assertTrue(activity.cameraView.getKeepScreenOn());
    }

    @Test
    public void photoSavesAScreenshotAndSharesIt() throws Exception {
        grantAll();
        ARActivity activity = start(new ArConfiguration(), "").get();
        View photo = activity.rootLayout.findViewWithTag("photo_button");
        assertEquals(View.VISIBLE, photo.getVisibility());
        photo.performClick();
        // Advances the main looper by 2 seconds in 100 ms steps, so the screenshot capture and the
        // share intent have time to finish.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        File[] files = new File(Environment.getExternalStorageDirectory(), "vamp_ar").listFiles();
        assertEquals(1, files.length);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through a content URI under the jp.obnotia.vamp.provider authority,
        // using the vamp_ar path and the saved file's name.
        assertEquals("content://jp.obnotia.vamp.provider/vamp_ar/" + files[0].getName(), uri.toString());
    }
}
