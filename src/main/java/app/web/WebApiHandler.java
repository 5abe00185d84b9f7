/*
 * Turns bridge requests into Android actions and answers each with one JSON string: opening URLs
 * and store pages, launching, installing and uninstalling apps, querying installed packages,
 * deleting files, and starting or stopping downloads. Every public method ends in answer or fail.
 * These build the reply with DownloadRequest.replyTo or DownloadRequest.error and push it through
 * sendToWeb before returning it. Actions that open another screen share startActivity, and package
 * queries all go through the AppManager singleton.
 */
package app.web;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.blankj.utilcode.util.BarUtils;
import com.cloud.web.QuickWeb;
import com.cloud.web.market.LocalApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

import app.core.BrowserResolver;
import app.pkg.AppManager;
import download.DownloadManager;
import message.DownloadRequest;

/**
 * Carries out the bridge's actions (QuickWebInterface). Each action answers with the request
 * echoed plus code/msg/data; the answer goes to the page through window.JsBridge and is also
 * returned to postMessage. Params used: url, pkgName, pkgNames (array), filePath, tag,
 * containsSystemApp.
 */
public class WebApiHandler {
    /**
     * Gives the Context for activities and package queries, and receives every reply through
     * callJavascript.
     */
    private final QuickWeb quickWeb;

    public WebApiHandler(QuickWeb quickWeb) {
        this.quickWeb = quickWeb;
    }

    private Context context() {
        return quickWeb.getContext();
    }

    /**
     * data is null, a JSONObject, a JSONArray or an int, depending on the action.
     */
    private String answer(DownloadRequest request, Object data) {
        String json = DownloadRequest.replyTo(request, data).json.toString();
        sendToWeb(json);
        return json;
    }

    private String fail(DownloadRequest request, String msg) {
        String json = DownloadRequest.error(request, msg).json.toString();
        sendToWeb(json);
        return json;
    }

