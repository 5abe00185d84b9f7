/*
 * String constants for the file-sync screens: Key names the entries read from a fragment's
 * argument Bundle, and Value holds the tab ids that SELECT_TAB_NAME is compared against.
 */
package com.sq.cloudui.ui.filesync;

public interface FileSyncConst {

    interface Key {

        // 云手机实例Id
        String USER_PHONE_ID = "userPhoneId";

        // 是否显示标题
        String SHOW_TITLE_BAR = "showTitleBar";

        // 根据Key值打开的的tab
        String SELECT_TAB_NAME = "selectTabName";

        // 安装 apk 的动作标识
        String ACTION_INSTALL_APK = "installApk";

    }

    interface Value {

        // 应用上传
        String TAB_NAME_APP_UPLOAD = "uploadApp";

        // 图片上传
        String TAB_NAME_PICTURE_UPLOAD = "uploadPic";

        // 文件上传
        String TAB_NAME_FILE_UPLOAD = "uploadFile";

    }

}
