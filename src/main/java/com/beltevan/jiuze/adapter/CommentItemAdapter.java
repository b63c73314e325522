/*
 * List adapter for a store's comment rows, fed by setData or setAllData and bound in getView. Each
 * row shows the nickname, the formatted time, the star rating, the text and a nested image grid.
 * It also has one button whose role depends on the signed-in user: delete on the user's own
 * comments, or reply for a store user viewing comments on their own store. Delete sends
 * api/store/deleteComment and drops the row locally on success. Reply opens an input dialog and
 * sends api/store/reply. The inner GridAdapter sizes images into three square columns and opens a
 * full-screen pager on tap.
 */
package com.beltevan.jiuze.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.definewidget.GridView_inScrollView;
import com.beltevan.jiuze.pojo.Comment;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.AlertDialog;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.ViewTool;
import com.beltevan.jiuze.view.nearby.CommentsActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.ViewPagerActivity;

public class CommentItemAdapter extends BaseAdapter {

	/**
	 * Starts empty so getCount works before any data arrives. After setData swaps in the caller's
	 * list, setAllData appends into that same list object.
	 */
	private List<Comment.DataEntity> data = new ArrayList<Comment.DataEntity>();;
	private LayoutInflater mInflater;
	private CommentsActivity context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private SimpleDateFormat sdf;
	/**
	 * Signed-in user. getView reads type, uid and store.id to pick the button role, and token is
	 * sent with each request.
	 */
	UserBaseInfo userBaseInfo;

