package app.web;

import model.DownloadTask;

/**
 * Hears each change of a download's state (WebHelper.dispatchMessage).
 */
public interface TaskListener {
    void onTaskUpdate(DownloadTask task);
}
