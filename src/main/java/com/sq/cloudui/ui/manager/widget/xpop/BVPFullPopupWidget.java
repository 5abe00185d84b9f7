/*
 * Serves as a full-screen XPopup base that also fulfils BaseView, so presenters can drive popups
 * the way they drive pages. Toasts and the loading popup appear only while the popup is attached
 * to a window. finishPage dismisses the popup. The status layout, empty, net-error and refresh
 * hooks do nothing, and getStatusViewLayout returns null.
 */
package com.sq.cloudui.ui.manager.widget.xpop;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.FullScreenPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.sq.cloudui.base.BaseLoadingViewFactory;
import com.sq.cloudui.base.BaseView;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.wiget.StatusViewLayout;

public class BVPFullPopupWidget extends FullScreenPopupView implements BaseView {
    /**
     * Created on the first showLoadingView call and reused after that.
     */
    private LoadingPopupView mLoadingPopupView;
    public BVPFullPopupWidget(@NonNull Context context) {
        super(context);
    }

    @Override
    public StatusViewLayout getStatusViewLayout() {
        return null;
    }

    @Override
    public void showEmptyLayout(boolean isVisible) {

    }

    @Override
    public void showNetErrorLayout(boolean isShow) {

    }

    @Override
    public void showPageToast(int stringId) {
        // Once the popup is detached, toasts are dropped, for example when a request finishes
        // after dismissal.
        if (isAttachedToWindow()) {
            ToastUtils.show(stringId);
        }
    }

    @Override
    public void showPageToast(String text) {
        if (isAttachedToWindow()) {
            ToastUtils.show(text);
        }
    }

    @Override
    public void finishPage() {
        dismiss();
    }

    @Override
    public void refresh() {

    }

    @Override
    public void showLoadingView() {
        // Nothing is shown or created while detached, so the loading popup is built only when it
        // is first needed.
        if (!isAttachedToWindow()) {
            return;
        }
        if (mLoadingPopupView == null) {
            mLoadingPopupView = BaseLoadingViewFactory.create(getContext());
        }
        mLoadingPopupView.show();
    }

    @Override
    public void hideLoadingView() {
        // If the loading popup has never been shown, nothing is dismissed.
        BasePopupView loadingPopupView = this.mLoadingPopupView;
        if (loadingPopupView != null) {
            loadingPopupView.dismiss();
        }
    }
}
