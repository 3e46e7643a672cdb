/*
 * Drives the camera page's controls and checks what the device and the screen show afterwards. The
 * tests cover the face switch, with and without a second camera; the flash, zoom and orientation
 * settings on the camera's parameters; and pause and resume. Each test launches the page on the
 * front camera and reads the camera it holds through camera().
 */
package com.obsalin.fast_selftimer.camera_page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.obsalin.fast_selftimer.R;
import com.obsalin.fast_selftimer.model.SettingsModel;

public class ControlsTest extends CameraPageTestBase {

    /**
     * The picture rotation the page last set on the camera's parameters, read back through the
     * shadow.
     */
    private int rotation() {
        return shadowOf(camera().getParameters()).getRotation();
    }

    @Test
    public void switchButtonChangesSidesInTheCurrentMode() {
        launch();
        Camera front = camera();
        ImageView busy = activity.findViewById(R.id.cameraBusyFrame);

        // The busy frame with the switch art appears at once; the release and reopening only
        // happen after the clock moves 10 ms.
        click(R.id.cameraSwitchFaceButton);
        assertEquals(View.VISIBLE, busy.getVisibility());
        assertEquals(R.drawable.camera_busy_switch, shadowOf(busy.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(shadowOf(front).isReleased());
        assertEquals(BACK_ID, ShadowCamera.getLastOpenedCameraId());

        // The same switch also works in video mode and takes the page back to the front camera,
        // with the mode button still showing the photo art.
        click(R.id.cameraSwitchModeButton);
        click(R.id.cameraSwitchFaceButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(FRONT_ID, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.INVISIBLE, busy.getVisibility());
        assertEquals(R.drawable.camera_media_photo, art(activity.findViewById(R.id.cameraSwitchModeButton)));
    }

    @Test
    public void switchWithOneSideOnlyKeepsTheCamera() {
        // Replaces both default cameras with a single front camera at id 0, so a switch has no
        // other side to open.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 90);
        launch();
        Camera front = camera();

        click(R.id.cameraSwitchFaceButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals("No available camera", ShadowToast.getTextOfLatestToast());
        // The page keeps the same camera object and does not release it.
        assertSame(front, camera());
        assertFalse(shadowOf(front).isReleased());
    }

    @Test
    public void flashCyclesSupportedModesSkippingRedEyeAndStaysAfterAPhoto() {
        // The page opens the front camera first, so this id's parameters are the ones it sees; the
        // cycle runs auto, on, off, auto and on, skipping red-eye.
        shadowOf(deviceParameters(FRONT_ID)).setSupportedFlashModes("auto", "red-eye", "on", "off");
        // With the shutter sound off the shot completes during the click's idle, as PhotoTest's
        // camera-key test shows.
        new SettingsModel(context).setIsShutterSoundOpen(false);
        launch();
        View flash = activity.findViewById(R.id.cameraSwitchFlashButton);

        click(R.id.cameraSwitchFlashButton);
        assertEquals("on", camera().getParameters().getFlashMode());
        assertEquals(R.drawable.camera_flash_on, art(flash));
        click(R.id.cameraSwitchFlashButton);
        assertEquals(R.drawable.camera_flash_off, art(flash));
        click(R.id.cameraSwitchFlashButton);
        assertEquals(R.drawable.camera_flash_auto, art(flash));
        // The fourth click sets the mode back to on.
        click(R.id.cameraSwitchFlashButton);

        // The device drops the flash mode while it takes the picture.
        camera().getParameters().setFlashMode("off");
        click(R.id.cameraShootButton);
        // After the shot the page applies its chosen mode again, overriding the off the device
        // left.
        assertEquals("on", camera().getParameters().getFlashMode());
    }

    @Test
    public void zoomMovesBetweenLevelsZeroAndFive() {
        // With max-zoom 10 the six levels reach zooms 1, 2, 3, 5 and 10; a sixth zoom-in stays at
        // 10 and level 5.
        deviceParameters(FRONT_ID).set("max-zoom", 10);
        launch();
        View level = activity.findViewById(R.id.cameraZoomLevelImageView);
        int[] zooms = {1, 2, 3, 5, 10, 10};
        int[] arts = {R.drawable.camera_zoom_line_1, R.drawable.camera_zoom_line_2, R.drawable.camera_zoom_line_3,
            R.drawable.camera_zoom_line_4, R.drawable.camera_zoom_line_5, R.drawable.camera_zoom_line_5};
        for (int i = 0; i < zooms.length; i++) {
            click(R.id.cameraZoomInButton);
            assertEquals(zooms[i], camera().getParameters().getZoom());
            assertEquals(arts[i], art(level));
        }
        // Six zoom-outs return from the top to zoom 0 and never go below it.
        for (int i = 0; i < 6; i++) {
            click(R.id.cameraZoomOutButton);
        }
        assertEquals(0, camera().getParameters().getZoom());
        assertEquals(R.drawable.camera_zoom_line_0, art(level));
    }

    @Test
    public void orientationSnapsToQuarterTurnsAndWaitsWhileRecording() {
        launch();
        OrientationEventListener listener = ReflectionHelpers.getField(activity, "orientationEventListener");

        // The numbers fit the front-camera formula in OurCameraUtility.getCameraPictureRotation
        // with a mounting of 90: quarter 0 gives 90, quarter 1 (from 95) gives 0, quarter 3 (from
        // 265) gives (90 - 270 + 360) % 360 = 180.
        assertEquals(90, rotation());
        listener.onOrientationChanged(95);
        assertEquals(0, rotation());
        // 45 lies on the boundary between two quarters, and the rotation stays 0.
        listener.onOrientationChanged(45);
        assertEquals(0, rotation());
        listener.onOrientationChanged(265);
        assertEquals(180, rotation());

        // Starts a recording in video mode; the rotation is read at that moment and must not
        // change while it runs.
        click(R.id.cameraSwitchModeButton);
        click(R.id.cameraShootButton);
        int recordingRotation = rotation();
        listener.onOrientationChanged(180);
        assertEquals(recordingRotation, rotation());
    }

    @Test
    public void pauseReleasesTheCameraAndResumeReopensItInItsMode() {
        launch();
        click(R.id.cameraSwitchModeButton);
        Camera video = camera();

        // Pause releases the camera and clears the page's field, so nothing holds the device while
        // the page is paused.
        controller.pause();
        assertTrue(shadowOf(video).isReleased());
        assertNull(camera());

        // Resume reopens in the mode that was active, here video, so the mode button shows the
        // photo art and the time panel is visible.
        controller.resume();
        assertNotNull(camera());
        assertEquals(R.drawable.camera_media_photo, art(activity.findViewById(R.id.cameraSwitchModeButton)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cameraRecordTimePanel).getVisibility());
    }
}
