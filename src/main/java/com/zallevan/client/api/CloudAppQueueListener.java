/*
 * Base contract for queue events. Subclasses must handle join, queuing, switch and turn. By
 * default playing does nothing, failure sends inner message 1200, and a quit is reported to the
 * client as failure 5021007 with localized quit text.
 */
package com.zallevan.client.api;

import android.os.Bundle;

import com.zallevan.client.player.CloudAppClientInternal;
import com.cylara.utils.AppContext;
import com.sq.sdk.cloudgame.R;

public abstract class CloudAppQueueListener {
    public abstract void onJoinQueue(Bundle bundle);

    public abstract void onQueuing(Bundle bundle, int queueIndex);

    public abstract void onSwitchQueue(Bundle bundle);

    public abstract void onQueueTurn(Bundle bundle, boolean optimal, boolean immediately);

    public void onPlaying() {
    }

    public void onFailure(int code, String message) {
        CloudAppClientInternal.senInnerMsg(1200, null);
    }

    public void onQuitQueue(Bundle bundle) {
        CloudAppClientInternal.callbackFailure(5021007, AppContext.get().getString(R.string.streamsdk_ui_quit_queue));
    }
}
