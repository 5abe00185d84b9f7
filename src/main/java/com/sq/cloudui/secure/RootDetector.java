/*
 * Decides whether the device looks rooted and reports the verdict to a callback on the main
 * thread. isDeviceRooted checks the build tags for "test-keys", then a fixed list of su and
 * related paths, then an su binary in each PATH directory, and caches the answer.
 * checkSecurityAsync runs that check as WorkUtil IO work and passes a Result to the consumer from
 * the onMain callback. checkSecurityByDefault turns a failed Result into a toast, while
 * checkShotRootTipDialog sends it to a RootTipUiComponent that shows a dialog whose "never tip"
 * choice is saved in LocalStorage.
 */
package com.sq.cloudui.secure;

import android.app.Activity;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.sq.cloudui.R;
import com.sq.cloudui.pub.ActivityKit;
import com.sq.cloudui.pub.ResUtil;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.pub.storage.LocalStorage;
import com.sq.cloudui.pub.thread.WorkUtil;
import com.sq.cloudui.wiget.dialog.AlertCheckDialog;
import com.sq.cloudui.wiget.dialog.BaseMessDialog;

import java.io.File;

public class RootDetector {

    /**
     * Absolute paths whose existence alone counts as root; the file contents are never read.
     */
    private static final String[] sRootFileCharacteristicList = {
            "/su",
            "/su/bin/su",
            "/sbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/data/local/su",
            "/system/xbin/su",
            "/system/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/system/bin/cufsdosck",
            "/system/xbin/cufsdosck",
            "/system/bin/cufsmgr",
            "/system/xbin/cufsmgr",
            "/system/bin/cufaevdd",
            "/system/xbin/cufaevdd",
            "/system/bin/conbb",
            "/system/xbin/conbb"
    };
    /**
     * Null means not checked yet; after the first isDeviceRooted call it holds the cached answer
     * for this instance.
     */
    private Boolean mHasRooted;

    /**
     * Short-circuits, so the PATH scan runs only when none of the fixed paths exist.
     */
    private boolean hasSu() {
        return hasSuByFileApi() || hasSuByPathEnvVar();
    }

