/*
 * Holds shared constants: keys for stored or passed values, event-bus tags, server paths, message
 * codes and preset strings. Every field of an interface is implicitly public, static and final, so
 * each is read without an instance. These are compile-time constants that the compiler copies into
 * every class using them, so after a value changes, those classes must be rebuilt as well. Nothing
 * here holds state or runs code.
 */
package com.beltevan.jiuze.common;

/**
 * 项目全局的存储
 *
 */
public interface FinalVarible {
    /**
     * Keys match by their string value, not the field name, so editing a value breaks the link
     * with anything stored under the old value.
     */
    public String BAR_TITLE = "bar_title";
    public String BAR_LEFT = "bar_left_text";
    /**
     * DATA and DATA2 differ in value, so both can sit side by side in one key-value container.
     */
    public String DATA = "data";
    public String DATA2 = "data2";
    public String CITY = "city";
    public String CITY_ID = "cityid";
    /**
     * TYPE and PAGE_TYPE share the value "type", so they are one key; writing through either
     * overwrites what the other wrote.
     */
    public String TYPE = "type";
    public String PAGE_TYPE = "type";
    /**
     * Written as Unicode escapes, which the compiler turns into characters before the code is
     * parsed.
     */
    public String TITLE = "\u7396\u6cfd";
    /**
     * Unlike the path constants further down, HOME and HUOTAI are complete addresses rather than
     * paths relative to URL.
     */
    public String HOME = "https://app-server.example/index.php";
    //注册用户隐私
    public String HUOTAI = "https://app-server.example/index.php?s=/Store/Index/login.html#userconsent#";
    /**
     * The value repeats the field name, the same pattern the event-bus tags below follow.
     */
    public String LOGIN = "LOGIN";
    public String IS_EDIT = "isEdit";
    public String IS_FIRST_TALK = "is_first_talk";
    /**
     * 上次设置的用户名
     */
    public String CURR_NAME = "current_username";
    /**
     * 上次设置的密码
     */
    public String CURR_PWD = "current_pwd";
    /**
     * 上次节点的code key
     */
    public String CURR_CODE = "curren_code";
    /**
     * 聊天的字体大小key
     */
    public String CHAT_SIZE = "chat_text_size";
    /**
     * 基础设置的参数表
     */
    public String BASE_SHARE = "base_share";
    /**
     * 消息设置的是否震动的key
     */
    public String MSG_SETING_SHAKE = "msg_seting_shake";
    /**
     * 消息设置的是否夜间的key
     */
    public String MSG_SETING_NOTDISTURBANCE = "msg_seting_notDisturbance";
    /**
     * 消息设置的是否开始时间的key
     */
    public String MSG_SETING_TIME_START = "msg_seting_time_start";
    /**
     * 消息设置的是否结束时间的key
     */
    public String MSG_SETING_TIME_END = "msg_seting_time_end";
    /**
     * 消息设置的是否Voice的key
     */
    public String MSG_SETING_VOICE = "msg_seting_voice";
    /**
     * 基础设置发送接收数据的网络类型
     */
    public String BASE_SETING_NET_TYPE = "base_seting_netTYpe";

    //是否是第一次打开应用
    public String ISFIRS = "is_frist";

    public String IS_DELETE = "is_delete";
    /**
     * Log_PATH and PIC_PATH repeat "/Project" as literals instead of building on this field, so
     * changing it leaves them unchanged.
     */
    public String PROJECT_PATH = "/Project";
    /**
     * Ends with a slash, while the api/... paths below start without one.
     */
    public String URL = "https://app-server.example/index.php/";
    //上次记住的账号
    public String IS_SAVEACCOUNT = "is_saveccount";
    //上次记住的密码
    public String IS_SAVEPWE = "is_savepwd";

