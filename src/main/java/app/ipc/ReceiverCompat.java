/*
 * Registers a broadcast receiver. On API 33 and later it passes RECEIVER_EXPORTED, using the
 * overload that accepts a visibility flag, and earlier releases use the plain two-argument call.
 */
package app.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

public abstract class ReceiverCompat extends ContextCompat {
  public static Intent registerReceiverCompat(
      Context context, BroadcastReceiver receiver, IntentFilter filter) {
    return ApiLevel.isAndroid13OrLater()
        ? context.registerReceiver(
            receiver,
            filter,
            ApiLevel.isAndroid13OrLater()
                ? Context.RECEIVER_EXPORTED
                : 0)
        : context.registerReceiver(receiver, filter);
  }
}
