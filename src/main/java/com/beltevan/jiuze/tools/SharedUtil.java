/*
 * Reads and writes string values in SharedPreferences, either as given or encrypted with AES under
 * KEY and stored as text. commitAESInfo and getAESInfo work as a pair: encrypt turns the UTF-8
 * bytes into ciphertext and then into text through toHex, and decrypt reverses both steps through
 * fromHex. Every write uses commit, which writes synchronously.
 */
package com.beltevan.jiuze.tools;

import android.content.SharedPreferences;

import com.beltevan.jiuze.common.FinalVarible;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences 读写；AES 版本把值加密成十六进制文本再存
 */
public class SharedUtil {

	/** 应用自己的固定密钥（16 字节） */
	private static final byte[] KEY = "beltevan.jiuze.k".getBytes(StandardCharsets.UTF_8);

	public static void commitInfo(SharedPreferences sp, String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public static void commitAESInfo(SharedPreferences sp, String key, String value) {
		// A null value is stored as the encryption of an empty string, so getAESInfo later returns
		// "" for it.
		sp.edit().putString(key, encrypt(value == null ? "" : value)).commit();
	}

	/**
	 * 取出并解密，没有或解不开时返回 ""
	 */
	public static String getAESInfo(SharedPreferences sp, String key) {
		String value = sp.getString(key, null);
		if (value == null || value.equals("")) {
			return "";
		}
		String result = decrypt(value);
		// decrypt returns null on any failure, such as damaged stored text; that is mapped to ""
		// here.
		return result == null ? "" : result;
	}

	public static void clearInfo(SharedPreferences sp, String key) {
		sp.edit().remove(key).commit();
	}

	private static String encrypt(String value) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return toHex(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			e.printStackTrace();
			// This "" is what gets stored on failure, and getAESInfo treats a stored "" as no
			// value.
			return "";
		}
	}

	private static String decrypt(String hex) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return new String(cipher.doFinal(fromHex(hex)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Splits each byte into its high and low four bits, each 0–15, and emits the SEED
			// character at each index, two characters per byte. The & 0x0f drops the sign bits
			// that >> keeps for negative bytes.
			sb.append(FinalVarible.SEED.charAt((b >> 4) & 0x0f)).append(FinalVarible.SEED.charAt(b & 0x0f));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex) {
		// Reads two characters per byte as a base-16 number. An odd trailing character is ignored,
		// and a pair that is not a number throws, which decrypt catches.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

}