    /**
     * Its value "titel" differs from BAR_TITLE's, so the two keys never collide.
     */
    public String TIEL = "titel";
    /**
     * String matching is case-sensitive, so the mixed case in this value must be kept exactly.
     */
    public String LIST_PAGE_ONE = "lIST_PAGE_ONE";
    /**
     * Keys for coordinates; the preset coordinate values themselves sit in lat and lng further
     * down.
     */
    public String LATITUDE = "latitude";
    public String LONGITUDE = "longitude";
    public String RECOMMOND = "Recommond";
    public String RESERVES = "RESERVES";
    public String MENU_SHARE = "Menu_share";
    public String USER_SHARE = "user_share";
    public String HOME_TITLE = "http://t69-1.yunpan.360.cn/p2/800-600.c6c865525d541564963a7d93d26fe2b638ee59d8_wzyt_69_wzyt1_t.43b934.jpg?st=20-5JD5W55Jdg8IHiFzQpA&e=1443334459";
    public String INDEX_AD = "Index_ad";
    /**
     * USER_INFO, USERDETAIL and UserBaseInfo all have distinct values, so each names a separate
     * slot.
     */
    public String USER_INFO = "user_info";
    public String USER_ADDRESS_INFO = "user_addressInfo";

    public String IMG_PATH_CHAT = "img_path_chat";
    public String IMG_PATH_NAME = "img_path_name";
    public String MY_ORDERLIST = "my_orderlist";
    //用于登陆成功之后刷新用户详情在那个界面使用
    public String EVENT_BUS_USERREFRESH = "EVENT_BUS_USERREFRESH";

    //弹出登陆界面
    public String EVENT_BUS_LOGINRREFRESH = "EVENT_BUS_LOGINRREFRESH";
    //用于登陆成功之后刷新用户详情
    public String EVENT_BUS_LOGIN_REFRESH = "EVENT_BUS_LOGIN_REFRESH";
    /**
     * Each EVENT_BUS value equals its own field name, and no two field names are equal, so every
     * tag is distinct and a receiver can tell them apart by string equality.
     */
    public String EVENT_BUS_GETURL_deleteOrder = "EVENT_BUS_GETURL_deleteOrder";

    //用于登陆成功之后刷新预定详情
    public String EVENT_BUS_USER_RESH = "EVENT_BUS_USER_RESH";
    //支付成功刷新提醒列表
    public String EVENT_BUS_PAYOK_RESERS = "EVENT_BUS_PAYOK_RESERS";

    //用于登陆提醒支付订单成功之后刷新用户详情
    public String EVENT_BUS_PAYOK = "EVENT_BUS_PAYOK";
    // 订价
    public String EVENT_BUS_BUYFORM_PRICE = "EVENT_BUS_BUYFORM_PRICE";

    public String EVENT_BUS_LOCATION_SUCCESS = "EVENT_BUS_LOCATION_SUCCESS";

    public String EVENT_BUS_COMMENT_RESH = "EVENT_BUS_COMMENT_RESH";

    public String EVENT_BUS_FINISH = "EVENT_BUS_FINISH";

    //增加新地址
    public String EVENT_BUS_ADD_NEWADDRESSS = "EVENT_BUS_ADD_NEWADDRESSS";

    //选中省
    public String EVENT_BUS_AREA_PRO = "EVENT_BUS_AREA_PRO";
    /**
     * Paired with EVENT_BUS_AREA_PRO above, one tag for a province pick and one for a city pick.
     */
    public String EVENT_BUS_AREA_CITY = "EVENT_BUS_AREA_CITY";

    public String EVENT_BUS_refresh_addrlist = "EVENT_BUS_refresh_addrlist";
    public String EVENT_BUS_UPDATA_MINE = "EVENT_BUS_UPDATA_MINE";
    public String EVENT_BUS_withdrawals = "EVENT_BUS_withdrawals";

    public String EVENT_BUS_COOLECTLIST = "EVENT_BUS_COOLECTLIST";
    public String EVENT_BUS_Merchantmsg_refresh = "EVENT_BUS_Merchantmsg_refresh";
    public String EVENT_BUS_ZHUXIAO = "EVENT_BUS_ZHUXIAO";
    /**
     * Sixteen characters, the hexadecimal digits in ascending order.
     */
    public String SEED = "0123456789ABCDEF";
    public String APK_NAME = "";
    public String REQUEST_TYPE = "request_type";

    //获取验证码
    public String GETURL_GETVERIFYCODE = "api/other/getCode";
    /**
     * Two path styles coexist: api/<area>/<action> entries and bare .asp names; each is used
     * exactly as written.
     */
    public String GETURL_STORE_DETAIL = "api/store/detail";

