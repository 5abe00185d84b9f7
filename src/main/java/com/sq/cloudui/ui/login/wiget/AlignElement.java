/*
 * Frame that lets a parent choose the horizontal start of its first child. getChildWidth reports
 * that child's measured width, and setAlignStart stores an offset and asks for a new layout. After
 * the usual FrameLayout layout, onLayout moves the child to that offset and keeps its measured
 * width.
 */
package com.sq.cloudui.ui.login.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AlignElement extends FrameLayout {

    public AlignElement(@NonNull Context context) {
        super(context);
    }

    public AlignElement(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AlignElement(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AlignElement(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private int alignStart;

    /**
     * Measured width of the first child, or 0 when the frame is empty; the value is only valid
     * after measuring.
     */
    public int getChildWidth(){
        if (getChildCount() > 0){
            View child = getChildAt(0);
            return child.getMeasuredWidth();
        }
        return 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout positions the child first; only its horizontal edges are then replaced.
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            if (child == null) {
                return;
            }
            int measuredWidth = child.getMeasuredWidth();
            // The offset replaces the left that padding and gravity gave; e.g. alignStart 80 with
            // a child width of 200 spans 80 to 280.
            child.setLeft(alignStart);
            child.setRight(alignStart + measuredWidth);
        }
    }

    /**
     * Stores the offset and requests layout, so the next onLayout applies it.
     */
    public void setAlignStart(int align) {
        alignStart = align;
        requestLayout();
    }
}
