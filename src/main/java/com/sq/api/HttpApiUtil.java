/*
 * Runs an HttpApiRequest off the calling thread. execute wraps a request and a config in an
 * AsyncTask on the shared thread pool, and the task calls HttpApiRequest.execute in the
 * background. The result, which may be null, is then handed to the listener on the main thread.
 * postJson builds such a request from a URL, a JSON string and optional headers.
 */
package com.sq.api;

import android.os.AsyncTask;

import com.sq.api.core.HttpResponse;
import com.sq.api.core.callbak.OnHttpRequestListener;

import java.util.Map;

public class HttpApiUtil {
    public static class HttpApiAsyncTask extends AsyncTask<Object, Object, HttpResponse> {

        private ApiConfig mApiConfig;
        private HttpApiRequest mHttpRequest;
        private OnHttpRequestListener mListener;

        public HttpApiAsyncTask(ApiConfig apiConfig, HttpApiRequest httpRequest, OnHttpRequestListener listener) {
            this.mApiConfig = apiConfig;
            this.mHttpRequest = httpRequest;
            this.mListener = listener;
        }

        @Override
        public void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on a pool thread; it returns null when the config is null or signing fails, as
         * HttpApiRequest.execute does.
         */
        @Override
        public HttpResponse doInBackground(Object... params) {
            return mHttpRequest.execute( this.mApiConfig);
        }

        @Override
        public void onPostExecute(HttpResponse httpResponse) {
            super.onPostExecute(httpResponse);
            if (mListener != null) {
                mListener.onResponse(httpResponse);
            }
        }
    }

    public static void execute(ApiConfig apiConfig, HttpApiRequest httpRequest, OnHttpRequestListener listener) {
        // THREAD_POOL_EXECUTOR lets several calls run at once instead of queuing on AsyncTask's
        // serial default executor.
        new HttpApiAsyncTask(apiConfig, httpRequest, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void postJson(ApiConfig apiConfig, String url, String json,
                                OnHttpRequestListener listener) {
        // Passes null headers, which replace the Builder's default empty map.
        HttpApiUtil.postJson(apiConfig, url, json, null, listener);
    }

    public static void postJson(ApiConfig apiConfig, String url, String json,
                                Map<String, String> headers,
                                OnHttpRequestListener listener) {
        // No method is set, so the request goes out as POST.
        HttpApiRequest.Builder builder = new HttpApiRequest.Builder()
                .setUrl(url)
                .setHeaders(headers)
                .setJson(json);

        HttpApiUtil.execute(apiConfig, builder.build(), listener);
    }
}