    private boolean hasSuByExec() {
        Process process = null;
        boolean result;
        try {
            process = Runtime.getRuntime().exec("su");
            result = process.waitFor() == 0;
            process.destroy();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Returns true if any listed path exists; for example, only "/system/xbin/su" present still
     * gives true.
     */
    private boolean hasSuByFileApi() {
        boolean result = false;
        for (String filePath : sRootFileCharacteristicList) {
            if (new File(filePath).exists()) {
                result = true;
            }
        }
        return result;
    }

    private boolean hasSuByPathEnvVar() {
        // A PATH of "/sbin:/vendor/bin" makes the loop test "/sbin/su" and then "/vendor/bin/su",
        // returning on the first hit.
        String[] pathFolders = System.getenv("PATH").split(":");
        for (String pathFolder : pathFolders) {
            if (new File(String.format("%s/su", pathFolder)).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The Result starts as ok with an empty message and flips to not ok with a localized tip only
     * when the device is rooted.
     */
    public void checkSecurityAsync(LifecycleOwner owner, Consumer<Result> consumer) {

        WorkUtil.io(() -> {
            Result result = new Result(true, "");
            if (isDeviceRooted()) {
                result.setOk(false);
                result.setMsg(ResUtil.getString(R.string.bp_toast_device_has_rooted_tip));
            }
            return result;
        }).bindLife(owner).onMain(result -> {
            consumer.accept(result);
        }).exec();
    }

    /**
     * Passes a null owner, and shows a centered long toast only for a failed Result.
     */
    public void checkSecurityByDefault() {
        checkSecurityAsync(null, r -> {
            if (r.isOk) {
                return;
            }
            ToastUtils.showLongCenter(r.getMsg());
        });
    }

    /**
     * Builds a fresh component per call, which registers itself on the owner's lifecycle, so owner
     * must not be null here.
     */
    public void checkShotRootTipDialog(LifecycleOwner owner) {
        checkSecurityAsync(owner, new RootTipUiComponent(owner)::onCheckRootResult);
    }

    /**
     * Only the first call does the checks; later calls return the cached Boolean even if files
     * change.
     */
    public boolean isDeviceRooted() {
        if (mHasRooted == null) {
            String tag = Build.TAGS;
            mHasRooted = (tag != null && tag.contains("test-keys")) || hasSu();
        }
        return mHasRooted;
    }


    /**
     * Shows the root warning dialog; hasDestroy stops it from showing after the owner is
     * destroyed.
     */
    private static class RootTipUiComponent implements DefaultLifecycleObserver {

        private BaseMessDialog mTipDialog;
        private boolean hasDestroy;

        public RootTipUiComponent(LifecycleOwner owner) {
            owner.getLifecycle().addObserver(this);
        }

        public void onCheckRootResult(RootDetector.Result result) {
            if (hasDestroy) {
                return;
            }

            if (result.isOk()) {
                return;
            }

            // Once the user has ticked "never tip", every later failed result is ignored.
            boolean isNeverTip = LocalStorage.getDefault().getBoolean("KEY_CHECK_DEVICE_ROOT_NEVER_TIP", false);
            if (isNeverTip) {
                return;
            }

            // The dialog is attached to ActivityKit's current activity, which need not be the
            // lifecycle owner.
            Activity currentActivity = ActivityKit.getInstance().getCurrentActivity();
            if (currentActivity == null) {
                return;
            }

            // Any earlier dialog from this component is dismissed first, so at most one stays on
            // screen.
            if (mTipDialog != null) {
                mTipDialog.dismiss();
            }

            // Checked after the dismiss so that a finishing activity still loses the old dialog
            // but gets no new one.
            if (currentActivity.isFinishing() || currentActivity.isDestroyed()) {
                return;
            }

            mTipDialog = new AlertCheckDialog.Builder(currentActivity)
                    .setCheckText(R.string.bp_dialog_never_tip)
                    .setOnCheckboxClickListener(view -> {
                    })
                    .setCancelable(false)
                    .setTitle(R.string.bp_dialog_security_tip)
                    .setMessage(R.string.bp_dialog_root_use_tip)
                    .setCancelButton(R.string.bp_dialog_continue_use, (dialog1, whichButton) -> {
                        // Saves the checkbox state either way, so leaving it unticked writes false
                        // and turns tips back on.
                        boolean select = ((AlertCheckDialog) dialog1).isSelectCheckBox();
                        LocalStorage.getDefault().edit().putBoolean("KEY_CHECK_DEVICE_ROOT_NEVER_TIP", select).apply();
                    })
                    .setConfirmButton(R.string.bp_dialog_stop_use, (dialog1, whichButton) -> {
                        // Saves the checkbox like the continue button, then finishes the current
                        // activity and every activity ActivityKit tracks.
                        boolean select = ((AlertCheckDialog) dialog1).isSelectCheckBox();
                        LocalStorage.getDefault().edit().putBoolean("KEY_CHECK_DEVICE_ROOT_NEVER_TIP", select).apply();

                        //关闭所有activity
                        currentActivity.finish();
                        ActivityKit.getInstance().finishAllActivity();
                    })
                    .show();
        }

        /**
         * The create, start and resume callbacks each clear hasDestroy, so results are shown again
         * after these callbacks.
         */
        @Override
        public void onCreate(@NonNull LifecycleOwner owner) {
            hasDestroy = false;
        }

        @Override
        public void onStart(@NonNull LifecycleOwner owner) {
            hasDestroy = false;
        }

        @Override
        public void onResume(@NonNull LifecycleOwner owner) {
            hasDestroy = false;
        }

        @Override
        public void onPause(@NonNull LifecycleOwner owner) {
        }

        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
        }

        /**
         * Dismisses any open dialog and blocks later results from showing one.
         */
        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            if (mTipDialog != null) {
                mTipDialog.dismiss();
            }
            hasDestroy = true;
        }
    }

    /**
     * Mutable verdict: isOk is false only for a rooted device, and then msg holds the tip text.
     */
    public static class Result {
        private boolean isOk;
        private String msg;

        public Result(boolean isOk, String msg) {
            this.isOk = isOk;
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }

        public boolean isOk() {
            return isOk;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setOk(boolean ok) {
            isOk = ok;
        }
    }
}
