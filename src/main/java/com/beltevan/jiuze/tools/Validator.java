/*
 * Validates EditText contents. The overloads that take a Context show a short toast naming the
 * field when a check fails, and they move focus to that field. Each check trims leading and
 * trailing whitespace first.
 */
package com.beltevan.jiuze.tools;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import com.beltevan.jiuze.R;

import java.util.regex.Pattern;

/**
 * 输入框校验，出错时提示并让输入框获得焦点
 */
public class Validator {

	/**
	 * 去掉首尾空白后为空时返回 true
	 */
	public static boolean checkIsNull(EditText editText) {
		return editText.getText().toString().trim().length() == 0;
	}

	/**
	 * 为空时提示“fieldName不能为空”并返回 true
	 */
	public static boolean checkIsNull(Context context, EditText editText, String fieldName) {
		if (checkIsNull(editText)) {
			Toast.makeText(context, context.getString(R.string.infra_field_null, fieldName), Toast.LENGTH_SHORT).show();
			editText.requestFocus();
			return true;
		}
		return false;
	}

	/**
	 * 符合 regex 时返回 true，否则提示“fieldName格式不正确”
	 */
	public static boolean checkIsCorrect(Context context, EditText editText, String regex, String fieldName) {
		// The whole trimmed text has to match regex, because Pattern.matches anchors at both ends.
		if (Pattern.matches(regex, editText.getText().toString().trim())) {
			return true;
		}
		Toast.makeText(context, context.getString(R.string.infra_field_wrong, fieldName), Toast.LENGTH_SHORT).show();
		editText.requestFocus();
		return false;
	}

}
