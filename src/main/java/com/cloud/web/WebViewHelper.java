/*
 * Singleton that applies one fixed set of WebSettings to a QuickWeb's WebView and tears a WebView
 * down.
 */
package com.cloud.web;

import android.webkit.WebSettings;
import android.webkit.WebView;

import app.push.Logs;

/**
 * WebView工具类
 */
public final class WebViewHelper {


    /**
     * INSTANCE is created when InstanceHolder is first used, and class initialization makes that
     * happen once.
     */
    public static abstract class InstanceHolder {

        public static final WebViewHelper INSTANCE = new WebViewHelper();
    }

    /**
     * Called from QuickWeb.Builder.build, so every QuickWeb gets JavaScript, DOM storage, file and
     * content access, and mixed-content compatibility.
     */
    public final void configureSettings(QuickWeb quickWeb) {
        WebSettings settings = quickWeb.getWebView().getSettings();
        settings.setJavaScriptEnabled(true);//允许使用js
        settings.setDomStorageEnabled(true);//启用DOM Storage
        settings.setDatabaseEnabled(true);//启用数据库存储
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过js打开新窗口
        settings.setAllowFileAccess(true);//设置可以访问文件
        settings.setUseWideViewPort(true);//支持viewport标签
        settings.setAllowContentAccess(true); // 是否可访问 Content Provider 的资源

        // 混合内容兼容模式：允许HTTPS页面加载部分HTTP内容
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    /**
     * Null is a no-op. The two try blocks are separate, so a failure clearing the WebViewClient
     * still lets the remaining steps and destroy run; errors are only logged.
     */
    public final void destroyWebView(WebView webView) {

        if (webView == null) {
            return;
        }

        //移除Client
        try {
            webView.setWebViewClient(null);
        } catch (Exception ex) {
            Logs.debug("WebBridgeCommonUIWrapper", "destroy webview err" + ex.getMessage());
        }

        try {
            //移除Chrome
            webView.setWebChromeClient(null);
            //移除通道
            webView.removeJavascriptInterface("Android");

            //释放内存
            webView.stopLoading();
            // Destroy comes last, after loading stops; the view must not be used afterwards.
            webView.destroy();
        } catch (Exception ex) {
            Logs.debug("WebBridgeCommonUIWrapper", "destroy webview err" + ex.getMessage());
        }

    }
}
