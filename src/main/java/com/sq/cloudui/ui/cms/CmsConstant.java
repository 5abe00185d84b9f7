/*
 * Groups fixed string keys into nested interfaces by area: mine-page entries, home-page functions
 * and cloud apps, bottom tabs, sharing actions, login modes and floating-window actions. Interface
 * fields are implicitly public static final, so each value is a compile-time constant that can be
 * used in a switch case. Several values, such as share, setting and restart, appear in more than
 * one group with the same text.
 */
package com.sq.cloudui.ui.cms;

public class CmsConstant {
    public interface MineKey {
        String CUSTOMER = "customer";
        String FEEDBACK = "feedback";
        String FAQ = "question";
        String PERMISSION = "permission";
        String REDEEM = "redeem";
        String ABOUT = "aboutapp";
        String SETTING = "setting";
        String ORDER = "order";
        String DEVICE = "device";
    }


    public interface HomeKey {

        /**
         * Type value for cloud-app entries; the other keys in this interface are function
         * identifiers.
         */
        String type_cloudApp = "cloudApp";
        //=================默认功能点
        String grid4 = "grid4";
        String handup = "handup";
        String uploadFile = "uploadFile";
        String uploadPic = "uploadPic";
        String uploadApp = "uploadApp";
        String silent = "silent";
        String setting = "setting";
        //重启
        String restart = "restart";
        String lock = "lock";
        String manager = "manager";
        String reset = "reset";
        String share = "share";
        String cleanCache = "cleanCache";
        String uploadContracts = "uploadContracts";

        //切换
        String toggle = "toggle";


        //CP 云应用 key
        String cloudApp_aiqiyi_pad = "com.qiyi.video.pad";

        /**
         * Cloud-app keys take the form of application package names rather than short words.
         */
        String cloudApp_wangyiyun_music = "com.netease.cloudmusic.iot";
        String cloudApp_qq_music = "com.tencent.qqmusiccar";

        String cloudApp_sohu_tv = "com.sohu.tv";

        String cloudApp_migu_music = "com.migu.car.music";
    }

    public interface TabKey {
        String HOME = "home";
        String DISCOVER = "discover";
        String MINE = "mine";
    }


    public interface Share {
        String managerMember = "managerMember";
        String endRoom = "endRoom";
        String share = "share";
        String cancelShare = "cancelShare";
    }

    public interface LoginKey {
        String MOBILE = "mobile";
        String EMAIL = "email";
        String MULTI = "multi";//全部

    }
    public interface FloatWindowKey {
        String root = "root";
        String cpClassify = "cpClassify";
        String nav = "nav";
        String change = "change";
        String screenshot = "screenshot";
        String share = "share";
        String resolution = "resolution";
        String fileUpload = "fileUpload";
        String shaking = "shaking";
        String restart = "restart";
        /**
         * The value PIP is shorter than the constant name, so match on the value, not the name.
         */
        String pictureInPicture = "PIP";
        String desktop = "desktop";
    }
}
