/*
 * A ScrollView that can cap its own height. It reads android:maxHeight from its styleable once
 * during construction. When that value is positive, every measure pass limits the height to it,
 * and the content scrolls beyond that height.
 */
package com.sq.cloudui.wiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.annotation.RequiresApi;

import com.sq.cloud.common.dialog.R;

public class MaxScrollView extends ScrollView {

    /**
     * Maximum height in pixels. Any value of zero or less means there is no cap.
     */
    private int mMaxHeight;
    public MaxScrollView(Context context) {
        super(context);
        init(context, null);
    }

    public MaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaxScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MaxScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MaxScrollView);
        // getLayoutDimension also accepts match_parent and wrap_content, whose values are
        // negative. Those values, and a missing attribute (-1), all leave the height uncapped.
        mMaxHeight = attributes.getLayoutDimension(R.styleable.MaxScrollView_android_maxHeight, -1);
        attributes.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST lets the view be shorter than the cap. For example, with a cap of 400 and a
        // parent that offers 800, the view is at most 400 high.
        super.onMeasure(widthMeasureSpec, mMaxHeight > 0 ? MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec);
    }
}
