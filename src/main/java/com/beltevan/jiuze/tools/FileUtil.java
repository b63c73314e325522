/*
 * Handles image files on external storage and in the app cache: it builds the photo directory
 * path, writes a Bitmap as a JPEG under FinalVarible.PIC_PATH, turns a gallery Uri into a file
 * path, and deletes a file by path. The methods share no state. getMediaPath tries three sources
 * in order: the file scheme, then the MediaStore DATA column, then a copy of the stream into the
 * cache directory. It returns a path, or null when all three fail.
 */
package com.beltevan.jiuze.tools;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.beltevan.jiuze.common.FinalVarible;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片文件：拍照目录、保存压缩图、取相册图片路径、删除
 */
public class FileUtil {

	/**
	 * 拍照图片存放的目录
	 */
	public static String getTakepicPath() {
		// The parts are joined with no separator added, so FinalVarible.PROJECT_PATH has to start
		// with a slash to name a subdirectory of external storage.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + FinalVarible.PROJECT_PATH + "/takepic/";
	}

	/**
	 * 把图片以 JPEG 存到 /Project/pic/name，失败返回 null
	 */
	public File writeBitmapToSD(String name, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + FinalVarible.PIC_PATH);
		// The mkdirs result is not checked; if the directory cannot be made, the FileOutputStream
		// below throws and the method returns null.
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 80 on the 0–100 JPEG scale; an existing file with the same name is
			// overwritten.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// A failure while closing is ignored, so the file that was already written is still
			// returned.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 相册返回的 Uri 对应的文件路径；取不到路径时复制到缓存目录
	 */
	public static String getMediaPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			// Asks the content provider for the DATA column; a provider without it throws or gives
			// no row, and either way control falls through to the copy below.
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				if (path != null) {
					return path;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached when no path could be read. The content is copied into the cache directory under
		// a timestamped name so the caller gets a real file. Each call makes a new file, which
		// stays until it is removed, for example with deleteLocalFile.
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public static void deleteLocalFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		// Only regular files are removed; directories and missing paths are left alone, and the
		// delete result is ignored.
		if (file.exists() && file.isFile()) {
			file.delete();
		}
	}

}
