/*
 * Maps numeric codes reported by the server to Chinese display messages, filled once in a static
 * initializer, and answers whether a code is one of them. checkIsServerApiErrCode only tests
 * membership in that map, while getServerUniqueErrMsg ignores the map entirely and returns one
 * localized resource string.
 */
package com.zallevan.client.request;

import android.content.Context;

import com.sq.sdk.cloudgame.R;

import java.util.HashMap;
import java.util.Map;

public final class ApiErrorCode {
    /**
     * Neither 2 nor 70003 is a key of SERVER_API_ERR_CODE, so checkIsServerApiErrCode returns
     * false for both.
     */
    public static final int API_ERR_CODE_CHECK_PHONE_STATUS_2 = 2;
    public static final int API_ERR_CODE_CHECK_PHONE_STATUS_70003 = 70003;

    /** 服务器错误码 */
    public static Map<Integer, String> SERVER_API_ERR_CODE;

    static {
        // Messages are not unique: 1010 and 1014 share a text, as do 1011 and 1020, and 1402 and
        // 1424, so a message cannot be mapped back to a single code.
        SERVER_API_ERR_CODE = new HashMap<>();
        // Codes 200 through 202 are keys as well, so checkIsServerApiErrCode returns true for them
        // just as for the 1xxx and 3xxx codes.
        SERVER_API_ERR_CODE.put(200, "启动成功");
        SERVER_API_ERR_CODE.put(201, "服务暂停");
        SERVER_API_ERR_CODE.put(202, "服务恢复");
        SERVER_API_ERR_CODE.put(1000, "服务异常断开");

        SERVER_API_ERR_CODE.put(1010, "服务器连接断开");
        SERVER_API_ERR_CODE.put(1011, "服务器连接超时");
        SERVER_API_ERR_CODE.put(1012, "服务器未接收到云机响应");
        SERVER_API_ERR_CODE.put(1013, "云机已退出服务器");
        SERVER_API_ERR_CODE.put(1014, "服务器连接断开");

        SERVER_API_ERR_CODE.put(1020, "服务器连接超时");
        SERVER_API_ERR_CODE.put(1021, "服务器连接超时或出错");

        SERVER_API_ERR_CODE.put(1100, "浏览器不支持");

        SERVER_API_ERR_CODE.put(1101, "请求参数不正确");
        SERVER_API_ERR_CODE.put(1102, "TOKEN错误");
        SERVER_API_ERR_CODE.put(1103, "APPID错误");
        SERVER_API_ERR_CODE.put(1104, "APPKEY错误");
        SERVER_API_ERR_CODE.put(1105, "TOKEN过期");
        SERVER_API_ERR_CODE.put(1200, "云机没有连接上服务器");
        SERVER_API_ERR_CODE.put(1201, "云机被占用");
        SERVER_API_ERR_CODE.put(1202, "云机正在维护");
        SERVER_API_ERR_CODE.put(1203, "连接云机超时");
        SERVER_API_ERR_CODE.put(1300, "服务连接出错");
        SERVER_API_ERR_CODE.put(1301, "服务连接出错");
        SERVER_API_ERR_CODE.put(1302, "服务连接失败");
        SERVER_API_ERR_CODE.put(1400, "试玩时间已到期");

        SERVER_API_ERR_CODE.put(1401, "用户主动关闭");
        SERVER_API_ERR_CODE.put(1402, "您已在另一设备重新登录");
        SERVER_API_ERR_CODE.put(1403, "长时间未操作，已退出应用");
        SERVER_API_ERR_CODE.put(1404, "用户已释放");
        SERVER_API_ERR_CODE.put(1405, "禁止开发控制台调试");
        SERVER_API_ERR_CODE.put(1406, "等待服务超时");
        SERVER_API_ERR_CODE.put(1407, "主控用户已退出");
        SERVER_API_ERR_CODE.put(1408, "页面退出");
        SERVER_API_ERR_CODE.put(1409, "服务已断开");
        SERVER_API_ERR_CODE.put(1410, "服务连接断开");
        SERVER_API_ERR_CODE.put(1411, "断线重连保持时间已结束，重连失败");
        SERVER_API_ERR_CODE.put(1412, "当前云机被回收");
        SERVER_API_ERR_CODE.put(1413, "检测到带宽太低，无法进行应用");
        SERVER_API_ERR_CODE.put(1414, "云机与服务后台连接断开");
        SERVER_API_ERR_CODE.put(1415, "连接错误，请重试!");
        SERVER_API_ERR_CODE.put(1416, "当前无主控用户，观众无法连接");
        SERVER_API_ERR_CODE.put(1417, "重连云机超时");
        SERVER_API_ERR_CODE.put(1418, "同屏共享已结束");
        // Written as Unicode escapes rather than literal characters; Java resolves them at compile
        // time into an ordinary string value.
        SERVER_API_ERR_CODE.put(1419, "\u5ba2\u6236\u65ad\u5f00\u8fde\u63a5\uff0c\u4e3a\u4fdd\u62a4\u5ba2\u6237\u5e10\u53f7\u5b89\u5168\uff0c\u5e94\u7528\u5df2\u9000\u51fa");
        SERVER_API_ERR_CODE.put(1420, "启动应用失败");
        SERVER_API_ERR_CODE.put(1421, "挂机结束");
        SERVER_API_ERR_CODE.put(1422, "License已失效");
        SERVER_API_ERR_CODE.put(1423, "服务连接失效，请重试！");
        SERVER_API_ERR_CODE.put(1424, "您已在另一设备重新登录");
        SERVER_API_ERR_CODE.put(1425, "3击back键退出");

        SERVER_API_ERR_CODE.put(3000, "发生未知错误");
        SERVER_API_ERR_CODE.put(3001, "获取Root权限失败");
    }

    /**
     * 检查是否服务端异常错误码
     */
    public static boolean checkIsServerApiErrCode (int errCode) {
        // Plain key lookup on the autoboxed errCode: 1105 gives true and 1106 gives false, since
        // only the listed codes are keys.
        return (SERVER_API_ERR_CODE.containsKey(errCode));
    }

    public static String getServerUniqueErrMsg(Context context) {
        // The same resource string is returned on every call; no error code is taken and the map
        // is not consulted.
        return context.getString(R.string.streamsdk_dialog_api_msg_connect_failed);
    }



}
