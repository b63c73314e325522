/*
 * Full-screen pager of images whose paths come from the PATH intent extra, opening at the POSITION
 * page. Each path gets its own inflated page view, built once in intial and kept in viewList. The
 * adapter adds that view when a page is needed and removes it when it is dropped, loading the
 * image every time. When the visible extra holds a menu entity, its content text is shown as a
 * caption on every page.
 */
package uk.co.senab.photoview;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.MenuType;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OneViewPagerActivity extends Activity {

    /**
     * Saved-state key for the pager's lock flag.
     */
    private static final String ISLOCKED_ARG = "isLocked";

    private ViewPager mViewPager;
    private MenuItem menuLockItem;

    private SamplePagerAdapter samplePagerAdapter;

    private List<View> viewList = new ArrayList<View>();
    public static final String PATH = "PATH";// image paths
    private ArrayList<String> list = new ArrayList<String>();
    public static final String POSITION = "POSITION";// viewpage position
    private int position = 0;
    public static final String visible = "visible";
    private MenuType.DataEntity.MenuEntity menuEntity;
    private boolean content=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_pager);
        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        setContentView(mViewPager);
        samplePagerAdapter = new SamplePagerAdapter();
        mViewPager.setAdapter(samplePagerAdapter);

        // Restores the lock flag only on recreation; a fresh start leaves the pager unlocked.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
            ((HackyViewPager) mViewPager).setLocked(isLocked);

        }
        intial();

    }

    private void intial() {
        position = getIntent().getIntExtra(POSITION, 0);
        // Callers must pass PATH; without it the list is null and the size check below throws.
        list = getIntent().getStringArrayListExtra(PATH);
        // Any entity present turns the caption on for all pages; absent, captions stay hidden.
        menuEntity = (MenuType.DataEntity.MenuEntity) getIntent().getSerializableExtra(visible);
        if(menuEntity!=null){
            content=true;
        }

        if (list.size() > 0) {
            View view;
            getLayoutInflater();

            // each page needs its own view; one view cannot be added to the pager twice
            for (int i = 0; i < list.size(); i++) {
                view = LayoutInflater.from(this).inflate(R.layout.item_menu_photo_layout, null);
                viewList.add(view);
            }
            // Notifying after viewList is filled lets the pager see the new count before jumping;
            // with three paths and POSITION 2, the third page opens.
            samplePagerAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(position);

        }


    }

    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Re-adding the same stored view works because destroyItem removes it from the
            // container first.
            container.addView(viewList.get(position));
            PhotoView photoView = (PhotoView) viewList.get(position).findViewById(R.id.photoView);
            TextView tv_content = (TextView) viewList.get(position).findViewById(R.id.tv_content);
            if(content) {
                tv_content.setVisibility(View.VISIBLE);
                tv_content.setText(menuEntity.content);
            }
            // The image is requested again each time the page is instantiated.
            ImageLoader.getInstance().displayImage(list.get(position).toString(), photoView);
            // The page view itself is the key object, which isViewFromObject compares by identity.
            return viewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
