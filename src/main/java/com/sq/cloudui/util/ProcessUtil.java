/*
 * Decides whether the current process is in the background. It looks up its own pid in
 * ActivityManager's running app processes and checks that entry's importance. Any failure,
 * including a null or empty process list, is logged as a warning and reported as not background.
 */
package com.sq.cloudui.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.RemoteException;

import com.sq.cloudui.util.log.LogUtils;

import java.util.List;

public class ProcessUtil {
    private static final String TAG = ProcessUtil.class.getName();

    /**
     * 判断app进程是否在后台
     */
    public static boolean isAppOnBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            try {
                return isBackgroundProcessByAms(activityManager);
            } catch (Exception e) {
                LogUtils.w(TAG, "can't not assert this process is background");
            }
        }
        return false;
    }

    /**
     * 从ams中判断是否前后台进程
     *
     * @throws RemoteException 获取不到进程列表时抛出
     */
    private static boolean isBackgroundProcessByAms(ActivityManager activityManager) throws RemoteException {
        // A null or empty list throws RemoteException, which isAppOnBackground turns into false. A
        // pid that is not listed also gives false. Any importance other than
        // IMPORTANCE_FOREGROUND, such as visible, counts as background.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null && !processes.isEmpty()) {
            final int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    // importance值为100表示进程在前台运行
                    return !(process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
                }
            }
        } else {
            throw new RemoteException("获取不到进程列表" + processes);
        }
        return false;
    }
}
