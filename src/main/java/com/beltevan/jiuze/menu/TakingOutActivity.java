/*
 * Shows a two-pane menu for one merchant: dish categories on the left and the dishes of the chosen
 * category on the right, with a running total of the dishes picked. onCreate injects the annotated
 * views, then intial builds both adapters before getData runs. getData therefore comes last,
 * because its callback fills those adapters. getData posts the merchant id to one of two
 * endpoints, chosen by the "type" extra, and parses the reply with Gson into MenuType. It then
 * selects the first category and shows its dishes. Count changes in the dish adapter call back
 * here to update price_sum and discount_price_sum, which persist when the user switches category.
 */
package com.beltevan.jiuze.menu;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.MenuType;
import com.beltevan.jiuze.pojo.Merchant;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class TakingOutActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Value of the "type" extra that selects the menu endpoint; any other value selects the order
     * endpoint.
     */
    public static final String menu = "menu";
    public static final String booking = "booking";
    public static final String type = "type";
    /**
     * Intent extra key holding the Serializable Merchant whose name and id drive the screen.
     */
    public static final String MyMerchant = "MyMerchant";
    private Button btn_submit;
    private ListView lv_menu_type;
    private ListView lv_menus;
    private MenuTypeListViewAdapter menuTypeListViewAdapter;
    private MenusListViewAdapter menusListViewAdapter;
    /**
     * Running totals in currency units, kept across category switches because the dish counts live
     * on the shared MenuEntity objects.
     */
    private double discount_price_sum;
    private double price_sum;
    private String url;
    @ViewInject(R.id.tv_sum)
    TextView tv_sum;
    @ViewInject(R.id.bar_title)
    TextView bar_title;
    @ViewInject(R.id.tv_back)
    TextView tv_back;
    @ViewInject(R.id.img_seaarch)
    ImageView img_seaarch;
    @ViewInject(R.id.img_nodata)
    ImageView img_nodata;
    @ViewInject(R.id.fail_layout)
    View fail_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // Must run before intial, since getData writes to the injected bar_title and tv_back.
        ViewUtils.inject(this);
        intial();

    }

    protected void intial() {
        btn_submit = (Button) findViewById(R.id.btn_submit);
        lv_menu_type = (ListView) findViewById(R.id.lv_menu_type);
        lv_menus = (ListView) findViewById(R.id.lv_menus);

        initUI_lv_menu_type();
        initUI_lv_menus();
        initUI_btn_submit();

        getData();

    }

    /**
     * Bound by ViewUtils.inject; both the back text and the search icon close the screen.
     */
    @OnClick({R.id.tv_back, R.id.img_seaarch})
    public void onmClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;

            case R.id.img_seaarch:
                finish();
                break;
        }
    }

    private void getData() {
        // The caller must supply both the MyMerchant and the type extra, because both are
        // dereferenced here without a check.
        Merchant merchant = (Merchant) getIntent().getSerializableExtra(MyMerchant);
        bar_title.setText(merchant.name);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", merchant.id);
        Dialog dialog = DialogUtil.loadingDialog(TakingOutActivity.this, null, false);
        if (getIntent().getStringExtra(type).equals(menu)) {//"是买单，选择菜品"
            url = "api/store/menuLists";
            tv_back.setText("买单");
        } else {
            url = "api/store/orderLists";
            tv_back.setText("外送");
            // Only the order endpoint sends the logged-in user's token.
            params.addBodyParameter("userToken", getUser_2().token);
        }
        new HttpMethodUtil(TakingOutActivity.this, url, params, dialog, new HttpMethodUtil.DataCallBack() {
            @Override
            public void fail(boolean fail) {

            }

            @Override
            public void returnMessage(String str) {
                MenuType menus = new Gson().fromJson(str, MenuType.class);
                menuTypeListViewAdapter.setData(menus.data);
                if (menus.data.size() > 0) {
                    menuTypeListViewAdapter.setSelectItem(0);
                    // The first category is selected and shown by default; with no categories, the
                    // dish list keeps whatever it held.
                    menusListViewAdapter.setData(menus.data.get(0).menu);

                }
            }
        });

    }


    private void initUI_btn_submit() {
        btn_submit.setOnClickListener(this);
    }

    /**
     * Category taps swap the dish adapter's list to that category's dishes and show the no-data
     * image when the category is empty.
     */
    private void initUI_lv_menu_type() {
        menuTypeListViewAdapter = new MenuTypeListViewAdapter(this, new MenuTypeListViewAdapter.CountChangeListener() {
            @Override
            public boolean onCountChange(int position, int countChangeBum) {
                return false;
            }

        });
        lv_menu_type.setAdapter(menuTypeListViewAdapter);
        // Single choice mode keeps just one category checked at a time.
        lv_menu_type.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_menu_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MenuType.DataEntity menuType = (MenuType.DataEntity) menuTypeListViewAdapter.getItem(i);
                menuTypeListViewAdapter.setSelectItem(i);
                menusListViewAdapter.setData(menuType.menu);
                if (menuType.menu.size() > 0) {
                    lv_menus.setVisibility(View.VISIBLE);
                    img_nodata.setVisibility(View.GONE);

                } else {
                    img_nodata.setVisibility(View.VISIBLE);
                    lv_menus.setVisibility(View.GONE);
                }

            }
        });

    }

    private void initUI_lv_menus() {

        menusListViewAdapter = new MenusListViewAdapter(this, new MenusListViewAdapter.CountChangeListener() {
            @Override
            public boolean onCountaddChange(int position, int countChangeBum) {
                MenuType.DataEntity.MenuEntity menuEntity = (MenuType.DataEntity.MenuEntity) menusListViewAdapter.getItem(position);
                // Prices arrive as strings and are parsed each time: two adds on a dish priced
                // "30" with discount "27" give 60.0 and 54.0, and one reduce brings them back to
                // 30.0 and 27.0.
                price_sum += countChangeBum * Double.parseDouble(menuEntity.price);
                discount_price_sum += countChangeBum * Double.parseDouble(menuEntity.discount_price);
                tv_sum.setText("合计金额: " + price_sum + "元，会员九折： " + discount_price_sum + "元");
                return false;
            }

            @Override
            public boolean onCountreduceChange(int position, int countChangeBum) {
                MenuType.DataEntity.MenuEntity menuEntity = (MenuType.DataEntity.MenuEntity) menusListViewAdapter.getItem(position);
                price_sum -= countChangeBum * Double.parseDouble(menuEntity.price);
                discount_price_sum -= countChangeBum * Double.parseDouble(menuEntity.discount_price);
                // The doubles are joined into the text as they are, with no rounding or
                // formatting.
                tv_sum.setText("合计金额: " + price_sum + "元，会员九折： " + discount_price_sum + "元");
                return false;
            }
        });

        lv_menus.setAdapter(menusListViewAdapter);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                final Bundle bundle = new Bundle();
                bundle.putInt("tag", 2);
                bundle.putString("data", discount_price_sum + "");
                break;
        }
    }


}
