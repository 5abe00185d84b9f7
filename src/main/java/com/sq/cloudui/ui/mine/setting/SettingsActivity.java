/*
 * Settings screen that shows the app version and offers update check, logout and account removal.
 * Logout goes through LoginManager and closes the screen on success. Account removal first asks
 * for confirmation in a dialog, then sends latitude and longitude strings through mPresenter.
 * onRemoveAccountResult reports the outcome in a toast and closes the screen when the code is 200.
 * controlFunctionEnable runs last in initView as a hook that does nothing here.
 */
package com.sq.cloudui.ui.mine.setting;

import android.Manifest;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.app.ApkUpgrade;
import com.sq.cloudui.base.BaseMvpActivity;
import com.sq.cloudui.pub.LocationUtil;
import com.sq.cloudui.pub.PermissionResultLauncher;
import com.sq.cloudui.pub.StringUtil;
import com.sq.cloudui.pub.SystemUtils;
import com.sq.cloudui.ui.mine.setting.contract.SettingsContract;
import com.sq.cloudui.ui.mine.setting.presenter.SettingsPresenter;
import com.sq.cloudui.wiget.SimpleTitleBar;
import com.sq.cloudui.wiget.dialog.MessDialog;

public class SettingsActivity extends BaseMvpActivity<SettingsPresenter> implements SettingsContract.View {
    private SimpleTitleBar mSimpleTitleBar;
    private LinearLayout mLlCurrentVersion;
    private TextView mTvCurrentVersion;
    private LinearLayout mLlCheckUpdate;
    private TextView mTvLoginOut;
    //账号注销
    private View mItemAccountRemove;
    /**
     * Created when the activity is constructed. removeAccountAction calls this instance, while
     * createPresenter builds a separate one for the base class.
     */
    private SettingsPresenter mPresenter = new SettingsPresenter(this);

    @Override
    protected int getLayout() {
        return R.layout.bp_activity_settings;
    }

    @Override
    protected void initView(ViewGroup viewGroup) {
        mSimpleTitleBar = findViewById(R.id.bp_settings_title_bar);
        mLlCurrentVersion = findViewById(R.id.llCurrentVersion);
        mTvCurrentVersion = findViewById(R.id.tvCurrentVersion);
        mLlCheckUpdate = findViewById(R.id.llCheckUpdate);
        mTvLoginOut = findViewById(R.id.tvLoginOut);
        mItemAccountRemove = findViewById(R.id.bp_item_account_remove);
        mSimpleTitleBar.setBackIconClickListener(v -> finish());
        // Logout is enabled only while LoginManager reports a logged-in user. The state is read
        // once here and is not updated if login changes while the screen is open.
        if (LoginManager.getInstance().isLogin()) {
            mTvLoginOut.setEnabled(true);
        } else {
            mTvLoginOut.setEnabled(false);
        }
        mTvCurrentVersion.setText(SystemUtils.getAppVersionName(getApplication(), getPackageName()));
        mLlCheckUpdate.setOnClickListener(v -> ApkUpgrade.getInstance().checkVersionUpgrade(this));
        mTvLoginOut.setOnClickListener(v -> loginOutClickAction(v));

        //账号注销功能
        mItemAccountRemove.setOnClickListener((v) -> {
            // Removal starts only from the confirm button; the cancel button runs an empty
            // handler.
            new MessDialog.Builder(this)
                    .setTitleIcon(R.mipmap.bp_icon_warning_tip)
                    .setTitle(R.string.bp_dialog_title_safety_reminder)
                    .setMessage(R.string.bp_dialog_msg_remove_account_msg_tip)
                    .setCancelButton(R.string.bp_dialog_ui_cancel, (dialogInterface, i) -> {
                    })
                    .setConfirmButton(R.string.bp_dialog_ui_ok, (dialogInterface, i) -> removeAccountAction())
                    .show();
        });

        // Called after every view is bound, so an override can rely on all the fields being set.
        controlFunctionEnable();
    }

    private void loginOutClickAction(View view) {
        LoginManager.getInstance().logout((success, message) -> {
            // The logout callback can arrive after the screen has started closing, so it returns
            // early instead of touching a finishing activity.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (success) {
                Toast.makeText(this, R.string.bp_toast_user_logout, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // A non-empty message from LoginManager is shown as is; otherwise the generic
                // logout-failure string is used.
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.bp_toast_user_logout_fail_tip, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public SettingsPresenter createPresenter() {
        return new SettingsPresenter(this);
    }

    /**
     * Empty hook, left protected so subclasses can enable or hide items once initView has bound
     * the views.
     */
    protected void controlFunctionEnable() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void openLog() {

    }


    @Override
    public void onRemoveAccountResult(int code, String msg) {
        if (200 == code) {
            Toast.makeText(this, getString(R.string.bp_toast_remove_account_success), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // An empty msg is replaced by the generic fail string. For example, code 500 with no
            // message shows the result label, then "：500,", then that fail string.
            String message = StringUtil.toStringIfEmpty(msg, getString(R.string.bp_ui_fail));
            Toast.makeText(this, getString(R.string.bp_toast_remove_account_result) + "：" + code + "," + message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 注销账号功能操作
     */
    private void removeAccountAction() {
        String[] needPermissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        Bundle bundle = new Bundle();
        // A location is read only when both location permissions are already granted. Otherwise
        // "0" is sent for both values, and no permission is requested here.
        if (PermissionResultLauncher.hasPermissions(this, needPermissions)) {
            Location location = LocationUtil.getLastLocation(this);
            // With no last known location, both values fall back to 0.0, which String.valueOf
            // turns into "0.0" rather than the "0" sent without permission.
            if (location == null) {
                location = new Location("GPS");
                location.setLatitude(0);
                location.setLongitude(0);
            }
            //位置授权
            bundle.putString("latitude", String.valueOf(location.getLatitude()));
            bundle.putString("longitude", String.valueOf(location.getLongitude()));
            mPresenter.removeAccount(bundle);
        } else {
            //无位置授权
            bundle.putString("latitude", "0");
            bundle.putString("longitude", "0");
            mPresenter.removeAccount(bundle);
        }
    }
}
