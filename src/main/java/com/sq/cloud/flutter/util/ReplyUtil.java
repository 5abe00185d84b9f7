/*
 * A Flutter MethodChannel.Result is guarded so that at most one reply reaches it. wrap returns a
 * ResultOnce that forwards the first success, error or notImplemented to the wrapped result and
 * then sets a shared flag. Any later reply is dropped with an info log instead of being passed on.
 * If the wrapped result is null, every reply does nothing and the flag never gets set.
 */
package com.sq.cloud.flutter.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.MethodChannel;

public class ReplyUtil {

    private static final String TAG = "ReplyUtil";

    public static ResultOnce wrap(MethodChannel.Result source) {
        return new ResultOnce(source);
    }

    public static class ResultOnce implements MethodChannel.Result {

        private MethodChannel.Result source;
        /**
         * All three reply methods share this plain boolean with no locking. It is set only after
         * the forward call returns, so any one delivered reply blocks the other two.
         */
        private boolean hasReply;

        public ResultOnce(MethodChannel.Result source) {
            this.source = source;
        }

        @Override
        public void success(@Nullable Object result) {
            if (hasReply) {
                LogUtil.i(TAG, "ignore this success reply, flutter MethodChannel.Result only can reply once. otherwise it will crash like:\n Reply already submitted [io.flutter.embedding.engine.dart.DartMessenger$Reply.reply] ");
                return;
            }

            // With no source nothing is sent, and hasReply stays false.
            if (this.source == null) {
                return;
            }

            this.source.success(result);
            this.hasReply = true;

        }

        @Override
        public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
            if (hasReply) {
                LogUtil.i(TAG, "ignore this error reply, flutter MethodChannel.Result only can reply once. otherwise it will crash like:\n Reply already submitted [io.flutter.embedding.engine.dart.DartMessenger$Reply.reply] ");
                return;
            }

            if (this.source == null) {
                return;
            }

            this.source.error(errorCode, errorMessage, errorDetails);
            this.hasReply = true;

        }

        @Override
        public void notImplemented() {
            if (hasReply) {
                LogUtil.i(TAG, "ignore this notImplemented reply, flutter MethodChannel.Result only can reply once. otherwise it will crash like:\n Reply already submitted [io.flutter.embedding.engine.dart.DartMessenger$Reply.reply] ");
                return;
            }

            if (this.source == null) {
                return;
            }

            this.source.notImplemented();
            this.hasReply = true;

        }
    }

}
