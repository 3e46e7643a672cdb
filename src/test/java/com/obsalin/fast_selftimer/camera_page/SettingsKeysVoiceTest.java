/*
 * Checks the settings popup, the back key, voice results and the page's static entry points. The
 * settings toggles keep their state after the page is destroyed and launched again. The back key
 * asks for a second press, refuses while recording and then leaves. Voice results and the static
 * calls act only while the page is resumed.
 */
package com.obsalin.fast_selftimer.camera_page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.obsalin.fast_selftimer.R;
import com.obsalin.fast_selftimer.model.SettingsModel;

public class SettingsKeysVoiceTest extends CameraPageTestBase {

    private PopupWindow openSettings() {
        click(R.id.cameraSettingsButton);
        // The popup is read from the page's private field after the click has shown it.
        return ReflectionHelpers.getField(activity, "mSettingsPopupWindow");
    }

    private void pressBack() {
        // Sends both the down and the up event, as a real key press does.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private int zoomArt() {
        return art(activity.findViewById(R.id.cameraZoomLevelImageView));
    }

    /**
     * Starting state: grid off, shutter sound on and forced focus off; each click flips one toggle
     * and its art.
     */
    @Test
    public void settingsToggleShowTheirStateAndAreKept() {
        launch();
        PopupWindow pop = openSettings();
        View content = pop.getContentView();
        assertTrue(pop.isShowing());
        assertEquals(R.drawable.camera_setting_working, art(activity.findViewById(R.id.cameraSettingsButton)));
        assertEquals(R.drawable.camera_settings_close, art(content.findViewById(R.id.settingsShowGird)));
        assertEquals(R.drawable.camera_settings_open, art(content.findViewById(R.id.settingsShootSound)));
        assertEquals(R.drawable.camera_settings_close, art(content.findViewById(R.id.settingsForceFocus)));

        content.findViewById(R.id.settingsShowGird).performClick();
        content.findViewById(R.id.settingsShootSound).performClick();
        content.findViewById(R.id.settingsForceFocus).performClick();
        assertEquals(R.drawable.camera_settings_open, art(content.findViewById(R.id.settingsShowGird)));
        assertEquals(R.drawable.camera_settings_close, art(content.findViewById(R.id.settingsShootSound)));
        assertEquals(R.drawable.camera_settings_open, art(content.findViewById(R.id.settingsForceFocus)));
        // The grid toggle shows or hides the grid over the preview at once.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cameraGirdLineImageView).getVisibility());

        pop.dismiss();
        idle();
        // Dismissing the popup returns the settings button to its normal art.
        assertEquals(R.drawable.camera_setting_normal, art(activity.findViewById(R.id.cameraSettingsButton)));

        // The page is destroyed and a new one launched, so the states seen afterwards come from
        // the stored settings.
        controller.pause().stop().destroy();
        launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cameraGirdLineImageView).getVisibility());
        content = openSettings().getContentView();
        assertEquals(R.drawable.camera_settings_close, art(content.findViewById(R.id.settingsShootSound)));
        assertEquals(R.drawable.camera_settings_open, art(content.findViewById(R.id.settingsForceFocus)));
    }

    @Test
    public void backAsksAgainRefusesWhileBusyAndThenLeaves() throws Exception {
        launch();
        // A press within 2 s of the page's start counts as a second one.
        Thread.sleep(2100);
        // Switches to video and starts a recording, which makes the page busy.
        click(R.id.cameraSwitchModeButton);
        click(R.id.cameraShootButton);

        pressBack();
        assertEquals(activity.getString(R.string.camera_common_press_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press while recording is refused with the busy toast and the page stays.
        pressBack();
        assertEquals(activity.getString(R.string.camera_camera_is_busy), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Stops the recording; this press follows the refused one within 2 s, so it counts as the
        // second and the page finishes.
        click(R.id.cameraShootButton);
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void voiceWordsActOnlyWhileResumed() {
        // The shutter sound is off so that the voice shot writes its file during idle.
        new SettingsModel(context).setIsShutterSoundOpen(false);
        launch();
        assertTrue(voiceReceiving());

        // Result 0 shoots, 2 zooms in and 3 zooms out; result 7 is sent before result 1, and the
        // face switch from 1 still happens after 10 ms.
        activity.onShowResult(0);
        idle();
        assertEquals(1, mediaFiles(".jpg").length);
        activity.onShowResult(2);
        assertEquals(R.drawable.camera_zoom_line_1, zoomArt());
        activity.onShowResult(3);
        assertEquals(R.drawable.camera_zoom_line_0, zoomArt());
        activity.onShowResult(7);
        activity.onShowResult(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(BACK_ID, ShadowCamera.getLastOpenedCameraId());

        // Pausing stops voice receiving, and a shot word sent afterwards writes no new file.
        controller.pause();
        assertFalse(voiceReceiving());
        activity.onShowResult(0);
        idle();
        assertEquals(1, mediaFiles(".jpg").length);
    }

    @Test
    public void outsideCallsActOnlyOnTheResumedPage() {
        launch();
        // While paused the static calls change nothing, so after resume the zoom is still level 0.
        controller.pause();
        OurCameraActivity.takePhoto();
        OurCameraActivity.zoomIn();
        OurCameraActivity.zoomOut();
        OurCameraActivity.changeCamera();
        idle();

        controller.resume();
        assertEquals(R.drawable.camera_zoom_line_0, zoomArt());
        OurCameraActivity.zoomIn();
        assertEquals(R.drawable.camera_zoom_line_1, zoomArt());

        // After destroy a static zoom call does not throw, and gotoOurCameraActivity starts the
        // page from the given context.
        controller.pause().stop().destroy();
        OurCameraActivity.zoomIn();
        OurCameraActivity.gotoOurCameraActivity(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OurCameraActivity.class.getName(), started.getComponent().getClassName());
    }
}
