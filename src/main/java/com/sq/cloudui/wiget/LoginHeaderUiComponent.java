/*
 * Builds the vertical, centred login and register header from a layout resource, then fills it in.
 * It sets the app logo and the app name through SystemUtils. The subtitle takes the client slogan
 * from the SaaS config when one is set. Letter spacing depends on whether the environment is
 * Chinese.
 */
package com.sq.cloudui.wiget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sq.cloudui.R;
import com.sq.cloudui.pub.SystemUtils;
import com.sq.cloudui.saas.SaasAssistant;
import com.sq.cloudui.util.LanguageUitls;

public class LoginHeaderUiComponent extends LinearLayout {

    public LoginHeaderUiComponent(@NonNull Context context) {
        this(context, null);
    }

    public LoginHeaderUiComponent(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginHeaderUiComponent(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LoginHeaderUiComponent(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The other three constructors chain to this one, so init runs exactly once for each
        // instance.
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The layout is attached to this view, so the findViewById calls below search its
        // children. Each id must exist in that layout, or the next calls fail on null.
        inflate(context, R.layout.bp_layout_login_register_header, this);
        ImageView logo = findViewById(R.id.iv_app_logo);
        TextView label = findViewById(R.id.bp_tv_app_label);
        TextView loginSubTitle = findViewById(R.id.bp_tv_login_subtitle);
        // Letter spacing is given in ems: 0.25 em in a Chinese environment and none otherwise.
        if (LanguageUitls.isChineseEnvironment()) {
            loginSubTitle.setLetterSpacing(0.25f);
        } else {
            loginSubTitle.setLetterSpacing(0f);
        }
        String clientSlogan = SaasAssistant.getConfig().getClientSlogan();
        // A null or empty slogan leaves the subtitle text that the layout defines.
        if (!TextUtils.isEmpty(clientSlogan)) {
            loginSubTitle.setText(clientSlogan);
        }
        SystemUtils.applyAppIcon(logo);
        SystemUtils.applyAppName(label);
    }
}
