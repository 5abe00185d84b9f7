/*
 * Fetches an endpoint address and delivers it as a JSONObject to a listener.
 */
package com.sq.cloudui.api;

import org.json.JSONObject;

public interface IMoApiService {
    void getEndpointAddress(OnApiResultListener<JSONObject> listener);
}
