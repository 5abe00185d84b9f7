/*
 * Runs a cloud app's queue flow as one shared instance. Public methods post step messages to a
 * worker handler, and handleMessage runs each step as a request on RequestFactory's player
 * request. That handler then posts listener callbacks to a main-looper handler, and both handlers
 * share the same handleMessage. The queue token, queue index, package and fragment are kept in
 * fields that these steps read and update. start or launchQueue begins a session with MSG_START,
 * the polling, turn, streaming and quit methods move it forward, and quit tears everything down so
 * that the next getInstance builds a fresh instance.
 */
package com.zallevan.client.queue;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zallevan.client.api.CloudAppQueueListener;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.player.AcsPlayerActivity;
import com.zallevan.client.player.AcsPlayerService;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.request.RequestFactory;
import com.zallevan.client.trace.ElkCpcStreamTracer;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.AppContext;
import com.cylara.utils.BSLog;
import com.cylara.utils.Log;

import java.io.IOException;

import org.json.JSONException;

public final class AcsQueue implements Handler.Callback {
    /**
     * Codes below 10000 are work steps handled on the worker handler. MSG_CALLBACK_QUEUING (9)
     * also runs there but only forwards to the UI handler. Codes from 10000 up run on the main
     * looper and call the listener. Because one handleMessage serves both handlers, every code
     * must be unique across both sets.
     */
    private static final int MSG_POLLING = 1;
    private static final int MSG_SWITCH_QUEUE = 8;
    private static final int MSG_CHECK_TOKEN = 7;
    private static final int MSG_QUIT_QUEUE_INNER = 6;
    private static final int MSG_STREAMING = 4;
    private static final int MSG_QUIT_QUEUE = 5;
    private static final int MSG_REFUSE_QUEUE = 3;
    private static final int MSG_START = 0;
    private static final int MSG_TURN = 2;
    private static final int MSG_CALLBACK_JOIN = 10000;
    private static final int MSG_CALLBACK_QUEUING = 9;
    private static final int MSG_CALLBACK_QUEUING_INDEX = 10001;
    private static final int MSG_CALLBACK_QUEUE_TURN = 10002;
    private static final int MSG_CALLBACK_SWITCH_PACKAGE = 10003;
    private static final int MSG_CALLBACK_PLAYING = 10004;
    private static final int MSG_CALLBACK_QUIT_QUEUE = 10005;
    private static final int MSG_CALLBACK_FAILURE = 10006;

    /**
     * Delay before the next poll while the queue index is non-zero: 10,000 ms.
     */
    private static final int POLLING_INTERVAL = 1000 * 10;
    private static final String TAG = "AcsQueue";
    /**
     * Posts listener callbacks to the main thread; quit sets it to null, which callbackFailure
     * checks before posting.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper(), this);

    /**
     * Volatile because it may be assigned on the HandlerThread in onLooperPrepared or in the
     * constructor, and it is read by callers on other threads.
     */
    private volatile Handler mThreadHandler;
    /**
     * Sent as "queueToken" on MSG_START; cleared on a package change, a failed token check, and
     * quit.
     */
    private String mQueueToken;
    /**
     * Current queue position; 0 makes polling immediate and suppresses the queuing callback, and
     * quit sets it to -1.
     */
    private int mQueueIndex;
    private CloudAppQueueListener mQueueListener;
    /**
     * Compared with the bundle's "pkgName" in launchQueue to detect that a different package is
     * being queued.
     */
    private String mQueuePkg;
    /**
     * Passed to launchPlayer when streaming starts; kept between sendStreamingMessage calls and
     * cleared by quitQueue.
     */
    private PlayerFragment mFragment;
    /**
     * Non-null only when the service offered no looper and this class started its own thread.
     */
    private HandlerThread mWorkThread;
    private static volatile AcsQueue mInstance;

    /**
     * Double-checked locking on the volatile field, so only one instance is built even with
     * concurrent callers.
     */
    public static AcsQueue getInstance() {
        if (mInstance == null) {
            synchronized (AcsQueue.class) {
                if (mInstance == null) {
                    mInstance = new AcsQueue();
                }
            }
        }
        return mInstance;
    }

