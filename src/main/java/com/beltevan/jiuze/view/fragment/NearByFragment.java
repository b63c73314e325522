/*
 * Shows merchants near the user in a pull-to-refresh scroll view that holds a recommended list and
 * a paged full list, with area, category and sort filters and a city picker in the header bar.
 * Each filter checkbox carries its own PopMenu_fill as its view tag, and picking an entry stores
 * an id and some flags in fields that method_getnearbyStore turns into the body of its
 * "api/store/nearbyLists" request. City and district lookups go through DBUtil with the shared
 * handler, whose messages 23 and 24 rebuild the popups and reload page 1. Event-bus subscribers
 * reset the filters on a province change, update the shown address and reload after login.
 */
package com.beltevan.jiuze.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.adapter.MerchantItemAdapter;
import com.beltevan.jiuze.common.CommParam;
import com.beltevan.jiuze.common.MHandler;
import com.beltevan.jiuze.dao.impl.CityDaoImpl;
import com.beltevan.jiuze.dao.impl.DisDaoImpl;
import com.beltevan.jiuze.definewidget.MyListView;
import com.beltevan.jiuze.definewidget.PopMenu_fill;
import com.beltevan.jiuze.definewidget.PopMenu_part;
import com.beltevan.jiuze.pojo.Category;
import com.beltevan.jiuze.pojo.City;
import com.beltevan.jiuze.pojo.District;
import com.beltevan.jiuze.pojo.Merchant;
import com.beltevan.jiuze.pojo.MyLocation;
import com.beltevan.jiuze.pojo.Province;
import com.beltevan.jiuze.pojo.StoreOrderList;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.BaseFragment;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.OnFunctionListener;
import com.beltevan.jiuze.tools.log.Logger;
import com.beltevan.jiuze.tools.viewtools.DBUtil;
import com.beltevan.jiuze.tools.viewtools.ViewUtil;
import com.beltevan.jiuze.tools.viewtools.XScrollView;
import com.beltevan.jiuze.view.home.MerchantSearchActivity;
import com.beltevan.jiuze.view.map.NearMerMapActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

/**
 * 首页附近商家
 * 进行连续搜索，筛选等操作
 */

public class NearByFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "NearByFragment";
	private List<Merchant> datas = new ArrayList<Merchant>();
	private List<City> cityList = new ArrayList<City>();
	private List<StoreOrderList> sorts = new ArrayList<StoreOrderList>();
	private PopMenu_part popview;
	private PopMenu_fill popMenu_fill;
	/**
	 * Holds the three filter checkboxes so dismissListener can uncheck them together; it is filled
	 * only when a location was known while initWidget ran.
	 */
	private List<CheckBox> cbButtons = new ArrayList<CheckBox>();
	private XScrollView mPullRefreshScrollView;
	private MyListView listview_merchantlist;
	private MyListView listview_all_merchantlist;
	private Dialog dialog;
	private Activity mActivity;
	private Button bar_leftbutton;
	private City current_city;
	private MyLocation myLocation;
	private CityDaoImpl cityDao;
	private DisDaoImpl disDao;
	private TextView tv_current_location;
	private MerchantItemAdapter itemAdapter;
	private MerchantItemAdapter list_merchantItemAdapter;
	private List<District> districts;
	private TextView tv_city_recommond;
	private CheckBox cb_area, cb_category, cb_sort;
	private List<Category> categories;
	/**
	 * One-based page number sent with each request; reset to 1 by refresh and by every filter
	 * change, and raised by one on each load-more.
	 */
	private int current_page = 1;
	private StoreOrderList s_sort;
	private Category current_category;
	private OnFunctionListener listener;
	private District current_dis;
	/**
	 * These flags pick the request's action: is_type gives "1", otherwise is_order gives "2",
	 * otherwise "0", so a chosen category wins over a chosen sort.
	 */
	private boolean is_type = false;
	private boolean is_order = false;
	private boolean is_district = false;
	private CheckBox curr_check;
	private ImageView imgbtn_update;
	private MerchantItemAdapter merchantItemAdapter;
	private Gson gson;
	private View fail_layout;

	private int action = 0;// 0,为距离 1为筛选 2为排序

	/**
	 * A value of -1 means nothing is chosen; district, order and type are left out of the request
	 * at -1, but cityid is always sent, even as -1 before any city is picked.
	 */
	private int cityid = -1;
	private int typeid = -1;
	private int orderid = -1;
	private int districtid = -1;
	/**
	 * Created in onCreateView; handler cases 23 and 24 query cached City and District rows through
	 * it.
	 */
	DbUtils db;
	private boolean first_run = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is kept across configuration changes, so fields such as the filters and
		// page survive while views are rebuilt; mActivity is set again in onAttach.
		setRetainInstance(true);
		mActivity = getActivity();
		Logger.i(TAG, "oncreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.i(TAG, "oncreateView");
		View view = inflater.inflate(R.layout.fragment_nearby, null);
		initHeaderBar(view);
		initWidget(view);
		db = DbUtils.create(getActivity());
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement OnFunctionListener, or this cast throws
		// ClassCastException.
		listener = (OnFunctionListener) activity;
		mActivity = activity;
		super.onAttach(activity);
	}
	

	// 初始化头文件
	private void initHeaderBar(View view) {
		bar_leftbutton = (Button) view.findViewById(R.id.bar_left_button2);
		bar_leftbutton.setOnClickListener(this);
		view.findViewById(R.id.bar_right_button2).setOnClickListener(this);
		show_heardinfo();
	}

