/*
 * Covers an activity's window with a blurred snapshot of itself when the user presses Home or
 * opens recent apps, and removes the cover again. A singleton broadcast receiver listens for the
 * system-dialog close broadcast and calls showBlurCover on the current activity. Covers are kept
 * per activity in a map and are created by removeBlurCover. The shared flag mCanShowBlurCoverFlag
 * decides whether a cover may be shown: removeBlurCover sets it, and EvilInstrumentation clears it
 * when an activity is launched. replaceActivityStart installs that wrapper. removeBlurCover,
 * replaceActivityStart and showBlurCover do nothing while mFeatureEnable is false.
 */
package com.sq.cloudui.secure;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sq.cloud.flutter.base.BaseFlutterActivity;
import com.sq.cloudui.R;
import com.sq.cloudui.pub.ActivityKit;
import com.sq.cloudui.pub.bitmap.BitmapUtil;
import com.sq.cloudui.wiget.help.internal.BlurUtil;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Description : 后台模式 毛玻璃覆盖层
 */
public class BlurOnBackgroundService {

    /**
     * 记录状态，如果需要覆盖层则设置为true，否则false。
     */
    private boolean mCanShowBlurCoverFlag;

    /**
     * A holder-class singleton, so register and unregister always act on the same receiver
     * instance.
     */
    public static class SoftKeyReceiver extends BroadcastReceiver {
        private static final String SYSTEM_HOME_KEY = "homekey";
        private static final String SYSTEM_HOME_RECENT_APPS = "recentapps";
        private static final String SYSTEM_REASON = "reason";

        private static final class Single {
            private static final SoftKeyReceiver INSTANCE = new SoftKeyReceiver();
        }

        public static void register(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //兼容8.0之后动态注册的广播
                context.registerReceiver(SoftKeyReceiver.Single.INSTANCE, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS),
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(SoftKeyReceiver.Single.INSTANCE, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }
        }

