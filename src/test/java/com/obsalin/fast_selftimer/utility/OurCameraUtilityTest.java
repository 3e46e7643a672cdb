/*
 * Robolectric tests for OurCameraUtility. They check picture rotation for back and front cameras
 * registered with the shadow camera, choosing the newest output file of each media type, and
 * getting null when the media folder can't be made.
 */
package com.obsalin.fast_selftimer.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class OurCameraUtilityTest {

    /**
     * The last test blocks this path, so it relies on the utility putting the "selftimer" folder
     * under the public Pictures directory.
     */
    private static File mediaDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "selftimer");
    }

    @Test
    public void pictureRotationTurnsAgainstAFrontCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);

        // Each expected value is the reverse of that camera's registered orientation: back at 90
        // gives 270, front at 270 gives 90.
        assertEquals(270, OurCameraUtility.getCameraPictureRotation(2, Camera.CameraInfo.CAMERA_FACING_BACK, null));
        assertEquals(90, OurCameraUtility.getCameraPictureRotation(2, Camera.CameraInfo.CAMERA_FACING_FRONT, null));
    }

    @Test
    public void lastMediaFileIsTheNewestOfItsType() throws Exception {
        // Nothing exists yet, so no type-1 file is found.
        assertNull(OurCameraUtility.getLastOutputMediaFile(1, "selftimer"));
        File older = OurCameraUtility.getOutputMediaFile(1, "selftimer");
        assertTrue(older.createNewFile());
        // The pause keeps the two type-1 files from being made in the same moment, so one is
        // clearly newer.
        Thread.sleep(5);
        File newer = OurCameraUtility.getOutputMediaFile(1, "selftimer");
        assertTrue(newer.createNewFile());
        // This type-2 file is created last, yet it must not be returned for type 1.
        File video = OurCameraUtility.getOutputMediaFile(2, "selftimer");
        assertTrue(video.createNewFile());

        assertEquals(newer, OurCameraUtility.getLastOutputMediaFile(1, "selftimer"));
        assertEquals(video, OurCameraUtility.getLastOutputMediaFile(2, "selftimer"));
    }

    @Test
    public void noOutputFileWhenTheFolderCantBeMade() throws Exception {
        mediaDir().getParentFile().mkdirs();
        // The parent is made first so createNewFile succeeds, leaving a plain file where the
        // folder should go.
        assertTrue(mediaDir().createNewFile());

        assertNull(OurCameraUtility.getOutputMediaFile(1, "selftimer"));
    }
}
