/*
 * Runs a paged sign-up screen for ordinary members (intent extra tag 0) and merchants (tag 1),
 * sharing one set of form widgets across a pager that cannot be swiped. The first page collects
 * the phone number, referral number and SMS code. The code returned by the server is held in a
 * field and compared locally before PayActivity is opened for a result. When that result arrives
 * the pager moves to the password page, whose merchant-only section adds category, map location
 * and two photos. The right bar button then posts to api/user/regist for members or
 * api/user/storeRegist for merchants. Photo, location and payment results all return through
 * onActivityResult, where picname decides which photo slot a picture fills.
 */
package com.beltevan.jiuze.view;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.adapter.AllViewPagerAdapter;
import com.beltevan.jiuze.common.MHandler;
import com.beltevan.jiuze.definewidget.CustomViewPager;
import com.beltevan.jiuze.definewidget.ToastView;
import com.beltevan.jiuze.pojo.Category;
import com.beltevan.jiuze.pojo.MyLocation;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.AlertDialog;
import com.beltevan.jiuze.tools.AnimationUtil;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.BitmapUtil;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.FileUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.SharedUtil;
import com.beltevan.jiuze.tools.StringUtil;
import com.beltevan.jiuze.tools.SystemUtil;
import com.beltevan.jiuze.tools.Validator;
import com.beltevan.jiuze.tools.log.Logger;
import com.beltevan.jiuze.view.home.PayActivity;
import com.beltevan.jiuze.view.map.MyLocationActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 *
 *          注册
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RegisterActivity";
    private TextView text_title;

    private LayoutInflater mInflater;
    private CustomViewPager viewPager;
    /**
     * Pages in pager order: index 0 is the phone and code page, index 1 is the password and
     * merchant-info page, and index 2 holds the third inflated layout. currentindex tracks which
     * page the bar buttons act on.
     */
    private List<View> views = new ArrayList<View>();
    /**
     * Pager position mirrored by the back and next buttons. It is re-read from the pager before
     * each next-step action and set to 1 after a payment result.
     */
    private int currentindex = 0;
    private int type = 0;// 0是普通会员 1是商家
    //各个page 公共控件
    private Button button_rightButton;
    private EditText edit_phonenum, edit_introduce, edit_usekey, edit_pwd,
            edit_tel, edit_usekeyR, edit_pwdR, edit_verifycode,
            edit_merchantname, edit_detailaddr, edit_contacts;
    private TextView text_xieyi, btn_getverifycode_repeat, text_category,
            text_addr;
    /**
     * Camera capture file, deleted once its downscaled copy has been written.
     */
    private File tempFile;
    /**
     * Set by onActivityResult from the picture1.jpg slot; checkALL_applyinfo requires both this
     * and shop_file before a merchant submit.
     */
    private File business_file;// 营业执照文件
    private File shop_file;// 店面图片文件

    /**
     * Values captured from the form at submit time. code starts empty and is only replaced by the
     * reply in method_getverifyCode, so the next-step comparison cannot pass until a code has been
     * fetched; an empty entry is rejected earlier by checkIsNull.
     */
    private String tel, introduce_code, usekey, pwd, code = "", area, city,
            province, image1, image2, categoryid;
    /**
     * Request codes routed through onActivityResult; the location picker uses the literal 16
     * instead of a constant.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int SUC_PAY = 0x1300;
    private static final int IMAGE_REQUEST_CODE = 0;
    private Dialog progressDialog;
    private ImageView image_businesspic, image_shoppic, curren_image;
    private SharedPreferences user_share;
    private TableLayout table_cash_layout, table_applyaddarea;
    /**
     * Store categories parsed from api/store/storeTypeList. The list stays empty in the member
     * flow, which keeps the category dialog from opening.
     */
    private List<Category> categorys = new ArrayList<>();
    private MyLocation myLocation;
    /**
     * Selected categories keyed by id. The list adapter caps this map at three entries, and
     * registerBussiness joins its keys into type_ids.
     */
    private HashMap<String, Category> hashMap = new HashMap<String, Category>();
    /**
     * One inner list of category names, index-aligned with categorys so that a chosen index maps
     * back to the same Category.
     */
    private List<List<String>> Selectdate;
    /**
     * Set to picture1.jpg or picture2.jpg by the image click handlers before the picker opens;
     * onActivityResult uses it as both the output file name and the slot selector.
     */
    private String picname = "";//图片类型 picture1  picture2

    // 处理图片上传返回与分类选择
    Handler selectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Upload chain: the reply for picture1.jpg stores its imgid in image2, switches
                // picname and uploads shop_file. The reply for picture2.jpg stores image1 and,
                // once both ids are present, deletes both local files and calls method_applyadd.
                case 21: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String data = bundle.getString("data");
                        try {
                            // A body that is not JSON throws JSONException, which is only printed,
                            // so no further upload or submit happens.
                            JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject.has("imgid")) {
                                String imagid = jsonObject.getString("imgid");
                                switch (picname) {
                                    case "picture1.jpg":
                                        image2 = imagid;
                                        picname = "picture2.jpg";
                                        HttpMethodUtil.method_submitPic(RegisterActivity.this, shop_file,
                                                RegisterActivity.this.selectHandler);
                                        break;
                                    case "picture2.jpg":
                                        image1 = imagid;
                                        if (image1 != null && image2 != null) {
                                            business_file.delete();
                                            shop_file.delete();
                                            method_applyadd();
                                        }
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                // msg.obj is the selected row index as a String. For example, "2" shows the third
                // name in Selectdate and stores the id of categorys.get(2), so both lists must
                // still be index-aligned.
                case R.id.text_category: {
                    String id = (String) msg.obj;
                    String info = Selectdate.get(0).get(Integer.parseInt(id));
                    text_category.setText(info);
                    categoryid = categorys.get(Integer.parseInt(id)).id;
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "oncreate");
        setContentView(R.layout.activity_register);
        // initHeaderBar must run before initWidget because it reads the type extra that initpage1
        // and initpage3 branch on.
        initHeaderBar();
        initWidget();
        // mInflater is only used later by ListAdapter rows, so assigning it after the pages are
        // built is enough.
        mInflater = LayoutInflater.from(this);
    }

    private void initHeaderBar() {
        // A missing extra defaults to 0, the member flow. A value of 1 selects the merchant flow
        // and starts the category download at once, so the list can be ready before the user opens
        // the category row.
        type = getIntent().getIntExtra("tag", 0);
        text_title = (TextView) findViewById(R.id.bar_title);
        switch (type) {
            case 0:
                text_title.setText(R.string.register);
                break;
            case 1:
                text_title.setText(R.string.applyadd);
                method_getstorecategory();
                break;
        }
        findViewById(R.id.bar_left_button).setOnClickListener(this);
        // The right button is the shared next/submit action; updateFrame later changes its text
        // and visibility per page.
        button_rightButton = (Button) findViewById(R.id.bar_right_button);
        button_rightButton.setText(R.string.next_step);
        button_rightButton.setOnClickListener(this);
    }


    private void initWidget() {
        viewPager = (CustomViewPager) findViewById(R.id.viewpager_register);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Layouts are inflated with a null parent so the pager adapter can attach them; only the
        // first and third layouts get their widgets bound here.
        View step1_view = inflater.inflate(R.layout.activity_register_page1, null);
        View step2_view = inflater.inflate(R.layout.activity_register_page2, null);
        View step3_view = inflater.inflate(R.layout.activity_register_page3, null);

        initpage1(step1_view);
        initpage3(step3_view);

        // Insertion order defines the pager indices. The third layout is placed second, so index 1
        // is the password page that the next button and the SUC_PAY result expect.
        views.add(step1_view);
        views.add(step3_view);
        views.add(step2_view);

        AllViewPagerAdapter adapter = new AllViewPagerAdapter(this, views);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentindex);
        // Swiping is turned off so pages change only through the bar buttons, which keeps
        // currentindex in step with the pager.
        viewPager.setScanScroll(false);
    }

    /**
     * Binds the first page and swaps the agreement text for merchants. edit_verifycode and
     * btn_getverifycode_repeat are bound from this page, and updateCode and the code comparison
     * read them.
     */
    private void initpage1(View view) {
        edit_phonenum = (EditText) view.findViewById(R.id.edit_phoneNum);
        edit_introduce = (EditText) view.findViewById(R.id.edit_introduce_phoneNum);
        text_xieyi = (TextView) view.findViewById(R.id.text_xieyi);
        if (type == 1)
            text_xieyi.setText(R.string.register_prompt3);
        text_xieyi.setOnClickListener(this);

        edit_verifycode = (EditText) view.findViewById(R.id.edit_verifycode);
        btn_getverifycode_repeat = (TextView) view.findViewById(R.id.btn_getverifycode_repeat);
        btn_getverifycode_repeat.setOnClickListener(this);
    }


    /**
     * Rebinds the code field and code button to the widgets of the given layout and wires its
     * btn_nextstep2. After this call, updateCode and the code checks use those widgets.
     */
    private void initpage2(View view) {
        edit_verifycode = (EditText) view.findViewById(R.id.edit_verifycode);
        view.findViewById(R.id.btn_nextstep2).setOnClickListener(this);

        btn_getverifycode_repeat = (TextView) view.findViewById(R.id.btn_getverifycode_repeat);
        btn_getverifycode_repeat.setOnClickListener(this);

    }

    /**
     * Locks the code button for 600 s (600 * 1000 ms, ticking every second) and shows the
     * remaining whole seconds. For example, a tick at 599,800 ms left shows 重新获取(599) because the
     * division truncates. onFinish re-enables the button and restores its label.
     */
    private void updateCode() {
        btn_getverifycode_repeat.requestFocus();
        btn_getverifycode_repeat.setEnabled(false);
        new CountDownTimer(600 * 1000, 1000) {

            @Override
            public void onFinish() {
                btn_getverifycode_repeat.setEnabled(true);
                btn_getverifycode_repeat.setTextColor(0xff1ebc19);
                btn_getverifycode_repeat.setText("获取验证码");
            }

            @Override
            public void onTick(long millisUntilFinished) {
                btn_getverifycode_repeat.setTextColor(0xff959595);
                btn_getverifycode_repeat.setText(String.format("重新获取(%d)", millisUntilFinished / 1000));
            }
        }.start();

    }

    /**
     * Binds the password page and opens user_share, which later receives the encrypted username
     * and password. For members the merchant table is hidden and its widgets stay unbound, so
     * every merchant-only path assumes type 1.
     */
    private void initpage3(View view) {
        user_share = getSharedPreferences("user_share", MODE_PRIVATE);
        edit_tel = (EditText) view.findViewById(R.id.edit_tel);
        edit_usekey = (EditText) view.findViewById(R.id.edit_usekey);
        edit_pwd = (EditText) view.findViewById(R.id.edit_pwd);
        edit_usekeyR = (EditText) view.findViewById(R.id.edit_usekeyrepeat);
        edit_pwdR = (EditText) view.findViewById(R.id.edit_new_pwd_repeat);
        table_applyaddarea = (TableLayout) view.findViewById(R.id.table_applyaddArea);

        if (type == 0) {
            table_applyaddarea.setVisibility(View.GONE);
        } else {
            text_category = (TextView) view.findViewById(R.id.text_category);
            text_addr = (TextView) view.findViewById(R.id.edit_addr);
            edit_merchantname = (EditText) view.findViewById(R.id.edit_merchantname);
            edit_detailaddr = (EditText) view.findViewById(R.id.edit_detailaddr);
            edit_contacts = (EditText) view.findViewById(R.id.edit_contacts);
            image_businesspic = (ImageView) view.findViewById(R.id.image_businesspic);
            image_shoppic = (ImageView) view.findViewById(R.id.image_shoppic);

            view.findViewById(R.id.row_category).setOnClickListener(this);
            text_addr.setOnClickListener(this);
            image_businesspic.setOnClickListener(this);
            image_shoppic.setOnClickListener(this);

        }
    }

    /**
     * Returns true only for a non-empty phone number that StringUtil.matePhoneNumber accepts,
     * showing one toast for the first failure.
     */
    private boolean checkALL_step1() {
        boolean flag = false;
        if (Validator.checkIsNull(edit_phonenum))
            showToast(getString(R.string.register_phonenull));
        else if (!StringUtil.matePhoneNumber(edit_phonenum.getText().toString().trim()))
            showToast(getString(R.string.register_phoneright));
        else
            flag = true;

        return flag;
    }

    /**
     * Checks in order: both password fields are non-empty, the first matches ^[^\s]{6,16}$ (6 to
     * 16 non-whitespace characters, so "abc12" and "abc 1234" both fail), and the trimmed pair is
     * equal. Only the mismatch branch shows a toast here; the first two branches leave any message
     * to Validator.
     */
    private boolean checkALL_step3() {
        boolean flag = false;
        if (Validator.checkIsNull(RegisterActivity.this, edit_pwd, getString(R.string.pwd2)) ||
                Validator.checkIsNull(RegisterActivity.this, edit_pwdR, getString(R.string.pwdrepeat))) {
        } else if (!Validator.checkIsCorrect(RegisterActivity.this, edit_pwd, "^[^\\s]{6,16}$", getString(R.string.pwd))) {
        } else if (!edit_pwd.getText().toString().trim().equals(edit_pwdR.getText().toString().trim())) {
            new ToastView(this).initToast(R.string.pwddifferent, Toast.LENGTH_SHORT);
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * Merchant checks in order: the contact phone edit_tel matches the phone pattern; merchant
     * name, detail address and contact are non-empty; a category has been chosen (text_category is
     * filled by the category dialog); and both photo files exist. Any failing branch leaves flag
     * false.
     */
    private boolean checkALL_applyinfo() {
        boolean flag = false;
        if (!StringUtil.matePhoneNumber(edit_tel.getText().toString())) {
            showToast(R.string.corrrect_phone);
        } else if (Validator.checkIsNull(RegisterActivity.this, edit_merchantname, getString(R.string.merchant_name))
                || Validator.checkIsNull(RegisterActivity.this, edit_detailaddr, getString(R.string.detail_addr))
                || Validator.checkIsNull(RegisterActivity.this, edit_contacts, getString(R.string.client_tel2))) {
        } else if (text_category.getText().toString().trim().equals("")) {
            new ToastView(this).initToast(R.string.category_hint, Toast.LENGTH_SHORT);
        } else if (edit_detailaddr.getText().toString().trim().equals("")) {
            new ToastView(this).initToast(getString(R.string.app_please_select) + getString(R.string.addr), Toast.LENGTH_SHORT);
        } else {
            //商家执照、店面照片校验
            if (shop_file == null || business_file == null)
                showToast(R.string.uplode_camera);
            else
                flag = true;
        }

        return flag;
    }

    /**
     * Asks Regist_getMemberPrice.asp for the fee for the entered phone. A price of "" or "0"
     * advances straight to the next page; any other value is handed to PayActivity for the SUC_PAY
     * result. The loading dialog is dismissed on every reply before branching.
     */
    private void method_getPayMoney() {
        progressDialog = DialogUtil.loadingDialog(this, null, false);
        tel = edit_phonenum.getText().toString();
        RequestParams params = new RequestParams();
        params.add("tel", tel);
        new MHandler(this, "Regist_getMemberPrice.asp", params,
                false, null, null, true, false, new MHandler.DataCallBack() {

            @Override
            public void returnMessage(Message message) {
                progressDialog.dismiss();
                switch (message.what) {
                    case 0:
                        Bundle bundle = message.getData();
                        if (bundle != null) {
                            String data = bundle.getString("data");
                            if (data != null && !data.equals(""))
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    if (jsonObject.has("price")) {
                                        String paymony = jsonObject.getString("price");
                                        // No charge means no payment screen; for example, "0"
                                        // moves currentindex from 0 to 1 and refreshes the header.
                                        if (paymony.equals("") || paymony.equals("0")) {
                                            currentindex++;
                                            viewPager.setCurrentItem(currentindex);
                                            updateFrame();
                                        } else {
                                            Intent payintent = new Intent(RegisterActivity.this, PayActivity.class);
                                            payintent.putExtra("tag", type);
                                            payintent.putExtra("data", paymony);
                                            AnimationUtil.startforResultAnimation(RegisterActivity.this, payintent,
                                                    R.anim.transalte_right_in, R.anim.keep, SUC_PAY);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Same flow for the merchant joining fee, except the whole data string is the amount: null, ""
     * or "0" advance the pager, and any other value is passed to PayActivity.
     */
    private void method_getaddPayMoney() {
        progressDialog = DialogUtil.loadingDialog(this, null, false);
        tel = edit_phonenum.getText().toString();
        RequestParams params = new RequestParams();
        params.add("tel", tel);
        new MHandler(this, "Anydata_getStorejoinCash.asp", params,
                false, null, null, true, false, new MHandler.DataCallBack() {

            @Override
            public void returnMessage(Message message) {
                progressDialog.dismiss();
                switch (message.what) {
                    case 0:
                        Bundle bundle = message.getData();
                        if (bundle != null) {
                            String data = bundle.getString("data");
                            if (data == null || data.equals("") || data.equals("0")) {
                                currentindex++;
                                viewPager.setCurrentItem(currentindex);
                                updateFrame();
                            } else {
                                Intent payintent = new Intent(RegisterActivity.this, PayActivity.class);
                                payintent.putExtra("tag", type);
                                payintent.putExtra("data", data);
                                AnimationUtil.startforResultAnimation(RegisterActivity.this, payintent,
                                        R.anim.transalte_right_in, R.anim.keep, SUC_PAY);
                            }
                        }
                        break;
                }
            }
        });
    }


    /**
     * Posts the trimmed phone with type 0 to api/other/getCode. The reply's data.code is stored in
     * code for the local comparison. The countdown starts only after the reply parses, so a
     * malformed reply leaves the button enabled.
     */
    private void method_getverifyCode(final boolean isrepeat) {
        progressDialog = DialogUtil.loadingDialog(this, null, false);
        tel = edit_phonenum.getText().toString().trim();
        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
        params.addBodyParameter("phone", tel);
        params.addBodyParameter("type","0");
        new HttpMethodUtil(this, "api/other/getCode", params, progressDialog,
                new HttpMethodUtil.DataCallBack() {
                    @Override
                    public void returnMessage(String data) {
                        try {
                            // The reply is unwrapped in two steps: first to the JSON text of its
                            // data object, then to that object's code string.
                            data = new JSONObject(data).getJSONObject("data").toString();
                            code = new JSONObject(data).getString("code");
                            updateCode();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void fail(boolean fail) {

                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String path = null;
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    Uri uri = data.getData();
                    path = FileUtil.getMediaPath(this, uri);
                    break;
                case CAMERA_REQUEST_CODE:
                    if (SystemUtil.hasSdcard(RegisterActivity.this)) {
                        // The camera result is read from the take-pic directory under the current
                        // picname, the same name passed to getpicDialog; the returned intent is
                        // not used for it.
                        tempFile = new File(FileUtil.getTakepicPath(), picname);
                        path = tempFile.getPath();
                    } else
                        new ToastView(this).initToast(R.string.nosdcartosavePic, Toast.LENGTH_SHORT);
                    break;

                case 16:
                    if (data.hasExtra("data")) {
                        myLocation = (MyLocation) data.getSerializableExtra("data");
                        // The region label joins province, city and district names without
                        // separators. The detail field takes the picked detail text, which
                        // checkALL_applyinfo later requires.
                        text_addr.setText(myLocation.getProvince_name() + myLocation.getCity_name() + myLocation.getDis_name());
                        edit_detailaddr.setText(myLocation.getDetail());
                    }
                    break;
                case SUC_PAY:
                    // After payment the pager jumps to index 1 without animation, and the merchant
                    // contact phone is prefilled with tel, which the next-step handler set.
                    currentindex = 1;
                    viewPager.setCurrentItem(currentindex, false);
                    updateFrame();
                    edit_tel.setText(tel);
                    break;
            }
            if (path != null) {
                // The downscaled bitmap is what gets written, so the file later uploaded is the
                // reduced copy, not the capture.
                Bitmap bitmap = BitmapUtil.getSmallBitmap(path);
                curren_image.setImageBitmap(bitmap);
                File file = new FileUtil().writeBitmapToSD(picname, bitmap);

                if (tempFile != null)
                    tempFile.delete();

                // picname is the only link between a picker request and its slot, so it must not
                // change between opening the picker and this result.
                switch (picname) {
                    case "picture1.jpg":
                        business_file = file;
                        break;
                    case "picture2.jpg":
                        shop_file = file;
                        break;
                }

            }
        }
    }


    /**
     * Checks the typed code with Regist_isEqualCode.asp. On success the loading dialog stays open
     * and method_addBasicinfo dismisses it after the registration reply; on any other result it is
     * dismissed here.
     */
    private void method_step2() {
        progressDialog = DialogUtil.loadingDialog(this, null, false);
        introduce_code = edit_introduce.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.add("tel", tel);
        params.add("code", edit_verifycode.getText().toString().trim());
        new MHandler(this, "Regist_isEqualCode.asp", params, false,
                null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                switch (message.what) {
                    case 0:// 验证码正确
                        method_addBasicinfo();
                        break;

                    default:
                        progressDialog.dismiss();
                        break;
                }
            }
        });


    }


    /**
     * Sends tel, the code, pwd and usekey (each twice, as value and confirmation) and
     * introduce_code, so all of these fields must already be set. On success the phone and
     * password are saved encrypted in user_share, then LoginActivity opens and this screen
     * finishes.
     */
    private void method_addBasicinfo() {
        RequestParams params = new RequestParams();
        params.add("tel", tel);
        params.add("code", edit_verifycode.getText().toString().trim());
        params.add("psd", pwd);
        params.add("confirm_psd", pwd);
        params.add("cash_psd", usekey);
        params.add("confirm_cash_psd", usekey);
        params.add("recommend_code", introduce_code);
        new MHandler(this, "api/user/regist", params, false,
                null, null, true, false, new MHandler.DataCallBack() {

            @Override
            public void returnMessage(Message message) {
                progressDialog.dismiss();

                switch (message.what) {
                    case 0:// 请求成功
                        SharedUtil.commitAESInfo(user_share, "current_username", tel);
                        SharedUtil.commitAESInfo(user_share, "current_pwd", pwd);

                        Intent logintent = new Intent(RegisterActivity.this, LoginActivity.class);
                        AnimationUtil.startAnimation(RegisterActivity.this, logintent,
                                R.anim.transalte_bottom_in, R.anim.keep);
                        finish();
                        break;
                }

            }
        });
    }


    /**
     * Submits the merchant form with the uploaded image ids. It reads myLocation, categoryid,
     * image1 and image2, so it must run only after the upload chain has stored both ids. Success
     * shows a dialog whose confirm button saves the credentials and opens LoginActivity.
     */
    private void method_applyadd() {
        progressDialog = DialogUtil.loadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.add("phone", tel);
        params.add("code", edit_verifycode.getText().toString().trim());
        params.add("type_ids", categoryid);
        params.add("name", edit_merchantname.getText().toString().trim());
        params.add("lng", "" + myLocation.getLng());
        params.add("lat", "" + myLocation.getLat());
        params.add("dsk_phone", edit_contacts.getText().toString().trim());
        params.add("province_name", myLocation.getProvince_name());
        params.add("city_name", myLocation.getCity_name());
        params.add("area_name", myLocation.getDis_name());
        params.add("detail", edit_detailaddr.getText().toString().trim());
        params.add("img_id", image1);
        params.add("img_id2", image2);
        params.add("psd", edit_pwd.getText().toString().trim());
        params.add("confirm_psd", edit_pwdR.getText().toString().trim());
        params.add("cash_psd", edit_usekey.getText().toString().trim());
        params.add("cash_confirm_psd", edit_usekeyR.getText().toString().trim());

        new MHandler(this, "api/user/storeRegist", params, false,
                null, null, true, false, new MHandler.DataCallBack() {

            @Override
            public void returnMessage(Message message) {
                progressDialog.dismiss();

                switch (message.what) {
                    case 0:// 请求成功
                        new DialogUtil(RegisterActivity.this).commonDialog2(1, getString(R.string.prompt), null, getString(R.string.sure), null, getString(R.string.applySUC), new DialogUtil.DialogCallBack() {
                            @Override
                            public void resulthandlerI(int tag) {
                                SharedUtil.commitAESInfo(user_share, "current_username", tel);
                                SharedUtil.commitAESInfo(user_share, "current_pwd", edit_pwd.getText().toString().trim());

                                Intent logintent = new Intent(RegisterActivity.this, LoginActivity.class);
                                AnimationUtil.startAnimation(RegisterActivity.this, logintent,
                                        R.anim.transalte_bottom_in, R.anim.keep);
                                finish();
                            }
                        });
                        break;
                }

            }
        });
    }


    /**
     * Fetches store categories, parses the data array with Gson into categorys and, when the
     * result is non-empty, builds Selectdate with the names in the same order. An empty or missing
     * body leaves the previous lists unchanged.
     */
    private void method_getstorecategory() {
        final SharedPreferences base_share = getSharedPreferences("base_share", MODE_PRIVATE);
        new MHandler(this, "api/store/storeTypeList", null,
                true, base_share, "category", true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                switch (message.what) {
                    case 0:
                        Bundle bundle = message.getData();
                        if (bundle != null) {
                            String data = bundle.getString("data");
                            if (data != null && !data.equals("")) {
                                // The anonymous TypeToken subclass keeps the List<Category>
                                // element type for Gson at runtime.
                                categorys = new Gson().fromJson(data, new TypeToken<List<Category>>() {
                                }.getType());
                                if (categorys != null && categorys.size() > 0) {
                                    Selectdate = new ArrayList<List<String>>();
                                    List<String> names = new ArrayList<String>();
                                    for (Category cate : categorys) {
                                        names.add(cate.name);
                                    }
                                    Selectdate.add(names);

                                }
                            }
                        }
                        break;
                }

            }
        });


    }


    /**
     * Syncs the pager and header to currentindex. Index 0 shows next; index 1 shows next for
     * members and submit for merchants; index 2 shows the verify-phone title and hides the right
     * button. Indices outside 0 to 2 only move the pager.
     */
    private void updateFrame() {
        viewPager.setCurrentItem(currentindex);

        switch (currentindex) {
            case 0:
                if (type == 0)
                    text_title.setText(R.string.register2);
                else
                    text_title.setText(R.string.applyadd);
                button_rightButton.setText(R.string.next_step);
                button_rightButton.setVisibility(View.VISIBLE);

                break;
            case 1:
                if (type == 0) {
                    text_title.setText(R.string.register2);
                    button_rightButton.setText(R.string.next_step);
                } else {
                    text_title.setText(R.string.applyadd);
                    button_rightButton.setText(R.string.submit);
                }
                button_rightButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                text_title.setText(R.string.verify_tel);
                button_rightButton.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // A code can be requested only after the phone number passes checkALL_step1.
            case R.id.btn_getverifycode_repeat:
                if (checkALL_step1()) {
                    method_getverifyCode(true);
                }
                break;

            case R.id.bar_left_button:
                // Back on the first page cancels the screen with RESULT_CANCELED; on any other
                // page it steps back one page.
                if (currentindex == 0) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    currentindex--;
                    viewPager.setCurrentItem(currentindex);
                    updateFrame();
                }
                break;

            case R.id.bar_right_button:
                // The index is re-read from the pager so the action always matches the visible
                // page.
                currentindex = viewPager.getCurrentItem();
                switch (currentindex) {
                    case 0:
                        if (checkALL_step1()) {
                            if (!Validator.checkIsNull(RegisterActivity.this, edit_verifycode, getString(R.string.verifycode))) {
                                // The typed code is compared untrimmed and exactly with the one
                                // the server returned. On a match PayActivity opens with amount
                                // "0", and its SUC_PAY result moves the pager to page 1.
                                if (!code.equals(edit_verifycode.getText().toString()))
                                    showToast(getString(R.string.corrrect_code));
                                else {
                                    Intent payintent = new Intent(RegisterActivity.this, PayActivity.class);
                                    payintent.putExtra("tag", type);
                                    payintent.putExtra("data", "0");
                                    AnimationUtil.startforResultAnimation(RegisterActivity.this, payintent,
                                            R.anim.transalte_right_in, R.anim.keep, SUC_PAY);
                                    // tel is captured after the launch but before the result,
                                    // which arrives later on the main thread, so the SUC_PAY
                                    // branch can prefill edit_tel with it.
                                    tel = edit_phonenum.getText().toString();
                                }
                            }
                        }
                        break;

                    case 1:
                        if (checkALL_step3()) {
                            // Members copy pwd and usekey from the form before register_member
                            // reads them; merchants must also pass checkALL_applyinfo.
                            if (type == 0) {

                                usekey = edit_usekey.getText().toString().trim();
                                pwd = edit_pwd.getText().toString().trim();
                                register_member();
                            } else if (checkALL_applyinfo()) {
                                registerBussiness();
                            }
                        }
                        break;

                }

                break;

            case R.id.row_category:
                // Opens a checkbox list of categories in a dialog; nothing happens until categorys
                // has been loaded.
                if (categorys.size() > 0) {
                    ListView listView = new ListView(this);
                    // The list gets a fixed height of 500 pixels so that long lists scroll inside
                    // the dialog.
                    listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
                    listView.setBackgroundColor(0xFFC6C6C6);
                    listView.setDividerHeight(1);
                    ListAdapter adapter = new ListAdapter();
                    listView.setAdapter(adapter);
                    if (categorys.size() > 0) {
                        new AlertDialog(this).builder()
                                .setTitle("分类")
                                .setView(listView)
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Joins the selected names with a trailing comma; for
                                        // example, two picks give "A,B,". With none selected the
                                        // text becomes empty and checkALL_applyinfo rejects it.
                                        // HashMap order is unspecified, so the names may appear in
                                        // a different order than in the list.
                                        String content = "";
                                        if (hashMap.size() > 0) {
                                            Iterator iter = hashMap.entrySet().iterator();
                                            while (iter.hasNext()) {
                                                Map.Entry entry = (Map.Entry) iter.next();
                                                String key = (String) entry.getKey();
                                                Category val = (Category) entry.getValue();
                                                content += val.name + ",";
                                            }
                                        }
                                        text_category.setText(content);
                                    }
                                })
                                .setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                })
                                .setCancelable(true)
                                .show();
                    }
                }

                break;

            // Request code 16 returns the picked MyLocation to onActivityResult.
            case R.id.edit_addr:
                Intent mapintent = new Intent(this, MyLocationActivity.class);
                AnimationUtil.startforResultAnimation(this, mapintent, R.anim.transalte_right_in, R.anim.keep, 16);
                break;

            case R.id.image_businesspic:
                // curren_image and picname record which slot the next gallery or camera result
                // fills.
                curren_image = (ImageView) v;
                picname = "picture1.jpg";
                DialogUtil.getpicDialog(this, picname);
                break;

            case R.id.image_shoppic:
                curren_image = (ImageView) v;
                picname = "picture2.jpg";
                DialogUtil.getpicDialog(this, picname);
                break;


            // The agreement page depends on the flow: registeruser for members, registermerch for
            // merchants.
            case R.id.text_xieyi:
                Intent intent = new Intent(this, AgreementActivity.class);
                if (type == 0)
                    intent.putExtra("myweburl", "registeruser");
                else
                    intent.putExtra("myweburl", "registermerch");
                startActivity(intent);
                break;
            case R.id.btn_nextstep2:
                //注册用户
                if (!Validator.checkIsNull(RegisterActivity.this, edit_verifycode, getString(R.string.verifycode))) {
                    // Same local code check as on page 0. On a match the credentials are saved,
                    // then phone, code, password and the optional referral code are posted to
                    // api/user/regist without a cash password.
                    if (!code.equals(edit_verifycode.getText().toString()))
                        showToast(getString(R.string.corrrect_code));
                    else {
                        //会员注册
                        SharedUtil.commitAESInfo(user_share, "current_username", tel);
                        SharedUtil.commitAESInfo(user_share, "current_pwd", pwd);
                        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
                        params.addBodyParameter("phone", tel);
                        params.addBodyParameter("code", edit_verifycode.getText().toString());
                        params.addBodyParameter("password", pwd);
                        if (!TextUtils.isEmpty(edit_introduce.getText())) {
                            params.addBodyParameter("recommend_code", edit_introduce.getText().toString());
                        }
                        progressDialog = DialogUtil.loadingDialog(this, null, false);
                        new HttpMethodUtil(this, "api/user/regist", params, progressDialog, new HttpMethodUtil.DataCallBack() {
                            @Override
                            public void returnMessage(String data) {
                                Intent logintent = new Intent(RegisterActivity.this, LoginActivity.class);
                                AnimationUtil.startAnimation(RegisterActivity.this, logintent,
                                        R.anim.transalte_bottom_in, R.anim.keep);
                                showTips(R.drawable.tips_success, R.string.success_register);
                                finish();
                            }

                            @Override
                            public void fail(boolean fail) {

                            }
                        });
                    }
                }

                break;
        }

    }

    /**
     * Row view cache kept in the row's tag so that recycled rows skip findViewById.
     */
    class Holder {
        TextView tv_content;
        CheckBox checkbox_select;
    }

    /**
     * Saves tel and pwd encrypted in user_share before the request is sent. It then posts phone,
     * code, password, the optional referral code and the trimmed cash password. On success it
     * opens LoginActivity, shows a success tip and finishes.
     */
    private void register_member() {
        SharedUtil.commitAESInfo(user_share, "current_username", tel);
        SharedUtil.commitAESInfo(user_share, "current_pwd", pwd);
        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
        params.addBodyParameter("phone", tel);
        params.addBodyParameter("code", edit_verifycode.getText().toString());
        params.addBodyParameter("password", pwd);

        if (!TextUtils.isEmpty(edit_introduce.getText())) {
            params.addBodyParameter("recommend_code", edit_introduce.getText().toString());
        }
        params.addBodyParameter("cash_pwd", edit_usekey.getText().toString().trim());
        progressDialog = DialogUtil.loadingDialog(this, null, false);
        new HttpMethodUtil(this, "api/user/regist", params, progressDialog, new HttpMethodUtil.DataCallBack() {
            @Override
            public void returnMessage(String data) {
                Intent logintent = new Intent(RegisterActivity.this, LoginActivity.class);
                AnimationUtil.startAnimation(RegisterActivity.this, logintent,
                        R.anim.transalte_bottom_in, R.anim.keep);
                showTips(R.drawable.tips_success, R.string.success_register);
                finish();
            }

            @Override
            public void fail(boolean fail) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestory");
    }


    //商家注册提交
    private void registerBussiness() {
        // Builds a multipart request with both photo files, the joined category ids and the
        // location. Without a picked location it shows a toast and returns before any loading
        // dialog or request.
        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
        // Uses the page-two contact phone (edit_tel, prefilled from tel) rather than the page-one
        // field.
        params.addBodyParameter("phone", edit_tel.getText().toString());
        params.addBodyParameter("code", edit_verifycode.getText().toString());
        params.addBodyParameter("password", edit_pwd.getText().toString());
        if (!TextUtils.isEmpty(edit_introduce.getText())) {
            params.addBodyParameter("recommend_code", edit_introduce.getText().toString());
        }
        params.addBodyParameter("store_license", business_file);
        params.addBodyParameter("logo", shop_file);
        // Keys are joined with commas and the last comma is dropped; for example, ids 3 and 7 give
        // "3,7". The outer size check keeps substring from running on an empty string.
        if (hashMap.size() > 0) {
            String type_ids = "";
            if (hashMap.size() > 0) {
                Iterator iter = hashMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    Category val = (Category) entry.getValue();
                    type_ids += key + ",";
                }
            }
            type_ids = type_ids.substring(0, type_ids.length() - 1);
            params.addBodyParameter("type_ids", type_ids);
        }
        params.addBodyParameter("name", edit_merchantname.getText().toString().trim());
        if (myLocation != null) {
            // address concatenates the province, city and district names and the trimmed detail
            // with no separators.
            params.addBodyParameter("address", myLocation.getProvince_name() + myLocation.getCity_name()
                    + myLocation.getDis_name() + edit_detailaddr.getText().toString().trim());
            params.addBodyParameter("lat", "" + myLocation.getLat());
            params.addBodyParameter("lng", "" + myLocation.getLng());
        } else {
            showToast(R.string.register_maplocation);
            return;
        }
        params.addBodyParameter("contact", edit_contacts.getText().toString());

        progressDialog = DialogUtil.loadingDialog(this, null, false);
        new HttpMethodUtil(this, "api/user/storeRegist", params, progressDialog,
                new HttpMethodUtil.DataCallBack() {
                    @Override
                    public void returnMessage(String data) {
                        // On success the UserBaseInfo and "0" cache entries are removed, and a
                        // notice is shown; only its confirm button continues the flow.
                        mCache.remove("UserBaseInfo");
                        mCache.remove("0");
                        new com.beltevan.jiuze.tools.AlertDialog(
                                RegisterActivity.this).builder()
                                .setCancelable(true)
                                .setMsg(
                                        getString(R.string.mer_zhuce_tips))
                                .setPositiveButton("确定",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // Posts an empty UserBaseInfo under the
                                                // EVENT_BUS_FINISH tag for any subscriber, then
                                                // opens MainActivity and finishes this screen.
                                                EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_FINISH");
                                                Intent logintent = new Intent(RegisterActivity.this, MainActivity.class);
                                                AnimationUtil.startAnimation(RegisterActivity.this, logintent,
                                                        R.anim.transalte_bottom_in, R.anim.keep);
                                                finish();
                                            }
                                        }).setCancelable(false).show();

                    }

                    @Override
                    public void fail(boolean fail) {


                    }
                }
        );
    }

    /**
     * Backs the category dialog with one checkable row per category. Checked state lives in
     * hashMap, not in the views, so recycled rows are re-synced on every getView.
     */
    class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return categorys.size();
        }

        @Override
        public Object getItem(int position) {
            return categorys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(
                        R.layout.item_merchant_categry_ayout, null);
                holder.tv_content = (TextView) convertView
                        .findViewById(R.id.tv_content);
                holder.checkbox_select = (CheckBox) convertView
                        .findViewById(R.id.checkbox_select);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The listener is replaced before setChecked below, so any state change fires for this
            // position and not for the row that the recycled view last showed.
            holder.checkbox_select
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (isChecked) {
                                // Checking a fourth category is reverted. For example, with three
                                // selected, the put raises the size to 4; the box is then
                                // unchecked (its listener removes the id) and a notice is shown.
                                hashMap.put(categorys.get(position).id,
                                        categorys.get(position));
                                if (hashMap.size() > 3) {
                                    holder.checkbox_select.setChecked(false);
                                    hashMap.remove(categorys.get(position).id);
                                    new AlertDialog(RegisterActivity.this)
                                            .builder()
                                            .setCancelable(true)
                                            .setMsg("分类数目不能超过三个")
                                            .setPositiveButton("确定",
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                View v) {

                                                        }
                                                    }).show();
                                }
                            } else {
                                hashMap.remove(categorys.get(position).id);
                            }
                        }
                    });
            // Restores the checkbox from hashMap; because the map already matches, the listener's
            // put or remove leaves it unchanged.
            if (hashMap.containsKey(categorys.get(position).id)) {
                holder.checkbox_select.setChecked(true);
            } else {
                holder.checkbox_select.setChecked(false);
            }
            // Tapping anywhere on the row toggles the checkbox, which goes through the same
            // listener and the same three-item limit.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.checkbox_select.isChecked()) {
                        holder.checkbox_select.setChecked(false);
                    } else {
                        holder.checkbox_select.setChecked(true);
                    }
                }
            });
            holder.tv_content.setText(categorys.get(position).name);
            return convertView;
        }
    }

}
