/*
 * Routes navigation requests to the app's screens. Most entry points first check LoginManager and
 * send logged-out users to startLoginActivity. They then do one of four things: start an Activity
 * with NEW_TASK and NO_ANIMATION flags, give CompositeManager a fragment factory, show a popup, or
 * open a FlutterUiSdk route when a feature switch is on. The methods share no mutable state apart
 * from the TAG constant, and several call each other: the login fallback, the Flutter launcher and
 * the two web view overloads.
 */
package com.sq.cloudui.pub;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sq.cloudui.Log;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.app.bean.AppDocumentBean;
import com.sq.cloudui.app.document.DocumentManager;
import com.sq.cloudui.fetch.FetchRecordFragment;
import com.sq.cloudui.http.H5UrlConst;
import com.sq.cloudui.thirdpart.xpopup.XPopupDialogHelper;
import com.sq.cloudui.ui.auth.AuthDeviceManagerUiComponent;
import com.sq.cloudui.ui.auth.DeviceAuthorizedFragment;
import com.sq.cloudui.ui.auth.DeviceShareHelper;
import com.sq.cloudui.ui.auth.activity.MyDeviceActivity;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.ui.composite.CompositeManager;
import com.sq.cloudui.ui.filesync.UploadAppActivity;
import com.sq.cloudui.ui.flutter.FlutterUiSdk;
import com.sq.cloudui.ui.login.activity.LoginActivity;
import com.sq.cloudui.ui.manager.MachineManagerFragment;
import com.sq.cloudui.ui.manager.util.MachineManagerUtil;
import com.sq.cloudui.ui.mine.feedback.FeedbackActivity;
import com.sq.cloudui.ui.mine.messcenter.MessageCenterFragment;
import com.sq.cloudui.ui.mine.mydevice.MyMachineListFragment;
import com.sq.cloudui.ui.mine.setting.SettingsActivity;
import com.sq.cloudui.ui.permission.PermissionManagerActivity;
import com.sq.cloudui.ui.redeemcode.ActivateRedeemCodeFragment;
import com.sq.cloudui.ui.scan.QrCodeActivity;
import com.sq.cloudui.ui.web.WebViewActivity;

/**
 * 主要提供跨界面跳转的封装
 */
public final class IntentUtils {

    /**
     * Used both with the app's Log wrapper and with android.util.Log in startAppLaunchActivity.
     */
    private static final String TAG = "IntentUtils";

    /**
     * 跳转到激活兑换码界面
     */
    public static void startActivateRedeemCodePage(final Context context, final TransferArguments paramsTransfer) {
        // A logged-out user goes to login with an empty bundle, so paramsTransfer is dropped
        // rather than carried into the login screen.
        if (!LoginManager.getInstance().isLogin()) {
            startLoginActivity(context, new Bundle());
            return;
        }
        // The fragment is built lazily by the supplier. The redeem arguments reach it only through
        // newInstance, while CompositeManager receives an empty bundle.
        CompositeManager.getInstance().startActivity(context, new Bundle(), ActivateRedeemCodeFragment.class.getName(),
                () -> com.sq.cloudui.ui.redeemcode.ActivateRedeemCodeFragment.newInstance(paramsTransfer));
    }

    /**
     * 启动授权页面
     *
     * @param context
     * @param userPhoneId
     */
    public static void startAuthorizedActivity(Context context, String userPhoneId) {
        // Unlike the other guarded entries, a logged-out caller gets no login redirect; the call
        // just does nothing.
        if (!LoginManager.getInstance().isLogin()) {
            return;
        }
        // The same bundle goes to CompositeManager and is captured by the factory, so
        // "userPhoneId" reaches the fragment through newInstance.
        final Bundle bundle = new Bundle();
        bundle.putString("userPhoneId", userPhoneId);
        CompositeManager.getInstance().startActivity(context, bundle, DeviceAuthorizedFragment.class.getName(),
                () -> DeviceAuthorizedFragment.newInstance(bundle));
    }

