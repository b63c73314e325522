/*
 * Shows the user's store comments in a list, each row with shop name and address, star rating,
 * text, time and a grid of attached images. getView binds each entry straight into a Holder and
 * builds a new GridAdapter for its images. Tapping an image opens a full-screen pager over all of
 * that comment's image URLs, starting at the tapped one. Rows whose uid matches the signed-in user
 * get a delete button that asks for confirmation and then calls delete, which removes the comment
 * on the server and, once it answers, from the list.
 */
package com.beltevan.jiuze.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.beltevan.jiuze.view.mine.MyCommentsActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.senab.photoview.ViewPagerActivity;

public class MyCommentItemAdapter extends BaseAdapter {

    private List<com.beltevan.jiuze.pojo.Comment.DataEntity> data = new ArrayList<com.beltevan.jiuze.pojo.Comment.DataEntity>();
    private LayoutInflater mInflater;
    /**
     * Kept as the activity type so the grid can read display metrics from its window and start the
     * image viewer.
     */
    private MyCommentsActivity context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Built from the dateformat46 resource and shared by all rows.
     */
    private SimpleDateFormat sdf;
    UserBaseInfo userBaseInfo;

    public MyCommentItemAdapter(MyCommentsActivity context, UserBaseInfo userBaseInfo) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(4)).cacheInMemory(true)
                .cacheOnDisk(true).build();
        sdf = new SimpleDateFormat(context.getString(R.string.dateformat46));
        this.userBaseInfo = userBaseInfo;
    }

    /**
     * 删除
     */

    public void delete(final int position, final String id) {
        // Sends the user token and comment id to api/store/deleteComment while a non-cancellable
        // loading dialog without a message is shown.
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
                // Removes by the position bound when the delete button was set up; the list must
                // keep its order until the answer arrives so that this index still points at the
                // same comment.
                data.remove(position);
                notifyDataSetChanged();
            }

            @Override
            public void fail(boolean fail) {

            }
        });

    }

    /**
     * The given list becomes the backing list itself. It must not be null, because getCount calls
     * size on it.
     */
    public void setData(List<Comment.DataEntity> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Appends a page of comments; null or empty input only triggers a redraw.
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
        // Positions serve as ids, so they shift when a comment is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.activity_nearby_commentlist_item, null);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Only the author sees the delete button. Both branches set visibility because a recycled
        // row keeps its last state and listener.
        if (userBaseInfo.uid.equals(data.get(position).uid)) {
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
        } else {
            holder.delete.setVisibility(View.GONE);
        }
        holder.ly_merchant.setVisibility(View.VISIBLE);
        // createtime is seconds held in a string; times 1000 gives milliseconds, e.g. "1600000000"
        // becomes 1600000000000.
        long createtime = Long.parseLong(data.get(position).createtime) * 1000;
        String time = sdf
                .format(new Date(createtime));
        // A new grid adapter is made on each bind, so a recycled row never shows the previous
        // comment's images.
        GridAdapter gridAdapter = new GridAdapter(context);
        holder.gridview.setAdapter(gridAdapter);
        // images must be non-null, since the grid's getCount calls size on it.
        gridAdapter.setData(data.get(position).images);

        holder.tv_time.setText(time + "");
        // The author name is hidden and the merchant block forced visible, so every row reads as
        // shop, rating and text.
        holder.tv_name.setVisibility(View.GONE);
        holder.tv_merchant_name.setText(data.get(position).shopname);
        holder.tv_merchant_address.setText(data.get(position).address);
        // An empty star string means no rating and shows 0. Otherwise it must parse as an integer:
        // "4" gives four stars, while "4.5" would throw.
        if (!data.get(position).star.equals("")) {
            holder.ratingBar.setRating(Integer.parseInt(data.get(position).star));
        } else {
            holder.ratingBar.setRating(0);
        }
        holder.tv_content.setText(data.get(position).content);
        return convertView;
    }


    /**
     * 多图
     */
    class GridAdapter extends BaseAdapter {
        /**
         * Replaced as a whole by setData with the comment's own image list.
         */
        List<Comment.DataEntity.ImagesEntity> images = new ArrayList<Comment.DataEntity.ImagesEntity>();
        private final int mywidth;

        public GridAdapter(Activity activity) {
            DisplayMetrics metric = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            //获取屏幕宽度
            int width = metric.widthPixels - ViewTool.dip2px(activity, 50.0f);
            // Three columns share the screen width minus 50 dp, with 20 px left for spacing. If
            // the screen is 1080 px and 50 dp comes to 150 px, width is 930 and each square cell
            // is (930 - 20) / 3 = 303 px.
            mywidth = (width - 20) / 3;

        }

        public void setData(List<Comment.DataEntity.ImagesEntity> images) {
            this.images = images;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_grideimg_layout, null);
                ViewUtils.inject(holder, convertView);
                // Size and crop mode are set only when a cell is inflated, since every cell has
                // the same square size.
                holder.gride_img.setLayoutParams(new LinearLayout.LayoutParams(mywidth, mywidth));
                holder.gride_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            // The image URL and click listener are set again on every bind because a recycled cell
            // may have shown another image.
            HttpMethodUtil.showImage(holder.gride_img, images.get(position).originUrl);
            holder.gride_img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            ViewPagerActivity.class);
                    // Collects every image URL of this comment so the viewer can page through all
                    // of them; POSITION marks where it starts.
                    ArrayList<String> img_list = new ArrayList<>();
                    for (int i = 0; i < images.size(); i++) {
                        img_list.add(images.get(i).originUrl);
                    }
                    intent.putStringArrayListExtra("PATH", img_list);
                    intent.putExtra("POSITION", position);
                    context.startActivity(intent);
                }
            });

            return convertView;

        }

        class ViewHolder {
            @ViewInject(R.id.gride_img)
            ImageView gride_img;
        }
    }

    /**
     * 主布局
     */
    class Holder {
        @ViewInject(R.id.tv_name)
        TextView tv_name;
        @ViewInject(R.id.ratingBar)
        RatingBar ratingBar;
        @ViewInject(R.id.tv_content)
        TextView tv_content;
        @ViewInject(R.id.tv_time)
        TextView tv_time;
        @ViewInject(R.id.tv_merchant_name)
        TextView tv_merchant_name;
        @ViewInject(R.id.tv_merchant_address)
        TextView tv_merchant_address;
        @ViewInject(R.id.ly_merchant)
        LinearLayout ly_merchant;
        @ViewInject(R.id.gridview)
        GridView_inScrollView gridview;
        /**
         * Delete button, shown only on the user's own comments.
         */
        @ViewInject(R.id.delete)
        Button delete;

    }
}
