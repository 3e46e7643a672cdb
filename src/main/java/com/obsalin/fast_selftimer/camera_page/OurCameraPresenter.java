/*
 * Drives the camera page. The activity forwards lifecycle events and button clicks to the when*
 * methods, and the presenter answers by calling the activity's do* methods. A single CameraState
 * decides which camera is open and which moves are allowed. Photo mode uses SHOOT_READY and
 * SHOOTING, video mode uses RECORD_READY and RECORDING, and the state changes only inside
 * cameraChangeToState or the constructor. Most click handlers take a lock that disables every
 * button, so taps during a handler are dropped. Grid, shutter-sound and forced-focus flags are
 * loaded from SettingsModel and written back on each toggle.
 */
package com.obsalin.fast_selftimer.camera_page;

import android.os.Handler;
import android.util.Log;

import com.obsalin.fast_selftimer.R;
import com.obsalin.fast_selftimer.model.SettingsModel;

public class OurCameraPresenter {
    private static final String TAG = "OurCameraPresenter";

    /**
     * The delays in seconds that the photo timer cycles through; 0 means shoot at once.
     */
    public final static int SHOOT_TIMER_COUNT_0 = 0;
    public final static int SHOOT_TIMER_COUNT_2 = 2;
    public final static int SHOOT_TIMER_COUNT_5 = 5;
    public final static int SHOOT_TIMER_COUNT_10 = 10;

    /**
     * Camera positions passed to the activity's open and existence checks.
     */
    public final static int CAMERA_FACING_BACK = 0;
    public final static int CAMERA_FACING_FRONT = 1;

    private OurCameraActivity view;

    private CameraState mCameraState;
    /**
     * Holds one of the CAMERA_FACING constants; it is chosen in whenPageCreate and changed only by
     * switchCamera.
     */
    private int mCameraPosition;

    private boolean mIsVideoMode;
    /**
     * The last rotation the activity reported, reapplied whenever the photo camera is reopened.
     */
    private int mLastOrientation;
    private boolean mIsGirdLineShow;
    private boolean mIsShutterSoundOpen;
    private boolean mIsForceFocusOpen;

    private int mShootTimerCount;
    /**
     * True while no click handler holds the button lock.
     */
    private boolean mIsButtonClickEnable;

    /**
     * Allowed moves, as coded in cameraChangeToState: CLOSE to either ready state, SHOOT_READY to
     * CLOSE, SHOOTING or RECORD_READY, SHOOTING back to SHOOT_READY, RECORD_READY to CLOSE,
     * RECORDING or SHOOT_READY, and RECORDING back to RECORD_READY.
     */
    public enum CameraState {
        CLOSE,
        SHOOT_READY,
        SHOOTING,
        RECORD_READY,
        RECORDING,
    }

    public OurCameraPresenter(OurCameraActivity camera) {
        mIsVideoMode = false;
        mCameraState = CameraState.CLOSE;
        mLastOrientation = 0;
        mIsGirdLineShow = false;
        mIsShutterSoundOpen = true;
        mIsForceFocusOpen = false;

        mShootTimerCount = SHOOT_TIMER_COUNT_0;
        mIsButtonClickEnable = true;

        view = camera;

        // The defaults set above are replaced by the stored settings, so they only matter if the
        // model's getters fall back to them.
        SettingsModel settingsModel = new SettingsModel(camera);
        mIsGirdLineShow = settingsModel.getIsGirdShow();
        mIsShutterSoundOpen = settingsModel.getIsShutterSoundOpen();
        mIsForceFocusOpen = settingsModel.getIsForceFocusOpen();
    }

    public void whenPageCreate() {
        if(!view.doPageCheckEnviromentOk()) {
            view.doPageShowDialogNotSupport();
            view.doPageBack();
            return;
        }

        // The front camera is preferred; the back one is used only when no front camera exists,
        // and the page closes when neither does.
        if(view.doCameraExistFacing(CAMERA_FACING_FRONT)) {
            mCameraPosition = CAMERA_FACING_FRONT;
        } else if(view.doCameraExistFacing(CAMERA_FACING_BACK)) {
            mCameraPosition = CAMERA_FACING_BACK;
        } else {
            view.doPageShowDialogNotSupport();
            view.doPageBack();
            return;
        }

        view.doPageInitUi();
    }

