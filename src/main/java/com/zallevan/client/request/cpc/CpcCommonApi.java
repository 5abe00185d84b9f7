/*
 * Wraps the request calls shared by the CPC API families on top of BaseApiRequest, covering
 * announcements, device lists and classification, logs, device control, codecs and app profiles.
 * Most methods follow one pattern: build or pass a Bundle, resolve the endpoint path from a
 * getApiName hook, then act on the listener. With a listener they hand the request to syncApiPost
 * and return an empty string. Without one they call apiPostJson and return the response body, or
 * null when no response came back. Subclasses supply the abstract path hooks and override the
 * others, whose base versions return an empty string.
 */
package com.zallevan.client.request.cpc;

import android.os.Build;
import android.os.Bundle;

import com.zallevan.client.exception.ForceCloseException;
import com.zallevan.client.request.RequestFactory;
import com.zallevan.client.trace.ElkOtherTracer;
import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.utils.Log;
import com.sq.api.core.HttpResponse;
import com.sq.api.core.callbak.OnHttpRequestListener;

import org.json.JSONObject;

/**
 * Cpc共有的Api网络接口。
 */
public abstract class CpcCommonApi extends BaseApiRequest {

    public abstract String getApiNameCheckAnnouncement();

    public abstract String getApiNameSaveLogRecord();

    public abstract String getApiNameUploadLogTempUrl();

    /**
     * 检查公告
     *
     * @param bundle   请求参数
     * @param listener （可选）异步回调，null则同步进行
     * @return json
     */
    public String reqCheckAnnouncement(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        HttpResponse response;
        // With a listener the body is not returned here. An empty string therefore means the
        // request was handed off, not that the server replied with nothing.
        if (null != listener) {
            syncApiPost(getApiNameCheckAnnouncement(), bundle, listener);
            return "";
        }
        response = apiPostJson(getApiNameCheckAnnouncement(), (Bundle) bundle);
        checkRespStartStreamingResult(response);
        if (null == response) {
            return null;
        }
        return response.getBodyByteString();
    }


    /**
     * api:查询设备黑白名单
     *
     * @param bundle   包含clientGroupCode(应用组编码)、userDeviceId(设备id)
     * @param listener （可选）异步回调，null则同步进行
     * @return json
     */
    public String reqBlackWhiteList(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        HttpResponse response;
        // Builds a new body instead of forwarding the caller's bundle. clientGroupCode is sent as
        // appGroupCode and userDeviceId as deviceId, the member id comes from the player request,
        // and the page size is fixed at the string "100". Any other keys in the input are dropped.
        final Bundle data = new Bundle();
        data.putString("appGroupCode", bundle.getString("clientGroupCode"));
        data.putString("fkMemberId", RequestFactory.getPlayerRequest().getMemId());
        data.putString("pageSize", "100");
        data.putString("deviceId", (bundle.getString("userDeviceId")));
        if (null != listener) {
            syncApiPost(getApiNameBlackWhiteListUrl(), data, listener);
            return "";
        }
        response = apiPostJson(getApiNameBlackWhiteListUrl(), data);
        checkRespStartStreamingResult(response);
        if (null == response) {
            return null;
        }
        return response.getBodyByteString();
    }

    /**
     * The base version returns an empty string. Subclasses that support this call override it with
     * their endpoint path.
     */
    public String getApiNameBlackWhiteListUrl() {
        return "";
    }


    /**
     * 分类标记设备
     *
     * @param param    包含classify，tablet则标记为平板，否则标记为手机
     * @param listener （可选）异步回调，null则同步进行
     * @return json
     */
    public String reqSwitchTelriBexClassify(Bundle param, OnHttpRequestListener listener) throws ForceCloseException {
        HttpResponse response;
        // Only the exact string "tablet" picks the tablet endpoint. A missing classify key,
        // "Tablet" or any other value goes to the mobile one. The whole param bundle, classify
        // included, is posted unchanged.
        String api = "tablet".equals(param.getString("classify")) ? getApiNameClassifyAsTablet() : getApiNameClassifyAsMobile();
        if (null != listener) {
            syncApiPost(api, param, listener);
            return "";
        }
        response = apiPostJson(api, param);
        checkRespStartStreamingResult(response);
        if (null == response) {
            return null;
        }
        return response.getBodyByteString();
    }

    public String getApiNameClassifyAsMobile() {
        return "";
    }

    public String getApiNameClassifyAsTablet() {
        return "";
    }

    /**
     * 获取设备分类
     *
     * @param param    请求参数
     * @param listener （可选）异步回调，null则同步进行
     * @return json
     */
    public String reqGetTelriBexClassify(Bundle param, OnHttpRequestListener listener) throws ForceCloseException {
        HttpResponse response;
        if (null != listener) {
            syncApiPost(getApiNameGetTelriBexClassify(), param, listener);
            return "";
        }
        response = apiPostJson(getApiNameGetTelriBexClassify(), param);
        checkRespStartStreamingResult(response);
        if (null == response) {
            return null;
        }
        return response.getBodyByteString();
    }

    public String getApiNameGetTelriBexClassify() {
        return "";
    }

