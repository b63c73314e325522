/*
 * List adapter for merchant rows. getView fills each row with: the logo, which opens alone in a
 * full-screen pager when tapped; the name and address through StringUtil.setStringArgument; the
 * opening hours; a star rating capped at five; the distance in kilometers; and service icons
 * picked by supportlist ids. Tapping the row opens MerchantDetailActivity with the merchant id,
 * which casts the context to Activity, so the adapter must be built with one. setData replaces the
 * list, setAllData appends to it and delete removes a row locally.
 */
package com.beltevan.jiuze.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.Merchant;
import com.beltevan.jiuze.tools.AnimationUtil;
import com.beltevan.jiuze.tools.StringUtil;
import com.beltevan.jiuze.view.home.MerchantDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.ViewPagerActivity;

public class MerchantItemAdapter extends BaseAdapter {

	private List<Merchant> data = new ArrayList<Merchant>();;
	private LayoutInflater mInflater;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	public MerchantItemAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		// Rounded corners of radius 4. The launcher icon is shown when loading fails or the URL is
		// empty.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).displayer(new RoundedBitmapDisplayer(4)).cacheInMemory(true).showImageOnFail(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher).cacheOnDisk(true).build();

	}

	/**
	 * Local removal only; nothing is sent to a server.
	 */
	public void delete(int position) {
		data.remove(position);
		notifyDataSetChanged();
	}

	public void setData(List<Merchant> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * Null or empty input only triggers a refresh. Otherwise rows are appended to the current list
	 * object, which may be the one passed to setData.
	 */
	public void setAllData(List<Merchant> data) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.fragment_home_merchantitem, null);
			holder.img_pic=(ImageView) convertView.findViewById(R.id.img_pic);
			// Looks up the same id as img_favorablemark below, so both fields hold one view.
			holder.image_favoriableMark=(ImageView) convertView.findViewById(R.id.img_favorablemark);
			holder.ratingBar=(RatingBar) convertView.findViewById(R.id.ratingBar);
			holder.img_p=(ImageView) convertView.findViewById(R.id.img_p);
			holder.img_favorablemark=(ImageView) convertView.findViewById(R.id.img_favorablemark);
			holder.img_book=(ImageView) convertView.findViewById(R.id.img_book);
			holder.img_pay=(ImageView) convertView.findViewById(R.id.img_pay);
			holder.img_post=(ImageView) convertView.findViewById(R.id.img_post);
			holder.tv_shop_hour=(TextView) convertView.findViewById(R.id.tv_shop_hours);
			holder.tv_detailaddr=(TextView) convertView.findViewById(R.id.tv_detailaddr);
			holder.tv_distance=(TextView) convertView.findViewById(R.id.tv_distance);
			holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			// Display only: the user cannot change the rating.
			holder.ratingBar.setEnabled(false);
			
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		// Final so the logo click listener can read it.
		final Merchant recommond=(Merchant) getItem(position);
		imageLoader.displayImage(recommond.logo, holder.img_pic, options);
		holder.img_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,ViewPagerActivity.class);
				ArrayList<String> arrayList=new ArrayList<String>();
				arrayList.add(recommond.logo);
				intent.putStringArrayListExtra("PATH",arrayList);
				context.startActivity(intent);
			}
		});
		// Hides the shared favorable-mark view on each bind; case "5" below makes it visible again
		// through the other field.
		holder.image_favoriableMark.setVisibility(View.GONE);
		holder.tv_shop_hour.setText(recommond.shop_hours);
		holder.tv_name.setText(StringUtil.setStringArgument(recommond.name));
		String score = recommond.star;
		// star must be an integer string. Values above 5 are capped, e.g. "7" shows 5 stars, while
		// "3" shows 3.
		if (Integer.parseInt(score)>5) {
			holder.ratingBar.setRating(Float.parseFloat("5"));
		}else {
			holder.ratingBar.setRating(Float.parseFloat(score));
		}
		// distance is in meters and shown in kilometers to two decimals, e.g. "1234.5" gives
		// "1.23km"; when null, the row shows no distance.
		if (recommond.distance != null) {
			// The pattern also groups thousands, e.g. 1234567 m gives "1,234.57km", with
			// separators taken from the default locale.
			DecimalFormat df = new DecimalFormat("###,##0.00"); 
			holder.tv_distance.setText(df.format(Double.parseDouble(recommond.distance)/1000)+"km");
		} else {
			holder.tv_distance.setText("");
		}
		// Recycled rows may still show icons from an earlier merchant, so all four are hidden
		// before the loop shows the listed ones.
		holder.img_book.setVisibility(View.GONE);
		holder.img_p.setVisibility(View.GONE);
		holder.img_pay.setVisibility(View.GONE);
		holder.img_post.setVisibility(View.GONE);
		List<Merchant.Supportlist> supports = recommond.supportlist;
		// supportlist must not be null. Unknown ids are ignored, and a duplicate id only sets the
		// same icon visible again.
		if (supports.size() > 0) {
			for (Merchant.Supportlist s : supports) {
				switch (s.id) {
				case "1":
					holder.img_book.setVisibility(View.VISIBLE);
					break;
				case "2":
					holder.img_post.setVisibility(View.VISIBLE);
					break;
				case "3":
					holder.img_p.setVisibility(View.VISIBLE);
					break;
				case "4":
					holder.img_pay.setVisibility(View.VISIBLE);
					break;
				case "5":
					holder.img_favorablemark.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		}
		holder.tv_detailaddr.setText(StringUtil.setStringArgument(recommond.address));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads the item at the position captured at bind time.
				Merchant merchant = (Merchant) getItem(position);
				Intent intent = new Intent(context, MerchantDetailActivity.class);
				intent.putExtra("data", merchant.id);
				// Starts the detail screen with the two given animation resources. The cast
				// requires an Activity context.
				AnimationUtil.startAnimation((Activity) context, intent, R.anim.transalte_right_in, R.anim.keep);
			}
		});

		return convertView;
	}

	/**
	 * Plain holder filled by findViewById when a row is created and kept in the view tag.
	 */
	class Holder {
		ImageView img_pic;
		ImageView image_favoriableMark;
		RatingBar ratingBar;
		ImageView img_p;
		ImageView img_pay;
		ImageView img_post;
		ImageView img_book;
		TextView tv_shop_hour;
		TextView tv_detailaddr;
		TextView tv_distance;
		TextView tv_name;
		ImageView img_favorablemark;
	}
}
