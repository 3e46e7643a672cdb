/*
 * A camera preview surface: it registers itself as its own holder's callback, keeps the screen on
 * while shown, and feeds the holder to whatever Camera was passed to setCamera. On surface
 * creation and on every surface change it applies the display orientation from OurCameraUtility,
 * binds the holder and starts the preview. setCamera has to be called before the surface is
 * created, otherwise surfaceCreated only logs and the preview first starts on a later surface
 * change.
 */
package com.obsalin.fast_selftimer.camera_page;

import android.app.Activity;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obsalin.fast_selftimer.utility.OurCameraUtility;

import java.io.IOException;

public class CameraSurfaceView extends SurfaceView
                               implements SurfaceHolder.Callback {
    public SurfaceHolder mHolder;
    private Camera mCamera;
    private Activity mActivity;
    public static final String TAG = "CameraSurfaceView";

    public CameraSurfaceView(Activity context) {
        super(context);
        mHolder = getHolder();
        // The display stays awake for as long as this surface is on screen, which a self-timer
        // shot needs.
        mHolder.setKeepScreenOn(true);
        mHolder.addCallback(this);

        // The activity is kept so the preview degree can be recomputed from its current rotation
        // on each surface event.
        mActivity = context;
    }

    /**
     * Always reports false, so View code that checks for layout-editor mode takes the normal
     * runtime path.
     */
    public boolean isInEditMode() {
        return false;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setCamera(Camera camera) {
        mCamera = camera;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // No camera yet means nothing to bind; the preview then first starts on the next surface
        // change.
        if(mCamera == null) {
            Log.d(TAG, "surface view has no camera");
            return;
        }

        try {
            // Orientation is set before the preview starts so the first frames already appear
            // upright.
            mCamera.setDisplayOrientation(OurCameraUtility.getPreviewDegree(mActivity));
            // set preview display
            mCamera.setPreviewDisplay(holder);
            // start preview stream
            mCamera.startPreview();
        } catch (IOException e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (mHolder.getSurface() == null){
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            // Stopping can throw when no preview is running yet, for example on the first change
            // right after creation, so the error is ignored.
            mCamera.stopPreview();
        } catch (Exception e){
            // ignore: tried to stop a non-existent preview
        }

        // start preview with new settings
        try {
            // The orientation is computed again because a size or format change can come with a
            // new rotation.
            mCamera.setDisplayOrientation(OurCameraUtility.getPreviewDegree(mActivity));
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();

        } catch (Exception e){
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }
}
