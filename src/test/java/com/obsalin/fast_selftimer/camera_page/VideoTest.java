/*
 * Checks the video mode: switching to it reopens the camera, the timer sets the length of a
 * recording, and shooting starts and stops a recorder. A recording gives voice control back when
 * it stops, either by the button or once the time runs out. A recorder that fails to prepare, or a
 * missing folder, leaves the page ready with a toast. Opening the last video works the same way as
 * opening a picture, through the scanner shadow.
 */
package com.obsalin.fast_selftimer.camera_page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.obsalin.fast_selftimer.R;

public class VideoTest extends CameraPageTestBase {

    /** A device whose recorder can't be prepared. */
    @Implements(MediaRecorder.class)
    public static class BrokenRecorder extends ShadowMediaRecorder {
        /**
         * Every recorder on this device fails in prepare, so each attempt to record fails.
         */
        @Implementation
        @Override
        protected void prepare() {
            throw new IllegalStateException("recorder in use");
        }
    }

    private String timeText() {
        return ((TextView) activity.findViewById(R.id.cameraRecordTimeTextView)).getText().toString();
    }

    private ShadowMediaRecorder recorder() {
        // Reads the page's current recorder anew on each call, so it sees a replacement after a
        // new shot.
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(activity, "mMediaRecorder"));
    }

    @Test
    public void modeButtonReopensTheCameraForVideoAndBack() {
        launch();
        Camera photoCamera = camera();

        click(R.id.cameraSwitchModeButton);
        // The photo camera is released and a different object is opened for video.
        assertTrue(shadowOf(photoCamera).isReleased());
        assertNotSame(photoCamera, camera());
        assertEquals(R.drawable.camera_media_photo, art(activity.findViewById(R.id.cameraSwitchModeButton)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cameraRecordTimePanel).getVisibility());
        assertEquals(R.drawable.camera_signal_normal, art(activity.findViewById(R.id.cameraRecordSignal)));
        assertEquals(R.drawable.camera_video_count_10, art(activity.findViewById(R.id.cameraSwitchTimerButton)));
        // The thumbnail is empty in video mode before any video exists.
        assertNull(thumbnail());

        click(R.id.cameraSwitchModeButton);
        assertEquals(R.drawable.camera_media_video, art(activity.findViewById(R.id.cameraSwitchModeButton)));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cameraRecordTimePanel).getVisibility());
    }

    @Test
    public void timerButtonCyclesTheVideoLength() {
        launch();
        click(R.id.cameraSwitchModeButton);
        View timer = activity.findViewById(R.id.cameraSwitchTimerButton);
        int[] arts = {R.drawable.camera_video_count_15, R.drawable.camera_video_count_30,
            R.drawable.camera_video_count_60, R.drawable.camera_video_count_10};
        // Each click moves to the next length and the time panel shows it; after the last the
        // cycle returns to 10 s.
        String[] texts = {"00:00:15", "00:00:30", "00:03:00", "00:00:10"};
        for (int i = 0; i < arts.length; i++) {
            click(R.id.cameraSwitchTimerButton);
            assertEquals(arts[i], art(timer));
            assertEquals(texts[i], timeText());
        }
    }

    @Test
    public void shootRecordsCountsDownAndStops() throws Exception {
        launch();
        click(R.id.cameraSwitchModeButton);

        click(R.id.cameraShootButton);
        ShadowMediaRecorder recorder = recorder();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // The recorder is given the page's own camera, and its width of 1920 comes from the
        // profile added in setUpDevice.
        assertSame(camera(), recorder.getCamera());
        assertEquals(1920, recorder.getVideoWidth());
        File output = new File(recorder.getOutputPath());
        assertEquals("selftimer", output.getParentFile().getName());
        assertTrue(output.getName().endsWith(".mp4"));
        // Voice is off while recording.
        assertFalse(voiceReceiving());
        assertEquals(R.drawable.camera_signal_working, art(activity.findViewById(R.id.cameraRecordSignal)));
        // The default 10 s length counts down in the time panel, first to 00:00:09.
        waitFor(() -> "00:00:09".equals(timeText()));

        click(R.id.cameraShootButton);
        // Stopping releases the recorder, turns voice back on and resets the display to the full
        // length.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(voiceReceiving());
        assertEquals("00:00:10", timeText());

        click(R.id.cameraShootButton);
        // A third press records again with a new recorder.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
    }

    @Test
    public void recordingStopsByItselfWhenTimeIsUp() throws Exception {
        launch();
        click(R.id.cameraSwitchModeButton);
        click(R.id.cameraShootButton);
        ShadowMediaRecorder recorder = recorder();

        // The 10 s recording ends by itself within waitFor's limit of about 15 s.
        waitFor(() -> recorder.getState() == ShadowMediaRecorder.STATE_RELEASED);
        assertEquals(R.drawable.camera_signal_normal, art(activity.findViewById(R.id.cameraRecordSignal)));
        assertTrue(voiceReceiving());
    }

    private void assertShootFailsAndLeavesThePageReady() {
        // Clears any earlier toast so that only this shot's toast is read.
        ShadowToast.reset();
        click(R.id.cameraShootButton);
        assertEquals("prepare video failed", ShadowToast.getTextOfLatestToast());
        // The page drops the failed recorder and returns the signal and voice to their idle state.
        assertNull(ReflectionHelpers.getField(activity, "mMediaRecorder"));
        assertEquals(R.drawable.camera_signal_normal, art(activity.findViewById(R.id.cameraRecordSignal)));
        assertTrue(voiceReceiving());
    }

    @Test
    @Config(shadows = BrokenRecorder.class)
    public void recorderThatFailsLeavesThePageReady() throws Exception {
        launch();
        click(R.id.cameraSwitchModeButton);

        // No storage for the video: a file stands where its folder goes.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "selftimer");
        // A plain file in the folder's place means the folder can't be made, so getOutputMediaFile
        // returns null.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        assertShootFailsAndLeavesThePageReady();

        // With the file gone the folder can be made again, leaving the broken prepare as the
        // failure.
        assertTrue(folder.delete());
        assertShootFailsAndLeavesThePageReady();
    }

    @Test
    @Config(shadows = ScannerShadow.class)
    public void thumbnailOpensTheLastVideoAfterTheScan() throws Exception {
        launch();
        click(R.id.cameraSwitchModeButton);
        click(R.id.cameraShootButton);
        File video = new File(recorder().getOutputPath());
        // The shadow recorder writes nothing, so the test creates the file that the last-video
        // lookup needs.
        assertTrue(video.createNewFile());
        click(R.id.cameraShootButton);

        click(R.id.cameraThumbnailButton);
        // The scan is for the last recorded video, and completing it opens the viewer with the
        // video's media store uri.
        assertEquals(video.getAbsolutePath(), ScannerShadow.scannedPaths[0]);
        Uri uri = ScannerShadow.complete(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4");
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(uri, viewer.getData());
    }
}
