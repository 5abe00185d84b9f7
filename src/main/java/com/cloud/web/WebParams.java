/*
 * Carries the url, title and title-bar flag of a web page and copies them to and from a Bundle
 * under the keys "url", "title" and "showTitleBar". Reading toBundle output with fromBundle gives
 * the same values.
 */
package com.cloud.web;

import android.os.Bundle;

public class WebParams {

    /**
     * A null bundle gives null; missing keys give null strings and false.
     */
    public static WebParams fromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        String url = bundle.getString("url");
        String title = bundle.getString("title");
        boolean showTitleBar = bundle.getBoolean("showTitleBar");

        return new WebParams(url, title, showTitleBar);
    }

    public WebParams(String url, String title, boolean showTitleBar) {
        this.url = url;
        this.title = title;
        this.showTitleBar = showTitleBar;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putBoolean("showTitleBar", showTitleBar);
        return bundle;
    }

    public String url;
    public String title;
    public boolean showTitleBar;
}
