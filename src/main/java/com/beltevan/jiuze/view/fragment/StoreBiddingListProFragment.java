/*
 * Shows the store-bidding ranking for one province as five fixed slots, each with a price and a
 * button that opens StoreBiddingActivity. onCreateView starts from the store's saved province id,
 * looks up its name in the local Province table for the label, and loads the list. An area pick
 * arrives as a Mymodel on the event bus; getid turns it into a province id through
 * api/other/getIdRefer and reloads. getData sends the id with type 1 to
 * api/store/storeBiddingList, rebuilds the static list_data and gives it to ListAdapter. ids is
 * the state the buy buttons read.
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
import com.beltevan.jiuze.pojo.CityIds;
import com.beltevan.jiuze.pojo.Province;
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

public class StoreBiddingListProFragment extends BaseFragment {
    @ViewInject(R.id.listview)
    ListView listview;
    ListAdapter listAdapter;
    /**
     * Static, so every instance of this fragment shares it; each successful getData clears and
     * refills it.
     */
    private static List<StoreBiddingListBean.DataEntity> list_data = new ArrayList<>();
    @ViewInject(R.id.tv_select)
    TextView tv_select;
    DbUtils db;
    /**
     * Province id used by every request and by the buy intent; onCreateView replaces the initial
     * value with the store's province id.
     */
    private String ids = "23";

    /**
     * 开店竞价
     */

    public static StoreBiddingListProFragment instance() {
        return new StoreBiddingListProFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storelist_layout,
                null);
        ViewUtils.inject(this, view);

        listAdapter = new ListAdapter(getActivity());
        listview.setAdapter(listAdapter);

        db = DbUtils.create(getActivity());


        tv_select.setText(getString(R.string.select_pro));

        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WheelActivity.class);
                // Started without a result request; the pick returns through the
                // EVENT_BUS_AREA_PRO subscriber.
                intent.putExtra("is_pro", "is_pro");
                startActivity(intent);
            }
        });
        // Read before the lookup and the first load, so both use the saved province.
        ids = getUser().store.proinceid;

        // A failed lookup is printed, and the label stays at the select-province prompt.
        try {
            Province province = db.findFirst(Selector.from(Province.class).where("provinceid", "=", ids));
            tv_select.setText(province.getProvincename());
        } catch (Exception e) {
            e.printStackTrace();
        }

        getData(ids);


        return view;
    }

    /**
     * 国家城市变，更新当前界面
     */
    @Subscriber(tag = "proviceEntity")
    public void updateUser(UserBaseInfo user) {
        // Only the current ids is requested again; the posted user is ignored.
        getData(ids);
    }

    /**
     * The tag routes area picks here, and getid resolves them to an id before any reload.
     */
    @Subscriber(tag = "EVENT_BUS_AREA_PRO")
    public void updateUser(Mymodel mymodel) {
        getid(mymodel);
    }


    /**
     * Sends the province and city names under a blocking loading dialog. On success it keeps only
     * the province id from the reply, shows only the province name, and reloads. The city part of
     * the pick does not affect this list.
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
                ids = cityIds.data.province;
                tv_select.setText(mymodel.getProvice());
                getData(ids);
            }

            @Override
            public void fail(boolean httpError) {
            }
        });
    }

    /**
     * Same slot-building as the city fragment, but for ranks 1 to 5. Each rank takes the price of
     * a reply row whose number matches it as text, otherwise 0. Rows with other numbers are
     * ignored. Example: rows numbered 1 with price 80 and 7 with price 20 give 1:80, 2:0, 3:0,
     * 4:0, 5:0.
     */
    private void getData(String mids) {

        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("userToken", getUser().token);
        requestParams.addBodyParameter("ids", mids);
        // Type 1 with a province id; the city fragment sends 2 with a city id to the same
        // endpoint.
        requestParams.addBodyParameter("type", "1");
        new HttpMethodUtil(getActivity(), "api/store/storeBiddingList", requestParams, null, new HttpMethodUtil.DataCallBack() {
            @Override
            public void returnMessage(String data) {
                StoreBiddingListBean storeBiddingListBean = new Gson().fromJson(data, StoreBiddingListBean.class);
                list_data.clear();
                if (storeBiddingListBean.data != null && storeBiddingListBean.data.size() > 0) {
                    if (storeBiddingListBean.data.size() > 0) {
                        for (int i = 1; i < 6; i++) {
                            StoreBiddingListBean.DataEntity slot = new StoreBiddingListBean.DataEntity();
                            for (int j = 0; j < storeBiddingListBean.data.size(); j++) {
                                if (storeBiddingListBean.data.get(j).getNumber().equals("" + i)) {
                                    slot.setPrice("" + storeBiddingListBean.data.get(j).getPrice());
                                }
                            }
                            // An unmatched rank gets price 0, so every slot has a printable price.
                            if (slot.getPrice() == null) {
                                slot.setPrice("0");
                            }
                            slot.setNumber("" + i);
                            list_data.add(slot);
                        }

                    }
                } else {
                    // With an empty or missing data array, all five ranks still appear at price 0.
                    for (int i = 1; i < 6; i++) {
                        StoreBiddingListBean.DataEntity slot = new StoreBiddingListBean.DataEntity();
                        slot.setPrice("0");
                        slot.setNumber("" + i);
                        list_data.add(slot);
                    }
                }

                // Gives the adapter the static list itself rather than a copy.
                listAdapter.setData(list_data);
            }

            @Override
            public void fail(boolean httpError) {

            }
        });
    }

    /**
     * Binds each slot's price and rank into string resources; each row's button opens
     * StoreBiddingActivity for that slot.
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
         * Stores the reference and asks the list to redraw.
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
            // A row is inflated and injected once, then found again through its tag when it is
            // recycled.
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
            // Replaced on each bind so the click uses this row's position, not one from an earlier
            // use of the view.
            holder.bt_buyone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Checked at click time; an empty id gives a prompt and no navigation.
                    if (ids.equals("")) {
                        showToast("\u8bf7\u9009\u62e9\u8981\u7ade\u4ef7\u7684\u57ce\u5e02");
                    } else {
                        Intent intent = new Intent(context, StoreBiddingActivity.class);
                        // The slot goes under my_provice here, where the city fragment uses
                        // my_cityEntity.
                        intent.putExtra("my_provice", adpter_data.get(position));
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
