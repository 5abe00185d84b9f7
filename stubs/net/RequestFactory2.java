/*
 * Stand-in for OkGo's entry point (OkGo is not served): holds the OkHttp client that
 * download.DownloadManager uses and builds GET requests.
 */
package net;

import android.app.Application;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RequestFactory2 {
    private static final RequestFactory2 instance = new RequestFactory2();
    private Application application;
    private OkHttpClient client;

    public static RequestFactory2 getInstance() {
        return instance;
    }

    public synchronized void init(Application application) {
        this.application = application;
        if (client == null) {
            client = new OkHttpClient();
        }
    }

    public synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static Request create(String url) {
        return new Request.Builder().url(url).get().build();
    }
}
