/*
 * Receives JSON text that page script posts through the JavaScript bridge, parses it into a
 * DownloadRequest and routes it to one WebApiHandler method, returning that method's reply string
 * to the script. postMessage validates the text, dispatchHandleMessageType routes by request type,
 * and handleMessageWithAction routes by action name. Each error reply built here is both pushed to
 * the page through sendJsMessage and returned, so the script gets it either way.
 */
package com.cloud.web.core;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import com.cloud.web.QuickWeb;

import app.web.WebApiHandler;

import message.DownloadRequest;

import app.push.Logs;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class QuickWebInterface {

    public static final String NAME = "Android";

    private final static String TAG = "QuickWebInterface";

    /**
     * One handler serves every route; it is built from the activity passed to the constructor and
     * also carries messages back to the page.
     */
    private WebApiHandler mQuickMessageHandler;

    public QuickWebInterface(QuickWeb activity) {
        this.mQuickMessageHandler = new WebApiHandler(activity);
    }

    /**
     * WebView calls bridge methods on its own background thread, not the UI thread. Returns "" for
     * blank text or text not wrapped in braces, a JSON error reply for unparseable text or a
     * missing action, and otherwise the handler's reply.
     */
    @JavascriptInterface
    public String postMessage(String msg) {
        Logs.debug(TAG, "onReceiveJsMessage", msg);

        // Trimming first lets "  {...}  " pass the brace check; text that is only whitespace
        // becomes empty and gets "".
        msg = msg.trim();
        if (TextUtils.isEmpty(msg)) {
            return "";
        }

        // A shape check only: "[1,2]" or plain text returns "" and sends nothing to the page.
        if (msg.startsWith("{") && msg.endsWith("}")) {
            DownloadRequest request = null;
            try {
                request = new DownloadRequest(new JSONObject(msg));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (request == null) {
                // With no parsed request to reply to, a fresh one is built only to carry the error
                // text.
                DownloadRequest jsonParseError = DownloadRequest.create(-1, null, null, null, "", null, null);
                String errorMsg = jsonParseError.withError("json格式错误").json.toString();
                sendJsMessage(errorMsg);
                return errorMsg;
            }

            try {
                request.setSource(1);
                // The action check runs before routing by type, so {"type":"2"} with no action is
                // rejected here.
                if (TextUtils.isEmpty(request.getAction())) {
                    DownloadRequest actionError = DownloadRequest.replyTo(request, null);
                    String errorMsg = actionError.withError("action不能为空").json.toString();
                    sendJsMessage(errorMsg);
                    return errorMsg;
                }

                return dispatchHandleMessageType(request);
            } catch (Exception e) {
                e.printStackTrace();

                DownloadRequest unknownDown = DownloadRequest.replyTo(request, null);
                String errorMsg = unknownDown.withError(e.getMessage()).json.toString();
                sendJsMessage(errorMsg);
                return errorMsg;
            }


        } else {
            return "";
        }
    }

    /**
     * Type wins over action: "2" goes to openUrl and "1" to openInPlayStore whatever the action
     * says. An empty or other type falls through to the action switch.
     */
    private String dispatchHandleMessageType(DownloadRequest request) {
        String response;
        String type = request.getType();
        if (TextUtils.isEmpty(type)) {
            response = handleMessageWithAction(request);
        } else {
            switch (type) {
                case "2":
                    if (request.getAction() == null) {
                        request.setAction("openBrowser");
                    }
                    response = mQuickMessageHandler.openUrl(request);
                    break;
                case "1":
                    if (request.getAction() == null) {
                        request.setAction("openGooglePlayStore");
                    }
                    response = mQuickMessageHandler.openInPlayStore(request);
                    break;
                default:
                    response = handleMessageWithAction(request);
                    break;
            }
        }
        return response;
    }

    /**
     * Maps each action name to one handler method. An unknown action returns "" rather than an
     * error reply.
     */
    private String handleMessageWithAction(DownloadRequest request) {
        String response;
        switch (request.getAction()) {
            // 启动应用
            case "openApp": {
                response = mQuickMessageHandler.launchApp(request);
                break;
            }
            case "downloadFile": {
                // 下载文件
                response = mQuickMessageHandler.startDownload(request);
                break;
            }
            case "closePage": {
                // 关闭页面
                response = mQuickMessageHandler.notImplemented(request);
                break;
            }
            case "installApp": {
                // 安装app
                response = mQuickMessageHandler.installApk(request);
                break;
            }
            case "uninstallApp": {
                // 卸载app
                response = mQuickMessageHandler.uninstallApp(request);
                break;
            }
            case "isAppInstalled": {
                // 检查是否安装此应用
                response = mQuickMessageHandler.isAppInstalled(request);
                break;
            }
            case "batchIsAppInstalled": {
                // 批量检查是否安装应用
                response = mQuickMessageHandler.checkInstalledBatch(request);
                break;
            }
            case "getAppInfo": {
                // 获取应用信息
                response = mQuickMessageHandler.getAppInfo(request);
                break;
            }
            case "batchGetAppInfo": {
                // 批量获取应用信息
                response = mQuickMessageHandler.getAppsInfo(request);
                break;
            }
            case "deleteAppFile": {
                // 删除应用文件
                response = mQuickMessageHandler.deleteFile(request);
                break;
            }
            case "clearDownloadData": {
                // 清理下载数据
                response = mQuickMessageHandler.removeDownloadTasks(request);
                break;
            }
            case "getInstalledAppList": {
                // 获取已安装的应用列表
                response = mQuickMessageHandler.getAppList(request);
                break;
            }
            case "getStatusBarHeight": {
                // 获取状态栏高度
                response = mQuickMessageHandler.getStatusBarHeight(request);
                break;
            }
            case "getNavBarHeight": {
                // 获取导航栏高度
                response = mQuickMessageHandler.getNavBarHeight(request);
                break;
            }
            case "cancelDownload": {
                // 取消下载
                response = mQuickMessageHandler.stopDownload(request);
                break;
            }
            case "openWebViewPage": {
                response = mQuickMessageHandler.notSupported(request);
                break;
            }
            // Same target as type "2", reached by action name when no type is given.
            case "openBrowser":
                response = mQuickMessageHandler.openUrl(request);
                break;
            default:
                response = "";
                break;
        }
        return response;
    }

    public void sendJsMessage(String message) {
        mQuickMessageHandler.sendToWeb(message);
    }
}
