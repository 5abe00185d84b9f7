package model;

import message.DownloadRequest;

/**
 * State of one download started from a page. status: 0 waiting, 1 start, 2 downloading,
 * 3 success, 4 fail; progress in percent. request is the bridge message that asked for it, if any.
 */
public class DownloadTask {
    public final String url;
    public String tag;
    public int status;
    public int progress;
    public String filePath;
    public Throwable exception;
    public DownloadRequest request;

    public DownloadTask(String url) {
        this.url = url;
        this.tag = url;
    }
}
