/*
 * Event asking for the list to refresh, with flags for showing a loading view and for delaying the
 * refresh.
 */
package com.sq.cloudui.ui.telribex.eventbus;

/**
 * 用于标记刷新列表事件
 */
public class OnRefreshTelriBexListEvent {
    public boolean isShowLoadingView;

    /**
     * 是否延迟刷新
     */
    public boolean isDelay;

    /**
     * isDelay stays false with this constructor.
     */
    public OnRefreshTelriBexListEvent(boolean isShowLoadingView) {
        this.isShowLoadingView = isShowLoadingView;
    }

    public OnRefreshTelriBexListEvent(boolean isShowLoadingView, boolean isDelay) {
        this.isShowLoadingView = isShowLoadingView;
        this.isDelay = isDelay;
    }
}
