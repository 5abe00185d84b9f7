/*
 * Builds the loading popup the fragments show: view mode, not dismissed by an outside touch, no
 * title text, and the bp_common_loading_view layout in progress-bar style.
 */
package com.sq.cloudui.base;

import android.content.Context;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.impl.LoadingPopupView;
import com.sq.cloudui.R;

public class BaseLoadingViewFactory {


    public static LoadingPopupView create(Context context) {
        return new XPopup.Builder(context)
                .isViewMode(true)
                .dismissOnTouchOutside(false)
                .isLightStatusBar(true)
                .asLoading(null, R.layout.bp_common_loading_view, LoadingPopupView.Style.ProgressBar);
    }

}
