/*
 * Wraps an activity's original Instrumentation, so each launch through it first clears the
 * blur-cover flag and then forwards to the wrapped object. The forward uses reflection to reach
 * the wrapped object's execStartActivity with the same arguments.
 * BlurOnBackgroundService.replaceActivityStart installs this wrapper on an activity.
 */
package com.sq.cloudui.secure;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.sq.cloudui.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Description : 拦截startActivity
 */
public class EvilInstrumentation extends Instrumentation {
    private String TAG = "evilInstrumentation";
    private Instrumentation instrumentation;

    public EvilInstrumentation(Instrumentation instrumentation) {
        this.instrumentation = instrumentation;
    }

    // 替换execStartActivity方法
    @Override
    public ActivityResult execStartActivity(
            Context who, IBinder contextThread, IBinder token, Activity target,
            Intent intent, int requestCode, Bundle options) {
        try {
            Log.i(TAG, "hook startActivity");
            // Clearing the flag first means no blur cover is shown after the app starts an
            // activity, until removeBlurCover sets the flag again.
            SecuritySentry.getInstance().getBlurOnBackgroundService().markCanShowBlurCoverFlag(false);
            // 反射调用ExecStartActivity方法
            Method execStartActivity = Instrumentation.class.getDeclaredMethod(
                    "execStartActivity",
                    Context.class, IBinder.class, IBinder.class, Activity.class,
                    Intent.class, int.class, Bundle.class);
            return (ActivityResult) execStartActivity.invoke(
                    instrumentation, who, contextThread, token, target, intent, requestCode, options);

        } catch (Exception e) {
            // Runtime errors from the real launch, such as a missing activity, are unwrapped and
            // rethrown, so callers see them the same way a direct startActivity would show them.
            if (e instanceof InvocationTargetException && e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            e.printStackTrace();
        }
        // If the reflective lookup or call itself fails, null is returned and the launch does not
        // reach the original Instrumentation.
        return null;
    }
}
