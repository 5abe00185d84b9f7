/*
 * A text view that owns a MakeupImpl bound to itself; callers fetch it through getMakeupImpl and
 * call setRadius on it to clip this view to rounded corners.
 */
package com.sq.cloudui.wiget.makeup;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose corners MakeupImpl can round.
 */
public class MakeupTextView extends AppCompatTextView {
    private final MakeupImpl mMakeupImpl = new MakeupImpl(this);

    public MakeupTextView(Context context) {
        this(context, null);
    }

    public MakeupTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MakeupImpl getMakeupImpl() {
        return mMakeupImpl;
    }
}
