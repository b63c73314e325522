/*
 * Gives an external-storage directory path and saves a downscaled copy of an image. convert2Save
 * reads the image through BitmapUtil.getSmallBitmap and writes a JPEG into root; whenever a step
 * fails it returns the input path, so callers can use the result either way.
 */
package com.beltevan.jiuze.tools;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 存储卡目录与大图压缩另存
 */
public class FileUtils {

	/**
	 * 存储卡下的 name 目录（以 / 结尾），不存在则创建
	 */
	public static String getRootFilePath(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), name);
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * 把图片缩小后以 JPEG 存到 root 目录下同名文件，返回新路径；失败返回原路径
	 */
	public static String convert2Save(String filePath, String root) {
		// When getSmallBitmap yields null, the original path is returned unchanged.
		Bitmap bitmap = BitmapUtil.getSmallBitmap(filePath);
		if (bitmap == null) {
			return filePath;
		}
		// Keeps the source file name: /a/b/p.jpg with root /x/ becomes /x/p.jpg. If root is the
		// source directory, the original file is overwritten.
		File file = new File(root, new File(filePath).getName());
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return filePath;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

}
