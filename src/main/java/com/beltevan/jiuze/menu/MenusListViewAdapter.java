/*
 * Backs the dish list of a menu screen: each row shows a dish's name, count and discounted price,
 * and shows the original price only when it differs. The plus and minus buttons change the dish's
 * count in place on its MenuEntity and refresh that row's count text. Each change also writes an
 * "id*count," entry into hashMap and reports a delta of 1 to the CountChangeListener, so the host
 * can keep running totals. Tapping a dish image opens OneViewPagerActivity with that image path
 * and the dish itself.
 */
package com.beltevan.jiuze.menu;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.common.MainApplication;
import com.beltevan.jiuze.pojo.MenuType;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.viewtools.ViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.photoview.OneViewPagerActivity;

public class MenusListViewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    /**
     * The entries are read and changed in place, so counts set here stay on the caller's
     * MenuEntity objects.
     */
    public List<MenuType.DataEntity.MenuEntity> list = new ArrayList<>();
    /**
     * Maps a dish id to its latest "id*count," string, one entry per dish.
     */
    public HashMap<String, String> hashMap = new HashMap<>();
    private DisplayImageOptions options;
    private MainApplication mainApplication;
    private CountChangeListener countChangeListener;

    public MenusListViewAdapter(Context context, CountChangeListener countChangeListener) {
        mInflater = LayoutInflater.from(context);
        this.context = context;

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defaulet_dish)        //加载图片时的图片
                .showImageForEmptyUri(R.drawable.defaulet_dish)    //没有图片资源时的默认图片
                .showImageOnFail(R.drawable.defaulet_dish)        //加载失败时的图片
                .resetViewBeforeLoading(true)                        //设置图片在加载前是否重置、复位
                .cacheInMemory(true)                                //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)                                    //设置下载的图片是否缓存在SD卡中
                .build();                                            //创建配置过得DisplayImageOption对象


        mainApplication = MainApplication.getInstance();
        this.countChangeListener = countChangeListener;

    }

    /**
     * Keeps the caller's list by reference, not a copy, so a later clear() or delete() also
     * empties or shortens the caller's list.
     */
    public void setData(List<MenuType.DataEntity.MenuEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public void delete(int i) {
        list.remove(i);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Row view holder, stored as the row's tag so that a recycled row skips the findViewById
     * lookups.
     */
    class ItemInfo {
        TextView tv_sprice;
        TextView tv_name;
        RelativeLayout frame_layout;
        TextView tv_discount_price;
        TextView tv_count;
        ImageView img_count_add;
        ImageView img_count_remove;
        ImageView img_icon;


        ItemInfo(View view) {
            tv_sprice = (TextView) view.findViewById(R.id.tv_sprice);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            frame_layout = (RelativeLayout) view.findViewById(R.id.frame_layout);
            tv_discount_price = (TextView) view.findViewById(R.id.tv_discount_price);
            tv_count = (TextView) view.findViewById(R.id.tv_count);
            img_count_add = (ImageView) view.findViewById(R.id.img_count_add);
            img_count_remove = (ImageView) view.findViewById(R.id.img_count_remove);
            img_icon = (ImageView) view.findViewById(R.id.img_icon);
            // Gives touch feedback on the two count buttons and the image.
            img_count_remove.setOnTouchListener(new ViewUtil.OnTouchListener_view_transparency());
            img_count_add.setOnTouchListener(new ViewUtil.OnTouchListener_view_transparency());
            img_icon.setOnTouchListener(new ViewUtil.OnTouchListener_view_transparency());


        }
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ItemInfo itemInfo = null;

        // A recycled row keeps its old holder, so every field below must be set again for the new
        // position.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_listview_menu, null);
            itemInfo = new ItemInfo(view);
            view.setTag(itemInfo);
        } else {
            itemInfo = (ItemInfo) view.getTag();
        }
        itemInfo.tv_count.setText(list.get(i).getCount() + "");
        itemInfo.tv_name.setText(list.get(i).name);
        // Compares the price strings exactly, so "30" and "27" show the original-price block,
        // while equal strings hide it.
        if (list.get(i).discount_price.equals(list.get(i).price)) {
            itemInfo.frame_layout.setVisibility(View.GONE);
        } else {
            itemInfo.frame_layout.setVisibility(View.VISIBLE);
            itemInfo.tv_sprice.setText("￥" + list.get(i).price);
        }

        itemInfo.tv_discount_price.setText("￥" + list.get(i).discount_price);
        // New listeners are bound on each call because a recycled row now stands for a different
        // position and count.
        itemInfo.img_count_add.setOnClickListener(new OnClickListener_Img_count_add(itemInfo.tv_count, i));
        itemInfo.img_count_remove.setOnClickListener(new OnClickListener_Img_count_reduce(itemInfo.tv_count, i));
        HttpMethodUtil.showImage(itemInfo.img_icon, list.get(i).images);
        itemInfo.img_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, OneViewPagerActivity.class);
                ArrayList<String> paths = new ArrayList<>();
                paths.add(list.get(i).images);
                intent.putStringArrayListExtra("PATH", paths);
                // Passes the whole MenuEntity as an extra, so it must be Serializable or
                // Parcelable for putExtra to accept it.
                intent.putExtra("visible", list.get(i));
                context.startActivity(intent);
            }
        });

        return view;
    }


    /**
     * Called after the adapter has already changed the count; the adapter discards the returned
     * boolean.
     */
    public interface CountChangeListener {
        boolean onCountaddChange(int position, int countChangeBum);

        boolean onCountreduceChange(int position, int countChangeBum);
    }

    private class OnClickListener_Img_count_add implements View.OnClickListener {
        TextView tv;
        int position;

        private OnClickListener_Img_count_add(TextView tv, int position) {
            this.tv = tv;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            MenuType.DataEntity.MenuEntity menu = (MenuType.DataEntity.MenuEntity) getItem(position);
            menu.setCount(menu.getCount() + 1);
            tv.setText(menu.getCount() + "");
            //由于用户可以多次点击一种商品，做出数量的更改，最后以最后一次的计算为最终的。。。
            hashMap.put(menu.id, menu.id + "*" + menu.getCount() + ",");
            countChangeListener.onCountaddChange(position, 1);
        }
    }

    private class OnClickListener_Img_count_reduce implements View.OnClickListener {
        TextView tv;
        int position;

        private OnClickListener_Img_count_reduce(TextView tv, int position) {
            this.tv = tv;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            MenuType.DataEntity.MenuEntity menu = (MenuType.DataEntity.MenuEntity) getItem(position);
            // At zero the count stays put, the entry for this dish is dropped and the listener is
            // not called, so the host totals never go below this dish's share.
            if (menu.getCount() == 0) {
                Toast.makeText(context, "数量为0", Toast.LENGTH_SHORT).show();
                hashMap.remove(menu.id);
            } else {
                menu.setCount(menu.getCount() - 1);
                tv.setText(menu.getCount() + "");
                // Going from 1 to 0 keeps an "id*0," entry; only a further click at zero removes
                // it.
                hashMap.put(menu.id, menu.id + "*" + menu.getCount() + ",");
                countChangeListener.onCountreduceChange(position, 1);

            }
        }
    }
}
