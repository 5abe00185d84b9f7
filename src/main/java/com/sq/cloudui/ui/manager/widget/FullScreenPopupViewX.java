/*
 * A full-screen XPopup view whose back press first closes the soft keyboard. Only when the
 * keyboard is not treated as visible does a back press dismiss the popup, and that happens only if
 * the popup was configured to close on back press. Otherwise handling falls to the library
 * default.
 */
package com.sq.cloudui.ui.manager.widget;

import android.content.Context;
import android.view.Window;

import androidx.annotation.NonNull;

import com.lxj.xpopup.impl.FullScreenPopupView;
import com.sq.cloudui.pub.KeyboardUtils;

public class FullScreenPopupViewX extends FullScreenPopupView {
    public FullScreenPopupViewX(@NonNull Context context) {
        super(context);
    }

    @Override
    protected boolean onBackPressed() {
        Window window = getHostWindow();
        // Because && binds tighter than ||, this is true whenever isInLayout() is true, even with
        // no host window.
        boolean isSoftInputVisible =  (window != null && KeyboardUtils.isSoftInputVisible(window) || isInLayout());
        if (isSoftInputVisible) {
            KeyboardUtils.hideSoftInput(this);
            // Returning true consumes the press, so the popup stays open after the keyboard
            // closes.
            return true;
        }
        if (popupInfo != null && popupInfo.isDismissOnBackPressed) {
            dismiss();
            return true;
        }
        return super.onBackPressed();
    }
}
