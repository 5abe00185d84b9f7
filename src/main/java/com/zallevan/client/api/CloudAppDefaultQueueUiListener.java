/*
 * Turns queue events into dialog UI. Most events go into a Bundle whose "handle" key names the
 * event, which is passed to AcsQueueDialogActivity.invoke; position updates and the playing notice
 * go out as broadcasts on one queue action. mBackground silences onQueuing after
 * onQueuingBackground until a non-fast join, a switch or a quit clears it. The queue actions at
 * the end forward to a CloudAppQueueHelper.
 */
package com.zallevan.client.api;

import android.content.Intent;
import android.os.Bundle;

import com.zallevan.client.queue.AcsQueueDialogActivity;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.AppContext;
import com.cylara.utils.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class CloudAppDefaultQueueUiListener extends CloudAppQueueListener {
    private static final String TAG = "AcsDefaultQueueUiListener";
    /**
     * Chooses onQueuing's route: a broadcast when true, invoking the dialog activity when false.
     */
    private final AtomicBoolean mBroadcastRegister = new AtomicBoolean(false);
    private final AtomicBoolean mBackground = new AtomicBoolean(false);
    private final CloudAppQueueHelper mQueueHelper = new CloudAppQueueHelper();

    private void handleDialog(final Bundle bundle) {
        AcsQueueDialogActivity.invoke(bundle);
    }

    private final void setRegisterStatus(boolean registered) {
        mBroadcastRegister.set(registered);
    }

    /**
     * Ends the dialog by broadcast with handle "onPlaying" instead of invoking the activity.
     */
    public void dismissDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("handle", "onPlaying");
        Intent intent = new Intent("com.ixdevia.queue.action");
        intent.putExtras(bundle);
        AppContext.get().sendBroadcast(intent);
    }

    public void onFailure(int code, String message) {
        super.onFailure(code, message);
        Log.info("AcsDefaultQueueUiListener", "==onFailure====code==" + code + "==message==" + message);
        Bundle bundle = new Bundle();
        bundle.putString("handle", "failure");
        bundle.putInt("code", code);
        bundle.putString("message", message);
        this.handleDialog(bundle);
    }

    public void onJoinQueue(Bundle bundle) {
        // A fast-launch join shows nothing and leaves mBackground unchanged. Any other join clears
        // background mode and opens the dialog with the caller's bundle plus handle "join".
        if (bundle.getBoolean("fastLaunch")) {
            Log.info("AcsDefaultQueueUiListener", "====== onJoinQueue fast launch no handle====" + Thread.currentThread().toString());
        } else {
            this.mBackground.set(false);
            Log.info("AcsDefaultQueueUiListener", "==onJoinQueue==" + bundle.toString());
            bundle.putString("handle", "join");
            this.handleDialog(bundle);
        }

    }

    public void onPlaying() {
        super.onPlaying();
        Log.info("AcsDefaultQueueUiListener", "==onPlaying==");
        this.dismissDialog();
    }

    public void onQueueTurn(Bundle bundle, boolean optimal, boolean immediately) {
        Log.info("AcsDefaultQueueUiListener", "==onQueueTurn==" + bundle.toString() + "==optimal==" + optimal + "==immediately==" + immediately);
        // When immediately is true, play starts on the current player fragment with no dialog.
        // Otherwise the dialog gets a fresh bundle with only the handle and the optimal flag.
        if (immediately) {
            this.startPlay(Utils.getCurrentPlayerFragment());
        } else {
            Bundle turnBundle = new Bundle();
            turnBundle.putString("handle", "onTurn");
            turnBundle.putBoolean("optimal", optimal);
            this.handleDialog(turnBundle);
        }

    }

    public void onQueuing(Bundle bundle, int queueIndex) {
        Log.info("AcsDefaultQueueUiListener", "==onQueuing==" + bundle.toString() + "==queueIndex==" + queueIndex);
        bundle.putString("handle", "queuing");
        bundle.putInt("index", queueIndex);
        Intent intent = new Intent("com.ixdevia.queue.action");
        intent.putExtras(bundle);
        // Background mode drops the update. Otherwise a registered receiver gets the broadcast, or
        // the dialog is invoked: index 3 with both flags false invokes it with handle "queuing"
        // and index 3.
        if (!this.mBackground.get())
            if (this.mBroadcastRegister.get()) {
                AppContext.get().sendBroadcast(intent);
            } else {
                this.handleDialog(bundle);
            }
    }

    public void onQueuingBackground() {
        this.mBackground.set(true);
    }

    public void onQuitQueue(Bundle bundle) {
        super.onQuitQueue(bundle);
        this.mBackground.set(false);
    }

    public void onSwitchQueue(Bundle bundle) {
        this.mBackground.set(false);
        Log.info("AcsDefaultQueueUiListener", "==onSwitchQueue==" + bundle.toString());
        bundle.putString("handle", "switch");
        this.handleDialog(bundle);
    }

    public final void pollingQueue() {
        this.mQueueHelper.pollingQueue();
    }

    public final void quitQueue() {
        quitQueue(true);
    }

    public final void refusedQueue() {
        this.mQueueHelper.refusedQueue();
    }

    public final void startPlay(PlayerFragment fragment) {
        this.mQueueHelper.startPlay(fragment);
    }

    public final void switchQueue(Bundle bundle) {
        this.mQueueHelper.switchQueue(bundle);
    }

    public final void quitQueue(boolean notify) {
        this.mQueueHelper.quitQueue(notify);
    }
}
