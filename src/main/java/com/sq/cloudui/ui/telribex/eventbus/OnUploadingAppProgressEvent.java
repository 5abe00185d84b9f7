/*
 * Event pairing an app package name with its upload progress value.
 */
package com.sq.cloudui.ui.telribex.eventbus;

public class OnUploadingAppProgressEvent {
    public String packageName;
    public int progress;

    public OnUploadingAppProgressEvent(String packageName, int progress) {
        this.packageName = packageName;
        this.progress = progress;
    }
}
