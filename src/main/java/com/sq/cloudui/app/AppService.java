/*
 * Fetches the app's startup configuration and applies it. The configuration comes either from the
 * copy cached in AppInitStorage or from a network request on an IO thread. A "webUrl" extra
 * selects the document path, which loads one document and reports it to a listener handed over
 * through a static field. Otherwise the main init runs: it stores the config, language list, login
 * state, upgrade notice and document versions, then starts CMS, machine-house, agreement and push
 * setup. After a document run, mMainTaskNeedLoadByLazy makes the next main run reuse the cached
 * bean.
 */
package com.sq.cloudui.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sq.cloudui.AppConst;
import com.sq.cloudui.CloudUISdk;
import com.sq.cloudui.Log;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.api.HttpClientRequest;
import com.sq.cloudui.api.HttpRespHelper;
import com.sq.cloudui.api.IHttpRespListener;
import com.sq.cloudui.api.util.HttpResultUtil;
import com.sq.cloudui.app.bean.AppDocumentBean;
import com.sq.cloudui.app.bean.AppFuncListBean;
import com.sq.cloudui.app.bean.AppInitBean;
import com.sq.cloudui.app.bean.AppVersionBean;
import com.sq.cloudui.app.document.DocumentType;
import com.sq.cloudui.app.document.DocumentManager;
import com.sq.cloudui.app.document.MachineManager;
import com.sq.cloudui.common.GetResult;
import com.sq.cloudui.common.OnGetResultListener;
import com.sq.cloudui.http.H5UrlConst;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.pub.SystemUtils;
import com.sq.cloudui.pub.crypto.RSACryptoUtil;
import com.sq.cloudui.pub.thread.WorkUtil;
import com.sq.cloudui.ui.cms.CmsManager;
import com.sq.cloudui.ui.flutter.FlutterUiSdk;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AppService extends IntentService {

  private static final String TAG = "AppService";
  /**
   * Set true by the document path and cleared by each main run, so at most one main run after a
   * document run skips the network.
   */
  private static boolean mMainTaskNeedLoadByLazy;
  /**
   * Written by getDocumentTaskWithPreInit just before the service starts, and read and cleared by
   * the next initService.
   */
  private static OnGetResultListener<AppDocumentBean> sTempGetDocumentListener;
  /**
   * Once true it is never reset, so later intents delivered to the same instance do nothing.
   */
  private boolean mIsRunning;

  public AppService(String name) {
    super(name);
  }

  public AppService() {
    super("AppService");
  }

  /**
   * Stores the version info and posts it on the EventBus only when ApkUpgrade says an upgrade is
   * needed; a null bean is ignored.
   */
  private void parseAppUpgradeMsg(final AppVersionBean appVersionInfo) {
    if (appVersionInfo != null) {
      boolean isNeedUpgrade = ApkUpgrade.getInstance()
          .checkNeedUpgrade(getApplicationContext(), appVersionInfo);
      Log.d(TAG, " isNeedUpgrade " + isNeedUpgrade);
      if (isNeedUpgrade) {
        AppInitStorage.save("appInit_appUpgradeInfo",
            appVersionInfo);
        EventBus.getDefault().post(appVersionInfo);
      }
    }
  }

  private void parseAppFuncMsg(final AppFuncListBean appFuncList) {
  }

  /**
   * Hands the server's latest document list to DocumentManager and saves the versions for later
   * comparison.
   */
  private void parseAppDocumentMsg(final AppDocumentBean[] appDocumentList) {
    DocumentManager.getInstance().setNewestDocumentBeanList(appDocumentList);
    AppInitStorage.savaAppDocumentVersionInfoToSp(appDocumentList);
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return super.onBind(intent);
  }

  @Override
  public boolean onUnbind(Intent intent) {
    return super.onUnbind(intent);
  }

  @Override
  protected void onHandleIntent(@Nullable Intent intent) {
    initService(intent);
  }

  /**
   * The static listener is cleared before the running check, so a listener is given to at most one
   * run.
   */
  private void initService(Intent intent) {
    final OnGetResultListener<AppDocumentBean> tempGetDocumentListener = sTempGetDocumentListener;
    sTempGetDocumentListener = null;
    if (!mIsRunning) {
      mIsRunning = true;
      AppInitStorage.initSp();
      String toCheckUrl = intent.getStringExtra("webUrl");
      if (!TextUtils.isEmpty(toCheckUrl)) {
        runGetDocumentTaskWithPreInit(intent, tempGetDocumentListener);
      } else {
        runMainInitTask(intent);
      }
    }
  }

  /**
   * The lazy flag is cleared right after the request is issued. On a network fetch the callback
   * may run later, but the flag only affects the next call.
   */
  private void runMainInitTask(final Intent intent) {

    getAppInitData(mMainTaskNeedLoadByLazy, new OnGetResultListener<AppInitBean>() {
      @Override
      public void onResult(GetResult<AppInitBean> result) {
        AppInitBean appInitBean = null;
        // On success, the finally block still runs CMS init, machine and agreement checks and push
        // setup, even if processing the bean threw partway.
        if (result.isSuccess()) {
          try {
            appInitBean = result.getData();
            if (appInitBean != null) {
              AppInitStorage.setAppInitBean(appInitBean);
              List<JsonObject> discoverPageLanguageList = appInitBean.discoverPageLanguageList;
              if (discoverPageLanguageList != null) {
                AppInitStorage.saveAppLanguageConfig(discoverPageLanguageList);
              } else {
                // An empty list is saved when the server sends none, so stale language settings
                // are overwritten.
                AppInitStorage.saveAppLanguageConfig(new ArrayList<>());
              }
              // A server request to refresh the token takes priority; otherwise a logged-out state
              // is applied locally without posting an event.
              if (appInitBean.refreshUserToken) {
                LoginManager.getInstance().refreshUserTokenEndValidTime();
              } else if (!LoginManager.getInstance().isLogin()) {
                LoginManager.getInstance().handleLogoutSuccessWithoutEvent();
              }
              final AppVersionBean appVersionInfo = appInitBean.apkVersionInfo;
              final AppFuncListBean appFuncList = appInitBean.applicationFunction;
              final AppDocumentBean[] appDocumentList = appInitBean.documentList;
              parseAppUpgradeMsg(appVersionInfo);
              parseAppFuncMsg(appFuncList);
              parseAppDocumentMsg(appDocumentList);
              // Versions are saved as strings, e.g. apk version 12 gives "12"; a missing section
              // gives "".
              AppInitStorage.saveLocVersionInfo(
                  appVersionInfo != null
                      ? Integer.toString(appVersionInfo.getVersion()) : "",
                  appFuncList != null
                      ? appFuncList.getLatestVersion() : "");
            }
          } catch (Exception e) {
            e.printStackTrace();
          } finally {

            CmsManager.getInstance()
                .initAsync(appInitBean != null ? appInitBean.uiConfig : null);
            MachineManager.getInstance().requestGetMachineHouseDocument();
            checkUserAgreementDocument();
            checkInitJPush(decodeJPushAppKey(appInitBean));
          }
        } else {
          CmsManager.getInstance().initAsync(null);
          MachineManager.getInstance().requestGetMachineHouseDocument();
          checkUserAgreementDocument();
          checkInitJPush(AppInitStorage.getLocalJPushAppKey());
        }
      }
    });

    mMainTaskNeedLoadByLazy = false;
  }

  /**
   * Publishes the key through AppConst before resuming the push SDK, which may read it; the key
   * may be null.
   */
  private void checkInitJPush(String decodeJPushAppKey) {
    AppConst.setJPushAppKey(decodeJPushAppKey);
    CloudUISdk.getInstance().resumeJPushKitSdk();
  }

  /**
   * Returns null when the bean or its key is missing or decryption throws. The exception is only
   * logged.
   */
  private String decodeJPushAppKey(AppInitBean appInitBean) {
    if (appInitBean == null) {
      Log.d(TAG, "decodeJPushAppKey appInitBean is null");
      return null;
    }
    if (TextUtils.isEmpty(appInitBean.jpushAppKey)) {
      Log.d(TAG, "decodeJPushAppKey appInitBean.jpushAppKey is empty");
      return null;
    }
    try {
      return RSACryptoUtil.decryptBase64(appInitBean.jpushAppKey,
          "YOUR_RSA_PRIVATE_KEY");
    } catch (Exception e) {
      Log.d(TAG, android.util.Log.getStackTraceString(e));
    }
    return null;
  }

  private void checkUserAgreementDocument() {
    DocumentManager.getInstance().checkUpdateDocument(DocumentType.DOC_DATA_TYPE_PRIVACY_POLICY);
    DocumentManager.getInstance().checkUpdateDocument(DocumentType.DOC_DATA_TYPE_USER_AGREEMENT);
    DocumentManager.getInstance()
        .checkUpdateDocument(DocumentType.DOC_DATA_TYPE_BUY_AGREEMENT);
  }


  /**
   * The listener must be stored before start, because the service reads it from the static field
   * rather than the intent.
   */
  public static void getDocumentTaskWithPreInit(Context context, String toCheckUrl, OnGetResultListener<AppDocumentBean> listener) {
    sTempGetDocumentListener = listener;
    Bundle paramBundle = new Bundle();
    paramBundle.putString("webUrl", toCheckUrl);
    start(context, paramBundle);
  }

  private void runGetDocumentTaskWithPreInit(final Intent intent, final OnGetResultListener<AppDocumentBean> listener) {
    String webUrl = intent.getStringExtra("webUrl");
    int documentId = H5UrlConst.getDocumentTypeByUrl(webUrl);
    // Always lazy, so a cached init bean answers at once with no request.
    getAppInitData(true, new OnGetResultListener<AppInitBean>() {
      @Override
      public void onResult(GetResult<AppInitBean> result) {
        final AppInitBean appInitBean = result.getData();
        // Checks the data rather than isSuccess. A failed fetch, or a success with null data,
        // reports an error carrying the result's message.
        if (appInitBean == null) {
          if (listener != null) {
            listener.onResult(GetResult.error(result.getMsg()));
          }
        } else {
          AppInitStorage.setAppInitBean(appInitBean);
          parseAppDocumentMsg(appInitBean.documentList);
          // The listener is passed on to DocumentManager, which is responsible for calling it in
          // this branch.
          DocumentManager.getInstance().checkUpdateDocument(documentId, listener);
        }
        mMainTaskNeedLoadByLazy = true;
      }
    });
  }

  private void getAppInitData(boolean lazy,
      OnGetResultListener<AppInitBean> listener) {
    // A cached bean is delivered synchronously on the calling thread with a null message. If there
    // is no cache, or lazy is false, the network path runs.
    if (lazy) {
      AppInitBean appInitBean = AppInitStorage.getAppInitBean();
      if (appInitBean != null) {
        if (listener != null) {
          listener.onResult(GetResult.success(null, appInitBean));
        }
        return;
      }
    }
    WorkUtil.execIo(() -> getAppInitData(listener));
  }

  /**
   * Exceptions from startService are printed rather than thrown to the caller.
   */
  public static void start(Context context, Bundle paramBundle) {
    try {
      Log.d(TAG, " startAppService ");
      Intent intent = new Intent(context, AppService.class);
      intent.putExtras(paramBundle);
      context.startService(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sends the local function version, the app's version code and name as strings, and the package
   * name, so the server can decide what to return.
   */
  private void getAppInitData(final OnGetResultListener<AppInitBean> onGetResultListener) {
    Bundle paramBundle = new Bundle();
    paramBundle.putString("functionVersion", AppInitStorage.getLocFuncVersion());
    paramBundle.putString("apkVersion", "" + SystemUtils.getAppVersionCode(getApplication(), getPackageName()));
    paramBundle.putString("apkVersionName", "" + SystemUtils.getAppVersionName(getApplication(), getPackageName()));
    paramBundle.putString("packName", getPackageName());
    HttpClientRequest.getAppInitData(paramBundle, new IHttpRespListener() {
      @Override
      public void onSuccess(String result) {
        Log.d(TAG, "getAppInitData result " + result);
        // Only the "data" element of the response is mapped to AppInitBean. The full raw response
        // goes to FlutterUiSdk after the listener has run.
        JsonElement data = (JsonElement) HttpResultUtil.fromJsonNotNull(result, JsonElement.class).getData();
        AppInitBean appInitBean = JsonUtil.toBean(data, AppInitBean.class);
        if (onGetResultListener != null) {
          onGetResultListener.onResult(GetResult.success(null, appInitBean));
        }
        FlutterUiSdk.getInstance().setInitJsonData(result);
      }

      @Override
      public void onFailed(String error) {
        Log.d(TAG, "getAppInitData onFailed " + error);
        if (onGetResultListener != null) {
          onGetResultListener.onResult(GetResult.error(error));
        }
      }

      @Override
      public void onProgress(float progress) {
        HttpRespHelper.notifyResult(this, progress);
      }
    });
  }
}
