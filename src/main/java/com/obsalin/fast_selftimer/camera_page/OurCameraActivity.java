/*
 * Runs a self-timer camera page on the legacy android.hardware.Camera API. The Activity forwards
 * clicks, keys, orientation changes and wmHelper word results to an OurCameraPresenter, and its
 * public do* methods open and configure the camera, take photos, record video and refresh widgets.
 * State lives in fields: mCamera, mSurfaceView, the zoom level, the flash mode, the video
 * countdown, and mLastPicFile, which picture saves and thumbnail lookups both update. Camera
 * callbacks run autofocus, then takePicture, then saveToSdCard, then notify the presenter. Timers
 * post to Handlers so countdown updates land on the UI thread, and a static mOurInstance lets
 * static entry points reach the page while it is resumed.
 */
package com.obsalin.fast_selftimer.camera_page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ifly.engine.IflyWmHelper;
import com.obsalin.fast_selftimer.R;
import com.obsalin.fast_selftimer.camera_page.OurCameraPresenter.CameraState;
import com.obsalin.fast_selftimer.utility.OurCameraUtility;
import com.obsalin.fast_selftimer.utility.UiUtility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The Class OurCameraActivity, provides a page for selftimer camera operation.
 * <ul>
 * <li>presenter, logic for this page.
 * <li>mSurfaceView, a {@link CameraSurfaceView}.
 * <li>mCamera, camera for open.
 * <li>mCameraPosition, current camera position.
 * <li>mPicSubDir, save last picture to this directory.
 * <li>mLastPicFile, last picture full path.
 * <li>foregroundImageView, used to show shoot picture.
 * <li>mSettingsPopupWindow, {@link PopupWindow} for settings.
 * </ul>
 */
public class OurCameraActivity extends Activity implements View.OnClickListener, IflyWmHelper.IflyWmListener {

  // Log tag, for log.
  private static String TAG = OurCameraPresenter.class.getSimpleName();

  private final int COLOR_TRANSFORM_BLACK = 0x7F000000;

    //屏幕旋转监听
    private CameraOrientationEventListener orientationEventListener;

  // Max zoom level.
  private static final int mZoomMaxLevel = 5;
  // Id for prepare ui.
  private static final int ID_BOTTOM_LAYOUT = 1001;
  private static final int ID_TOP_LAYOUT = 1002;
  private static final String IMAGE_DIR     = "image/camera";
  /**
   * Sub-directory name handed to OurCameraUtility for photo and video output files and for finding
   * the latest saved file.
   */
  private static final String mPicSubDir  = "selftimer";
  /**
   * Self-timer ticks above this count pass without showing a digit. With a 10 second delay the
   * overlay first shows "5".
   */
  private static final int TIMER_CLOCK_START_NUM = 5;
  /**
   * Message code for a normal tick. mVideoCountHandler treats code 2 as "recording time is up",
   * and mTakePhotoHandler ignores the code and counts any message as a tick.
   */
  private static final int TIMER_WORKING = 1;
  /**
   * Recording durations in seconds. doVideoSetNextVideoCount cycles through these four in this
   * order.
   */
  private static final int VIDEO_COUNT_10 = 10;
  private static final int VIDEO_COUNT_15 = 15;
  private static final int VIDEO_COUNT_30 = 30;
  private static final int VIDEO_COUNT_180 = 180;

    // Whether external calls are handled, true while the page is resumed.
    private boolean mIsReceiveCall;

  // Presenter
  private OurCameraPresenter presenter = null;
  /**
   * Set in onCreate and cleared in onDestroy. The static entry points use it only when
   * mIsReceiveCall is also true, which means between onResume and onPause.
   */
  private static OurCameraActivity  mOurInstance = null;
  // Real camera objects.
  private Camera                    mCamera = null;
  private CameraSurfaceView         mSurfaceView = null;
  /**
   * Holds a Camera.CameraInfo facing value produced by convertPositionToCameraPosition, not the
   * presenter's own position constant.
   */
  private            int            mCameraPosition = 0;
  /**
   * Index from 0 to mZoomMaxLevel. getZoomValueByLevel maps it to a real zoom step within
   * 0..mMaxZoomValue, which comes from params.getMaxZoom().
   */
  private            int            mZoomLevel;
  private            int            mMaxZoomValue;
  /**
   * Current flash mode string. setCameraParameters and setVideoCameraParameters reset it on every
   * camera open, and doCameraSetNextFlashMode advances it.
   */
  private            String         mFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
  /**
   * Becomes false when continuous-picture focus is active, so doCameraTakePhoto then shoots
   * without an explicit autoFocus round trip.
   */
  private            boolean        mNeedAotuFocus = true;
  /**
   * mVideoCountUserSet is the chosen recording length. mVideoCount is the running countdown during
   * a recording and is reset to the chosen length when the recording ends.
   */
  private            int            mVideoCountUserSet  = VIDEO_COUNT_10;
  private            int            mVideoCount  = VIDEO_COUNT_10;
  /**
   * Shared by the recording countdown and the self-timer photo countdown. Each start replaces the
   * reference, so only the most recently started timer can be cancelled through it.
   */
  private            Timer          mVideoCountTimer = null;


  // Ui widget for options.
  private       MediaRecorder     mMediaRecorder;
  private       Button            shootTimerButton;
  private       Button            switchCameraButton;
  private       Button            flashModeButton;
  private       Button            shootButton;
  private       Button            videoModeButton;
  private       Button            settingsButton;
  private       ImageView         thumbnailsImageView;
  private       PopupWindow       mSettingsPopupWindow;
  private       ImageView         foregroundImageView;
  private       ImageView         busyImageView        = null;
  private       TextView          videoTimeText;
  private       LinearLayout      videoTimeLinear;
  private       ImageView         videoTimeSignal;
  /**
   * Latest media file known to the page. saveToSdCard and both thumbnail lookups set it, and the
   * two review pages open it.
   */
  private       File              mLastPicFile;
  /**
   * Preview height divided by width in the camera's own orientation. For example 1080/1440 = 0.75.
   * surfaceSetWidthAndHeight uses it to size the surface.
   */
  private       float             mDisplayWidthHeightRate;
  /**
   * Time of the last back press that showed the "press again" toast. It starts at page creation.
   */
  private       Date              lastBackPressTime    = new Date();

  /**
   * Receiving starts in onResume, stops in onPause, and is also paused for the length of a video
   * recording.
   */
  private IflyWmHelper wmHelper;

    /**
     * Call back definition. AutoFocusCallback, take photo when autofocus success.
     */
    private Camera.AutoFocusCallback mAutoFocusCallback       = new Camera.AutoFocusCallback() {
    	@Override
        public void onAutoFocus(boolean success, Camera camera) {
            // The success flag is not checked, so the picture is taken even when focusing fails.
            cameraTakePicture();
        }
    };

