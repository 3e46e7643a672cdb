/*
 * Checks the photo path from the shot to the saved file, the gallery and the thumbnail. With the
 * shutter sound on, a shot waits until the test plays the device through deliverPicture; with it
 * off, the file is written during the click's idle. Other tests cover the camera key, forced focus
 * before the shot, the self-timer countdown and opening the last picture once the media scanner
 * reports back.
 */
package com.obsalin.fast_selftimer.camera_page;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.obsalin.fast_selftimer.R;
import com.obsalin.fast_selftimer.model.SettingsModel;

public class PhotoTest extends CameraPageTestBase {

    /**
     * An 8 x 8 bitmap encoded as a real JPEG at quality 90, so the saved file can be compared byte
     * for byte.
     */
    private static byte[] jpegBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** With the shutter sound on, the device calls back the 4-argument takePicture's callbacks. */
    private void deliverPicture(byte[] jpeg) {
        Camera camera = camera();
        // Takes the callbacks the page handed to takePicture from the camera's private fields.
        Camera.ShutterCallback shutter = ReflectionHelpers.getField(camera, "mShutterCallback");
        Camera.PictureCallback picture = ReflectionHelpers.getField(camera, "mJpegCallback");
        // Clearing the JPEG callback lets a later test see that a new shot registered a fresh one.
        ReflectionHelpers.setField(camera, "mJpegCallback", null);
        // Calls the shutter before the picture, in the order a device uses, then idles so the
        // page's work on the bytes runs.
        shutter.onShutter();
        picture.onPictureTaken(jpeg, camera);
        idle();
    }

    @Test
    public void shootSavesTheJpegTellsTheGalleryAndShowsTheThumbnail() throws Exception {
        launch();
        byte[] jpeg = jpegBytes();

        click(R.id.cameraShootButton);
        deliverPicture(jpeg);

        // With the sound on, the page reports the saved path in a toast that starts with "Save
        // to".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Save to"));
        File[] pictures = mediaFiles(".jpg");
        assertEquals(1, pictures.length);
        assertArrayEquals(jpeg, Files.readAllBytes(pictures[0].toPath()));
        // The picture's path reaches the media scanner, which puts it in the gallery.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(pictures[0].getAbsolutePath()));
        assertNotNull(thumbnail());

        // A second shot registers a new JPEG callback, so the page accepts a shot again once the
        // first is done.
        click(R.id.cameraShootButton);
        assertNotNull(ReflectionHelpers.getField(camera(), "mJpegCallback"));
    }

    @Test
    public void cameraKeyWithShutterSoundOffShootsWithoutToast() {
        new SettingsModel(context).setIsShutterSoundOpen(false);
        launch();

        // The hardware camera key shoots just like the button.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        idle();

        assertEquals(1, mediaFiles(".jpg").length);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forceFocusFocusesBeforeTheShot() {
        new SettingsModel(context).setIsForceFocusOpen(true);
        new SettingsModel(context).setIsShutterSoundOpen(false);
        launch();

        click(R.id.cameraShootButton);
        // With forced focus on, the page asks for auto focus first and writes nothing until the
        // focus callback reports success.
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
        assertEquals(0, mediaFiles(".jpg").length);

        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        idle();
        assertEquals(1, mediaFiles(".jpg").length);
    }

    @Test
    public void selfTimerCyclesAndCountsDownBeforeTheShot() throws Exception {
        new SettingsModel(context).setIsShutterSoundOpen(false);
        launch();
        View timer = activity.findViewById(R.id.cameraSwitchTimerButton);
        // Each click moves to the next delay, 2, 5, 10, then none, and wraps back to 2.
        int[] cycle = {R.drawable.camera_shoot_count_2, R.drawable.camera_shoot_count_5,
            R.drawable.camera_shoot_count_10, R.drawable.camera_shoot_count_0, R.drawable.camera_shoot_count_2};
        for (int art : cycle) {
            click(R.id.cameraSwitchTimerButton);
            assertEquals(art, art(timer));
        }

        // With a 2 s delay the countdown shows 2 and then 1 before the file appears; real timers
        // drive it, so waitFor is used.
        click(R.id.cameraShootButton);
        TextView count = activity.findViewById(R.id.cameraFullForegroundTextView);
        waitFor(() -> "2".contentEquals(count.getText()) && count.getVisibility() == View.VISIBLE);
        assertEquals(0, mediaFiles(".jpg").length);
        waitFor(() -> "1".contentEquals(count.getText()));
        waitFor(() -> mediaFiles(".jpg").length == 1);
        assertEquals(View.INVISIBLE, count.getVisibility());
        // After the shot the countdown is hidden and the delay setting remains at 2.
        assertEquals(R.drawable.camera_shoot_count_2, art(timer));
    }

    @Test
    @Config(shadows = ScannerShadow.class)
    public void thumbnailOpensTheLastPictureAfterTheScan() {
        // The static listener may still hold a callback from an earlier test.
        ScannerShadow.listener = null;
        launch();
        // Before any shot there is no picture, so the button starts neither a scan nor an
        // activity.
        click(R.id.cameraThumbnailButton);
        assertNull(ScannerShadow.listener);
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(R.id.cameraShootButton);
        deliverPicture(jpegBytes());
        click(R.id.cameraThumbnailButton);

        String path = mediaFiles(".jpg")[0].getAbsolutePath();
        // The scan is for the newest picture alone.
        assertArrayEquals(new String[] {path}, ScannerShadow.scannedPaths);
        // The viewer opens only after the scan completes and gets the media store uri it produced.
        Uri uri = ScannerShadow.complete(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(uri, viewer.getData());
        assertFalse(activity.isFinishing());
    }
}
