package com.sq.cloudui.ui.filesync.bean;

/**
 * 上传记录列表中的数据结构
 */
public class UploadRecordItem extends IUploading.FileState {
}