    /**
     * Call back definition. PictureCallback, save photo to sdcard.
     * and refresh ourCameraSurfaceView, in order to prepare for next shoot.
     */
    private Camera.PictureCallback           mPictureCallBack     = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            // Saving first means mLastPicFile already points at the new file when the presenter is
            // notified below.
            saveToSdCard(null, data);
            // Refresh surface when picture has been taken.
            mSurfaceView.surfaceChanged(       mSurfaceView.mHolder,          0,          0,          0);
            // The presenter is told last, after the JPEG has been written or its write has failed
            // and been logged.
            presenter.whenPictureHasBeenTaken();
        }
    };

    /**
     * Call back definition. ShutterCallback, report save status to ui.
     */
    private Camera.ShutterCallback           mShutterCallback     = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            // onShutter runs before onPictureTaken names the new file, so the folder it goes to is
            // shown.
            String fullPath = OurCameraUtility.getMediaDir(mPicSubDir).getAbsolutePath();
            Toast toast =
                Toast.makeText(getApplicationContext(),
                    "Save to \"" + fullPath + "\"", Toast.LENGTH_SHORT);
            toast.show();
        }
    };

    /**
     * Receives ticks from the recording TimerTask, which runs on the Timer's thread, so the text
     * view is touched only on the main thread.
     */
    private Handler mVideoCountHandler = new Handler() {
	    @Override
		public void handleMessage(Message msg) {
	        switch (msg.what) {
		        case TIMER_WORKING:
		        	// Formats the seconds left as hours, minutes and seconds with the hour fixed
		        	// at 00. For example mVideoCount 75 shows "00:01:15".
		        	videoTimeText.setText(String.format("00:%02d:%02d", mVideoCount / 60, mVideoCount % 60));
		        	break;
		        // Code 2 is posted by the recording TimerTask in doVideoRecordStart once the count
		        // has reached zero.
		        case 2:
		            // Recording time is up.
		            mVideoCountTimer.cancel();
		            // The reference is cleared here, which is why doVideoRecordStop checks it for
		            // null.
		            mVideoCountTimer = null;
	    			// Ending the recording goes through the presenter's shoot handler, the same
	    			// path a manual shoot click takes while recording.
	    			presenter.whenShootClick();
		        	break;
		        default:
		        	break;
	        }
	    }
	};
    
    /**
     * Last orientation given to doCameraSetRotation. prepareVideoRecorder reuses it for the
     * recording orientation hint.
     */
    private int        mCurrentRotation = 0;
    
	/**
	 * Drives the self-timer: doCameraTakePhoto(int) posts one message per second, starting
	 * immediately. With a delay of 2, the first tick shows "2" and leaves 1, the second shows "1"
	 * and leaves 0, and the third hides the digit and shoots, about 2 seconds after the start.
	 */
	private Handler mTakePhotoHandler = new Handler() {
	    @Override
		public void handleMessage(Message msg) {
    		// While ticks remain, the count drops by one per message, and the digit is shown only
    		// once the count is at or below TIMER_CLOCK_START_NUM.
    		if (mCurrentShootTimerCount > 0) {
    			if (mCurrentShootTimerCount <= TIMER_CLOCK_START_NUM) {
		    		TextView textView = findViewById(R.id.cameraFullForegroundTextView);
		    		textView.setText("" + mCurrentShootTimerCount);
		    		textView.setVisibility(View.VISIBLE);
    			}
    			-- mCurrentShootTimerCount;
    		} else {
    			TextView textView = findViewById(R.id.cameraFullForegroundTextView);
    			textView.setVisibility(View.INVISIBLE);
	            // Cancelling here stops further ticks. Without it the handler would keep reaching
	            // the zero branch and shoot once per second.
	            mVideoCountTimer.cancel();
	            mVideoCountTimer = null;
    			doCameraTakePhoto();
    			// Puts the timer button back to the presenter's configured delay after the
    			// countdown.
    			doShootTimerButtonRefresh(presenter.getShootTimerCount());
    		}
	    }
	};
    /**
     * Seconds left on the self-timer. It is written by doCameraTakePhoto(int) and read and
     * decremented only in mTakePhotoHandler.
     */
    private int              mCurrentShootTimerCount = 0;

    /**
     * go to this page.
     * @param context current context.
     */
    public static void gotoOurCameraActivity(Context context) {
        Intent intent = new Intent(context, OurCameraActivity.class);
        context.startActivity(intent);
    }

  /**
   * 拍照，供外部使用
   */
  public static void takePhoto() {
    // Callers may be on any thread, so the presenter call is posted to the UI thread. When no page
    // exists or the page is not resumed, the call is dropped silently.
    if (mOurInstance != null && mOurInstance.mIsReceiveCall) {
      mOurInstance.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mOurInstance.presenter.whenShootClick();
        }
      });
    }
  }

  /**
   * 放大相机，供外部使用
   */
  public static void zoomIn() {
    // Same guard and UI-thread posting as takePhoto, routed to the presenter's zoom-in handler.
    if (mOurInstance != null && mOurInstance.mIsReceiveCall) {
      mOurInstance.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mOurInstance.presenter.whenZoomInClick();
        }
      });
    }
  }

  /**
   * 缩小相机preview，供外部使用
   */
  public static void zoomOut() {
    // Same guard and UI-thread posting as takePhoto, routed to the presenter's zoom-out handler.
    if (mOurInstance != null && mOurInstance.mIsReceiveCall) {
      mOurInstance.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mOurInstance.presenter.whenZoomOutClick();
        }
      });
    }
  }

  /**
   * 切换相机位置，供外部使用
   */
  public static void changeCamera() {
    // Same guard and UI-thread posting as takePhoto, routed to the presenter's camera switch
    // handler.
    if (mOurInstance != null && mOurInstance.mIsReceiveCall) {
      mOurInstance.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mOurInstance.presenter.whenSwitchCameraClick();
        }
      });
    }
  }

    /**
     * Inherited method. Called when activity start.
     * 1. Create OurCameraPresenter instance.
     * 2. Do presenter.whenPageCreate() to check environment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering the instance this early does not open the static entry points yet, because
        // mIsReceiveCall stays false until onResume.
        mOurInstance = this;
        orientationEventListener = new CameraOrientationEventListener(this);
        // The presenter must exist before any UI is built, because doPageInitUi reads
        // getShootTimerCount and getIsGirdLineShow from it.
        presenter = new OurCameraPresenter(this);
        presenter.whenPageCreate();


        // Only constructed here. onResume initialises it and starts receiving.
        wmHelper = new IflyWmHelper(this);
    }

    /**
     * 当界面销毁时，清空该界面引用。
     */
    @Override
    protected void onDestroy() {
      // Clearing the static reference stops the static entry points from reaching a destroyed
      // page.
      mOurInstance = null;
      super.onDestroy();
    }

  /**
     * Inherited method. When activity start again, invoke this method.
     * Init wmHelper and start wmreceive.
     * Do presenter.whenPageResume() to make camera work.
     */
    @Override
    protected void onResume() {
        super.onResume();
        wmHelper.initWm();
        wmHelper.startWmReceive();
        orientationEventListener.enable();
        presenter.whenPageResume();
        // Set last, so external calls are accepted only after the presenter's resume work has run.
        mIsReceiveCall = true;
    }

    /**
     * Inherited method. When activity pause, invoke this method.
     * Stop wmreceive and uinit wm.
     * Do presenter.whenPagePause() to release camera.
     */
    @Override
    protected void onPause() {
        wmHelper.stopWmReceive();
        wmHelper.uninitWm();
        orientationEventListener.disable();
        // Cleared before the presenter's pause work, so no external call arrives while the camera
        // is being released.
        mIsReceiveCall = false;
        presenter.whenPagePause();
        super.onPause();
    }

    /**
     * Inherited method. Called by Android.
     * Notify presenter when back is pressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys are handled only while a camera is open and only on the first press, not on
        // auto-repeat. Otherwise they go straight to the default handling.
        if ((mCamera != null) && (event.getRepeatCount() == 0)) {
        	switch (keyCode) {
	        	case KeyEvent.KEYCODE_BACK:
		        	Date curDate = new Date();
		        	// Two-press exit: a second back press within 2000 ms of the toast press goes
		        	// to the presenter. For example, presses at 0 s and 1.5 s exit, while presses
		        	// at 0 s and 3 s show the toast twice.
		        	long interval = curDate.getTime() - lastBackPressTime.getTime();
		        	if (interval < 2000) {
				        presenter.whenBackClick();
				        return true;
		        	} else {
		        		lastBackPressTime = curDate;
		        		Toast.makeText(this, R.string.camera_common_press_again, Toast.LENGTH_LONG).show();
		        		return false;
		        	}
	        	case KeyEvent.KEYCODE_CAMERA:
	        		// The camera key does not return here, so after the presenter call it also
	        		// reaches super.onKeyDown.
	        		presenter.whenShootClick();
		        	break;
	        	default:
		        	break;
        	}
        }
        return super.onKeyDown(keyCode, event);
    }

    
    /**
     * Inherited method. Implementation of OnClickListener.
     * Notify presenter according to user's operation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        	case R.id.cameraSwitchBackButton:               // Click back.
        	    presenter.whenBackClick();
                break;
        	case R.id.cameraSwitchTimerButton:            // Click switch timer type.
        	    presenter.whenShootTimerButton();
        		break;
            case R.id.cameraSwitchFlashButton:            // Switch flash mode.
                presenter.whenFlashModeClick();
                break;
            case R.id.cameraSwitchFaceButton:                // Switch camera.
                presenter.whenSwitchCameraClick();
                break;
            case R.id.cameraSettingsButton:                // Settings.
                presenter.whenSettingsClick();
                break;

            // Click to show latest picture's thumbnails.
            case R.id.cameraThumbnailButton:
            	presenter.whenThumbnailClick();
                break;
            case R.id.cameraShootButton:
            	presenter.whenShootClick();
                break;
            case R.id.cameraSwitchModeButton:
                presenter.whenVideoClick();
                break;
            case R.id.cameraZoomInButton:
            	presenter.whenZoomInClick();
                break;
            case R.id.cameraZoomOutButton:
            	presenter.whenZoomOutClick();
                break;
            // Click settings: show/off grid line.
            case R.id.settingsShowGird:
                presenter.whenIsGirdLineShowClick();
                break;

            // Click settings: open/off shoot sound.
            case R.id.settingsShootSound:
                presenter.whenShootSoundClick();
                break;

            // Click settings: open/off force autofocus when shoot.
            case R.id.settingsForceFocus:
                presenter.whenForceFocusClick();
                break;
            default:
                break;
        }
    }

    /**
     * Do some check when page create. Check if camera is able to use.
     * @return true, camera is ok to use.
     */
    public boolean doPageCheckEnviromentOk() {
        // Returns false only when OurCameraUtility reports no camera hardware, and logs that case.
        boolean isOk = true;
        if (!OurCameraUtility.checkCameraHardware(this)) {
            Log.i(TAG, "No available camera");
            isOk = false;
        }
        
        return isOk;
    }

    /**
     * Perform basic ui initialization, make preparations for preperation.
     * Create FrameLayout, create CameraSurfaceView and place it in the layout.
     * create Button.
     * create Buttons placed.
     * save all references to member.
     */
    public void doPageInitUi() {
        // Create FrameLayout, for container of SurfaceView and side buttons.
        setContentView(R.layout.camera_page);
        FrameLayout surfaceParent = findViewById(R.id.cameraSurfaceParent);

        // Add SurfaceView to the Layout.
        CameraSurfaceView surfaceView = new CameraSurfaceView(this);
        FrameLayout.LayoutParams layoutParams =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        surfaceParent.addView(surfaceView, layoutParams);
        mSurfaceView = surfaceView;

        // Add side buttons to this layout.
        shootTimerButton = findViewById(R.id.cameraSwitchTimerButton);
        // The button must be found before this refresh, because the refresh writes its text and
        // background.
        doShootTimerButtonRefresh(presenter.getShootTimerCount());
        
        // The grid overlay starts in the state stored by the presenter.
        doGirdLineShow(presenter.getIsGirdLineShow());
        
        
        switchCameraButton = findViewById(R.id.cameraSwitchFaceButton);
        flashModeButton = findViewById(R.id.cameraSwitchFlashButton);
        settingsButton = findViewById(R.id.cameraSettingsButton);
        thumbnailsImageView = findViewById(R.id.cameraThumbnailImageView);
        shootButton = findViewById(R.id.cameraShootButton);
        videoModeButton = findViewById(R.id.cameraSwitchModeButton);

        videoTimeLinear = findViewById(R.id.cameraRecordTimePanel);
        videoTimeSignal = findViewById(R.id.cameraRecordSignal);
        videoTimeText = findViewById(R.id.cameraRecordTimeTextView);

        busyImageView = findViewById(R.id.cameraBusyFrame);
        foregroundImageView = findViewById(R.id.cameraFullForegroundImageView);
    }
    
    public void doPageShowDialogNotSupport() {
        Toast.makeText(this, "No available camera", Toast.LENGTH_SHORT).show();
    }

    public void doPageShowCameraBusy() {
        Toast.makeText(this, getString(R.string.camera_camera_is_busy), Toast.LENGTH_SHORT).show();
    }
   
    public void doPageBack() {
    	this.onBackPressed();
    }

    /**
     * Opens the camera at the presenter's position, applies photo parameters, sizes the surface
     * and restarts preview on it. Returns false and leaves mCamera null when opening fails.
     */
    public boolean doCameraOpen(int position) {
        boolean isOpened = false;

        // Get camera position.
        mCameraPosition = convertPositionToCameraPosition(position);

        // Open and save the camera, require access camera.
        mCamera = OurCameraUtility.getCameraInstanceByCameraPosition(mCameraPosition);

        // If camera openned, do working.
        if (mCamera != null) {
        	 // Set camera parameters according to the setting.
            setCameraParameters(mCamera);

            // Make setting take effect. Prepare for preview.
            // Note: must set after setCameraParameters !!!
            mSurfaceView.setCamera(mCamera);
	        // Depends on mDisplayWidthHeightRate, which setCameraParameters just computed, so this
	        // call must follow it.
	        surfaceSetWidthAndHeight(mDisplayWidthHeightRate);
            // Pushes the newly bound camera into the surface so preview starts at the surface's
            // current size.
            mSurfaceView.surfaceChanged( mSurfaceView.mHolder, 0,
                mSurfaceView.getWidth(), mSurfaceView.getHeight());

            isOpened = true;
        }
        
        return isOpened;
    }

    /**
     * Video counterpart of doCameraOpen. Surface sizing happens inside setVideoCameraParameters,
     * from the camcorder profile ratio.
     */
    public boolean doVideoCameraOpen(int position) {
        boolean isOpened = false;

        // Get camera position.
        mCameraPosition = convertPositionToCameraPosition(position);

        // Open and save the camera, require access camera.
        mCamera = OurCameraUtility.getCameraInstanceByCameraPosition(mCameraPosition);

        // If camera openned, do working.
        if (mCamera != null) {
        	 // Set camera parameters according to the setting.
            setVideoCameraParameters(mCamera);

            // Make setting take effect. Prepare for preview.
            // Note: must set after setCameraParameters !!!
            mSurfaceView.setCamera(mCamera);
            mSurfaceView.surfaceChanged( mSurfaceView.mHolder, 0,
                mSurfaceView.getWidth(), mSurfaceView.getHeight());

            isOpened = true;
        }
        
        return isOpened;
    }
    
    public void doCameraClose() {
        if (mCamera != null) {
            // Preview is stopped before release, and mCamera is nulled so later checks such as
            // onKeyDown treat the camera as closed.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
    
    public boolean doCameraExistFacing(int position) {
    	boolean isExist = false;
    	int findFacing = -1;
    	// Positions other than the presenter's front and back constants return false without
    	// querying any camera.
    	if (position == OurCameraPresenter.CAMERA_FACING_BACK) {
    		findFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    	} else if (position == OurCameraPresenter.CAMERA_FACING_FRONT) {
    		findFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    	} else {
    		return isExist;
    	}
        Camera.CameraInfo info = new Camera.CameraInfo();
        
        int numberCameras = Camera.getNumberOfCameras();
        // Scans every camera id and stops at the first one whose facing matches.
        for (int i = 0; i < numberCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == findFacing) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    public void doVideoSetNextVideoCount() {
        int[] countArray  = {VIDEO_COUNT_10, VIDEO_COUNT_15, VIDEO_COUNT_30, VIDEO_COUNT_180};
        int   arrayLength = countArray.length;
    	// Moves to the next duration in the cycle. 30 becomes 180, and 180 wraps to 10. A count
    	// that matches no entry, for example 45, reaches the last index without a match and resets
    	// to 10.
    	for (int i = 0; i < arrayLength; ++ i) {
    		if (mVideoCount == countArray[i]) {
    			// Cycles 10, 15, 30, 180 and back to 10. The user's choice follows the running
    			// count so both stay equal.
    			mVideoCount = countArray[(i + 1) % arrayLength];
    			mVideoCountUserSet = mVideoCount;
    			break;
    		} else if (i == arrayLength - 1) {
    			mVideoCount = countArray[0];
    			mVideoCountUserSet = mVideoCount;
    		}
    	}
    }
    
    public void doCameraSetRotation(int orientation) {
        // The orientation is stored for the video recorder's hint as well as applied to JPEG
        // rotation. mCamera must already be open.
        mCurrentRotation = orientation;
        Camera.Parameters params = mCamera.getParameters();
        int degree = OurCameraUtility.getCameraPictureRotation(orientation,
	        mCameraPosition, mCamera);
        params.setRotation(degree);
        mCamera.setParameters(params);
    }

    public void doCameraSetFlashParameters() {
        Camera.Parameters params = mCamera.getParameters();
        List<String> styles = params.getSupportedFlashModes();
        // The saved mode is applied only when the camera lists it, otherwise the parameters are
        // left unchanged. A null list means the camera has no flash control.
        if (styles != null && styles.contains(mFlashMode)) {
            params.setFlashMode(mFlashMode);
            mCamera.setParameters(params);
        }
    }

    public void doCameraTakePhoto() {
        // Shows the shoot icon on the busy overlay, which hides itself after one second.
        doBusyFrameShow(true, this.getResources().getDrawable(R.drawable.camera_busy_shoot));
            // Explicit autofocus runs only when the force-focus setting is on and
            // continuous-picture focus is not active. In every other case the picture is taken at
            // once.
            if (presenter.getIsForceFocusOpen()) {
                if (mNeedAotuFocus) {
                    mCamera.autoFocus(mAutoFocusCallback);
                } else {
                    cameraTakePicture();
                }
            } else {
                cameraTakePicture();
            }
    }

    /**
     * Starts the self-timer. The first tick is scheduled with no delay and later ticks come every
     * 1000 ms on the Timer's thread, and mTakePhotoHandler does the counting on the UI thread.
     */
    public void doCameraTakePhoto(int delay) {
    	// Note: only works for Takephoto, not record video.
		mCurrentShootTimerCount = delay;
    	mVideoCountTimer = new Timer();
    	mVideoCountTimer.schedule(
	        new TimerTask () {
	            @Override
	            public void run () {
		            mTakePhotoHandler.sendEmptyMessage(TIMER_WORKING);
	            }
	        }, 0, 1000);
    }

    public void doFlashButtonRefreshUi() {
        // Modes with no matching branch leave the button as it was.
        if (mFlashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
        	flashModeButton.setBackgroundResource(R.drawable.camera_flash_auto);
        	flashModeButton.setText("");
        } else if (mFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
        	flashModeButton.setBackgroundResource(R.drawable.camera_flash_off);
        	flashModeButton.setText("");
        } else if (mFlashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
        	flashModeButton.setBackgroundResource(R.drawable.camera_flash_on);
        	flashModeButton.setText("");
        } else if (mFlashMode.equals(Camera.Parameters.FLASH_MODE_RED_EYE)) {
        	flashModeButton.setBackgroundResource(0);
        	flashModeButton.setText("Red Eye");
        } else if (mFlashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
        	flashModeButton.setBackgroundResource(R.drawable.camera_flash_torch);
        	flashModeButton.setText("");
        }
    }

    /**
     * Advances to the next flash mode the camera supports and applies it. A null supported list
     * returns without change, and a current mode missing from the list is set again unchanged.
     */
    public void doCameraSetNextFlashMode() {
        Camera.Parameters params = mCamera.getParameters();
        
        List<String> styles = params.getSupportedFlashModes();
        if (null == styles) {
        	return;
        }
        
        int styleSize = styles.size();
        for (int i = 0; i < styleSize; ++ i) {
            if (!mFlashMode.equals(styles.get(i))) {
            	continue;
            }
        	// Red-eye is skipped by jumping two places. With supported modes [auto, red-eye], auto
        	// gives (0+1)%2 = red-eye, then (0+2)%2 = auto again.
        	mFlashMode = styles.get((i + 1) % styleSize);
        	// Skip red-eye.
    		if (mFlashMode.equals(Camera.Parameters.FLASH_MODE_RED_EYE)) {
    			mFlashMode = styles.get((i + 2) % styleSize);
    		}
            break;
        }
    	params.setFlashMode(mFlashMode);
        mCamera.setParameters(params);
    }

    /**
     * Maps the chosen duration to its icon, with 180 using the camera_video_count_60 drawable. Any
     * other value is shown as plain text. The timer text shows the full length, for example 180
     * shows "00:03:00".
     */
    public void doVideoCountButtonRefreshUi() {
        shootTimerButton.setText("");
        if (mVideoCountUserSet == VIDEO_COUNT_10) {
           	shootTimerButton.setBackgroundResource(R.drawable.camera_video_count_10);
        } else if (mVideoCountUserSet == VIDEO_COUNT_15) {
           	shootTimerButton.setBackgroundResource(R.drawable.camera_video_count_15);
        } else if (mVideoCountUserSet == VIDEO_COUNT_30) {
           	shootTimerButton.setBackgroundResource(R.drawable.camera_video_count_30);
        } else if (mVideoCountUserSet == VIDEO_COUNT_180) {
           	shootTimerButton.setBackgroundResource(R.drawable.camera_video_count_60);
        } else {
        	shootTimerButton.setBackgroundResource(0);
        	shootTimerButton.setText("" + mVideoCountUserSet);
        }
        videoTimeText.setText(String.format("00:%02d:%02d", mVideoCountUserSet / 60, mVideoCountUserSet % 60));
    }
    
    /**
     * Counts other than the presenter's four constants are drawn as the number itself, with no
     * background.
     */
    public void doShootTimerButtonRefresh(int timerCount) {
        shootTimerButton.setText("");
        if (timerCount == OurCameraPresenter.SHOOT_TIMER_COUNT_0) {
        	shootTimerButton.setBackgroundResource(R.drawable.camera_shoot_count_0);
        } else if (timerCount == OurCameraPresenter.SHOOT_TIMER_COUNT_2) {
            shootTimerButton.setBackgroundResource(R.drawable.camera_shoot_count_2);
        } else if (timerCount == OurCameraPresenter.SHOOT_TIMER_COUNT_5) {
            shootTimerButton.setBackgroundResource(R.drawable.camera_shoot_count_5);
        } else if (timerCount == OurCameraPresenter.SHOOT_TIMER_COUNT_10) {
            shootTimerButton.setBackgroundResource(R.drawable.camera_shoot_count_10);
        } else {
        	shootTimerButton.setBackgroundResource(0);
        	shootTimerButton.setText("" + timerCount);
        }
    }
    
    public void doShootButtonRefreshUi(CameraState cameraState) {
    	// CLOSE changes nothing. SHOOT_READY hides the record time panel and RECORD_READY shows it
    	// with the idle signal.
    	switch (cameraState) {
	    	case CLOSE:
	    		break;
		    case SHOOT_READY:
		    	shootButton.setBackgroundResource(R.drawable.camera_shoot_normal);
		    	videoTimeLinear.setVisibility(View.INVISIBLE);
		    	break;
		    case SHOOTING:
		    	shootButton.setBackgroundResource(R.drawable.camera_shoot_working);
		    	break;
		    case RECORD_READY:
		    	shootButton.setBackgroundResource(R.drawable.camera_shoot_working);
		    	videoTimeLinear.setVisibility(View.VISIBLE);
		    	videoTimeSignal.setBackgroundResource(R.drawable.camera_signal_normal);
		    	break;
		    case RECORDING:
		    	shootButton.setBackgroundResource(R.drawable.camera_shoot_working);
		    	videoTimeSignal.setBackgroundResource(R.drawable.camera_signal_working);
		    	break;
		    default:
		    	Log.e(TAG, "camera state error: state = " + cameraState);
		    	break;
    	}
    }
    
    public void doVideoButtonRefreshUi(CameraState cameraState) {
    	// Only the two ready states change the icon. In record mode the button shows the photo
    	// icon, which is the mode it would switch to.
    	if (cameraState == CameraState.RECORD_READY) {
    		videoModeButton.setBackgroundResource(R.drawable.camera_media_photo);
    	} else if (cameraState == CameraState.SHOOT_READY) {
    		videoModeButton.setBackgroundResource(R.drawable.camera_media_video);
    	}
    }

    public void doThumbnailImageRefreshUi(CameraState cameraState) {
    	// Picks the latest video or photo depending on mode. Both lookups also move mLastPicFile
    	// to the file they find.
    	if (cameraState == CameraState.RECORD_READY) {
   			// Get latest pictures thumbnails.
   	    	Bitmap picRes =
            	getLastCameraVideoThumbnail(thumbnailsImageView.getWidth(), thumbnailsImageView.getHeight());
            thumbnailsImageView.setImageBitmap(picRes);
    	} else if (cameraState == CameraState.SHOOT_READY) {
   			// Get latest pictures thumbnails.
   			Bitmap picRes = getLastCameraImageThumbnail();
            thumbnailsImageView.setImageBitmap(picRes);
    	}
    }

    /**
     * Runs after a shot. Nothing animates when no saved photo is found or it cannot be decoded.
     */
    public void doThumbnailImageAnimation() {
        Bitmap picRes = getLastCameraImageThumbnail();
        if (picRes != null) {
            thumbnailsPictureAnimate(picRes);
            thumbnailsImageView.setImageBitmap(picRes);
        }
    }

    /**
     * The file is first scanned into the media store so the callback receives a content Uri, and
     * an ACTION_VIEW intent opens it in a viewer app. Exceptions are only printed.
     */
    public void doPageGotoVideoReviewPage() {
        // Start Gallery app to show last picture result.
        try {
            Context applicationContext = getApplicationContext();
            String   afterScanPicPath  = mLastPicFile.getAbsolutePath();
            MediaScannerConnection.scanFile(applicationContext,
                new String[] {afterScanPicPath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                	@Override
                    public void onScanCompleted(String path, Uri uri) {
	                    Intent intent = new Intent(Intent.ACTION_VIEW);
	                    intent.setData(uri);
	                    startActivity(intent);
                    }
                });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Same scan-then-view path as doPageGotoVideoReviewPage, applied to whatever mLastPicFile
     * holds.
     */
    public void doPageGotoPictureReviewPage() {
        // Start Gallery app to show last picture result.
        try {
            Context applicationContext = getApplicationContext();
            String   afterScanPicPath  = mLastPicFile.getAbsolutePath();
            MediaScannerConnection.scanFile(applicationContext,
                new String[] {afterScanPicPath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                	@Override
                    public void onScanCompleted(String path, Uri uri) {
	                    Intent intent = new Intent(Intent.ACTION_VIEW);
	                    intent.setData(uri);
	                    startActivity(intent);
                    }
                });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Steps zoom up by one level up to mZoomMaxLevel. The busy icon shows even at the limit, and
     * false tells the caller that no zoom change happened.
     */
    public boolean doPreviewZoomIn() {
    	boolean canZoom = true;
        if (mZoomLevel < mZoomMaxLevel) {
        	++ mZoomLevel;
        	doBusyFrameShow(true, this.getResources().getDrawable(R.drawable.camera_busy_zoom_add));
        	setZoom(mZoomLevel);
        } else {
        	doBusyFrameShow(true, this.getResources().getDrawable(R.drawable.camera_busy_zoom_add));
        	canZoom = false;
        }
        return canZoom;
    }
    
    /**
     * Steps zoom down by one level to a minimum of 0, showing the busy icon either way. It returns
     * false when already at level 0.
     */
    public boolean doPreviewZoomOut() {
        boolean canZoom = true;
    	if (mZoomLevel > 0) {
    		-- mZoomLevel;
        	doBusyFrameShow(true, this.getResources().getDrawable(R.drawable.camera_busy_zoom_minus));
    		setZoom(mZoomLevel);
        } else {
        	doBusyFrameShow(true, this.getResources().getDrawable(R.drawable.camera_busy_zoom_minus));
        	canZoom = false;
        }
    	return canZoom;
    }

	/**
	 * Prepare and start task to take video.
	 * @return true if really start video task.
	 */
	public boolean doVideoRecordStart() {
		// wmHelper receiving stops for the whole recording. It restarts in doVideoRecordStop or in
		// the failure branch below.
		wmHelper.stopWmReceive();
		wmHelper.uninitWm();

        boolean isRecordOk = false;
        if (prepareVideoRecorder()) {
            try {
            	mMediaRecorder.start();
            	// The running count starts from the user's chosen length on every recording.
            	mVideoCount = mVideoCountUserSet;
            	mVideoCountTimer = new Timer();
            	// The first tick comes 1000 ms after start and each tick removes a second. For a
            	// 10 second setting, ticks at 1..10 s show 9 down to 0, and the tick at 11 s finds
            	// 0, cancels the timer and posts the time-up code 2.
            	mVideoCountTimer.schedule(new TimerTask() {
            	    @Override
					public void run() {
            		    if (mVideoCount > 0) {
            	    	    -- mVideoCount;
            	            Message message = new Message();
            	            message.what = TIMER_WORKING;
            	            mVideoCountHandler.sendMessage(message);
            			} else {
            				mVideoCountTimer.cancel();
            				// Resets the count so the next display and recording start from the
            				// chosen length.
            				mVideoCount = mVideoCountUserSet;
            	            Message message = new Message();
            	            message.what = 2;
            	            mVideoCountHandler.sendMessage(message);
            			}
					}
				}, 1000, 1000);
            	isRecordOk = true;
            } catch (Exception ex) {
            	ex.printStackTrace();
            }
        }
        // Covers both a failed prepare and an exception from start(). releaseMediaRecorder also
        // locks the camera back for preview.
        if (!isRecordOk) {
            // prepare didn't work, release the camera
            releaseMediaRecorder();
            Toast.makeText(this, "prepare video failed", Toast.LENGTH_LONG).show();
            // No recording runs, so voice reception comes back at once.
            wmHelper.initWm();
            wmHelper.startWmReceive();
        }
        return isRecordOk;
	}

	/**
	 * Stop video task.
	 */
	public void doVideoRecordStop() {
		// mVideoCountHandler nulls the timer on time-up, so it may already be gone when this runs.
		if (mVideoCountTimer != null) {
			mVideoCountTimer.cancel();
		}
		mVideoCount = mVideoCountUserSet;
		// MediaRecorder must be stopped before it is reset and released. Releasing it also locks
		// the camera back to this page.
		mMediaRecorder.stop();  // stop the recording
        releaseMediaRecorder(); // release the MediaRecorder object

        wmHelper.initWm();
        wmHelper.startWmReceive();
	}

	/**
	 * Only these five buttons are toggled. The settings, thumbnail and zoom buttons keep their
	 * state.
	 */
	public void doAllButtonSetEnable(boolean isEnable) {
		buttonSetEnable(shootTimerButton, isEnable);
		buttonSetEnable(switchCameraButton, isEnable);
		buttonSetEnable(flashModeButton, isEnable);
		buttonSetEnable(shootButton, isEnable);
		buttonSetEnable(videoModeButton, isEnable);
	}
	
	public void doBusyFrameShow(boolean needShow, Drawable pic) {
	    // Shows the given icon and posts a hide after 1000 ms. The false branch only hides the
	    // view and leaves the image in place.
	    if (needShow) {
	    	busyImageView.setImageDrawable(pic);
	    	busyImageView.setVisibility(View.VISIBLE);
	        busyImageView.invalidate();
	        busyImageView.postDelayed(new Runnable() {
		    	@Override
		        public void run() {
		    		busyImageView.setImageDrawable(null);
		        	busyImageView.setVisibility(View.INVISIBLE);
		        }
		    }, 1000);
	    } else {
	        busyImageView.setVisibility(View.INVISIBLE);
	    }
	}
	
	public void doSettingsPopViewShow(boolean needShow) {
		
        if (needShow) {
        	settingsButton.setBackgroundResource(R.drawable.camera_setting_working);
     	
        	// The popup is built once and then reused. Any dismissal, including a touch outside
        	// it, notifies the presenter.
        	if (mSettingsPopupWindow == null) {
                LayoutInflater inflater  = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View           settingsView = inflater.inflate(R.layout.camera_settings_pop, null);
                
        	    PopupWindow popupWindow =
        	        new PopupWindow(settingsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        	    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        	    popupWindow.setOutsideTouchable(true);
        	    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
        	    	@Override
        	    	public void onDismiss() {
        	    		presenter.whenSettingsPopDismiss();
        	        }
        	    });
        	    // Must be assigned before the three property updates below, because each of them
        	    // reads this popup's content view.
        	    mSettingsPopupWindow = popupWindow;

        	    doIsGirdLineShowPropertyChange();
        	    doShootSoundPropertyChange();
        	    doIsForceFocusPropertyChange();
        	}
        	mSettingsPopupWindow.showAsDropDown(settingsButton);
        } else {
        	settingsButton.setBackgroundResource(R.drawable.camera_setting_normal);
        	if (mSettingsPopupWindow.isShowing()) {
        		mSettingsPopupWindow.dismiss();
        	}
        }
	}

    public void doGirdLineShow(boolean needShow) {
    	ImageView girdLineView = findViewById(R.id.cameraGirdLineImageView);
    	if (needShow == true) {
    		girdLineView.setBackgroundDrawable(getGirdDrawable());
    		girdLineView.setVisibility(View.VISIBLE);
    	} else {
    		girdLineView.setBackgroundResource(0);
    		girdLineView.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Unlike the other two property updates, this one also shows or hides the grid overlay itself,
     * not only the popup switch.
     */
    public void doIsGirdLineShowPropertyChange() {
        boolean isOpen = presenter.getIsGirdLineShow();
        doGirdLineShow(isOpen);
        Button b = mSettingsPopupWindow.getContentView().findViewById(R.id.settingsShowGird);
        if (isOpen) {
            b.setBackgroundResource(R.drawable.camera_settings_open);
        } else {
        	b.setBackgroundResource(R.drawable.camera_settings_close);
        }
            
    }
    
    public void doShootSoundPropertyChange() {
        boolean isOpen = presenter.getIsShootSoundOpen();
        Button b = mSettingsPopupWindow.getContentView().findViewById(R.id.settingsShootSound);
        if (isOpen) {
            b.setBackgroundResource(R.drawable.camera_settings_open);
        } else {
        	b.setBackgroundResource(R.drawable.camera_settings_close);
        }
            
    }

    public void doIsForceFocusPropertyChange() {
        boolean isOpen = presenter.getIsForceFocusOpen();
        Button b = mSettingsPopupWindow.getContentView().findViewById(R.id.settingsForceFocus);
        if (isOpen) {
            b.setBackgroundResource(R.drawable.camera_settings_open);
        } else {
        	b.setBackgroundResource(R.drawable.camera_settings_close);
        }
            
    }

    
    private void cameraTakePicture() {
        // The shutter callback, which shows the save-folder toast, is passed only when the shoot
        // sound setting is on. Both forms deliver the JPEG to mPictureCallBack.
        if (presenter.getIsShootSoundOpen()) {
        	mCamera.takePicture(mShutterCallback, null, null, mPictureCallBack);
        } else {
        	mCamera.takePicture(null, null, mPictureCallBack);
        }
    }
    
    private Drawable getGirdDrawable() {
    	Bitmap girdBmp = UiUtility.getGirdLineBitmap(300, 300, 900, 900, Color.WHITE, Color.TRANSPARENT);
    	return new BitmapDrawable(getResources(), girdBmp);
    }
    
    private void buttonSetEnable(Button view, boolean isEnable) {
        view.setEnabled (isEnable);
        view.setClickable(isEnable);
        view.setPressed (isEnable);
    }

    /**
     * Set parameters according to the current setting list.
     * @param camera camera for set
     */
    private void setCameraParameters(Camera camera) {
        // Reads the parameters first and writes them back once at the end, so every change made in
        // between takes effect in a single setParameters call.
        Camera.Parameters params = camera.getParameters();
        
        mZoomLevel = 0;
        // mMaxZoomValue must be read before setZoom, because getZoomValueByLevel scales from it.
        // Each photo camera open restarts zoom at level 0 and resets the indicator.
        mMaxZoomValue = params.getMaxZoom();
        setZoom(mZoomLevel);

        // Set picture/screen quality.
        params.setJpegQuality(100);
        params.setPictureFormat(ImageFormat.JPEG);

        // Set picture size.
        List<Camera.Size> picsize   = params.getSupportedPictureSizes();
        // Passing 0 as the ratio selects the largest supported picture size.
        Camera.Size       calcExpSize = getProperPictureSize(picsize, 0);

        // Set screen size.
        List<Camera.Size> prevsize   = params.getSupportedPreviewSizes();

        // The preview size is chosen to match the picture's width/height ratio. For example a
        // 4000x3000 picture gives 1.333, so preview sizes near 4:3 are preferred.
        Camera.Size expectedSize =
            getProperPreviewSize(prevsize, (float) calcExpSize.width / (float) calcExpSize.height);
        params.setPreviewSize(expectedSize.width, expectedSize.height);
        params.setPictureSize(calcExpSize.width, calcExpSize.height);
        // Stored as height/width. For example a 1440x1080 preview gives 0.75, which later sizes
        // the surface.
        mDisplayWidthHeightRate = (float) expectedSize.height / expectedSize.width;

        // Set flash mode.
        mFlashMode = Camera.Parameters.FLASH_MODE_OFF;
        List<String> styles = params.getSupportedFlashModes();
        if (styles != null) {
        	// Prefer auto flash when supported.
    		if (styles.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
        		mFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
        	}

    		// Apply the chosen mode only if the camera supports it.
    		for (String styleMode : styles) {
        		if (styleMode.equals(mFlashMode)) {
        			params.setFlashMode(styleMode);
        			break;
        		}
        	}
        }

        // Set focus mode.
        mNeedAotuFocus = true;
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mNeedAotuFocus = false;
        }

        // Set picture orientation.
        int orientation = getWindowManager().getDefaultDisplay().getRotation();
        int degree = OurCameraUtility.getCameraPictureRotation(orientation,
	        mCameraPosition, mCamera);
        params.setRotation(degree);
        
        // Save camera set parameters.
        camera.setParameters(params);
    }

    private void setVideoCameraParameters(Camera camera) {
        Camera.Parameters params = camera.getParameters();
        
        // Unlike the photo path, mZoomLevel is not reset here. Only the maximum is refreshed for
        // this camera.
        mMaxZoomValue = params.getMaxZoom();

        int cameraId = OurCameraUtility.getCameraIdFromCameraPosition(mCameraPosition);
        CamcorderProfile camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
        // Uses the high-quality camcorder frame as height/width. For example a 1920x1080 frame
        // gives 0.5625.
        mDisplayWidthHeightRate =
            (float) camcorderProfile.videoFrameHeight / camcorderProfile.videoFrameWidth;
		surfaceSetWidthAndHeight(mDisplayWidthHeightRate);

        // Set flash mode.
        mFlashMode = Camera.Parameters.FLASH_MODE_OFF;
        List<String> styles = params.getSupportedFlashModes();
        if (styles != null) {
        	// Prefer auto flash when supported.
    		if (styles.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
        		mFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
        	}

    		// Apply the chosen mode only if the camera supports it.
    		for (String styleMode : styles) {
        		if (styleMode.equals(mFlashMode)) {
        			params.setFlashMode(styleMode);
        			break;
        		}
        	}
        }

        // Set focus mode.
        List<String> focusModes = params.getSupportedFocusModes();
        // Continuous-video focus is preferred, with auto as the fallback, and mNeedAotuFocus is
        // left untouched.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // Set picture orientation.
        int orientation = getWindowManager().getDefaultDisplay().getRotation();
        int degree = OurCameraUtility.getCameraPictureRotation(orientation,
	        mCameraPosition, mCamera);
        params.setRotation(degree);
        
        // Save camera set parameters.
        camera.setParameters(params);
    }
    
	private void surfaceSetWidthAndHeight(float widthHeightRate) {
        int screenWidth   = getResources().getDisplayMetrics().widthPixels;
        int screenHeight  = getResources().getDisplayMetrics().heightPixels;
        // Sizes the surface to fill the screen while keeping the ratio, centred so any overflow is
        // cut equally on both sides. On a 1080x1920 screen at 0.75, width = 1920*0.75+0.5 = 1440,
        // which is wider than the screen, so the result is 1440x1920.
        int surfaceWidth = (int) (screenHeight * widthHeightRate + 0.5);
        int surfaceHeight = screenHeight;
        // When the height-based width falls short of the screen, width is pinned instead. On a
        // 1920x1080 screen at 0.75, width 810 is below 1920, so the size becomes 1920 by 1920/0.75
        // = 2560.
        if (surfaceWidth < screenWidth) {
        	surfaceWidth = screenWidth;
        	surfaceHeight = (int) (screenWidth / widthHeightRate + 0.5);
        }
        FrameLayout.LayoutParams svLayoutParam =
            new FrameLayout.LayoutParams(surfaceWidth, surfaceHeight, Gravity.CENTER);
        mSurfaceView.setLayoutParams(svLayoutParam);
	}

    /**
     * Convert position definition between presenter and Camera.CameraInfo facing.
     * @param position position in presenter.
     * @return camera facing.
     */
    private int convertPositionToCameraPosition(int position) {
        // Any position other than the presenter's front constant opens the back camera.
        int cameraPosition = Camera.CameraInfo.CAMERA_FACING_BACK;
        if (position == OurCameraPresenter.CAMERA_FACING_FRONT) {
            cameraPosition = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        return cameraPosition;
    }
    
    private Bitmap getLastCameraImageThumbnail() {
        Bitmap picRes = null;
        // Type 1 is the same media type saveToSdCard writes, so this finds the latest saved photo.
        // A null result leaves mLastPicFile unchanged.
        File lastFile = OurCameraUtility.getLastOutputMediaFile(1, mPicSubDir);
        if (lastFile != null) {
        	mLastPicFile = lastFile;
            BitmapFactory.Options option = new BitmapFactory.Options();
            // Decodes at one quarter of the width and height, one sixteenth of the pixels, which
            // is enough for a thumbnail. decodeFile returns null for an unreadable file.
            option.inSampleSize = 4;
            picRes = BitmapFactory.decodeFile(lastFile.getAbsolutePath(),
	            option);
        }
        return picRes;
    }

    private Bitmap getLastCameraVideoThumbnail(int maxWidth, int maxHeight) {
        Bitmap picRes = null;
        // Type 2 matches the video files prepareVideoRecorder writes. The thumbnail is bounded by
        // the thumbnail view's current size.
        File lastFile = OurCameraUtility.getLastOutputMediaFile(2, mPicSubDir);
        if (lastFile != null) {
        	mLastPicFile = lastFile;
        	picRes = 
                OurCameraUtility.getVideoThumbnail(
                    lastFile.getAbsolutePath(), maxWidth, maxHeight, MediaStore.Images.Thumbnails.MICRO_KIND);
        }
        return picRes;
    }
    
    private void setZoom(int level) {
    	// Applies zoom to mCamera at once and then updates the indicator image. Levels outside
    	// 0..5 leave the indicator as it was.
    	int nextZoomValue = getZoomValueByLevel(level);
    	Camera.Parameters params = mCamera.getParameters();
    	params.setZoom(nextZoomValue);
    	mCamera.setParameters(params); 
    	ImageView zoomer = findViewById(R.id.cameraZoomLevelImageView);
    	switch (level) {
    		case 0:
    			zoomer.setBackgroundResource(R.drawable.camera_zoom_line_0);
    			break;
    		case 1:
    			zoomer.setBackgroundResource(R.drawable.camera_zoom_line_1);
    			break;
    		case 2:
    			zoomer.setBackgroundResource(R.drawable.camera_zoom_line_2);
    			break;
    		case 3:
    			zoomer.setBackgroundResource(R.drawable.camera_zoom_line_3);
    			break;
    		case 4:
    			zoomer.setBackgroundResource(R.drawable.camera_zoom_line_4);
    			break;
    		case 5:
    			zoomer.setBackgroundResource(R.drawable.camera_zoom_line_5);
    			break;
    	}
    }
    
    private int getZoomValueByLevel(int zoomLevel) {
    	int zoomValue = 0;
    	// Levels map to 0, 5, 10, 25, 50 and 100 percent of mMaxZoomValue, using integer division.
    	switch (zoomLevel) {
    		case 0:
    			zoomValue = 0;
    			break;
    		case 1:
    			zoomValue = mMaxZoomValue * 5 / 100;
    			break;
    		case 2:
    			zoomValue = mMaxZoomValue * 10 / 100;
    			break;
    		case 3:
    			zoomValue = mMaxZoomValue * 25 / 100;
    			break;
    		case 4:
    			zoomValue = mMaxZoomValue * 50 / 100;
    			break;
    		case 5:
    			zoomValue = mMaxZoomValue * 100 / 100;
    			break;
    		default:
    			break;
    	}
    	// Make each level zoom at least one step more than the previous one.
    	if (zoomLevel > 0) {
    		int levelPre = getZoomValueByLevel(zoomLevel - 1);
    		if (levelPre == zoomValue && levelPre < mMaxZoomValue) {
    			zoomValue = levelPre + 1;
    		}
    	}
    	return zoomValue;
    }
    
    /**
     * Shows the new photo full-size in the foreground view and shrinks it over one second toward
     * the thumbnail. The pivot is at the thumbnail's horizontal centre and top edge, and the
     * foreground is hidden and cleared when the animation ends.
     */
    private void thumbnailsPictureAnimate(final Bitmap picture) {
    	// set review pic view
        foregroundImageView.setImageBitmap(picture);

        // got place
        int[] thumbnailLocation = new int[2];
        thumbnailsImageView.getLocationInWindow(thumbnailLocation);

        // create animation
        ScaleAnimation animation =
            new ScaleAnimation(1, (float) thumbnailsImageView.getWidth() / foregroundImageView.getWidth(),
        		1, (float) thumbnailsImageView.getHeight() / foregroundImageView.getHeight(),
                Animation.ABSOLUTE, thumbnailLocation[0] + thumbnailsImageView.getWidth() / 2,
                Animation.ABSOLUTE, thumbnailLocation[1]);

        animation.setDuration(1000);
        animation.setStartOffset(0);
        animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
            public void onAnimationStart(Animation animation) {
            }
			@Override
            public void onAnimationRepeat(Animation animation) {
            }
			@Override
			public void onAnimationEnd(Animation animation) {
	            foregroundImageView.setVisibility(View.INVISIBLE);
	            foregroundImageView.setImageDrawable(null);
			}
		});
        animation.setInterpolator(new DecelerateInterpolator(2));

        // Add animation to the set.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation);

        foregroundImageView.setVisibility(View.VISIBLE);
        foregroundImageView.bringToFront();
        foregroundImageView.startAnimation(animationSet);
    }

    /**
     * Fitler picture size.
     * @param sizeList picture size list.
     * @param heightWidthRate height-width ratio for picture usage.
     * @return proper picture size.
     */
    private Camera.Size getProperPictureSize(List<Camera.Size> sizeList, float heightWidthRate) {
    	// Sorts the list in place, ascending by width and then by height, and returns its last
    	// entry, the largest size, whatever ratio is given. An empty list returns null.
    	Camera.Size expectedSize = null;
    	
    	// Check for invalid value.
        if (sizeList.size() == 0) {
            return expectedSize;
        }

        // Order from low to high.
        Collections.sort(sizeList, new Comparator<Camera.Size>() {
        	@Override
    		public int compare(Camera.Size lhs, Camera.Size rhs) {
    			int result = 0;

    			// Compare according to width.
    			if (lhs.width > rhs.width) {
    				result = 1;
    			} else if (lhs.width < rhs.width) {
    				result = -1;
    			} else {

    				// Compare according to height.
    				if (lhs.height > rhs.height) {
    					result = 1;
    				} else if (lhs.height < rhs.height) {
    					result = -1;
    				}
    			}
    			return result;
    		}
    	});
        if (Math.abs(heightWidthRate) < 0.0001) {
        	// Get the biggest.
	        expectedSize = sizeList.get(sizeList.size() - 1);
	    } else {
            expectedSize = sizeList.get(sizeList.size() - 1);
        }
        return expectedSize;
    }

    /**
     * Fitler preview size, just like {@link #getProperPictureSize}.
     * @param sizeList preview size list.
     * @param heightWidthRate height-width ratio for preview usage.
     * @return proper preview size.
     */
    private Camera.Size getProperPreviewSize(List<Camera.Size>sizeList, float heightWidthRate) {
    	// Target ratio here is width/height, which matches what setCameraParameters passes. The
    	// list is sorted in place ascending by width, then height, the same way as in
    	// getProperPictureSize.
    	Camera.Size expectedSize = null;

    	// Check for invalid value.
        if (sizeList.size() == 0) {
            return expectedSize;
        }

        // Order from low to high.
        Collections.sort(sizeList, new Comparator<Camera.Size>() {
        	@Override
    		public int compare(Camera.Size lhs, Camera.Size rhs) {
    			int result = 0;

    			// Compare according to width.
    			if (lhs.width > rhs.width) {
    				result = 1;
    			} else if (lhs.width < rhs.width) {
    				result = -1;
    			} else {

    				// Compare according to height.
    				if (lhs.height > rhs.height) {
    					result = 1;
    				} else if (lhs.height < rhs.height) {
    					result = -1;
    				}
    			}
    			return result;
    		}
    	});

        // Try to calc out proper size value.
        // Dealing with side-to-size limitation. Make sure display not out of screen range.
        Point screenSize = UiUtility.getScreenSize(this);
        // Preview widths are compared against screenSize.y, the screen height.
        int screenBiggerBorder = screenSize.y;

        float expectedHWRate = heightWidthRate;

        // Keeps the largest size within 0.01 of the target ratio and stops at the first match
        // wider than the screen. Sorting makes every later match wider too. For target 1.333 and
        // screen height 1920, 640x480 and 1440x1080 match, and 2048x1536 stops the scan, giving
        // 1440x1080.
        for (int i = 0; i < sizeList.size(); ++i) {
            Camera.Size currSize = sizeList.get(i);
            float currRate  = (float) currSize.width / (float) currSize.height;
            if ((Math.abs(currRate - expectedHWRate) < 0.01)) {
                if (currSize.width > screenBiggerBorder) {
                	break;
                }
                expectedSize = currSize;
            }
        }
        // Without a ratio match, the result is the largest size not wider than the screen. If even
        // the smallest size is wider, that smallest size is returned.
        if (expectedSize == null) {
        	expectedSize = sizeList.get(0);
            for (int i = 0; i < sizeList.size(); ++i) {
                Camera.Size currSize = sizeList.get(i);
                if (currSize.width > screenBiggerBorder) {
                	return expectedSize;
                }
                expectedSize = currSize;
            }
        }
        return expectedSize;
    }

    /**
     * Write byte[] picture data to sdcard image file.
     * @param data data for save.
     */
    private void saveToSdCard(Bitmap      cameraBitmap, byte[] data) {
        // Type 1 is the photo type that getLastCameraImageThumbnail also looks up. A null file is
        // only logged, and the caller still notifies the presenter.
        File pictureFile = OurCameraUtility.getOutputMediaFile(1, mPicSubDir);
        
        if (pictureFile == null) {
            Log.d(TAG,
                "Error creating media file, check storage permissions: ");
        } else {
            // try-with-resources closes the stream even when writing fails. mLastPicFile moves to
            // the new file only after the bytes are written and the gallery has been told about
            // it.
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(pictureFile))) {
                bos.write(data);
                bos.flush();
                OurCameraUtility.galleryAddPic(this, pictureFile);
                mLastPicFile = pictureFile;
            } catch (IOException ex) {
                Log.d(TAG,
                    "Error accessing file: "
                        + ex.getMessage());
            }
        }
    }
    
	private boolean prepareVideoRecorder() {
		boolean result = true;
		// The steps below follow MediaRecorder's required order: camera, sources, profile,
		// orientation, output file, preview surface, prepare. Changing the order makes the
		// recorder throw IllegalStateException.
		mMediaRecorder = new MediaRecorder();

		// Step 1: Unlock and set camera to MediaRecorder
		mCamera.unlock();
		mMediaRecorder.setCamera(mCamera);

		// Step 2: Set sources
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		// Step 3: Set a CamcorderProfile
        int cameraId = OurCameraUtility.getCameraIdFromCameraPosition(mCameraPosition);
        CamcorderProfile camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
		mMediaRecorder.setProfile(camcorderProfile);

		// Uses the last orientation reported through doCameraSetRotation, whereas photo rotation
		// at camera open uses the display rotation.
		int degree = OurCameraUtility.getCameraPictureRotation(mCurrentRotation,
			mCameraPosition, mCamera);
	    mMediaRecorder.setOrientationHint(degree);
	    
		// Step 4: Set output file
		File videoFile = OurCameraUtility.getOutputMediaFile(2, mPicSubDir);
		// Without an output file the recorder is released and false tells doVideoRecordStart to
		// report failure.
		if (videoFile == null) {
		  releaseMediaRecorder();
		  return false;
		}
		mMediaRecorder.setOutputFile(videoFile.toString());

		// Step 5: Set the preview output
		mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());

		// Step 6: Prepare configured MediaRecorder
		try {
		  mMediaRecorder.prepare();
		} catch (IllegalStateException e) {
		  Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
		  releaseMediaRecorder();
		  result = false;
		} catch (IOException e) {
		  Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
		  releaseMediaRecorder();
		  result = false;
		}
		
		return result;
	}

	private void releaseMediaRecorder() {
		// Doing nothing when no recorder exists keeps lock() paired with the unlock() in
		// prepareVideoRecorder.
		if (mMediaRecorder != null) {
		    mMediaRecorder.reset();   // clear recorder configuration
		    mMediaRecorder.release(); // release the recorder object
		    mMediaRecorder = null;
		    mCamera.lock();           // lock camera for later use
		}
	}

    private void scaleAnimation(final View fromView, final View toView,
	    Animation.AnimationListener listener, int repeatTimes) {
        fromView.clearAnimation();

        // got place
        int[] viewPosition = new int[2];
        toView.getLocationInWindow(viewPosition);

        // create animation
        ScaleAnimation animation =
            new ScaleAnimation(1, (float) toView.getWidth() / fromView.getWidth(),
        		1, (float) toView.getHeight() / fromView.getHeight(),
                Animation.ABSOLUTE, viewPosition[0] + toView.getWidth() / 2,
                Animation.ABSOLUTE, viewPosition[1]);

        animation.setDuration(1000);
        animation.setStartOffset(0);
        animation.setRepeatCount(repeatTimes);
        animation.setRepeatMode(Animation.REVERSE);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        animation.setInterpolator(new DecelerateInterpolator(2));

        // Add animation to the set.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation);

        fromView.setVisibility(View.VISIBLE);
        fromView.bringToFront();
        fromView.startAnimation(animationSet);
    }

    /**
     * Receive iflytek result.
     *
     * @param WORD_ID
     *            id of the recognized word.
     **/
  @Override
    public void onShowResult(int WORD_ID) {
    	/*
    	 * * 0: 拍照 * 1: 切换摄像头 * 2: 放大 * 3: 缩小
    	 */
    	switch (WORD_ID) {
	    	case 0:
	    		takePhoto();
	    		break;
	    	case 1:
	    		changeCamera();
	    		break;
	    	case 2:
	    		zoomIn();
	    		break;
	    	case 3:
	    		zoomOut();
	    		break;
    	}
    }

    @Override
    public void onShowLogResult(String result) {

    }

    @Override
    public void onShowError(String error) {

    }

    /**
     * Turns raw device degrees into four buckets: 0 near 0, 1 near 90, 2 near 180, 3 near 270,
     * each window about 20 degrees wide and exclusive at its edges.
     */
    private class CameraOrientationEventListener extends OrientationEventListener {
        public CameraOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            //修正取值范围
            int simpleOrientation = orientation;
            // A flat device reports -1, which is below 20, so it counts as 0 as well.
            if (orientation > 340 || orientation < 20) {
                simpleOrientation = 0;
            } else if (orientation > 250 && orientation < 290) {
                simpleOrientation = 3;
            } else if (orientation > 160 && orientation < 200) {
                simpleOrientation = 2;
            } else if (orientation > 70 && orientation < 110) {
                simpleOrientation = 1;
            }

            // Readings between the windows, for example 45, keep their raw value and fail this
            // check, so nothing is reported. Every reading inside a window is reported again, even
            // when the bucket has not changed.
            if (simpleOrientation == 0 || simpleOrientation == 2 || simpleOrientation == 3|| simpleOrientation == 1) {
                presenter.whenPageOrientationChange(simpleOrientation);
            }
        }
    }
}
