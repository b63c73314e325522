/*
 * Decodes image files at a reduced size and shows a bitmap full screen when a view is clicked.
 * getSmallBitmap reads the file twice: first for its dimensions only, then for its pixels at the
 * power-of-two sample size chosen by calculateInSampleSize.
 */
package com.beltevan.jiuze.tools;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 图片缩放与大图查看
 */
public class BitmapUtil {

	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;

	/**
	 * 按约 480x800 的大小缩小读取，读不出返回 null
	 */
	public static Bitmap getSmallBitmap(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth and outHeight without allocating any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Must run between the two passes, because it reads the sizes the first pass filled in.
		options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// Doubles the factor as long as halving again would still leave either side at or above
		// its target. For example, a 2000x3000 image with a 480x800 target goes 1 to 2
		// (3000/2=1500), then 2 to 4 (2000/4=500), then stops (250 and 375), giving about 500x750.
		while (height / (inSampleSize * 2) >= reqHeight || width / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 点击后全屏显示图片，再点关闭
	 */
	public static class OnClickListener_showImg implements View.OnClickListener {

		private Bitmap bitmap;

		public OnClickListener_showImg(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		public void onClick(View v) {
			// Uses a full-screen black theme with no title, and tapping the image dismisses the
			// dialog.
			final Dialog dialog = new Dialog(v.getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			ImageView imageView = new ImageView(v.getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageBitmap(bitmap);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			dialog.show();
		}
	}

}
