/*
 * Routes incoming JSON extra messages to the registered action whose type matches the message's
 * "type" field, and passes messages those actions produce back out through its own Callback.
 * Actions are registered once from the constructor and kept in a map keyed by their type string.
 * onStart forwards to every action, and release calls each action's onRelease before emptying the
 * map, after which incoming messages reach no action.
 */
package com.ixdevia.client.playerextra;

import android.content.Context;
import android.text.TextUtils;

import com.ixdevia.client.playerextra.clipboard.ClipboardAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ExtraMessageHandler implements ExtraAction.Callback {
    public interface Callback {
        void onSendExtraMessage(JSONObject message);
    }

    /**
     * Stays null-safe: onActionCallback drops action output when no callback was given.
     */
    private Callback mCallback = null;
    private final Map<String, ExtraAction> mActions = new HashMap<>();
    public ExtraMessageHandler(Context context, Callback callback) {
        mCallback = callback;
        registerActions(context);
    }

    private void registerAction(ExtraAction action) {
        // Keyed by the action's type, so a second action with the same type replaces the first.
        mActions.put(action.type, action);
    }

    private void registerActions(Context context) {
        // Guard keeps registration to one set of actions even if this runs again before release.
        if (mActions.isEmpty()) {
            registerAction(new ClipboardAction(context, this));
        }
    }

    private void unRegisterActions() {
        for (ExtraAction action: mActions.values()) {
            action.onRelease();
        }
        // Cleared after onRelease so released actions can no longer receive messages.
        mActions.clear();
    }

    @Override
    public void onActionCallback(JSONObject extraMessage) {
        if (mCallback != null) {
            mCallback.onSendExtraMessage(extraMessage);
        }
    }

    public void onExtraMessage(JSONObject message) {
        if (message == null) {
            return;
        }

        // A missing or empty "type" returns early, and a type with no registered action is dropped
        // silently below.
        String type = message.optString("type");
        if (TextUtils.isEmpty(type)) {
            return;
        }

        ExtraAction action = mActions.get(type);
        if (action != null) {
            action.execute(message);
        }
    }

    public void onStart() {
        for (ExtraAction action: mActions.values()) {
            action.onStart();
        }
    }

    public void release() {
        unRegisterActions();
    }
}
