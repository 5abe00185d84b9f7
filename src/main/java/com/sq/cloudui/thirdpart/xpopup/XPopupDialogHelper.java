package com.sq.cloudui.thirdpart.xpopup;

import android.content.Context;
import android.view.View;

import xpopup.XPopup;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BubbleAttachPopupView;
import com.lxj.xpopup.impl.FullScreenPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class XPopupDialogHelper {
    private static final String TAG = "XPopupDialogHelper";

    /**
     * Holder class: INSTANCE is built on the first getInstance() call, and JVM class
     * initialization runs that only once, even when callers race.
     */
    private static final class InnerCls{
        private static final XPopupDialogHelper INSTANCE = new XPopupDialogHelper();
    }

    /**
     * Private, so getInstance() is the only way to get the instance.
     */
    private XPopupDialogHelper(){}

    public static XPopupDialogHelper getInstance(){
        return InnerCls.INSTANCE;
    }

    /**
     * 显示底部弹窗
     */
    public void showBottomPopup(Context context, BasePopupView dialog) {
        new XPopup.Builder(context)
                .l(true)
                .m(false)
                .i(true)
                .a(dialog)
                .show();
    }

    /**
     * 显示一个气泡弹窗
     */
    public void showBubbleAsViewPopup(Context context, View attachView, BubbleAttachPopupView dialog) {
        // Sizes below are in dp and are converted to pixels for this context's density. For
        // example, 10 dp becomes 30 px at density 3.0.
        new XPopup.Builder(context)
                .k(true)
                .i(true)
                .l(true)
                .c(attachView)
                .g(false)
                .n(XPopupUtils.dp2px(context, 10))
                .o(XPopupUtils.dp2px(context, 6))
                .a(dialog
                                .h(XPopupUtils.dp2px(context, 5))
                                .f(XPopupUtils.dp2px(context, 6))
                                .g(XPopupUtils.dp2px(context, 3))
                )
                .show()
        ;
    }

    /**
     * 显示设备 top title slide list popup
     */
    public BasePopupView showDeviceTopTitleSlideListPopup(Context context, View attachView, BasePopupView dialog) {
        // Unlike the other show methods, this one returns the popup from show(), so the caller can
        // keep a handle to it.
        return new XPopup.Builder(context)
                .c(attachView)
                .l(true)
                .k(true)
                .i(true).g(false)
                .a(dialog)
                .show();
    }

    /**
     * 显示全屏弹窗
     */
    public void showFullScreenViewPopup(Context context,FullScreenPopupView dialog) {
        new XPopup.Builder(context)
                .i(true)
                .k(true)
                .r(-1)
                .d(false)
                .a(dialog)
                .show();
    }

}
