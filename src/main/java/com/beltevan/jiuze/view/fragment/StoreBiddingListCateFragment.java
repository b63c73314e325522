/*
 * Shows three numbered bidding slots with their current prices for one category of the user's
 * store, chosen from a popup picker. onCreateView builds the adapter and calls setData, which
 * fills the picker from the cached user's category list and fetches the first category's slots.
 * Picking another category, or a "categoryEntity" event, fetches again with the current ids. Each
 * reply is turned into exactly three slots numbered 1 to 3 in a list shared by all instances, and
 * the adapter then shows them. A slot's button opens StoreBiddingActivity for that slot.
 */
package com.beltevan.jiuze.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.StoreBiddingListBean;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.BaseFragment;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.view.home.StoreBiddingActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

public class StoreBiddingListCateFragment extends BaseFragment {

    OptionsPopupWindow pwOptions;
    /**
     * Category names in the same order as typelist, so one picker index selects the same entry in
     * both.
     */
    ArrayList<String> options1Items = new ArrayList<>();
    @ViewInject(R.id.tv_select)
    TextView tv_select;
    @ViewInject(R.id.listview)
    ListView listview;

    List<UserBaseInfo.Store.Typelist> typelist = new ArrayList<>();
    private ListAdapter listAdapter;
    /**
     * Static, so all instances share one list; each reply clears and refills it, and after setData
     * the adapter holds this same list object.
     */
    private static List<StoreBiddingListBean.DataEntity> list_data = new ArrayList<>();
    /**
     * Category id sent with each request; it is "1" until setData takes the first category's id,
     * and it stays "1" when the user has no categories.
     */
    private String ids = "1";

    public static StoreBiddingListCateFragment instance() {
        return new StoreBiddingListCateFragment();
    }

    private void setData() {
        pwOptions = new OptionsPopupWindow(getActivity());
        // Reads the store's categories from the cached user; with a null or empty list no request
        // is made here and the picker gets no options.
        typelist = getUser().store.typelist;
        if (typelist != null && typelist.size() > 0) {
            ids = typelist.get(0).id;
            getData(ids);
            // Options are cleared first, so running setData again (a new view) lists each entry once.
            options1Items.clear();
            for (UserBaseInfo.Store.Typelist cate : typelist) {
                options1Items.add(cate.name);
            }

            //下拉联动列表
            pwOptions.setPicker(options1Items);
            // Preselects the first entry, matching the id fetched above, but tv_select keeps its
            // placeholder text until a choice is made.
            pwOptions.setSelectOptions(0);
            pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // options1 indexes options1Items and typelist alike, because both are in the
                    // same order.
                    String tx = options1Items.get(options1);
                    tv_select.setText(tx);
                    ids = typelist.get(options1).id;
                    getData(ids);
                }
            });

        }
    }

    @Subscriber(tag = "categoryEntity")
    public void updateUser(UserBaseInfo user) {
        // Fetches again for the category currently chosen, held in ids.
        getData(ids);
    }

    private void getData(String mids) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("userToken", getUser().token);
        requestParams.addBodyParameter("ids", mids);
        requestParams.addBodyParameter("type", "3");

        new HttpMethodUtil(getActivity(), "api/store/storeBiddingList", requestParams, null, new HttpMethodUtil.DataCallBack() {
            @Override
            public void returnMessage(String data) {
                StoreBiddingListBean storeBiddingListBean = new Gson().fromJson(data, StoreBiddingListBean.class);
                // Cleared before every rebuild, so after a reply the list holds exactly three
                // slots.
                list_data.clear();
                if (storeBiddingListBean.data != null && storeBiddingListBean.data.size() > 0) {
                    // Only a non-empty data list is matched by number; an empty or null one gives
                    // three zero-priced slots.
                    if (storeBiddingListBean.data.size() > 0) {
                        // For each slot number i from 1 to 3, the price comes from the data entry
                        // numbered "i"; if several match, the last one wins, and entries numbered
                        // outside 1 to 3 are dropped. E.g. entries numbered "1" priced 50 and "3"
                        // priced 80 give slots 1:50, 2:0, 3:80.
                        for (int i = 1; i < 4; i++) {
                            StoreBiddingListBean.DataEntity slot = new StoreBiddingListBean.DataEntity();
                            for (int j = 0; j < storeBiddingListBean.data.size(); j++) {
                                if (storeBiddingListBean.data.get(j).getNumber().equals("" + i)) {
                                    slot.setPrice("" + storeBiddingListBean.data.get(j).getPrice());
                                }
                            }
                            // A price still null here is read as no matching entry and becomes
                            // "0".
                            if (slot.getPrice() == null) {
                                slot.setPrice("0");
                            }
                            slot.setNumber("" + i);
                            list_data.add(slot);
                        }
                    }
                } else {
                    for (int i = 1; i < 4; i++) {
                        StoreBiddingListBean.DataEntity slot = new StoreBiddingListBean.DataEntity();
                        slot.setPrice("0");
                        slot.setNumber("" + i);
                        list_data.add(slot);
                    }
                }
                listAdapter.setData(list_data);
            }

            @Override
            public void fail(boolean fail) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storelist_layout, null);
        ViewUtils.inject(this, view);
        listAdapter = new ListAdapter(getActivity());
        listview.setAdapter(listAdapter);
        // Placeholder text until a category is picked; setData runs after it, and its default
        // choice does not replace this text.
        tv_select.setText(getString(R.string.select_cate));

        setData();

        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only when there are options, since setData leaves options1Items
                // empty for a user without categories.
                if (options1Items.size() > 0) {
                    pwOptions.showAtLocation(tv_select, Gravity.BOTTOM, 0, 0);
                }
            }
        });


        return view;
    }


    /**
     * Shows the slot list it is given; setData keeps that list object, here the shared list_data.
     */
    class ListAdapter extends BaseAdapter {

        List<StoreBiddingListBean.DataEntity> adpter_data = new ArrayList<>();
        private LayoutInflater mInflater;
        private Context context;

        public ListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
        }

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
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.item_storelist_layout, null);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Each row shows the slot's price and its number through string resources.
            holder.tv_cashone.setText(getString(R.string.now_price, adpter_data.get(position).price));
            holder.tv_recommend.setText(getString(R.string.recommend_weizi, adpter_data.get(position).number));
            holder.bt_buyone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StoreBiddingActivity.class);
                    // The slot entity and the category id current at tap time go to
                    // StoreBiddingActivity; putExtra only accepts the entity if it is Serializable
                    // or Parcelable.
                    intent.putExtra("my_categoryEntity", adpter_data.get(position));
                    intent.putExtra("ids",ids);
                    startActivity(intent);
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
