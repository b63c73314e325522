/*
 * Android test case whose methods only log values: today's weekday number from
 * DateFormat.getWeekofDate, the current hour of day, and a fixed string.
 */
package com.beltevan.jiuze.Test;

import android.test.AndroidTestCase;

import com.beltevan.jiuze.tools.DateFormat;
import com.beltevan.jiuze.tools.log.Logger;

import java.util.Calendar;
import java.util.Date;

public class Test extends AndroidTestCase {

	private static final String TAG = "Test";

	public void testWeek(){
		int i = DateFormat.getWeekofDate(new Date());
		int hour=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		Logger.i(TAG, "i:"+i);
		Logger.i(TAG, "hour:"+hour);
	}
	
	public void testmd5(){
		String s = "123456";
		Logger.i(TAG, "S:"+s);
		
		Logger.i(TAG, "S2:"+s);

	}

	
}
