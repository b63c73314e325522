/*
 * Lets the user pick a point on a 2D AMap map and returns it as a MyLocation. A location fix or a
 * long press moves a single marker through moveMarker, which clears the current result and starts
 * a reverse geocode. onRegeocodeSearched fills myLocation from the marker position and the
 * address, but only for the last query still pending. The right bar button returns myLocation with
 * RESULT_OK, or shows a hint while none is ready. MapView lifecycle calls are forwarded from the
 * activity, and location updates stop after the first callback or on destroy.
 */
package com.beltevan.jiuze.view.map;

import android.content.Intent;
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
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.MyLocation;
import com.beltevan.jiuze.tools.BaseActivity;

/**
 * 地图选点: the marker starts at the device's position and moves to a long-pressed point; the
 * point's address is looked up, and the right button returns it as the MyLocation extra "data".
 */
public class MyLocationActivity extends BaseActivity implements AMapLocationListener,
		AMap.OnMapLongClickListener, GeocodeSearch.OnGeocodeSearchListener {

	private MapView mapView;
	private AMap aMap;
	private Marker marker;
	private TextView tv_click;
	private LocationManagerProxy mAMapLocationManager;
	private GeocodeSearch geocoderSearch;
	/**
	 * Stays null until an address lookup for the current marker succeeds; returndata will not
	 * finish while it is null.
	 */
	private MyLocation myLocation;
	/** a point was picked by hand: later fixes do not move the marker */
	private boolean picked;
	/** look-ups not answered yet: only the answer to the last one is kept */
	private int pending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_gd_locating);
		mapView = (MapView) findViewById(R.id.map);
		// MapView has to receive the activity's onCreate, and the later lifecycle calls below, to
		// work.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setOnMapLongClickListener(this);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

		((TextView) findViewById(R.id.bar_title)).setText(R.string.map_select_title);
		Button bar_right_button = (Button) findViewById(R.id.bar_right_button);
		bar_right_button.setVisibility(View.VISIBLE);
		tv_click = (TextView) findViewById(R.id.tv_click);
		tv_click.setVisibility(View.VISIBLE);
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
		findViewById(R.id.bar_left_button).setOnClickListener(listener);
		bar_right_button.setOnClickListener(listener);

		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		// Asks for updates every 2000 ms or 10 m of movement; onLocationChanged stops them after
		// the first callback.
		mAMapLocationManager.requestLocationData("lbs", 2000, 10, this);
	}

	/**
	 * 返回数据
	 */
	private void returndata() {
		if (myLocation == null) {
			showToast(R.string.longclickToselectaddr);
		} else {
			Intent intent = new Intent();
			// The caller reads the result under the key "data".
			intent.putExtra("data", myLocation);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onMapLongClick(LatLng latLng) {
		// Set before moving, so a location fix that arrives later does not take the marker away
		// from the picked point.
		picked = true;
		moveMarker(latLng);
	}

	/**
	 * Puts the marker on the point and looks its address up.
	 */
	private void moveMarker(LatLng latLng) {
		// The first call creates the marker and later calls move it, so the map holds only one.
		if (marker == null) {
			marker = aMap.addMarker(new MarkerOptions().position(latLng)
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
		} else {
			marker.setPosition(latLng);
		}
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
		// Cleared so the previous point's result cannot be returned while the new lookup runs.
		myLocation = null;
		tv_click.setText(R.string.map_select_searching);
		// Reverse-geocodes within a 200-metre radius, with the point in AMap coordinates.
		RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200,
				GeocodeSearch.AMAP);
		// Counted before the async call. Each answer decrements it, and only the answer that
		// brings it to 0 is used: two quick long presses give 2, the first answer makes it 1 and
		// is dropped, and the second is applied.
		pending++;
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// This check keeps pending from going negative if more answers arrive than were counted.
		if (pending > 0) {
			pending--;
		}
		if (pending > 0) {
			return;
		}
		// 0 is success. For 27 the network error text is shown, and any other code is shown after
		// the generic error text.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null && marker != null) {
				RegeocodeAddress reAddress = result.getRegeocodeAddress();
				StreetNumber streetNumber = reAddress.getStreetNumber();
				// The marker position is used, which is the last queried point because no newer
				// query is pending.
				LatLng position = marker.getPosition();
				myLocation = new MyLocation();
				myLocation.setLat(position.latitude);
				myLocation.setLng(position.longitude);
				myLocation.setProvince_name(reAddress.getProvince());
				myLocation.setCity_name(reAddress.getCity());
				myLocation.setDis_name(reAddress.getDistrict());
				// detail is the street followed directly by the number, with no separator.
				myLocation.setDetail(streetNumber.getStreet() + streetNumber.getNumber());
				marker.setTitle(reAddress.getFormatAddress());
				tv_click.setText(reAddress.getFormatAddress());
			} else {
				tv_click.setText(R.string.longclickToselectaddr);
				showToast(R.string.no_result);
			}
		} else if (rCode == 27) {
			tv_click.setText(R.string.longclickToselectaddr);
			showToast(R.string.error_network);
		} else {
			tv_click.setText(R.string.longclickToselectaddr);
			showToast(getString(R.string.error_other) + rCode);
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	/**
	 * The device's position: the first fix places the marker unless a point was picked.
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// A non-null fix places the marker only if the user has not long-pressed yet; picked is
		// then set, so no later fix moves it.
		if (aLocation != null && !picked) {
			picked = true;
			moveMarker(new LatLng(aLocation.getLatitude(), aLocation.getLongitude()));
		}
		// Updates stop after the first callback, even if that callback carried no location.
		stopLocation();
	}

	/**
	 * Only the AMap callback is used; these listener methods do nothing.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	private void stopLocation() {
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		// Set to null so a second call, for example from onDestroy after the first fix, does
		// nothing.
		mAMapLocationManager = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Location updates are stopped here in case no fix arrived before the activity closed.
		stopLocation();
		super.onDestroy();
		mapView.onDestroy();
	}
}
