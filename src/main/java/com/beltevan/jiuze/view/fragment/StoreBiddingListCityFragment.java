/*
 * Shows the store-bidding ranking for one city as three fixed slots, each with a price and a
 * button that opens StoreBiddingActivity for that slot. onCreateView starts from the store's saved
 * city id, looks up its name in the local City table for the label, and loads the list. An area
 * pick arrives as a Mymodel on the event bus; getid turns it into a city id through
 * api/other/getIdRefer and reloads. getData sends that id to api/store/storeBiddingList, rebuilds
 * the static list_data and gives it to ListAdapter. The buy buttons read the shared ids at click
 * time.
 */
package com.beltevan.jiuze.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.City;
import com.beltevan.jiuze.pojo.CityIds;
import com.beltevan.jiuze.pojo.StoreBiddingListBean;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.BaseFragment;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.view.home.StoreBiddingActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelActivity;
import kankan.wheel.widget.model.Mymodel;

import org.simple.eventbus.Subscriber;

public class StoreBiddingListCityFragment extends BaseFragment {
    @ViewInject(R.id.listview)
    ListView listview;
    ListAdapter listAdapter;
    /**
     * Static, so one list serves every instance of this fragment; getData clears and refills it on
     * each successful response.
     */
    private static List<StoreBiddingListBean.DataEntity> list_data = new ArrayList<>();

    @ViewInject(R.id.tv_select)
    TextView tv_select;
    Mymodel mymodel;
    DbUtils db;
    /**
     * City id sent with every bidding request and with the buy intent; onCreateView replaces the
     * initial value with the store's city id, and getid later replaces it with the picked city.
     */
    private String ids = "235";

    /**
     * 开店竞价的城市排名列表
     */

