/*
 * Serves as the abstract base Application: subclasses supply the debug flag and the environment
 * name that drive SDK and HTTP setup. attachBaseContext keeps static references to the app and its
 * unwrapped context and wraps the context for language. It also sets up the WebView data directory
 * for each process. onCreate then runs initSdk, which initializes channel, network, reporting,
 * permission, dialog and cloud SDK modules, and registers activity callbacks for the coverage
 * detector. The current language tag is tracked so that a language change closes an open cloud
 * player activity.
 */
package com.sq.cloudui.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sq.cloudui.AppConst;
import com.sq.cloudui.ChannelManager;
import com.sq.cloudui.LibBase;
import com.sq.cloudui.Log;
import com.sq.cloudui.api.HttpApis;
import com.sq.cloudui.cloud.CloudSdkEngine;
import com.sq.cloudui.pub.ActivityKit;
import com.sq.cloudui.pub.Dialogs;
import com.sq.cloudui.pub.storage.LocalStorage;
import com.sq.cloudui.saas.SaasAssistant;
import com.sq.cloudui.secure.SecuritySentry;
import com.sq.cloudui.ui.permission.PermissionUiModule;
import com.sq.cloudui.util.LanguageUitls;
import com.sq.ireport.IReportFactory;
import com.sq.sdk.cloudgame.CloudSdkSuper;
import com.sq.sdk.cloudgame.SdkConfig;
import com.sq.sdk.cloudgame.ui.CloudPlayerActivity;

public abstract class SQApplication extends Application {

  private static final String TAG = "BPApplication";
  /**
   * Assigned in attachBaseContext, before onCreate, so getAppContext is usable as soon as the base
   * context is attached.
   */
  private static SQApplication mApp;
  private static Context mOriginBaseContext;
  private String mCurrentLanguageTag;
  private boolean mIsInitReportLib;

  public static SQApplication getAppContext() {
    return mApp;
  }

  public static Context getOriginBaseContext() {
    return mOriginBaseContext;
  }

  /**
   * delayNotify is called on pause, and removeNotify on the next create or resume, so moving
   * between this app's own activities calls removeNotify after delayNotify.
   */
  private class BaseAppLifecycleActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
      SecuritySentry.getInstance().getCoverageUIDetector().removeNotify();
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
      SecuritySentry.getInstance().getCoverageUIDetector().removeNotify();

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
      SecuritySentry.getInstance().getCoverageUIDetector().delayNotify(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity,
        @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
  }

  /**
   * getEnv is resolved once and used for both the cloud SDK environment and the HTTP config.
   * ChannelManager is initialized first because the report setup below reads its keys and channel.
   */
  private void initSdk() {
    Log.d(TAG, " asyncInit ");
    ChannelManager.init(this);
    final String env = getEnv();
    SdkConfig.CloudEnv sdkEnv = CloudSdkEngine.getInstance().getEnv(env);

    AppConst.setCloudEnv(sdkEnv, "main");
    HttpApis.getInstance().setHttpConfig(env, getAppContext().isDebug());

    // 初始化saas服务
    SaasAssistant.init();

    LibBase.init(this);

    // Pre-init always runs, but full report init waits until the stored privacy-agreement flag is
    // true. Otherwise initReportLib must be called later.
    preInitReportLib();
    boolean agree = LocalStorage.getDefault() .getBoolean("KEY_GUIDE_AGREE_USER_PRIVACY", false);
    if (agree) {
      initReportLib();
    }
    PermissionUiModule.init(this, isDebug());
    Dialogs.init(this);

    registerActivityLifecycleCallbacks(new BaseAppLifecycleActivityCallbacks());
    CloudSdkSuper.onAppCreate(this,true);
    
  }

  /**
   * On Android P and later, WebView data directories must differ between processes, so non-main
   * processes get a suffix built from their process name. Only the main process sets debugging.
   * Any Throwable is swallowed so startup continues.
   */
  private void initWebView(Context ctx) {
    try {
      String processName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
          ? Application.getProcessName() : ctx.getApplicationInfo().processName;
      String currPackageName = ctx.getPackageName();
      if (!currPackageName.equals(processName)) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          int i = processName.lastIndexOf(currPackageName);
          if (i != -1 && i < processName.length()) {
            WebView.setDataDirectorySuffix(processName.substring(i + 1).replace(":", ""));
          }
        }
      } else {
        WebView.setWebContentsDebuggingEnabled(isDebug());
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }

  }

  /**
   * The analytics key, channel and auto page collection are added only when a key is configured;
   * the debug flag is always sent.
   */
  private void preInitReportLib() {
    Bundle paramsBundle = new Bundle();
    String umAppKey = ChannelManager.getUmAppKey();
    if (!TextUtils.isEmpty(umAppKey)) {
      paramsBundle.putString("um_app_key", umAppKey);
      paramsBundle.putString("app_channel", ChannelManager.getSubChannel());
      paramsBundle.putBoolean("um_auto_collect_page", true);
    }
    paramsBundle.putBoolean("debug", isDebug());
    IReportFactory.getInstance().preInit(this, paramsBundle);
  }

  @Override
  protected void attachBaseContext(Context base) {
    mApp = this;
    mOriginBaseContext = base;
    super.attachBaseContext(LanguageUitls.attachMultiContext(base));
    initWebView(base);
  }

  /**
   * Idempotent: the flag is set only after init returns without throwing, so a failed attempt can
   * be retried.
   */
  public void initReportLib() {
    if (mIsInitReportLib) {
      return;
    }
    try {
      Log.d(TAG, " initBugly ");
      Bundle paramsBundle = new Bundle();
      paramsBundle.putBoolean("debug", isDebug());
      if (ChannelManager.isUseBugly()) {
        paramsBundle.putString("bugly_aid", AppConst.BUGLY_AID);
        paramsBundle.putString("app_version", "2.0.77");
        paramsBundle.putString("app_channel", ChannelManager.getSubChannel());
      }
      IReportFactory.getInstance().init(getApplicationContext(), paramsBundle);
      mIsInitReportLib = true;
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * mCurrentLanguageTag is null until onCreate sets it, so any change before then counts as new. A
   * changed tag finishes the current activity only if it is a CloudPlayerActivity.
   */
  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    String languageTag = newConfig.locale.toLanguageTag();

    if (!languageTag.equals(mCurrentLanguageTag)) {
      Activity currentActivity = ActivityKit.getInstance().getCurrentActivity();
      if (currentActivity instanceof CloudPlayerActivity) {
        currentActivity.finish();
      }
    }

    mCurrentLanguageTag = languageTag;

  }

  @Override
  public void onCreate() {
    super.onCreate();
    initSdk();

    mCurrentLanguageTag = getResources().getConfiguration().locale.toLanguageTag();

    Log.d(TAG, " onCreate " + mApp + Build.VERSION.SDK_INT);
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
  }

  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
  }

  public abstract boolean isDebug();

  public abstract String getEnv();

}
