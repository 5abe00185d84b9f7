/*
 * TextView whose text and compound drawables follow its enabled and selected states. Each
 * constructor creates a helper that holds the state tables. The overridden setters forward to it
 * only when the value really changes, and the two public setters pass their tables straight to it.
 */
package com.sq.cloudui.wiget.state;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sq.cloudui.wiget.TextImageView;

/**
 * 描述：能够根据状态切换文本和复合图片的TextView
 */
public class StateListTextView extends TextImageView {

    private StateListTextViewHelper mStateHelper;

    public StateListTextView(@NonNull Context context) {
        super(context);
        mStateHelper = new StateListTextViewHelper(this);
    }

    public StateListTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mStateHelper = new StateListTextViewHelper(this);
    }

    public StateListTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mStateHelper = new StateListTextViewHelper(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The change is measured before the super call, since isEnabled() returns the new value
        // afterward; setting the same value again leaves text and drawables untouched.
        boolean stateChanged = enabled != isEnabled();
        super.setEnabled(enabled);
        if (stateChanged) {
            mStateHelper.setEnabled(enabled);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Same before-and-after check as setEnabled, here for the selected flag.
        boolean stateChanged = selected != isSelected();
        super.setSelected(selected);
        if (stateChanged) {
            mStateHelper.setSelected(selected);
        }
    }

    /**
     * 面向网络图片的多状态图片资源
     *
     * @param compoundDrawableLeft
     * @param compoundDrawableTop
     * @param compoundDrawableRight
     * @param compoundDrawableBottom
     */
    public void setStateListCompoundDrawable(StateListText compoundDrawableLeft,
                                             StateListText compoundDrawableTop,
                                             StateListText compoundDrawableRight,
                                             StateListText compoundDrawableBottom
    ) {
        // Each argument is a StateListText whose values are image URLs, not display text; a null
        // argument leaves that slot as it is.
        mStateHelper.setUriStateListCompoundDrawable(compoundDrawableLeft, compoundDrawableTop, compoundDrawableRight, compoundDrawableBottom);
    }


    /**
     * 设置多状态文本
     *
     * @param stateListText
     */
    public void setStateListText(StateListText stateListText) {
        // The text for the view's current state is applied at once, not on the next state change.
        mStateHelper.setStateListText(stateListText);
    }

}