    /**
     * The context may not be an Activity, and starting an activity from a non-activity context
     * needs FLAG_ACTIVITY_NEW_TASK. Any exception, such as ActivityNotFoundException when nothing
     * handles the intent, becomes a fail reply whose msg is the exception message, which can be
     * null.
     */
    private String startActivity(DownloadRequest request, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context().startActivity(intent);
            return answer(request, null);
        } catch (Exception e) {
            return fail(request, e.getMessage());
        }
    }

    /**
     * Copies the fields the page reads. The icon Drawable is not included.
     */
    private static JSONObject toJson(LocalApp app) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appName", app.getAppName());
        json.put("pkgName", app.getPkgName());
        json.put("versionName", app.getVersionName());
        json.put("versionCode", app.getVersionCode());
        json.put("systemApp", app.isSystemApp());
        return json;
    }

    /**
     * Both answer and fail call this, so each reply reaches the page even when the caller of an
     * action ignores the returned string.
     */
    public void sendToWeb(String json) {
        quickWeb.callJavascript(json);
    }

    public String openUrl(DownloadRequest request) {
        String url = request.getParams().optString("url");
        if (TextUtils.isEmpty(url)) {
            return fail(request, "url is empty");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ComponentName browser = BrowserResolver.resolveDefaultBrowser();
        // Without a resolved default browser the intent stays implicit, and the system picks the
        // handler.
        if (browser != null) {
            intent.setComponent(browser);
        }
        return startActivity(request, intent);
    }

    public String openInPlayStore(DownloadRequest request) {
        String pkgName = request.getParams().optString("pkgName");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName))
                .setPackage("com.android.vending");
        // First tries the Play Store app through the market scheme. If no activity on the device
        // handles that intent, it falls back to the web details URL with the same id.
        if (intent.resolveActivity(context().getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
        }
        return startActivity(request, intent);
    }

    public String launchApp(DownloadRequest request) {
        String pkgName = request.getParams().optString("pkgName");
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(pkgName);
        // getLaunchIntentForPackage gives null both for a missing package and for one without a
        // launcher activity, so both get the "app not installed" reply.
        if (intent == null) {
            return fail(request, "app not installed: " + pkgName);
        }
        return startActivity(request, intent);
    }

    public String startDownload(DownloadRequest request) {
        String url = request.getParams().optString("url");
        if (TextUtils.isEmpty(url)) {
            return fail(request, "url is empty");
        }
        // Only the url is passed on; the other arguments are null and 0. The success reply is sent
        // as soon as onDownloadStart returns, whatever happens to the download afterwards.
        new DownloadStarter(quickWeb, request).onDownloadStart(url, null, null, null, 0);
        return answer(request, null);
    }

    public String notImplemented(DownloadRequest request) {
        return fail(request, "not implemented: " + request.getAction());
    }

    public String notSupported(DownloadRequest request) {
        return fail(request, "not supported: " + request.getAction());
    }

    public String installApk(DownloadRequest request) {
        String filePath = request.getParams().optString("filePath");
        // isFile is false for a missing path, for a directory, and for the empty path that
        // optString gives when filePath is absent.
        if (!new File(filePath).isFile()) {
            return fail(request, "file not found: " + filePath);
        }
        try {
            AppManager.getInstance().installApk(context(), filePath);
        } catch (Exception e) {
            return fail(request, e.getMessage());
        }
        return answer(request, null);
    }

    public String uninstallApp(DownloadRequest request) {
        // The reply is success as soon as the uninstall request is handed to AppManager, so it
        // does not mean the app is gone.
        AppManager.getInstance().uninstallPackage(context(), request.getParams().optString("pkgName"));
        return answer(request, null);
    }

    public String isAppInstalled(DownloadRequest request) {
        String pkgName = request.getParams().optString("pkgName");
        try {
            JSONObject data = new JSONObject();
            data.put("pkgName", pkgName);
            data.put("installed", AppManager.getInstance().isAppInstalled(pkgName));
            return answer(request, data);
        } catch (JSONException e) {
            return fail(request, e.getMessage());
        }
    }

    public String checkInstalledBatch(DownloadRequest request) {
        JSONArray pkgNames = request.getParams().optJSONArray("pkgNames");
        if (pkgNames == null) {
            return fail(request, "pkgNames is empty");
        }
        try {
            JSONObject data = new JSONObject();
            // Maps each name to its installed flag in one object. A repeated name keeps a single
            // key, and optString gives "" for a null entry. For example ["a","a"] gives {"a":true}
            // when a is installed.
            for (int i = 0; i < pkgNames.length(); i++) {
                String pkgName = pkgNames.optString(i);
                data.put(pkgName, AppManager.getInstance().isAppInstalled(pkgName));
            }
            return answer(request, data);
        } catch (JSONException e) {
            return fail(request, e.getMessage());
        }
    }

    public String getAppInfo(DownloadRequest request) {
        String pkgName = request.getParams().optString("pkgName");
        LocalApp app = AppManager.getInstance().getLocalApp(pkgName);
        if (app == null) {
            return fail(request, "app not installed: " + pkgName);
        }
        try {
            return answer(request, toJson(app));
        } catch (JSONException e) {
            return fail(request, e.getMessage());
        }
    }

    public String getAppsInfo(DownloadRequest request) {
        JSONArray pkgNames = request.getParams().optJSONArray("pkgNames");
        if (pkgNames == null) {
            return fail(request, "pkgNames is empty");
        }
        try {
            JSONArray data = new JSONArray();
            // Packages that are not installed are skipped, so the array can be shorter than
            // pkgNames. It keeps the input order minus the gaps.
            for (int i = 0; i < pkgNames.length(); i++) {
                LocalApp app = AppManager.getInstance().getLocalApp(pkgNames.optString(i));
                if (app != null) {
                    data.put(toJson(app));
                }
            }
            return answer(request, data);
        } catch (JSONException e) {
            return fail(request, e.getMessage());
        }
    }

    public String deleteFile(DownloadRequest request) {
        File file = new File(request.getParams().optString("filePath"));
        if (!file.isFile()) {
            return fail(request, "file not found: " + file);
        }
        // delete reports failure by returning false, not by throwing, so that case needs its own
        // reply.
        if (!file.delete()) {
            return fail(request, "can not delete " + file);
        }
        return answer(request, null);
    }

    public String removeDownloadTasks(DownloadRequest request) {
        DownloadManager.removeAll();
        return answer(request, null);
    }

    public String getAppList(DownloadRequest request) {
        // optBoolean gives false when containsSystemApp is absent, so system apps are listed only
        // on an explicit true.
        List<LocalApp> apps = AppManager.getInstance().getLocalAppList(request.getParams().optBoolean("containsSystemApp"), true);
        try {
            JSONArray data = new JSONArray();
            for (LocalApp app : apps) {
                data.put(toJson(app));
            }
            return answer(request, data);
        } catch (JSONException e) {
            return fail(request, e.getMessage());
        }
    }

    /**
     * Status bar height in px.
     */
    public String getStatusBarHeight(DownloadRequest request) {
        return answer(request, BarUtils.getStatusBarHeight());
    }

    /**
     * Navigation bar height in px.
     */
    public String getNavBarHeight(DownloadRequest request) {
        return answer(request, BarUtils.getNavBarHeight());
    }

    public String stopDownload(DownloadRequest request) {
        // tag takes priority. Without it the url is used as the key, and with neither the empty
        // string is passed to DownloadManager.remove.
        String tag = request.getParams().optString("tag", request.getParams().optString("url"));
        DownloadManager.remove(tag);
        return answer(request, null);
    }
}
