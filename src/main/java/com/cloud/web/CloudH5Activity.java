/*
 * Shows a full-screen web page: reads WebParams from the intent extras, builds a QuickWeb tied to
 * this activity's lifecycle, loads the url and places the WebView in the layout container.
 */
package com.cloud.web;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.BarUtils;
import com.cloud.libweb.R;
import com.cloud.web.core.CommonWebViewActivity;

public class CloudH5Activity extends CommonWebViewActivity {

        public static final int DEFAULT_VALUE = 0;

        public QuickWeb quickWeb;

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_cloud_h5);
            //沉浸式状态栏
            BarUtils.transparentStatusBar(this);
            BarUtils.setStatusBarLightMode(this, true);
            BarUtils.transparentNavBar(this);
            BarUtils.setNavBarLightMode(this, true);

            FrameLayout layoutContainer = findViewById(R.id.layout_container);
            Bundle bundle = getIntent().getExtras();
            // Without extras the activity finishes before quickWeb is built, which is why
            // onDestroy checks it for null.
            if (bundle == null) {
                finish();
                return;
            }

            // Only the url is used here; title and showTitleBar are read but not applied.
            WebParams params = WebParams.fromBundle(bundle);

            //快速创建
            quickWeb = new QuickWeb.Builder(this)
                    .setLifecycleOwner(this)
                    .build();

            //加载页面
            quickWeb.loadUrl(params.url);

            // The builder was given no container, so the WebView is attached here instead of in
            // build().
            layoutContainer.addView(quickWeb.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public final void onDestroy() {
            super.onDestroy();
            if (quickWeb != null) {
                // QuickWeb also calls release() from the destroy observer it registers on this
                // lifecycle owner.
                quickWeb.release();
            }
        }
    }
