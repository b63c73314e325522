/*
 * Backs a list of saved addresses. Each row shows the name, the phone, the joined address text, a
 * checkbox for picking one address and a delete button. Rows are filled through Holder, whose
 * @ViewInject fields ViewUtils populates from the inflated view. The shared hashMap holds the
 * picked id, so the choice survives row recycling. Delete opens a confirm dialog, then sends the
 * id to the server and drops the row only on success. Supply rows with setData or setAllData
 * before the list is shown.
 */
package com.beltevan.jiuze.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.common.FinalVarible;
import com.beltevan.jiuze.pojo.MyaddressBean;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.AlertDialog;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyaddressAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Starts empty, so getCount is zero before data arrives; setData swaps in the caller's own
	 * list without copying, so later setAllData calls append into that caller list.
	 */
	private List<MyaddressBean.DataEntity> data = new ArrayList<MyaddressBean.DataEntity>();
	/**
	 * Public so callers can read the picked address; each entry maps an id to itself, which is why
	 * the bind step can test values instead of keys.
	 */
	public HashMap<String, String> hashMap = new HashMap<String, String>();
	private Context context;
	private UserBaseInfo userBaseInfo;

	public MyaddressAdapter(Context context, UserBaseInfo userBaseInfo) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.userBaseInfo = userBaseInfo;
	}

	/**
	 * Asks the server to delete address id, then removes the row with that id from the list only
	 * when the request reports success; on failure the list stays as it is.
	 */
	public void delete(final int position, final String id) {

		RequestParams requestParams = new RequestParams();
		// userBaseInfo comes from the constructor and must be non-null, as its token is read on
		// every delete.
		String userToken = userBaseInfo.token;
		requestParams.addBodyParameter("userToken", userToken);
		requestParams.addBodyParameter("id", id);
		Dialog progressDialog = DialogUtil.loadingDialog(context, null, false);
		// deleteAddress is the relative path from FinalVarible; the loading dialog is handed to
		// the request here rather than shown directly.
		new HttpMethodUtil(context, FinalVarible.deleteAddress, requestParams, progressDialog, new HttpMethodUtil.DataCallBack() {
			@Override
			public void returnMessage(String mdata) {
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				// Removes by id, as the list may have changed or reloaded before the response
				// arrives.
				for (int i = 0; i < data.size(); i++) {
					if (id.equals(data.get(i).id)) {
						data.remove(i);
						break;
					}
				}
				notifyDataSetChanged();
			}

			@Override
			public void fail(boolean fail) {
			}
		});
	}

	public void setData(List<MyaddressBean.DataEntity> data) {
		this.data = data;
		this.notifyDataSetChanged();

	}

	/**
	 * Null or empty input leaves the list unchanged but still triggers a redraw.
	 */
	public void setAllData(List<MyaddressBean.DataEntity> data) {
		if (data != null && data.size() > 0) {
			this.data.addAll(data);
		}
		this.notifyDataSetChanged();
	};

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	};

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_mydaddress_layout, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.setData(position);

		return convertView;
	}

	class Holder {
		@ViewInject(R.id.checkbox_select)
		CheckBox checkbox_select;
		@ViewInject(R.id.tv_name)
		TextView tv_name;
		@ViewInject(R.id.tv_phone)
		TextView tv_phone;
		@ViewInject(R.id.tv_content)
		TextView tv_content;
		@ViewInject(R.id.delete)
		Button delete;

		public void setData(final int position) {
			// Reattached on every bind because recycled row views move between positions, and the
			// captured position must be the one now shown.
			checkbox_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// Clearing before the put keeps a single selection, and the redraw
						// unchecks whichever other row had been checked.
						hashMap.clear();
						hashMap.put(data.get(position).id, data.get(position).id);
						notifyDataSetChanged();
					} else {
						hashMap.remove(data.get(position).id);
					}
				}
			});
			if (hashMap.containsValue(data.get(position).id)) {
				checkbox_select.setChecked(true);
			} else {
				checkbox_select.setChecked(false);
			}

			// Address and detail are joined with no separator between them.
			tv_content.setText(data.get(position).address + data.get(position).detail);
			tv_name.setText(data.get(position).name);
			tv_phone.setText(data.get(position).phone);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog(context).builder().setCancelable(true).setMsg(context.getString(R.string.delete_addresss)).
					setPositiveButton(context.getString(R.string.yes), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The id is read when the dialog button is pressed, from whichever row
							// then sits at this position.
							delete(position, data.get(position).id);
						}
					}).setNegativeButton(context.getString(R.string.no), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();

				}
			});
		}
	}

}
