/*
 * Reuses SetScreenLockView unchanged and adds no fields or behaviour of its own. Each of its four
 * constructors only passes its arguments to the matching superclass constructor, so all layout and
 * logic come from the parent.
 */
package com.sq.cloudui.ui.manager.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ChangeSecPasswordView extends SetScreenLockView {
    public ChangeSecPasswordView(@NonNull Context context) {
        super(context);
    }

    public ChangeSecPasswordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangeSecPasswordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChangeSecPasswordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
