/*
 * Defines the one callback HttpApiRequest.execute calls to add signing data to each built request.
 */
package com.misafen.api.sign;

import com.misafen.api.ApiConfig;

import net.jalvovia.HttpRequest2;

public interface SignHandler {
    void handleSign(HttpRequest2 request, ApiConfig config, SignContext context);
}
