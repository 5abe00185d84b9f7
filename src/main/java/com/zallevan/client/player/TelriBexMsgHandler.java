/*
 * Keeps WebSocket connections to a set of cloud devices on one background HandlerThread, for
 * periodic screenshots, extension messages and group touch control. Public methods mostly post
 * messages, and handleMessage runs the matching do* method on that thread. setup turns a device
 * list into DevBean entries keyed by userPhoneId, then start begins two self-rescheduling loops: a
 * keep-alive loop that connects each device's MessageClient, and a screenshot loop that sends a
 * "screenshot" JSON request to the connected clients. Each MessageClient reads binary frames whose
 * leading int selects screenshot bytes, written to the device's file and reported to the UI, or
 * speed-test data. stop closes all clients but keeps the devices, while release also forgets
 * devices and extra parameters.
 */
package com.zallevan.client.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.cache.PlayerLicenseCache;
import com.zallevan.client.config.SdkInitConfig;
import com.zallevan.client.launch.PortsHelper;
import com.zallevan.client.launch.WsHelper;
import com.zallevan.client.trace.cloud.SpeedTest;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.adapter.JniNative;
import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.player.IInputEventCallback;
import com.cylara.acsdk.transport.WsClient;
import com.cylara.utils.FileHelper;
import com.cylara.utils.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云手机消息处理器，使用websocket通道。
 *
 * 负责截图，群控事件的发送与接收
 *
 * track mark: "groupCtrl"
 * */
public class TelriBexMsgHandler implements Handler.Callback {
    private static final String TAG = "TelriBexMsgHandler";

    /**
     * A server close with this code makes onCloseImpl set mAuthFailed, which stops the keep-alive
     * loop from connecting further devices, and post MSG_ON_AUTH_FAILED.
     */
    private static final int CLOSE_CODE_AUTH_FAILED = 4000;//鉴权失败
    /**
     * Message codes handled by handleMessage; posting them keeps setup, connection and screenshot
     * work in order on mHandlerThread.
     */
    private static final int MSG_SETUP = 100;
    private static final int MSG_RELEASE = 101;
    private static final int MSG_START = 102;
    private static final int MSG_STOP = 103;
    private static final int MSG_KEEP_DEVICES_ALIVE = 104;
    private static final int MSG_SEND_SCREENSHOT = 105;
    private static final int MSG_ON_SCREENSHOT_UPDATE = 106;
    private static final int MSG_SEND_EXTEND_MESSAGE = 107;
    private static final int MSG_ON_AUTH_FAILED = 108;
    private static final int MSG_DEVICE_DISCONNECT = 109;
    private static final int MSG_ON_SCREENSHOT_FAILED = 120;
    /**
     * Binary frame types, read from the first int of each received ByteBuffer in
     * MessageClient.onMessageImpl.
     */
    private static final int MSGTYPE_SCREENSHOT = 203;
    private static final int MSG_TYPE_SPEEDTEST = 204;


    private final HandlerThread mHandlerThread;
    private final Handler mHandler;

    /**
     * Screenshot messages carry a compress flag in arg1 (above 0 takes compressRatio from
     * mExtParams), a force flag in arg2 sent as "force", and a target in obj: a userPhoneId, or
     * SCREEN_SHOT_ALL for every client plus the periodic reschedule.
     */
    private final int SCREEN_SHOT_COMPRESS = 1;
    private final int SCREEN_SHOT_UNCOMPRESS = 0;
    private final int SCREEN_SHOT_FORCED = 1;
    private final int SCREEN_SHOT_UNFORCED = 0;
    private final String SCREEN_SHOT_ALL = "SCREEN_SHOT_ALL";

    /**
     * One device parsed by doSetup; the private constructor means only this class creates it, and
     * port is the screenshot channel port, not the raw aport.
     */
    public static class DevBean {
        public String userPhoneId;
        public String deviceId;
        public String address;
        public int port;
        public String screenshotPath;//截图路径

        private DevBean() {
        }
    }