    //校验验证码
    public String GETURL_CHECKVERIFYCODE = "Regist_isEqualCode.asp";
    //忘记密码 获取验证码
    public String GETURL_F_GETVERIFYCODE = "Reset_getCode.asp";
    //重置密码
    public String GETURL_RESETPWD = "Customer_resetPsd.asp";
    //检查更新/广告
    public String GETURL_ADORCHECKUPDATE = "";
    //根据ip定位
    public String GETURL_LOCATONID = "api/other/getIdRefer";
    //根据省ID查询地市
    public String GETURL_GETCITY = "api/other/cityListbyPid";
    //根据地市ID查询地区
    public String GETURL_GETDIS = "api/other/districtByCityId";
    //省份列表
    public String GETURL_GETPROVINCE = "api/other/provinceList";
    //附近商家
    public String GETURL_NEARBYPROVINCE = "Recommend_getNearbyStore.asp";
    //获取推荐商家
    public String GETURL_RECOMMENDPROVINCE = "Recommend_getRecommend.asp";
    //中奖标题
    public String GETURL_GETLUCKTITLE = "WinTitle_getMonthRec.asp";
    //中奖列表
    public String GETURL_GETLUCKYLIST = "Win_getWinList.asp";
    //附近商家
    public String GETURL_GETNEARBYSTORE = "Nearby_getList.asp";

    //登录
    public String GETURL_LOGIN = "api/user/login";
    //注册用户
    public String GETURL_R_ADDINOF = "api/user/regist";
    //店铺种类
    public String GETURL_ADD_STORECATEGORY = "api/store/storeTypeList";
    //确认申请加盟
    public String GETURL_ADD_APPLY = "api/user/storeRegist";
    /**
     * One of the .asp entries without a comment line above it.
     */
    public String GETURL_ADD_PROMPTINOF = "Anydata_getStorejoinPrompt.asp";
    //获取支付金额
    public String GETURL_GETPAYMONGY = "Regist_getMemberPrice.asp";
    //确认支付金额，生成签名
    public String GETURL_ADD_APYMONY = "Anydata_getStorejoinCash.asp";

