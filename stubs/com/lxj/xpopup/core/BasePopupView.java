/*
 * Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: written from this
 * project's callers. A popup is a full-window FrameLayout shown in its own Dialog (or, in view
 * mode, over the activity's decor view); its content is the subclass's getImplLayoutId() layout,
 * placed by the subclass's container. The Builder's PopupLifecycleListener hears each step, and the
 * popup is a LifecycleOwner: created with its content, resumed when shown, stopped when dismissed.
 */
package com.lxj.xpopup.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.lxj.xpopup.enums.PopupAnimation;

import app.popup.PopupLifecycleListener;

/**
 * Shows and dismisses popups with at most one slide-in animation; this class reads none of
 * enableDrag, isRequestFocus or autoDismiss from the Builder, which XPopup acts on.
 */
public abstract class BasePopupView extends FrameLayout implements LifecycleOwner {
    public PopupInfo popupInfo;
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    public Dialog dialog;
    protected boolean isCreated;
    private boolean mShowing;

    public BasePopupView(@NonNull Context context) {
        super(context);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /**
     * The view group the content layout goes into; the popup itself by default.
     */
    protected ViewGroup getImplContainer() {
        return this;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public View getPopupImplView() {
        ViewGroup container = getImplContainer();
        return container.getChildCount() > 0 ? container.getChildAt(0) : null;
    }

    /**
     * Inflates the content once; after isCreated is cleared it inflates again.
     */
    protected void init() {
        if (isCreated) {
            return;
        }
        if (getImplLayoutId() != 0) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), getImplContainer(), true);
        }
        isCreated = true;
        onCreate();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        PopupLifecycleListener callback = callback();
        if (callback != null) {
            callback.onCreated(this);
        }
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void doAfterShow() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        onShow();
        PopupLifecycleListener callback = callback();
        if (callback != null) {
            callback.onShow(this);
        }
    }

    protected void onDismiss() {
    }

    public void onDestroy() {
    }

    public boolean isShow() {
        return mShowing;
    }

    public boolean isDismiss() {
        return !mShowing;
    }

    public void toggle() {
        if (mShowing) {
            dismiss();
        } else {
            show();
        }
    }

    public BasePopupView show() {
        Activity activity = findActivity(getContext());
        if (mShowing || activity == null || activity.isFinishing()) {
            return this;
        }
        if (popupInfo == null) {
            popupInfo = new PopupInfo();
        }
        init();
        PopupLifecycleListener callback = callback();
        if (callback != null) {
            callback.beforeShow(this);
        }
        // Sets the shade colour at once; XPopup fades the shadow background in.
        setBackgroundColor(Boolean.TRUE.equals(popupInfo.hasShadowBg) ? popupInfo.shadowBgColor : Color.TRANSPARENT);
        if (popupInfo.isViewMode) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setFocusableInTouchMode(true);
            requestFocus();
        } else {
            // A plain translucent Dialog; XPopup uses its own full-screen dialog, and hasStatusBar
            // and isLightStatusBar are not applied here.
            dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            dialog.setCancelable(false);
            dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP && onBackPressed());
            Window window = dialog.getWindow();
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            window.setSoftInputMode((Boolean.TRUE.equals(popupInfo.autoOpenSoftInput)
                    ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE : 0)
                    | (Boolean.TRUE.equals(popupInfo.moveUpToKeyboard)
                    ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING));
            dialog.show();
        }
        mShowing = true;
        View impl = getPopupImplView();
        // Only TranslateFromLeft is animated here, and any other kind appears at once; XPopup also
        // animates the other PopupAnimation kinds.
        if (impl != null && popupInfo.popupAnimation == PopupAnimation.TranslateFromLeft) {
            impl.setTranslationX(-getResources().getDisplayMetrics().widthPixels);
            impl.animate().translationX(0).setDuration(popupInfo.animationDuration >= 0 ? popupInfo.animationDuration : 300).start();
        }
        doAfterShow();
        return this;
    }

    /**
     * Dismisses at once; XPopup first plays the dismiss animation and only then removes the popup.
     */
    public void dismiss() {
        if (!mShowing) {
            return;
        }
        PopupLifecycleListener callback = callback();
        if (callback != null) {
            callback.beforeDismiss(this);
        }
        mShowing = false;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
        } else if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        onDismiss();
        if (callback != null) {
            callback.onDismiss(this);
        }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        if (popupInfo.isDestroyOnDismiss) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
            onDestroy();
        }
    }

    /**
     * True when the press is used: by the callback, or to dismiss when allowed.
     */
    protected boolean onBackPressed() {
        PopupLifecycleListener callback = callback();
        if (callback != null && callback.onBackPressed(this)) {
            return true;
        }
        if (Boolean.TRUE.equals(popupInfo.isDismissOnBackPressed)) {
            dismiss();
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (dialog == null && mShowing && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return event.getAction() != KeyEvent.ACTION_UP || onBackPressed();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * A touch that reaches the popup itself and ends outside its content is a click outside.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !isInContent(event)) {
            PopupLifecycleListener callback = callback();
            if (callback != null) {
                callback.onClickOutside(this);
            }
            if (Boolean.TRUE.equals(popupInfo.isDismissOnTouchOutside)) {
                dismiss();
            }
        }
        return true;
    }

    private boolean isInContent(MotionEvent event) {
        View impl = getPopupImplView();
        if (impl == null) {
            return false;
        }
        int[] location = new int[2];
        impl.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + impl.getWidth(), location[1] + impl.getHeight());
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    public Window getHostWindow() {
        if (dialog != null) {
            return dialog.getWindow();
        }
        Activity activity = findActivity(getContext());
        return activity == null ? null : activity.getWindow();
    }

    /**
     * The host activity's content view, which a popup may snapshot for its background.
     */
    protected View getActivityContentView() {
        Activity activity = findActivity(getContext());
        return activity == null ? null : activity.findViewById(android.R.id.content);
    }

    private PopupLifecycleListener callback() {
        return popupInfo == null ? null : popupInfo.xPopupCallback;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
