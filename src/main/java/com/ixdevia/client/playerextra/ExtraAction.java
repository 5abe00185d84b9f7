package com.ixdevia.client.playerextra;

import org.json.JSONObject;

public abstract class ExtraAction {
    public interface Callback {
        void onActionCallback(JSONObject object);
    }

    /**
     * Key under which the handler registers this action and the "type" it reads from incoming
     * messages. Subclasses set it in their constructor, before registerAction reads it.
     */
    public String type;
    public Callback mCallback;
    public ExtraAction(Callback callback) {
        mCallback = callback;
    }

    public abstract void execute(JSONObject extAction);

    /**
     * Optional hook run from ExtraMessageHandler.onStart. It does nothing by default.
     */
    public void onStart() {
    }

    /**
     * Hook run from ExtraMessageHandler.release, before the action is dropped. It does nothing by
     * default.
     */
    public void onRelease() {
    }
}
