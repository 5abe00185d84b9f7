/*
 * Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: written from this
 * project's callers. Content placed under the view it is attached to (Builder.atView), moved by the
 * offsets.
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class AttachPopupView extends BasePopupView {
    protected FrameLayout attachPopupContainer;
    protected int defaultOffsetX;
    protected int defaultOffsetY;

    public AttachPopupView(@NonNull Context context) {
        super(context);
        attachPopupContainer = new FrameLayout(context);
        addView(attachPopupContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    @Override
    protected ViewGroup getImplContainer() {
        return attachPopupContainer;
    }

    /**
     * Always places the content below the anchor, starting at its left edge; XPopup's
     * AttachPopupView shows it above the anchor instead when there is no room below.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View atView = popupInfo == null ? null : popupInfo.atView;
        if (atView == null) {
            return;
        }
        int[] anchor = new int[2];
        int[] self = new int[2];
        atView.getLocationOnScreen(anchor);
        getLocationOnScreen(self);
        attachPopupContainer.setTranslationX(anchor[0] - self[0] + defaultOffsetX + popupInfo.offsetX);
        attachPopupContainer.setTranslationY(anchor[1] + atView.getHeight() - self[1] + defaultOffsetY + popupInfo.offsetY);
    }
}
