/*
 * Shows either a URL or an HTML string in a WebView built through QuickWeb, under a native title
 * bar that falls back to the page's own title when none was given. startActivity tags each launch
 * with a random id and parks any HTML text in a process-wide LruCache under that id. initView
 * takes the text back out by id, and onDestroy drops the entry. Two bundled asset URLs go through
 * WebViewViewModel, which reports through LiveData whether to load the asset or show a fetched
 * document. Page JavaScript can close the screen or restyle the title bar through
 * WebNativeMethodInterface.
 */
package com.sq.cloudui.ui.web;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import app.web.CloudWebViewClient;
import app.web.ConsoleLogClient;

import com.cloud.web.QuickWeb;
import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.app.bean.AppDocumentBean;
import com.sq.cloudui.base.BaseUIActivity;
import com.sq.cloudui.pub.HtmlTemplateMan;
import com.sq.cloudui.pub.thread.WorkUtil;
import com.sq.cloudui.wiget.SimpleTitleBar;
import com.sq.cloudui.wiget.StatusViewLayout;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 功能描述：通用WebView页面  Web页面标题可以跟随页面自动获取
 */

public class WebViewActivity extends BaseUIActivity {
    public static final String KEY_WEB_URL = "webUrl";

    public static final String KEY_TITLE = "title";

    /**
     * 当下当前Activity的启动唯一标识
     * 存储在缓存的HTML文件，结束后应该从缓存中销毁
     */
    private static final String KEY_KEY_ACTIVITY_START_ID = "startId";

    /**
     * 显示通用的Loading View
     */
    public static final String KEY_SHOW_LOADING_VIEW = "showLoadingView";

    /**
     * 是否显示Native标题栏
     */
    public static final String KEY_SHOW_TITLE_BAR = "showTitleBar";

    private SimpleTitleBar mTitleBarView;
    private StatusViewLayout mStatusLayout;

    /**
     * When null, page titles from onReceivedTitle fill the bar.
     */
    private String mTitleText;
    /**
     * 显示Web页面的 Loading 控件
     */
    private boolean mShowPageLoadingView;

    private String mActivityStartId;

    private QuickWeb mQuickWeb;

    private WebViewViewModel mViewModel;

    @Override
    protected int getLayout() {
        return R.layout.bp_activity_web_view;
    }

