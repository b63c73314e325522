/*
 * Shows nearby merchants on an AMap 2D map. onCreate passes the saved state to the MapView, then
 * sets up the map once: location style, this activity as location source, marker clicks and a
 * reverse geocoder. It then loads merchants from api/store/nearbyLists for the current location
 * and the city passed in the intent. Merchants from the "list" and "recommend" arrays are drawn as
 * red markers, and the camera centres on the first "list" entry. A successful reverse geocode
 * stores a MyLocation, which returndata hands back to the caller with RESULT_OK. The activity
 * lifecycle methods forward to the MapView, and onPause also stops location updates.
 */
package com.beltevan.jiuze.view.map;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.City;
import com.beltevan.jiuze.pojo.MarkerBean;
import com.beltevan.jiuze.pojo.MyLocation;
import com.beltevan.jiuze.tools.AMapUtil;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;

/**
 * 高德地图附近商家
 */
public class NearMerMapActivity extends BaseActivity implements
		LocationSource, AMapLocationListener, AMap.OnMarkerClickListener,
		GeocodeSearch.OnGeocodeSearchListener {
	/**
	 * Taken from mapView on the first init call only. The null check keeps setUpMap from running a
	 * second time.
	 */
	private AMap aMap;
	/**
	 * Intent extra key whose value must be a City. getData casts it and reads its city id.
	 */
	public static final String current_city = "current_city";
	private MapView mapView;
	private LocationManagerProxy mAMapLocationManager;
	private Button bar_right_button;
	private TextView bar_title;
	/**
	 * Stays null until a reverse geocode succeeds. returndata checks for null before returning
	 * anything.
	 */
	private MyLocation myLocation;
	private GeocodeSearch geocoderSearch;
	private LatLonPoint latLonPoint;
	private LocationSource.OnLocationChangedListener mListener;
	private TextView tv_click;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_gd_locating);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must get onCreate with the bundle before init calls getMap. onResume,
		// onPause, onSaveInstanceState and onDestroy forward to it the same way.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		init();

		findViewById(R.id.bar_left_button).setOnClickListener(listener);
		findViewById(R.id.bar_right_button).setOnClickListener(listener);
		findViewById(R.id.bar_right_button).setVisibility(View.VISIBLE);
		tv_click = (TextView) findViewById(R.id.tv_click);
		bar_title = (TextView) findViewById(R.id.bar_title);
		bar_right_button = (Button) findViewById(R.id.bar_right_button);
		tv_click.setVisibility(View.GONE);
		bar_title.setText(getString(R.string.nearby_merchant));
		bar_right_button.setVisibility(View.GONE);

		// Called after init, so aMap exists by the time the response callback draws markers on it.
		getData();
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bar_left_button:
				finish();
				break;
			case R.id.bar_right_button:
				returndata();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 返回数据
	 */
	private void returndata() {
		// With no location picked, it shows a hint and stays open. Otherwise the MyLocation goes
		// back under "data" with RESULT_OK.
		if (myLocation == null) {
			showToast(R.string.longclickToselectaddr);
		} else {
			Intent intent = new Intent();
			intent.putExtra("data", myLocation);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// 自定义系统定位小蓝点
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.strokeColor(Color.BLACK);
		// Alpha 100 out of 255 over blue 180 gives a translucent blue accuracy circle.
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
		myLocationStyle.strokeWidth(1f);
		aMap.setMyLocationStyle(myLocationStyle);
		// Registering this activity makes the map call its activate and deactivate methods.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

		aMap.setOnMarkerClickListener(this);// 设置Marker图标被点
		geocoderSearch = new GeocodeSearch(this);// 根据经纬度获取地址
		geocoderSearch.setOnGeocodeSearchListener(this);

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates whenever the activity leaves the foreground.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
	}

	@Override
	public void deactivate() {
		// A second call finds the manager null, so it only resets the two fields.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		marker.showInfoWindow();
		// Returning false lets the map run its own default marker-click handling after the info
		// window is shown.
		return false;
	}

	/**
	 * 响应地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// Searches within 200 metres of the point in AMap's own coordinate system. The result
		// arrives asynchronously in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	/**
	 * 逆地理编码
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Code 0 with a formatted address is the only path that moves the camera, redraws the
		// marker and builds myLocation. Other codes each show their own toast.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String addressName = result.getRegeocodeAddress()
						.getFormatAddress() + "附近";
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						AMapUtil.convertToLatLng(latLonPoint), 15));
				// clear removes every marker on the map, including the merchant markers drawn by
				// getData, before this single azure marker is added.
				aMap.clear();// 清理之前的图标
				Marker marker = aMap.addMarker(new MarkerOptions()
						.position(AMapUtil.convertToLatLng(latLonPoint))
						.title(addressName)
						.icon(BitmapDescriptorFactory
								.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
						.draggable(true));
				marker.showInfoWindow();

				RegeocodeAddress reAddress = result.getRegeocodeAddress();
				StreetNumber streetNumber = reAddress.getStreetNumber();
				myLocation = new MyLocation();
				myLocation.setLat(latLonPoint.getLatitude());
				myLocation.setLng(latLonPoint.getLongitude());
				myLocation.setProvince_name(reAddress.getProvince());
				myLocation.setCity_name(reAddress.getCity());
				myLocation.setDis_name(reAddress.getDistrict());
				// Street and number are joined with no separator, so "Main St" and "12" give "Main
				// St12".
				String detail = streetNumber.getStreet()
						+ streetNumber.getNumber();
				myLocation.setDetail(detail);

			} else {
				showToast(R.string.no_result);
			}
		} else if (rCode == 27) {
			showToast(R.string.error_network);
		} else if (rCode == 32) {
			showToast(R.string.error_key);
		} else {
			// The error code is appended to the generic message, so a code of 5 shows that text
			// followed by "5".
			showToast(getString(R.string.error_other) + rCode);
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	/**
	 * 获取数据
	 */
	private void getData() {
		RequestParams rp = new RequestParams();
		Dialog dialog = DialogUtil.loadingDialog(this, null, false);
		// The coordinates come from BaseActivity's getMyLocation and are sent as strings through
		// "" + double.
		rp.addBodyParameter("action", "0");
		rp.addBodyParameter("lat", "" + getMyLocation().getLat());
		rp.addBodyParameter("lng", "" + getMyLocation().getLng());
		City city = (City) getIntent().getSerializableExtra(current_city);
		// The City extra must be present, because its id is read with no null check.
		rp.addBodyParameter("cityid", "" + city.getCityid());
		new HttpMethodUtil(this, "api/store/nearbyLists", rp, dialog,
				new HttpMethodUtil.DataCallBack() {

			@Override
			public void returnMessage(String message) {
				MarkerBean markerBean = new Gson().fromJson(message,
						MarkerBean.class);
				// Markers are drawn for every "list" entry, then the camera centres on the first
				// one at zoom 10.
				if (markerBean.data.list.size() > 0) {
					for (MarkerBean.DataEntity.ListEntity listEntity : markerBean.data.list) {
						drawMarkers(listEntity);
						// 打标记
					}
					aMap.animateCamera(CameraUpdateFactory
							.newLatLngZoom(AMapUtil.convertToLatLng(new LatLonPoint(
											Double.parseDouble(markerBean.data.list
													.get(0).lat),
											Double.parseDouble(markerBean.data.list
													.get(0).lng))), 10));

				}

				// Recommended merchants are drawn with the same red marker, and the camera does
				// not move for them.
				if (markerBean.data.recommend.size() > 0) {
					for (MarkerBean.DataEntity.RecommendEntity recommendEntity : markerBean.data.recommend) {
						drawMarkers(recommendEntity);
						// 打标记
					}
				}

				// The toast appears only when both arrays are empty.
				if (markerBean.data.list.size() == 0
						&& markerBean.data.recommend.size() == 0) {
					showToast("附近的市级商家暂无数据");
				}

			}

			@Override
			public void fail(boolean isNetWorkOff) {

			}
		});
	}

	/**
	 * 画marker
	 */
	public void drawMarkers(MarkerBean.DataEntity.ListEntity listEntity) {

		// lat and lng arrive as strings. Double.parseDouble throws NumberFormatException on
		// non-numeric text and NullPointerException on null. The address becomes the snippet under
		// the merchant name.
		Marker marker = aMap
				.addMarker(new MarkerOptions()
						.position(
								new LatLng(Double.parseDouble(listEntity.lat),
										Double.parseDouble(listEntity.lng)))
						.title(listEntity.name).snippet(listEntity.address)
						.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
						.draggable(true));
		marker.showInfoWindow();
	}

	/**
	 * 画marker
	 */
	public void drawMarkers(MarkerBean.DataEntity.RecommendEntity recommendEntity) {

		// Same as the ListEntity overload, but for recommended entries. Both overloads use the red
		// default marker, so recommended and ordinary merchants look alike on the map.
		Marker marker = aMap
				.addMarker(new MarkerOptions()
						.position(
								new LatLng(
										Double.parseDouble(recommendEntity.lat),
										Double.parseDouble(recommendEntity.lng)))
						.title(recommendEntity.name)
						.snippet(recommendEntity.address)
						.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
						.draggable(true));
		marker.showInfoWindow();
	}

}
