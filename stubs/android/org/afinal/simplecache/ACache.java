/*
 * Stand-in for ASimpleCache's org.afinal.simplecache.ACache (not served by any registry),
 * written from the app's calls: ACache.get(Context), put(String, String) (user JSON, login flag,
 * bookings), put(String, Serializable, int seconds) and getAsObject(String) (LocationService's
 * "myLocation"), getAsString(String) and remove(String).
 *
 * Entries are files under context.getCacheDir()/ACache, one per key (named by the key's MD5).
 * A file holds the expiry time (epoch millis, 0 = never) and then the value: UTF-8 text for
 * strings, Java serialization for objects. An expired entry reads as null and is deleted.
 */
package org.afinal.simplecache;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class ACache {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Map<String, ACache> sInstances = new HashMap<String, ACache>();

	private final File mDir;

	private ACache(File dir) {
		mDir = dir;
	}

	/** The cache kept in the app's cache folder. */
	public static ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		synchronized (sInstances) {
			ACache cache = sInstances.get(dir.getAbsolutePath());
			if (cache == null) {
				cache = new ACache(dir);
				sInstances.put(dir.getAbsolutePath(), cache);
			}
			return cache;
		}
	}

	/** Keeps the text without expiry; a null value removes the key. */
	public void put(String key, String value) {
		if (value == null) {
			remove(key);
			return;
		}
		write(key, value.getBytes(UTF8), 0);
	}

	/** Keeps the object for the given seconds (negative: no expiry); a null value removes the key. */
	public void put(String key, Serializable value, int saveTime) {
		if (value == null) {
			remove(key);
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			long expiry = saveTime < 0 ? 0 : System.currentTimeMillis() + saveTime * 1000L;
			write(key, bytes.toByteArray(), expiry);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The text kept under the key, or null when absent or expired. */
	public String getAsString(String key) {
		byte[] data = read(key);
		return data == null ? null : new String(data, UTF8);
	}

	/** The object kept under the key, or null when absent, expired or unreadable. */
	public Object getAsObject(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new ByteArrayInputStream(data)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					try {
						return Class.forName(desc.getName(), false, ACache.class.getClassLoader());
					} catch (ClassNotFoundException e) {
						return super.resolveClass(desc);
					}
				}
			};
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/** Deletes the key's entry; true when one was deleted. */
	public synchronized boolean remove(String key) {
		return file(key).delete();
	}

	/**
	 * Nothing limits the folder's size or file count here. ASimpleCache's ACache.get(Context) caps
	 * both and deletes the oldest files when over the cap.
	 */
	private synchronized void write(String key, byte[] value, long expiry) {
		if (!mDir.exists() && !mDir.mkdirs()) {
			return;
		}
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new FileOutputStream(file(key)));
			out.writeLong(expiry);
			out.write(value);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	private synchronized byte[] read(String key) {
		File f = file(key);
		if (!f.isFile()) {
			return null;
		}
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(f));
			long expiry = in.readLong();
			if (expiry != 0 && System.currentTimeMillis() > expiry) {
				in.close();
				in = null;
				f.delete();
				return null;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	private File file(String key) {
		return new File(mDir, md5(String.valueOf(key)));
	}

	private static String md5(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return Integer.toHexString(key.hashCode());
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
