/*
 * Wraps the AndroidX multi-permission request contract. register creates an instance and binds a
 * launcher to an activity's or fragment's lifecycle. request stores the callback and launches the
 * system dialog, and the result map is passed to that callback. When the owner is destroyed, the
 * lifecycle observer calls destroy, which unregisters the launcher and drops the callback. The
 * static hasPermissions checks need no instance.
 */
package com.sq.cloudui.pub;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.sq.cloudui.Log;

import java.util.Map;

/**
 * Instances come only from the register factories. registerForActivityResult must run before the
 * owner reaches STARTED, so register belongs in onCreate or earlier, not in a click handler.
 */
public class PermissionResultLauncher implements LifecycleObserver {
    private static final String TAG = "PermissionResultRequest";

    private PermissionResultLauncher() {

    }

    private ActivityResultLauncher<String[]> mActivityResultLauncher;

    /**
     * Holds only the callback from the latest request; a second request before the first answers
     * replaces it.
     */
    private PermissionRequestCallBack mPermissionRequestCallBack;//回调

    /**
     * 创建结果的回调
     */
    private ActivityResultCallback<Map<String, Boolean>> createActivityResultCallback() {
        return new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> isGranted) {
                // destroy sets the callback to null, so a result arriving after destroy is
                // dropped.
                if (mPermissionRequestCallBack != null) {
                    mPermissionRequestCallBack.onPermission(isGranted);
                }

            }
        };
    }

    /**
     * 判断是否已经授权所有的权限
     *
     * @param context     上下文
     * @param permissions 需要授权的权限集合
     * @return boolean
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Stops at the first permission not granted. An empty array returns true.
        for (String permission : permissions) {
            //如果没有获取该权限
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断是否已获取权限
     *
     * @param context    上下文
     * @param permission 需要授权的权限
     * @return boolean
     */
    public static boolean hasPermissions(Context context, String permission) {
        // A single-string call resolves to this fixed-arity overload rather than the varargs one;
        // it just wraps the string in an array.
        return hasPermissions(context, new String[]{permission});
    }

    /**
     * 在activity中注册权限获取结果
     */
    private PermissionResultLauncher initRegister(ComponentActivity activity) {
        Lifecycle lifecycle = activity.getLifecycle();
        // If this instance already holds a launcher, it is detached and unregistered first. This
        // keeps one instance from owning two live launchers.
        if (mActivityResultLauncher != null) {//之前已注册，现在重新注册则之前的需要取消
            lifecycle.removeObserver(this);
            destroy();
        }

        mActivityResultLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), createActivityResultCallback());
        // Registering as an observer is what lets ON_DESTROY reach destroy.
        lifecycle.addObserver(this);
        return this;
    }


    /**
     * 在activity中注册权限获取结果
     *
     * @param activity 活动
     */
    public static PermissionResultLauncher register(ComponentActivity activity) {
        return new PermissionResultLauncher().initRegister(activity);
    }

    /**
     * 在fragmen中注册权限获取结果
     */
    private PermissionResultLauncher initRegister(Fragment fragment) {
        Lifecycle lifecycle = fragment.getLifecycle();
        if (mActivityResultLauncher != null) {
            lifecycle.removeObserver(this);
            destroy();
        }

        mActivityResultLauncher = fragment.registerForActivityResult(new ActivityResultContracts.
                RequestMultiplePermissions(), createActivityResultCallback());
        lifecycle.addObserver(this);
        return this;
    }

    /**
     * 在Fragment中注册权限获取结果
     *
     * @param fragment Fragment
     */
    public static PermissionResultLauncher register(Fragment fragment) {
        return new PermissionResultLauncher().initRegister(fragment);
    }


    /**
     * 申请权限
     *
     * @param permissions              权限
     * @param permissionRequestCallBack 回调
     */
    public void request(String[] permissions, PermissionRequestCallBack permissionRequestCallBack) {
        // A null or empty request is only logged. The callback is neither stored nor called.
        if (permissions == null || permissions.length == 0) {
            Log.i(TAG, "warn, request permission event's data is not enough！");
            return;
        }
        mPermissionRequestCallBack = permissionRequestCallBack;
        // The map passed to the callback has one entry per requested permission, keyed by name,
        // with true when granted.
        mActivityResultLauncher.launch(permissions);

    }

    public void request(String permission, PermissionRequestCallBack permissionRequestCallBack) {
        request(new String[]{permission}, permissionRequestCallBack);
    }


    /**
     * 权限请求结果回调
     */
    public interface PermissionRequestCallBack {
        void onPermission(Map<String, Boolean> isGrantedMap);
    }

    /**
     * 在生命周期 destroy 时调用
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        // The callback is cleared even when no launcher was registered.
        try {
            if (mActivityResultLauncher != null) {
                mActivityResultLauncher.unregister();
            }
            mPermissionRequestCallBack = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
