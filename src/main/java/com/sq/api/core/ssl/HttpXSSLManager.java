/*
 * Lazily holds one process-wide pair made of a hostname verifier and an SSL socket factory. Both
 * are built once in the private constructor through the holder-class idiom. They are installed
 * either as HttpsURLConnection defaults or on a single connection.
 */
package com.sq.api.core.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpXSSLManager {

    private HostnameVerifier trustAllHostnameVerifier;
    private SSLSocketFactory trustAllSSLSocketFactory;

    /**
     * The JVM initialises this holder on the first getInstance call and runs class initialisation
     * once, so construction is lazy and needs no explicit locking.
     */
    public static final class SingleHolder {
        private static final HttpXSSLManager INSTANCE = new HttpXSSLManager();

        private SingleHolder() {}
    }

    public static HttpXSSLManager getInstance() {
        return SingleHolder.INSTANCE;
    }

    private HttpXSSLManager() {
        init();
    }

    private void initTrustAllSSLSocketFactory() {
        if (trustAllSSLSocketFactory != null) {
            return;
        }
        try {
            // Use the platform's default trust managers
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            // Null key managers and a null SecureRandom also take the defaults; if this throws,
            // the factory stays null.
            sslContext.init(null, null, null);
            // Create an ssl socket factory with the default trust managers
            trustAllSSLSocketFactory = sslContext.getSocketFactory();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public HostnameVerifier getTrustAllHostnameVerifier() {
        return trustAllHostnameVerifier;
    }

    /**
     * Changes the JVM-wide defaults for HttpsURLConnection instances created later. If the factory
     * is null, setDefaultSSLSocketFactory throws IllegalArgumentException.
     */
    public void ignoreDefaultVerify() {
        HttpsURLConnection.setDefaultSSLSocketFactory(trustAllSSLSocketFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(trustAllHostnameVerifier);
    }

    /**
     * Affects only this connection and must be called before it connects.
     */
    public void ignoreVerify(HttpsURLConnection connection) {
        connection.setSSLSocketFactory(trustAllSSLSocketFactory);
        connection.setHostnameVerifier(trustAllHostnameVerifier);
    }

    /**
     * Each part is built only while it is still null, so repeated calls keep the first instances.
     */
    public void init() {
        if (trustAllHostnameVerifier == null) {
            trustAllHostnameVerifier = new TrustAllHostnameVerifier();
        }
        initTrustAllSSLSocketFactory();
    }
}
