/*
 * Loads province, city and district lists from the local xUtils database and falls back to
 * HttpMethodUtil requests when the wanted rows are missing. Each method returns what the database
 * held, or null or an empty list when a network fetch was started instead. City and district
 * lookups that hit the database also post their first row to the Handler, with codes 23 and 24.
 * Database errors are printed and swallowed, and the list read so far is returned.
 */
package com.beltevan.jiuze.tools.viewtools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.beltevan.jiuze.pojo.City;
import com.beltevan.jiuze.pojo.District;
import com.beltevan.jiuze.pojo.Province;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class DBUtil {

	public static List<Province> getProvince(Context context, Handler handler) {
		List<Province> pro = null;
		try {
			DbUtils utils = DbUtils.create(context);
			// A null result from findAll and an empty list both start the fetch; only the province
			// fetch receives the DbUtils instance.
			if ((utils.findAll(Selector.from(Province.class)) == null)) {
				HttpMethodUtil.method_getProvince(context, utils, handler);
			} else {
				pro = utils.findAll(Selector.from(Province.class));
				if (pro.size() == 0) {
					HttpMethodUtil.method_getProvince(context, utils, handler);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return pro;
	}

	public static List<City> getCity(Context context, String provinceid,
			Handler handler) {
		List<City> city = null;
		try {
			DbUtils utils = DbUtils.create(context);
			// This null check covers the whole City table, while the emptiness check below is for
			// this provinceid alone.
			if ((utils.findAll(Selector.from(City.class)) == null)) {
				HttpMethodUtil.method_getCity(context, provinceid, handler);
			} else {
				city = utils.findAll(Selector.from(City.class).where(
						"provinceid", "=", provinceid));// 判断city表是否有该provinceid的数据
				if (city.size() == 0) {
					HttpMethodUtil.method_getCity(context, provinceid, handler);
				} else {
					Message msg = new Message();
					msg.obj = city.get(0);
					msg.what = 23;
					handler.sendMessage(msg);
				}
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
		return city;
	}

	public static List<District> getDist(Context context, City city,
			Handler handler) {
		List<District> dis = null;
		try {
			DbUtils utils = DbUtils.create(context);
			LogUtils.e(city.getCityid()+"   "+city.getCityname());

			// Unlike getCity, both checks here filter by the city's id, and city must be non-null
			// because its id is logged first.
			if ((utils.findAll(Selector.from(District.class).where("cityid", "=", city.getCityid())) == null)) {
				HttpMethodUtil.method_getDis(context, city, handler);
			} else {
				dis = utils.findAll(Selector.from(District.class).where(
						"cityid", "=", city.getCityid()));
				if (dis.size() == 0) {
					HttpMethodUtil.method_getDis(context, city, handler);
				} else {
					Message msg = new Message();
					msg.obj = dis.get(0);
					msg.what = 24;
					handler.sendMessage(msg);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return dis;
	}
}
