/*
 * A frame layout that owns a MakeupImpl bound to itself; callers fetch it through getMakeupImpl
 * and call setRadius to clip the layout and its children.
 */
package com.sq.cloudui.wiget.makeup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose corners MakeupImpl can round.
 */
public class MakeupView extends FrameLayout {
    private final MakeupImpl mMakeupImpl = new MakeupImpl(this);

    public MakeupView(Context context) {
        this(context, null);
    }

    public MakeupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MakeupImpl getMakeupImpl() {
        return mMakeupImpl;
    }
}
