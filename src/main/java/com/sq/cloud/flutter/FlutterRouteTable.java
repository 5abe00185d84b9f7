/*
 * Route path constants that the native side passes to Flutter pages as initial routes and checks
 * in FlutterRouteUtil.isNotNeedLogin.
 */
package com.sq.cloud.flutter;

public class FlutterRouteTable {
    /**
     * ROOT and MAIN share the value "/", so a string switch can list only one of them as a case
     * label; isNotNeedLogin uses ROOT.
     */
    public static final String ROOT = "/";
    /**
     * 主页面
     */
    public static final String MAIN = "/";

    /**
     * 登录
     */
    public static final String LOGIN = "/login";

    /**
     * 个人信息展示页面
     */
    public static final String MY_PERSON_INFO = "/mypersoninfo";

    /**
     * 我的云卡
     */
    public static final String MY_CARD = "/mycard";
    /**
     * 用户协议页面
     */
    public static final String USER_AGREEMENT_PAGE = "/mine-user-agreement";


    /**
     * 主屏幕
     */
    public static final String HOME = "/home";

    //我的模块路由
    // 我
    public static final String MINE = "/mine";
    //  设置
    public static final String MY_SETTING = "/mysetting";
    // 卡券
    public static final String MY_COUPON = "/mycoupon";
    //  设备
    public static final String MY_DEVICE = "/mydevice";
    //  用户反馈
    public static final String MY_USER_FEEDBACK = "/myuserfeedback";
    //订单列表
    public static final String MY_ORDER = "/myorder";
    //消息中心
    public static final String MSG_CENTER = "/mymessagecenter";

    //购买商品
    public static final String BUY_GOODS = "/buy_goods";
    //验证码
    public static final String PHONE_VERIFICATION = "/phone-verification";
    //发现
    public static final String DISCOVER = "/discover";
}
