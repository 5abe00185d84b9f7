/*
 * Supplies the network side of License. check records a Handler and runs a non-forced check.
 * checkImpl queries through httpQuery, reads data.sign and data.timestamp, and accepts the
 * response only when cs returns true. Each refresh posts msgId to run the next check; stop cancels
 * it.
 */
package com.cylara.acsdk.license;

import android.content.SharedPreferences;
import android.os.Handler;

import com.cylara.https.IHttpClient;
import com.cylara.utils.Log;

import org.json.JSONObject;

public abstract class LicenseChecker extends License {
    public final int msgId;
    /**
     * Non-null between check and stop; onParamsChanged posts only while it is set.
     */
    public Handler mHandler;

    public LicenseChecker(int msgId) {
        super();
        this.msgId = msgId;
    }

    public abstract IHttpClient httpQuery(String authCode, String userId);

    public boolean check(Handler handler, SharedPreferences preferences, String authCode, String userId) {
        mHandler = handler;
        return checkImpl(preferences, false, authCode, userId);
    }

    @Override
    public License.Params checkImpl(String authCode, String userId) {
        // 网络查询
        try {
            IHttpClient httpClient = httpQuery(authCode, userId);
            if (httpClient != null && httpClient.isSuccessful()) {
                JSONObject jsonObject = httpClient.rspJson.getJSONObject("data");
                String cipher = jsonObject.getString("sign");
                long timestamp = jsonObject.getLong("timestamp");

                // 验证服务端返回的签名
                if (cs(cipher, userId, authCode, timestamp) == true) {
                    // The result becomes OK or FAIL from the server's validFlag.
                    return new Params(jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null or unsuccessful client, a missing field, a rejected sign or any exception all
        // yield an ERROR Params, which the base class handles with its error tolerance.
        return new Params();
    }

    @Override
    public void onParamsChanged(Params params) {
        Log.info("checkLicence", "[" + System.currentTimeMillis() + "] " + params);
        if (mHandler != null) {
            // For example, a checkTick 240 minutes ahead gives 14,400,000 + 2000 = 14,402,000 ms.
            long delayed = params.checkTickDelayed() + 2000;    // 2秒容错
            mHandler.sendEmptyMessageDelayed(msgId, delayed);   // 下次校准
        }

    }

    public void stop() {
        if (mHandler != null) {
            mHandler.removeMessages(msgId);
            mHandler = null;
        }
    }
}