    @Override
    protected void initView(ViewGroup contentView) {
        mViewModel = new ViewModelProvider(this).get(WebViewViewModel.class);
        mTitleBarView = findViewById(R.id.bp_simple_title_bar_view);
        mStatusLayout = findViewById(R.id.bp_web_view_status_layout);
        mTitleText = mBundle.getString(KEY_TITLE);
        String url = mBundle.getString(KEY_WEB_URL, "");
        mActivityStartId = mBundle.getString(KEY_KEY_ACTIVITY_START_ID);
        mShowPageLoadingView = mBundle.getBoolean(KEY_SHOW_LOADING_VIEW, false);
        // removeHtmlText nulls the cached text but keeps the entry, so a second initView with the
        // same id finds no text and loads the url instead.
        String htmlText = CacheHelper.getInstance().removeHtmlText(mActivityStartId);
        // The bar is visible unless the bundle explicitly sets KEY_SHOW_TITLE_BAR to false.
        mTitleBarView.setVisibility(mBundle.getBoolean(KEY_SHOW_TITLE_BAR, true) ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(mTitleText)) {
            mTitleBarView.setTitleText(mTitleText);
        }
        mTitleBarView.setBackIconClickListener(v -> finishPage());
        mQuickWeb = new QuickWeb.Builder(this).setLifecycleOwner(this)
                .setDebugMode(false)
                .setContainer(findViewById(R.id.bp_web_view_container))
                .setWebViewClient(new CustomWebViewClient())
                .setWebChromeClient(new ConsoleLogClient() {
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        // Only a null title lets the page title through. An empty string, which
                        // openWebViewPage passes when the JSON has no title, skips both this and
                        // the setTitleText call above, leaving the bar text unset.
                        if (mTitleText == null) {
                            // no title therefore update title from webview.
                            mTitleBarView.setTitleText(title);
                        }
                    }
                })
                .build();
        WebView webView = mQuickWeb.getWebView();
        // Registered before the first load, so that page already sees AndroidBridgeJs.
        webView.addJavascriptInterface(new WebNativeMethodInterface(webView, new JsCallNativeImpl()), WebNativeMethodInterface.JS_NAME);
        // Observing after openH5Page still catches the view model's result, because its postValue
        // is asynchronous and LiveData hands a new observer the latest value.
        openH5Page(url, htmlText);
        initListener();
    }

    private void initListener() {
        LiveData<WebViewViewModel.OpenPageState> documentLive = mViewModel.getPreInitDocumentLive();
        // Non-empty fetched content is wrapped into HTML and shown inline. Otherwise canOpenUrl,
        // the asset path, is loaded as is.
        documentLive.observe(this, openPageState -> {
            Log.d("WebViewActivity", "getPreInitDocumentLive: " + openPageState);
            if (openPageState == null) {
                return;
            }
            AppDocumentBean doc = openPageState.document;
            if (doc != null && !TextUtils.isEmpty(doc.content)) {
                String breakLineHtmlIfNeed = HtmlTemplateMan.getInstance().wrapBreakLineHtmlIfNeed(doc.title, doc.content);
                openH5PageByHtmlText(breakLineHtmlIfNeed);
            } else {
                mQuickWeb.loadUrl(openPageState.canOpenUrl);
            }
        });
    }


    /**
     * 显示 H5 页面
     *
     * @param url      一般为，分享出来的 url
     * @param htmlText url 对应的 HTML 文本
     */
    private void openH5Page(String url, String htmlText) {
        // The loading view stays up until CustomWebViewClient hides it on commit-visible or
        // finish.
        if (mShowPageLoadingView) {
            mStatusLayout.showLoadingStatus();
        }
        if (TextUtils.isEmpty(htmlText)) {
            // Only these two exact asset URLs take the view-model path; any other URL loads
            // directly.
            if ("file:///android_asset/protocol/user_agreement.html".equals(url) ||
                    "file:///android_asset/protocol/policy_privacy.html".equals(url)) {
                // 使用本地一份，若内容为空，则回退到获取的文档
                mViewModel.openAssetDocument(url);
            } else {
                mQuickWeb.loadUrl(url);
            }
        } else {
            openH5PageByHtmlText(htmlText);
        }
    }

    /**
     * 直接显示HTML格式的文档
     *
     * @param htmlText HTML格式的文档
     */
    private void openH5PageByHtmlText(String htmlText) {
        // The HTML is base64-encoded on an IO thread and loaded when that work completes. Encoding
        // keeps characters such as "#" and "%" in raw HTML from being read as URL syntax by
        // loadData.
        WorkUtil.io(() -> Base64.encodeToString(htmlText.getBytes(), 1)).bindLife(this)
                .exec(encode -> {
                    WebView webView = mQuickWeb.getWebView();
                    webView.loadData(encode, "text/html; charset=utf-8", "base64");
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this launch's cache entry, which removeHtmlText left in place with its text
        // nulled.
        CacheHelper.getInstance().destroy(mActivityStartId);
    }

    /**
     * Hides the status view once content is visible or loaded, whichever comes first.
     */
    private class CustomWebViewClient extends CloudWebViewClient {

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            mStatusLayout.hideStatusView();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mStatusLayout.hideStatusView();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Certificate errors cancel the load rather than proceed.
            handler.cancel();
            Log.d(TAG, "webview ssl error url:" + error);
        }
    }

    private class JsCallNativeImpl implements WebNativeMethodInterface.JsBridgeCallback {
        @Override
        public void closePage() {
            // Skips finish if the page asks to close more than once.
            if (isFinishing()) return;
            finish();
        }

        @Override
        public void setNativeTitleBar(JSONObject options) {
            WebUiCommon.setNativeTitleBar(mTitleBarView, options);
        }
    }

    /**
     * A process-wide pool of up to 32 entries; past that the least recently used entry is evicted,
     * so HTML for a launch that has not yet reached initView can be lost.
     */
    private static class CacheHelper {
        private static CacheHelper sInstance;
        private final LruCache<String, CacheObject> mCachePool;

        private CacheHelper() {
            mCachePool = new LruCache<>(32);
        }

        public static CacheHelper getInstance() {
            if (sInstance == null) {
                sInstance = new CacheHelper();
            }
            return sInstance;
        }

        public void destroy(String cacheKey) {
            mCachePool.remove(cacheKey);
        }

        /**
         * Hands out the text at most once per key: a later call returns null. It also returns null
         * for an empty key or an unknown key.
         */
        public String removeHtmlText(String cacheKey) {
            if (!TextUtils.isEmpty(cacheKey)) {
                CacheObject cacheObject = mCachePool.get(cacheKey);
                if (cacheObject == null) return null;
                String html = cacheObject.htmlText;
                cacheObject.htmlText = null;
                return html;
            }
            return null;
        }
    }


    private static class CacheObject {
        private String htmlText;

        public CacheObject(String htmlText) {
            this.htmlText = htmlText;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows a non-activity context. The caller's bundle gains the start
     * id, and HTML is cached only when it is non-empty.
     */
    public static void startActivity(Context ctx, Bundle bundle, String htmlText) {
        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        String uuid = UUID.randomUUID().toString();
        bundle.putString(KEY_KEY_ACTIVITY_START_ID, uuid);
        if (!TextUtils.isEmpty(htmlText)) {
            CacheHelper.getInstance().mCachePool.put(uuid, new CacheObject(htmlText));
        }
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }
}
