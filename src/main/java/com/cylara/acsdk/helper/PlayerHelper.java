/*
 * Gathers device and network facts and hands them to the player and the SDK config. These include
 * a user-agent JSON with model, carrier, location, ABI and API level; a network-type code; decoder
 * and camera capabilities; local and public IP addresses; and a list of nearby Wi-Fi access
 * points. The Wi-Fi list is cached in wifi_ap.json in the app files directory and read back when a
 * fresh scan yields fewer than two access points. Codec and address probing run on the
 * LightService executor, and the other methods run on the caller's thread.
 */
package com.cylara.acsdk.helper;

import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.cylara.acsdk.AppMain;
import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.adapter.IPlayerEx;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.media.MCFilter;
import com.cylara.acsdk.media.MediaHelper2;
import com.cylara.acsdk.sensor.LocationControl;
import com.cylara.https.HttpHelper;
import com.cylara.utils.AppContext;
import com.cylara.utils.DeviceHelper;
import com.cylara.utils.FileHelper;
import com.cylara.utils.LightService;
import com.cylara.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayerHelper {
    private static final String TAG = "PlayerHelper";

    public static JSONObject genExtraUserAgent() throws JSONException {
        JSONObject ua = new JSONObject();
        ua.put("model", Build.MODEL);
        ua.put("manufacturer", Build.MANUFACTURER);
        try {
            // Any exception while reading the SIM operator name stores "unknown" instead of
            // aborting the whole object.
            ua.put("carriers", AppMain.getTelephonyManager().getSimOperatorName());
        } catch (Exception e) {
            ua.put("carriers", "unknown");
        }

        try {
            Location loc = LocationControl.getLastKnownLocation();
            // Longitude comes before latitude; a null location throws here, and the catch stores
            // the zero pair.
            ua.put("gps", loc.getLongitude() + "," + loc.getLatitude());
        } catch (Exception e) {
            ua.put("gps", "0.000,0.000");
        }
        ua.put("cpu.abi", Build.CPU_ABI);
        ua.put("API", Build.VERSION.SDK_INT);
        return ua;
    }

    /**
     * Returns -1 with no usable active network, 1 when Wi-Fi is connected or connecting, and 0
     * otherwise. The Wi-Fi state is checked on its own, not as the type of the active network.
     */
    private static int getNetworkType() {
        ConnectivityManager conn = AppMain.getConnectivityManager();
        NetworkInfo activeNet = conn.getActiveNetworkInfo();
        if (activeNet != null && activeNet.isAvailable()) {
            NetworkInfo wifiNet = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNet != null) {
                NetworkInfo.State wifiState = wifiNet.getState();
                if (wifiState != null && (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING)) {
                    return 1;
                }
                return 0;
            }
            return 0;
        }
        return -1;
    }

    /**
     * 获取可用的wifi热点信息
     */
    public static JSONObject getWifiAp() {
        try {
            JSONObject jsonAp = null;
            JSONArray apList = scanWifiAp();
            // Fewer than two scanned access points triggers the cached list; a cache without a
            // data array throws, and the method returns null.
            if (apList.length() < 2) {
                jsonAp = readWifiAp();
                if (jsonAp != null) {
                    apList = jsonAp.getJSONArray("data");
                }
            } else {
                jsonAp = new JSONObject();
                jsonAp.put("action", "wifi_ap");
                jsonAp.put("data", apList);
                saveWifiAp(jsonAp);
            }
            // The result needs at least two access points from either source; a cache holding one
            // entry gives null.
            return (jsonAp != null && apList.length() >= 2) ? jsonAp : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void probeNetworkAddress() {
        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {
                String ip1 = DeviceHelper.getIpAddress();
                String ip2 = HttpHelper.queryIpAddress(3000);
                // Local and public addresses are stored as a pair in that order, holding whatever
                // each lookup returned.
                AcsConfigEx.storeNetworkAddress(new String[]{ip1, ip2});
            }
        });
    }

    private static JSONObject readWifiAp() {
        return FileHelper.readJson(new File(AppContext.get().getFilesDir(), "wifi_ap.json"));
    }

    private static void saveWifiAp(JSONObject jsonAp) {
        OutputStream out = null;
        try {
            File file = new File(AppContext.get().getFilesDir(), "wifi_ap.json");
            // The file is replaced as a whole: deleted, recreated and written. Write errors are
            // printed, and the stream still closes in the finally block.
            if (file.exists()) {
                file.delete();
            }
            try {
                file.createNewFile();
                out = new FileOutputStream(file);
                out.write(jsonAp.toString().getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            FileHelper.safeClose(out);
        }
    }

    private static JSONArray scanWifiAp() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        WifiManager wifiManager = AppMain.getWifiManager();
        // startScan returns before the scan completes, so getScanResults reads whatever results
        // the system holds at this moment.
        wifiManager.startScan();
        List<ScanResult> scanResultList = wifiManager.getScanResults();

        if (scanResultList != null && scanResultList.size() > 0) {
            int count = scanResultList.size();
            // At most the first 10 results are kept, in the order the system returns them.
            for (int i = 0; i < 10 && i < count; ++i) {
                ScanResult scanResult = scanResultList.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("BSSID", scanResult.BSSID);
                jsonObject.put("SSID", scanResult.SSID);
                jsonObject.put("capabilities", scanResult.capabilities);
                jsonObject.put("frequency", scanResult.frequency);
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }

    public static void storeCodecInfo() {
        // Probing runs on the executor, and the result goes to the config as a string under
        // decoderCapabilities.
        LightService.instance().execute(() -> AcsConfig.nativePutInfo("decoderCapabilities", MCFilter.probeDecoderCapabilities().toString()));
    }

    public static void storePhoneInfo() {
        try {
            IPlayerEx.extraUserAgent(PlayerHelper.genExtraUserAgent());
            int netType = PlayerHelper.getNetworkType();
            // -1 (no usable network) is not reported.
            if (netType >= 0) {
                IPlayerEx.networkType(netType);
            }
        } catch (Exception e) {
            Log.error(TAG, e.toString());
            e.printStackTrace();
        }
    }

    public static void uploadCameraCapabilities() {
        try {
            JSONObject jsonObject = MediaHelper2.getCameraCapabilities();
            if (jsonObject != null) {
                // The JSON is written under the SDK root path first because submitFile takes a
                // file path, not the JSON itself.
                File file = new File(AcsConfig.getRootpath(), "camera.json");
                OutputStream out = new FileOutputStream(file);
                try {
                    out.write(jsonObject.toString().getBytes());
                } finally {
                    FileHelper.safeClose(out);
                }
                IPlayer.player().submitFile(2, file.getAbsolutePath(), "camera.json", 100);
            }
        } catch (Exception e) {
            Log.error(TAG, e.toString());
            e.printStackTrace();
        }
    }
}
