/*
 * Process-wide singleton that holds the web options, keeps the listeners for download updates and
 * pushes JSON messages into a WebView's JS bridge. init, called directly or through ensureInit,
 * applies the options to logging, the request factory and the app-manager receiver.
 * DownloadStarter feeds DownloadTask updates into dispatchMessage, which fans them out to the
 * registered TaskListeners. ResultCallback listeners are not stored here but handed to AppManager.
 */
package app.web;

import android.webkit.WebView;

import com.blankj.utilcode.util.Utils;
import com.cloud.web.QuickWeb;
import com.cloud.web.market.receiver.AppManagerReceiver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.pkg.AppManager;
import app.push.Logs;
import com.sq.cloudui.pub.thread.WorkExecutors;
import model.DownloadTask;
import net.RequestFactory2;

/**
 * webView 操作辅助类
 */
public class WebHelper {
    /**
     * Null until init runs; ensureInit checks this to decide whether defaults are still needed.
     */
    private QuickWeb.WebOptions settings;

    private List<TaskListener> listeners = new ArrayList<>();

    private WebHelper() {
    }

    private QuickWeb.WebOptions createDefaultSettings() {
        return new QuickWeb.WebOptions(false);
    }

    public static WebHelper getInstance() {
        return InstanceHolder.getInstance();
    }

    private static void logJsCallback(String value) {
        Logs.debug("GlobalQuickWebHelper", "android sendJsMessage callback value: " + (value));
    }

    private static void evaluateJs(WebView self, String json) {
        // The guard makes the call a no-op when the page has no window.JsBridge; the JSON text is
        // inserted as a raw JS literal argument.
        final JsFunctionCall jsFunctionCall = new JsFunctionCall("window.JsBridge && window.JsBridge.receiveOnNativeMessage", json);
        self.evaluateJavascript(jsFunctionCall.buildScript(),
                value -> logJsCallback(value));
    }

    /**
     * 添加下载状态监听
     */
    public void addListener(TaskListener listener) {
        if (listener == null) return;
        // contains uses equals, so the same listener is registered at most once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 添加监听器
     */
    public void attach(ResultCallback listener) {
        if (listener == null) return;
        AppManager.getInstance().addListener(listener);
    }

    /**
     * 确保已初始化
     */
    public void ensureInit() {
        if (settings == null) {
            init(createDefaultSettings());
        }
    }

    /**
     * 分发下载更新
     */
    public void dispatchMessage(DownloadTask task) {
        if (listeners.isEmpty()) return;
        // Walks a copy so callbacks may add or remove listeners; null entries are removed from the list.
        Iterator<TaskListener> iterator = new ArrayList<>(listeners).iterator();
        while (iterator.hasNext()) {
            TaskListener listener = iterator.next();
            if (listener == null) {
                listeners.remove(null);
            } else {
                listener.onTaskUpdate(task);
            }
        }
    }

    public void init(QuickWeb.WebOptions settings) {
        if (settings == null) {
            // A null argument falls back to the default options, so init never stores null.
            settings = createDefaultSettings();
        }
        Logs.setEnabled(settings.isCacheEnabled());
        Logs.setLevel(settings.getRetryCount());
        this.settings = settings;
        RequestFactory2.getInstance().init(Utils.getApp());
        if (settings.isEnabled()) {
            AppManagerReceiver.getInstance().register();
        }
    }

    /**
     * 移除下载状态监听器
     */
    public void removeListener(TaskListener listener) {
        if (listener == null) return;
        listeners.remove(listener);
    }

    /**
     * 移除监听器
     */
    public void detach(ResultCallback listener) {
        AppManager.getInstance().removeListener(listener);
    }

    public void sendJsMessage(WebView self, String json) {
        if (self == null) {
            Logs.warn("GlobalQuickWebHelper", "webView is null");
            return;
        }
        Logs.debug("GlobalQuickWebHelper", "sendJsMessage json: " + (json));
        Runnable runnable = () -> evaluateJs(self, json);
        // evaluateJavascript must run on the WebView's UI thread, so the call is posted to the
        // main-thread executor; a null view returns early with a warning.
        WorkExecutors.mainThread().execute(runnable);
    }

    public static abstract class InstanceHolder {
        /**
         * Created when the holder class is first loaded, giving one shared instance without
         * explicit locking.
         */
        private static final WebHelper instance = new WebHelper();

        public static WebHelper getInstance() {
            return instance;
        }

    }
}
