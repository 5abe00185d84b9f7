/*
 * Keeps the machine-info document (type 7), fetched by version and cached in AppInitStorage, and
 * derives a location answer from it. loadMachineInfoFromSp restores the cached document and its
 * version; setCurrentVersion supplies the target version, and requestGetMachineHouseDocument
 * fetches only when the two differ. getTargetMachineLocation reads the document content as a JSON
 * object keyed by province and returns, as JSON text, the array for the province from
 * Utils.getLocation(), or the default array.
 */
package com.sq.cloudui.app.document;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.utils.Utils;
import com.sq.cloudui.Log;
import com.sq.cloudui.api.HttpClientRequest;
import com.sq.cloudui.api.HttpRespHelper;
import com.sq.cloudui.api.IHttpRespListener;
import com.sq.cloudui.app.AppInitStorage;
import com.sq.cloudui.app.bean.AppDocumentBean;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.JsonUtil;

import org.json.JSONObject;

import java.lang.reflect.Type;

public class MachineManager {

    private static final String TAG = "MachineManager";
    /**
     * mLocalVersion is the version of the document in mMachineInfo; mCurrentVersion is the version
     * to fetch, and a request is made only while they differ.
     */
    private String mLocalVersion, mCurrentVersion;
    private AppDocumentBean mMachineInfo;
    private String mTargetMachineLocation;

    private static class InnerClass {
        private static final MachineManager machineManager = new MachineManager();
    }

    public static MachineManager getInstance() {
        return InnerClass.machineManager;
    }

    private MachineManager() {

    }

    public String getTargetMachineLocation() {
        // A non-empty result is kept and returned on later calls without reparsing; an empty one,
        // such as before any document is loaded, is recomputed on each call.
        if (TextUtils.isEmpty(mTargetMachineLocation)) {
            mTargetMachineLocation = getCurMachineLocationByIp();
        }
        Log.d(TAG, " getTargetMachineLocation " + mTargetMachineLocation);
        return mTargetMachineLocation;
    }

    public void setCurrentVersion(String version) {
        mCurrentVersion = version;
    }

    private void setLocalVersion(String version) {
        mLocalVersion = version;
    }

    public void loadMachineInfoFromSp() {
        Log.d(TAG, "loadMachineInfoFromSp ");
        mMachineInfo = AppInitStorage.load("appInit_machineInfo", AppDocumentBean.class);
        if (mMachineInfo != null) {
            setLocalVersion(mMachineInfo.version);
        }
    }

    public void requestGetMachineHouseDocument() {
        Log.d(TAG, "-------requestGetMachineHouseDocument begin --------");
        // checkNeedUpgradeInfo returns true for a null target version, so the empty check below is
        // what stops a request with no version.
        if (!checkNeedUpgradeInfo()) {
            return;
        }
        Bundle b = new Bundle();
        if (TextUtils.isEmpty(mCurrentVersion)) {
            Log.d(TAG, "-------requestGetMachineHouseDocument ignore, target version is " + mCurrentVersion);
            return;
        }
        b.putString("version", mCurrentVersion);
        b.putString("type", Integer.toString(DocumentType.DOC_DATA_TYPE_MACHINE_INFO));

        HttpClientRequest.getAppInitGetDocument(b, new IHttpRespListener() {

            @Override
            public void onProgress(float percentage) {
                HttpRespHelper.notifyResult(this,percentage);
            }

            @Override
            public void onSuccess(String json) {
                try {
                    Type type = JsonUtil.getType(HttpResult.class, AppDocumentBean.class);
                    AppDocumentBean appDocumentBean = ((HttpResult<AppDocumentBean>) JsonUtil.toBean(json, type)).getData();
                    if (appDocumentBean != null) {
                        // Current and local versions are both set to the response's version, so
                        // later checks return false until setCurrentVersion receives a different
                        // value.
                        mMachineInfo = appDocumentBean;
                        setCurrentVersion(appDocumentBean.version);
                        AppInitStorage.save("appInit_machineInfo", appDocumentBean);
                        setLocalVersion(appDocumentBean.version);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On failure nothing changes, so the versions still differ and the next call requests
            // again.
            @Override
            public void onFailed(String error) {
            }
        });
    }

    private boolean checkNeedUpgradeInfo() {
        if (mCurrentVersion == null) return true;
        // e.g. target "5" with local "4" or no local version gives true; "5" with "5" gives false.
        boolean needUpdate = TextUtils.isEmpty(mLocalVersion) || !mCurrentVersion.equals(mLocalVersion);
        Log.d(TAG, " checkNeedUpgradeInfo " + needUpdate);
        return needUpdate;
    }

    private String getCurMachineLocationByIp() {
        try {
            if (mMachineInfo == null) {
                return "";
            }
            String content = mMachineInfo.content;
            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObject = new JSONObject(content);

                String location = Utils.getLocation();
                if (!TextUtils.isEmpty(location)) {
                    // 格式: <id>;CN 浙江 杭州
                    String[] split = location.split(";");
                    if (split != null && split.length > 1) {
                        String addr = split[1];
                        if (!TextUtils.isEmpty(addr)) {
                            String[] temp = addr.split(" ");
                            if (temp != null && temp.length > 1) {
                                // CN 浙江 杭州
                                String country = temp[0];
                                String prov = temp[1];
                                String city = temp.length > 2 ? temp[2] : "";

                                // Only the province becomes the JSON key, while country and city
                                // are only logged; e.g. 浙江省 becomes 浙江 and 杭州市 becomes 杭州.
                                prov = removeKeyInString(prov, "省", "市");
                                city = removeKeyInString(city, "市");

                                Log.d(TAG, " country " + country + ", prov " + prov +", city " + city);

                                if (jsonObject.optJSONArray(prov) != null) {
                                    String targetLoc = jsonObject.optJSONArray(prov).toString();
                                    Log.d(TAG, "getCurMachineLocation targetLoc " + targetLoc);
                                    return targetLoc;
                                }
                            }
                        }
                    }
                }

                // Reached when the location is missing, malformed or its province has no array; if
                // content has no "default" array the toString call throws, the catch runs and an
                // empty string is returned.
                String targetLoc = jsonObject.optJSONArray("default").toString();
                Log.d(TAG, "getCurMachineLocation default targetLoc " + targetLoc);
                return targetLoc;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Cuts the string at the last occurrence of each key in turn, dropping the key and all after
     * it; a key absent or at index 0 is ignored, e.g. "北京市" with 省 then 市 gives "北京".
     */
    private String removeKeyInString(String source, String... keys) {
        String result = source;
        if (!TextUtils.isEmpty(result)) {
            for (String key: keys) {
                int i = result.lastIndexOf(key);
                if (i > 0) {
                    result = result.substring(0, i);
                }
            }
        }
        return result;
    }
}
