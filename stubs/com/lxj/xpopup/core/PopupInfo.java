/*
 * Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: written from this
 * project's callers. The options a Builder gives a popup.
 */
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupAnimation;

import app.popup.PopupLifecycleListener;

public class PopupInfo {
    public Boolean isDismissOnBackPressed = true;
    public Boolean isDismissOnTouchOutside = true;
    public Boolean autoDismiss = true;
    public Boolean hasShadowBg = true;
    public Boolean moveUpToKeyboard = true;
    public Boolean autoOpenSoftInput = false;
    public boolean enableDrag = true;
    public boolean hasStatusBar = true;
    public boolean isLightStatusBar;
    public boolean isRequestFocus = true;
    public boolean isDestroyOnDismiss;
    public boolean isViewMode;
    public View atView;
    public int offsetX;
    public int offsetY;
    public int shadowBgColor = 0x7F000000;
    public int animationDuration = -1;
    public PopupAnimation popupAnimation;
    public PopupLifecycleListener xPopupCallback;
}
