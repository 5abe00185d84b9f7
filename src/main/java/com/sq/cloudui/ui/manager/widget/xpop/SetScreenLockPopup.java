/*
 * A full-screen popup that hosts a SetScreenLockView from its layout; both the view's title-bar
 * back icon and the view's own dismiss request close the popup.
 */
package com.sq.cloudui.ui.manager.widget.xpop;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sq.cloudui.R;
import com.sq.cloudui.ui.manager.widget.FullScreenPopupViewX;
import com.sq.cloudui.ui.manager.widget.SetScreenLockView;

public class SetScreenLockPopup extends FullScreenPopupViewX {

    private SetScreenLockView mSetScreenLockView;

    public SetScreenLockPopup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.bp_pop_set_lock_screen;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        mSetScreenLockView = findViewById(R.id.bp_set_screen_lock_view);
        mSetScreenLockView.getTitleBar().setBackIconClickListener(v -> dismiss());
        mSetScreenLockView.setOnDismissListener(this::dismiss);
    }
}
