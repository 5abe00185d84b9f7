/*
 * Exposes methods to page JavaScript under the name AndroidBridgeJs: close the page, report the
 * status bar height in dp, open another WebViewActivity from a JSON description, and restyle the
 * native title bar. JavascriptInterface methods run on a WebView background thread, so UI work is
 * posted to the UI thread and handed to the JsBridgeCallback supplied by the hosting screen. The
 * height getters answer synchronously on the calling thread.
 */
package com.sq.cloudui.ui.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.sq.cloudui.Log;
import com.sq.cloudui.pub.ActivityKit;
import com.sq.cloudui.pub.IntentUtils;

import me.jessyan.autosize.utils.ScreenUtils;

import org.json.JSONObject;

/**
 *  用于ＷebView 互调
 */
@Keep
public class WebNativeMethodInterface {
    public static final String JS_NAME = "AndroidBridgeJs";

    private static final String TAG = WebNativeMethodInterface.class.getSimpleName();

    private WebView mWebView;

    private JsBridgeCallback mBridgeUICallback;

    public WebNativeMethodInterface(WebView webView, JsBridgeCallback bridgeUICallback) {
        mWebView = webView;
        mBridgeUICallback = bridgeUICallback;
    }

    /**
     * View.post moves the task onto the UI thread, which the callback needs because it touches
     * views.
     */
    @SuppressWarnings("SameParameterValue")
    private void postOnMain(Runnable run) {
        mWebView.post(run);
    }

    /**
     * 关闭H5页面
     */
    @JavascriptInterface
    public void closePage() {
        // The try sits inside the runnable because it runs later on the UI thread, where the
        // JavaScript caller can no longer see an exception.
        postOnMain(() -> {
            try {
                mBridgeUICallback.closePage();
            } catch (Exception e) {
                Log.w(TAG, e.getMessage());
            }
        });
    }

    /**
     * 系统状态栏高度
     */
    @JavascriptInterface
    public int getStatusBarHeight() {
        try {
            // Divides physical pixels by screen density to get dp; for example 72 px at density
            // 3.0 gives 24. Any exception yields 0.
            return (int) (ScreenUtils.getStatusBarHeight() / mWebView.getResources().getDisplayMetrics().density);
        } catch (Exception ignore) {
            return 0;
        }
    }

    /**
     * 顶部安全区域高度，与状态栏高度相同
     */
    @JavascriptInterface
    public int getTopSafeAreaHeight() {
        return getStatusBarHeight();
    }

    /**
     * 打开 H5 页面
     *
     * @param pageParamsJsonStr { <br/>
     * url: 打开的 H5地址
     * title: 默认配置的标题
     * showNativeTitleBar: 是否显示默认的 Native 导航栏<br/>
     * }<br/>
     */
    @JavascriptInterface
    public void openWebViewPage(String pageParamsJsonStr) {
        // A null or empty argument is only logged, and no page opens.
        if (TextUtils.isEmpty(pageParamsJsonStr)) {
            Log.w(TAG, "openWebViewPage params cant not empty");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(pageParamsJsonStr);
            Bundle bundle = new Bundle();
            // optString gives "" for a missing url or title, while showNativeTitleBar defaults to
            // true. The new page starts from whichever activity ActivityKit reports as current.
            bundle.putString(WebViewActivity.KEY_WEB_URL, jsonObject.optString("url"));
            bundle.putString(WebViewActivity.KEY_TITLE, jsonObject.optString("title"));
            bundle.putBoolean(WebViewActivity.KEY_SHOW_TITLE_BAR, jsonObject.optBoolean("showNativeTitleBar", true));
            IntentUtils.startWebViewActivity(ActivityKit.getInstance().getCurrentActivity(), bundle);
        } catch (Exception e) {
            Log.w(TAG, "openWebViewPage err: " + android.util.Log.getStackTraceString(e));
        }
    }

    /**
     * 设置H5的导航栏
     *
     * @param options<br/>
     *     {
     *       "visibility": 0,
     *       "background": "#f44336",
     *       "titleText": "",
     *       "showBackIcon": true
     *    }<br/>
     */
    @JavascriptInterface
    public void setNativeTitleBar(String options) {
        postOnMain(() -> {
            try {
                // Malformed JSON throws inside the runnable and is only logged, leaving the title
                // bar unchanged.
                mBridgeUICallback.setNativeTitleBar(new JSONObject(options));
            } catch (Exception e) {
                Log.w(TAG, e.getMessage());
            }
        });
    }

    public interface JsBridgeCallback {
        void closePage();

        void setNativeTitleBar(JSONObject options);
    }
}
