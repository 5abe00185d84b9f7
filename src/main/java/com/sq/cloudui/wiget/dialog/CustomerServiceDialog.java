/*
 * Shows a centred popup with customer-service contact text, in one of two modes picked by the
 * SaasAssistant config flag read in init. In phone mode, the parsed phone info becomes text with
 * clickable numbers that open the dialer, and the copy link copies every matched number. In group
 * mode, a description holds a clickable group number that launches buildQQGroupUrl's URI, and the
 * copy link copies that number. The confirm button and every link or copy click dismiss the popup.
 */
package com.sq.cloudui.wiget.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.lxj.xpopup.core.CenterPopupView;
import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.common.MatchTextResult;
import com.sq.cloudui.common.TextSpan;
import com.sq.cloudui.pub.CollectionUtils;
import com.sq.cloudui.pub.SystemUtils;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.saas.SaasAssistant;
import com.sq.cloudui.wiget.spannable.LinkSpan;
import com.sq.cloudui.wiget.spannable.LinkTextSpannableUtil;

import java.util.List;

/**
 * 联系人客服\qq群弹框
 */
public class CustomerServiceDialog extends CenterPopupView {

    /**
     * Underlined copy link found by the id tv_dialog_cancel; its label and click action are set by
     * whichever init branch runs.
     */
    private TextView mTvCopy;
    /**
     * Read once in init and used only to choose between initByTel and initByGroup.
     */
    private boolean isEnableCustomerServiceTel;

    public CustomerServiceDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.bp_dialog_customer_service;
    }

    @Override
    protected void init() {
        super.init();
        isEnableCustomerServiceTel = SaasAssistant.getConfig().isEnableCustomerServiceTel();
        mTvCopy = findViewById(R.id.tv_dialog_cancel);
        // setFlags replaces all paint flags with just the underline flag, which clears
        // anti-aliasing, so the next line turns it back on.
        mTvCopy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        mTvCopy.getPaint().setAntiAlias(true);   //抗锯齿
        findViewById(R.id.tv_dialog_confirm).setOnClickListener(view -> dismiss());
        if (isEnableCustomerServiceTel) {
            initByTel();
        } else {
            initByGroup();
        }
    }

    private void initByTel() {
        TextView desView = findViewById(R.id.tv_dialog_des);
        MatchTextResult result = SaasAssistant.parseConsumerTelInfo();
        mTvCopy.setText(R.string.bp_dialog_ui_copy_tel_num);
        mTvCopy.setVisibility(View.VISIBLE);
        // With no parse result or no matches, the raw configured info is shown as plain text and
        // the copy link goes INVISIBLE, keeping its layout space, with no click listener set.
        if (result == null || CollectionUtils.isEmpty(result.getMatchList())) {
            desView.setText(SaasAssistant.getConfig().getCustomerServiceInfo());
            mTvCopy.setVisibility(View.INVISIBLE);
            Log.w("CustomerServiceDialog", "parseConsumerTelInfo() return " + result);
            return;
        }
        LinkTextSpannableUtil.apply(desView, buildTelMsgSpannableBuilder(result));
        mTvCopy.setOnClickListener(view -> {
            // Numbers are joined at click time with commas, e.g. matches "400-1" and "400-2" copy
            // as "400-1,400-2".
            final String text = String.join(",", result.getMatchTextList());
            SystemUtils.copyClipboardSilent(view.getContext(), "", text);
            ToastUtils.show(R.string.bp_toast_copy_success);
            dismiss();
        });
    }

    private void initByGroup() {
        LinkTextSpannableUtil.apply(findViewById(R.id.tv_dialog_des),
                buildGroupMsgSpannableBuilder());
        mTvCopy.setText(R.string.bp_dialog_ui_copy_group_num);
        mTvCopy.setOnClickListener(view -> {
            SystemUtils.copyClipboardSilent(view.getContext(), "", "123456789");
            ToastUtils.show(R.string.bp_toast_copy_success);
            dismiss();
        });
    }

    private SpannableStringBuilder buildGroupMsgSpannableBuilder() {
        int color = ResourcesCompat.getColor(getResources(), R.color.appColorTheme,
                getContext().getTheme());
        // Passes the description resource and the "%s" token to LinkTextSpannableUtil.from, then
        // attaches a LinkSpan for the group number whose click dismisses and calls joinQQGroup.
        return LinkTextSpannableUtil.from(
                        getContext().getString(R.string.bp_dialog_cp_customer_service_qq_group_des),
                        "%s")
                .addLinkText("123456789", new LinkSpan(buildQQGroupUrl("123456789"), color) {
                            @Override
                            public void onClick(@NonNull View widget) {
                                dismiss();
                                joinQQGroup(getContext(), "123456789");
                            }
                        })
                .build();
    }

    private SpannableStringBuilder buildTelMsgSpannableBuilder(MatchTextResult result) {
        int color = ResourcesCompat.getColor(getResources(), R.color.appColorTheme,
                getContext().getTheme());
        final List<TextSpan> matchList = result.getMatchList();
        final List<String> extraList = result.getExternalList();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // Interleaves the two lists: each extra text is followed by the match at the same index,
        // if there is one. Extras ["Call ", " or ", ""] with matches ["123", "456"] give "Call 123
        // or 456". Matches past the end of extraList are never appended.
        for (int i = 0; i < extraList.size(); i++) {
            spannableStringBuilder.append(extraList.get(i));
            // Taken after the extra text is appended, so the span covers only the number.
            int start = spannableStringBuilder.length();
            if (i < matchList.size()) {
                final TextSpan telTextSpan = matchList.get(i);
                final String text = telTextSpan.getText();
                spannableStringBuilder.append(text);
                int end = start + text.length();
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge outside the
                // link.
                spannableStringBuilder.setSpan(
                        new LinkSpan(text, color) {
                            @Override
                            public void onClick(@NonNull View widget) {
                                dismiss();
                                final String tel = telTextSpan.getText();
                                jump2TelDialer(getContext(), Uri.parse("tel:" + tel));
                            }
                        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }

    private static String buildQQGroupUrl(String groupNum) {
        // Puts groupNum into the uin query parameter of the fixed URI template.
        return String.format("mqqapi://card/show_pslcard?src_type=app&version=1&uin=%s&card_type=group&wSourceSubID=1027&authSig=YOUR_AUTH_SIG", groupNum);
    }

    private static void joinQQGroup(Context context, String groupNum) {
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(buildQQGroupUrl(groupNum)));
            // Limits the intent to that one package, so no other app is offered for the URI.
            intent.setPackage("com.tencent.mobileqq");
            // NEW_TASK lets startActivity work when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If nothing resolves the intent, the call returns without feedback; exceptions are
            // only logged at debug level.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Log.d("CustomerServiceDialog", "joinQQGroup: fail");
        }
    }

    private static void jump2TelDialer(Context context, Uri telUri) {
        Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no dialer resolves ACTION_DIAL, a toast asks the user to place the call themselves.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        Toast.makeText(context, R.string.bp_toast_call_err_please_try_call_by_self, Toast.LENGTH_SHORT).show();
    }
}
