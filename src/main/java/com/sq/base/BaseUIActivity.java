/*
 * Base activity that wraps each screen's layout in a shared base layout and runs the screen's
 * setup. onCreate reads the intent extras, registers with EventBus when isBindEventBusHere() is
 * true, and passes getLayout() to setContentView. The overridden setContentView inflates the base
 * layout and pads it by the status bar height when toggleTransStatusBar() is true. It then adds
 * the subclass layout and calls initStatusBar and then initView with that layout.
 * isBindEventBusHere() is also checked in onDestroy to unregister, so it must return the same
 * value both times.
 */
package com.sq.base;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.sq.sdk.cloudgame.R;

import org.greenrobot.eventbus.EventBus;

@Keep
public abstract class BaseUIActivity extends FragmentActivity {
    public String TAG = "BaseUIActivity";
    public Bundle mBundle;

    public boolean isBindEventBusHere(){
        return false;
    }
    
    public boolean toggleTransStatusBar() {
        return true;
    }

    public void initStatusBar() {
        toggleTransStatusBar();
    }

    /**
     * 布局
     */
    public abstract  int getLayout();
    /**
     * 注：请调用findViewById(id),进行view的实例化
     */
    public abstract void initView(ViewGroup viewGroup);

    public void refresh(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default tag with the concrete subclass name, so each screen logs under its
        // own tag.
        TAG = this.getClass().getSimpleName();
        mBundle = getIntent().getExtras();
        if (isBindEventBusHere()) {
            EventBus.getDefault().register(this);
        }
        setContentView(getLayout());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isBindEventBusHere()) {
            EventBus.getDefault().unregister(this);
        }
    }

    public static int dp2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int getStatusBarHeight(Context context){
        Resources resources = context.getResources();
        //获取status_bar_height资源的ID
        int resourceId = resources.getIdentifier("status_bar_height","dimen","android");
        return resources.getDimensionPixelSize(resourceId);
    }

    @Override
    public void setContentView(int layoutResID){
        ViewGroup baseLayout = (ViewGroup) View.inflate(this, R.layout.activity_base_ui, null);
        if(toggleTransStatusBar()){
            baseLayout.setPadding(0,getStatusBarHeight(this.getApplicationContext()),0,0);
        }
        ViewGroup root = (ViewGroup)View.inflate(this,layoutResID,null);
        baseLayout.addView(root);
        super.setContentView(baseLayout.getRootView());
        initStatusBar();
        initView(root);
    }
}
