/*
 * Lets the user pick a province and one of its cities on two wheels, then posts the pair on the
 * EventBus under a city or province tag, chosen by whether the starting intent has the is_city
 * extra. Provinces come from DBUtil; if none are stored yet, a loading toast shows and the list is
 * read again when the 四川省 event arrives. Each province change empties the city wheel and asks
 * DBUtil for that province's cities, whose arrival is signalled through the handler. Only once
 * both lists are filled does submit post a choice.
 */
package kankan.wheel.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.common.FinalVarible;
import com.beltevan.jiuze.definewidget.datapicker_other.ArrayWheelAdapter;
import com.beltevan.jiuze.definewidget.datapicker_other.OnWheelChangedListener;
import com.beltevan.jiuze.definewidget.datapicker_other.WheelView;
import com.beltevan.jiuze.pojo.City;
import com.beltevan.jiuze.pojo.Province;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.viewtools.DBUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.model.Mymodel;

/**
 * 省市选择: a province wheel and a city wheel filled from the local regions (DBUtil). Started with
 * "is_city"="iscity" or "is_pro"="is_pro"; the choice is posted as a Mymodel with tag
 * EVENT_BUS_AREA_CITY or EVENT_BUS_AREA_PRO.
 */
public class WheelActivity extends BaseActivity implements OnWheelChangedListener {

	private WheelView wheel_province;
	private WheelView wheel_city;
	private List<Province> provinces = new ArrayList<Province>();
	private List<City> cities = new ArrayList<City>();
	/** the province whose cities are asked for */
	private String cityProvinceid;
	private boolean isCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wheel_layout);
		// Only the presence of the extra counts, not its value.
		isCity = getIntent().hasExtra("is_city");
		((TextView) findViewById(R.id.bar_title)).setText(isCity ? R.string.wheel_title_city : R.string.wheel_title_pro);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.bar_left_button:
					finish();
					break;
				case R.id.bar_right_button:
					submit();
					break;
				default:
					break;
				}
			}
		};
		findViewById(R.id.bar_left_button).setOnClickListener(listener);
		findViewById(R.id.bar_right_button).setOnClickListener(listener);
		wheel_province = (WheelView) findViewById(R.id.wheel_province);
		wheel_city = (WheelView) findViewById(R.id.wheel_city);
		// Only the province wheel is watched; the city wheel's current item is simply read at
		// submit.
		wheel_province.addChangingListener(this);
		loadProvinces();
	}

	/**
	 * Provinces from the local DB; while they are being downloaded the list comes with the
	 * "四川省" event.
	 */
	private void loadProvinces() {
		// The handler is a field initialised before onCreate runs, so it is ready here.
		List<Province> list = DBUtil.getProvince(this, handler);
		if (list == null || list.size() == 0) {
			showToast(R.string.wheel_loading);
			return;
		}
		provinces = list;
		String[] names = new String[provinces.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = provinces.get(i).getProvincename();
		}
		wheel_province.setAdapter(new ArrayWheelAdapter<String>(names, -1));
		loadCities();
	}

	@Subscriber(tag = "四川省")
	public void onProvincesSaved(UserBaseInfo user) {
		loadProvinces();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		loadCities();
	}

	/**
	 * Asks for the cities of the selected province: local rows and downloaded ones both come as
	 * message 23.
	 */
	private void loadCities() {
		// Cities are emptied first, so submit refuses to post a city of the previous province
		// while the new ones load.
		cities = new ArrayList<City>();
		wheel_city.setAdapter(new ArrayWheelAdapter<String>(new String[0], -1));
		// This assumes provinces is non-empty; loadProvinces calls this method only after filling
		// the list.
		cityProvinceid = provinces.get(wheel_province.getCurrentItem()).getProvinceid();
		DBUtil.getCity(this, cityProvinceid, handler);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 23 carrying a City counts, and its province id tells which request it
			// answers.
			if (msg.what == 23 && msg.obj instanceof City) {
				showCities(((City) msg.obj).getProvinceid());
			}
		}
	};

	private void showCities(String provinceid) {
		// Answers for a province no longer selected are dropped, so a slow reply cannot fill the
		// wheel with another province's cities.
		if (provinceid == null || !provinceid.equals(cityProvinceid)) {
			return;
		}
		try {
			// The message only signals arrival; the rows are read back from the local database for
			// that province.
			List<City> list = DbUtils.create(this).findAll(Selector.from(City.class).where("provinceid", "=", provinceid));
			// A null result keeps the empty list that loadCities set.
			if (list == null) {
				return;
			}
			cities = list;
		} catch (DbException e) {
			e.printStackTrace();
			return;
		}
		String[] names = new String[cities.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = cities.get(i).getCityname();
		}
		wheel_city.setAdapter(new ArrayWheelAdapter<String>(names, -1));
	}

	private void submit() {
		if (provinces.size() == 0 || cities.size() == 0) {
			showToast(R.string.wheel_loading);
			return;
		}
		String province = provinces.get(wheel_province.getCurrentItem()).getProvincename();
		String city = cities.get(wheel_city.getCurrentItem()).getCityname();
		EventBus.getDefault().post(new Mymodel(province, city, null),
				isCity ? FinalVarible.EVENT_BUS_AREA_CITY : FinalVarible.EVENT_BUS_AREA_PRO);
		finish();
	}
}