    /**外部携带的期望参数，直接和screenshot指令一起发送过去*/
    private Map<String, Object> mExtParams;
    /**
     * Devices keyed by userPhoneId; mClients uses the same key, which is how a received frame or a
     * per-device request finds its DevBean and its connection.
     */
    private final Map<String, TelriBexMsgHandler.DevBean> mDevs;
    private final Map<String, TelriBexMsgHandler.MessageClient> mClients;

    private String mUserId;
    private String mToken;
    /**
     * Seconds between periodic all-device screenshots; a value of 0 or less makes
     * sendScreenShotMsg stop rescheduling.
     */
    private int mScreenshotInterval = 5;
    /**
     * Cleared by doStop and by auth or screenshot failure; both loops check it and stop
     * rescheduling once it is false.
     */
    private boolean mActive = false;
    /**
     * Set from a client's close callback and reset only by doSetup, so after an auth failure no
     * device is reconnected until setup runs again.
     */
    private boolean mAuthFailed;
    /**
     * Start time used by doKeepDevicesAlive to poll fast during the first two seconds.
     */
    private long mStartTs;

    //true群控，false独控
    private boolean mIsGroupControl;

    //单例
    public static TelriBexMsgHandler instance() {
        // The nested Holder creates the single instance the first time instance() touches it.
        return TelriBexMsgHandler.Holder.singleton;
    }