    public static StoreBiddingListCityFragment instance() {
        return new StoreBiddingListCityFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storelist_layout, null);
        ViewUtils.inject(this, view);
        initial();
        listAdapter = new ListAdapter(getActivity());
        listview.setAdapter(listAdapter);
        tv_select.setText(getString(R.string.select_city));
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is requested here; the fragment learns the chosen area only through
                // the EVENT_BUS_AREA_CITY subscriber below.
                Intent intent = new Intent(getActivity(), WheelActivity.class);
                intent.putExtra("is_city", "iscity");
                startActivity(intent);
            }
        });
        db = DbUtils.create(getActivity());
        // Set before the lookup and the first request, so both use the store's saved city.
        ids = getUser().store.cityid;

        // If the lookup throws, the exception is printed and the label keeps the select-city
        // prompt set above.
        try {
            City city = db.findFirst(Selector.from(City.class).where("cityid", "=", ids));
            tv_select.setText(city.getCityname());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The first load passes no dialog to the request, so it runs without a loading indicator.
        getData(ids);
        return view;
    }

    /**
     * 国家城市变，更新当前界面
     */
    @Subscriber(tag = "cityEntity")
    public void updateUser(UserBaseInfo user) {
        // The posted UserBaseInfo is not read; the current ids is fetched again.
        getData(ids);
    }

    private void initial() {
    }

    /**
     * The event-bus tag picks this updateUser overload; the area names must first be turned into
     * an id by getid.
     */
    @Subscriber(tag = "EVENT_BUS_AREA_CITY")
    public void updateUser(Mymodel mymodel) {
        getid(mymodel);
    }


    /**
     * Sends both picked names and shows a blocking loading dialog while it waits. On success only
     * the city id from the reply is kept, and the list is reloaded for it.
     */
    private void getid(final Mymodel mymodel) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("userToken", getUser().token);
        requestParams.addBodyParameter("province", mymodel.getProvice());
        requestParams.addBodyParameter("city", mymodel.getCity());
        Dialog mydialog = DialogUtil.loadingDialog(getActivity(), null, false);
        new HttpMethodUtil(getActivity(), "api/other/getIdRefer", requestParams, mydialog, new HttpMethodUtil.DataCallBack() {
            @Override
            public void returnMessage(String data) {
                CityIds cityIds = new Gson().fromJson(data, CityIds.class);
                ids = cityIds.data.city;
                // The label joins the two names with no separator; for example, province A and
                // city B show as AB.
                tv_select.setText(mymodel.getProvice() + mymodel.getCity());
                getData(ids);
            }

            // On failure ids and the label keep the previous city.
            @Override
            public void fail(boolean httpError) {
            }
        });
    }

    /**
     * Builds rank slots 1 to 3 instead of showing reply rows directly. For each rank it copies the
     * price of any row whose number equals that rank as text, and a later match overwrites an
     * earlier one. Rows with other numbers are dropped. Example: a single row with number 2 and
     * price 50 gives 1:0, 2:50, 3:0.
     */
    private void getData(String mids) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("userToken", getUser().token);
        requestParams.addBodyParameter("ids", mids);
        // This fragment sends type 2 with a city id; the province fragment sends 1 with a province
        // id to the same endpoint.
        requestParams.addBodyParameter("type", "2");
        new HttpMethodUtil(getActivity(), "api/store/storeBiddingList", requestParams, null, new HttpMethodUtil.DataCallBack() {
            @Override
            public void returnMessage(String data) {
                StoreBiddingListBean storeBiddingListBean = new Gson().fromJson(data, StoreBiddingListBean.class);
                list_data.clear();
                if (storeBiddingListBean.data != null && storeBiddingListBean.data.size() > 0) {
                    if (storeBiddingListBean.data.size() > 0) {
                        for (int i = 1; i < 4; i++) {
                            StoreBiddingListBean.DataEntity cityEntity = new StoreBiddingListBean.DataEntity();
                            for (int j = 0; j < storeBiddingListBean.data.size(); j++) {
                                if (storeBiddingListBean.data.get(j).getNumber().equals("" + i)) {
                                    cityEntity.setPrice("" + storeBiddingListBean.data.get(j).getPrice());
                                }
                            }
                            // A rank with no matching row is shown with price 0.
                            if (cityEntity.getPrice() == null) {
                                cityEntity.setPrice("0");
                            }
                            cityEntity.setNumber("" + i);
                            list_data.add(cityEntity);
                        }
                    }
                } else {
                    // An empty or missing data array still gives three zero-priced slots, so every
                    // rank keeps its buy button.
                    for (int i = 1; i < 4; i++) {
                        StoreBiddingListBean.DataEntity cityEntity = new StoreBiddingListBean.DataEntity();
                        cityEntity.setPrice("0");
                        cityEntity.setNumber("" + i);
                        list_data.add(cityEntity);
                    }
                }
                // Passes list_data itself, so the adapter reads the same list object.
                listAdapter.setData(list_data);
            }

            @Override
            public void fail(boolean httpError) {

            }
        });
    }

    /**
     * Each row shows a slot's price and rank through formatted string resources. Its button sends
     * that slot and the current ids to StoreBiddingActivity.
     */
    class ListAdapter extends BaseAdapter {
        List<StoreBiddingListBean.DataEntity> adpter_data = new ArrayList<>();
        private LayoutInflater mInflater;
        private Context context;


        public ListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            this.context = context;

        }

        public void delete(int position) {
            list_data.remove(position);
            notifyDataSetChanged();
        }

        /**
         * Keeps the passed list by reference and redraws.
         */
        public void setData(List<StoreBiddingListBean.DataEntity> madpter_data) {
            adpter_data = madpter_data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return adpter_data.size();
        }

        @Override
        public Object getItem(int position) {
            return adpter_data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new row is inflated and injected once; a reused row gets its holder back from the
            // view tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.item_storelist_layout, null);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.tv_cashone.setText(getString(R.string.now_price, adpter_data.get(position).price));
            holder.tv_recommend.setText(getString(R.string.recommend_weizi, adpter_data.get(position).number));
            // Set again on every bind, so a recycled row acts on its current position.
            holder.bt_buyone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty id shows a prompt instead of opening the bidding screen.
                    if (ids.equals("")) {
                        showToast("\u8bf7\u9009\u62e9\u8981\u7ade\u4ef7\u7684\u57ce\u5e02");
                    } else {
                        Intent intent = new Intent(context, StoreBiddingActivity.class);
                        // The slot goes under my_cityEntity here; the province fragment uses
                        // my_provice for the same kind of object.
                        intent.putExtra("my_cityEntity", adpter_data.get(position));
                        intent.putExtra("ids", ids);
                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }

        class Holder {
            @ViewInject(R.id.tv_cashone)
            TextView tv_cashone;
            @ViewInject(R.id.tv_recommend)
            TextView tv_recommend;
            @ViewInject(R.id.bt_buyone)
            Button bt_buyone;
        }
    }
}
