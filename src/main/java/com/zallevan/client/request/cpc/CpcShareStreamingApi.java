/*
 * Builds the request bundles for the shared (secondary-login) device streaming endpoints. Each
 * method copies selected keys from the caller's Bundle into a new Bundle. It then passes that
 * Bundle, the callback and a fixed path to actionApiHttpRequest, inherited from CpcStreamingApi,
 * and returns that call's String result unchanged. The constructor forwards the credentials to the
 * parent and renames the shared request tag.
 */
package com.zallevan.client.request.cpc;

import android.os.Bundle;

import com.zallevan.client.exception.ForceCloseException;
import com.sq.api.core.callbak.OnHttpRequestListener;

/**
 * 二级设备AC登录使用 视频流的api
 */
public abstract class CpcShareStreamingApi extends CpcStreamingApi {

    public CpcShareStreamingApi(String ac, HttpConfig.CloudEnv cloudEnv, String accessKey) {
        super(ac, cloudEnv, accessKey);
        // TAG is static on BaseApiRequest, so each construction overwrites it for every request
        // object. Because this class is abstract, getClass() yields the concrete subclass name.
        // The most recently built instance decides the tag.
        BaseApiRequest.TAG = getClass().getSimpleName();
    }


    /**
     * 是否检查云手机是否可以使用
     */
    public String reqCheckTelriBexStatus(Bundle params,OnHttpRequestListener callback) throws ForceCloseException {
        // Only the listed keys are forwarded; any other keys in params are dropped. A key missing
        // from params is sent as null, because getString returns null for absent keys.
        Bundle p = new Bundle();
        //目标相，设备唯一标识
        p.putString("userDeviceShareRoomMemberId", params.getString("userDeviceShareRoomMemberId"));
        //设备id
        p.putString("deviceId", params.getString("deviceId"));

        return actionApiHttpRequest(p, callback, "/clientapi/cp/v1/user/device/share/check/ready");
    }

    /**
     * 二级登录展示基础信息
     */
    public String reqGetShareUserDeviceInfo(Bundle params,OnHttpRequestListener callback) throws ForceCloseException {
        // Only the member id is forwarded, so any deviceId in params is ignored here.
        Bundle p = new Bundle();
        //目标相，设备唯一标识
        p.putString("userDeviceShareRoomMemberId", params.getString("userDeviceShareRoomMemberId"));
        return actionApiHttpRequest(p, callback, "/clientapi/cp/v1/user/device/share/userDevice/info");
    }

    /**
     * 二级设备 open 接口
     */
    public String reqShareOpenStreaming(Bundle params,OnHttpRequestListener callback) throws ForceCloseException {
        // 添加请求参数
        Bundle p = new Bundle();

        //是否使用保活后台服务 1使用 默认不传为使用，0 不使用
        if (params.containsKey("appKeepalive"))
            p.putBoolean("appKeepalive", params.getBoolean("appKeepalive", true));

        //是否横向显示, 跟随手机横竖屏切换，默认 不传为横屏 0 横向，1 竖屏
        p.putBoolean("appLandscape", params.getBoolean("appLandscape"));
        // 结束时推流回调包名,传包名就是自动残忍启动到此应用页面
        p.putString("appParams", params.getString("appParams", ""));
        // 当前用昨天的云机配置 appLandscape 配置信息以此字段为准
        p.putString("authFeature", params.getString("authFeature"));
        //上次结束前台包名维持ontop秒数
        p.putInt("checkAppOntop", params.getInt("checkAppOntop"));

        // 是否清除输入法缓存数据 默认不传为不清除 ,1 清除
        p.putBoolean("clearImeCache", params.getBoolean("clearImeCache"));
        //设备相关配置
        p.putString("config", params.getString("config"));
        // 终端类型
        p.putString("devType", params.getString("devType"));
        //在保持时间内是否提前连接finedefine连接
        p.putBoolean("enableConnectInKeepingTime", params.getBoolean("enableConnectInKeepingTime"));
        //画面分比率默认,不传为框架定义,格式 ： 1920:1080,财富版横屏：760:428,竖屏：530:752
        p.putString("frameAspect", params.getString("frameAspect"));
        //终端类型(vnc协议) 默认 不传为手机tv 2:iptv
        p.putString("iptvorott", params.getString("iptvorott"));
        //保持多久，当ontop状态时，0：永久 大于0的秒数，到时释放
        p.putInt("keepingTimes", params.getInt("keepingTimes"));
        // 应用报名
        p.putString("pkg", params.getString("pkg"));
        //协议类型 0-cpc帧 1-vnc协议 2-rtc 默认为0 cpc协议
        p.putInt("protocolType", params.getInt("protocolType"));
        //传输模式，默认为udp 可传tcp 或udp
        p.putString("transportMode", params.getString("transportMode"));
        //目标相，设备唯一标识
        p.putString("userDeviceShareRoomMemberId", params.getString("userDeviceShareRoomMemberId"));

        // Boolean and int fields absent from params are still sent, as false or 0. Absent strings
        // other than appParams are sent as null. Only appKeepalive is left out entirely when the
        // caller did not supply it, so the server-side default applies.
        return actionApiHttpRequest(p, callback, "/clientapi/cp/v1/user/device/share/open/streaming");
    }

}
