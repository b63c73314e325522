/*
 * Splits a pay result string into key={value} items and keeps only the values of resultStatus and
 * result. A null input leaves both null.
 */
package com.beltevan.jiuze.zhifubao;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses what PayTask.pay returns: "resultStatus={9000};memo={...};result={...}".
 * resultStatus "9000" = paid, "8000" = waiting for confirmation, anything else = not paid.
 */
public class PayResult {

	/**
	 * A value ends only at a brace followed by ;key={ or by the end of the input, so braces inside
	 * a value survive: a={x}y};b={z} gives a as x}y.
	 */
	private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|;?$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null)
			return;
		Matcher m = ITEM.matcher(rawResult.trim());
		while (m.find()) {
			if ("resultStatus".equals(m.group(1))) {
				resultStatus = m.group(2);
			} else if ("result".equals(m.group(1))) {
				result = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
