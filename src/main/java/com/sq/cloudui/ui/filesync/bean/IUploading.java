/*
 * Groups the state records passed around during uploads, which turn into JSON. FileState holds the
 * connection result, file details, progress and identifiers. It uses its file path as its
 * constraint id and returns its JSON form from toString. ImageState adds nothing, and ApkState
 * adds a PackageInfo that is kept out of the JSON.
 */
package com.sq.cloudui.ui.filesync.bean;

import android.content.pm.PackageInfo;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.ui.filesync.IConstraint;

public interface IUploading{

    @Keep
    class FileState implements IConstraint {

        /**
         * 连接状态
         */
        public boolean isSuccess;
        /**
         * 已传文件路径
         */
        public String filePath;
        /**
         * 已传文件MIME类型
         */
        public String fileMimeType;
        /**
         * 已传文件大小
         */
        public long fileSize;
        /**
         * 进度
         */
        public float progress;
        /**
         * 手机的一个id标识
         */
        public String userPhoneId;
        /**
         * 包名
         */
        public String pkgName;
        /**
         * 存储路径关键词
         */
        public String session;
        /**
         * 操作类型
         */
        public String action;

        /**
         * The file path is the id, so two states for the same path report the same id, and a state
         * with no path reports null.
         */
        @Override
        public String getConstraintId() {
            return filePath;
        }

        public String toJson() {
            return JsonUtil.toJson(this);
        }

        @Override
        public String toString() {
            return toJson();
        }
    }

    @Keep
    class ImageState extends FileState {
    }

    @Keep
    class ApkState extends FileState {

        /**
         * Marked transient and excluded from Expose serialization in both directions, so a JSON
         * round trip always drops this PackageInfo.
         */
        @Expose(serialize = false, deserialize = false)
        public transient PackageInfo packageInfo;
    }
}
