/*
 * Records the latest title, load error, HTTP error and SSL error reported for a WebView, each
 * under its own key in one map, so other code can later ask what went wrong on the page. The on...
 * methods take the same parameters as the WebView client callbacks and store a snapshot. A second
 * report of the same kind replaces the first. Each getter returns null until its matching callback
 * has been recorded, and again after clearAllErrors.
 */
package com.sq.cloudui.ui.web;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.HashMap;

/**
 * Web页面的相关错误观察者
 */

public class WebErrorSession {
    /**
     * One map slot per callback kind; each getter casts to the type its setter stores under that
     * key, so keys and types must stay paired.
     */
    private interface Key {
        String ON_RECEIVED_TITLE = "onReceivedTitle";
        String ON_RECEIVED_ERROR = "onReceivedError";
        String ON_RECEIVED_HTTP_ERROR = "onReceivedHttpError";
        String ON_RECEIVED_SSL_ERROR = "onReceivedSslError";
    }

    public interface Const {
        String ERROR_404_NOT_FOUND = "404 Not Found";
    }

    public static class ReceivedHttpError {
        public WebResourceRequest request;
        public WebResourceResponse errorResponse;

        public ReceivedHttpError(WebResourceRequest request, WebResourceResponse errorResponse) {
            this.request = request;
            this.errorResponse = errorResponse;
        }
    }

    public static class ReceivedError {
        public int errorCode;
        public String description;
        public String failingUrl;

        public ReceivedError(int errorCode, String description, String failingUrl) {
            this.errorCode = errorCode;
            this.description = description;
            this.failingUrl = failingUrl;
        }
    }

    /**
     * Values are a String, ReceivedError, ReceivedHttpError or SslError depending on the key.
     */
    private HashMap<String, Object> mData;

    public WebErrorSession() {
        mData = new HashMap<>();
    }

    public ReceivedError getOnReceivedError() {
        return (ReceivedError) mData.get(Key.ON_RECEIVED_ERROR);
    }

    public ReceivedHttpError getOnReceivedHttpError() {
        return (ReceivedHttpError) mData.get(Key.ON_RECEIVED_HTTP_ERROR);
    }

    public SslError getOnReceivedSslError() {
        return (SslError) mData.get(Key.ON_RECEIVED_SSL_ERROR);
    }

    public String getOnReceivedTitle() {
        return (String) mData.get(Key.ON_RECEIVED_TITLE);
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        mData.put(Key.ON_RECEIVED_ERROR, new ReceivedError(errorCode, description, failingUrl));
    }

    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        mData.put(Key.ON_RECEIVED_HTTP_ERROR, new ReceivedHttpError(request, errorResponse));
    }

    /**
     * Only the SslError is kept; the handler is neither stored nor answered here, so proceeding or
     * cancelling is left to the caller.
     */
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        mData.put(Key.ON_RECEIVED_SSL_ERROR, error);
    }

    public void onReceivedTitle(WebView view, String title) {
        mData.put(Key.ON_RECEIVED_TITLE, title);
    }

    /**
     * Empties the whole map, so the stored title is dropped as well as the errors.
     */
    public void clearAllErrors(){
        mData.clear();
    }
}
