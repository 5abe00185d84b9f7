/*
 * Single-method action; FilterManager runs one to build a chain for a registered id.
 */
package com.cylara.acsdk.media;

import org.json.JSONException;

public interface IAction<T> {
    void execute(T param) throws JSONException;
}
