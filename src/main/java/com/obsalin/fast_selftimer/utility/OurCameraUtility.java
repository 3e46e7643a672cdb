package com.obsalin.fast_selftimer.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Camera and media file helpers. Media type 1 is a picture (.jpg), 2 a video (.mp4); both are kept
 * in a sub-folder of the shared pictures folder.
 */
public class OurCameraUtility {
	private static final String TAG = "OurCameraUtility";

	public static boolean checkCameraHardware(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	/**
	 * @param facing Camera.CameraInfo facing.
	 * @return the id of the first camera with that facing, or -1 when there is none.
	 */
	public static int getCameraIdFromCameraPosition(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return -1;
	}

	public static Camera getCameraInstanceByCameraPosition(int facing) {
		int cameraId = getCameraIdFromCameraPosition(facing);
		if (cameraId < 0) {
			return null;
		}
		try {
			return Camera.open(cameraId);
		} catch (RuntimeException ex) {
			// The camera is in use or not allowed.
			Log.d(TAG, "Error opening camera: " + ex.getMessage());
			return null;
		}
	}

	/**
	 * Preview degree for the display rotation of a page whose natural orientation is portrait.
	 */
	public static int getPreviewDegree(Activity activity) {
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
				return 0;
			case Surface.ROTATION_180:
				return 270;
			case Surface.ROTATION_270:
				return 180;
			default:
				return 90;
		}
	}

	/**
	 * @param rotation 0 to 3, quarter turns of the device.
	 * @param facing Camera.CameraInfo facing of the opened camera.
	 * @return the picture rotation in degrees, from the camera's mounting orientation.
	 */
	public static int getCameraPictureRotation(int rotation, int facing, Camera camera) {
		int cameraId = getCameraIdFromCameraPosition(facing);
		if (cameraId < 0) {
			return 0;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degree = rotation * 90;
		// A front camera is mirrored, so the device's turn counts the other way.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (info.orientation - degree + 360) % 360;
		}
		return (info.orientation + degree) % 360;
	}

	/**
	 * @return a new time-stamped file of the given type, not yet written; null when the folder
	 *         can't be made.
	 */
	public static File getOutputMediaFile(int type, String subDir) {
		File mediaDir = getMediaDir(subDir);
		if (!mediaDir.isDirectory() && !mediaDir.mkdirs()) {
			Log.d(TAG, "failed to create directory " + mediaDir);
			return null;
		}
		// The stamp sorts by time, so the newest file has the greatest name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		return new File(mediaDir, getMediaPrefix(type) + timeStamp + getMediaSuffix(type));
	}

	public static File getLastOutputMediaFile(int type, String subDir) {
		File[] files = getMediaDir(subDir).listFiles();
		File lastFile = null;
		if (files != null) {
			for (File file : files) {
				String name = file.getName();
				if (name.startsWith(getMediaPrefix(type)) && name.endsWith(getMediaSuffix(type))
						&& (lastFile == null || name.compareTo(lastFile.getName()) > 0)) {
					lastFile = file;
				}
			}
		}
		return lastFile;
	}

	/**
	 * @return a frame of the video scaled to width x height, or null when none can be read.
	 */
	public static Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	public static void galleryAddPic(Context context, File file) {
		MediaScannerConnection.scanFile(context, new String[] {file.getAbsolutePath()}, null, null);
	}

	public static File getMediaDir(String subDir) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				subDir);
	}

	private static String getMediaPrefix(int type) {
		return type == 1 ? "IMG_" : "VID_";
	}

	private static String getMediaSuffix(int type) {
		return type == 1 ? ".jpg" : ".mp4";
	}
}
