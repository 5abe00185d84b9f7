/*
 * Stacks children vertically and gives them one shared left edge, chosen so that the first
 * AlignElement's content is centered within the padded width. onMeasure computes the offset from
 * getFirstValidAlignWidth and hands it to each AlignElement through setAlignStart. onLayout moves
 * every other visible child to the same start once LinearLayout's own layout pass is done.
 * alignOffset carries the offset from measure to layout; its MIN_VALUE marks that no alignment
 * applies.
 */
package com.sq.cloudui.ui.login.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * aling vertical layout, the aling root is the first alignable child
 */
public class AlignColumn extends LinearLayout {

    public AlignColumn(Context context) {
        this(context, null);
    }

    public AlignColumn(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlignColumn(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public AlignColumn(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Returns the measured width of the first child of the first AlignElement whose width is above
     * zero, or 0 when none qualifies.
     */
    private int getFirstValidAlignWidth(){
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof AlignElement) {
                int childWidth = ((AlignElement) child).getChildWidth();
                if (childWidth > 0){
                    return childWidth;
                }
            }
        }
        return 0;
    }

    /**
     * Set in each onMeasure; MIN_VALUE means no alignment, so onLayout keeps LinearLayout's
     * placement.
     */
    private int alignOffset = Integer.MIN_VALUE;

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        setOrientation(VERTICAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Reset first, so an early return below also turns alignment off for the following layout.
        alignOffset = Integer.MIN_VALUE;

        int measuredWidth = getMeasuredWidth();
        if (measuredWidth <= 0) {
            return;
        }

        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }

        int firstAlignWidth = getFirstValidAlignWidth();
        int visibleWidth = measuredWidth - getPaddingStart() - getPaddingEnd();
        if (firstAlignWidth == 0) {
            return ;
        }

        // Example: width 400 with 20 px padding on each side gives 360; a first align width of 200
        // gives (360 - 200) / 2 = 80. A wider element gives a negative offset.
        int align = (visibleWidth - firstAlignWidth) / 2;
        alignOffset = align;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();

            if (child instanceof AlignElement){
                ((AlignElement) child).setAlignStart(align);
            } else {
                child.setLeft(align);
                child.setRight(width + align);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (alignOffset == Integer.MIN_VALUE) {
            return;
        }
        // The offset is measured from the content start, so padding is added; every visible
        // non-AlignElement child starts here and keeps its vertical placement.
        int left = getPaddingStart() + alignOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof AlignElement) && child.getVisibility() != GONE) {
                child.layout(left, child.getTop(), left + child.getMeasuredWidth(), child.getBottom());
            }
        }
    }

    @Override
    public void setOrientation(int orientation) {
        // Any value passed in becomes VERTICAL, so the column layout cannot be switched.
        super.setOrientation(orientation == VERTICAL ? orientation : VERTICAL);
    }
}
