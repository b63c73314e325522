/*
 * Feeds a list of merchant message entries to a list view, showing for each who replied to whom,
 * the sending store's address, the text and a formatted time. The entries sit in one list that
 * setData replaces and setAllData appends to, and getView binds each recycled row through
 * Holder.setContent. When an entry is addressed to the signed-in user, a reply button opens a text
 * dialog; huifu posts the confirmed text to the server and then a tagged EventBus event asks
 * listeners to refresh. Each row also carries generated sub-rows whose delete buttons ask for
 * confirmation and call delete(position, id), which removes the entry on the server and then from
 * the list.
 */
package com.beltevan.jiuze.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.Merchant;
import com.beltevan.jiuze.pojo.MerchantMSgBean;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.AlertDialog;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.afinal.simplecache.ACache;
import org.simple.eventbus.EventBus;

public class MerchantmsgAdapter extends BaseAdapter {

    /**
     * Backing list of entries. setData swaps in the caller's own list object, so later appends by
     * setAllData go into that same list.
     */
    private List<MerchantMSgBean.DataEntity> data = new ArrayList<MerchantMSgBean.DataEntity>();
    private LayoutInflater mInflater;
    private Context context;
    UserBaseInfo userBaseInfo;
    /**
     * Built once from the dateformat42 string resource and reused for every row's timestamp.
     */
    private final SimpleDateFormat sdf;

