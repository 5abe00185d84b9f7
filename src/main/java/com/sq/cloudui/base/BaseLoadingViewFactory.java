package com.sq.cloudui.base;

import android.content.Context;

import b5.a_2;

import com.lxj.xpopup.impl.LoadingPopupView;
import com.sq.cloudui.R;

public class BaseLoadingViewFactory {


    public static LoadingPopupView create(Context context) {
        // Each call builds a new popup; BaseFragment keeps one per fragment.
        return new a_2.a_3(context)
                .l(true)
                .f(false)
                .j(true)
                .b(null, R.layout.bp_common_loading_view, LoadingPopupView.Style.ProgressBar);
    }

}
