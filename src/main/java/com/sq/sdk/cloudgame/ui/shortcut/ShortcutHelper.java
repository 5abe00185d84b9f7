package com.sq.sdk.cloudgame.ui.shortcut;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Tells a launch from a cloud phone shortcut apart: such a launch names the phone and the app to
 * open (userPhoneId and pkgName), which a plain launch of the main activity does not carry.
 */
public final class ShortcutHelper {

    private static final ShortcutHelper INSTANCE = new ShortcutHelper();

    public static ShortcutHelper getInstance() {
        return INSTANCE;
    }

    public boolean checkIsShortcutLaunch(Bundle extras) {
        return extras != null && !TextUtils.isEmpty(extras.getString("userPhoneId"))
                && !TextUtils.isEmpty(extras.getString("pkgName"));
    }
}
