/*
 * Stand-in for OkGo's download progress (OkGo is not served): the state of one download as
 * download.DownloadManager reports it to its listeners.
 */
package com.lzy.okgo.model;

public class Progress {
    public String filePath;
    public long currentSize;
    public long totalSize;
    public Throwable exception;
}