    /**
     * 获取i18n多语言包
     *
     * @return json
     */
    public String reqGetI18nLanguagePkg(String host, String path, Bundle param) {
        String response;
        // The bundle's contents are never read; it only acts as a switch. A null param returns an
        // empty string without any download, while any non-null one fetches the file at the URL
        // that getApiSdkI18nLanguage builds from host and path.
        if (null != param) {
            response = httpDownloadStringFile(getApiSdkI18nLanguage(host, path));
        } else {
            response = "";
        }
        return response;
    }

    public String getApiSdkI18nLanguage(String host, String path) {
        return "";
    }


    /**
     * 提交日志存储记录
     *
     * @param bundle   请求参数
     * @param listener （可选）异步回调，null则同步进行
     * @return json
     */
    public String reqSaveLogRecord(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        HttpResponse response;
        if (null != listener) {
            syncApiPost(getApiNameSaveLogRecord(), bundle, listener);
            return "";
        }
        // Unlike the announcement, list, classification and root calls, this one returns the body
        // without passing the response to checkRespStartStreamingResult. The restart, screenshot,
        // upload-URL, mapping, token and profile calls behave the same way.
        response = apiPostJson(getApiNameSaveLogRecord(), bundle);
        if (null == response) {
            return null;
        }
        return response.getBodyByteString();
    }

    public String getApiNameRenewalClientTokenUrl() {
        return "";
    }

    /**
     * 重启云机
     *
     * @param param    请求参数
     * @param resCb 重启结果回调
     * @return json
     */
    public String reqRestart(Bundle param, OnHttpRequestListener resCb) throws ForceCloseException {
        HttpResponse response;
        if (null != resCb) {
            syncApiPost(getApiNameRestart(), param, resCb);
            return "";
        }
        response = apiPostJson(getApiNameRestart(), param);
        if (null == response) {
            return null;
        }
        return response.getBodyByteString();
    }

    public String getApiNameRestart() {
        return "";
    }

    public String getApiNameDeviceMappingUrl(String cloudType) {
        return "";
    }

    public String getApiNameScreenshotUrl() {
        return "";
    }

    public String getApiNameRoot() {
        return "";
    }

    /**
     * 通知服务器上传的截屏接口
     *
     * @param param    截屏参数，包含压缩、质量、频率、上传地址及设备id等
     * @param listener （可选）异步回调，null则同步进行
     * @return json
     */
    public String reqNotifyScreenshot(Bundle param, OnHttpRequestListener listener) throws ForceCloseException {
        HttpResponse response;
        // Copies the caller's settings into a new body under the server's key names and fills
        // defaults for missing ones. Example: a param holding only userDeviceId "42" yields
        // compress true, compressRatio 0.34, quality 100, screenshotFrequency 60, userDeviceIds
        // ["42"], and null extraReportUrl, headers, method and tempSignedUploadUrl.
        Bundle bundle = new Bundle();
        bundle.putBoolean("compress", param.getBoolean("compress", true));
        bundle.putDouble("compressRatio", param.getDouble("compressRatio", 0.34));
        bundle.putString("extraReportUrl", param.getString("extraReportUrl"));
        bundle.putString("headers", param.getString("headers"));
        bundle.putString("method", param.getString("method"));
        bundle.putInt("quality", param.getInt("quality", 100));
        // The caller's key screenshotInterval is sent as screenshotFrequency. On the next line,
        // screenshot_callback_url is sent as tempSignedUploadUrl.
        bundle.putInt("screenshotFrequency", param.getInt("screenshotInterval", 60));
        bundle.putString("tempSignedUploadUrl", param.getString("screenshot_callback_url"));
        // The single device id is wrapped in a one-element array, so a missing id gives an array
        // holding one null.
        bundle.putStringArray("userDeviceIds", new String[]{param.getString("userDeviceId")});

        if (null != listener) {
            syncApiPost(getApiNameScreenshotUrl(), bundle, listener);
            return "";
        }
        response = apiPostJson(getApiNameScreenshotUrl(), bundle);
        if (null == response) {
            return null;
        }
        return response.getBodyByteString();

    }

    public String getApiProfile() {
        return "";
    }

    /**
     * 获取日志上传临时地址
     *
     * @param bundle 请求参数
     * @return json
     */
    public String reqUploadLogUrl(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        HttpResponse response;
        if (null != listener) {
            syncApiPost(getApiNameUploadLogTempUrl(), bundle, listener);
            return "";
        }
        response = apiPostJson(getApiNameUploadLogTempUrl(), bundle);
        if (null == response) {
            return null;
        }
        return response.getBodyByteString();
    }


    /**
     * 请求云机root接口
     *
     * @param bundle 请求参数
     * @return json
     */
    public String reqTelriBexRoot(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        HttpResponse response;
        if (null != listener) {
            syncApiPost(getApiNameRoot(), bundle, listener);
            return "";
        }
        response = apiPostJson(getApiNameRoot(), bundle);

        checkRespStartStreamingResult(response);
        if (null == response) {
            return null;
        }
        return response.getBodyByteString();
    }