	public CommentItemAdapter(CommentsActivity context, UserBaseInfo userBaseInfo) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).displayer(new RoundedBitmapDisplayer(4)).cacheInMemory(true).cacheOnDisk(true).build();
		sdf = new SimpleDateFormat(context.getString(R.string.dateformat46));
		this.userBaseInfo=userBaseInfo;
	}

	/**
	 * Sends the token and the comment id as body parameters. Only the success callback removes the
	 * row at position and refreshes, so a failed request leaves the list as it was, since fail
	 * does nothing.
	 */
	public void delete(final int position,String id) {
		RequestParams params = new RequestParams();
		String token = this.userBaseInfo.token;
		params.addBodyParameter("userToken",token);
		params.addBodyParameter("id",id);
		Dialog wDialog = DialogUtil.loadingDialog(context, null, false);

		new HttpMethodUtil(context, "api/store/deleteComment", params, wDialog,
				new HttpMethodUtil.DataCallBack() {
					@Override
					public void returnMessage(String mdata) {
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
						data.remove(position);
						CommentItemAdapter.this.notifyDataSetChanged();
					}
					@Override
					public void fail(boolean fail) {

					}
				});
	}

	/**
	 * Keeps the caller's list by reference rather than copying it.
	 */
	public void setData(List<Comment.DataEntity> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * Null or empty input changes nothing but still triggers a refresh.
	 */
	public void setAllData(List<Comment.DataEntity> data) {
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
		// Ids are plain positions, so they shift when a row before them is deleted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row gets its Holder filled by xUtils injection and stored in the view tag. A
		// recycled row reuses that Holder, so every per-row state below has to be set again on
		// each bind.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.activity_nearby_commentlist_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		// Type "1" shows delete only on the user's own comments. Type "2" shows reply on comments
		// about the user's store, otherwise delete on the user's own comments, otherwise nothing.
		// Any other type leaves the button untouched.
		switch (userBaseInfo.type) {
		case "1":
			if(userBaseInfo.uid.equals(data.get(position).uid)){
				holder.delete.setVisibility(View.VISIBLE);
				holder.delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Deletion needs confirmation; the negative button only closes the dialog.
						new AlertDialog(context).builder().setCancelable(true)
						.setMsg(context.getString(R.string.delete_comment))
						.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Uses the position captured when this row was bound.
								delete(position, data.get(position).id);
							}
						}).setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
					}
				});
			}else
				holder.delete.setVisibility(View.GONE);
			break;
		case "2":
			if (userBaseInfo.store.id.equals(data.get(position).store_id)) {
				// The own-comment branch below sets the delete label back, so a recycled row does
				// not keep this label.
				holder.delete.setText("回复");
				holder.delete.setVisibility(View.VISIBLE);
				holder.delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The reply is addressed to the comment author's uid, not to the comment
						// id.
						showReport(userBaseInfo, data.get(position).uid);
					}
				});
			} else {
				if (userBaseInfo.uid.equals(data.get(position).uid)) {
					holder.delete.setText(R.string.delete);
					holder.delete.setVisibility(View.VISIBLE);
					holder.delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							new AlertDialog(context).builder().setCancelable(true)
							.setMsg(context.getString(R.string.delete_comment))
							.setPositiveButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									delete(position, data.get(position).id);
								}
							}).setNegativeButton("取消", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}).show();
						}
					});
				} else
					holder.delete.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		// createtime is a string of seconds; multiplying by 1000 gives the milliseconds that
		// SimpleDateFormat expects, e.g. "1500000000" becomes 1500000000000.
		long createtime = Long.parseLong(data.get(position).createtime) * 1000;
		String time = sdf.format(createtime);
		// Each bind builds a fresh GridAdapter for this row's images. Calling setData after
		// attaching it refreshes the grid with that list.
		GridAdapter gridAdapter = new GridAdapter(context);
		holder.gridview.setAdapter(gridAdapter);
		gridAdapter.setData(data.get(position).images);
		holder.tv_time.setText("" + time);
		holder.tv_name.setText("" + data.get(position).nickname);
		// An empty star string shows zero stars. Otherwise the string must parse as an int, e.g.
		// "4" shows four stars.
		if (!data.get(position).star.equals("")) {
			holder.ratingBar.setRating(Integer.parseInt(data.get(position).star));
		} else {
			holder.ratingBar.setRating(0);
		}
		holder.tv_content.setText(data.get(position).content);

		return convertView;
	}

	/**
	 * Builds the reply input in code: 3 to 6 lines, top-aligned, with a LengthFilter that stops
	 * input past 100 characters. Confirming sends the trimmed text through huifu; cancelling does
	 * nothing.
	 */
	private void showReport(final UserBaseInfo userBaseInfo, final String touid) {
		final EditText editText = new EditText(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		editText.setLayoutParams(layoutParams);
		editText.setBackgroundResource(R.drawable.shape_corner_whitebg_greyborder);
		editText.setMinLines(3);
		editText.setMaxLines(6);
		InputFilter.LengthFilter filter = new InputFilter.LengthFilter(100);
		editText.setFilters(new InputFilter[]{filter});
		editText.setHint("请填写昵回复(100个字符以内)");
		editText.setGravity(Gravity.TOP);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		editText.setTextColor(Color.BLACK);
		new AlertDialog(context).builder().setTitle("回复").setView(editText).setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String content = editText.getText().toString().trim();
				// Checks the trimmed text again before sending. An empty reply is not blocked here
				// and is sent as is.
				if(content.length()>100){
					Toast.makeText(context, "请填写100个字符以内的回复",Toast.LENGTH_SHORT).show();
				}else
					huifu(userBaseInfo, touid, content);
			}
		}).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		}).setCancelable(true).show();
	}

	/**
	 * Posts the reply with the token, the recipient uid and the text. Success only shows a toast
	 * and leaves the comment list unchanged; fail does nothing.
	 */
	private void huifu(UserBaseInfo userBaseInfo, String touid, String content) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userToken", userBaseInfo.token);
		params.addBodyParameter("touid", touid);
		params.addBodyParameter("content", content);
		Dialog wDialog = DialogUtil.loadingDialog(context,"请稍候",true);
		new HttpMethodUtil(context, "api/store/reply", params,wDialog ,new HttpMethodUtil.DataCallBack() {
			@Override
			public void returnMessage(String data) {
				Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void fail(boolean fail) {

			}
		});
	}

	class Holder {
		@ViewInject(R.id.tv_time)
		TextView tv_time;
		@ViewInject(R.id.tv_name)
		TextView tv_name;
		@ViewInject(R.id.ratingBar)
		RatingBar ratingBar;
		@ViewInject(R.id.tv_content)
		TextView tv_content;
		@ViewInject(R.id.delete)
		Button delete;
		@ViewInject(R.id.gridview)
		GridView_inScrollView gridview;
	}

	/**
	 * Adapter for one comment's image grid; every cell is a square mywidth pixels wide.
	 */
	class GridAdapter extends BaseAdapter {

		List<com.beltevan.jiuze.pojo.Comment.DataEntity.ImagesEntity> images = new ArrayList<>();

		private final int mywidth;
	
		public GridAdapter(Activity context) {
			super();
			DisplayMetrics metric = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(metric);
			// Usable width is the screen width minus 50dp, minus 20 px more, split into three with
			// integer division. E.g. a 1080 px screen where 50dp is 150 px gives 930, then (930 -
			// 20) / 3 = 303.
			int scWidth = metric.widthPixels-ViewTool.dip2px(context,50f);
			mywidth=(scWidth-20)/3;
		}

		/**
		 * Replaces the list reference rather than copying it.
		 */
		public void setData(List<com.beltevan.jiuze.pojo.Comment.DataEntity.ImagesEntity> data) {
			images = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.images.size();
		}

		@Override
		public Object getItem(int position) {
			return this.images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			@ViewInject(R.id.gride_img)
			ImageView gride_img;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Size and crop mode are set only when a cell is created; recycled cells keep
				// them.
				convertView = mInflater.inflate(R.layout.item_grideimg_layout, null);
				ViewUtils.inject(holder, convertView);
				holder.gride_img.setLayoutParams(new LinearLayout.LayoutParams(mywidth,mywidth));
				holder.gride_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Loads the originUrl image into the cell on every bind.
			HttpMethodUtil.showImage(holder.gride_img, images.get(position).originUrl);
			holder.gride_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Passes every image URL of this comment as PATH and the tapped index as
					// POSITION, so the pager opens on the tapped image.
					Intent intent=new Intent(context,ViewPagerActivity.class);
					ArrayList<String> arrayList=new ArrayList<String>();
					for (int i = 0; i < images.size(); i++) {
						arrayList.add(images.get(i).originUrl);
					}
					intent.putStringArrayListExtra("PATH",arrayList);
					intent.putExtra("POSITION",position);
					context.startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