    //更新图片
    public String GETURL_SUBMITPIC = "Storejoin_updatePic.asp";
    //用户信息
    public String GETURL_USERDETAIL = "Customer_getUserInfo.asp";
    //评论列表
    public String GETURL_COMMENTLIST = "Comment_getCommentList.asp";
    //获取评论信息
    public String GETURL_GETCOMMENTINFO = "Comment_getCommentStatic.asp";
    public String banner = "api/other/banner";
    /**
     * usermessageLists and messageLists hold the same path, so either constant reaches the same
     * endpoint.
     */
    public String usermessageLists = "api/user/messageLists";
    public String systemData = "api/other/systemData";
    public String useredit = "api/user/edit";
    public String userRecharge = "api/user/userRecharge";
    public String withdrawals = "api/user/withdrawals";
    public String phoneRecharge = "api/user/phoneRecharge";
    public String userdetail = "api/user/detail";
    public String luckdraw = "api/other/luckdraw";
    public String memberSearch = "api/user/memberSearch";
    public String logout = "api/user/logout";
    public String feedback = "api/user/feedback";
    public String resetPasswod = "api/other/resetPasswod";
    public String modifyPassword = "api/user/modifyPassword";
    public String modifyBindPhone = "api/user/modifyBindPhone";
    public String addAddress = "api/user/addAddress";
    /**
     * The path MyaddressAdapter.delete posts to, with userToken and id as body fields.
     */
    public String deleteAddress = "api/user/deleteAddress";
    public String addressLists = "api/user/addressLists";
    public String messageLists = "api/user/messageLists";
    public String homeLists = "api/store/homeLists";
    public String nearbyLists = "api/store/nearbyLists";
    public String searchLists = "api/store/searchLists";
    public String storeShow = "api/store/storeShow";
    public String storeComment = "api/store/storeComment";
    public String storereply = "api/store/reply";
    public String jubao = "api/store/jubao";
    public String storecollect = "api/store/collect";
    public String myCollectLists = "api/store/myCollectLists";
    public String storeBidding = "api/store/storeBidding";
    public String myCommentLists = "api/store/myCommentLists";
    public String mypayOrderLists = "api/store/mypayOrderLists";
    public String storeBiddingList = "api/store/storeBiddingList";
    public String payPriceDetail = "api/store/payPriceDetail";
    public String pay = "api/store/pay";
    public String deleteComment = "api/store/deleteComment";
    /**
     * Same value as GETURL_submitOrder, so changing one leaves the other pointing at the old path.
     */
    public String submitOrder = "api/store/submitOrder";
    public String commentLists = "api/store/commentLists";
    public String otherupdate = "api/other/update";
    public String GETURL_orderLists = "api/store/orderLists";
    public String GETURL_menuLists = "api/store/menuLists";
    public String GETURL_submitOrder = "api/store/submitOrder";
    public String GETURL_SEATLists = "api/store/seatLists";
    public String GETURL_deleteOrder = "/api/store/deleteOrder";
    public String GETURL_mybookingOrderLists = "api/store/mybookingOrderLists";
    public String GETURL_mysendOrderLists = "api/store/mysendOrderLists";
    public String proname = "四川省";
    public String cityname = "成都";
    public String disname = "锦江区";
    /**
     * lat and lng are strings, so any numeric use needs parsing first, which throws
     * NumberFormatException on malformed text.
     */
    public String lat = "30.665037";
    public String lng = "104.071216";
    public String share_home_content = "现在免费注册会员和申请加盟，推荐有礼进行中，";
    public String editStore = "api/store/editStore";
    public String shopOrderLists = "api/store/shopOrderLists";
    public String storeOrderLis = "api/store/storeOrderList";
    /**
     * boy and grl are the strings "0" and "1", not ints; boy also equals ISLOGIN, so a bare
     * comparison against "0" cannot tell which constant was meant.
     */
    public String boy = "0";
    public String grl = "1";
    public String proviceEntity = "proviceEntity";
    public String categroy = "categroy";
    public String cityEntity = "cityEntity";
    /**
     * Both directory paths end with a slash, so a file name such as IMAGE_FILE_NAME can follow
     * them directly.
     */
    public String Log_PATH = "/Project/crashlog/";
    public String PIC_PATH = "/Project/pic/";
    public String IMAGE_FILE_NAME = "face.png";
    /**
     * The request field name "userToken" in MyaddressAdapter is a separate literal that differs
     * from this value in case.
     */
    public String USERTOKEN = "USERTOKEN";
    public String RESULT = "Result";
    public String ISLOGIN = "0";
    public String ID = "ID";
    public String categoryEntity = "categoryEntity";
    public String UID = "uid";
    public String PAGE_TAG = "tag";
    public String UPDATE_INDEX = "updateIndex";
    public String PARAMS_NAME = "param_name";
    public String CATEGORY = "category";
    /**
     * The three MESSAGE_ codes are consecutive and far above the small codes below, so none
     * coincides with them.
     */
    public int MESSAGE_GETURL_LOCATONID = 0xff0001;
    public int MESSAGE_GETURL_GETCITY = 0xff0002;
    public int MESSAGE_GETURL_GETDIS = 0xff0003;
    public String myLocation = "myLocation";
    public String LOADURL = "loading_url";
    //假如有更新的标记
    public String CANCEL_NOTIFICATION = "cancelNotification";
    /**
     * FRESH through GET_DIS take each value from 0x10 to 0x18 exactly once, so a switch over these
     * codes has no duplicate labels.
     */
    public int LOG_SUC = 0x000014;
    public int SUBMIT_PIC_SUC = 0x000015;
    public int FRESH = 0x000010;
    public int GETDATA = 0x000011;
    public int FRESH_AD = 0x000012;
    public int FRESH_TIME = 0x000013;
    //聊天刷新
    public String DATA_UPDETED_CHAT = "data_updeted_chat";
    public int GET_PRO = 0x000016;
    public int GET_CITY = 0x000017;
    public int GET_DIS = 0x000018;
    public String USERDETAIL = "user_detail";
    public String PROVINCE_ID = "provinceid";
    /**
     * This field shares its name with the pojo class UserBaseInfo; in a class that implements this
     * interface, a bare UserBaseInfo used as an expression resolves to this String, while type
     * declarations still resolve to the class.
     */
    public String UserBaseInfo = "UserBaseInfo";
}
