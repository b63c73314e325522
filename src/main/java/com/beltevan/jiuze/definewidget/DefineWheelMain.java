/*
 * Builds a row of WheelViews in a given LinearLayout, one equal-width column per inner list of the
 * supplied data, and reads back their current selections as one comma-separated string. Both
 * constructors store the context, layout and data, read the screen height from ScreenInfo, and
 * only then call initPicker. That order matters because initPicker derives the wheel text size
 * from the screen height. The wvs list keeps the wheels in column order, and getTime walks it in
 * that order.
 */
package com.beltevan.jiuze.definewidget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.beltevan.jiuze.definewidget.datapicker_other.ArrayWheelAdapter;
import com.beltevan.jiuze.definewidget.datapicker_other.ScreenInfo;
import com.beltevan.jiuze.definewidget.datapicker_other.WheelView;

import java.util.ArrayList;
import java.util.List;

public class DefineWheelMain {
    private LinearLayout view;
    private List<List<String>> showdata = new ArrayList<List<String>>();
    private List<WheelView> wvs = new ArrayList<WheelView>();
    public int screenheight;
    private Activity context;
    /**
     * Starts every wheel at index 0.
     */
    public DefineWheelMain(Activity context,LinearLayout view,List<List<String>> data){
        this.view = view;
        this.showdata = data;
        this.context = context;
        setView(view);
        ScreenInfo screenInfo = new ScreenInfo(context);
        screenheight = screenInfo.getHeight();
        initPicker(0);
    }
    /**
     * The location is applied as the starting index of every column, not just one, so it should
     * fit every inner list.
     */
    public DefineWheelMain(Activity context,LinearLayout view,List<List<String>> data,int location){
        this.view = view;
        this.showdata = data;
        this.context = context;
        setView(view);
        ScreenInfo screenInfo = new ScreenInfo(context);
        screenheight = screenInfo.getHeight();
        initPicker(location);
    }

    public View getView() {
        return view;
    }

    public void setView(LinearLayout view) {
        this.view = view;
    }

    public void initPicker(int location) {

        // Integer division truncates before scaling, giving roughly 4% of the screen height. For
        // example, a height of 1920 gives 19 * 4 = 76, and a height under 100 gives 0.
        int wheeltextsize = (screenheight/100)*4;

        //循环添加相应的wheelview
        int i = 0;
        for (List<String> showitem : showdata) {
            WheelView mWheelView = new WheelView(context);
            // A width of 0 with weight 1 makes all columns share the row width equally.
            LinearLayout.LayoutParams langTv = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1);
            langTv.gravity = Gravity.CENTER;
            // Only columns after the first get a 1-pixel left margin, which leaves a thin gap
            // between neighbours.
            if (i>0){
                langTv.leftMargin = 1;
            }
            mWheelView.setLayoutParams(langTv);
            String[] items = new String[showitem.size()];
            items = showitem.toArray(items);
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(items,8);


            mWheelView.setAdapter(adapter);
            mWheelView.TEXT_SIZE = wheeltextsize;
            // The same index is set on each column, matching the location passed to the
            // constructor.
            mWheelView.setCurrentItem(location);
            view.addView(mWheelView);

            wvs.add(mWheelView);
            i++;
        }

    }



    /**
     * Joins each wheel's getCurrentItem value in column order with commas and no trailing comma.
     * For example, wheels at 2, 0 and 5 give "2,0,5", and no wheels give an empty string.
     */
    public String getTime() {
        StringBuilder sb = new StringBuilder();
        for (int i=0;i<wvs.size();i++){
            WheelView view = wvs.get(i);
            if (i==(wvs.size()-1)){
                sb.append(view.getCurrentItem());
            }else {
                sb.append(view.getCurrentItem()).append(",");
            }
        }


        return sb.toString();
    }

}
