/*
 * Wraps a WebView that its Builder creates and configures: clients, shared settings from
 * WebViewHelper, a download listener, the "Android" JavaScript interface plus any extra
 * interfaces, and an optional parent container. Each QuickWeb registers a download-task listener
 * and an install listener with the WebHelper singleton. Their events are turned into JSON messages
 * and sent to the page through callJavascript. release() unregisters both listeners and destroys
 * the WebView, and it runs by itself when the builder's lifecycle owner is destroyed.
 */
package com.cloud.web;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import app.web.CloudWebViewClient;
import app.web.ConsoleLogClient;
import app.web.DownloadStarter;
import app.web.ResultCallback;
import app.web.TaskListener;
import app.web.WebHelper;

import message.DownloadRequest;
import model.DownloadTask;

import com.cloud.web.core.QuickWebInterface;
import com.cloud.web.util.DefaultLifecycleObserverImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickWeb {

    /**
     * Read back through getBuilder, which gives access to the lifecycle owner and debug flag.
     */
    private final Builder builder;
    /**
     * Both listeners are created once in the constructor; release passes these same instances to
     * removeListener and detach.
     */
    private TaskListener downloadListener;
    private ResultCallback packageListener;

    /**
     * Passed to WebHelper.init through setOptions. retryCount is fixed at 3, caching is set only
     * by the constructor, and enabled defaults to false.
     */
    public static class WebOptions {

        private int retryCount = 3;
        private boolean cacheEnabled = false;
        private boolean enabled = false;

        public int getRetryCount() {
            return retryCount;
        }

        public boolean isCacheEnabled() {
            return cacheEnabled;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public WebOptions setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public WebOptions(boolean cacheDownload) {
            this.cacheEnabled = cacheDownload;
        }
    }

    private WebView webView;

    /**
     * Static: configures the WebHelper singleton, so it affects every QuickWeb, not one instance.
     */
    public static void setOptions(WebOptions options) {
        WebHelper.getInstance().init(options);
    }

    /**
     * Listeners are removed before the WebView is destroyed. The webView field still points at the
     * destroyed view, so loadUrl or callJavascript must not follow release.
     */
    public void release() {
        //移除监听器
        WebHelper.getInstance().removeListener(downloadListener);
        WebHelper.getInstance().detach(packageListener);
        //销毁WebView
        WebViewHelper.InstanceHolder.INSTANCE.destroyWebView(webView);
    }

    public static Builder getBuilder(QuickWeb quickWeb) {
        return quickWeb.builder;
    }

    public android.content.Context getContext() {
        return webView.getContext();
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Used by both event listeners to push their JSON to the page.
     */
    public void callJavascript(String data) {
        WebHelper.getInstance().sendJsMessage(webView, data);
    }

    /**
     * Defaults: CloudWebViewClient, ConsoleLogClient, the "Android" interface enabled and an empty
     * extra-interface map.
     */
    public static class Builder {
        private final Context context;
        private ViewGroup container;
        private boolean javascriptInterfaceEnabled = true;
        private WebViewClient webViewClient;
        private WebChromeClient webChromeClient;
        private DownloadListener downloadListener;
        /**
         * Raw map from JavaScript name to interface object; build casts each key to String.
         */
        private HashMap jsInterfaces;
        private boolean debugMode;
        private LifecycleOwner lifecycleOwner;

        public Builder(@NonNull Context context) {
            this.context = context;

            webViewClient = new CloudWebViewClient();
            webChromeClient = new ConsoleLogClient();

            jsInterfaces = new HashMap();
        }

        public static LifecycleOwner getLifecycleOwner(Builder builder) {
            return builder.lifecycleOwner;
        }

        public static boolean isDebugMode(Builder builder) {
            return builder.debugMode;
        }

        public Builder setDebugMode(boolean debug) {
            debugMode = debug;
            return this;
        }

        public Builder setLifecycleOwner(LifecycleOwner lifecycleOwner) {
            this.lifecycleOwner = lifecycleOwner;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        public Builder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        public Builder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        /**
         * Builds in this order: WebView and clients, QuickWeb (which registers its listeners),
         * settings, download listener, JavaScript interfaces, then the optional container. The
         * default DownloadStarter takes the new QuickWeb, so it is created only after the
         * constructor.
         */
        public QuickWeb build() {

            //创建WebView
            WebView webView = new WebView(context);

            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);

            QuickWeb quickWeb = new QuickWeb(webView, this);

            //注入配置参数
            WebViewHelper.InstanceHolder.INSTANCE.configureSettings(quickWeb);

            if (downloadListener == null) {
                downloadListener = new DownloadStarter(quickWeb);
            }

            webView.setDownloadListener(downloadListener);

            // This "Android" name is the one WebViewHelper.destroyWebView removes; interfaces
            // added from jsInterfaces keep their own names.
            if (javascriptInterfaceEnabled) {
                webView.addJavascriptInterface(new QuickWebInterface(quickWeb), "Android");
            }

            //注入接口
            Iterator iterator = jsInterfaces.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                // A non-String key fails this cast with ClassCastException.
                String key = (String) entry.getKey();
                webView.addJavascriptInterface(entry.getValue(), key);
            }

            if (container != null) {
                // A freshly created WebView has no parent, so with a container set it is always
                // added, filling the container in both directions.
                if (webView.getParent() == null) {
                    container.addView(webView, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }

            return quickWeb;
        }
    }

    private QuickWeb(WebView webView, Builder builder) {

        // ensureInit runs before any listener is registered with the WebHelper singleton.
        WebHelper.getInstance().ensureInit();

        this.webView = webView;

        this.builder = builder;
        // With a lifecycle owner, its destroy event calls release; without one, the caller must
        // call release itself.
        if (Builder.getLifecycleOwner(this.builder) != null) {
            //随生命周期销毁WebView相关资源
            Builder.getLifecycleOwner(builder).getLifecycle().addObserver(new DefaultLifecycleObserverImpl() {
                @Override
                public void onDestroy(@NonNull LifecycleOwner owner) {
                    QuickWeb.this.release();
                }
            });
        }

        this.downloadListener = new DownloadEventListener();
        this.packageListener = new PackageEventListener();

        WebHelper.getInstance().addListener(downloadListener);
        WebHelper.getInstance().attach(packageListener);
    }

    /**
     * onSuccess sends "onAppInstalled" and onFailure sends "onAppUninstalled" to the page, each
     * with {"pkgName": packageName}.
     */
    public class PackageEventListener implements ResultCallback {

        private PackageEventListener() {
        }

        /**
         * 安装成功
         */
        @Override
        public void onSuccess(String packageName) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pkgName", packageName);
                DownloadRequest request = DownloadRequest.create("onAppInstalled", jsonObject);
                callJavascript(request.json.toString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }


        /**
         * 卸载成功
         */
        @Override
        public void onFailure(String packageName) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pkgName", packageName);
                DownloadRequest request = DownloadRequest.create("onAppUninstalled", jsonObject);
                callJavascript(request.json.toString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sends one "onDownloadEvent" message per task update. A task that came from a page request is
     * answered as a reply to that request with its pkgName copied over; other tasks produce a new
     * event.
     */
    public class DownloadEventListener implements TaskListener {

        private DownloadEventListener() {
        }

        @Override
        public void onTaskUpdate(DownloadTask task) {
            // Null updates are ignored and send nothing.
            if (task == null) {
                return;
            }

            DownloadRequest request;
            JSONObject jsonObject = new JSONObject();

            if (task.request != null) {
                request = DownloadRequest.replyTo(task.request, jsonObject);
                //回传给Js参数
                try {
                    // opt returns null when pkgName is missing, and put with a null value leaves
                    // the key out.
                    Object packageName = task.request.getParams().opt("pkgName");
                    jsonObject.put("pkgName", packageName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                request = DownloadRequest.create("onDownloadEvent", jsonObject);
            }
            // Forces the method name in both branches, including replies to requests that used
            // another method.
            request.setMethod("onDownloadEvent");
            try {

                jsonObject.put("filePath", task.filePath);
                jsonObject.put("progress", task.progress);
                jsonObject.put("url", task.url);
                jsonObject.put("tag", task.tag);

                String status = "unknown";

                // Maps the numeric status to text; other values stay "unknown". Example: 2 becomes
                // "downloading"; 4 becomes "fail", sets code -1 and adds the exception message
                // when there is one.
                switch (task.status) {
                    case 0:
                        status = "waiting";
                        break;
                    case 1:
                        status = "start";
                        break;
                    case 2:
                        status = "downloading";
                        break;
                    case 3:
                        status = "success";
                        break;
                    case 4:
                        request.setCode(-1);
                        if (task.exception != null) {
                            //回传给Js参数
                            jsonObject.put("exception", task.exception.getMessage());
                        }
                        status = "fail";
                        break;
                }

                jsonObject.put("status", status);
                callJavascript(request.json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                // If building the payload fails, the page still gets a message: the error form of
                // the same request with the exception's text.
                request = DownloadRequest.error(request, e.getMessage());
                callJavascript(request.json.toString());
            }
        }
    }


}
