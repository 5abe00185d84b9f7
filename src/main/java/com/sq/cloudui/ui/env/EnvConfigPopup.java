/*
 * Bottom popup for editing the locally stored environment configuration: cloud environment, domain
 * names, license and member ids, server token and region code. onCreate binds the views and loads
 * the saved LocalEnvConfig; if it is not available, it fills it with the values the app is
 * currently running with. refreshUi then copies the config into the widgets. The OK button writes
 * the widgets back into that same object and compares its JSON with a freshly loaded copy. Only
 * when they differ does it save, clear login data if an identity field changed, and kill the app.
 */
package com.sq.cloudui.ui.env;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.sq.cloudui.AppConst;
import com.sq.cloudui.Log;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.common.util.LocalEnvConfig;
import com.sq.cloudui.pub.StringUtil;
import com.sq.cloudui.pub.SystemUtils;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.thirdpart.xpopup.BottomPopupViewX;
import com.sq.sdk.cloudgame.SdkConfig;

public class EnvConfigPopup extends BottomPopupViewX {
    private static final String TAG = "EnvConfigPopup";
    private SwitchCompat mSwQueryUserIdByTopDomainName;
    private RadioGroup mRadioGroup;
    private RadioButton mRadioButtonTest;
    private RadioButton mRadioButtonProTest;
    private RadioButton mRadioButtonPro;
    private TextView mBtnCancel;
    private TextView mBtnOk;
    private EditText mEtTopDomainName;
    private SwitchCompat mSwEnvGlobalEnable;
    private EditText mEtServerToken;
    private EditText mEtMemId;
    private EditText mEtMemName;
    private EditText mEtDomainName;
    private EditText mEtAppLicenseId;
    private EditText mEtReginCode;
    /**
     * Working copy shown by the popup; it and the widgets are synced only by refreshUi (config to
     * views) and the OK handler (views to config).
     */
    private LocalEnvConfig mTargetEnvConfig;

    public EnvConfigPopup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.bp_layout_env_config;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        mRadioGroup = findViewById(R.id.bp_rg_env);
        mRadioButtonTest = findViewById(R.id.bp_rb_env_test);
        mRadioButtonProTest = findViewById(R.id.bp_rb_env_yyx);
        mRadioButtonPro = findViewById(R.id.bp_rb_env_pro);
        mSwQueryUserIdByTopDomainName = findViewById(R.id.bp_sc_env_query_user_id_by_top_domain_name);
        mEtTopDomainName = findViewById(R.id.bp_et_env_top_domain_name);
        mEtAppLicenseId = findViewById(R.id.bp_et_env_applicense_id);
        mEtMemId = findViewById(R.id.bp_et_env_mem_id);
        mEtMemName = findViewById(R.id.bp_et_env_mem_name);
        mEtDomainName = findViewById(R.id.bp_et_env_domain_name);
        mEtServerToken = findViewById(R.id.bp_et_env_server_token);
        mBtnCancel = findViewById(R.id.bp_btn_env_cancel);
        mBtnOk = findViewById(R.id.bp_btn_env_ok);
        mEtReginCode = findViewById(R.id.bp_et_env_regin_code);
        mSwEnvGlobalEnable = findViewById(R.id.bp_sc_env_enable);

