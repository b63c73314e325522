/*
 * Supplies the menu category rows for a ListView, each showing one category name. selectItem marks
 * the single highlighted row, with its own background and text colour; -1 highlights none. Row
 * views are recycled through an ItemInfo holder kept in the view tag. setData, delete and
 * setSelectItem each call notifyDataSetChanged so the list redraws.
 */
package com.beltevan.jiuze.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.common.MainApplication;
import com.beltevan.jiuze.pojo.MenuType;
import com.beltevan.jiuze.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MenuTypeListViewAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount works before setData; setData then replaces it with the caller's
     * own list object.
     */
    public List<MenuType.DataEntity> list = new ArrayList<MenuType.DataEntity>();
    private LayoutInflater mInflater;
    private CountChangeListener countChangeListener;
    private Context context;
    private MainApplication mainApplication;
    /**
     * Holds a position index, or -1 for no highlighted row.
     */
    private int selectItem = -1;


    public void setData(List<MenuType.DataEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void delete(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    public MenuTypeListViewAdapter(Context context, CountChangeListener countChangeListener) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        mainApplication = MainApplication.getInstance();
        this.countChangeListener = countChangeListener;
    }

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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemInfo itemInfo = null;

        // A new row is inflated only when there is no recycled view; otherwise the holder stored
        // in the tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_listview_menutype, null);
            itemInfo = new ItemInfo(convertView);
            convertView.setTag(itemInfo);
        } else {
            itemInfo = (ItemInfo) convertView.getTag();
        }
        itemInfo.tv_name.setText(StringUtil.setStringArgument(list.get(position).name));
        // Both branches set the background and the text colour, so a recycled row never keeps the
        // colours of its previous position.
        if(selectItem == position) {
            convertView.setBackgroundResource(R.drawable.bg_item_menutype_checked);
            itemInfo.tv_name.setTextColor(context.getResources().getColor(R.color.titlebar_bg));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.activity_bg2));
            itemInfo.tv_name.setTextColor(context.getResources().getColor(R.color.black));
        }
        return convertView;
    }

    class ItemInfo {
        TextView tv_name;
        ItemInfo(View convertView) {
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        }
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
        notifyDataSetChanged();
    }

    /**
     * Callback type that the constructor stores; its return value is a boolean.
     */
    public interface CountChangeListener {
        public boolean onCountChange(int position, int countChangeBum);
    }

}
