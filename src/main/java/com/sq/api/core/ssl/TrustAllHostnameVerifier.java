/*
 * Delegates hostname checks to the platform default verifier captured when this class loads. It
 * rejects every host if that capture is null or is an instance of this class, which keeps it from
 * delegating to itself.
 */
package com.sq.api.core.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TrustAllHostnameVerifier implements HostnameVerifier {

    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        if (PLATFORM_VERIFIER == null || PLATFORM_VERIFIER instanceof TrustAllHostnameVerifier) {
            return false;
        }
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
