/*
 * Supplies the shared Robolectric device and helpers that the camera page tests use. Before each
 * test it enables the camera feature and registers two cameras with a camcorder profile, so tests
 * that need another device clear that state and add their own cameras. A test calls start, or
 * launch when it needs a live preview, and then acts through click, idle and waitFor. The helpers
 * read the page's private fields by name, look at media files in the shared pictures folder and
 * compare background drawables by resource id. ScannerShadow replaces the media scanner so that a
 * test decides when a scan completes.
 */
package com.obsalin.fast_selftimer.camera_page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import com.ifly.engine.IflyWmHelper;
import com.obsalin.fast_selftimer.R;

/** Plays the device (its cameras, camcorder profiles and preview surface) and the user. */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraPageTestBase {
    /**
     * Camera ids match the order in which setUpDevice registers the cameras; tests that rebuild
     * the list with a single camera use id 0 instead.
     */
    protected static final int BACK_ID = 0;
    protected static final int FRONT_ID = 1;

    protected Context context;
    protected ActivityController<OurCameraActivity> controller;
    protected OurCameraActivity activity;

    /**
     * Runs before each test, so every test starts with the same two cameras unless it clears them
     * with ShadowCamera.clearCameraInfo.
     */
    @Before
    public void setUpDevice() {
        context = RuntimeEnvironment.getApplication();
        // LaunchTest turns this feature off again to reach the page's no-camera path.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        addCamera(BACK_ID, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        // Robolectric's camera takes the preview's display orientation, 90 here, as its mounting one.
        addCamera(FRONT_ID, Camera.CameraInfo.CAMERA_FACING_FRONT, 90);
    }

    /**
     * Registers a camera together with a QUALITY_HIGH camcorder profile of 1920 x 1080 at 30 fps;
     * VideoTest expects a recorder width of 1920 from this profile.
     */
    protected static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH,
            ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_HIGH, 2, 2, 8000000, 30,
                1920, 1080, 3, 96000, 44100, 2));
    }

    /** The parameters that the device keeps for a camera and hands to whoever opens it. */
    protected static Camera.Parameters deviceParameters(int id) {
        // The camera is released at once so that the page can open the same id later; tests change
        // the returned parameters before launch, such as the flash modes or max-zoom.
        Camera camera = Camera.open(id);
        camera.release();
        return camera.getParameters();
    }

    /** Starts the page from the manifest's launcher intent; the device then creates the surface. */
    protected OurCameraActivity launch() {
        // start alone is enough only where no preview is needed, as in the no-camera test.
        start();
        // The first child of the surface parent is cast to a SurfaceView, so this fails if the
        // page places a different view there.
        FrameLayout parent = activity.findViewById(R.id.cameraSurfaceParent);
        ShadowSurfaceView.FakeSurfaceHolder holder =
            ((ShadowSurfaceView) shadowOf(parent.getChildAt(0))).getFakeSurfaceHolder();
        // The fake holder never calls back by itself, so every registered callback is sent
        // surfaceCreated here; LaunchTest then finds the camera previewing.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    protected void start() {
        // The test fails here unless the manifest's launcher intent names OurCameraActivity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(OurCameraActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives the page through create, start and resume, so it is resumed when this
        // returns.
        controller = Robolectric.buildActivity(OurCameraActivity.class, intent).setup();
        activity = controller.get();
    }

    protected Camera camera() {
        // Is null after a pause, as ControlsTest checks.
        return ReflectionHelpers.getField(activity, "mCamera");
    }

    protected boolean voiceReceiving() {
        // Reads the receiving flag of the page's voice helper; VideoTest sees it false while
        // recording and true again afterwards.
        IflyWmHelper helper = ReflectionHelpers.getField(activity, "wmHelper");
        return ReflectionHelpers.getField(helper, "receiving");
    }

    protected void click(int id) {
        // idle runs the work that the click posts, so asserts made right after click see its
        // result.
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void idle() {
        // Runs only the tasks due at the current looper time; tests call idleFor instead when the
        // page posts work with a delay, such as the 10 ms after a face switch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work that real timers post. */
    protected static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Waits up to 300 rounds of 50 ms, about 15 s, idling between checks, then fails if the
        // condition still does not hold.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static File[] mediaFiles(String suffix) {
        // The same selftimer folder under the shared pictures directory that VideoTest finds the
        // recorder writing to.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "selftimer");
        File[] files = dir.listFiles((folder, name) -> name.endsWith(suffix));
        // listFiles gives null while the folder does not exist, so this returns an empty array and
        // a count of zero before the first shot.
        return files == null ? new File[0] : files;
    }

    protected Bitmap thumbnail() {
        ImageView view = activity.findViewById(R.id.cameraThumbnailImageView);
        // Returns null when the view holds a BitmapDrawable without a bitmap, as VideoTest expects
        // just after switching to video.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The drawable resource that a view shows as its background. */
    protected static int art(View view) {
        // Gives the drawable resource id the background was created from, so tests compare ids and
        // never pixels.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The device's media scanner, which completes a scan when the test says so. */
    @Implements(MediaScannerConnection.class)
    public static class ScannerShadow {
        /**
         * Both fields are static and survive from one test to the next, so tests that check them
         * reset the listener first.
         */
        static String[] scannedPaths;
        static MediaScannerConnection.OnScanCompletedListener listener;

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Records the paths and the callback without scanning, so nothing completes until the
            // test calls complete.
            scannedPaths = paths;
            listener = callback;
        }

        /** Completes the last scan as the device does: the file goes into the media store. */
        static Uri complete(Context context, Uri collection, String mimeType) {
            // Uses only the first recorded path; scanFile must have run with a callback before
            // this, or the listener call fails.
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(scannedPaths[0]).getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            // The new row's uri is handed both to the page's listener and to the caller, which
            // compares it with the data of the viewer intent.
            Uri uri = context.getContentResolver().insert(collection, values);
            listener.onScanCompleted(scannedPaths[0], uri);
            return uri;
        }
    }
}