        public static void unregister(Context context) {
            context.unregisterReceiver(SoftKeyReceiver.Single.INSTANCE);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // A broadcast without a reason, or with any reason other than the two keys below,
                // leaves the screen as it is.
                if (reason == null) {
                    return;
                }
                if (SYSTEM_HOME_RECENT_APPS.equals(reason)) {
                    //多任务 Key 被操作
                } else if (SYSTEM_HOME_KEY.equals(reason)) {
                    //Home 键被操作
                } else {
                    return;
                }
                BlurOnBackgroundService blurOnBackgroundService = SecuritySentry.getInstance().getBlurOnBackgroundService();
                // The cover goes on whichever activity is current; showBlurCover returns early for
                // a null activity.
                blurOnBackgroundService.showBlurCover(ActivityKit.getInstance().getCurrentActivity());
            }
        }
    }

    /**
     * 存放Activity对应的覆盖层集合
     */
    private HashMap<Activity, ImageView> mBlurPools = new HashMap<>();

    /**
     * 根据activity获取或创建毛玻璃蒙版
     */
    private void createOrUpdateBlurCover(Activity activity) {
        if (activity == null) {
            return;
        }
        ImageView blurCover = mBlurPools.get(activity);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // A new cover starts hidden and detached, and its bitmap is filled through a post to the
        // decor view, so the snapshot is taken on a later UI pass; tapping the cover removes it.
        if (blurCover == null) {
            blurCover = new ImageView(activity);
            blurCover.setOnClickListener(v -> removeBlurCover(activity));
            mBlurPools.put(activity, blurCover);
            blurCover.setScaleType(ImageView.ScaleType.FIT_XY);
            blurCover.setVisibility(View.GONE);
            final ImageView fBlurCover = blurCover;
            decorView.post(() -> updateBlurBitmap(activity, decorView, fBlurCover));
        } else {
            updateBlurBitmap(activity, decorView, blurCover);
        }
    }

    /**
     * 获取毛玻璃加持后的bitmap
     */
    private void updateBlurBitmap(Activity activity, ViewGroup decorView, ImageView blurCover) {
        Bitmap bitmap = null;
        // Flutter pages are captured from the page itself and scaled to a tenth; other activities
        // are drawn from the decor view at a tenth, falling back to the view cache when that
        // yields null.
        if (activity instanceof BaseFlutterActivity) {
            bitmap = ((BaseFlutterActivity) activity).getPageBitmap();
            if (bitmap != null) {
                //按比例缩放图片
                Bitmap newBmp = BitmapUtil.scaleBitmap(bitmap, 0.1f);
                bitmap.recycle();
                bitmap = newBmp;
            }
        } else {
            bitmap = BitmapUtil.getBitmapFormView(decorView, 0.1f);
            if (bitmap == null) {
                bitmap = BitmapUtil.getBitmapFormViewCache(decorView, 0.1f);
            }
        }
        // With no snapshot, the cover shows a plain color resource instead of a blur.
        if (bitmap == null) {
            blurCover.setImageResource(R.color.color_white);
            return;
        }
        Bitmap blurBitmap = BlurUtil.renderBlur(decorView.getContext(), bitmap, 8);
        // The downscaled source is recycled once the blur is rendered, just as the page capture is
        // recycled after scaling, so neither bitmap may be used afterwards.
        bitmap.recycle();
        blurCover.setImageBitmap(blurBitmap);
    }

    public void destroyBlurCover(Activity activity) {
        // The map holds activities as strong keys, so this has to be called when an activity goes
        // away to release it and its cover; it does not detach the view from the window.
        mBlurPools.remove(activity);
    }

    public void init(Context context) {
        //监听多任务、Home键
        SoftKeyReceiver.register(context.getApplicationContext());
    }

    public void markCanShowBlurCoverFlag(boolean canShow) {
        mCanShowBlurCoverFlag = canShow;
    }

    /**
     * 是否启用安全功能：后台模式下显示模糊层
     */
    private boolean mFeatureEnable = false;

    /**
     * 移除指定activity上的毛玻璃蒙版
     */
    public void removeBlurCover(Activity activity) {
        if (!mFeatureEnable) {
            return;
        }
        // Sets the flag before the null check, so later Home or recent-apps presses can show a
        // cover again even when no activity is given.
        markCanShowBlurCoverFlag(true);

        if (activity == null) {
            return;
        }

        ImageView blurCover = mBlurPools.get(activity);
        // The cover is looked up before the refresh, so the first call for an activity only
        // creates and pools a detached cover, while later calls refresh its bitmap and detach it
        // from the window.
        createOrUpdateBlurCover(activity);
        if (blurCover != null) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.removeView(blurCover);
        }
    }

    public void replaceActivityStart(Activity startActivity) {
        if (!mFeatureEnable) {
            return;
        }
        try {
            // 获取Instrumentation
            Field f = Activity.class.getDeclaredField("mInstrumentation");
            f.setAccessible(true);
            Instrumentation ins = (Instrumentation) f.get(startActivity);
            // An Instrumentation that is already wrapped is left in place, so repeated calls do
            // not nest wrappers; reflection failures are only printed.
            if (ins instanceof EvilInstrumentation) {
                return; // 不重复Hook
            }
            // 替换Instrumentation
            f.set(startActivity, new EvilInstrumentation(ins));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示指定activity上的毛玻璃蒙版
     */
    public void showBlurCover(Activity activity) {
        if (!mFeatureEnable) {
            return;
        }
        if (activity == null || !mCanShowBlurCoverFlag) {
            return;
        }

        ImageView blurCover = mBlurPools.get(activity);

        // Only activities already pooled by removeBlurCover get a cover; all others stay
        // uncovered.
        if (blurCover != null) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            updateBlurBitmap(activity, decorView, blurCover);
            // Adding the view only when it is detached keeps one cover per window, and the bitmap
            // is refreshed either way.
            if (blurCover.getParent() == null) {
                blurCover.setVisibility(View.VISIBLE);
                decorView.addView(blurCover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

    }

    public BlurOnBackgroundService() {
    }
}
