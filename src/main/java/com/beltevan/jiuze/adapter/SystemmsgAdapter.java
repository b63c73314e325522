/*
 * Backs a list of system messages: setData replaces the rows, setAllData appends a later page, and
 * getView fills a reused row through a Holder whose TextViews xUtils injects from the row layout.
 * Each row shows the message text and a time given in seconds, formatted with the date pattern
 * read from resources.
 */
package com.beltevan.jiuze.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.SystemMsgBean;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 系统消息列表: each row shows the message text and its time.
 */
public class SystemmsgAdapter extends BaseAdapter {

	private List<SystemMsgBean.DataEntity> data = new ArrayList<SystemMsgBean.DataEntity>();
	private LayoutInflater mInflater;
	private final SimpleDateFormat sdf;

	public SystemmsgAdapter(Context context, UserBaseInfo userBaseInfo) {
		mInflater = LayoutInflater.from(context);
		sdf = new SimpleDateFormat(context.getString(R.string.dateformat42));
	}

	/**
	 * Replaces the rows (first page).
	 */
	public void setData(List<SystemMsgBean.DataEntity> data) {
		// A null list becomes an empty one, so getCount and getView never meet null.
		this.data = data != null ? data : new ArrayList<SystemMsgBean.DataEntity>();
		notifyDataSetChanged();
	}

	/**
	 * Appends a later page.
	 */
	public void setAllData(List<SystemMsgBean.DataEntity> data) {
		// A null or empty page adds nothing, but the list is still told to refresh.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A row is inflated and injected only when no view is offered for reuse; a reused view
		// already carries its Holder as its tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_systemmsg_layout, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		SystemMsgBean.DataEntity entity = data.get(position);
		holder.tv_content.setText(entity.content);
		// createtime is in seconds
		try {
			// Seconds are multiplied by 1000 to give the milliseconds Date expects, e.g. "1400"
			// becomes 1400000 ms. A non-numeric or null value throws NumberFormatException and is
			// then shown as it came.
			holder.tv_time.setText(sdf.format(new Date(Long.parseLong(entity.createtime) * 1000)));
		} catch (NumberFormatException e) {
			holder.tv_time.setText(entity.createtime);
		}
		return convertView;
	}

	class Holder {
		@ViewInject(R.id.tv_content)
		TextView tv_content;
		@ViewInject(R.id.tv_time)
		TextView tv_time;
	}
}
