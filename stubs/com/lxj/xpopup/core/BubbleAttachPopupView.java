/*
 * Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: written from this
 * project's callers. An attached popup drawn as a rounded bubble, its arrow room kept above it.
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.NonNull;

public class BubbleAttachPopupView extends AttachPopupView {
    private int mBubbleRadius;
    private int mArrowHeight;
    private int mArrowRadius;

    public BubbleAttachPopupView(@NonNull Context context) {
        super(context);
    }

    public BubbleAttachPopupView setBubbleRadius(int radius) {
        mBubbleRadius = radius;
        return this;
    }

    public BubbleAttachPopupView setArrowHeight(int height) {
        mArrowHeight = height;
        return this;
    }

    public BubbleAttachPopupView setArrowRadius(int radius) {
        mArrowRadius = radius;
        return this;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(Color.WHITE);
        bubble.setCornerRadius(mBubbleRadius + mArrowRadius);
        attachPopupContainer.setBackground(bubble);
        defaultOffsetY = mArrowHeight;
    }
}
