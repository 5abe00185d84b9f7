/*
 * Logs each page start and finish and each load error of a WebView through Logs, all under the
 * "[WebView]" tag. Every override first calls the WebViewClient superclass so its default handling
 * still runs.
 */
package app.web;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.push.Logs;

/**
 * Default WebViewClient of QuickWeb: pages load inside the WebView, and page events are logged.
 */
public class CloudWebViewClient extends WebViewClient {

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Logs.debug("[WebView]", "onPageStarted", url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logs.debug("[WebView]", "onPageFinished", url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // The URL is that of the failing request, which can be a subresource rather than the main
        // page.
        Logs.warn("[WebView]", "onReceivedError", request.getUrl(), error.getDescription());
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Only the HTTP status code is logged. The response body is not read.
        Logs.warn("[WebView]", "onReceivedHttpError", request.getUrl(), errorResponse.getStatusCode());
    }
}
