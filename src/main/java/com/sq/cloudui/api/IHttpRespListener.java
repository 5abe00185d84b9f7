/*
 * Receives HttpClientRequest results as raw response text; progress is optional.
 */
package com.sq.cloudui.api;

public interface IHttpRespListener {

    default void onProgress(float percentage) {
    }

    void onSuccess(String respContent);

    void onFailed(String respContent);
}
