/*
 * Helpers for drawing a grid overlay bitmap and measuring the default display. The two screen
 * methods fetch the display through the WindowManager service, using getWidth/getHeight below API
 * level HONEYCOMB_MR2 and getSize from that level on. The grid method depends only on its size,
 * spacing and colour arguments.
 */
package com.obsalin.fast_selftimer.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class UiUtility {

	public static Bitmap getGirdLineBitmap(int lineSpaceX, int lineSpaceY, int bitmapHeight, int bitmapWidth, int lineColor, int backgroundColor) {
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(backgroundColor);
        // Fills the whole bitmap with the background colour first so the lines are drawn on top of
        // it.
        cv.drawRect(0, 0, bitmapWidth, bitmapHeight, paint);
        
        // draw grid lines
        paint.setAntiAlias(true);
        paint.setColor(lineColor);
        int index = 0;
        
        // Integer division sets the line count: width 100 with spacing 30 gives 3 lines at x = 0,
        // 30 and 60. A spacing of zero throws ArithmeticException.
        for (index=0; index < (bitmapWidth/lineSpaceX); index++) {
	        cv.drawLine(index * lineSpaceX, 0, index * lineSpaceX, bitmapHeight, paint);
        }
        
        for (index=0; index < (bitmapHeight/lineSpaceY); index++) {
	        cv.drawLine(0, index * lineSpaceY, bitmapWidth, index * lineSpaceY, paint);
        }
		
		return bitmap;
	}
	
    public static Point getScreenSize(Context context) {
    	int w;
		int h;
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			w = display.getWidth();
			h = display.getHeight();
		} else {
			Point point = new Point();
			display.getSize(point);
			w = point.x;
			h = point.y;
		}
		
		return new Point(w, h);
	}
    
    public static float getScreenAspectRatio(Context context) {
    	float w;
		float h;
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			w = display.getWidth();
			h = display.getHeight();
		} else {
			Point point = new Point();
			display.getSize(point);
			w = point.x;
			h = point.y;
		}
		
		// Divides the longer side by the shorter in float, so the result is at least 1 in either
		// orientation: 1080 by 1920 gives about 1.78.
		if (w < h)
			return h/w;
		else
			return w/h;
    }
}
