/*
 * Stateless facade that forwards each queue action to the AcsQueue singleton, looked up on every
 * call. The no-argument quitQueue passes notify as true.
 */
package com.zallevan.client.api;

import android.os.Bundle;

import com.zallevan.client.queue.AcsQueue;
import com.cylara.acsdk.widget.PlayerFragment;

public final class CloudAppQueueHelper {
    public final void pollingQueue() {
        AcsQueue.getInstance().polling();
    }

    public final void quitQueue() {
        quitQueue(true);
    }

    public final void refusedQueue() {
        AcsQueue.getInstance().refusedQueue();
    }

    public final void startPlay(PlayerFragment fragment) {
        AcsQueue.getInstance().sendStreamingMessage(fragment);
    }

    public final void switchQueue(Bundle bundle) {
        AcsQueue.getInstance().switchQueue(bundle);
    }

    public final void quitQueue(boolean notify) {
        AcsQueue.getInstance().quitQueueInner(notify);
    }
}
