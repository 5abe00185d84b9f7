/*
 * Runs an HttpApiRequest off the calling thread with AsyncTask and hands the response to a
 * BridgeResponse callback. requestAsync builds the request from path, body and headers, then
 * executeAsync starts the task. execute runs in doInBackground, and the result reaches the
 * callback through onPostExecute.
 */
package com.misafen.api;

import android.os.AsyncTask;

import callback.BridgeResponse;

import net.jalvovia.HttpResponse2;

import java.util.Map;

public class HttpApiUtil {
    private static class AsyncRequestTask extends AsyncTask {
        private ApiConfig config;
        private HttpApiRequest request;
        private BridgeResponse callback;

        public AsyncRequestTask(ApiConfig config, HttpApiRequest request, BridgeResponse callback) {
            this.config = config;
            this.request = request;
            this.callback = callback;
        }

        @Override
        protected HttpResponse2 doInBackground(Object... params) {
            // Returns null when the config is null, and that null still reaches the callback.
            return request.execute(this.config);
        }

        protected void deliverResult(HttpResponse2 result) {
            super.onPostExecute(result);
            // Without a callback, the response is dropped.
            if (callback != null) {
                callback.onResponse(result);
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            deliverResult((HttpResponse2) o);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }
    }

    public static void executeAsync(ApiConfig config, HttpApiRequest request, BridgeResponse callback) {
        AsyncRequestTask asyncRequestTask = new AsyncRequestTask(config, request, callback);
        // The thread pool executor lets several requests run at once instead of one after another.
        asyncRequestTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void requestAsync(ApiConfig config, String path, String body, Map headers, BridgeResponse callback) {
        HttpApiRequest request = new HttpApiRequest.HttpApiRequestBuilder().setPath(path)
                .setHeaders(headers)
                .setBody(body)
                .build();
        executeAsync(config, request, callback);
    }
}
