/*
 * Widget base that implements BaseView on top of BaseWidgetView. It gives embedded views the same
 * loading popup, status-layout and toast handling as the activity base, but gated on window
 * attachment instead of activity state. finishPage and refresh do nothing, and getStatusViewLayout
 * returns null, so the empty and error calls are no-ops unless a subclass supplies a
 * StatusViewLayout.
 */
package com.sq.cloudui.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lxj.xpopup.impl.LoadingPopupView;
import com.sq.cloudui.pub.NetWorkUtil;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.wiget.StatusViewLayout;

public abstract class BaseUiWidget extends BaseWidgetView implements BaseView {
    /**
     * Created on the first showLoadingView from the widget's context and reused after that.
     */
    private LoadingPopupView mLoadingPopupView;

    public BaseUiWidget(@NonNull Context context) {
        super(context);
    }

    public BaseUiWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseUiWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseUiWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void finishPage() {
    }

    @Override
    public void refresh() {

    }

    @Override
    public void showLoadingView() {
        // A detached widget shows no popup, but hideLoadingView still dismisses one created
        // earlier.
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
        if (mLoadingPopupView != null) {
            mLoadingPopupView.dismiss();
        }
    }

    @Override
    public StatusViewLayout getStatusViewLayout() {
        //子类实现可能的加载逻辑子类实现,
        return null;
    }

    @Override
    public void showEmptyLayout(boolean showOrHide) {
        final StatusViewLayout statusViewLayout = getStatusViewLayout();
        if (statusViewLayout == null) return;
        if (showOrHide) {
            // With no network, an empty result is shown as the no-network state.
            if (!NetWorkUtil.isNetworkServiceAvailable(getContext())) {
                statusViewLayout.showNotNetStatus();
            } else {
                statusViewLayout.showEmptyStatus();
            }
        } else {
            statusViewLayout.hideStatusView();
        }

    }

    @Override
    public void showNetErrorLayout(boolean showOrHide) {
        final StatusViewLayout statusViewLayout = getStatusViewLayout();
        if (statusViewLayout == null) return;
        if (showOrHide) {
            statusViewLayout.showNotNetStatus();
        } else {
            statusViewLayout.hideStatusView();
        }
    }

    @Override
    public void showPageToast(final String msg) {
        // Both toast overloads drop the message while the widget is not attached to a window.
        if (isAttachedToWindow()) {
            ToastUtils.show(msg);
        }
    }

    @Override
    public void showPageToast(int msgResId) {
        if (isAttachedToWindow()) {
            ToastUtils.show(msgResId);
        }
    }
}
