/*
 * Provides one shared helper that builds and shows XPopup popups in a few fixed styles. Each
 * method wraps a caller-made popup view in a new XPopup.Builder on the given context and shows it
 * at once. Every method sets isDestroyOnDismiss(true), so a dismissed popup view is torn down and
 * should not be shown again.
 */
package com.sq.cloudui.thirdpart.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BubbleAttachPopupView;
import com.lxj.xpopup.impl.FullScreenPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class XPopupDialogHelper {
    private static final String TAG = "XPopupDialogHelper";

    /**
     * The holder class is loaded only on the first getInstance call, so the JVM creates the single
     * instance lazily and only once, even across threads.
     */
    private static final class InnerCls{
        private static final XPopupDialogHelper INSTANCE = new XPopupDialogHelper();
    }

    private XPopupDialogHelper(){}

    public static XPopupDialogHelper getInstance(){
        return InnerCls.INSTANCE;
    }

    /**
     * 显示底部弹窗
     */
    public void showBottomPopup(Context context, BasePopupView dialog) {
        // moveUpToKeyboard(false) keeps the bottom sheet from being pushed up when a soft keyboard
        // opens.
        new XPopup.Builder(context)
                .isViewMode(true)
                .moveUpToKeyboard(false)
                .isDestroyOnDismiss(true)
                .asCustom(dialog)
                .show();
    }

    /**
     * 显示一个气泡弹窗
     */
    public void showBubbleAsViewPopup(Context context, View attachView, BubbleAttachPopupView dialog) {
        // The bubble is anchored to attachView and shifted 10dp to the right and 6dp down; all
        // sizes go through dp2px, so they scale with screen density.
        new XPopup.Builder(context)
                .isRequestFocus(true)
                .isDestroyOnDismiss(true)
                .isViewMode(true)
                .atView(attachView)
                .hasShadowBg(false)
                .offsetX(XPopupUtils.dp2px(context, 10))
                .offsetY(XPopupUtils.dp2px(context, 6))
                .asCustom(dialog
                                .setBubbleRadius(XPopupUtils.dp2px(context, 5))
                                .setArrowHeight(XPopupUtils.dp2px(context, 6))
                                .setArrowRadius(XPopupUtils.dp2px(context, 3))
                )
                .show()
        ;
    }

    /**
     * 显示设备 top title slide list popup
     */
    public BasePopupView showDeviceTopTitleSlideListPopup(Context context, View attachView, BasePopupView dialog) {
        // Unlike the other methods, this one returns the shown popup, so the caller can keep it
        // and dismiss it later.
        return new XPopup.Builder(context)
                .atView(attachView)
                .isViewMode(true)
                .isRequestFocus(true)
                .isDestroyOnDismiss(true).hasShadowBg(false)
                .asCustom(dialog)
                .show();
    }

    /**
     * 显示全屏弹窗
     */
    public void showFullScreenViewPopup(Context context,FullScreenPopupView dialog) {
        // shadowBgColor(-1) is the ARGB int 0xFFFFFFFF, an opaque white background;
        // autoDismiss(false) is set, so the popup view has to call dismiss itself.
        new XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .isRequestFocus(true)
                .shadowBgColor(-1)
                .autoDismiss(false)
                .asCustom(dialog)
                .show();
    }

}