//分别处理当前定位，与手动定位
	private void show_heardinfo() {
		current_city = CommParam.getInstance().getCurrent_city();
		myLocation = getMyLocation();
		if (current_city == null) {// 先后显示
			if (myLocation != null) {
				current_city = new City();
				current_city.setCityid(myLocation.getCityid());
				Province province = new Province();
				province.setProvinceid(myLocation.getProvinceid());
				province.setProvincename(myLocation.getProvince_name());
				current_city.setCityname(myLocation.getCity_name());
				current_city.setProvinceid(province.getProvinceid());
				bar_leftbutton
						.setText(current_city.getCityname().replace(
								getString(R.string.selectcity), ""));
			} else
				bar_leftbutton.setText(R.string.location);
		} else {
			bar_leftbutton.setText(current_city.getCityname().replace(
					getString(R.string.selectcity), ""));
		}
		// current_city is non-null whenever myLocation is, since one of the branches above sets
		// it, so reading its province id here holds. The city popup is built only when the
		// province has at least one cached city.
		if (myLocation != null)
			if (DBUtil
					.getCity(mActivity, current_city.getProvinceid(), handler) != null) {
				cityList = DBUtil.getCity(mActivity,
						current_city.getProvinceid(), handler);
				if (cityList.size() > 0)
					createPopView();
			}
	}

	// 初始化控件
	private void initWidget(View view) {
		mPullRefreshScrollView = (XScrollView) view
				.findViewById(R.id.pull_refresh_scrollview);
		// 允许下拉刷新
		mPullRefreshScrollView.setPullRefreshEnable(true);
		// 允许上拉加载
		mPullRefreshScrollView.setPullLoadEnable(true);
		
		fail_layout = view.findViewById(R.id.fail_layout);
		// Tapping the failure panel retries like a pull-to-refresh: page 1, with load-more allowed
		// again.
		fail_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				current_page = 1;
				method_getnearbyStore(current_page);
				mPullRefreshScrollView.setPullLoadEnable(true);
			}
		});
			

		mPullRefreshScrollView
				.setIXScrollViewListener(new XScrollView.IXScrollViewListener() {

					@Override
					public void onRefresh() {
						current_page = 1;
						method_getnearbyStore(current_page);
						mPullRefreshScrollView.setPullLoadEnable(true);
					}

					@Override
					public void onLoadMore() {
						current_page++;
						method_getnearbyStore(current_page);
					}
				});
		mPullRefreshScrollView.setRefreshTime(ViewUtil.getTime());
		View content = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_fragment_nearby, null);
		tv_current_location = (TextView) content
				.findViewById(R.id.tv_location_addr);
		tv_city_recommond = (TextView) content
				.findViewById(R.id.tv_city_recommond);
		listview_merchantlist = (MyListView) content
				.findViewById(R.id.listview_merchantlist);
		merchantItemAdapter = new MerchantItemAdapter(getActivity());
		listview_merchantlist.setAdapter(merchantItemAdapter);
		listview_all_merchantlist = (MyListView) content
				.findViewById(R.id.listview_all_merchantlist);
		list_merchantItemAdapter = new MerchantItemAdapter(getActivity());
		listview_all_merchantlist.setAdapter(list_merchantItemAdapter);
		imgbtn_update = (ImageView) content.findViewById(R.id.imgbtn_update);
		imgbtn_update.setOnClickListener(this);

		cb_area = (CheckBox) content.findViewById(R.id.cb_area);
		cb_area.setOnClickListener(this);
		// Without a location, cb_category and cb_sort stay null, the filter popups are never made,
		// and recyle_intial's label updates throw into its catch.
		if (myLocation != null) {
			tv_current_location.setText(getMyLocation().getDetail());
			districts = DBUtil.getDist(mActivity, current_city, handler);
			List<String> names = new ArrayList<String>();
			if (districts != null) {
				for (District district : districts) {
					names.add(district.getDistrictname());
				}
				addpopview(cb_area, names);
			}
				cb_category = (CheckBox) content
						.findViewById(R.id.cb_category);
				cb_category.setOnClickListener(this);
				method_getstorecategory();
				getstoreorder();
				cb_sort = (CheckBox) content.findViewById(R.id.cb_sort);
				cb_sort.setOnClickListener(this);
				// Gives cb_sort an empty popup as its tag until getstoreorder's response replaces
				// it, because the cb_sort click shows its tag without a null check.
				names.clear();
				addpopview(cb_sort, names);
				cbButtons.add(cb_sort);
				cbButtons.add(cb_area);
				cbButtons.add(cb_category);
				content.findViewById(R.id.imgbtn_map).setOnClickListener(this);

		}
		mPullRefreshScrollView.setView(content);
	}

	// 获取商店分类
	private void method_getstorecategory() {
		SharedPreferences base_share = mActivity.getSharedPreferences(
				"base_share", Context.MODE_PRIVATE);
		new MHandler(mActivity, "api/store/storeTypeList", null,
				true, base_share, "category", true, false,
				new MHandler.DataCallBack() {

					@Override
					public void returnMessage(Message message) {
						switch (message.what) {
						case 0:
							Bundle bundle = message.getData();
							if (bundle != null) {
								String data = bundle.getString("data");
								mCache.put("categroy", data);
								if (data != null && !data.equals("")) {
									categories = new Gson()
											.fromJson(
													data,
													new TypeToken<List<Category>>() {
													}.getType());
									if (categories != null
											&& categories.size() > 0) {
										List<String> names = new ArrayList<String>();
										for (Category cate : categories) {
											names.add(cate.name);
										}
										addpopview(cb_category, names);
									}
								}
							}
							break;

						default:
							break;
						}
					}
				});
	}

	// 获取排序
	private void getstoreorder() {
		// The response is a JSON object whose "data" array holds one StoreOrderList per entry.
		// sorts is cleared first so a repeated response does not add entries twice, and popup
		// positions match its indices. A JSONException leaves the earlier popup in place, and a
		// failure does nothing.
		new HttpMethodUtil(getActivity(), "api/store/storeOrderList", null,
				null, new HttpMethodUtil.DataCallBack() {

					@Override
					public void returnMessage(String data) {
						try {
							JSONArray jsonArray = new JSONObject(data)
									.getJSONArray("data");
							sorts.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								StoreOrderList storeOrderList = new Gson()
										.fromJson(jsonArray.get(i).toString(),
												StoreOrderList.class);
								sorts.add(storeOrderList);
							}
							if (sorts != null && sorts.size() > 0) {
								List<String> names = new ArrayList<String>();
								for (StoreOrderList sort : sorts) {
									names.add(sort.name);
								}
								addpopview(cb_sort, names);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void fail(boolean fail) {
					}
				});
	}

	// 城市广播
	@Subscriber(tag = "四川省")
	public void updateUser(Province province) {

		recyle_intial();
		DBUtil.getCity(getActivity(), province.getProvinceid(), handler);

	}

	/**
	 * Case 23 carries the chosen City: its id becomes cityid, the city list is reread from db by
	 * province, and districts are requested. Case 24 carries a District: the area popup is rebuilt
	 * from every district of its city and page 1 is fetched. A non-numeric city id makes parseInt
	 * throw NumberFormatException.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			msg.getData();
			super.handleMessage(msg);
			switch (msg.what) {
			case 23:// 更新城市列表成功
				current_city = (City) msg.obj;
				cityid = Integer.parseInt(current_city.getCityid());
				bar_leftbutton.setText(current_city.getCityname());
				cityList.clear();
				try {
					cityList = db.findAll(Selector.from(City.class).where(
							"provinceid", "=", current_city.getProvinceid()));
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				// An empty province leaves the old city popup and asks for no districts.
				if (cityList.size() > 0) {
					createPopView();
					DBUtil.getDist(mActivity, current_city, handler);
				}
				break;
			case 24:// 更新数据库成功
				District district = (District) msg.obj;
				current_dis = district;
				LogUtils.e(current_dis.getDistrictname());
				try {
					districts = db
							.findAll(Selector.from(District.class).where(
									"cityid", "=", current_dis.getCityid()));
					List<String> names = new ArrayList<String>();
					for (District district1 : districts) {
						names.add(district1.getDistrictname());
					}
					addpopview(cb_area, names);
					current_page = 1;
					method_getnearbyStore(current_page);
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Unchecks all filter checkboxes when any fill popup closes, so none stays shown as active.
	 */
	PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			for (CheckBox c : cbButtons) {
				c.setChecked(false);
			}
		}
	};

	/**
	 * Builds a new city popup from cityList in order, so the clicked position in itemClickListener
	 * indexes cityList.
	 */
	private void createPopView() {
		popview = new PopMenu_part(mActivity);
		List<String> names = new ArrayList<String>();
		for (City city : cityList) {
			names.add(city.getCityname());
		}
		popview.addItems(names);
		popview.setOnItemClickListener(itemClickListener);
	}

	// 回填方法
	private void addpopview(View view, List<String> chilid) {
		popMenu_fill = new PopMenu_fill(mActivity);
		popMenu_fill.addItems(chilid);
		popMenu_fill.setDismissListener(dismissListener);
		popMenu_fill.setOnItemClickListener(fill_itemClickListener);
		popMenu_fill.setOnclicklistener(this);
		view.setTag(popMenu_fill);
	}

	/**
	 * curr_check, set by the checkbox click that opened the popup, says which list the position
	 * indexes. For example, with no category chosen, picking a sort sets is_order and clears
	 * is_district, so the request sends action "2"; once a category is chosen, is_type stays true
	 * and a later sort leaves is_order false, so action stays "1". Each pick then reloads page 1.
	 */
	AdapterView.OnItemClickListener fill_itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (popMenu_fill != null) {
				switch (curr_check.getId()) {
				case R.id.cb_area:
					// A district pick only counts as the active mode while no category is chosen.
					if (districts != null) {
						current_dis = districts.get(position);
						curr_check.setText(current_dis.getDistrictname());
						districtid = Integer
								.parseInt(current_dis.getDistrictid());
						action = 0;
						if (!is_type)
							is_district = true;
						else
							is_district = false;
					}
					break;
				case R.id.cb_category:
					current_category = categories.get(position);
					curr_check.setText(current_category.name);
					action = 1;
					typeid = Integer.parseInt(current_category.id);
					tv_city_recommond
							.setText(getString(R.string.city_cate_recommond));
					is_type = true;
					is_order = false;
					is_order = false;
					break;
				case R.id.cb_sort:
					s_sort = sorts.get(position);
					curr_check.setText(s_sort.name);
					orderid = Integer.parseInt(s_sort.id);
					action = 2;
					if (!is_type)
						is_order = true;
					else
						is_order = false;
					is_district = false;
					break;
				default:
					break;
				}
				popMenu_fill.dismiss();
				current_page = 1;
				itemAdapter = null;
				method_getnearbyStore(current_page);
			}
		}
	};

	// 商店列表
	private void method_getnearbyStore(int page) {
		// The reply's data object holds a "recommend" array and a "list" array of Merchant
		// objects. For example, cityid 5, typeid 3 and page 2 with nothing else chosen send
		// cityid=5, typeid=3, action=1, page=2 and pageSize=10.
		RequestParams requestParams = new RequestParams();
		// Requests carry the last known position, and none while no fix was obtained.
		if (myLocation != null) {
			requestParams.addBodyParameter("lat", myLocation.getLat() + "");
			requestParams.addBodyParameter("lng", myLocation.getLng() + "");
		}

		// The user token is sent only while a value is cached under key "0".
		if (mCache.getAsString("0") != null)
			requestParams.addBodyParameter("userToken", getUser().token);
		requestParams.addBodyParameter("cityid", cityid + "");
		if (districtid != -1)
			requestParams.addBodyParameter("districtid", districtid + "");
		if (orderid != -1)
			requestParams.addBodyParameter("orderid", orderid + "");
		if (typeid != -1)
			requestParams.addBodyParameter("typeid", typeid + "");

		if (is_type)
			requestParams.addBodyParameter("action", "1");
		else if (is_order)
			requestParams.addBodyParameter("action", "2");
		else
			requestParams.addBodyParameter("action", "0");
		requestParams.addBodyParameter("page", page + "");
		requestParams.addBodyParameter("pageSize", "10");
		Dialog progressDialog = DialogUtil.loadingDialog(getActivity(), null,
				false);
		new HttpMethodUtil(getActivity(), "api/store/nearbyLists",
				requestParams, progressDialog, new HttpMethodUtil.DataCallBack() {

					@Override
					public void returnMessage(String data) {
						try {
							try {
								String s = new JSONObject(data)
										.getJSONObject("data").toString();
								JSONArray jsonArray = new JSONObject(s)
										.getJSONArray("recommend");
								JSONArray list_jsonArray = new JSONObject(s)
										.getJSONArray("list");
								Merchant merchant;
								List<Merchant> merchantList = new ArrayList<Merchant>();
								if (jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										merchant = new Gson().fromJson(
												jsonArray.get(i).toString(),
												Merchant.class);
										merchantList.add(merchant);
									}
								}
								// The recommended list is replaced on every page, not only the
								// first.
								merchantItemAdapter.setData(merchantList);
								List<Merchant> list = new ArrayList<Merchant>();
								if (list_jsonArray.length() > 0) {
									for (int i = 0; i < list_jsonArray.length(); i++) {
										merchant = new Gson().fromJson(
												list_jsonArray.get(i)
														.toString(),
												Merchant.class);
										list.add(merchant);
									}
								}
								// This reads the field rather than the page argument; every caller
								// passes current_page, so the two agree. Page 1 replaces the full
								// list, and later pages go through setAllData.
								if (current_page == 1)
									list_merchantItemAdapter.setData(list);
								else
									list_merchantItemAdapter.setAllData(list);
								// Both list heights are recomputed after their data changes,
								// because they sit together inside one scroll view.
								ViewUtil.setListViewHeightBasedOnChildren(listview_merchantlist);
								ViewUtil.setListViewHeightBasedOnChildren(listview_all_merchantlist);
								onLoad();
								// A page with no items ends paging: load-more is switched off
								// until a refresh, a retry or a login turns it back on.
								if (list.size() == 0) {
									mPullRefreshScrollView
											.setPullLoadEnable(false);
									showToast(R.string.no_more_data);
								}
								mPullRefreshScrollView.setVisibility(View.VISIBLE);
								fail_layout.setVisibility(View.GONE);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void fail(boolean fail) {
						// On failure the list is hidden and the retry panel is shown in its place.
						mPullRefreshScrollView.setVisibility(View.GONE);
						fail_layout.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Picking a city resets every filter, takes the new city id, and asks for its districts; the
	 * handler's district message then reloads page 1.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (popview != null) {
				current_city = cityList.get(position);
				bar_leftbutton.setText(current_city.getCityname().replace(
						getString(R.string.selectcity), ""));
				popview.dismiss();
				DBUtil.getDist(mActivity, current_city, handler);
				recyle_intial();
				current_page = 1;
				cityid = Integer.parseInt(current_city.getCityid());
				DBUtil.getDist(mActivity, current_city, handler);
			}
		}
	};

	/**
	 * The header's left button shows the city popup if it exists; otherwise this click only builds
	 * it from cached cities, and a later click shows it. The refresh image only starts its rotate
	 * animation.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_right_button2:
			startActivity(new Intent(getActivity(),MerchantSearchActivity.class));
			break;
		case R.id.bar_left_button2:
			if (popview != null) {
				popview.showAsDropDown(v);
				recyle_intial();
			} else
				if (current_city != null
						&& DBUtil.getCity(mActivity, current_city.getProvinceid(),
						handler) != null) {

					cityList = DBUtil.getCity(mActivity,
							current_city.getProvinceid(), handler);
					recyle_intial();
					if (cityList.size() > 0)
						createPopView();
				}
			break;
		case R.id.imgbtn_update:
			Animation operatingAnim = AnimationUtils.loadAnimation(
					getActivity(), R.anim.rotate_center);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			imgbtn_update.startAnimation(operatingAnim);
			break;
		// With no area popup yet, districts are loaded for the current city; if any exist, the
		// first becomes current_dis, page 1 is reloaded, and the new popup is built and shown at
		// once.
		case R.id.cb_area:
			curr_check = (CheckBox) v;
			popMenu_fill = (PopMenu_fill) v.getTag();
			if (popMenu_fill != null)
				popMenu_fill.showAsDropDown(v);
			else if (current_city != null) {
				LogUtils.e(current_city.getCityid() + "   "
						+ current_city.getCityname());
				districts = DBUtil.getDist(getActivity(), current_city, handler);
				cb_area.setTag(null);
				if (districts != null && districts.size() > 0) {
					current_dis = districts.get(0);
					current_page = 1;
					itemAdapter = null;
					method_getnearbyStore(current_page);
					List<String> names = new ArrayList<String>();
					for (District district : districts) {
						names.add(district.getDistrictname());
					}
					addpopview(cb_area, names);
					popMenu_fill.showAsDropDown(v);
				}
			}
			break;
		case R.id.cb_category:
			curr_check = (CheckBox) v;
			popMenu_fill = (PopMenu_fill) v.getTag();
			if (popMenu_fill != null)
				popMenu_fill.showAsDropDown(v);
			break;
		case R.id.cb_sort:
			curr_check = (CheckBox) v;
			popMenu_fill = (PopMenu_fill) v.getTag();
			popMenu_fill.showAsDropDown(v);
			break;
		case R.id.imgbtn_map:
			if (current_city != null) {
				Intent mapintent = new Intent(getActivity(),
						NearMerMapActivity.class);
				mapintent.putExtra("current_city", current_city);
				startActivity(mapintent);
			}
			break;
		// The popup's "all" entry clears the filter that curr_check points to: its id goes back to
		// -1, its flag to false and its label to the default, then page 1 is reloaded.
		case R.id.text_all:
			if (popMenu_fill != null && curr_check != null) {
				popMenu_fill.dismiss();
				current_page = 1;
				switch (curr_check.getId()) {
				case R.id.cb_area:
					current_dis = null;
					curr_check.setText(R.string.area);
					districtid = -1;
					is_district = false;
					break;
				case R.id.cb_category:
					current_category = null;
					curr_check.setText(R.string.category);
					tv_city_recommond.setText(getString(R.string.city_recommond));
					is_type = false;

					typeid = -1;
					break;
				case R.id.cb_sort:
					s_sort = null;
					curr_check.setText(R.string.sort);
					is_order = false;
					orderid = -1;
					break;
				default:
					break;
				}
				itemAdapter = null;
				method_getnearbyStore(current_page);
			}
			break;
		default:
			break;
		}

	}

	// 获取位置
	@Subscriber(tag = "EVENT_BUS_LOCATION_SUCCESS")
	public void my_positoin(MyLocation my_positoin) {
		myLocation = my_positoin;
		tv_current_location.setText(getMyLocation().getDetail());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, "onDestory");
	}

	// 登录并刷新数据
	@Subscriber(tag = "EVENT_BUS_LOGINRREFRESH")
	public void login_refresh(UserBaseInfo user) {
		current_page = 1;
		method_getnearbyStore(current_page);
		mPullRefreshScrollView.setPullLoadEnable(true);
	}

	/**
	 * Ends both the refresh and load-more indicators and stamps the refresh time; called after
	 * each successful response.
	 */
	private void onLoad() {
		mPullRefreshScrollView.stopRefresh();
		mPullRefreshScrollView.stopLoadMore();
		mPullRefreshScrollView.setRefreshTime(ViewUtil.getTime());
	}

	// 初始化各项参数
	private void recyle_intial() {
		try {
			first_run = true;
			action = 0;

			typeid = -1;
			orderid = -1;
			districtid = -1;
			is_type = false;
			is_order = false;
			is_district = false;
			cb_area.setText(R.string.area);
			cb_sort.setText(R.string.sort);
			cb_category.setText(R.string.category);
			current_page = 1;
			tv_city_recommond.setText(getString(R.string.city_recommond));

		} catch (Exception e) {
		}
	}
}
