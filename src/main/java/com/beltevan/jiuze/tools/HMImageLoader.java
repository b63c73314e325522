/*
 * Builds Universal Image Loader display presets and starts image loads through the ImageLoader
 * singleton. Every preset here shows one placeholder drawable while loading, for an empty URI and
 * on failure, with disk caching on and memory caching off. The displayImage overloads all end in
 * the four-argument form, and a null options value falls back to the simple preset. For
 * click-to-enlarge, the URL is stored as the view tag and ClickShowImgImageLoadingListener
 * compares that tag with the finished URI before it sets the bitmap and a click listener.
 * displayImage2 sets the tag on every call.
 */
package com.beltevan.jiuze.tools;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.tools.viewtools.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/** 
 * @ClassName: HMImageLoader 
 * @Description: 图片的异步加载类
 *
 */
public class HMImageLoader {
	
	private static DisplayImageOptions mCircleDisplayImageOptions;
	
	// 设置默认图片
	public static DisplayImageOptions SimpleDisplayImageOptions() {
		// RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, which halves
		// decoded memory but drops alpha. With memory caching off, each display decodes again from
		// the disk cache.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(false)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	// 设置默认图片
	public static DisplayImageOptions RoundedDisplayImageOptions(
			int cornerRadiusPixels) {
		// Uses ic_launcher as the placeholder and passes the radius on unchanged.
		return RoundedDisplayImageOptions(R.drawable.ic_launcher,
				cornerRadiusPixels);
	}
	
	// 设置默认图片
	public static DisplayImageOptions RoundedDisplayImageOptions(
			int deafultResID, int cornerRadiusPixels) {
		// Unlike the simple preset, this sets no bitmapConfig, so the library default applies.
		// RoundedBitmapDisplayer rounds the corners by the given number of pixels.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(deafultResID)
				.showImageForEmptyUri(deafultResID)
				.showImageOnFail(deafultResID).cacheInMemory(false)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(cornerRadiusPixels))
				.build();
	}
	
	// 加载会员头像的配置
	public static DisplayImageOptions CircleDisplayImageOptions() {
		return CircleDisplayImageOptions(R.drawable.ic_launcher);
	}
	
	// 加载会员头像的配置
	public static DisplayImageOptions CircleDisplayImageOptions(int defaultResID) {
		// Same caching and placeholders as the rounded preset, but drawing is handed to
		// CircleBitmapDisplayer.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResID)
				.showImageForEmptyUri(defaultResID)
				.showImageOnFail(defaultResID).cacheInMemory(false)
				.cacheOnDisk(true).displayer(new CircleBitmapDisplayer())
				.build();
	}
	
	/**
	 * Plain preset with the caller's placeholder, with no displayer and no bitmap config set.
	 */
	public static DisplayImageOptions getDisplayImageOptions(int defaultResID) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResID)
				.showImageForEmptyUri(defaultResID)
				.showImageOnFail(defaultResID).cacheInMemory(false)
				.cacheOnDisk(true).build();
	}
	
	/**
	 * 提供默认的DisplayImageOptions
	 * @param imageUrl
	 * @param imageView
	 */
	public static void displayImage(String imageUrl, ImageView imageView) {
		// Passes null options, which the four-argument form replaces with
		// SimpleDisplayImageOptions.
		displayImage(imageUrl, imageView, null);
	}
	
	/**
	 * 提供指定的DisplayImageOptions
	 * @param imageUrl
	 * @param imageView
	 * @param options
	 */
	public static void displayImage(String imageUrl, ImageView imageView,
			DisplayImageOptions options) {
		displayImage(imageUrl, imageView, options, false);
	}
	
	/**
	 * 会给imageView设置tag的方式
	 * @param imageUrl
	 * @param imageView
	 * @param options
	 */
	public static void displayImage2(String imageUrl, ImageView imageView,
									 DisplayImageOptions options) {
		displayImage2(imageUrl, imageView, options, false);

	}
	
	/**
	 * btnIsShow表示是否需要ImageView可以点击放大图片
	 * @param imageUrl
	 * @param imageView
	 * @param options
	 * @param btnIsShow
	 */
	public static void displayImage(String imageUrl, ImageView imageView,
			DisplayImageOptions options, boolean btnIsShow) {
		// An empty or null URL only clears the click listener here and does not return, so the
		// load below still runs and the loader shows the empty-URI placeholder.
		if (imageUrl == null || imageUrl.length() == 0) {
			if (btnIsShow) {
				imageView.setOnClickListener(null);
			}
		}

		try {
			if (options == null) {
				options = SimpleDisplayImageOptions();
			}

			ImageLoadingListener listener = null;
			if (btnIsShow) {
				listener = new ClickShowImgImageLoadingListener(imageView);
				// The tag is set only in enlarge mode, which is the only mode where the listener
				// reads it.
				imageView.setTag(imageUrl);
			}
            ImageLoader.getInstance().displayImage(imageUrl, imageView,
                        options, listener);
		} catch (Exception exception) {
			// Any exception raised while building options or starting the load is printed and
			// swallowed, so the caller never sees an error.
			exception.printStackTrace();
		}
	}

	/**
	 * btnIsShow表示是否需要ImageView可以点击放大图片
	 * @param imageUrl
	 * @param imageView
	 * @param options
	 * @param btnIsShow
	 */
	public static void displayImage2(String imageUrl, ImageView imageView,
									  DisplayImageOptions options, boolean btnIsShow) {
		if (imageUrl == null || imageUrl.length() == 0) {
			if (btnIsShow) {
				imageView.setOnClickListener(null);
			}
		}

		try {
			if (options == null) {
				options = SimpleDisplayImageOptions();
			}

			ImageLoadingListener listener = null;
			if (btnIsShow) {
				listener = new ClickShowImgImageLoadingListener(imageView);
			}
			// Unlike displayImage, the tag is set whether or not btnIsShow is true.
			imageView.setTag(imageUrl);
				ImageLoader.getInstance().displayImage(imageUrl, imageView,
						options, listener);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * 内部类
	 * @ClassName:ClickShowImgImageLoadingListener 
	 * @Description: 图片加载回调，加载完毕后可点击放大
	 */
	public static class ClickShowImgImageLoadingListener implements
			ImageLoadingListener {
		/**
		 * The same view that is passed to displayImage. Its tag decides whether a finished load
		 * still belongs to it.
		 */
		private ImageView imageView = null;
		
		public ClickShowImgImageLoadingListener(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			// If the view was reused for another URL before this load finished, the tag no longer
			// matches and the bitmap is ignored. For example, with tag "b.jpg" and completed URI
			// "a.jpg", nothing changes. A null tag is also skipped.
			if (bitmap != null&& imageView.getTag()!=null &&imageView.getTag().equals(imageUri)) {
				imageView.setImageBitmap(bitmap);
				// The click listener is built from the loaded bitmap, so tapping shows this exact
				// image.
				imageView
						.setOnClickListener(new BitmapUtil.OnClickListener_showImg(bitmap));
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// Clears any earlier click action when a new load starts, so the old image's enlarge
			// action is not live while this one loads.
			imageView.setOnClickListener(null);
		}

	}
}
