package com.zallevan.client.api;

/**
 * Result listener of the SDK's requests. Progress is optional.
 */
public interface IRequestListener {

    void onSuccess(String result);

    void onError(String error);

    default void onProgress(String message, float progress) {
        CloudAppRequestHelper.sendRequest(this, message, progress);
    }
}
