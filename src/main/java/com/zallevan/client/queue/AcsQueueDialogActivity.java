/*
 * Shows the cloud-app queue state as a dialog-styled activity and turns the user's button presses
 * into queue actions. Every update, whether from the static invoke, onCreate, onNewIntent or the
 * inner broadcast receiver, goes through handleIntent. handleIntent reads a "handle" string from
 * the extras and redraws the shared views for one state: join, queuing, turn, switch, failure or
 * playing. Each state rebinds the button listeners, which call CloudAppQueueHelper to poll, quit,
 * refuse or start play. A main-looper handler runs a countdown on the turn screen, and a
 * reflective call tells the default UI listener when the dialog registers and unregisters.
 */
package com.zallevan.client.queue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zallevan.client.api.CloudAppDefaultQueueUiListener;
import com.zallevan.client.api.CloudAppQueueHelper;
import com.zallevan.client.api.CloudAppQueueListener;
import com.zallevan.client.widget.GifView;
import com.cylara.utils.AppContext;
import com.cylara.utils.Log;
import com.sq.sdk.cloudgame.R;

import java.lang.reflect.Method;

public class AcsQueueDialogActivity extends Activity {
    /**
     * Delay in milliseconds between countdown ticks.
     */
    private static final int COUNTDOWN_INTERVAL = 1000;
    private String TAG = "AcsQueueDialogActivity";
    private LinearLayout mParent;
    private LinearLayout mQueueContainer;
    private TextView mDialogContent;
    private TextView mDialogCancel;
    private TextView mDialogConfirm;
    private GifView mQueueLoading;
    private TextView mQueueIndex;
    private View mQueueSpace;
    private TextView mErrMsg;
    private TextView mQueueLabel;
    private ImageView mQueueBackground;
    private QueueDialogBroadCast mBroadCast;
    /**
     * Starting count for the turn-screen countdown; with a 1000 ms interval the count reaches zero
     * about 59 seconds after the first tick.
     */
    private static final int COUNTDOWN_BEGIN_OFFSET = 60;
    private static final int MSG_COUNTDOWN = 0;
    private final CloudAppQueueHelper mQueueHelper = new CloudAppQueueHelper();
    /**
     * Each message carries the remaining count in obj, and the handler decrements it and reposts.
     * For example, 60 is handled at once and shows 59, and the message holding 1 arrives about 59
     * seconds later and yields 0, which closes the dialog and refuses and quits the queue.
     */
    private Handler mCountdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            int time = (int) msg.obj - 1;
            if (time == 0) {
                // Drops any queued tick so nothing reposts after the dialog closes.
                removeCallbacksAndMessages(null);
                finish();
                refusedQueue();
                quitQueue();
            } else {
                sendMessageDelayed(obtainMessage(MSG_COUNTDOWN, time), COUNTDOWN_INTERVAL);
            }
            // Runs on the zero tick too, and replaces the unformatted label that handleQueueTurn
            // sets just before the first tick.
            mDialogConfirm.setText(String.format(getString(R.string.streamsdk_ui_enter_game), time));
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.streamsdk_view_dialog_queue);
        // Outside taps and back presses (see onBackPressed) don't close the dialog, so it closes
        // only through the buttons or a state change.
        setFinishOnTouchOutside(false);
        registerBroadCast();
        // Stretches the window to full width while its height wraps the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
        // Must follow initViews, because every state handler writes to the bound views.
        handleIntent(getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadCast();
        // Mirrors the registration status set to true in registerBroadCast.
        setRegisterStatus(false);
        if (mQueueLoading != null) {
            mQueueLoading.pause();
        }
        // Clears pending ticks so a countdown can't call finish or the queue helper after destroy.
        mCountdownHandler.removeCallbacksAndMessages(null);
        mCountdownHandler = null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Redraws this open dialog when a later launch is delivered to it instead of creating a
        // new instance.
        handleIntent(intent);
    }

    /**
     * Extras must exist and hold a non-null "handle" string, because switching on a null String
     * throws NullPointerException. The string is first mapped to a code and then dispatched.
     */
    private void handleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        final Context context = this;
        int handle;
        switch (bundle.getString("handle")) {
            case "join":
                handle = 0;
                break;
            case "onTurn":
                handle = 3;
                break;
            case "queuing":
                handle = 2;
                break;
            case "switch":
                handle = 1;
                break;
            case "failure":
                handle = 4;
                break;
            case "onPlaying":
                handle = 5;
                break;
            default:
                handle = -1;
                break;
        }
        // Unknown handles map to -1 and fall to the default case, which closes the dialog just as
        // "onPlaying" does.
        switch (handle) {
            case 0:
                // A join with position above 1 goes straight to the queuing view. For example, 3
                // shows "3", while 1 or a missing index (-1) shows the plain spinner.
                final int queueIndex = bundle.getInt("queueIndex", -1);
                if (queueIndex > 1) {
                    this.handleQueuing(context, queueIndex);
                } else {
                    this.handleJoin(context);
                }
                break;
            case 1:
                handleSwitch(context, bundle);
                break;
            case 2:
                int queuing = bundle.getInt("index", 1);
                handleQueuing(context, queuing);
                break;
            case 3:
                boolean optimal = bundle.getBoolean("optimal", true);
                handleQueueTurn(context, optimal);
                break;
            case 5:
                handlePlaying(bundle);
                break;
            case 4:
                // Only the "message" extra is displayed; the code defaults to 5021000 when absent.
                handleFailure(context, bundle.getInt("code", 5021000), bundle.getString("message"));
                break;
            default:
                this.handlePlaying(bundle);
                break;
        }
    }

    /**
     * Hides the queue views, stops the animation and shows the error text with a single
     * acknowledge button that closes the dialog and quits the queue.
     */
    private void handleFailure(Context context, int code, String msg) {
        mQueueIndex.setVisibility(View.GONE);
        mDialogContent.setVisibility(View.GONE);
        mQueueSpace.setVisibility(View.GONE);
        mDialogCancel.setVisibility(View.GONE);
        mQueueLabel.setVisibility(View.GONE);
        mQueueLoading.setVisibility(View.INVISIBLE);
        mQueueContainer.setVisibility(View.INVISIBLE);
        mQueueLoading.pause();
        mErrMsg.setVisibility(View.VISIBLE);
        mQueueBackground.setVisibility(View.VISIBLE);
        mDialogConfirm.setVisibility(View.VISIBLE);
        mDialogConfirm.setText(R.string.streamsdk_dialog_queue_know);
        mErrMsg.setText(msg);
        mDialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                quitQueue();
            }
        });
    }

    /**
     * Resets to a spinner with the index and error text cleared, leaving the quit button as the
     * only action.
     */
    private void handleJoin(Context context) {
        mErrMsg.setVisibility(View.GONE);
        mQueueBackground.setVisibility(View.GONE);
        mDialogConfirm.setVisibility(View.GONE);
        mQueueSpace.setVisibility(View.GONE);
        mQueueLabel.setVisibility(View.GONE);
        mQueueLoading.play();
        mDialogContent.setVisibility(View.VISIBLE);
        mQueueLoading.setVisibility(View.VISIBLE);
        mQueueContainer.setVisibility(View.VISIBLE);
        mQueueIndex.setVisibility(View.VISIBLE);
        mDialogCancel.setVisibility(View.VISIBLE);
        mQueueIndex.setText("");
        mErrMsg.setText("");
        mDialogCancel.setText(R.string.streamsdk_ui_quit_queue);
        mDialogContent.setText(R.string.streamsdk_ui_queuing);
        mDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                quitQueue();
            }
        });
    }

    private void handlePlaying(Bundle bd) {
        finish();
    }

    /**
     * Offers entry with a countdown. When optimal is false, the cancel button keeps the dialog
     * open, stops the countdown, reverts to the join view, refuses this slot and resumes polling.
     */
    private void handleQueueTurn(Context context, boolean optimal) {
        mDialogConfirm.setVisibility(View.VISIBLE);
        mQueueContainer.setVisibility(View.INVISIBLE);
        mQueueLabel.setVisibility(View.GONE);
        mDialogConfirm.setText(R.string.streamsdk_ui_enter_game);
        if (optimal) {
            mDialogCancel.setText(R.string.streamsdk_ui_queue_cancel);
            mDialogContent.setText(R.string.streamsdk_toast_queue_ready_tip);
            mDialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    refusedQueue();
                    quitQueue();
                }
            });
        } else {
            mDialogCancel.setText(R.string.streamsdk_ui_waiting_again);
            mDialogContent.setText(R.string.streamsdk_toast_queue_ready_opt_tip);
            mDialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCountdownHandler.removeCallbacksAndMessages(null);
                    handleJoin(AcsQueueDialogActivity.this);
                    refusedQueue();
                    pollingQueue();
                }
            });
        }
        mDialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                startPlay();
            }
        });
        // Cancels a countdown already running so that repeated turn updates don't run two in
        // parallel before the count restarts at 60.
        mCountdownHandler.removeMessages(0);
        mCountdownHandler.obtainMessage(MSG_COUNTDOWN, COUNTDOWN_BEGIN_OFFSET).sendToTarget();
    }

    /**
     * Shows the position as a number and inside an HTML-formatted tip. Acknowledging closes the
     * dialog and, for the default UI listener, reports that queuing carries on in the background.
     */
    private void handleQueuing(Context context, int index) {
        mDialogConfirm.setVisibility(View.VISIBLE);
        mQueueSpace.setVisibility(View.VISIBLE);
        mQueueLoading.setVisibility(View.VISIBLE);
        mQueueContainer.setVisibility(View.VISIBLE);
        mQueueLabel.setVisibility(View.VISIBLE);
        mQueueIndex.setText("" + index);
        mDialogCancel.setText(R.string.streamsdk_ui_quit_queue);
        mDialogConfirm.setText(R.string.streamsdk_dialog_queue_know);
        mDialogContent.setText(Html.fromHtml(String.format(this.getString(R.string.streamsdk_dialog_queuing_tip), index)));
        mDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                quitQueue();
            }
        });
        mDialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                CloudAppQueueListener queueListener = AcsQueue.getInstance().getQueueListener();
                if (queueListener instanceof CloudAppDefaultQueueUiListener) {
                    ((CloudAppDefaultQueueUiListener) queueListener).onQueuingBackground();
                }
            }
        });
    }

    /**
     * Neither button closes the dialog here: one switches queue using the same extras and the
     * other resumes polling, leaving a later broadcast to redraw the state.
     */
    private void handleSwitch(Context context, final Bundle bd) {
        mDialogConfirm.setVisibility(View.VISIBLE);
        mDialogCancel.setVisibility(View.VISIBLE);
        mDialogCancel.setText(R.string.streamsdk_ui_switch_queue);
        mDialogConfirm.setText(R.string.streamsdk_ui_waiting_again);
        mDialogContent.setText(R.string.streamsdk_ui_switch_queue_tip);
        mDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AcsQueue.getInstance().switchQueue(bd);
            }
        });
        mDialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pollingQueue();
            }
        });
    }

    /**
     * Binds the views of the layout set in onCreate; it has to run after setContentView.
     */
    private void initViews() {
        mQueueLoading = findViewById(R.id.queue_loading);
        mQueueIndex = findViewById(R.id.queue_index);
        mQueueSpace = findViewById(R.id.queue_space);
        mQueueContainer = findViewById(R.id.queue_container);
        mDialogContent = findViewById(R.id.dialog_content);
        mDialogCancel = findViewById(R.id.dialog_cancel);
        mDialogConfirm = findViewById(R.id.dialog_confirm);
        mParent = findViewById(R.id.parent);
        mQueueLabel = findViewById(R.id.queue_label);
        mErrMsg = findViewById(R.id.err_msg);
        mQueueBackground = findViewById(R.id.queue_background);
    }

    /**
     * Starts from the application context, which is why FLAG_ACTIVITY_NEW_TASK is set. The bundle
     * must carry the "handle" key that handleIntent reads.
     */
    public static void invoke(Bundle bd) {
        Context context = AppContext.get();
        Intent intent = new Intent(context, AcsQueueDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(bd);
        context.startActivity(intent);
    }


    private void pollingQueue() {
        mQueueHelper.pollingQueue();
    }

    private void quitQueue() {
        mQueueHelper.quitQueue(true);
    }

    private void refusedQueue() {
        mQueueHelper.refusedQueue();
    }

    /**
     * On API 33 and up the receiver is registered as not exported, so broadcasts from other apps
     * don't reach it.
     */
    private void registerBroadCast() {
        mBroadCast = new QueueDialogBroadCast();
        IntentFilter filter = new IntentFilter("com.ixdevia.queue.action");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadCast, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadCast, filter);
        }
        setRegisterStatus(true);
        Log.info(TAG, "=========registerBroadCast=========");
    }

    /**
     * CloudAppDefaultQueueUiListener 生命周期 反射调用
     */
    private void setRegisterStatus(boolean register) {
        // The call is skipped unless the current listener is the default UI listener, and any
        // reflection failure is printed and ignored.
        try {
            CloudAppQueueListener queueListener = AcsQueue.getInstance().getQueueListener();
            if (queueListener == null || !(queueListener instanceof CloudAppDefaultQueueUiListener)) {
                return;
            }
            Class clazz = CloudAppDefaultQueueUiListener.class;
            Method method = clazz.getDeclaredMethod("setRegisterStatus", boolean.class);
            method.setAccessible(true);
            method.invoke(queueListener, register);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startPlay() {
        // Enters the game once the user confirms on the turn screen.
        mQueueHelper.startPlay(null);
    }

    private void unregisterBroadCast() {
        // Guards against unregistering a receiver that was never registered.
        if (mBroadCast == null) {
            return;
        }
        unregisterReceiver(mBroadCast);
    }

    /**
     * Left empty so that the back key can't dismiss the dialog.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * An inner, non-static receiver, so it can call this activity's handleIntent. Broadcasts carry
     * the same extras as invoke and redraw the open dialog in place.
     */
    public class QueueDialogBroadCast extends BroadcastReceiver {
        private QueueDialogBroadCast() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, as registerReceiver without a handler delivers there, so
            // the views can be changed directly.
            handleIntent(intent);
        }

    }
}
