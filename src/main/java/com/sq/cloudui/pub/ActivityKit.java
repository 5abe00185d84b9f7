/*
 * Tracks the app's activities through application lifecycle callbacks, so callers can find the
 * current activity or finish every recorded one. initLife must be called with the Application
 * before any tracking happens. From then on, the inner callback records each created, started or
 * resumed activity in a weakly held map and marks it current, then removes it on destroy. When no
 * current activity is held, getCurrentActivity reads the framework's ActivityThread by reflection
 * instead. All state lives in one lazily created singleton.
 */
package com.sq.cloudui.pub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * activity回顾 store,不准确，不做过多依赖
 */
public class ActivityKit {

    /**
     * 已创建且尚未销毁的Activity记录
     */
    private Map<String, WeakReference<Activity>> mActivityRecords = new LinkedHashMap<>();
    /**
     * A single callback object per instance lets initLife unregister exactly the object it
     * registers, so repeated initLife calls on one Application leave one registration.
     */
    private InnerOnActivityLifeCallback mLifecycleCallback = new InnerOnActivityLifeCallback();
    /**
     * Most recently created, started or resumed activity; cleared on destroy only while it still
     * points at that activity.
     */
    private WeakReference<Activity> sCurrentActivityWeakRef;

    private void addActivityRecord(Activity activity) {
        // The key is the activity's toString() value; removeActivityRecord must derive it the same
        // way for removal to match.
        String key = activity.toString();
        WeakReference<Activity> weakRef = mActivityRecords.get(key);
        // Create, start and resume all land here for one activity, so an already recorded instance
        // is left as is.
        if (weakRef != null && weakRef.get() == activity) {
            return;
        }
        // Putting an existing key into a LinkedHashMap keeps its original position, so record
        // order follows first creation.
        mActivityRecords.put(key, new WeakReference<>(activity));
    }

    /**
     * 通过ContextWrapper的func,获取此context对应context的底层activity
     */
    @Nullable
    public static Activity getActivity(Context context) {
        // Unwraps nested ContextWrappers until an Activity appears; a null context or a base that
        // is not a ContextWrapper ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        return null;
    }

    @SuppressLint("PrivateApi")
    private Activity getCurrentActivityReflect() {
        Activity currentActivityNew = null;

        try {
            //通过反射读取ActivityThread中第一个未暂停的Activity
            final Class activityThreadClass = Class.forName("android.app.ActivityThread");
            final Object activityThread =
                    activityThreadClass.getMethod("currentActivityThread").invoke(null);
            final Field activitiesField =
                    activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            final Map activities = (Map) activitiesField.get(activityThread);
            // The first record whose paused flag is false wins, in whatever order the framework
            // map iterates.
            for (Object activityRecord : activities.values()) {
                final Class activityRecordClass = activityRecord.getClass();
                final Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    final Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    currentActivityNew = (Activity) activityField.get(activityRecord);
                    break;
                }
            }
        } catch (Throwable e) {
            // Any reflection failure, such as a missing hidden field, is printed and the method
            // returns null.
            e.printStackTrace();
        }
        return currentActivityNew;
    }

    public static ActivityKit getInstance() {
        return Single.INSTANCE;
    }

    public static void initLife(Application application) {
        try {
            application.unregisterActivityLifecycleCallbacks(Single.INSTANCE.mLifecycleCallback);
            application.registerActivityLifecycleCallbacks(Single.INSTANCE.mLifecycleCallback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //移除记录
    private void removeActivityRecord(Activity activity) {
        String key = activity.toString();
        mActivityRecords.remove(key);
    }

    public void finishAllActivity() {//结束所有已记录的Activity
        // Every entry is removed through the iterator as it is visited, so the map ends empty
        // without a ConcurrentModificationException. A cleared reference is just dropped, while a
        // live activity is finished first. finish() only requests the close, so the later destroy
        // callback finds its key already gone.
        Set<Map.Entry<String, WeakReference<Activity>>> entries = mActivityRecords.entrySet();
        Iterator<Map.Entry<String, WeakReference<Activity>>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, WeakReference<Activity>> next = iterator.next();
            WeakReference<Activity> value = next.getValue();
            if (value == null) {
                iterator.remove();
                continue;
            }
            Activity activity = value.get();
            if (activity == null) {
                iterator.remove();
                continue;
            }
            activity.finish();
            iterator.remove();
        }
    }

    /**
     * 获取与当前Activity相关的CurrLifecycle，当前Activity不是LifecycleOwner时返回null
     */
    public Lifecycle getCurrLifecycle(Context context) {
        // The lifecycle comes from the tracked or reflected current activity; null when none is
        // found or it is not a LifecycleOwner.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity instanceof LifecycleOwner) {
            return ((LifecycleOwner) currentActivity).getLifecycle();
        }
        return null;
    }

    /**
     * 获取当前activity
     * context 本地context
     * 为null，有一定概率异常,不要对返回值不初始化
     */
    public Activity getCurrentActivity(Context context) {
        // Order of lookup: tracked activity, then reflection, and only if both give null,
        // unwrapping the given context.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            currentActivity = getActivity(context);
        }
        return currentActivity;
    }

    /**
     * 为null，有一定概率异常,不要对返回值不初始化
     */
    public Activity getCurrentActivity() {
        Activity activity = null;
        // A reference cleared by garbage collection reads as null here and sends the lookup to
        // reflection.
        if (sCurrentActivityWeakRef != null && sCurrentActivityWeakRef.get() != null) {
            activity = sCurrentActivityWeakRef.get();
        }

        if (activity != null) {
            return activity;
        }

        return getCurrentActivityReflect();
    }

    void setCurrentActivity(Activity activity) {
        sCurrentActivityWeakRef = new WeakReference<>(activity);
    }

    private static class Single {
        private static final ActivityKit INSTANCE = new ActivityKit();
    }

    private ActivityKit() {
    }

    /**
     * Static nested class that reaches the singleton through getInstance() rather than holding an
     * outer instance.
     */
    private static class InnerOnActivityLifeCallback implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            // Created, started and resumed all mark the activity current, so the latest of these
            // events across activities decides the current one.
            getInstance().addActivityRecord(activity);
            getInstance().setCurrentActivity(activity);
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            getInstance().addActivityRecord(activity);
            getInstance().setCurrentActivity(activity);
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            getInstance().removeActivityRecord(activity);
            WeakReference<Activity> currentRef = getInstance().sCurrentActivityWeakRef;
            // Clears the current reference only when it points at the destroyed activity, so
            // destroying a background activity keeps the foreground one.
            if (currentRef != null && currentRef.get() == activity) {
                getInstance().sCurrentActivityWeakRef = null;
            }
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            getInstance().addActivityRecord(activity);
            getInstance().setCurrentActivity(activity);
        }

        /**
         * Pause and stop change nothing, so a paused activity stays current until another one
         * starts or resumes, or it is destroyed.
         */
        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }
    }
}