    /**
     * 通知服务器映射设备接口
     *
     * @param bundle   包含userPhoneId、cloud_type
     * @param listener （可选）异步回调，null则同步进行
     * @return json
     */
    public String reqDeviceMapping(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        HttpResponse response;
        Bundle b = new Bundle();
        // userPhoneId arrives as a string but is sent as a long under the key userDeviceId; for
        // example, "123" becomes 123. A missing or non-numeric value, such as "12a", makes
        // Long.valueOf throw NumberFormatException before any request is sent.
        b.putLong("userDeviceId", Long.valueOf(bundle.getString("userPhoneId")));

        // The endpoint is chosen from cloud_type through getApiNameDeviceMappingUrl. That hook
        // receives only this one key.
        String api = getApiNameDeviceMappingUrl(bundle.getString("cloud_type"));
        if (null != listener) {
            syncApiPost(api, b, listener);
            return "";
        }
        response = apiPostJson(api, b);
        if (null == response) {
            return null;
        }
        return response.getBodyByteString();
    }


    /**
     * 续期客户端token
     *
     * @param listener （可选）异步回调，null则同步进行
     * @return json
     */
    public String reqRenewalClientToken(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        if(listener != null){
            syncApiPost(getApiNameRenewalClientTokenUrl(),bundle,listener);
            return "";
        }
        HttpResponse response = apiPostJson(getApiNameRenewalClientTokenUrl(), bundle);
        if (null == response) {
            return null;
        }
        return response.getBodyByteString();
    }

    /**
     * 获取最后一次构建coding
     *
     * @param param 包含userDeviceId
     * @return coding，失败返回空串
     */
    public String reqGetLastCategoryCoding(Bundle param) {
        // Runs synchronously only, against a fixed path. Any failure is caught below and turns
        // into an empty string, including a null response, a body that is not JSON or a missing
        // data object. A data object without coding also gives an empty string through optString.
        try {
            Bundle bundle = new Bundle();
            // Build.MODEL is sent as category, the same value reqRecordNewCodec sends along with
            // the device id.
            bundle.putString("category", Build.MODEL);
            bundle.putString("userDeviceId", param.getString("userDeviceId"));
            HttpResponse response = apiPostJson("/clientapi/cp/v1/user/device/get/category/coding", bundle);
            checkRespStartStreamingResult(response);
            JSONObject json = new JSONObject(response.getBodyByteString());
            return json.optJSONObject("data").optString("coding");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * 上报本次的coding
     *
     * @param param 包含userDeviceId、roomSession
     * @return 是否上报成功
     */
    public boolean reqRecordNewCodec(Bundle param) throws ForceCloseException {
        Bundle bundle = new Bundle();
        bundle.putString("category", Build.MODEL);
        // The codec number is read from the current player's profile and sent as its decimal
        // string; for example, 5 becomes "5".
        int codec = IPlayer.player().getProfile(2).codec;
        Log.info(TAG, "codec is " + codec);
        bundle.putString("coding", String.valueOf(codec));
        bundle.putString("userDeviceId", param.getString("userDeviceId"));
        bundle.putString("roomSession", param.getString("roomSession"));
        HttpResponse response = apiPostJson("/clientapi/cp/v1/user/device/record/category/coding", bundle);
        // A null response gives false rather than null. Otherwise the result depends only on
        // checkBoolDataResult reading the body, and the tracer entry is written only when that
        // returns true.
        if (null == response) {
            return false;
        }

        boolean ret = checkBoolDataResult(response.getBodyByteString());
        if (ret) {
            Log.info(TAG, "record new codec success");
            ElkOtherTracer.getInstance().markTracer(param, "recordNewCodec", 200L, "success to record codec " + codec);
        }
        return ret;
    }

    /**
     * 获取应用的profile
     *
     * @param bundle   包含pkgName
     * @param resCb （可选）异步回调，null则同步进行
     * @return json
     */
    public String reqGetProfile(Bundle bundle, OnHttpRequestListener resCb) throws ForceCloseException {
        HttpResponse response;
        Bundle param = new Bundle();
        param.putString("clientDeviceType", "ANDROID");
        // cloudDeviceServeType is RTSA when RequestFactory reports RTSA in use, and BOX_STREAM
        // otherwise. The three device-type keys are always ANDROID.
        if (RequestFactory.isUseRTSA()) {
            param.putString("cloudDeviceServeType", "RTSA");
        } else {
            param.putString("cloudDeviceServeType", "BOX_STREAM");
        }
        param.putString("cloudDeviceType", "ANDROID");
        param.putString("h5ClientDeviceType", "ANDROID");
        // Only pkgName is read from the caller's bundle, and it is sent as packName. tenantId
        // comes from HttpConfig's member id, not from the bundle.
        param.putString("packName", bundle.getString("pkgName"));
        param.putString("tenantId", HttpConfig.getMemeberId());

        if (null != resCb) {
            syncApiPost(getApiProfile(), param, resCb);
            return "";
        }
        response = apiPostJson(getApiProfile(), param);
        if (null == response) {
            return null;
        }
        return response.getBodyByteString();
    }

}
