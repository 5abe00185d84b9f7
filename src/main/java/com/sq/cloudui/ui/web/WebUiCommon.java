/*
 * Static UI helpers for WebView screens: tearing a WebView down, padding an H5 template element
 * below the status bar, and applying JSON title-bar options to a SimpleTitleBar.
 */
package com.sq.cloudui.ui.web;

import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.WebView;

import com.sq.cloudui.Log;
import com.sq.cloudui.wiget.SimpleTitleBar;

import me.jessyan.autosize.utils.ScreenUtils;

import org.json.JSONObject;

/**
 * 封装WebView   UI相关的功能 ， 原则上把UI相关的逻辑移至到此处
 */

public class WebUiCommon {

    private final static String TAG = "WebBridgeCommonUIWrapper";

    public static void destroyWebView(WebView webView) {
        if (webView == null) return;
        try {
            // The client detach has its own try, so a failure there does not skip the rest of the
            // teardown. The bridge named JS_NAME is removed before destroy.
            webView.setWebViewClient(null);
        } catch (Exception e) {
            Log.w(TAG, "destroy webview err" + e.getMessage());
        }
        try {
            webView.setWebChromeClient(null);
            webView.removeJavascriptInterface(WebNativeMethodInterface.JS_NAME);
            webView.stopLoading();
            webView.destroy();
        } catch (Exception e) {
            Log.w(TAG, "destroy webview err" + e.getMessage());
        }
    }

    /**
     * 给 H5 模板元素设置状态栏高度的顶部内边距
     */
    public static void setH5TemplateFitStatusBar(WebView webView) {
        float statusBarHeight = ScreenUtils.getStatusBarHeight();
        float density = webView.getResources().getDisplayMetrics().density;
        // Status bar pixels over density give dp; for example 63 px at density 2.625 gives 24, and
        // the script then sets padding-top 24px on the .template element, if the page has one.
        int fitHeight = (int) (statusBarHeight / density);
        String fitJs = "var templateEle=document.querySelector(\".template\");null!=templateEle&&(templateEle.style.paddingTop=\"%spx\");";
        webView.evaluateJavascript(String.format(fitJs, "" + fitHeight), null);
    }

    public static void setNativeTitleBar(SimpleTitleBar simpleTitleBar, JSONObject options) {
        // The int goes straight to setVisibility, so 0 means View.VISIBLE. The colour is applied
        // only when it starts with "#", and Color.parseColor throws on a bad value such as "#zz".
        // A missing titleText key leaves the title unchanged, while "" clears it.
        simpleTitleBar.setVisibility(options.optInt("visibility", 0));
        String backGround = options.optString("background", "");
        if (!TextUtils.isEmpty(backGround) && backGround.startsWith("#")) {
            simpleTitleBar.setBackgroundColor(Color.parseColor(backGround));
        }
        String titleText = options.optString("titleText", null);
        if (titleText != null) {
            simpleTitleBar.setTitleText(titleText);
        }
        simpleTitleBar.showBackIcon(options.optBoolean("showBackIcon", true));
    }
}
