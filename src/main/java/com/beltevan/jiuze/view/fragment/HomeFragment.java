/*
 * Builds the home screen: a pull-to-refresh scroll view holding an auto-scrolling banner pager
 * with dot indicators, a recommended-merchant list and a paged list of all merchants, plus a
 * province drop-down in the title bar. onCreateView builds the widgets, takes the province from
 * the stored location and loads page 1. onActivityCreated then loads banners, whose callback
 * builds pages and dots. Pull-down, the fail view, a province pick and the login event reset
 * current_page to 1 before homeLists, while load-more increments it. The response callback reads
 * current_page to choose between replacing and appending merchants.
 */
package com.beltevan.jiuze.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.adapter.AllViewPagerAdapter;
import com.beltevan.jiuze.adapter.MerchantItemAdapter;
import com.beltevan.jiuze.common.CommParam;
import com.beltevan.jiuze.common.MHandler;
import com.beltevan.jiuze.definewidget.MyListView;
import com.beltevan.jiuze.definewidget.PopMenu_part;
import com.beltevan.jiuze.definewidget.RefreshListView2;
import com.beltevan.jiuze.pojo.City;
import com.beltevan.jiuze.pojo.Merchant;
import com.beltevan.jiuze.pojo.MyBannerBean;
import com.beltevan.jiuze.pojo.MyLocation;
import com.beltevan.jiuze.pojo.Province;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.AlertDialog;
import com.beltevan.jiuze.tools.AnimationUtil;
import com.beltevan.jiuze.tools.AutoScrollViewPager;
import com.beltevan.jiuze.tools.BaseFragment;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.OnFunctionListener;
import com.beltevan.jiuze.tools.ViewTool;
import com.beltevan.jiuze.tools.log.Logger;
import com.beltevan.jiuze.tools.viewtools.DBUtil;
import com.beltevan.jiuze.tools.viewtools.ViewUtil;
import com.beltevan.jiuze.tools.viewtools.XScrollView;
import com.beltevan.jiuze.view.LoginActivity;
import com.beltevan.jiuze.view.RegisterActivity;
import com.beltevan.jiuze.view.home.ApplyaddActivity;
import com.beltevan.jiuze.view.home.LuckdrawActivity;
import com.beltevan.jiuze.view.home.StoreBiddingListActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
	private static  final  String TAG="HomeFragment";
	//imagebrowse_View
	private LinearLayout circlelayout;
	/**
	 * One indicator dot per banner page, rebuilt by initImage; stays null until at least two
	 * banners have loaded.
	 */
	private ImageView[] circleimageViews;
	/**
	 * Replaced as a whole by the banner() callback; initADData builds one pager page from each
	 * entry.
	 */
	private List<MyBannerBean.DataEntity> banners = new ArrayList<>();
	private AutoScrollViewPager viewPager;// 轮播控件
	/**
	 * Page views handed to AllViewPagerAdapter; initADData clears it first, so a repeated banner
	 * load does not duplicate pages.
	 */
	private List<View> guides = new ArrayList<View>();
	private int currentItem; // 当前图片的索引号
	private ScheduledExecutorService scheduledExecutorService;
	private Activity mActivity;
	private OnFunctionListener listener;
	private PopMenu_part popview;
	private Button bar_leftbutton;
	private List<Province> provinces;
	private MerchantItemAdapter shopadater;
	private Gson gson;
	private MerchantItemAdapter merchantItemAdapter;
	private MerchantItemAdapter all_merchantItemAdapter;
	private MyListView listview_recommond;
	private MyListView listview_all_merchantlist;
	private MyLocation myLocation;
	private SharedPreferences base_share;
	private Province curren_province;

	private RefreshListView2 listview_merchantlist;
	/**
	 * 1-based page number sent as "page". The homeLists callback reads this field rather than its
	 * argument to choose replace or append, so it must hold the requested page before each call.
	 */
	private int current_page = 1;
	private LinearLayout lv_content;
	private XScrollView mPullRefreshScrollView;
	private ScheduledFuture future;
	View fail_layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG,"oncreate");
		// The instance is kept across configuration changes, so fields such as curren_province and
		// the executor survive while the view is rebuilt; mActivity is set again in onAttach.
		setRetainInstance(true);
		mActivity = getActivity();
		gson = new Gson();
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		base_share = mActivity.getSharedPreferences("base_share", mActivity.MODE_PRIVATE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.i(TAG,"oncreateView");
		View view =inflater.inflate(R.layout.fragment_home, null);
		initWidget(view);
		myLocation = getMyLocation();
		// The list only loads here when a stored location exists; otherwise the first load waits
		// for a province pick, a pull-down, a fail-view tap or the login event.
		if(myLocation!=null)
		{//定位到成功获取当前城市
			// The button shows the province name with the R.string.selectprovince text removed,
			// while the stored Province keeps the full name.
			String province=myLocation.getProvince_name().replace(getString(R.string.selectprovince),"");
			bar_leftbutton.setText(province);

			curren_province=new Province();
			curren_province.setProvinceid(myLocation.getProvinceid());
			curren_province.setProvincename(myLocation.getProvince_name());
			// Publishes the province through CommParam so code outside this fragment reads the
			// same selection.
			CommParam.getInstance().setCurrent_province(curren_province);
			//获取列表
			current_page = 1;
			homeLists(current_page);
		}
		// DBUtil.getProvince also receives the handler, through which province JSON can arrive
		// later as message 22 and rebuild the menu. Here the menu is built only from a non-empty
		// returned list.
		provinces = DBUtil.getProvince(mActivity, handler);
		if (provinces != null && provinces.size() > 0) {
			createPopView();
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Banners load once the activity is created; a pull-down calls banner() again alongside
		// page 1.
		banner();
	}


	private void initWidget(View view) {
		mPullRefreshScrollView = (XScrollView) view.findViewById(R.id.pull_refresh_scrollview);
		fail_layout = view.findViewById(R.id.fail_layout);
		fail_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				current_page =1;
				homeLists(current_page);
			}
		});
		// The pager and both lists live in this separately inflated view, which setView at the end
		// of initWidget places inside the pull-to-refresh container.
		View content = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_home, null);
		mPullRefreshScrollView.setPullRefreshEnable(true);
		// Load-more starts off. Each parsed homeLists response turns it on, and a page with no
		// entries in "list" turns it off again.
		mPullRefreshScrollView.setPullLoadEnable(false);
		mPullRefreshScrollView.setIXScrollViewListener(new XScrollView.IXScrollViewListener() {
			@Override
			public void onRefresh() {
				current_page = 1;
				homeLists(current_page);
				banner();
			}

			@Override
			public void onLoadMore() {
				// The page is incremented before the request, so the callback sees a value above 1
				// and appends with setAllData.
				current_page++;
				homeLists(current_page);

			}
		});

		bar_leftbutton = (Button) view.findViewById(R.id.bar_left_button2);
		bar_leftbutton.setOnClickListener(this);

		//imagebrowse_View
		circlelayout = (LinearLayout) content.findViewById(R.id.circle_images);
		viewPager = (AutoScrollViewPager) content.findViewById(R.id.viewpager_ad);

		viewPager.setInterval(3000);
		viewPager.setCycle(true);
		viewPager.setStopScrollWhenTouch(true);
		viewPager.setBorderAnimation(true);

		listview_recommond = (MyListView) content.findViewById(R.id.listview_recommond);
		merchantItemAdapter = new MerchantItemAdapter(getActivity());
		listview_recommond.setAdapter(merchantItemAdapter);

		listview_all_merchantlist = (MyListView) content.findViewById(R.id.listview_all_merchantlist);
		all_merchantItemAdapter = new MerchantItemAdapter(getActivity());
		listview_all_merchantlist.setAdapter(all_merchantItemAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageSelected(int positiion) {
				// Ignores selections when no dots exist yet, or when the position is past the last
				// dot.
				if (circleimageViews != null && circleimageViews.length > positiion) {
					for (int i = 0; i < circleimageViews.length; i++) {
						// For example, with three dots and position 1, dot 1 turns white and dots
						// 0 and 2 turn grey.
						currentItem = positiion;
						if (positiion != i) {
							circleimageViews[i].setBackgroundResource(R.drawable.circle_grey);
						} else {
							circleimageViews[positiion].setBackgroundResource(R.drawable.circle_white);
						}
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

		mPullRefreshScrollView.setView(content);
	}

	@Override
	public void onResume() {
		mPullRefreshScrollView.setFocusable(true);
		super.onResume();
	}

	/**
	 * @Description 创建下拉框
	 */
	private void createPopView() {
				// A new menu is built on each call from provinces in list order. That ordering
				// lets itemClickListener map a clicked position straight to
				// provinces.get(position). provinces must be non-null.
				popview = new PopMenu_part(mActivity);
				List<String> names=new ArrayList<>();
				for (Province province:provinces) {
					names.add(province.getProvincename());
				}
		popview.addItems(names);
		popview.setOnItemClickListener(itemClickListener);
	}

	private void homeLists(int page){
		RequestParams parmas = new RequestParams();
		// The key name "proinceid" is what this request sends; renaming it changes the request.
		// It goes whenever a province is set, located or picked without a fix.
		if(curren_province!=null)
			parmas.addBodyParameter("proinceid", curren_province.getProvinceid());
		if(myLocation!=null)
		{
			// Coordinates are sent only when a stored location was found.
			parmas.addBodyParameter("lat", myLocation.getLat()+"");
			parmas.addBodyParameter("lng", myLocation.getLng()+"");

		}
		parmas.addBodyParameter("page", page+"");
		parmas.addBodyParameter("pageSize", "10");

		Dialog dialog= DialogUtil.loadingDialog(getActivity(), null, false);
		new HttpMethodUtil(getActivity(), "api/store/homeLists", parmas, dialog, new HttpMethodUtil.DataCallBack() {
			@Override
			public void returnMessage(String data) {
				try {
					// Load-more is re-enabled on any response that reaches parsing.
					mPullRefreshScrollView.setPullLoadEnable(true);
					// Expects {"data":{"recommend":[...],"list":[...]}}. A missing key throws
					// JSONException, which is only printed, so refresh state and view visibility
					// stay as they were.
					String s = new JSONObject(data).getJSONObject("data").toString();
					JSONArray jsonArray = new JSONObject(s).getJSONArray("recommend");
					JSONArray list_jsonArray = new JSONObject(s).getJSONArray("list");
					List<Merchant> merchantList=new ArrayList<Merchant>();
					if(jsonArray.length()>0)
					{
						for (int i = 0; i < jsonArray.length(); i++) {
							Merchant merchant = new Gson().fromJson(jsonArray.get(i).toString(), Merchant.class);
							merchantList.add(merchant);
						}
					}
					// The recommended list is replaced on every response, load-more pages
					// included, and the list height is recomputed to fit its rows.
					merchantItemAdapter.setData(merchantList);
					ViewUtil.setListViewHeightBasedOnChildren(listview_recommond);

					List<Merchant> list =new ArrayList<Merchant>();
					if(list_jsonArray.length()>0)
					{
						for (int i = 0; i < list_jsonArray.length(); i++) {
							Merchant merchant = new Gson().fromJson(list_jsonArray.get(i).toString(), Merchant.class);
							list.add(merchant);
						}
					}
					// Page 1 replaces the merchants and later pages append. For example, a
					// pull-down then two load-mores gives page 1 set, then pages 2 and 3 added.
					if (current_page == 1) {
						all_merchantItemAdapter.setData(list);
					} else
						all_merchantItemAdapter.setAllData(list);
					mPullRefreshScrollView.stopRefresh();
					mPullRefreshScrollView.setRefreshTime(ViewUtil.getTime());
					onLoad();
					//本页没有数据时，关闭加载更多并提示没有更多数据
					if (list.size() == 0) {
						mPullRefreshScrollView.setPullLoadEnable(false);
						showToast(R.string.no_more_data);
					}
					// On success the content returns and the fail view hides. fail() swaps the two
					// back, and tapping the fail view reloads page 1.
					mPullRefreshScrollView.setVisibility(View.VISIBLE);
					fail_layout.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void fail(boolean fail) {
				mPullRefreshScrollView.setVisibility(View.GONE);
				fail_layout.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Ends both the refresh and the load-more animations and stamps the refresh time.
	 */
	private void onLoad() {
		mPullRefreshScrollView.stopRefresh();
		mPullRefreshScrollView.stopLoadMore();
		mPullRefreshScrollView.setRefreshTime(ViewUtil.getTime());
	}

	/**
	 * @Description 获取当前省城市下的推荐商家
	 */
	private void method_provinceRecommend() {
		if (curren_province != null) {
			final Dialog dialog= DialogUtil.loadingDialog(mActivity, null, false);
			com.loopj.android.http. RequestParams parmas = new com.loopj.android.http.RequestParams();
			parmas.add("province_id", curren_province.getProvinceid());
			parmas.add("lng", myLocation.getLng()+"");
			parmas.add("lat", myLocation.getLat()+"");
			new MHandler(mActivity, "Recommend_getRecommend.asp", parmas, true, base_share
					, "Recommond_" + curren_province.getProvinceid(), true, false, new MHandler.DataCallBack() {
				@Override
				public void returnMessage(Message message) {
					if (dialog != null)
						dialog.dismiss();
					switch (message.what) {
						case 0:
							Bundle bundle = message.getData();
							if (bundle != null) {
								String data = bundle.getString("data");
								if (data != null && !data.equals("")) {
									List<Merchant> getrecommond = new Gson().fromJson(data, new TypeToken<List<Merchant>>() {
									}.getType());
									if (getrecommond != null && getrecommond.size() > 0) {
										if (merchantItemAdapter == null) {
											listview_recommond.setAdapter(merchantItemAdapter);
										} else {
											merchantItemAdapter.notifyDataSetChanged();
										}
									}
								}
							}
					}
				}
			});
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement OnFunctionListener; otherwise the cast throws on
		// attach.
		listener = (OnFunctionListener) activity;
		// Because the instance is retained, the activity reference is refreshed here on each
		// attach after recreation.
		mActivity = activity;
		super.onAttach(activity);
	}

	private void initADData() {
		guides.clear();
		for (final MyBannerBean.DataEntity banner:banners) {
			ImageView iv =new ImageView(mActivity);
			HttpMethodUtil.showImage(iv,banner.image);
			android.view.ViewGroup.LayoutParams params=new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			iv.setLayoutParams(params);
			iv.setScaleType(ImageView.ScaleType.CENTER);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The banner id selects the action. "1" opens registration, "2"
					// ApplyaddActivity, "3" sharing or a login prompt, "4" LuckdrawActivity, "5"
					// StoreBiddingListActivity. Any other id does nothing.
					switch (banner.id)
					{
						case "1":
							Intent registerIntent = new Intent(mActivity,RegisterActivity.class);
							AnimationUtil.startAnimation(mActivity, registerIntent, R.anim.transalte_bottom_in, R.anim.keep);

							break;
						case "2":
							Intent addIntent = new Intent(mActivity, ApplyaddActivity.class);
							AnimationUtil.startAnimation(mActivity, addIntent, R.anim.transalte_bottom_in, R.anim.keep);
							break;
						case "3":
							// No string under key "0" in mCache leads to the login prompt;
							// otherwise the share text is built from the user's code.
							if (mCache.getAsString("0") == null) {
								loginNow();
							} else {
								String content = "推荐码:" + getUser().code + ";免费注册会员和申请加盟推荐有礼";
								String piturl = "http://shop.example/index.php";
								String img="http://t69-1.yunpan.360.cn/p2/800-600.c6c865525d541564963a7d93d26fe2b638ee59d8_wzyt_69_wzyt1_t.43b934.jpg?st=20-5JD5W55Jdg8IHiFzQpA&e=1443334459";

								ViewTool.showShare(getActivity(), "乐享.让您更好地享受生活！",content, piturl, img);
							}
							break;
						case "4":
							Intent luckyIntent = new Intent(mActivity, LuckdrawActivity.class);
							startActivity(luckyIntent);
							break;
						case "5":
							startActivity(new Intent(getActivity(), StoreBiddingListActivity.class));
							break;
					}
				}
			});
			guides.add(iv);
		}

		// The adapter and dots are set only for two or more banners. With zero or one, the pager
		// keeps any earlier adapter and auto-scroll is not started here.
		if (guides.size() >1) {
			AllViewPagerAdapter adapter = new AllViewPagerAdapter(mActivity, guides);
			viewPager.setAdapter(adapter);
			initImage();
		}
	}

	private void loginNow() {
		new AlertDialog(getActivity()).builder().setCancelable(true).setMsg(getString(R.string.logion_now)).setNegativeButton("否", new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		}).setPositiveButton("是", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				// Opens login for a result with request code 20.
				AnimationUtil.startforResultAnimation(getActivity(), intent,
						R.anim.transalte_bottom_in, R.anim.keep, 20);
			}
		}).show();
	}

	/**
	 * Receives data from DBUtil: what 22 carries province JSON that rebuilds the menu, and 23
	 * carries city JSON.
	 */
	Handler handler = new MyHandler();
	class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			super.handleMessage(msg);
			switch (msg.what) {
				case 22:
					//省
					if (bundle != null) {
						String datastring = bundle.getString("data");
						if (datastring != null && !datastring.equals("")) {
							provinces = new Gson().fromJson(datastring, new TypeToken<List<Province>>() {}.getType());
							if (provinces.size() > 0) {
								createPopView();
							}
						}
					}
					break;
				case 23:
					if (bundle != null) {
						String datastring = bundle.getString("data");
						if (datastring != null && !datastring.equals("")) {
							List<City> cities = new Gson().fromJson(datastring, new TypeToken<List<City>>() {}.getType());
							if (cities.size() > 0) {
								// Only the first city of the list becomes the current city.
								City city = cities.get(0);
								CommParam.getInstance().setCurrent_city(city);
							}
						}
					}
					break;
				default:
					break;
			}
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (popview != null) {
				// position indexes provinces, which matches the menu because createPopView built
				// it from the same list.
				curren_province = provinces.get(position);
				bar_leftbutton.setText(curren_province.getProvincename());
				popview.dismiss();
				// Posts the chosen Province under tag "四川省", then reloads page 1 filtered by the
				// new province.
				EventBus.getDefault().post(curren_province, "四川省");
				current_page = 1;
				homeLists(current_page);
			}
		}
	};


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.bar_left_button2:
				//修改省份下拉菜单
				provinces = DBUtil.getProvince(mActivity, handler);
				if (popview != null) {
					createPopView();
					popview.showAsDropDown(v);
				} else {
					provinces = DBUtil.getProvince(mActivity, handler);
					if (provinces != null && provinces.size() > 0) {
						createPopView();
						popview.showAsDropDown(v);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 设置轮播指示圆点，每张图片一个
	 * 当前页显示白点，其余显示灰点
	 */
	public void initImage() {
		// The array is sized to the page count. Dot 0 starts white because page 0 shows first,
		// then auto-scroll starts.
		circleimageViews = new ImageView[guides.size()];
		circlelayout.removeAllViews();
		for (int i = 0; i < guides.size(); i++) {
			ImageView imageView = new ImageView(mActivity);
			// Each dot is 12×12 pixels with 5-pixel side margins.
			android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(12, 12);
			layoutParams.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(layoutParams);
			circleimageViews[i] = imageView;
			if (i == 0) {
				circleimageViews[i].setBackgroundResource(R.drawable.circle_white);
			} else {
				circleimageViews[i].setBackgroundResource(R.drawable.circle_grey);
			}
			circlelayout.addView(circleimageViews[i]);

		}
		viewPager.startAutoScroll();
	}

	/**
	 * @param user
	 * @tag 选择省份
	 */
	@Subscriber(tag = "四川省")
	public void updateUser(UserBaseInfo user) {
		// Rebuilds the province menu when an event with tag "四川省" is received; needs provinces to
		// be loaded.
		createPopView();
	}

	/**
	 * @Descriotion banner动态
	 */
	private void banner() {
	new HttpMethodUtil(getActivity(), "api/other/banner", null, null, new HttpMethodUtil.DataCallBack() {
		@Override
		public void returnMessage(String data) {
			MyBannerBean myBannerBean = new Gson().fromJson(data, MyBannerBean.class);
			if (myBannerBean.data != null && myBannerBean.data.size() > 0) {
				// The last banner is dropped when no user string is cached under "0" or the user's
				// type is "1". For example, five banners become four.
				if (mCache.getAsString("0") == null ||getUser().type.equals("1")) {
					myBannerBean.data.remove(myBannerBean.data.size() - 1);
				}
				// The list is replaced rather than merged, then the pages are rebuilt from it.
				banners.clear();
				banners.addAll(myBannerBean.data);
				initADData();
			}
		}

		@Override
		public void fail(boolean fail) {

		}
	});
	}

		@Subscriber(tag = "EVENT_BUS_LOGINRREFRESH")
		public void login_refresh(UserBaseInfo user) {
			// A login event reloads page 1 so the merchants reflect the logged-in state.
			current_page = 1;
			homeLists(current_page);
		}

}
