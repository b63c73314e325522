/*
 * Tracks the device position through the AMap location SDK, stores the resolved place as
 * "myLocation" in an ACache entry for a day and posts it as a sticky EventBus event. The first
 * usable fix also sends the province, city and district names to "api/other/getIdRefer". The
 * handler merges the returned ids into the cached entry and passes them to DBUtil. onStartCommand
 * starts location updates and onDestroy stops them. Separate helpers poll the user detail every 10
 * seconds and cache it as "UserBaseInfo".
 */
package com.beltevan.jiuze.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.beltevan.jiuze.common.CommParam;
import com.beltevan.jiuze.dao.impl.CityDaoImpl;
import com.beltevan.jiuze.dao.impl.DisDaoImpl;
import com.beltevan.jiuze.dao.impl.ProvinceDaoImpl;
import com.beltevan.jiuze.pojo.City;
import com.beltevan.jiuze.pojo.MyLocation;
import com.beltevan.jiuze.pojo.Province;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.log.Logger;
import com.beltevan.jiuze.tools.viewtools.DBUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;
import java.util.Timer;

import org.afinal.simplecache.ACache;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class LocationService extends Service implements AMapLocationListener {

	private static final int GET_CITY = 0x14001;
	private static final int GET_DIS = 0x14002;

	private SharedPreferences sp;
	private LocationManagerProxy mLocationManagerProxy;
	private static String TAG = "LocationService";
	private List<City> cities;
	private DisDaoImpl disDao;
	private CityDaoImpl cityDao;
	private ProvinceDaoImpl provinceDao;
	/**
	 * Names from the latest fix; method_getid fills in fallback names when they are still null.
	 */
	private String proname;
	private String cityname;
	private String disname;
	private Timer timer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	private ACache mCache;
	private Context mContext = this;

	public void onCreate() {
		super.onCreate();
		// The cache must exist before any fix or reply arrives, since both the listener and the
		// handler write to it.
		mCache = ACache.get(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.i(TAG, "onStartCommand");
		sp = getSharedPreferences("base_share", Context.MODE_PRIVATE);

		DBUtil.getProvince(this, null);
		initGDLocation();
		return super.onStartCommand(intent, flags, startId);
	}

	public void initGDLocation() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.setGpsEnable(true);
		// Provider "lbs", at most one update per 60 s or per 15 m of movement, delivered to this
		// service.
		mLocationManagerProxy.requestLocationData(
				"lbs", 60 * 1000, 15, this);
	}

	/**
	 * Makes the id lookup run only for the first usable fix of this service instance.
	 */
	private boolean first = true;
	// 默认四川成都
	private double lat = 30.665037;
	/**
	 * Coordinates used until a successful fix replaces them.
	 */
	private double lng = 104.071216;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Matches the request code passed to HttpMethodUtil in method_getid.
			case 16711681:// 请求网络成功

				try {
					String data = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(data);
					
					
					// Relies on onLocationChanged having stored this entry just before it called
					// method_getid.
					MyLocation myLocation = (MyLocation) mCache
							.getAsObject("myLocation");
					myLocation.setProvince_name(proname);
					myLocation.setCity_name(cityname);
					myLocation.setDis_name(disname);
					myLocation.setLat(lat);
					myLocation.setLng(lng);
					
					
					Province province = new Province();
					// For each id the reply carries, the id goes into the cached location, and the
					// province and city ids are also handed to DBUtil along with this handler.
					if (jsonObject.has("province")) {
						String provinceid = jsonObject.getString("province");
						myLocation.setProvinceid(provinceid);
						province.setProvinceid(provinceid);
						province.setProvincename(proname);
						DBUtil.getCity(getBaseContext(),
								province.getProvinceid(), handler);
					}
					if (jsonObject.has("city")) {
						String cityid = jsonObject.getString("city");
						myLocation.setCityid(cityid);
						City city = new City();
						city.setCityid(cityid);
						city.setCityname(cityname);
						DBUtil.getDist(getBaseContext(), city, handler);
					}
					if (jsonObject.has("district")) {
						myLocation.setDisid(jsonObject.getString("district"));
					}
					// Rewriting the entry saves the ids and restarts its 86400-second (one day)
					// lifetime.
					mCache.put("myLocation", myLocation,
							86400);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Missing names fall back to defaults, so the request always has all three fields.
	 */
	private void method_getid() {
		RequestParams params = new RequestParams();
		if (proname == null) {
			proname = "四川省";
		}
		params.addBodyParameter("province", proname);

		if (cityname == null) {
			cityname = "成都";
		}
		params.addBodyParameter("city", cityname);

		if (disname == null) {
			disname = "锦江区";
		}
		params.addBodyParameter("district", disname);

		HttpMethodUtil.postData(this, "api/other/getIdRefer", params, handler,
				16711681);
	}

	@Override
	public void onDestroy() {
		Logger.i(TAG, "onDestroy");
		stopLocation();
		super.onDestroy();
	}

	private void getLocationData() {
		method_getid();
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			// Error code 0 marks a successful fix.
			if (aMapLocation.getAMapException().getErrorCode() == 0) {
				lat = aMapLocation.getLatitude();
				lng = aMapLocation.getLongitude();

				proname = aMapLocation.getProvince();
				cityname = aMapLocation.getCity();
				String newdisname = aMapLocation.getDistrict();
				Logger.e(
						TAG,
						"newdisnamenewdisnamenewdisnamenewdisnamenewdisnamenewdisnamenewdisnamenewdisnamenewdisnamenewdisnamenewdisnamenewdisname:"
								+ newdisname);
				// A fix without a city still updates lat, lng, proname and cityname, but nothing
				// is cached or posted.
				if (cityname != null && !cityname.equals("")) {
					// Compares references, so any new fix object replaces the stored one.
					if (CommParam.getInstance().getLocation() != aMapLocation) {
						CommParam.getInstance().setLocation(aMapLocation);
					}
					disname = newdisname;

					MyLocation myLocation = new MyLocation();
					myLocation.setDetail(aMapLocation.getAddress());
					myLocation.setProvince_name(proname);
					myLocation.setCity_name(cityname);
					myLocation.setStreet(aMapLocation.getAddress());
					myLocation.setDis_name(disname);
					myLocation.setLat(lat);
					myLocation.setLng(lng);

					mCache.put("myLocation", myLocation,
							86400);

					if (first) {
						method_getid();
						first = false;
					}
					// Sticky, so subscribers that register later still get the latest location.
					EventBus.getDefault().postSticky(myLocation,
							"EVENT_BUS_LOCATION_SUCCESS");
				}

			}
		}

	}

	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	private void stopLocation() {
		Logger.i(TAG, "stoplocation");
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		// Cleared so a second call skips the proxy.
		mLocationManagerProxy = null;
	}

	/**
	 * Runs only when the cache holds key "0"; both callbacks ignore the result.
	 */
	private void messageLists() {
		if (mCache.getAsString("0") != null) {
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("userToken", getUser_2().token);
			requestParams.addBodyParameter("type", getUser_2().type);
			new HttpMethodUtil(LocationService.this, "api/user/messageLists",
					requestParams, null, new HttpMethodUtil.DataCallBack() {

				@Override
				public void returnMessage(String data) {
				}

				@Override
				public void fail(boolean fail) {

				}
			});
		}
	}

	/**
	 * Checks for cached user info once at start; while it was present, the thread loops without
	 * end, rereading the token every 10 seconds and logging any exception before trying again.
	 */
	public void start_messageLists() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				if (getUser_2() != null) {
					while (true) {
						try {

							getUserData(getUser_2().token);

							Thread.sleep(10000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();

	}

	private void getUserData(String usertoken) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("userToken", usertoken);
		new HttpMethodUtil(LocationService.this, "api/user/detail",
				requestParams, null, new HttpMethodUtil.DataCallBack() {

			@Override
			public void returnMessage(String data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					String bean = jsonObject.getJSONObject("data").toString();
					mCache.put("UserBaseInfo", bean);
					// An empty UserBaseInfo only signals a refresh; listeners read the data that
					// was just cached.
					EventBus.getDefault().post(new UserBaseInfo(),
							"EVENT_BUS_USERREFRESH");
				} catch (JSONException e) {
				}

			}

			@Override
			public void fail(boolean fail) {
			}
		});

	}

	protected UserBaseInfo getUser_2() {
		String result = mCache.getAsString("UserBaseInfo");
		Gson gson = new Gson();
		// Gson returns null for a null string, so this is null when no user info is cached.
		return gson.fromJson(result, UserBaseInfo.class);
	}

}
