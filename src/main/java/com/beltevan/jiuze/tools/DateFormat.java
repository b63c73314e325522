/*
 * Date helpers that return a zero-based weekday for a Date and a localized rough length of a time
 * span chosen from string resources.
 */
package com.beltevan.jiuze.tools;

import android.content.Context;

import com.beltevan.jiuze.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateFormat {

	/**
	 * 星期几：0 星期日，1 星期一 … 6 星期六
	 */
	public static int getWeekofDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar's DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives 0
		// to 6.
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * 两个时刻（毫秒）之差的说法，如“3天”、“5小时”
	 */
	public static String getTimeDifference(Context context, long fromMs, long toMs) {
		// A negative span counts as zero and shows as now. Whole minutes are truncated first, and
		// hours and days are derived from them.
		long minutes = Math.max(0, toMs - fromMs) / (60 * 1000L);
		long hours = minutes / 60;
		long days = hours / 24;
		if (minutes < 1) {
			return context.getString(R.string.infra_time_now);
		} else if (hours < 1) {
			return context.getString(R.string.infra_time_minutes, (int) minutes);
		} else if (days < 1) {
			return context.getString(R.string.infra_time_hours, (int) hours);
		} else if (days < 30) {
			return context.getString(R.string.infra_time_days, (int) days);
		} else if (days < 365) {
			// A month is a 30-day block and a year is a 365-day block. For example, 90 days gives
			// 3 months and 400 days gives 1 year.
			return context.getString(R.string.infra_time_months, (int) (days / 30));
		}
		return context.getString(R.string.infra_time_years, (int) (days / 365));
	}

}
