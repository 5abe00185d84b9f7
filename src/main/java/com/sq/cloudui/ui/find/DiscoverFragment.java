/*
 * Shows the discovery page as web content in an embedded WebView, with a status layout taking its
 * place when a load fails. initView builds the QuickWeb wrapper with this fragment's own
 * WebViewClient and WebChromeClient and registers a JavaScript bridge. initListener and onResume
 * read fields that initView sets, so initView has to run first. The first onResume loads the
 * discover URL. The client callbacks share one WebErrorSession: it is cleared when a page starts
 * or a navigation is intercepted, filled by the error callbacks, and read in onPageFinished to
 * choose between the error status and the WebView.
 */
package com.sq.cloudui.ui.find;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.Keep;

import app.web.CloudWebViewClient;

import com.cloud.web.QuickWeb;
import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseFragment;
import com.sq.cloudui.http.H5UrlConst;
import com.sq.cloudui.pub.TransferArguments;
import com.sq.cloudui.ui.find.contract.FindContract;
import com.sq.cloudui.ui.find.pressenter.FindPresenter;
import com.sq.cloudui.ui.web.WebErrorSession;
import com.sq.cloudui.ui.web.WebNativeMethodInterface;
import com.sq.cloudui.ui.web.WebUiCommon;
import com.sq.cloudui.wiget.SimpleTitleBar;
import com.sq.cloudui.wiget.StatusViewLayout;

import org.json.JSONObject;

public class DiscoverFragment extends BaseFragment<FindPresenter> implements FindContract.View {
    private SimpleTitleBar mTitleBarView;
    private StatusViewLayout mDiscoverStatusLayout;
    private QuickWeb mQuickWeb;
    /**
     * Stays false until openWebUrl first runs; onResume checks it so the discover URL loads on the
     * first resume only, and coming back to the fragment does not reload the page.
     */
    private boolean hasLoadFirstUrl = false;
    /**
     * Error record for the current page load, written by several client callbacks and read once
     * the page finishes.
     */
    private WebErrorSession mWebErrorSession;

    /**
     * When the arguments are null no bundle is attached at all, so anything reading "launch_args"
     * must allow for the arguments bundle being absent.
     */
    @Keep
    public static DiscoverFragment newInstance(TransferArguments transferArguments) {
        DiscoverFragment discoverFragment = new DiscoverFragment();
        if (null != transferArguments) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("launch_args", transferArguments);
            discoverFragment.setArguments(bundle);
        }
        return discoverFragment;
    }

    @Override
    protected String getDataAnalysisPageName() {
        return "page_discovery";
    }

    @Override
    protected int getLayout() {
        return R.layout.bp_fragment_discover;
    }

    @Override
    protected void initListener() {
        // Tapping the status area shows the loading state, then after 200 ms reloads the WebView's
        // current URL rather than the fixed discover URL.
        mDiscoverStatusLayout.getStatusContainer().setOnClickListener(v -> {
            mDiscoverStatusLayout.showLoadingStatus();
            v.postDelayed(() -> openWebUrl(mQuickWeb.getWebView().getUrl()), 200);
        });
    }

    @Override
    protected void initView() {
        mTitleBarView = findViewById(R.id.bp_find_title_bar);
        mDiscoverStatusLayout = mRootView.findViewById(R.id.bp_discover_statusLayout);
        mWebErrorSession = new WebErrorSession();
        mQuickWeb = new QuickWeb.Builder(getContext()).setDebugMode(false)
                .setContainer(findViewById(R.id.bp_discover_web_container))
                .setLifecycleOwner(this)
                .setWebViewClient(new DiscoverWebClient())
                .setWebChromeClient(new DiscoverWebChromeClient())
                .build();
        WebView webView = mQuickWeb.getWebView();
        // With wide viewport off, pages lay out at the view's own width instead of a width taken
        // from the page's viewport meta tag.
        webView.getSettings().setUseWideViewPort(false);
        // Page JavaScript reaches native code through the global name AndroidBridgeJs; its
        // callbacks land in JsNativeCallbackImpl below.
        webView.addJavascriptInterface(new WebNativeMethodInterface(webView, new JsNativeCallbackImpl()),
                "AndroidBridgeJs");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hasLoadFirstUrl) {
            openWebUrl(H5UrlConst.DISCOVER_URL);
        }
    }

    /**
     * Any load through here marks the first load as done, including the retry reload from the
     * status click.
     */
    private void openWebUrl(String errorUrl) {
        mQuickWeb.loadUrl(errorUrl);
        hasLoadFirstUrl = true;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected FindPresenter createPresenter() {
        return new FindPresenter(this);
    }

    @Override
    public void refresh() {

    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

    /**
     * Feeds every page event into mWebErrorSession and switches between the error status and the
     * WebView when a page finishes.
     */
    private class DiscoverWebClient extends CloudWebViewClient {
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            Log.d(TAG, "page load finish url: " + url);
            // Only an error recorded by onReceivedError leads to the empty-page image with the
            // try-refresh text; the WebView is hidden so the broken page is not shown behind it.
            if (mWebErrorSession.getOnReceivedError() != null) {
                mDiscoverStatusLayout.showCustomStatus(R.mipmap.bp_ic_empty_page_img,
                        R.string.bp_ui_webview_error_please_try_refresh);
                webView.setVisibility(View.GONE);
            } else {
                mDiscoverStatusLayout.hideStatusView();
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            // Clearing before delegating keeps errors from an earlier page from deciding this
            // page's result in onPageFinished.
            mWebErrorSession.clearAllErrors();
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            // Recorded here so onPageFinished can see it; the failure itself is only logged.
            mWebErrorSession.onReceivedError(webView, errorCode, description, failingUrl);
            Log.w(TAG, "error code:" + errorCode + " desc:" + description + " url:" + failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest,
                                        WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            mWebErrorSession.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
            // Reject pages with invalid certificates; the error is recorded and shown as an error state
            handler.cancel();
            Log.d(TAG, "webview ssl error url:" + sslError);
            // The SSL error is recorded after the load has already been cancelled.
            mWebErrorSession.onReceivedSslError(webView, handler, sslError);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // An intercepted navigation starts a fresh error record before the base client decides
            // whether to override it.
            mWebErrorSession.clearAllErrors();
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    private class DiscoverWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            // Titles go to the same error session that the WebViewClient fills.
            mWebErrorSession.onReceivedTitle(webView, title);
        }
    }

    private class JsNativeCallbackImpl implements WebNativeMethodInterface.JsBridgeCallback {
        @Override
        public void closePage() {
        }

        @Override
        public void setNativeTitleBar(JSONObject jsonObject) {
            // The page sends title bar settings as JSON, and WebUiCommon applies them to this
            // fragment's title bar view.
            WebUiCommon.setNativeTitleBar(mTitleBarView, jsonObject);
        }
    }
}
