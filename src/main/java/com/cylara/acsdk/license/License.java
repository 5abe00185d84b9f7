/*
 * Stores and refreshes a license verdict. Params holds the result, validity flag, interval, next
 * check time and error count, and round-trips through JSON, the native et/dt pair and the
 * "license" preferences entry. The final checkImpl loads the stored Params and queries the
 * abstract checkImpl only when forced, when nothing is stored or when the check time has passed.
 * On a service error it keeps the earlier verdict until six errors in a row. Each refresh ends by
 * rescheduling, saving and calling onParamsChanged.
 */
package com.cylara.acsdk.license;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cylara.utils.Crypto;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class License {
    public static final int ERROR = -1;   // 服务错误
    public static final int FAIL  = 0;    // 校验错误
    public static final int OK    = 1;    // 校验正确

    public static final class Params {
        /**
         * Defaults to ERROR, so a Params made with the no-argument constructor reads as a service
         * failure.
         */
        public int      result     = ERROR;    // 校验结果
        public boolean  validFlag;             // 校准合法标志
        public int      intervalTime;          // 校准间隔时间（分钟）
        /**
         * Absolute wall-clock time in milliseconds, compared against System.currentTimeMillis() in
         * checkImpl.
         */
        public long     checkTick;             // 下次校准时间
        /**
         * Counts consecutive ERROR results and is reset to 0 by any OK or FAIL result.
         */
        public long     errCount;              // 错误次数

        /**
         * Negative once the check is overdue; for example, a checkTick 5000 ms in the past gives
         * -5000.
         */
        public long checkTickDelayed() {
            return checkTick - System.currentTimeMillis();
        }

        public JSONObject toJson() throws JSONException {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("intervalTime", intervalTime);
            jsonObject.put("validFlag", validFlag);
            jsonObject.put("result", result);
            jsonObject.put("checkTick", checkTick);
            jsonObject.put("errCount", errCount);

            return jsonObject;
        }

        /**
         * A failure to serialize, transform or encode is printed and swallowed, leaving the
         * previously stored entry untouched; an empty encoded string is not written.
         */
        public void save(SharedPreferences preferences) {
            try {
                String base64Data = Crypto.base64Encode(et(toJson().toString().getBytes()));
                if (!TextUtils.isEmpty(base64Data))
                    preferences.edit().putString("license", base64Data).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            return "intervalTime=" + intervalTime + ", validFlag=" + validFlag + ", result=" + result
                    + ", checkTick=" + checkTick + ", errCount=" + errCount;
        }

        public Params() {}

        /**
         * Builds a Params from server data, which carries only interval and validity; checkTick
         * and errCount stay 0 until checkImpl fills them.
         */
        public Params(JSONObject dataJson) throws JSONException {
            intervalTime = dataJson.getInt("intervalTime");
            validFlag = dataJson.getBoolean("validFlag");
            result = validFlag ? OK : FAIL;
        }

        /**
         * Reads the same five keys toJson writes; a missing key throws JSONException, which load
         * catches.
         */
        public Params fromJson(JSONObject jsonObject) throws JSONException {
            intervalTime = jsonObject.getInt("intervalTime");
            validFlag = jsonObject.getBoolean("validFlag");
            result = jsonObject.getInt("result");
            checkTick = jsonObject.getLong("checkTick");
            errCount = jsonObject.getLong("errCount");

            return this;
        }

        public void updateCheckTick() {
            // For example, 240 minutes becomes 240 * 60 * 1000 = 14,400,000 ms after now.
            checkTick = System.currentTimeMillis() + (intervalTime * 60 * 1000);
        }

        /**
         * Returns null when the entry is absent or empty or when any decoding or parsing step
         * throws; checkImpl treats null as a first run.
         */
        public static Params load(SharedPreferences preferences) {
            try {
                String base64Data = preferences.getString("license", "");
                if (!TextUtils.isEmpty(base64Data)) {
                    byte[] encryptData = Crypto.base64Decode(base64Data);
                    byte[] sourceData = dt(encryptData);

                    String jsonString = new String(sourceData);
                    JSONObject jsonObject = new JSONObject(jsonString);

                    return new Params().fromJson(jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Used only when nothing is stored and the service reports ERROR.
     */
    public int mDefaultCheckInterval = 4 * 60;  // 校准间隔时间（分钟）

    /**
     * Must return a non-null Params, because its fields are read directly; a result of ERROR marks
     * the service as unreachable.
     */
    public abstract Params checkImpl(String authCode, String userId);

    public void onParamsChanged(Params params) {
    }

    /**
     * Returns the effective validity, and refreshes the stored record only when forced, when there
     * is no record or when createTick has reached checkTick.
     */
    public final boolean checkImpl(SharedPreferences preferences, boolean force, String authCode, String userId) {
        boolean ret = false;
        long createTick = System.currentTimeMillis();

        Params params = Params.load(preferences);

        // 本地更新
        if (force || params == null || createTick >= params.checkTick) {
            // 网络获取
            Params newParams = checkImpl(authCode, userId);
            // The finally block reschedules, saves and notifies even if a branch throws.
            try {
                if (params == null) {
                    // On a first run with a service error the license is granted with the default
                    // interval and errCount 1.
                    if (newParams.result == ERROR) {
                        // 网络异常（容错）
                        newParams.errCount++;
                        newParams.intervalTime = mDefaultCheckInterval;
                        ret = newParams.validFlag = true;
                    } else {
                        // 校准正常
                        ret = newParams.validFlag;
                        newParams.errCount = 0;
                    }

                } else {
                    if (newParams.result == ERROR) {
                        // 网络异常（容错）
                        newParams.intervalTime = params.intervalTime;
                        // Keeps the previous verdict and interval so a brief outage does not
                        // change validity.
                        ret = newParams.validFlag = params.validFlag;
                        newParams.errCount = params.errCount + 1;
                        // For example, a record with errCount 5 plus one more ERROR gives 6, and
                        // validity is revoked.
                        if (newParams.errCount >= 6)
                            ret = newParams.validFlag = false;
                    } else {
                        // 校准正常
                        ret = newParams.validFlag;
                        newParams.errCount = 0;
                    }

                }

            } finally {
                // The next check is timed from now using the server interval, or the carried or
                // default one on error.
                newParams.updateCheckTick();
                newParams.save(preferences);
                onParamsChanged(newParams);
            }

        } else {
            // 间隔时间内
            ret = params.validFlag;
        }

        // Inside the interval the stored flag is returned without any query.
        return ret;
    }

    public static native boolean cs(String sign, String userId, String authCode, long timestamp);
    public static native byte[] dt(byte[] data);
    public static native byte[] et(byte[] data);
}