    /**
     * 启动文档页面
     *
     * @param context
     * @param docId
     * @param webUrl
     */
    public static void startDocumentWebView(Context context, int docId, String webUrl) {
        // The cached document wins only when it exists with both a non-empty title and content.
        // For example, a cached entry with a title but empty content falls through to loading
        // webUrl.
        final AppDocumentBean docBean = DocumentManager.getInstance().getLocalDetailDocumentBean(docId);
        if (docBean != null && !TextUtils.isEmpty(docBean.title) && !TextUtils.isEmpty(docBean.content)) {
            // The title and content become an HTML string, which is handed to the title/html
            // overload below instead of a URL.
            final String html = HtmlTemplateMan.getInstance().wrapBreakLineHtmlIfNeed(docBean.title, docBean.content);
            IntentUtils.startWebViewActivity(context, docBean.title, html);
        } else {
            final Bundle extras = new Bundle();
            extras.putString("webUrl", webUrl);
            IntentUtils.startWebViewActivity(context, extras);
        }

    }

    /**
     * 打开常见问题界面
     *
     * @param context   上下文
     * @param bundle    各种参数
     * @param titleName 显示的标题文字
     */
    public static void startFaqActivity(final Context context, Bundle bundle, String titleName) {
        // A caller's bundle is changed in place, and any existing "title", "webUrl" or
        // "showLoadingView" values are overwritten.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("title", titleName);
        bundle.putString("webUrl", H5UrlConst.FAQ_URL);
        bundle.putBoolean("showLoadingView", true);
        IntentUtils.startWebViewActivity(context, bundle);

    }

    /**
     * 进入意见反馈入口
     * 进入意见反馈界面
     *
     * @param context
     */
    public static void startFeedbackActivity(final Context context, Bundle bundle) {
        if (!LoginManager.getInstance().isLogin()) {
            startLoginActivity(context, new Bundle());
            return;
        }
        // The switch is checked only after the login guard. When it is on, the bundle is ignored
        // and the Flutter route opens instead.
        if (FlutterUiSdk.getInstance().getFeatureSwitch().enableFeedbackPage) {
            startFlutterActivity(context, "/myuserfeedback");
            return;
        }
        Intent i = new Intent(context, FeedbackActivity.class);
        // setFlags replaces any existing flags and addFlags then ORs in NO_ANIMATION. NEW_TASK is
        // required whenever the context is not an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The bundle must be non-null for the extras to be copied.
        i.putExtras(bundle);
        context.startActivity(i);
    }


    /**
     * 进入取件记录入口
     * 进入取件记录入口
     *
     * @param context
     */
    public static void startFetchRecordActivity(final Context context, Bundle bundle) {

        if (!LoginManager.getInstance().isLogin()) {
            startLoginActivity(context, new Bundle());
            return;
        }
        CompositeManager.getInstance().startActivity(context, bundle, FetchRecordFragment.class.getName(),
                () -> FetchRecordFragment.newInstance(bundle));
    }

    /**
     * 启动Flutter相应界面
     *
     * @param route 路由,如: "/buy_goods"
     */
    public static void startFlutterActivity(Context context, String route) {
        // Every route opened through this method requires login. startSettingsActivity and
        // startUserFeedBackActivity call FlutterUiSdk directly and skip this guard.
        if (!LoginManager.getInstance().isLogin()) {
            startLoginActivity(context, new Bundle());
            return;
        }
        FlutterUiSdk.getInstance().startFlutterActivity(context, route);
    }

    /**
     * 进行充值
     *
     * @param userPhoneId 云手机ID
     */
    public static void startFlutterActivityRecharge(Context context, String userPhoneId) {
        // Builds a relative route with encoded query parameters. For example, userPhoneId "abc"
        // gives "/buy_goods?type=recharge&userPhoneId=abc", and the login check is then applied by
        // startFlutterActivity.
        Uri uri = Uri.parse("/buy_goods");
        String url = uri
                .buildUpon()
                .appendQueryParameter("type", "recharge")
                .appendQueryParameter("userPhoneId", userPhoneId)
                .build()
                .toString();
        startFlutterActivity(context, url);
    }


    /**
     * 启动外链
     */
    public static void startLinkViewActivity(String link) {
        // The implicit VIEW intent lets the system pick a handler by the URI's scheme. If no app
        // can handle it, startActivity throws ActivityNotFoundException, which this method does
        // not catch.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(link);
        intent.setData(uri);
        // NEW_TASK is needed because the launch uses the application context, not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SQApplication.getAppContext().startActivity(intent);
    }