    /**
     * userBaseInfo is the signed-in user: its uid decides which rows get a reply button, and its
     * token is sent with every request.
     */
    public MerchantmsgAdapter(Context context, UserBaseInfo userBaseInfo) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.userBaseInfo = userBaseInfo;
        sdf = new SimpleDateFormat(context.getString(R.string.dateformat42));
        mCache = ACache.get(context);
    }

    /**
     * Removes by index with no server call; position must lie in 0..getCount()-1 or List.remove
     * throws.
     */
    public void delete(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    ACache mCache;

    /**
     * A null list would be stored as is and getCount would then fail on size(), so callers pass an
     * empty list instead of null.
     */
    public void setData(List<MerchantMSgBean.DataEntity> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Null or empty pages are skipped but the redraw still runs, so a paging caller can call this
     * without checking first.
     */
    public void setAllData(List<MerchantMSgBean.DataEntity> data) {
        if (data != null && data.size() > 0)
            this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever an entry is removed or the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // Rows are inflated and injected only once; a recycled view brings its Holder back through
        // the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.item_merchantmsgcenter_layout, null);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
//组合评论布局
        holder.ll_comment.removeAllViews();
        for (int i = 0; i < 5; i++) {
            // Each sub-row gets this row's position, which its delete button later uses to look up
            // the entry id.
            holder.ll_comment.addView(getContentItemLayout(null, true, position));
        }
        holder.setContent(position);
        return convertView;
    }

    protected UserBaseInfo getUser(Context context) {
        // Reads the cached JSON stored under the key UserBaseInfo and parses it with Gson into a
        // user object.
        String mString = mCache.getAsString("UserBaseInfo");
        Gson gson = new Gson();
        return gson.fromJson(mString,
                UserBaseInfo.class);
    }

    class Holder {
        @ViewInject(R.id.tv_name)
        TextView tv_name;
        @ViewInject(R.id.tv_address)
        TextView tv_address;
        @ViewInject(R.id.tv_content)
        TextView tv_content;
        @ViewInject(R.id.tv_time)
        TextView tv_time;
        @ViewInject(R.id.btn_huifu)
        TextView btn_huifu;
        @ViewInject(R.id.ll_comment)
        LinearLayout ll_comment;

        public void setContent(final int position) {
            String from_name;
            // The sender label is the store name when present, otherwise the sending user's
            // nickname; the recipient label below follows the same rule, giving text such as
            // "A回复B".
            if (data.get(position).fromstore.name != null) {
                from_name = data.get(position).fromstore.name;
            } else {
                from_name = data.get(position).fromuser.nickname;
            }
            String to_name;
            if (data.get(position).tostore.name != null) {
                to_name = data.get(position).tostore.name;
            } else {
                to_name = data.get(position).touser.nickname;
            }
            tv_name.setText(from_name + "回复" + to_name);
            tv_address.setText(data.get(position).fromstore.address);
            tv_content.setText(data.get(position).content);
            // createtime holds seconds as a string; multiplying by 1000 gives the milliseconds
            // Date expects, e.g. "1500000000" becomes 1500000000000. A non-numeric string throws
            // NumberFormatException.
            long createtime = Long.parseLong(data.get(position).createtime) * 1000;
            String time = sdf
                    .format(new Date(createtime));
            tv_time.setText(time);

            // The reply button shows only when the entry was sent to the current user. Both
            // branches set visibility because a recycled row keeps whatever state it last had.
            if (data.get(position).touid.equals(userBaseInfo.getUid())) {
                btn_huifu.setVisibility(View.VISIBLE);
                btn_huifu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The reply is addressed back to the uid that sent this entry.
                        showReport(userBaseInfo, data.get(position).fromuid);
                    }
                });
            } else {
                btn_huifu.setVisibility(View.GONE);
            }
        }
    }

    private void showReport(final UserBaseInfo userBaseInfo, final String touid) {
        final EditText editText = new EditText(context);
        editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        editText.setBackgroundResource(R.drawable.shape_corner_whitebg_greyborder);
        editText.setMinLines(3);
        editText.setMaxLines(6);
        // The LengthFilter stops typing past 100 characters, and the confirm handler checks the
        // trimmed text against the same limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        editText.setHint("请填写昵回复(100个字符以内)");
        editText.setGravity(Gravity.TOP);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        editText.setTextColor(Color.BLACK);
        new AlertDialog(context).builder().setTitle("回复").setView(editText)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Because of the trim, input made only of whitespace is sent as an empty
                        // string.
                        final String content = editText.getText().toString().trim();
                        if (content.length() > 100) {
                            Toast.makeText(context, "请填写100个字符以内的回复", Toast.LENGTH_SHORT).show();
                        } else {
                            huifu(userBaseInfo, touid, content);
                        }

                    }
                }).setNegativeButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        }).setCancelable(true).show();

    }

    /**
     * Posts userToken, touid and content to api/store/reply while a cancellable loading dialog
     * with the wait text is shown.
     */
    private void huifu(UserBaseInfo userBaseInfo, String touid, String content) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("userToken", userBaseInfo.token);
        params.addBodyParameter("touid", touid);
        params.addBodyParameter("content", content);
        //api/store/reply
        Dialog dialog = DialogUtil.loadingDialog(context, "请稍候", true);
        new HttpMethodUtil(context, "api/store/reply", params, dialog, new HttpMethodUtil.DataCallBack() {
            @Override
            public void returnMessage(String data) {
                Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
                // Posts a newly built UserBaseInfo under the tag EVENT_BUS_Merchantmsg_refresh;
                // the tag is what routes it to subscribers registered for that refresh.
                EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_Merchantmsg_refresh");
            }

            @Override
            public void fail(boolean fail) {

            }
        });
    }

    /**
     * 组合单条回复布局
     *
     * @return {@link LinearLayout}
     */
    private LinearLayout getContentItemLayout(final Merchant contents, final boolean empty, final int position) {
        // getView always passes null contents, so the inflated sub-row keeps its layout's own
        // texts and only the delete button is wired.
        final LinearLayout item_content = (LinearLayout) mInflater.inflate(R.layout.item_merchantmsgcenter_huifu_layout,
                null);
        final  Button delete = (Button) item_content.findViewById(R.id.delete);
        TextView tv_delete = (TextView) item_content.findViewById(R.id.delete);
        TextView tv_time = (TextView) item_content.findViewById(R.id.tv_time);
        TextView tv_content = (TextView) item_content.findViewById(R.id.tv_content);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog(context).builder().setCancelable(true)
                        .setMsg(context.getString(R.string.delete_comment))
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Deleted on the server first; the row goes, with a redraw,
                                // only when it answers success.
                                delete(position, data.get(position).id);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();

            }
        });
        return item_content;
    }

    /**
     * 删除
     */

    public void delete(final int position, final String id) {
        // Sends the user token and entry id to api/store/deleteComment behind a non-cancellable
        // loading dialog that has no message.
        RequestParams params = new RequestParams();
        String userToken = userBaseInfo.token;
        params.addBodyParameter("userToken", userToken);
        params.addBodyParameter("id", id);
        Dialog dialog = DialogUtil.loadingDialog(context, null, false);
        new HttpMethodUtil(context, "api/store/deleteComment", params,
                dialog, new HttpMethodUtil.DataCallBack() {
            @Override
            public void returnMessage(String mdata) {
                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                // The entry is removed by the position captured when the sub-row was built, so the
                // list must keep its order and length until the answer arrives for this index to
                // still point at the same entry.
                data.remove(position);
                notifyDataSetChanged();
            }

            @Override
            public void fail(boolean fail) {

            }
        });

    }

    private void showReport() {
        // The text box fills the dialog's width and grows with its content between three and six
        // lines.
        final EditText editText = new EditText(context);
        editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        editText.setBackgroundResource(R.drawable.shape_corner_whitebg_greyborder);
        editText.setMinLines(3);
        editText.setMaxLines(6);
        // Input is capped at 100 characters by the length filter.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        editText.setHint("请填写回复内容（100字）");
        editText.setGravity(Gravity.TOP);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        editText.setTextColor(Color.BLACK);
        new AlertDialog(context).builder().setTitle("回复").setView(editText)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String content = editText.getText().toString().trim();


                    }
                }).setNegativeButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        }).setCancelable(true).show();

    }
}
