package callback;

import net.jalvovia.HttpResponse2;

/**
 * Result of an async request sent through com.misafen.api.HttpApiUtil, delivered on the main
 * thread.
 */
public interface BridgeResponse {
    /**
     * Progress while a response is in flight; nothing reports it yet, so the default does nothing.
     */
    default void onProgress(HttpResponse2 response, float progress) {
    }

    /**
     * Null when the request could not be built (no config).
     */
    void onResponse(HttpResponse2 response);
}
