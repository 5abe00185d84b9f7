/*
 * Shows the login agreement row: a check box whose state is written to LocalStorage on each tap, a
 * description with a bold first line and two clickable agreement links, and a hint panel that
 * starts hidden. findViews binds the views from getLayoutResId's layout and only then builds the
 * text and listeners, because both read those fields. Hosts read or set the box through
 * isCheckUserLoginAgreement and setCheckBoxSelected and attach select listeners to it.
 * showTipMessLayoutWithAni shakes the description and shows the hint, which hides itself 500 ms
 * after the shake ends.
 */
package com.sq.cloudui.ui.login.wiget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseWidgetView;
import com.sq.cloudui.http.H5UrlConst;
import com.sq.cloudui.pub.IntentUtils;
import com.sq.cloudui.pub.ResUtil;
import com.sq.cloudui.pub.SystemUtils;
import com.sq.cloudui.pub.storage.LocalStorage;
import com.sq.cloudui.pub.thread.WorkUtil;
import com.sq.cloudui.wiget.ExpandView;
import com.sq.cloudui.wiget.listener.OnSelectChangeListener;
import com.sq.cloudui.wiget.spannable.LinkSpan;
import com.sq.cloudui.wiget.spannable.LinkTextSpannableUtil;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class AgreementLayoutWidget extends BaseWidgetView {

    /**
     * Check box whose selected state is the agreement answer; clicks toggle it by hand in
     * initListener.
     */
    private ExpandView mCheckBox;
    /**
     * Hint panel; it counts as shown only when VISIBLE, which is what gates
     * showTipMessLayoutWithAni.
     */
    private View mLayoutCheckTip;
    private TextView mTvAgreementDes;
    /**
     * Built on first use and kept for reuse, so its listeners are replaced before each run.
     */
    private ValueAnimator mTvAgreementAni;

    public AgreementLayoutWidget(@NonNull Context context) {
        super(context);
    }

    public AgreementLayoutWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AgreementLayoutWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AgreementLayoutWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initAgreementTextView() {
        // Without a LinkMovementMethod the InnerLinkSpan clicks inside the text would not be
        // delivered.
        mTvAgreementDes.setMovementMethod(new LinkMovementMethod());
        //去掉点击事件背景
        mTvAgreementDes.setHighlightColor(Color.TRANSPARENT);
        // genSpannableAgreement is marked @WorkerThread, so it is handed to WorkUtil.execIo; the
        // callback puts a generated spannable into the description.
        WorkUtil.execIo(this::genSpannableAgreement, spannableStringBuilder -> setAgreementDesTipText(genSpannableAgreement()));
    }

    private void initListener() {
        // Selection is flipped here by hand and saved with apply(), so storage always holds the
        // value just set.
        mCheckBox.setOnClickListener(v -> {
            boolean selected = !mCheckBox.isSelected();
            mCheckBox.setSelected(selected);
            // The user's choice is the privacy agreement that SQApplication reads at the next start.
            LocalStorage.getDefault().edit().putBoolean(LocalStorage.Const.KEY_GUIDE_AGREE_USER_PRIVACY, selected).apply();
        });
    }

    /**
     * Adds to the box's listeners rather than replacing them; pair with
     * removeOnCheckBoxChangeListener.
     */
    public void addOnCheckBoxChangeListener(OnSelectChangeListener listener) {
        mCheckBox.addOnSelectChangeListener(listener);
    }

    @Override
    protected void findViews(View parentView) {
        mLayoutCheckTip = findViewById(R.id.layout_please_check_tip);
        mTvAgreementDes = findViewById(R.id.tv_agreement_des);
        mCheckBox = findViewById(R.id.cb_check_agreement);

        TextView tvLoginTip = findViewById(R.id.bp_tv_float_panel);
        // The hint text is formatted with the app name from SystemUtils.
        String loginTip = getContext().getString(R.string.bp_ui_please_check_agree_then_login_format, SystemUtils.getAppName(getContext()));
        tvLoginTip.setText(loginTip);

        // Must run after the lookups above, since both calls dereference mTvAgreementDes and
        // mCheckBox.
        initAgreementTextView();
        initListener();
    }

    @WorkerThread
    protected SpannableStringBuilder genSpannableAgreement() {
        // Theme color for both links, passed into each InnerLinkSpan.
        int appColorTheme = getResources().getColor(com.sq.cloud.common.base.R.color.appColorTheme);

        String format = ResUtil.getString(R.string.bp_ui_login_agreement_des_format);
        // Each addLinkText gives one link text wrapped in 《》 with a span holding its URL; privacy
        // comes first, then the user agreement.
        SpannableStringBuilder spannableStringBuilder = LinkTextSpannableUtil.from(format, "%s")
                .addLinkText(String.format("《%s》", ResUtil.getString(R.string.bp_ui_policy_privacy)), new InnerLinkSpan(H5UrlConst.POLICY_PRIVACY_URL, appColorTheme))
                .addLinkText(String.format("《%s》", ResUtil.getString(R.string.bp_ui_user_agreement)), new InnerLinkSpan(H5UrlConst.USER_AGREEMENT_URL, appColorTheme))
                .build();

        // The bold range is measured on the raw format string: for "Terms\nRead %s and %s" the
        // index is 5, so chars 0 to 4 are bold.
        int firstLineEndIndex = format.indexOf("\n");
        if (firstLineEndIndex != -1) {
            // A size factor of 1.0 leaves the text size unchanged; the override only adds bold.
            // INCLUSIVE_EXCLUSIVE extends the span to text inserted at its start.
            spannableStringBuilder.setSpan(new RelativeSizeSpan(1.0F) {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
            }, 0, firstLineEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bp_layout_agreement_widget;
    }

    /**
     * INVISIBLE keeps the panel's space so the layout does not jump, and lets the next
     * showTipMessLayoutWithAni pass its visibility check.
     */
    public void hideTipMessLayout() {
        mLayoutCheckTip.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the box's current selected state, which click toggles and setCheckBoxSelected both
     * change.
     */
    public boolean isCheckUserLoginAgreement() {
        return mCheckBox.isSelected();
    }

    public void removeOnCheckBoxChangeListener(OnSelectChangeListener listener) {
        mCheckBox.removeOnSelectChangeListener(listener);
    }

    public void setAgreementDesTipText(CharSequence charSequence) {
        mTvAgreementDes.setText(charSequence);
    }

    public void setCheckBoxSelected(boolean selected) {
        mCheckBox.setSelected(selected);
    }

    public void setOnCheckBoxChangeListener(OnSelectChangeListener listener) {
        mCheckBox.setOnSelectChangeListener(listener);
    }

    public void showTipMessLayoutWithAni() {
        if (mTvAgreementAni == null) {
            // Ten keyframes alternating -1 and 1 give nine swings across the duration; they scale
            // moveRange below.
            mTvAgreementAni = ValueAnimator.ofFloat(-1, 1, -1, 1, -1, 1, -1, 1, -1, 1);
        }

        // A second call while shaking or while the hint is still shown does nothing.
        if (!mTvAgreementAni.isRunning() && mLayoutCheckTip.getVisibility() != View.VISIBLE) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mTvAgreementDes.getLayoutParams();
            // With no layout params the swing is 10 dp; otherwise it is the start margin plus 2
            // dp, e.g. 24 px plus 6 px gives swings between -30 and 30 px.
            int moveRange = lp == null ? AutoSizeUtils.dp2px(getContext(), 10) : lp.getMarginStart() + AutoSizeUtils.dp2px(getContext(), 2);
            mTvAgreementAni.setDuration(300);
            mTvAgreementAni.setInterpolator(new AccelerateInterpolator());
            // The animator is reused, so old listeners are cleared; otherwise they would stack and
            // keep an earlier moveRange.
            mTvAgreementAni.removeAllUpdateListeners();
            mTvAgreementAni.removeAllListeners();
            mTvAgreementAni.addUpdateListener((animation) -> {
                float multi = (Float) animation.getAnimatedValue();
                mTvAgreementDes.setTranslationX(multi * moveRange);
            });

            mTvAgreementAni.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Puts the text back at rest, since the last keyframe leaves it offset by
                    // moveRange.
                    mTvAgreementDes.setTranslationX(0);
                    mLayoutCheckTip.postDelayed(() -> AgreementLayoutWidget.this.hideTipMessLayout(), 500L);
                }
            });
            mTvAgreementAni.start();
            // Set after start, so the guard above stays closed until hideTipMessLayout runs.
            mLayoutCheckTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Link span whose click opens a page for its URL within this widget's context.
     */
    protected class InnerLinkSpan extends LinkSpan {
        public InnerLinkSpan(String url, int color) {
            super(url, color);
        }

        @Override
        public void onClick(View widget) {
            String webUrl = this.getURL();
            if (H5UrlConst.POLICY_PRIVACY_URL.equals(webUrl)) {
                // The two known agreement URLs open the document web view, each with its own code;
                // any other URL goes to the generic web view under the key "webUrl".
                IntentUtils.startDocumentWebView(getContext(), 22, webUrl);
            } else if (H5UrlConst.USER_AGREEMENT_URL.equals(webUrl)) {
                IntentUtils.startDocumentWebView(getContext(), 21, webUrl);
            } else {
                Bundle bd = new Bundle();
                bd.putString("webUrl", webUrl);
                IntentUtils.startWebViewActivity(getContext(), bd);
            }
        }
    }
}
