/*
 * Resizes bitmaps with a scale Matrix through Bitmap.createBitmap with filtering on. One overload
 * halves both sides, and the other scales to a quarter of a given width and a seventh of a given
 * height.
 */
package com.beltevan.jiuze.tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** 
 * @ClassName: ScaleImage 
 * @Description: 图片缩放
 *
 */
public class ScaleImage {

	public static Bitmap scaleImage(Bitmap bitmap) {
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();
		float scaleWidth = 0.5f;
		float scaleHeight = 0.5f;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap
				.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
	}
	
	public static Bitmap scaleImage(Bitmap bitmap,int width,int height){
		Bitmap mBitmap = null;
		if (bitmap != null) {
			int bmpWidth = bitmap.getWidth();
			int bmpHeight = bitmap.getHeight();
			// Integer division truncates the target size. For example, width 1080 and height 1920
			// give a 270 by 274 target, so a 540 by 548 bitmap is scaled by 0.5 on each axis. A
			// null bitmap returns null.
			int newWidth = width/4;
			int newHeight = height/7;			
			float scaleWidth = ((float)newWidth)/bmpWidth;
			float scaleHeight = ((float)newHeight)/bmpHeight;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			mBitmap =  Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
		}
		return mBitmap;
	}
}
