/*
 * Contract that a page or widget implements so presenters can refresh or close it, toggle a
 * loading indicator, switch empty and network-error status layouts, and show toasts.
 */
package com.sq.cloudui.base;

import androidx.annotation.StringRes;

import com.sq.cloudui.wiget.StatusViewLayout;

public interface BaseView {

    //刷新当前页面
    void refresh();

    //结束当前页面
    void finishPage();

    void showLoadingView();

    void hideLoadingView();

    //返回可能的statusView
    StatusViewLayout getStatusViewLayout();

    //是否展示空页面（或者隐藏下去)
    void showEmptyLayout(boolean showOrHide);

    //是否展示联网失败页面(或者隐藏下去)
    void showNetErrorLayout(boolean showOrHide);


    void showPageToast(final String msg);

    void showPageToast(@StringRes int msgResId);
}
