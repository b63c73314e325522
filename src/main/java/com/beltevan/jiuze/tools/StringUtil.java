/*
 * Checks phone numbers and passwords with regular expressions, turns null or the text "null" into
 * an empty string, and measures a TextView's text width.
 */
package com.beltevan.jiuze.tools;

import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * 字符串校验与处理
 */
public class StringUtil {

	/**
	 * 11 位手机号，1 开头
	 */
	public static boolean matePhoneNumber(String phone) {
		// Requires a 1, then a digit from 3 to 9, then nine more digits: 11 digits in all, so 13
		// followed by nine digits passes and 12 followed by nine digits fails.
		return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone);
	}

	/**
	 * 6 到 16 位不含空白的字符
	 */
	public static boolean matePassword(String pwd) {
		return pwd != null && Pattern.matches("^[^\\s]{6,16}$", pwd);
	}

	/**
	 * 空值或 "null" 显示为空串
	 */
	public static String setStringArgument(String value) {
		if (value == null || value.equals("null")) {
			return "";
		}
		return value;
	}

	/**
	 * 文字在该 TextView 画笔下的总宽度
	 */
	public static float getTextViewWidth(TextView tv) {
		return tv.getPaint().measureText(tv.getText().toString());
	}

}
