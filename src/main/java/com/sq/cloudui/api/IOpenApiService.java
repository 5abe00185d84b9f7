/*
 * Requests a temporary token from a Bundle and reports the string result to a listener.
 */
package com.sq.cloudui.api;

import android.os.Bundle;

public interface IOpenApiService {

    void requestTempToken(Bundle data, OnApiResultListener<String> listener);

}
