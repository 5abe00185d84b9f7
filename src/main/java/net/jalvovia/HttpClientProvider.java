/*
 * A lazily created, process-wide holder of the HttpClient. getClient falls back to the
 * DefaultHttpClient whenever client is null.
 */
package net.jalvovia;

public class HttpClientProvider {
    private final HttpClient defaultClient = new DefaultHttpClient();
    private HttpClient client = defaultClient;

    /**
     * The JVM initializes this holder once, on the first getInstance call, and does so
     * thread-safely.
     */
    private static abstract class SingletonHolder {
        private static final HttpClientProvider INSTANCE = new HttpClientProvider();
    }

    public static HttpClientProvider getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public synchronized HttpClient getClient() {
        HttpClient client = this.client;
        if (client == null) {
            return defaultClient;
        }
        return client;
    }

    private HttpClientProvider() {
    }

}