    /**
     * The camera is reopened in the mode that was active before the pause, since mIsVideoMode
     * survives the CLOSE state.
     */
    public void whenPageResume() {
        CameraState state;
        if(mIsVideoMode)
            state = CameraState.RECORD_READY;
        else
            state = CameraState.SHOOT_READY;

        if(cameraChangeToState(state))
            viewPageRefreshUi();
        else {
            Log.w(TAG, "open camera failed, state = " + mCameraState);
            view.doPageShowDialogNotSupport();
        }
    }

    public void whenPagePause() {
        if(!cameraChangeToState(CameraState.CLOSE))
            Log.w(TAG, "close camera failed, state = " + mCameraState);
    }

    public void whenBackClick() {
        if(!getButtonClickLock())
            return;

        // Leaving is allowed only in a ready state, so a running shot or recording is never cut
        // off by the back button.
        if(mCameraState == CameraState.SHOOT_READY || mCameraState == CameraState.RECORD_READY)
            view.doPageBack();
        else
            view.doPageShowCameraBusy();

        releaseButtonClickLock();
    }

    public void whenSwitchCameraClick() {
        if (!getButtonClickLock())
            return;

        // Picks the other facing, but only if the device has it; a single-camera device gets the
        // not-supported dialog instead.
        int targetPositon;
        if(mCameraPosition == CAMERA_FACING_BACK && view.doCameraExistFacing(CAMERA_FACING_FRONT)) {
            targetPositon = CAMERA_FACING_FRONT;
        } else if(mCameraPosition == CAMERA_FACING_FRONT && view.doCameraExistFacing(CAMERA_FACING_BACK)) {
            targetPositon = CAMERA_FACING_BACK;
        } else {
            view.doPageShowDialogNotSupport();
            releaseButtonClickLock();
            return;
        }

        view.doBusyFrameShow(true, view.getResources().getDrawable(R.drawable.camera_busy_switch));

        // The switch is posted 10 ms later, which lets the busy frame draw before the slow close
        // and reopen run on the same thread.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                switchCamera(targetPositon);
            }
        };
        handler.postDelayed(runnable, 10);

        // The lock is released right after posting, before switchCamera has run.
        releaseButtonClickLock();
    }

    private void switchCamera(int targetPosition) {
        // Closes first, then reopens in the current mode at the new position. The busy frame is
        // hidden only when the reopen succeeds.
        if(cameraChangeToState(CameraState.CLOSE)) {
            mCameraPosition = targetPosition;
            if(mIsVideoMode) {
                if(cameraChangeToState(CameraState.RECORD_READY)) {
                    viewPageRefreshUi();
                    view.doBusyFrameShow(false, null);
                }
            } else {
                if(cameraChangeToState(CameraState.SHOOT_READY)) {
                    viewPageRefreshUi();
                    view.doBusyFrameShow(false, null);
                }
            }
        } else {
            Log.w(TAG, "switch camera failed, state = " + mCameraState);
        }
    }

    public void whenFlashModeClick() {
        if (!getButtonClickLock())
            return;

        view.doCameraSetNextFlashMode();
        view.doFlashButtonRefreshUi();

        releaseButtonClickLock();
    }

    public void whenVideoCountClick() {
        view.doVideoSetNextVideoCount();
        view.doVideoCountButtonRefreshUi();
    }

    public void whenThumbnailClick() {
        if (!getButtonClickLock())
            return;

        if(mCameraState == CameraState.RECORD_READY)
            view.doPageGotoVideoReviewPage();
        else if(mCameraState == CameraState.SHOOT_READY)
            view.doPageGotoPictureReviewPage();

        releaseButtonClickLock();
    }

    public void whenShootClick() {
        if (!getButtonClickLock())
            return;

        if(mIsVideoMode) {
            // Acts as a toggle: from RECORD_READY the first call starts recording. From RECORDING
            // that call is refused, so the second call stops it and refreshes the count and
            // thumbnail.
            if(cameraChangeToState(CameraState.RECORDING)) {
                view.doShootButtonRefreshUi(mCameraState);
            } else if(cameraChangeToState(CameraState.RECORD_READY)) {
                view.doShootButtonRefreshUi(mCameraState);
                view.doVideoCountButtonRefreshUi();
                view.doThumbnailImageRefreshUi(mCameraState);
            } else {
                Log.e(TAG, "recording state error, state = " + mCameraState);
            }
        } else {
            // Photo mode moves to SHOOTING and asks the activity for an immediate or delayed shot.
            // whenPictureHasBeenTaken later brings the state back to SHOOT_READY.
            if(cameraChangeToState(CameraState.SHOOTING)) {
                if (mShootTimerCount == SHOOT_TIMER_COUNT_0)
                    view.doCameraTakePhoto();
                else
                    view.doCameraTakePhoto(mShootTimerCount);
            }
        }

        releaseButtonClickLock();
    }

    public void whenZoomInClick() {
        view.doPreviewZoomIn();
    }

    public void whenZoomOutClick() {
        view.doPreviewZoomOut();
    }

    public void whenPictureHasBeenTaken() {
        // Leaving SHOOTING also makes cameraChangeToState reapply the flash parameters.
        if(cameraChangeToState(CameraState.SHOOT_READY))
            view.doThumbnailImageAnimation();
        else
            Log.w(TAG, "open camera failed, state = " + mCameraState);
    }

    public void whenPageOrientationChange(int orientation) {
        // Rotation is frozen while recording so the clip keeps one orientation, and a repeated
        // value is skipped.
        if((mIsVideoMode && mCameraState == CameraState.RECORDING) || mLastOrientation == orientation)
            return;
        mLastOrientation = orientation;
        view.doCameraSetRotation(orientation);
    }

    public void whenVideoClick() {
        if (!getButtonClickLock())
            return;

        // Acts as a mode toggle: from SHOOT_READY the first call moves to video. From RECORD_READY
        // that move is refused, so the second call returns to photo. In SHOOTING or RECORDING both
        // are refused and nothing changes.
        if(cameraChangeToState(CameraState.RECORD_READY))
            viewPageRefreshUi();
        else if(cameraChangeToState(CameraState.SHOOT_READY))
            viewPageRefreshUi();

        releaseButtonClickLock();
    }

    public void whenSettingsClick() {
        if (!getButtonClickLock())
            return;

        view.doSettingsPopViewShow(true);

        releaseButtonClickLock();
    }

    public void whenSettingsPopDismiss() {
        if (!getButtonClickLock())
            return;

        view.doSettingsPopViewShow(false);

        releaseButtonClickLock();
    }

    public boolean getIsGirdLineShow() { return mIsGirdLineShow; }
    public boolean getIsShootSoundOpen() { return mIsShutterSoundOpen; }
    public boolean getIsForceFocusOpen() { return mIsForceFocusOpen; }

    public void whenIsGirdLineShowClick() {
        if (!getButtonClickLock())
            return;

        // Each settings toggle flips the cached flag, stores it through a fresh SettingsModel,
        // then tells the activity to redraw that option.
        mIsGirdLineShow = !mIsGirdLineShow;

        SettingsModel settingsModel = new SettingsModel(view);
        settingsModel.setIsGirdShow(mIsGirdLineShow);

        view.doIsGirdLineShowPropertyChange();

        releaseButtonClickLock();
    }

    public void whenShootSoundClick() {
        if (!getButtonClickLock())
            return;

        mIsShutterSoundOpen = !mIsShutterSoundOpen;

        SettingsModel settingsModel = new SettingsModel(view);
        settingsModel.setIsShutterSoundOpen(mIsShutterSoundOpen);

        view.doShootSoundPropertyChange();

        releaseButtonClickLock();
    }

    public void whenForceFocusClick() {
        if (!getButtonClickLock())
            return;

        mIsForceFocusOpen = !mIsForceFocusOpen;

        SettingsModel settingsModel = new SettingsModel(view);
        settingsModel.setIsForceFocusOpen(mIsForceFocusOpen);

        view.doIsForceFocusPropertyChange();

        releaseButtonClickLock();
    }

    public void whenShootTimerButton() {
        if (!getButtonClickLock())
            return;

        // The same button sets the clip count in video mode and the timer delay in photo mode.
        if(mIsVideoMode)
            whenVideoCountClick();
        else {
            int count = getNextTimerCountAndSet();
            view.doShootTimerButtonRefresh(count);
        }

        releaseButtonClickLock();
    }

    public int getShootTimerCount() {
        return mShootTimerCount;
    }

    /**
     * Steps through the cycle 0, 2, 5, 10 and back to 0, for example 5 becomes 10 and 10 becomes
     * 0. Any other value is left as it is and returned.
     */
    public int getNextTimerCountAndSet() {
        if(mShootTimerCount == SHOOT_TIMER_COUNT_0)
            mShootTimerCount = SHOOT_TIMER_COUNT_2;
        else if(mShootTimerCount == SHOOT_TIMER_COUNT_2)
            mShootTimerCount = SHOOT_TIMER_COUNT_5;
        else if(mShootTimerCount == SHOOT_TIMER_COUNT_5)
            mShootTimerCount = SHOOT_TIMER_COUNT_10;
        else if(mShootTimerCount == SHOOT_TIMER_COUNT_10)
            mShootTimerCount = SHOOT_TIMER_COUNT_0;

        return mShootTimerCount;
    }

    /**
     * Returns true only for a listed move; any other pair returns false and leaves the state as it
     * was. Switching between photo and video always closes the current camera before opening the
     * other kind.
     */
    private boolean cameraChangeToState(CameraState targetState) {
        switch (mCameraState) {
            case CLOSE:
                if(targetState == CameraState.SHOOT_READY) {
                    if(view.doCameraOpen(mCameraPosition)) {
                        // The photo camera gets the last known rotation again because reopening
                        // loses it.
                        view.doCameraSetRotation(mLastOrientation);
                        mIsVideoMode = false;
                        mCameraState = CameraState.SHOOT_READY;
                        return true;
                    }
                } else if(targetState == CameraState.RECORD_READY) {
                    if(view.doVideoCameraOpen(mCameraPosition)) {
                        mIsVideoMode = true;
                        mCameraState = CameraState.RECORD_READY;
                        return true;
                     }
                }
                break;
            case SHOOT_READY:
                if(targetState == CameraState.CLOSE) {
                    view.doCameraClose();
                    mCameraState = CameraState.CLOSE;
                    return true;
                } else if(targetState == CameraState.SHOOTING) {
                    mCameraState = CameraState.SHOOTING;
                    return true;
                } else if(targetState == CameraState.RECORD_READY) {
                    view.doCameraClose();
                    if(view.doVideoCameraOpen(mCameraPosition)) {
                        mIsVideoMode = true;
                        mCameraState = CameraState.RECORD_READY;
                        return true;
                    }
                }
                break;
            case SHOOTING:
                if(targetState == CameraState.SHOOT_READY) {
                    view.doCameraSetFlashParameters();
                    mCameraState = CameraState.SHOOT_READY;
                    return true;
                }
                break;
            case RECORD_READY:
                if(targetState == CameraState.CLOSE) {
                    view.doCameraClose();
                    mCameraState = CameraState.CLOSE;
                    return true;
                } else if(targetState == CameraState.RECORDING) {
                    // Returns true even when the recorder does not start, leaving the state at
                    // RECORD_READY.
                    if(view.doVideoRecordStart())
                        mCameraState = CameraState.RECORDING;
                    return true;
                } else if(targetState == CameraState.SHOOT_READY) {
                    view.doCameraClose();
                    if(view.doCameraOpen(mCameraPosition)) {
                        view.doCameraSetRotation(mLastOrientation);
                        mIsVideoMode = false;
                        mCameraState = CameraState.SHOOT_READY;
                        return true;
                    }
                }
                break;
            case RECORDING:
                if(targetState == CameraState.RECORD_READY) {
                    view.doVideoRecordStop();
                    mCameraState = CameraState.RECORD_READY;
                    return true;
                }
                break;
        }
        return false;
    }

    private void viewPageRefreshUi() {
        // The shared timer button shows the clip count in video mode and the delay in photo mode.
        if(mIsVideoMode)
            view.doVideoCountButtonRefreshUi();
        else
            view.doShootTimerButtonRefresh(mShootTimerCount);

        view.doFlashButtonRefreshUi();

        view.doShootButtonRefreshUi(mCameraState);
        view.doVideoButtonRefreshUi(mCameraState);
        view.doThumbnailImageRefreshUi(mCameraState);
    }

    /**
     * Synchronized test-and-set: only the first caller gets true and disables every button. A
     * caller that gets false must return without releasing the lock.
     */
    private synchronized boolean getButtonClickLock() {
        if(mIsButtonClickEnable) {
            mIsButtonClickEnable = false;
            view.doAllButtonSetEnable(false);
            return true;
        }
        return false;
    }

    /**
     * Turns the buttons back on; every handler that took the lock calls this on each of its exit
     * paths.
     */
    private synchronized void releaseButtonClickLock() {
        mIsButtonClickEnable = true;
        view.doAllButtonSetEnable(true);
    }
}
