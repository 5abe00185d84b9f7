/*
 * Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: written from this
 * project's callers. A centred loading popup showing the given layout; a TextView with the id
 * tv_title there, if any, shows the title.
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;

public class LoadingPopupView extends CenterPopupView {
    private final int mBindLayoutId;
    private final CharSequence mTitle;

    public LoadingPopupView(@NonNull Context context, int bindLayoutId, CharSequence title) {
        super(context);
        mBindLayoutId = bindLayoutId;
        mTitle = title;
    }

    @Override
    protected int getImplLayoutId() {
        return mBindLayoutId;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        int id = getResources().getIdentifier("tv_title", "id", getContext().getPackageName());
        View view = id == 0 ? null : findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(mTitle);
            view.setVisibility(TextUtils.isEmpty(mTitle) ? GONE : VISIBLE);
        }
    }

    /**
     * The given layout draws the indicator, so the style only names it.
     */
    public enum Style {
        Spinner,
        ProgressBar
    }
}
