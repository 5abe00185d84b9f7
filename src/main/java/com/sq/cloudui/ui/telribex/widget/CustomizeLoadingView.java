package com.sq.cloudui.ui.telribex.widget;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zallevan.client.widget.CloudAppBlurLoadingView;

/**
 * The start loading view of the home list: the blurred screenshot of the device being opened.
 */
public class CustomizeLoadingView extends CloudAppBlurLoadingView {

    public CustomizeLoadingView(@NonNull Context context) {
        super(context);
    }
}
