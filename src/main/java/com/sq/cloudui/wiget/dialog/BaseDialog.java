/*
 * An AppCompatDialog that follows the grey display mode of the activity it belongs to.
 * isOnGreyMode finds that activity and asks it for its mode, and onCreate applies the grey effect
 * to the dialog window when the mode is on.
 */
package com.sq.cloudui.wiget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;

import com.sq.cloudui.pub.ActivityKit;
import com.sq.cloudui.pub.grey.GreyModeViewManager;

public class BaseDialog extends AppCompatDialog implements GreyModeViewManager.IGreyAdapt {

    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public boolean isOnGreyMode() {
        // The activity is looked up in three steps: the owner activity, then an activity resolved
        // from the context, then the current activity tracked by ActivityKit. An activity that
        // does not implement IGreyAdapt, or no activity at all, gives false.
        Activity ownerActivity = getOwnerActivity();
        if (ownerActivity == null) {
            ownerActivity = ActivityKit.getActivity(getContext());
        }
        if (ownerActivity == null) {
            ownerActivity = ActivityKit.getInstance().getCurrentActivity();
        }
        if (ownerActivity instanceof GreyModeViewManager.IGreyAdapt) {
            return ((GreyModeViewManager.IGreyAdapt) ownerActivity).isOnGreyMode();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This check runs after super.onCreate, when the window is available to be greyed.
        if (isOnGreyMode()) {
            GreyModeViewManager.getInstance().applyGrey(getWindow());
        }
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