    /**
     * The service's looper is used when it has one; otherwise a dedicated thread is started. In
     * that case the constructor waits until the thread has prepared its looper.
     */
    private AcsQueue() {
        BSLog.setup();
        Looper looper = AcsPlayerService.instance().getLooper();
        if (looper == null) {
            Log.info(TAG, "========AcsQueue looper is null=========");
            // onLooperPrepared and the direct call below both go through the synchronized,
            // null-checked initThreadHandler, so whichever runs first creates the handler and the
            // other does nothing.
            mWorkThread = new HandlerThread(TAG) {
                @Override
                public void onLooperPrepared() {
                    super.onLooperPrepared();
                    initThreadHandler(getLooper());
                }
            };
            mWorkThread.start();
            // HandlerThread.getLooper blocks until the started thread has prepared its looper, so
            // the handler exists when the constructor returns.
            initThreadHandler(mWorkThread.getLooper());
        } else {
            // In this branch every worker step runs on the service's looper.
            mThreadHandler = new Handler(looper, this);
        }

    }

    private synchronized void initThreadHandler(Looper looper) {
        if (mThreadHandler == null && looper != null) {
            mThreadHandler = new Handler(looper, this);
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Any exception from a step is caught below and reported through callbackFailure, so a
        // failing request reaches the listener as onFailure and the looper keeps running.
        try {
            Context context = AppContext.get();
            Log.info(TAG, "=======handleMessage========" + msg.what);
            switch (msg.what) {
                case MSG_START:
                    ElkCpcStreamTracer.getInstance().markStreamingSteps(ElkCpcStreamTracer.StreamingSteps.QUEUE,
                            RequestFactory.getPlayerRequest().getBundle(), MSG_START, "MSG_START", 0L);
                    // For example, after setQueueToken("t") a restart carries queueToken "t".
                    // Without a token the key is removed, so a token left in the shared bundle
                    // from an earlier start is not sent again.
                    if (!TextUtils.isEmpty(mQueueToken)) {
                        RequestFactory.getPlayerRequest().getBundle().putString("queueToken", mQueueToken);
                    } else {
                        RequestFactory.getPlayerRequest().getBundle().remove("queueToken");
                    }

                    // The join callback is posted before the start request, so onJoinQueue is
                    // delivered even if start throws, and onFailure then follows.
                    callbackJoin();
                    RequestFactory.checkSwitch(context);

                    RequestFactory.getPlayerRequest().start(context);
                    break;
                case MSG_POLLING:
                    ElkCpcStreamTracer.getInstance().markStreamingSteps(ElkCpcStreamTracer.StreamingSteps.QUEUE,
                            RequestFactory.getPlayerRequest().getBundle(), MSG_POLLING, "QUEUING", 0L);

                    // Each poll asks for the queue status and then schedules a queuing callback,
                    // which reads mQueueIndex when it runs.
                    RequestFactory.getPlayerRequest().getQueue(context, RequestFactory.getPlayerRequest().getBundle());
                    sendQueuingMessage();
                    break;
                case MSG_TURN:
                    ElkCpcStreamTracer.getInstance().markStreamingSteps(ElkCpcStreamTracer.StreamingSteps.QUEUE,
                            RequestFactory.getPlayerRequest().getBundle(), MSG_TURN, "QUEUE_TURN", 0L);

                    // msg.obj is the bundle given to sendOnTurnMessage. The flag is read from it
                    // and then removed, so it does not stay in a bundle that may be the shared
                    // player bundle.
                    Bundle data = (Bundle) msg.obj;
                    boolean immediately = false;
                    if (data != null) {
                        immediately = data.getBoolean("immediately", false);
                    }
                    data.remove("immediately");
                    callbackOnTurn(immediately);
                    break;

                case MSG_STREAMING:
                    ElkCpcStreamTracer.getInstance().markStreamingSteps(ElkCpcStreamTracer.StreamingSteps.QUEUE,
                            RequestFactory.getPlayerRequest().getBundle(), MSG_STREAMING, "STREAMING", 0L);
                    // startPlay runs before callbackPlaying, so onPlaying is posted only if the
                    // launch did not throw.
                    startPlay(context);
                    callbackPlaying();
                    break;
                case MSG_QUIT_QUEUE_INNER:
                    ElkCpcStreamTracer.getInstance().markStreamingSteps(ElkCpcStreamTracer.StreamingSteps.QUEUE,
                            RequestFactory.getPlayerRequest().getBundle(), MSG_QUIT_QUEUE_INNER, "QUIT_QUEUE", 0L);
                    doQuitQueue(context);
                    Object ret = msg.obj;
                    // The retry flag comes from quitQueueInner; onQuitQueue is reported only when
                    // it is true.
                    if (ret != null && ret instanceof Boolean && ((Boolean) ret)) {
                        callbackQuitQueue();
                    }
                    break;
                case MSG_QUIT_QUEUE:
                    // Unlike the inner quit, this path never reports onQuitQueue.
                    doQuitQueue(context);

                    break;
                case MSG_REFUSE_QUEUE:
                    RequestFactory.getPlayerRequest().refuseQueue(context, RequestFactory.getPlayerRequest().getBundle());
                    ElkCpcStreamTracer.getInstance().markStreamingSteps(ElkCpcStreamTracer.StreamingSteps.QUEUE,
                            RequestFactory.getPlayerRequest().getBundle(), MSG_REFUSE_QUEUE, "refuseQueue", 0L);
                    break;
                case MSG_SWITCH_QUEUE:
                    // Quits the old queue, then starts again with the new bundle and no fragment.
                    // Exceptions are swallowed here, so a failed switch does not post onFailure.
                    try {
                        doQuitQueue(AppContext.get());
                        start(null, (Bundle) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_CHECK_TOKEN:
                    // A valid token skips straight to the turn with immediately=true. Otherwise
                    // the token is dropped and MSG_START re-queues without it.
                    boolean canStreaming = RequestFactory.getPlayerRequest().checkQueueToken(context, mQueueToken);
                    ElkCpcStreamTracer.getInstance().markStreamingSteps(ElkCpcStreamTracer.StreamingSteps.QUEUE,
                            RequestFactory.getPlayerRequest().getBundle(), MSG_CHECK_TOKEN, "canStreaming" + canStreaming, 0L);
                    if (canStreaming) {
                        sendOnTurnMessage(RequestFactory.getPlayerRequest().getBundle(), true);
                    } else {
                        mQueueToken = null;
                        mThreadHandler.obtainMessage(MSG_START).sendToTarget();
                    }
                    break;
                case MSG_CALLBACK_QUEUING:
                    // Index 0 means there is no position to report, so no callback is posted.
                    if (mQueueIndex == 0) {
                        return true;
                    }
                    callbackQueuing();
                    break;
                case MSG_CALLBACK_JOIN:
                    // This case and the following callback cases run on the main looper, posted by
                    // the callback* helpers.
                    doCallbackJoin();
                    break;

                case MSG_CALLBACK_QUEUING_INDEX:
                    doCallbackQueuing();
                    break;

                case MSG_CALLBACK_QUEUE_TURN:
                    doCallbackQueueTurn((Boolean) msg.obj);
                    break;

                case MSG_CALLBACK_SWITCH_PACKAGE:
                    doCallbackSwitchPackage((Bundle) msg.obj);
                    break;

                case MSG_CALLBACK_PLAYING:
                    doCallbackPlaying();
                    break;

                case MSG_CALLBACK_QUIT_QUEUE:
                    doCallbackQuitQueue();
                    break;

                case MSG_CALLBACK_FAILURE:
                    doCallbackFailure(msg.arg1, (String) msg.obj);
                    break;
            }
        } catch (Exception e) {
            callbackFailure(e);
            e.printStackTrace();

        }

        // Returning false lets the Handler's own handleMessage run too, which does nothing for a
        // plain Handler.
        return false;
    }

    /**
     * Sends the quit request only when the bundle is non-empty and "useQueue" is not false;
     * request errors are swallowed so callers such as the switch step can continue.
     */
    private void doQuitQueue(final Context context) {
        Bundle bundle = RequestFactory.getPlayerRequest().getBundle();
        if (bundle != null && !bundle.isEmpty()) {

            boolean useQueue = bundle.getBoolean("useQueue", true);
            if (!useQueue) {
                return;
            }
            // Run inline, so the quit request completes before anything the current message
            // queues next.
            try {
                RequestFactory.getPlayerRequest().quitQueue(context, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Removing first collapses repeated requests into a single pending queuing callback.
     */
    private void sendQueuingMessage() {
        Log.info(TAG, "=======sendQueuingMessage=======");
        mThreadHandler.removeMessages(MSG_CALLBACK_QUEUING);
        mThreadHandler.obtainMessage(MSG_CALLBACK_QUEUING).sendToTarget();
    }

    private void callbackFailure(Exception e) {
        // Default code for exceptions that carry none; for example, an IOException reports 5021000
        // with its message.
        int code = 5021000;
        if (e instanceof AcsPlayerException) {
            code = ((AcsPlayerException) e).getCode();
        }
        callbackFailure(code, e.getMessage());

    }

    /**
     * Runs on the main looper: the listener is told first, then CloudAppClientInternal.
     */
    private void doCallbackFailure(int code, String message) {
        if (mQueueListener != null) {
            mQueueListener.onFailure(code, message);
        }
        CloudAppClientInternal.callbackFailure(code, message);
    }

    private void callbackFailure(int code, String msg) {
        Handler uiHandler = mUiHandler;
        // Null after quit, in which case the failure is dropped.
        if (uiHandler != null) {
            uiHandler.obtainMessage(MSG_CALLBACK_FAILURE, code, -1, msg).sendToTarget();
        }
    }

    private void callbackJoin() {
        mUiHandler.obtainMessage(MSG_CALLBACK_JOIN).sendToTarget();
    }

    private void doCallbackJoin() {
        if (mQueueListener == null) {
            return;
        }
        mQueueListener.onJoinQueue(RequestFactory.getPlayerRequest().getBundle());
    }

    private void doCallbackPlaying() {
        if (mQueueListener == null) {
            return;
        }
        mQueueListener.onPlaying();
    }

    private void callbackQueuing() {
        mUiHandler.obtainMessage(MSG_CALLBACK_QUEUING_INDEX).sendToTarget();
    }

    private void callbackQuitQueue() {
        mUiHandler.obtainMessage(MSG_CALLBACK_QUIT_QUEUE).sendToTarget();
    }

    private void doCallbackQuitQueue() {
        if (mQueueListener == null) {
            return;
        }
        mQueueListener.onQuitQueue(RequestFactory.getPlayerRequest().getBundle());
    }

    private void callbackOnTurn(boolean immediately) {
        mUiHandler.obtainMessage(MSG_CALLBACK_QUEUE_TURN, immediately).sendToTarget();
    }

    private void callbackSwitchPackage(Bundle bundle) {
        mUiHandler.obtainMessage(MSG_CALLBACK_SWITCH_PACKAGE, bundle).sendToTarget();
    }

    private void callbackPlaying() {
        mUiHandler.obtainMessage(MSG_CALLBACK_PLAYING).sendToTarget();
    }

    private void doCallbackQueueTurn(boolean immediately) {
        Bundle bundle = RequestFactory.getPlayerRequest().getBundle();
        // True unless the bundle's "optimalType" is exactly "0"; a missing key reads as "", which
        // gives true.
        boolean optimalType = !"0".equals(bundle.getString("optimalType", ""));
        if (mQueueListener == null) {
            return;
        }
        mQueueListener.onQueueTurn(bundle, optimalType, immediately);
    }

    private void doCallbackQueuing() {
        if (mQueueListener == null) {
            return;
        }
        mQueueListener.onQueuing(RequestFactory.getPlayerRequest().getBundle(), mQueueIndex);
    }

    private void doCallbackSwitchPackage(Bundle bundle) {
        if (mQueueListener == null) {
            return;
        }
        mQueueListener.onSwitchQueue(bundle);
    }


    /**
     * Mutates and returns the same bundle. For example, fastLaunch=true with no fragment player
     * opens AcsPlayerActivity right away, while a fragment that already has a player opens nothing
     * here.
     */
    public Bundle launchPlayer(PlayerFragment fragment, Bundle bundle) {
        boolean fastLaunch = bundle.getBoolean("fastLaunch", false);
        boolean customize = fragment != null && fragment.getPlayer() != null;
        bundle.putBoolean("customize", customize);
        bundle.putString("method", "start");
        if (fastLaunch && !customize) {
            Log.info(TAG, "====fastLaunch====");
            AcsPlayerActivity.invoke(bundle);
        }
        return bundle;
    }

    public void launchQueue(Bundle bundle) {
        String pkg = bundle.getString("pkgName", "");
        // If the package changes while a poll is pending, the poll is dropped and only
        // onSwitchQueue is posted; the caller must then switch explicitly. Otherwise the old token
        // is discarded for the new package.
        if (!pkg.equals(mQueuePkg)) {
            if (mThreadHandler != null && mThreadHandler.hasMessages(MSG_POLLING)) {
                Log.info(TAG, "switch package callbackSwitchPackage");
                mThreadHandler.removeMessages(MSG_POLLING);
                callbackSwitchPackage(bundle);
                return;
            }
            Log.info(TAG, "switch package normal");
            mQueueToken = null;
            mQueuePkg = pkg;
        }
        // The bundle is stored even when there is no handler to start with.
        RequestFactory.getPlayerRequest().putBundle(bundle);

        if (mThreadHandler == null) {
            Log.info(TAG, "mThreadHandler is null");
            return;
        }
        // Clears every pending message before the fresh start.
        mThreadHandler.removeCallbacksAndMessages(null);
        mThreadHandler.obtainMessage(MSG_START).sendToTarget();
    }

    /**
     * Removing the pending poll first keeps at most one scheduled. For example, at index 0 the
     * poll is sent now; at index 5 it is sent after 10 s, and a queuing callback reporting 5 is
     * posted now.
     */
    public void polling() {
        mThreadHandler.removeMessages(MSG_POLLING);
        Log.info(TAG, "============polling===========");
        if (mQueueIndex == 0) {
            mThreadHandler.sendMessage(mThreadHandler.obtainMessage(MSG_POLLING, RequestFactory.getPlayerRequest().getBundle()));
        } else {
            mThreadHandler.sendMessageDelayed(mThreadHandler.obtainMessage(MSG_POLLING, RequestFactory.getPlayerRequest().getBundle()), POLLING_INTERVAL);
            sendQueuingMessage();
        }
    }

    public void refusedQueue() {
        // Keeps only the latest refusal pending.
        mThreadHandler.removeMessages(MSG_REFUSE_QUEUE);
        Log.info(TAG, "============refusedQueue===========");
        mThreadHandler.obtainMessage(MSG_REFUSE_QUEUE, RequestFactory.getPlayerRequest().getBundle()).sendToTarget();
    }

    public void sendOnTurnMessage(Bundle bundle) {
        sendOnTurnMessage(bundle, false);
    }

    /**
     * Stops polling and any pending queuing callback so no position is reported after the turn;
     * the flag is written into the given bundle, which MSG_TURN later removes.
     */
    public void sendOnTurnMessage(Bundle bundle, boolean immediately) {
        mThreadHandler.removeMessages(MSG_POLLING);
        mThreadHandler.removeMessages(MSG_CALLBACK_QUEUING);
        bundle.putBoolean("immediately", immediately);
        mThreadHandler.obtainMessage(MSG_TURN, bundle).sendToTarget();
    }

    public void sendStreamingMessage() {
        // Reuses the fragment stored by the last start or sendStreamingMessage call.
        sendStreamingMessage(mFragment);
    }

    public void sendStreamingMessage(PlayerFragment fragment) {
        mFragment = fragment;
        mThreadHandler.obtainMessage(MSG_STREAMING, RequestFactory.getPlayerRequest().getBundle()).sendToTarget();
    }

    public void quitQueue() {
        // The fragment is cleared on the caller's thread before the quit step is queued.
        mFragment = null;
        mThreadHandler.removeMessages(MSG_POLLING);
        Log.info(TAG, "============quitQueue===========");
        mThreadHandler.obtainMessage(MSG_QUIT_QUEUE).sendToTarget();
    }

    public void quitQueueInner() {
        boolean retry = false;
        if (mThreadHandler != null) {
            // A pending poll means the session was still waiting in line, and only then does the
            // quit step report onQuitQueue.
            retry = mThreadHandler.hasMessages(MSG_POLLING);
        }
        quitQueueInner(retry);
    }

    public void quitQueueInner(boolean retry) {
        mThreadHandler.removeMessages(MSG_POLLING);
        Log.info(TAG, "============quitQueue===========");
        mThreadHandler.obtainMessage(MSG_QUIT_QUEUE_INNER, retry).sendToTarget();
    }

    /**
     * The order matters: launchPlayer marks the bundle and may open the activity, autoStream runs
     * next, and the launcher starts last. Exceptions propagate to handleMessage, which reports
     * them as failures.
     */
    public void startPlay(Context context) throws AcsPlayerException, IOException, InterruptedException, JSONException {
        Bundle bundle = launchPlayer(mFragment, RequestFactory.getPlayerRequest().getBundle());
        RequestFactory.getPlayerRequest().autoStream(context);
        startStreaming(bundle);
    }

    public void switchQueue(Bundle bundle) {
        // Drops any pending poll, start or earlier switch so that only this switch runs.
        mThreadHandler.removeMessages(MSG_POLLING);
        mThreadHandler.removeMessages(MSG_START);
        mThreadHandler.removeMessages(MSG_SWITCH_QUEUE);
        mThreadHandler.obtainMessage(MSG_SWITCH_QUEUE, bundle).sendToTarget();
    }

    public void checkQueueToken(Bundle bundle) {
        // The token check itself reads mQueueToken and the player bundle, not this message's
        // object.
        mThreadHandler.obtainMessage(MSG_CHECK_TOKEN, bundle).sendToTarget();
    }

    private void startStreaming(Bundle bundle) {
        Log.info(TAG, "[trace] startStreaming ");
        // Work mode 1 is written into the bundle the launcher receives.
        bundle.putInt("workmode", 1);
        PlayerLauncher.getInstance().launch(bundle);

    }

    public void setQueueToken(String token) {
        mQueueToken = token;
        Log.info(TAG, "======setQueueToken=====");
    }

    public void setQueueIndex(int index) {
        Log.info(TAG, "======setQueueIndex=====" + index);
        mQueueIndex = index;
    }

    public void setQueueListener(CloudAppQueueListener listener) {
        mQueueListener = listener;
    }

    public CloudAppQueueListener getQueueListener() {
        return mQueueListener;
    }

    /**
     * Clears pending work, queues a final quit request, and stops the private thread if one was
     * started. It then resets all state and the singleton field, so this instance must not be used
     * again.
     */
    public void quit() {
        if (mThreadHandler != null) {
            mThreadHandler.removeCallbacksAndMessages(null);
        }
        quitQueue();
        if (mWorkThread != null) {
            mWorkThread.interrupt();
            mWorkThread.quitSafely();
        }

        if (mThreadHandler != null) {
            mThreadHandler = null;
        }

        mQueueToken = null;
        // -1 differs from 0, so a leftover index is not read as "no position".
        mQueueIndex = -1;
        mQueueListener = null;
        mInstance = null;
        mUiHandler = null;

    }

    public void start(PlayerFragment fragment, Bundle bundle) {
        // Without a queue the player is launched and streaming starts at once on the caller's
        // thread, bypassing both handlers; otherwise the fragment is kept for later streaming and
        // the queue is started.
        boolean useQueue = bundle.getBoolean("useQueue", true);

        if (!useQueue) {
            launchPlayer(fragment, bundle);
            startStreaming(bundle);
            return;
        }

        mFragment = fragment;
        launchQueue(bundle);
    }
}