    private TelriBexMsgHandler() {
        mExtParams = new HashMap<>();
        mDevs = new ConcurrentHashMap<>();
        mClients = new ConcurrentHashMap<>();
        // The thread is started in the constructor, so mHandler can accept messages as soon as the
        // singleton exists.
        mHandlerThread = new HandlerThread("TelriBexMsgHandler");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), this);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case MSG_SETUP:
                doSetup((JSONObject) msg.obj, msg.arg1);
                break;
            case MSG_RELEASE:
                // Release is a stop that also clears devices and extra parameters.
                doStop(true);
                break;
            case MSG_START:
                doStart();
                break;
            case MSG_STOP:
                doStop(false);
                break;
            case MSG_KEEP_DEVICES_ALIVE:
                doKeepDevicesAlive();
                break;
            case MSG_SEND_SCREENSHOT:
                // The instanceof test also rejects null; a message without a String target sends
                // nothing.
                if (msg.obj != null && msg.obj instanceof String) {
                    sendScreenShotMsg(msg.arg1, msg.arg2, (String) msg.obj);
                }
                break;
            case MSG_ON_SCREENSHOT_UPDATE:
                if (msg.obj != null && msg.obj instanceof String) {
                    CloudAppClientInternal.callbackScreenshotUpdateToUi((String)msg.obj);
                }
                break;
            /**扩展消息*/
            case MSG_SEND_EXTEND_MESSAGE:
                if (msg.obj != null && msg.obj instanceof JSONObject) {
                    doSendExtendMessage((JSONObject) msg.obj);
                }
                break;
            case MSG_ON_AUTH_FAILED:
                // Clearing mActive ends the keep-alive and screenshot loops on their next run.
                mActive = false;
                String reason = "auth failed";
                if (msg.obj instanceof String) {
                    reason = (String) msg.obj;
                }
                CloudAppClientInternal.callbackScreenshotAuthFailedToUi(reason);
                break;
            case MSG_DEVICE_DISCONNECT:
                doDeviceDisconnect((String) msg.obj);
                break;
            case MSG_ON_SCREENSHOT_FAILED:
                mActive = false;
                String errreason = "screenshot failed";
                if (msg.obj instanceof String) {
                    errreason = (String) msg.obj;
                }
                CloudAppClientInternal.callbackScreenshotFailedToUi(errreason);
                break;
            default:
                break;
        }

        // Returning true marks every message as handled, including unknown codes.
        return true;
    }

    /**
     * 开始监听配置的设备，建立连接
     * @param cfg 云手机设备信息参数，包含设备连接地址等
     * @param interval 截图间隔
     */
    public synchronized void setup(JSONObject cfg, int interval) {
        Log.info(TAG, "setup: devices " + cfg.optJSONArray("devices"));
        //初始化数据
        mHandler.sendMessage(Message.obtain(null, MSG_SETUP, interval, 0, cfg));
    }

    /**
     * 启动监听
     */
    public synchronized void start() {
        // These synchronized methods only post a message, so when they return the start, stop or
        // release has not yet run.
        mHandler.sendEmptyMessage(MSG_START);
    }

    /**
     * 停止截图及设备连接
     */
    public synchronized void stop() {
        mHandler.sendEmptyMessage(MSG_STOP);
    }

    /**
     * 停止并释放资源
     */
    public synchronized void release() {
        mHandler.sendEmptyMessage(MSG_RELEASE);
    }



    public static class Holder {
        private static final TelriBexMsgHandler singleton = new TelriBexMsgHandler();

        private Holder() {
        }
    }

    /**
     * Connects each device that lacks a live client, skipping devices still inside their error
     * pause, then reschedules itself; it ends when mActive is false.
     */
    private void doKeepDevicesAlive() {
        if (!mActive) {
            return;
        }

        long now = System.currentTimeMillis();
        for (TelriBexMsgHandler.DevBean dev : mDevs.values()) {
            // One auth failure stops connecting the remaining devices for this pass and, through
            // doSetup's reset rule, for later passes too.
            if (mAuthFailed) {
                break;
            }

            TelriBexMsgHandler.MessageClient handler = mClients.get(dev.userPhoneId);
            if (handler != null) {
                // A client whose last non-certificate error is younger than the configured pause
                // is left alone; an older error, or none, leads to doConnectDevice.
                if (now - handler.mLastErrorTimeStamp < SdkInitConfig.getConfigItem().msgTryKeepErrorDevicesAliveInterval) {
                    //连接失败后暂停重连一段时间
                    continue;
                } else {
                    doConnectDevice(dev);
                }
            } else {
                doConnectDevice(dev);
            }
        }

        // For example, 500 ms after doStart the next pass is 100 ms away; after 2000 ms the
        // configured keep-alive interval is used.
        long interval = System.currentTimeMillis() - mStartTs < 2000? 100 : SdkInitConfig.getConfigItem().msgKeepDevicesAliveInterval;
        mHandler.sendEmptyMessageDelayed(MSG_KEEP_DEVICES_ALIVE, interval);
    }

    private void doSetup(JSONObject cfg, int interval) {
        Log.debug(TAG, "groupCtrl- doSetup: devices " + cfg.optJSONArray("devices"));

        // Closes previous clients and clears old devices and extra parameters, so a second setup
        // replaces rather than merges the device list.
        doStop(true);

        mUserId = cfg.optString("userId");
        mToken = cfg.optString("token");
        if (TextUtils.isEmpty(mToken)) {
            // A fixed token is used when the config has none, so buildWsParams always gets a
            // non-empty token.
            mToken = "DEFAULT_TOKEN_PLACEHOLDER";
        }

        mIsGroupControl = cfg.optBoolean("groupControl", false);//true群控，false独控
        mAuthFailed = false;

        //其他客户端自定义携带的参数，需要在截图事件时发送出去
        Iterator<String> keys = cfg.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object extObj = cfg.opt(key);
            // Arrays and objects, such as the devices list, are left out of mExtParams.
            if (extObj instanceof JSONArray || extObj instanceof JSONObject) {
            } else {
                mExtParams.put(key, extObj);
            }
        }

        JSONArray devs = cfg.optJSONArray("devices");
        if (devs == null) {
            return;
        }

        for (int i = 0, n = devs.length(); i < n; ++i) {
            JSONObject devJson = devs.optJSONObject(i);
            if (devJson == null) {
                continue;
            }

            TelriBexMsgHandler.DevBean devBean = new TelriBexMsgHandler.DevBean();
            devBean.userPhoneId = devJson.optString("userPhoneId");
            devBean.screenshotPath = devJson.optString("screenshotPath");
            devBean.address = devJson.optString("address");
            //截图通道端口为aport加一
            int devPort = devJson.optInt("aport");
            // For example, aport 9000 gives screenshot port 9001 unless the license cache supplies
            // a mapped capture port.
            devBean.port = devPort + 1;

            // A cached bundle for this userPhoneId may hold a mapped capture port; only a positive
            // value replaces the computed one.
            Bundle bundle = PlayerLicenseCache.getInstance().getBundleFromCache(devBean.userPhoneId);
            if (bundle != null) {
                int capturePort = PortsHelper.getWsCaptureUploadPort(bundle);
                Log.info(TAG, "doSetup: " + devBean.userPhoneId + " port: " + capturePort);
                if (capturePort > 0) { //端口映射开启后，以获取到的映射端口为准
                    Log.info(TAG,"doSetup update port use portmaps ");
                    devBean.port = capturePort;
                }
            }

            // deviceId falls back to devId, and userPhoneId falls back to deviceId; that fallback
            // is also written into the caller's devJson.
            devBean.deviceId = devJson.optString("deviceId");
            if (TextUtils.isEmpty(devBean.deviceId)) {
                devBean.deviceId = devJson.optString("devId");
            }
            if(TextUtils.isEmpty(devBean.userPhoneId)) {
                devBean.userPhoneId = devBean.deviceId;
                try {
                    devJson.put("userPhoneId", devBean.userPhoneId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //检查参数的完整性
            if (TextUtils.isEmpty(devBean.userPhoneId)
                    || TextUtils.isEmpty(devBean.screenshotPath)
                    || TextUtils.isEmpty(devBean.address)
                    || devBean.port <= 0) {
                continue;
            }

            // A repeated userPhoneId replaces the earlier entry, so the last one in the list wins.
            mDevs.put(devBean.userPhoneId, devBean);
        }

        mScreenshotInterval = interval;
        // start posts MSG_START, so doStart runs after this doSetup call has finished.
        start();
    }

    /**
     * Removing pending loop messages before posting new ones keeps a single keep-alive chain and a
     * single screenshot chain when start is called more than once. The first keep-alive pass runs
     * at once, and the first forced, compressed all-device screenshot follows 1 s later, giving
     * connections time to open.
     */
    private void doStart() {
        Log.info(TAG, "doStart enter");
        mActive = true;
        mStartTs = System.currentTimeMillis();
        mHandler.removeMessages(MSG_KEEP_DEVICES_ALIVE);
        mHandler.removeMessages(MSG_SEND_SCREENSHOT);
        mHandler.sendEmptyMessage(MSG_KEEP_DEVICES_ALIVE);
        int defaultInterval = 1;
        Message message = Message.obtain(null, MSG_SEND_SCREENSHOT, defaultInterval, SCREEN_SHOT_FORCED, SCREEN_SHOT_ALL);
        mHandler.sendMessageDelayed(message, 1000);
        Log.info(TAG, "doStart leave");
    }

    private void doStop(boolean release) {
        Log.info(TAG, "doStop enter");
        mActive = false;

        mHandler.removeMessages(MSG_KEEP_DEVICES_ALIVE);
        mHandler.removeMessages(MSG_SEND_SCREENSHOT);

        // Each client is closed before its entry is removed.
        Iterator<Map.Entry<String, TelriBexMsgHandler.MessageClient>> it = mClients.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, TelriBexMsgHandler.MessageClient> entry = it.next();
            TelriBexMsgHandler.MessageClient client = entry.getValue();
            // Every client is closed, including one still connecting, and removed from mClients.
            client.release();
            it.remove();
        }

        mClients.clear();
        // stop keeps mDevs and the ext params so that start can reconnect the same devices.
        // release also forgets them.
        if (release) {
            mExtParams.clear();
            mDevs.clear();
        }
        Log.info(TAG, "doStop leave");
    }

    /**
     * Reuses the client already stored for this userPhoneId and only calls setup when it is not
     * connected; setup may block the handler thread for up to 200 ms.
     */
    private void doConnectDevice(TelriBexMsgHandler.DevBean devBean) {
        TelriBexMsgHandler.MessageClient client = mClients.get(devBean.userPhoneId);
        if (client == null) {
            client = new TelriBexMsgHandler.MessageClient(devBean.userPhoneId);
            mClients.put(devBean.userPhoneId, client);
        }

        if (!client.isConnected()) {
            Map<String, String> param = WsHelper.buildWsParams(mUserId, mToken, devBean.deviceId, devBean.userPhoneId);
            client.setup(devBean.address, devBean.port, param);
        }
    }

    /**
     * Only logs; reconnecting is left to the next keep-alive pass.
     */
    private void doDeviceDisconnect(String userPhoneId) {
        Log.info(TAG, "device[" + userPhoneId + "] websock disconnect.");
    }

    /**
     * 发送截图请求给云端设备。
     * */
    private void sendScreenShotMsg(int scaleRatio, int forcedFrame, String sendType) {
        if(SCREEN_SHOT_ALL.equals(sendType)){
            //截屏所有设备
            mHandler.removeMessages(MSG_SEND_SCREENSHOT);
        }
        try {
            JSONObject req = new JSONObject();
            req.putOpt("action", "screenshot");

            // Extra parameters go in first, so the compressRatio and force set after them
            // overwrite any values of the same name.
            for (String key : mExtParams.keySet()) {
                Object value = mExtParams.get(key);
                if (value == null) {
                    continue;
                }
                req.putOpt(key, value);
            }
            //需要压缩时使用ExtParams中携带的压缩参数
            if (scaleRatio > 0) {
                req.putOpt("compressRatio", mExtParams.get("compressRatio"));
            } else {
                req.putOpt("compressRatio", 1);
            }

            req.putOpt("force", forcedFrame);

            // A named target goes only to that client, and a missing or closed connection is
            // reported to the UI as a failure.
            if(!TextUtils.isEmpty(sendType) && !SCREEN_SHOT_ALL.equals(sendType)) {
                //指定现有的某个设备截屏
                TelriBexMsgHandler.MessageClient client = mClients.get(sendType);
                if (client != null && client.isConnected()) {
                    Log.info(TAG, "sendScreenShotMsg specify to " + client.mDevId);
                    client.send(req.toString());
                } else {
                    Log.info(TAG, "sendScreenShotMsg failed specify to " + sendType);
                    CloudAppClientInternal.callbackScreenshotFailedToUi("Connection failed");
                }
            } else {
                // With no clients at all the UI is told the screenshot failed; with clients
                // present, those not connected are skipped without notice.
                if(mClients == null || mClients.isEmpty()) {
                    CloudAppClientInternal.callbackScreenshotFailedToUi("Missing required parameters. ");
                } else {
                    //发送给现有的所有设备截屏
                    for (TelriBexMsgHandler.MessageClient client : mClients.values()) {
                        if(client.isConnected()) {
                            client.send(req.toString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //全部设备截屏时，按截图间隔安排下一次截屏
        if (mActive && SCREEN_SHOT_ALL.equals(sendType) && mScreenshotInterval > 0) {
            int defaultInterval = 0;
            Message message = Message.obtain(null, MSG_SEND_SCREENSHOT, SCREEN_SHOT_COMPRESS, defaultInterval, sendType);
            mHandler.sendMessageDelayed(message, mScreenshotInterval * 1000L);
        }
    }

    /**
     * Posts a forced all-device screenshot 100 ms later; processing it also cancels and restarts
     * the periodic chain.
     */
    public synchronized void updateScreenShot(int compressRatio) {
        //发环境信息对应的截屏指令给到服务端；
        int defaultInval = 100;
        mHandler.sendMessageDelayed(Message.obtain(null, MSG_SEND_SCREENSHOT, compressRatio, SCREEN_SHOT_FORCED, SCREEN_SHOT_ALL), defaultInval);
    }

    public synchronized void updateScreenShot(int compressRatio, String userPhoneId) {
        //发环境信息对应的截屏指令给到服务端；
        int defaultInval = 100;
        // The forced screenshot for one device, or for every device when none is named, is sent
        // after 100 ms. A compressRatio greater than 0 selects the ratio from mExtParams, and any
        // other value forces 1.
        String target = TextUtils.isEmpty(userPhoneId) ? SCREEN_SHOT_ALL : userPhoneId;
        mHandler.sendMessageDelayed(Message.obtain(null, MSG_SEND_SCREENSHOT, compressRatio, SCREEN_SHOT_FORCED, target), defaultInval);
    }

    //某设备下线，只关闭该连接
    public boolean disconnectSpecifyDev(String userPhoneId) {
        if (TextUtils.isEmpty(userPhoneId)) {
            return false;
        }
        if (mClients == null || mClients.size() <= 0) {
            return false;
        }
        TelriBexMsgHandler.MessageClient client = mClients.get(userPhoneId);
        if (client != null) {
            Log.info(TAG, "disconnectSpecifyDev " + userPhoneId);
            client.release();
            return true;
        }

        return false;
    }

    /**
     * 是否处于运行状态
     */
    public boolean isActive(){
        // Read on the caller's thread without synchronization.
        return mActive;
    }

    /**
     * True only when a client exists for this id and reports itself connected.
     */
    public boolean isSpecifyDevConnected(String userPhoneId){
        TelriBexMsgHandler.MessageClient client = mClients.get(userPhoneId);
        if (client != null && client.isConnected()) {
            Log.info(TAG, "isSpecifyDevConnected return true ");
            return true;
        } else {
            Log.info(TAG, "isSpecifyDevConnected return false ");
            return false;
        }
    }

    //======群控功能监听相关方法===================

    //发送群控指令的接口，只用于走websock通道的场景。
    public void sendCommandToCloudService(String paramStr, String userPhoneId) {
        if (!TextUtils.isEmpty(paramStr) && !TextUtils.isEmpty(userPhoneId)) {
            if(mClients != null) {
                TelriBexMsgHandler.MessageClient client = mClients.get(userPhoneId);
                if (client != null && client.isConnected()) {
                    Log.info(TAG, "sendCommandToCloudService userPhoneId: " + userPhoneId);
                    client.send(paramStr);
                }
            }
        }
    }

    /**
     * 发送自定义扩展消息
     *
     * @param extelmsg 扩展消息
     */
    public synchronized void sendExtendMessage(String extelmsg, String boxId) {
        try {
            JSONObject filed = new JSONObject();
            filed.putOpt("action", "_sdk2cloudapp");
            filed.putOpt("message", extelmsg);

            JSONObject extentMsgJson = new JSONObject();
            extentMsgJson.putOpt("action", "extend_message");
            if (!TextUtils.isEmpty(boxId)) {
                extentMsgJson.putOpt("boxid", boxId);
            }
            extentMsgJson.putOpt("data", filed);
            mHandler.sendMessage(Message.obtain(null, MSG_SEND_EXTEND_MESSAGE, extentMsgJson));
            Log.info(TAG, "sendExtendMessage on screenshot socket " + extentMsgJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送自定义消息
     *
     * @param jsonObject 发送消息内容
     * @param boxId 发送消息所有BoxId
     */
    public synchronized void sendExtraMsgToCloudService(JSONObject jsonObject, String boxId) {
        try {
            JSONObject filed = new JSONObject();
            filed.put("action", "_extraMessage");
            if (!TextUtils.isEmpty(boxId)) {
                filed.put("boxid", boxId);
            }
            filed.put("data", jsonObject);
            mHandler.sendMessage(Message.obtain(null, MSG_SEND_EXTEND_MESSAGE, filed));
            Log.info(TAG, "sendExtraMsgToCloudService on screenshot socket " + filed.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The boxid is used as the mClients key, meaning it must equal a device's userPhoneId; unknown
     * or closed targets are skipped.
     */
    private void doSendExtendMessage(JSONObject extentJson) {
        try {
            if (extentJson == null || mClients == null) {
                return;
            }

            String boxId = extentJson.optString("boxid");
            Log.info(TAG, "doSendExtendMessage " + boxId);
            if (TextUtils.isEmpty(boxId)) {
                return;
            }
            TelriBexMsgHandler.MessageClient client = mClients.get(boxId);
            if (client != null && client.isConnected()) {
                client.send(extentJson.toString());
                Log.info(TAG, "doSendExtendMessage send success " + extentJson.toString());
            }
        } catch (Exception e) {
            Log.error(TAG, "doSendExtendMessage error " + e.getMessage());
        }
    }

    /**
     * 注册触点事件回调，将AcsInput的触点事件序列化后发送给所有已配置的设备。
     * */
    private void openGroupControlEventChannel() {
        Log.info(TAG, "openGroupControlEventChannel begin ");
        AcsInputEx.setInputEventCallback(new IInputEventCallback() {
            @Override
            public void onTouch(AcsInput.TouchSample sample) {
                if (sample == null) {
                    return;
                }

                if (mDevs == null || mDevs.size() == 0) {
                    return;
                }

                // Each configured device gets its own 256-byte buffer with the serialized touch
                // sample; devices without a connected client get nothing.
                for (DevBean bean : mDevs.values()) {
                    if (bean != null && !TextUtils.isEmpty(bean.userPhoneId)) {
                        Log.info(TAG, "groupCtrl- openGroupControlEventChannel onTouch userPhoneId: " + bean.userPhoneId);
                        //发送给对应设备
                        ByteBuffer buffer = ByteBuffer.allocate(256);
                        sample.serialize(buffer);
                        sendBufferEvent(bean.userPhoneId, buffer);
                    }
                }
            }
        });
    }

    //发送群控指令的接口，只用于对接的云手机使用websock通道的场景。
    private void sendBufferEvent(String userPhoneId, ByteBuffer buffer) {
        if (!TextUtils.isEmpty(userPhoneId) && buffer != null) {
            if(mClients != null) {
                TelriBexMsgHandler.MessageClient client = mClients.get(userPhoneId);
                if (client != null && client.isConnected()) {
                    Log.info(TAG, "groupCtrl- sendBufferEvent userPhoneId: " + userPhoneId);
                    client.send(buffer);
                }
            }
        }
    }


    //======end 群控功能监听相关方法===================

    public class MessageClient extends WsClient {
        private final Object mLock = new Object();
        private final String mDevId;
        /**
         * Grows to the largest payload seen and is reused, so only the first len bytes of a frame
         * are valid and len must go with it.
         */
        private byte[] recvBuffer = new byte[1024 * 10];
        /**
         * Time of the last error other than a certificate path failure; doKeepDevicesAlive uses it
         * to pause reconnects.
         */
        private long mLastErrorTimeStamp = 0;

        //证书存在兼容问题时，使用旧证书重试
        private boolean useOldCert = false;

        private MessageClient(String deviceId) {
            mDevId = deviceId;
        }

        public void release() {
            close(500);
        }

        public void setup(String address, int port, Map<String, String> params) {
            Log.info(TAG, "connect to device[%s:%d]", address, port);

            boolean useTls = CloudAppClient.isEnableScreenShotTls();
            if (useTls) {
                openTLS();
            }
            String url = (useTls ? "wss://" : "ws://") + address + ":" + port;
            Log.info(TAG, " open url "+ url);
            open(url, params);

            //最多等待200ms，直到连接打开
            try {
                synchronized (mLock) {
                    mLock.wait(200);
                }
            } catch (Exception e) {
                Log.error(TAG, e.toString());
                e.printStackTrace();
            }
        }

        private void openTLS() {
            try {
                Log.info(TAG, "== openTLS == useOldCert:" + useOldCert);
                // A keystore failure is only printed, and open still runs afterwards.
                enableTLS(JniNative.getKeyStore(useOldCert), "keypassword");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCloseImpl(int code, String reason) {
            Log.info(TAG, "onCloseImpl[%d:%s]", code, reason);
            if (CLOSE_CODE_AUTH_FAILED == code) {
                mAuthFailed = true;
                mHandler.sendMessage(Message.obtain(null, MSG_ON_AUTH_FAILED, mDevId));
            }
            mHandler.sendMessage(Message.obtain(null, MSG_DEVICE_DISCONNECT, mDevId));
        }

        @Override
        public void onErrorImpl(Exception exception) {
            super.onErrorImpl(exception);
            if (exception instanceof SSLHandshakeException &&
                    exception.getMessage().contains("CertPathValidatorException")) {
                //证书校验失败，切换新旧证书后重试
                useOldCert = !useOldCert;
            } else {    //记录失败时间戳，用于暂停重连
                mLastErrorTimeStamp = System.currentTimeMillis();
            }
        }

        @Override
        public void onMessageImpl(JSONObject message) {
            Log.info(TAG, "onMessageImpl:" + message.toString());
            String action = message.optString("action");
            if ("maintenance".equals(action)) {
                CloudAppClientInternal.callbackExtMessageToUi(message.toString());
            }
        }

        @Override
        public void onMessageImpl(ByteBuffer message) {
            if (message.remaining() < 4) {
                return;
            }

            int type = message.getInt();
            int len = message.remaining();
            if (len > 0) {
                if (recvBuffer.length < len) {
                    recvBuffer = new byte[len];
                }
                message.get(recvBuffer, 0, len);
            }
            switch (type) {
                case MSGTYPE_SCREENSHOT:
                    updateScreenShot(mDevId, recvBuffer, len);
                    break;
                case MSG_TYPE_SPEEDTEST:
                    SpeedTest.instance().onSpeedTestResult(mDevId, ByteBuffer.wrap(recvBuffer, 0, len));
                    break;
            }
        }

        @Override
        public void onOpenImpl() {
            super.onOpenImpl();
            synchronized (mLock) {
                mLock.notify();
            }
            Log.info(TAG, "websock[%s] connected, send first screenshot msg", mDevId + ", isGroupControl " + mIsGroupControl);
            int defaultInterval = 1;
            Message message = Message.obtain(null, MSG_SEND_SCREENSHOT, defaultInterval, SCREEN_SHOT_FORCED, mDevId);
            mHandler.sendMessage(message);

            //群控功能
            if (mIsGroupControl) {
                openGroupControlEventChannel();
            }
        }
    }

    /**
     * Runs on the client's callback thread and overwrites the device's screenshot file with the
     * first len bytes. Unknown devices, empty paths and write errors return without telling the
     * UI; only a successful write posts MSG_ON_SCREENSHOT_UPDATE.
     */
    private void updateScreenShot(String deviceId, byte[] buf, int len) {
        if(mDevs == null) {
            Log.info(TAG, "updateScreenShot mDevs == null return");
            return;
        }

        DevBean devBean = mDevs.get(deviceId);
        if (devBean == null) {
            return;
        }

        String path = devBean.screenshotPath;
        if (TextUtils.isEmpty(path)) {
            Log.error(TAG, "Screenshot path is invalid for device " + deviceId);
            return;
        }

        File target = new File(path);
        FileOutputStream fos = null;
        BufferedOutputStream bfos = null;
        try {
            // Parent folders are created only when the file is missing; an existing file is
            // truncated by the FileOutputStream.
            if (!target.exists()) {
                target.getParentFile().mkdirs();
                target.createNewFile();
            }

            fos = new FileOutputStream(target);
            bfos = new BufferedOutputStream(fos);
            bfos.write(buf, 0, len);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (bfos != null) {
                try {
                    bfos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileHelper.safeClose(fos);
        }

        // The UI receives userPhoneId and path joined by a comma, for example the id, a comma,
        // then the screenshot path.
        mHandler.sendMessage(Message.obtain(null, MSG_ON_SCREENSHOT_UPDATE, devBean.userPhoneId + "," + devBean.screenshotPath));
    }

}
