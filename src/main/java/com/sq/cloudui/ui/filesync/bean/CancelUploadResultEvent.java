/*
 * Mutable result object that reports whether cancelling an upload succeeded, with a message and
 * the FileState of the affected file.
 */
package com.sq.cloudui.ui.filesync.bean;

public class CancelUploadResultEvent {
    private IUploading.FileState fileState;
    private String msg;
    private boolean success;

    /**
     * All three values are stored without checks, so a null fileState or msg is returned as null
     * by its getter.
     */
    public CancelUploadResultEvent(IUploading.FileState fileState, String msg, boolean success) {
        this.fileState = fileState;
        this.msg = msg;
        this.success = success;
    }

    public IUploading.FileState getFileState() {
        return fileState;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setFileState(IUploading.FileState fileState) {
        this.fileState = fileState;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
