/*
 * Routes permission results back to listeners by integer id. register stores a listener under an
 * id, and invokeCallback looks it up, calls it and then removes the entry, so each registration
 * fires at most once. The map is a raw, unsynchronized HashMap owned by this instance.
 */
package com.cloud.permission;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import callback.OnPermissionResultListener;

public class CallbackRegistry {

    private HashMap callbacks;

    public CallbackRegistry() {
        callbacks = new HashMap();
    }

    /**
     * A null listener is not stored, but its id is still returned. An existing entry under the
     * same id is replaced.
     */
    public int register(int callbackId, OnPermissionResultListener listener) {
        if (listener == null) {
            return callbackId;
        }
        callbacks.put(callbackId, listener);
        return callbackId;
    }

    public OnPermissionResultListener getCallback(int callbackId) {
        return (OnPermissionResultListener) callbacks.get(callbackId);
    }

    public void invokeCallback(String[] permissions, String[] rejectPermissions, int callbackId, boolean cancelled) {
        OnPermissionResultListener callback = getCallback(callbackId);
        if (callback == null) {
            return;
        }
        callback.onPermissionResult(permissions, rejectPermissions, cancelled);
        unregister(callbackId);
    }

    public void unregister(int callbackId) {
        this.callbacks.remove(callbackId);
    }

    /**
     * Matches by identity, not equals. If the listener sits under several ids, only the first
     * entry found is removed.
     */
    public void removeCallback(OnPermissionResultListener callback) {
        if (callback == null) {
            return;
        }
        // find the callback's key
        Integer callbackKey = null;
        for (Iterator iterator = callbacks.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (entry.getValue() == callback) {
                callbackKey = (Integer) entry.getKey();
                break;
            }
        }

        if (callbackKey != null) {
            callbacks.remove(callbackKey);
        }
    }
}
