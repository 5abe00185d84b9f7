/*
 * Holds the parameters of one file upload: a local apk or zip path plus the target user instance,
 * package, session and destination directory. It also carries a request listener and an upload
 * speed that is set outside the constructor. toJson serializes every field except the listener
 * into a JSONObject.
 */
package com.zallevan.client.utils.upload;

import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;

import org.json.JSONObject;

public class UploadModel {

    /**
     * 用户实例id
     */
    public String userPhoneId;

    /**
     * 安卓包名
     */
    public String pkgName;

    /**
     * 安卓会话
     */
    public long session;

    /**
     * apk/zip本地路径
     */
    public String filePath;

    /**
     * 目标存放目录
     */
    public String saveTargetDir;

    /**
     * 文件类型
     */
    public FileMimeType fileMimeType;

    /**
     * 上传速度
     */
    public float speed;

    /**
     * 回调
     */
    public IRequestListener mListener;

    public UploadModel(String userPhoneId, String pkgName, long session,
                       String filePath, String saveTargetDir, FileMimeType fileMimeType, IRequestListener listener){
        this.userPhoneId = userPhoneId;
        this.pkgName = pkgName;
        this.session = session;
        this.filePath = filePath;
        this.saveTargetDir = saveTargetDir;
        this.fileMimeType = fileMimeType;
        mListener = listener;
    }


    /**
     * putOpt skips null values, so absent strings are omitted rather than written as JSON null,
     * and speed is written as 0 when never set.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("userPhoneId", this.userPhoneId);
            obj.putOpt("pkgName", this.pkgName);
            obj.putOpt("session", this.session);
            obj.putOpt("filePath", this.filePath);
            obj.putOpt("saveTargetDir", this.saveTargetDir);
            // A null fileMimeType is left out of the JSON, like the other null fields.
            obj.putOpt("fileMimeType", this.fileMimeType == null ? null : this.fileMimeType.toString());
            obj.putOpt("speed", this.speed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
