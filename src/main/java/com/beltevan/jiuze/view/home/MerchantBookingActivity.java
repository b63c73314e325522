/*
 * Shows the seats of the merchant passed under "MyMerchant" and lets the user pick up to three of
 * them. Picked ids live in hashMap, keyed and valued by the same id. getCaceData first fills it
 * from the earlier selection cached in ACache, so past picks show as checked. getData then loads
 * the seat list from api/store/seatLists. The right bar button gathers the listed entries whose
 * ids are picked, saves them as JSON under "RESERVES" + merchant name + id, posts a "RESERVES"
 * event and closes.
 */
package com.beltevan.jiuze.view.home;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.Merchant;
import com.beltevan.jiuze.pojo.MerchantBooking;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.AlertDialog;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.viewtools.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.afinal.simplecache.ACache;
import org.simple.eventbus.EventBus;

/**
 * 预订
 */
public class MerchantBookingActivity extends BaseActivity {

    @ViewInject(R.id.pull_refresh_scrollview)
    XListView pull_refresh_scrollview;
    @ViewInject(R.id.bar_right_button)
    ImageButton bar_right_button;
    @ViewInject(R.id.bar_title)
    TextView bar_title;
    @ViewInject(R.id.listView)
    ListView listView;
    /**
     * Adapter whose rows read the list field on each call, so replacing list and calling
     * notifyDataSetChanged is enough to redraw.
     */
    ListAdapter listAdapter;
    private LayoutInflater mInflater;
    private List<MerchantBooking.DataEntity> list = new ArrayList<MerchantBooking.DataEntity>();
    /**
     * Scratch list: briefly holds the cached entries while their ids are copied into hashMap, then
     * holds the entries gathered for saving on confirm.
     */
    private List<MerchantBooking.DataEntity> cace_list = new ArrayList<MerchantBooking.DataEntity>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchantbooking_layout);
        ViewUtils.inject(this);
        intial();
    }

    private void intial() {
        mCache=ACache.get(this);
        bar_title.setText(getString(R.string.booking));
        mInflater = LayoutInflater.from(this);
        listAdapter=new ListAdapter();
        // The adapter is attached while list is still empty, so the screen starts blank until
        // getData returns.
        listView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
        merchantDetail=(Merchant)getIntent().getSerializableExtra("MyMerchant");
        // Cached ids are restored before the request starts, so the rows are drawn with their
        // earlier check state when data arrives.
        getCaceData();
        getData();
    }

    private ACache mCache;
    private Merchant merchantDetail;
    /**
     * Selected seat ids, with each id as both key and value; its size is what the three-seat limit
     * checks.
     */
    private HashMap<String,String> hashMap=new HashMap<String, String>();
    private void getCaceData() {
        if(merchantDetail!=null){
            // The cache key joins merchant name and id, so each merchant has its own saved
            // selection; nothing happens when there is no entry.
            if(mCache.getAsString("RESERVES"+merchantDetail.name+merchantDetail.id)!=null){
                String data=mCache.getAsString("RESERVES"+merchantDetail.name+merchantDetail.id);
                Type type = new TypeToken<ArrayList<MerchantBooking.DataEntity>>() {}.getType();
                cace_list = new Gson().fromJson(data, type);
                if(cace_list.size()>0){
                    for(MerchantBooking.DataEntity dataEntity:cace_list){
                        hashMap.put(dataEntity.id, dataEntity.id);
                    }
                    // Only the ids are kept; the list is emptied so the confirm step rebuilds it
                    // from fresh server entries.
                    cace_list.clear();
                }
            }
        }
    }

    private void getData() {
        if(merchantDetail!=null){
            if(merchantDetail!=null) {
                RequestParams params = new RequestParams();
                params.addBodyParameter("id", merchantDetail.id);
                Dialog dialog = DialogUtil.loadingDialog(this, null, false);
                HttpMethodUtil httpMethodUtil = new HttpMethodUtil(MerchantBookingActivity.this, "api/store/seatLists", params, dialog, new HttpMethodUtil.DataCallBack() {
                    @Override
                    public void returnMessage(String data) {
                        Gson gson = new Gson();
                        MerchantBooking merchantBooking = gson.fromJson(data, MerchantBooking.class);
                        if (merchantBooking != null) {
                            // Replaces the whole list with the server's seats; a null response
                            // leaves the previous list shown.
                            list = merchantBooking.data;
                            listAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void fail(boolean fail) {

                    }
                });
            }
        }

    }

    @OnClick({R.id.bar_left_button,R.id.bar_right_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_left_button:
                finish();
                break;
            case R.id.bar_right_button:
                // Only seats in the current server list are saved. A cached id missing from that
                // list is left out, though it still counts toward the limit in hashMap.
                if(list.size()>0){
                    for(MerchantBooking.DataEntity dataEntity:list ){
                        if(hashMap.containsKey(dataEntity.id)){
                            cace_list.add(dataEntity);
                        }
                    }
                }

                if(cace_list.size()>0){
                    // The old entry is removed and rewritten under the same key, so the cache
                    // holds just this selection.
                    mCache.remove("RESERVES"+merchantDetail.name+merchantDetail.id);
                    String data=new Gson().toJson(cace_list);
                    mCache.put("RESERVES"+merchantDetail.name+merchantDetail.id,data);
                    EventBus.getDefault().post(new UserBaseInfo(),"RESERVES");//通知更新列表
                    finish();
                }else {
                    // With nothing picked, the screen stays open and the old cache entry is left
                    // as it was.
                    showToast(R.string.no_reserve_data);
                }
                break;
        }
    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    class Holder {
        TextView tv_name,tv_price,tv_content;
        CheckBox checkbox_select;
    }

    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id; rows have no stable ids.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.item_merchant_booking_ayout, null);
                holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
                holder.tv_price=(TextView)convertView.findViewById(R.id.tv_price);
                holder.tv_content=(TextView)convertView.findViewById(R.id.tv_content);
                holder.checkbox_select=(CheckBox)convertView.findViewById(R.id.checkbox_select);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The listener is replaced on every bind and captures this position, so a recycled
            // checkbox acts on its current row. It is set before the check state is restored,
            // which fires it. The put or remove of the row's own id leaves hashMap unchanged.
            holder.checkbox_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        hashMap.put(list.get(position).id,list.get(position).id);
                        // With three ids already picked, a fourth makes the size 4.
                        // setChecked(false) fires this listener again with isChecked false, which
                        // removes the id. The remove here is then a no-op, and the dialog explains
                        // the limit.
                        if(hashMap.size()>3){
                            holder.checkbox_select.setChecked(false);
                            hashMap.remove(list.get(position).id);
                            new AlertDialog(MerchantBookingActivity.this).builder().
                                    setCancelable(true).setMsg("预定包间数不能超过三个").setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                        }
                    }else {
                        hashMap.remove(list.get(position).id);
                    }
                }
            });
            // Keys and values are the same ids, so containsValue gives the same answer as
            // containsKey.
            if (hashMap.containsValue(list.get(position).id)) {
                holder.checkbox_select.setChecked(true);
            } else {
                holder.checkbox_select.setChecked(false);
            }
            // Tapping anywhere on the row toggles the checkbox, which goes through the same
            // listener and the same three-seat limit.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.checkbox_select.isChecked()) {
                        holder.checkbox_select.setChecked(false);
                    } else {
                        holder.checkbox_select.setChecked(true);
                    }
                }
            });
            holder.tv_name.setText(list.get(position).name);
            // Price is shown as the server value followed by the currency unit.
            holder.tv_price.setText(list.get(position).price+"元");
            holder.tv_content.setText(list.get(position).content);
            return convertView;
        }


    }
}
