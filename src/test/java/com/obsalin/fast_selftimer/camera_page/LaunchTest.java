/*
 * Checks the page right after launch from the launcher intent. The default device opens the front
 * camera with a running preview and the controls in their starting state. A device with only a
 * back camera opens that camera, and one without any camera shows a toast and closes without
 * opening a preview.
 */
package com.obsalin.fast_selftimer.camera_page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import com.obsalin.fast_selftimer.R;

public class LaunchTest extends CameraPageTestBase {

    @Test
    public void launcherOpensFrontCameraPreviewWithControls() {
        launch();

        assertEquals(FRONT_ID, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        // Starting state: no self-timer, auto flash, photo mode and the grid hidden.
        assertEquals(R.drawable.camera_shoot_count_0, art(activity.findViewById(R.id.cameraSwitchTimerButton)));
        assertEquals(R.drawable.camera_flash_auto, art(activity.findViewById(R.id.cameraSwitchFlashButton)));
        assertEquals(R.drawable.camera_shoot_normal, art(activity.findViewById(R.id.cameraShootButton)));
        assertEquals(R.drawable.camera_media_video, art(activity.findViewById(R.id.cameraSwitchModeButton)));
        assertEquals(View.GONE, activity.findViewById(R.id.cameraGirdLineImageView).getVisibility());
    }

    @Test
    public void deviceWithoutFrontCameraOpensTheBackOne() {
        // Leaves only a back camera at id 0, so the page falls back to it.
        ShadowCamera.clearCameraInfo();
        addCamera(0, android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        launch();

        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void deviceWithoutCameraShowsToastAndCloses() {
        ShadowCamera.clearCameraInfo();
        // Without the feature the page never gets as far as a preview, so start is used rather
        // than launch.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        start();

        assertEquals("No available camera", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