        // When the stored config is not available, the in-memory copy is seeded from the runtime
        // AppConst values, so the form shows what the app currently uses.
        mTargetEnvConfig = LocalEnvConfig.load();
        if (!mTargetEnvConfig.isAvailable()) {
            applyCurrEnvConfig();
        }
        refreshUi();
        initListener();
    }

    /**
     * 在不改变配置的情况下填入当前App主流程使用的环境配置
     */
    private void applyCurrEnvConfig() {
        // Only the in-memory copy changes here.
        mTargetEnvConfig.put("envEnable", LocalEnvConfig.getLazyInstance().isAvailable());
        // envName is stored as the enum constant's name(), the same form that refreshUi compares
        // against and the OK handler writes.
        mTargetEnvConfig.put("envName", AppConst.ENV.name());
        mTargetEnvConfig.put("applicenseId", AppConst.AID);
        mTargetEnvConfig.put("memId", AppConst.MEM_ID);
        mTargetEnvConfig.put("proId", AppConst.PRO_ID);
        mTargetEnvConfig.put("domainName", AppConst.getHost());
        mTargetEnvConfig.put("serverToken", AppConst.SERVER_TOKEN);
        mTargetEnvConfig.put("queryUserIdByTopDomainName", AppConst.IS_QUERY_USER_ID_BY_TOP_DOMAIN_NAME);
        mTargetEnvConfig.put("topDomainName", AppConst.TOP_DOMAIN_NAME);
        mTargetEnvConfig.put("regionCode", AppConst.REGION_CODE);
    }

    private void refreshUi() {
        mSwEnvGlobalEnable.setChecked(mTargetEnvConfig.optBoolean("envEnable"));
        // A missing envName falls back to the running environment. Any name other than NEWTEST or
        // YYX, SQC included, selects the production button.
        String envName = mTargetEnvConfig.optString("envName", AppConst.ENV.name());
        if (envName.equals(SdkConfig.CloudEnv.NEWTEST.name())) {
            mRadioGroup.check(R.id.bp_rb_env_test);
        } else if (envName.equals(SdkConfig.CloudEnv.YYX.name())) {
            mRadioGroup.check(R.id.bp_rb_env_yyx);
        } else {
            mRadioGroup.check(R.id.bp_rb_env_pro);
        }
        setEditTextItem("topDomainName", mEtTopDomainName);
        setEditTextItem("applicenseId", mEtAppLicenseId);
        setEditTextItem("memId", mEtMemId);
        // The proId key is shown in, and read back from, the field held in mEtMemName; the OK
        // handler uses the same pairing.
        setEditTextItem("proId", mEtMemName);
        setEditTextItem("domainName", mEtDomainName);
        setEditTextItem("serverToken", mEtServerToken);
        setEditTextItem("regionCode", mEtReginCode);
        mSwQueryUserIdByTopDomainName.setChecked(mTargetEnvConfig.optBoolean("queryUserIdByTopDomainName"));
    }

    private void setEditTextItem(String tagKey, EditText targetView) {
        targetView.setText(mTargetEnvConfig.optString(tagKey));
    }

    private void initListener() {
        mBtnCancel.setOnClickListener(v -> dismiss());
        // Puts the runtime values into the form without saving; storage changes only when OK
        // succeeds.
        findViewById(R.id.bp_tv_env_load_curr_config).setOnClickListener(v -> {
            applyCurrEnvConfig();
            refreshUi();
        });
        findViewById(R.id.bp_tv_env_load_local_config).setOnClickListener(v -> {
            // After reload, refreshUi overwrites the widgets, so edits typed into the form are
            // dropped.
            mTargetEnvConfig.reload();
            refreshUi();
        });
        // Save flow
        mBtnOk.setOnClickListener(v -> {
            mTargetEnvConfig.put("envEnable", mSwEnvGlobalEnable.isChecked());
            int id = mRadioGroup.getCheckedRadioButtonId();
            // Any other checked id, including -1 when no button is checked, saves SQC.
            if (id == R.id.bp_rb_env_test) {
                mTargetEnvConfig.put("envName", SdkConfig.CloudEnv.NEWTEST.name());
            } else if (id == R.id.bp_rb_env_yyx) {
                mTargetEnvConfig.put("envName", SdkConfig.CloudEnv.YYX.name());
            } else {
                mTargetEnvConfig.put("envName", SdkConfig.CloudEnv.SQC.name());
            }
            putTempEditTextItem("topDomainName", mEtTopDomainName);
            putTempEditTextItem("applicenseId", mEtAppLicenseId);
            putTempEditTextItem("serverToken", mEtServerToken);
            putTempEditTextItem("memId", mEtMemId);
            putTempEditTextItem("proId", mEtMemName);
            putTempEditTextItem("domainName", mEtDomainName);
            putTempEditTextItem("regionCode", mEtReginCode);
            mTargetEnvConfig.put("queryUserIdByTopDomainName", mSwQueryUserIdByTopDomainName.isChecked());
            // Change detection compares serialized JSON. An unchanged form only shows a toast and
            // skips saving, logout and the process kill.
            String nowConfigJsonText = mTargetEnvConfig.getSourceDataJson();
            LocalEnvConfig savedEnvConfig = LocalEnvConfig.load();
            if (!savedEnvConfig.getSourceDataJson().equals(nowConfigJsonText)) {
                if (mTargetEnvConfig.save()) {
                    // Login data is cleared only after a successful save, and only if an identity
                    // field differs from the previously stored config.
                    if (isNeedCleanLoginInfo(savedEnvConfig, mTargetEnvConfig)) {
                        // env data name-space changes cause clean login data
                        LoginManager.getInstance().handleLogoutSuccessWithoutEvent();
                    }
                    // The process is killed after every successful save, whether or not login data
                    // was cleared.
                    SystemUtils.killApp();
                } else {
                    ToastUtils.show("保存环境配置失败");
                }
            } else {
                ToastUtils.show("环境配置未改变");
                Log.d(TAG, "ignore save env config");
            }
        });
    }

    /**
     * Returns true when any of topDomainName, applicenseId, memId or domainName differs. Changing
     * only envName, serverToken, proId or regionCode keeps the login. For example, memId "100"
     * stored and "101" entered gives true. TextUtils.equals treats two nulls as equal, so a field
     * absent from both configs counts as unchanged.
     */
    private static boolean isNeedCleanLoginInfo(LocalEnvConfig savedConfig, LocalEnvConfig targetConfig) {
        if (null == savedConfig || null == targetConfig) {
            return false;
        }
        if (!TextUtils.equals(savedConfig.optString("topDomainName"), targetConfig.optString("topDomainName"))) {
            return true;
        }
        if (!TextUtils.equals(savedConfig.optString("applicenseId"), targetConfig.optString("applicenseId"))) {
            return true;
        }
        if (!TextUtils.equals(savedConfig.optString("memId"), targetConfig.optString("memId"))) {
            return true;
        }
        return !TextUtils.equals(savedConfig.optString("domainName"), targetConfig.optString("domainName"));
    }

    private void putTempEditTextItem(String configEnumKey, EditText targetView) {
        // The field's text goes through StringUtil.toStringIfEmpty, with null passed as the value
        // for empty input.
        mTargetEnvConfig.put(configEnumKey, StringUtil.toStringIfEmpty(targetView.getText(), null));
    }
}
