package com.sq.cloudui.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

public class LazySwitch extends SwitchCompat {

    private OnClickListener mOnClickListener;

    public LazySwitch(@NonNull Context context) {
        super(context);
    }

    public LazySwitch(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LazySwitch(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An ACTION_UP is consumed here and reaches super only as a cancel, so a tap does not toggle
        // the switch by itself. Only the stored listener runs, and it must change the checked state if
        // that is wanted.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            if (mOnClickListener != null) {
                mOnClickListener.onClick(this);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        mOnClickListener = l;
    }
}
