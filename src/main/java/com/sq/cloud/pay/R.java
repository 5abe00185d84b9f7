package com.sq.cloud.pay;

/**
 * Description 字符串常量资源类
 */
public final class R {
    private R() {
    }

    public static final class string {
        public static int pay_tip_net_work_error = 2131821509;
        public static int pay_wx_tip_wechat_is_not_installed_tip = 2131821516;
        public static int pay_wx_tip_order_params_invalid = 2131821515;
        public static int pay_tip_order_pay_success = 2131821510;
        public static int pay_tip_error_unknown = 2131821507;
        public static int pay_tip_handling = 2131821508;
        public static int pay_tip_repeat_request = 2131821513;
        public static int pay_tip_pay_order_fail = 2131821511;
        public static int pay_tip_use_cancel = 2131821514;
        public static int pay_tip_pay_result_unknown = 2131821512;

        private string() {
        }
    }
}
