package com.sq.cloudui.wiget.makeup;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounds the corners of the view it belongs to by clipping it to a rounded outline.
 */
public class MakeupImpl {
    private final View mView;
    private float mRadius;

    public MakeupImpl(View view) {
        mView = view;
    }

    public void setRadius(float radius) {
        mRadius = radius;
        mView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mRadius);
            }
        });
        mView.setClipToOutline(radius > 0);
        mView.invalidateOutline();
    }

    public float getRadius() {
        return mRadius;
    }
}
