/*
 * Shows a modal resolution picker and applies the choice to the cloud stream. The constructor
 * inflates the layout, wires the buttons in bindViews and shows the dialog at once. On Confirm, a
 * newly checked button either fixes a 16:9 frame aspect or sends the real screen size. Either way
 * the choice is saved per user, the change is flagged and applyResolution runs. The callback must
 * be CloudPlayerActivity.ResolutionCallbackImpl.
 */
package com.sq.sdk.cloudgame.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import com.zallevan.client.api.CloudAppClient;
import com.sq.sdk.cloudgame.FrameAspectType;
import com.sq.sdk.cloudgame.Log;
import com.sq.sdk.cloudgame.R;
import com.sq.sdk.cloudgame.SpConst;
import com.sq.sdk.cloudgame.StartConfig;

public final class ResolutionDialog {

    /**
     * Id of the last applied radio button, starting at -1; RadioGroup also reports -1 when nothing
     * is checked, so confirming with no selection applies nothing.
     */
    public int checkedId = -1;

    public ResolutionDialog.ResolutionCallback callback;
    public Dialog dialog;
    public RadioGroup resolutionGroup;

    /**
     * The dialog is shown before its content view is set, so the inflated layout replaces the one
     * AlertDialog builds on first show; tapping outside does not close it.
     */
    public ResolutionDialog(Context context, int layoutId, ResolutionDialog.ResolutionCallback callback) {
        this.callback = callback;

        // 加载 Dialog 的 View
        View view = LayoutInflater.from(context).inflate(layoutId, null);

        // 初始化 View
        this.bindViews(view);

        // 创建弹窗
        this.dialog = new AlertDialog.Builder(context, R.style.AcsDialog).create();

        // 设置点击外部不消失
        this.dialog.setCanceledOnTouchOutside(false);

        // 显示弹窗
        this.dialog.show();

        // 设置弹窗内容布局
        this.dialog.getWindow().setContentView(view);
    }

    public final void bindViews(View view) {
        // The layout passed to the constructor must contain these three ids.
        this.resolutionGroup = (RadioGroup) view.findViewById(R.id.sq_cloudplay_ctrl_dialog_rs_type);

        Button cancel = (Button) view.findViewById(R.id.sq_cloudplay_ctrl_dialog_rs_cancel);
        cancel.setOnClickListener(clicked -> this.onCancel(clicked));

        Button confirm = (Button) view.findViewById(R.id.sq_cloudplay_ctrl_dialog_rs_confirm);
        confirm.setSelected(true);
        confirm.setOnClickListener(clicked -> this.onConfirm(clicked));
    }

    /**
     * Cancel only closes the dialog; checkedId and the stream settings stay as they were.
     */
    private void onCancel(View view) {
        this.dialog.dismiss();
    }

    /**
     * The dialog is dismissed at the end whether or not the selection changed.
     */
    private void onConfirm(View view) {
        int id = this.resolutionGroup.getCheckedRadioButtonId();

        // 判断设置的分辨率和之前的是否一致
        if (this.checkedId != id) {
            this.checkedId = id;

            ResolutionDialog.ResolutionCallback callback = this.callback;
            if (callback != null) {
                // Any other ResolutionCallback implementation throws ClassCastException here.
                CloudPlayerActivity.ResolutionCallbackImpl impl = (CloudPlayerActivity.ResolutionCallbackImpl) callback;
                CloudPlayerActivity activity = impl.activity;
                if (id == R.id.sq_cloudplay_ctrl_dialog_rs_type_720) {
                    StartConfig config = impl.startConfig;
                    // Stretching is turned off only when the config enables the system bar by
                    // stretch screen and a player fragment exists.
                    if (config != null && config.isOpenSysBarByStretchScreen()) {
                        if (activity.playerFragment != null) {
                            Log.d(activity.tag, "enableStretch false");
                            activity.playerFragment.enableStretch(false);
                        }
                    }
                    // The 16:9 ordinal is both sent to the client and saved as the user's
                    // resolution state.
                    int ordinal = FrameAspectType.FRAME_ASPECT_16_9.ordinal();
                    Log.i(activity.tag, "setSpecifyFrameAspect choose 720 " + ordinal);
                    CloudAppClient.setSpecifyFrameAspect(true, ordinal);
                    SpConst.putSetResolutionState(impl.contentView.getContext(), activity.userId, ordinal);
                    // The flag is only raised here; this code never clears it.
                    if (!activity.resolutionChanged) {
                        CloudPlayerActivity.setResolutionChanged(activity, true);
                    }
                } else {
                    // Every other checked id clears the fixed aspect and sends the real display
                    // size instead.
                    activity.setFrameAspect(FrameAspectType.FRAME_ASPECT_NON);

                    // 导航栏可见时取其高度
                    View navigationBar = activity.navigationBar;
                    int height;
                    // The navigation bar height counts only while the bar exists and is visible;
                    // otherwise it is 0.
                    if (navigationBar != null && navigationBar.getVisibility() == View.VISIBLE) {
                        height = activity.navigationBar.getHeight();
                    } else {
                        height = 0;
                    }

                    Display defaultDisplay = ((WindowManager) activity.getSystemService("window")).getDefaultDisplay();
                    Point point = new Point();
                    defaultDisplay.getRealSize(point);
                    int x = point.x;
                    int y = point.y;
                    Log.i(activity.tag, "Screen resolution: " + x + "x" + y);
                    View navigationBar2 = activity.navigationBar;
                    if (navigationBar2 != null && navigationBar2.getVisibility() == View.VISIBLE) {
                        Log.i(activity.tag, "navbarHeight: " + height);
                        // The bar height is subtracted twice: a 1080x2400 display with a 120-pixel
                        // bar sends 1080x2160.
                        y = point.y - height * 2;
                        Log.i(activity.tag, "Screen resolution1: " + x + "x" + y);
                    }
                    CloudAppClient.setSpecifyFrameAspect(true, x, y);
                    // Here state 0 is saved, rather than the 16:9 ordinal the other branch stores.
                    SpConst.putSetResolutionState(impl.contentView.getContext(), activity.userId, 0);
                    if (!activity.resolutionChanged) {
                        CloudPlayerActivity.setResolutionChanged(activity, true);
                    }
                }
                // Runs after either branch has updated the client and the saved state.
                activity.applyResolution(activity, true);
            }
        }

        // 关闭弹窗
        this.dialog.dismiss();
    }

    /**
     * An empty marker type; onConfirm downcasts it to reach the activity, config and content view.
     */
    public interface ResolutionCallback {
    }

}
