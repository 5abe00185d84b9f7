/*
 * A click listener that ignores both its constructor argument and every click.
 */
package com.sq.sdk.cloudgame.ui;

import android.view.View;

public class NoopClickListener implements View.OnClickListener {

    public NoopClickListener(DownloadEventBus bus) {
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
    }
}
