/*
 * Sends one prepared HttpRequest with a given IHttpClient on AsyncTask's thread pool and hands the
 * response to a listener on the main thread. execute builds a fresh task on each call, so one call
 * object can start several tasks for the same request.
 */
package com.sq.api.core;

import android.os.AsyncTask;

import com.sq.api.core.callbak.OnHttpRequestListener;

public class AsyncHttpCall {
    private IHttpClient httpClient;
    private HttpRequest httpRequest;

    public AsyncHttpCall(IHttpClient httpClient, HttpRequest httpRequest) {
        this.httpClient = httpClient;
        this.httpRequest = httpRequest;
    }

    public void execute(OnHttpRequestListener listener) {
        new HttpAsyncTask(httpClient, httpRequest, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static class HttpAsyncTask extends AsyncTask<Object, Object, HttpResponse> {

        private final IHttpClient mHttpClient;
        private HttpRequest mHttpRequest;
        private OnHttpRequestListener mListener;

        public HttpAsyncTask(IHttpClient httpClient, HttpRequest httpRequest, OnHttpRequestListener listener) {
            mHttpClient = httpClient;
            this.mHttpRequest = httpRequest;
            this.mListener = listener;
        }

        @Override
        public void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public HttpResponse doInBackground(Object... params) {
            // Runs on a pool thread and returns whatever the client returns, with no check or
            // wrapping.
            return mHttpClient.executeRequest(this.mHttpRequest);
        }

        @Override
        public void onPostExecute(HttpResponse httpResponse) {
            // Runs on the main thread; with a null listener the response is dropped.
            super.onPostExecute(httpResponse);
            if (mListener != null) {
                mListener.onResponse(httpResponse);
            }
        }
    }


}
