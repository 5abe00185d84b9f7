/*
 * Declares the string identifiers used as analytics keys: page names, click-target labels and one
 * click event id. Nothing here has logic; other code reads these values when it records an event.
 */
package com.sq.cloudui;

/**
 * Fields declared in an interface are implicitly public static final, so each value is a
 * compile-time constant that is inlined where it is used.
 */
public interface AnalysisConst {
    /*二维码扫码*/
    String LABEL_QR_SCAN = "qr_scan";
    /*我的云机设备页*/
    String PAGE_DEVICE_MINE = "page_device_mine";
    /*设备分享发送页*/
    String PAGE_DEVICE_SHARE = "page_device_share";
    /*设备管理*/
    String PAGE_DEVICE_MANAGER = "page_manager";
    /*设备投屏*/
    String PAGE_CLOUD_PHONE = "page_cloud_phone";
    /*兑换码激活*/
    String PAGE_ACTIVATE_REDEEM_CODE = "page_activate_redeem_code";
    /*设备安装记录页*/
    String PAGE_INSTALL_RECORD = "page_install_record";
    /*消息中心*/
    String PAGE_MESSAGE_CENTER = "page_msg_center";
    /*应用权限管理页*/
    String PAGE_PERMISSION_MANAGER = "page_permission_manager";
    /*设置界面*/
    String PAGE_SETTING = "page_setting";
    /*发现页*/
    String PAGE_DISCOVERY = "page_discovery";
    /*Tab我的页*/
    String PAGE_MINE = "page_mine";
    /*忘记密码页*/
    String PAGE_FORGET_PASSWORD = "page_forget_password";
    /*邮箱登录页*/
    String PAGE_EMAIL_LOGIN = "page_email_login";
    /*发送页*/
    String PAGE_UPLOADING = "page_uploading";
    /*意见反馈*/
    String PAGE_FEEDBACK = "page_feedback";
    /**
     * SMS login page, the counterpart of PAGE_EMAIL_LOGIN.
     */
    String PAGE_SMS_LOGIN = "page_sms_login";

    /*事件ID--点击页面*/
    String EVENT_ID_CLICK = "click";


    /*发送应用*/
    String PAGE_UPLOAD_APP = "page_upload_app";
    /*发送文件*/
    String PAGE_UPLOAD_FILE = "page_upload_file";
    /*发送图片*/
    String PAGE_UPLOAD_PIC = "page_upload_pic";



    /**
     * Labels for the title-bar controls on the device list: layout switch and the three filters
     * (all, shared to me, shared by me).
     */
    String LABEL_TITLE_SWITCH_LAYOUT = "title_switch_layout";//标题栏切换展示方式
    String LABEL_TITLE_ALL_DEVICE = "title_all_device";//标题栏所有设备
    String LABEL_TITLE_BE_SHARED = "title_be_shared";//标题栏共享到我的
    String LABEL_TITLE_SHARING = "title_sharing";//标题栏被我共享

    /**
     * Labels for the free/buy entry and its explanation.
     */
    String LABEL_FREE_BUY = "free_buy";//免费/购买
    String LABEL_FREE_BUY_RULE = "free_buy_des";//免费购买说明
}