    /**
     * 打开登录界面
     *
     * @param context
     * @param bundle
     */
    public static void startLoginActivity(final Context context, Bundle bundle) {
        // A null context falls back to the application context, so login can be opened from code
        // with no Activity at hand.
        Context mContext = context;
        if (mContext == null) {
            mContext = SQApplication.getAppContext();
        }
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With SINGLE_TOP, an existing LoginActivity on top of its task receives the intent
        // instead of a second copy being stacked, since many methods redirect here.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * 跳转到 云机管理页面
     *
     * @param context         上下文
     * @param paramsTransfers 参数
     */
    public static void startMachineManagerPage(final Context context, final TransferArguments paramsTransfers) {
        // Same guard as the other pages: an empty bundle is sent to login, and the transfer
        // arguments only reach the fragment factory.
        if (!LoginManager.getInstance().isLogin()) {
            startLoginActivity(context, new Bundle());
            return;
        }

        CompositeManager.getInstance().startActivity(context, new Bundle(), MachineManagerFragment.class.getName(),
                () -> MachineManagerFragment.newInstance(paramsTransfers));
    }

    /**
     * 跳转到管理分享设备界面
     *
     * @param context
     * @param deviceMachine
     */
    public static void startManagerSharingDevicePage(Context context, DeviceMachine deviceMachine) {

        // No login check is made. The component is shown as a full-screen popup over the current
        // screen rather than as a new Activity.
        XPopupDialogHelper.getInstance().showFullScreenViewPopup(context, new AuthDeviceManagerUiComponent(context, deviceMachine));
    }


    /**
     * 进入消息中心入口
     *
     * @param context
     */
    public static void startMessageCenterActivity(final Context context, Bundle bundle) {
        // Unlike most guards, the caller's bundle is forwarded to the login screen.
        if (!LoginManager.getInstance().isLogin()) {
            startLoginActivity(context, bundle);
            return;
        }
        // The constructor reference builds the fragment with no arguments; only CompositeManager
        // receives the bundle.
        CompositeManager.getInstance().startActivity(context, bundle, MessageCenterFragment.class.getName(),
                MessageCenterFragment::new);
    }

    /**
     * 进入全部设备列表入口
     *
     * @param context
     * @param bundle
     */
    public static void startMyDeviceListActivity(final Context context, Bundle bundle) {
        // The bundle is normalised before the login check, so the login redirect and the lambda
        // both see a non-null bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }

        if (!LoginManager.getInstance().isLogin()) {
            startLoginActivity(context, bundle);
            return;
        }

        // A separate final local is needed because the bundle parameter may be reassigned above,
        // and a lambda can only capture effectively final locals.
        final Bundle args = bundle;
        // The navigation sits in the lambda, which runs only when the password-check helper
        // invokes it.
        MachineManagerUtil.checkShowVerifyOperatePasswordOnEnterAllDevicePage(context, bundle, () -> {
            Log.d(TAG, "startMyDeviceListActivity " + args);
            // Overwrites any "page" value the caller supplied with the device-list fragment's
            // class name.
            args.putString("page", MyMachineListFragment.class.getName());
            Intent intent = new Intent(context, MyDeviceActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtras(args);
            context.startActivity(intent);
        });


    }

    /**
     * 启动其他APP
     *
     * @param otherPackage
     */
    public static void startOtherAppLaunchActivity(final Context context, String otherPackage) {

        try {
            PackageManager packageManager = context.getPackageManager();
            // A null result means the package has no launch intent, which leads to the "not found"
            // toast plus the package name.
            Intent intent = packageManager.getLaunchIntentForPackage(otherPackage);
            if (intent != null) {
                // setPackage limits resolution of the intent to the requested package.
                intent.setPackage(otherPackage);
                context.startActivity(intent);
            } else {
                ToastUtils.show(context.getString(R.string.bp_ui_un_find) + otherPackage);
            }
        } catch (Exception e) {
            // Any failure while resolving or starting the intent is logged and shown as an "open
            // failed" toast, so the exception never reaches the caller.
            e.printStackTrace();
            ToastUtils.show(context.getString(R.string.bp_ui_open_fail) + otherPackage);
        }


    }

    /**
     * 手机权限管理
     */
    public static void startPermissionManagerActivity(final Context context, Bundle bundle) {
        if (!LoginManager.getInstance().isLogin()) {
            startLoginActivity(context, new Bundle());
            return;
        }
        Intent intent = new Intent(context, PermissionManagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 跳转到二维码扫描界面
     *
     * @param context
     * @param bundle
     * @param onScanListener 扫描结果回调
     */
    public static void startQrScanActivity(final Context context, Bundle bundle, QrCodeActivity.OnScanListener onScanListener) {
        // A null bundle becomes an empty one before it is passed to QrCodeActivity.
        bundle = bundle == null ? new Bundle() : bundle;

        QrCodeActivity.startActivity(context, bundle, onScanListener);
    }

    /**
     * Opens a single-shot scanner, since KEY_IS_CONTINUOUS is false, and hands the decoded text to
     * DeviceShareHelper.
     */
    public static void startQrScanActivityForShareDevice(final Context context) {
        Bundle qrScanBundle = new Bundle();
        qrScanBundle.putString("KEY_TITLE", context.getString(R.string.bp_ui_scan_scan));
        qrScanBundle.putBoolean("KEY_IS_CONTINUOUS", false);
        startQrScanActivity(context,
                qrScanBundle,
                rawResult -> {
                    Log.i(TAG, "toolbar scan result:" + rawResult.getText());
                    DeviceShareHelper.getInstance().handleScanQrResult(context, rawResult.getText());
                });
    }

    /**
     * 启动设置页面
     *
     * @param context
     * @param bundle
     */
    public static void startSettingsActivity(final Context context, Bundle bundle) {
        // No login check is made here; the Flutter settings route goes straight to FlutterUiSdk
        // and bypasses startFlutterActivity's guard.
        if (FlutterUiSdk.getInstance().getFeatureSwitch().enableSettingPage) {
            FlutterUiSdk.getInstance().startFlutterActivity(context, "/mysetting");
            return;
        }
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 启动上传app页面
     *
     * @param context
     * @param bundle
     */
    public static void startUploadAppsActivity(Context context, Bundle bundle) {
        // The bundle must be non-null, because toString is called on it before the intent is
        // built.
        Log.i(TAG, "startUploadAppsActivity " + bundle.toString());
        Intent intent = new Intent(context, UploadAppActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 用户反馈,Flutter页面
     *
     * @param context 上下文
     */
    public static void startUserFeedBackActivity(Context context) {
        // Opens the same route as startFeedbackActivity's Flutter branch, but without its login
        // check or feature switch.
        FlutterUiSdk.getInstance().startFlutterActivity(context, "/myuserfeedback");
    }


    /**
     * 启动webview的activity
     *
     * @param context 上下文
     * @param bundle  其他参数，主要存放标题，url等信息
     */
    public static void startWebViewActivity(final Context context, final Bundle bundle) {
        // Passes null for the html, which sets this overload apart from the title/html one that
        // passes inline content.
        WebViewActivity.startActivity(context, bundle, null);
    }


    /**
     * 启动自身应用
     */
    public void startAppLaunchActivity(Context context) {
        // The instance form delegates with killCurrentApp false, so the current process is left
        // running.
        startAppLaunchActivity(context, false);
    }

    /**
     * 启动自身应用
     */
    public static void startAppLaunchActivity(Context mContext, boolean killCurrentApp) {

        try {
            PackageManager packageManager = mContext.getPackageManager();
            Intent intent = packageManager
                    .getLaunchIntentForPackage(mContext.getPackageName());

            if (intent != null) {
                // CLEAR_TASK takes effect only together with NEW_TASK. The pair starts the app's
                // launcher entry in a fresh task and removes the activities already in it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                mContext.startActivity(intent);

                // killApp runs only after startActivity has been requested, so the relaunch is
                // already handed to the system first.
                if (killCurrentApp) {
                    SystemUtils.killApp();
                }

            } else {
                android.util.Log.w(TAG, "can not find launch activity for this app");
            }
        } catch (Exception e) {
            // Failures are only printed, so the caller gets no signal that the relaunch did not
            // happen.
            e.printStackTrace();
        }

    }

    /**
     * 启动webview的activity
     *
     * @param context 上下文
     * @param title   显示的标题文字
     * @param html    主要数据，html富文本
     */
    public static void startWebViewActivity(final Context context, final String title, final String html) {

        // Only the title goes into the bundle; the html content is passed to WebViewActivity as a
        // separate argument.
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        WebViewActivity.startActivity(context, bundle, html);

    }
}
