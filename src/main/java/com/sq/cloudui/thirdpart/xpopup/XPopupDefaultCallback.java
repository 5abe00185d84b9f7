/*
 * Implements every popup lifecycle callback as an empty method, so a caller can subclass it and
 * override only the events it needs.
 */
package com.sq.cloudui.thirdpart.xpopup;

import com.lxj.xpopup.core.BasePopupView;

import app.popup.PopupLifecycleListener;

public class XPopupDefaultCallback implements PopupLifecycleListener {

    @Override
    public void onShow(BasePopupView popupView) {

    }

    @Override
    public void onDismiss(BasePopupView popupView) {

    }

    @Override
    public void beforeShow(BasePopupView popupView) {

    }

    @Override
    public void beforeDismiss(BasePopupView popupView) {

    }

    /**
     * Always answers false; a subclass that overrides only this method changes the back-press
     * result while every other callback stays a no-op.
     */
    @Override
    public boolean onBackPressed(BasePopupView popupView) {
        return false;
    }

    @Override
    public void onDrag(BasePopupView popupView, int value, float percent, boolean upOrLeft) {

    }

    @Override
    public void onClickOutside(BasePopupView popupView) {

    }

    @Override
    public void onCreated(BasePopupView popupView) {

    }

    @Override
    public void onKeyBoardStateChanged(BasePopupView popupView, int height) {

    }
}
