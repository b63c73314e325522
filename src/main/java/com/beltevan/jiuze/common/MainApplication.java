/*
 * Keeps the running Application in a static field and sets up the shared ImageLoader with default
 * settings at start; getInstance returns null until onCreate has run.
 */
package com.beltevan.jiuze.common;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：保存实例，初始化图片加载器
 */
public class MainApplication extends Application {

	private static MainApplication instance;

	public static MainApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

}
