/*
 * Reads and rewrites the port settings carried in a launch-arguments Bundle: "ports" (a JSON array
 * of port objects), "portmaps" (a JSON array of per-ISP entries, each with "isp", "publicIp" and
 * "ports"), "address", "aport" and "portAdd2". mappingStartCheckSimIspPorts picks one portmap
 * entry and writes its sorted ports, public IP and first public port back into the Bundle.
 * getWsAddressPort then builds the "address:port" string from those values, taking the second
 * "ports" entry when portmaps exist and otherwise offsetting "aport". Most methods log and swallow
 * exceptions.
 */
package com.zallevan.client.launch;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.utils.SimOperatorTool;
import com.zallevan.client.utils.SpUtils;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.utils.AppContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PortsHelper {

    private static final String TAG = "PortsHelper";

    /**
     * True only when "ports" parses to fewer than two entries; a null bundle or a missing or empty
     * value gives false, and malformed JSON is rethrown as a RuntimeException instead of being
     * swallowed.
     */
    public static boolean checkIsLessMinPortsConfig(Bundle launchArgsBundle) {
        String portsJsonStr = launchArgsBundle == null ? "" : launchArgsBundle.getString("ports");
        com.cylara.utils.Log.info(TAG, "checkIsLessMinPortsConfig " + portsJsonStr);
        if (!TextUtils.isEmpty(portsJsonStr)) {
            JSONArray portsJsonarray;
            try {
                portsJsonarray = new JSONArray(portsJsonStr);
                if (portsJsonarray.length() < 2) {
                    return true;
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /**
     * Only checks that "portmaps" is non-empty; its content is not parsed here.
     */
    public static boolean checkIsMultiplePortsConfig(Bundle launchArgsBundle) {
        boolean isMultiplePortsConfig = launchArgsBundle != null
                && !TextUtils.isEmpty(launchArgsBundle.getString("portmaps", ""));
        com.cylara.utils.Log.info(TAG, "checkIsMultiplePortsConfig " + isMultiplePortsConfig);
        return isMultiplePortsConfig;
    }

    /**
     * 获取排序后的port
     */
    public static JSONArray getSortPortmaps(Bundle launchArgsBundle) {
        JSONArray sortJsonArray = null;
        if (Utils.isEmptyBundleValue(launchArgsBundle, "ports")) {
            com.cylara.utils.Log.info(TAG, "note acsdemo sort ports return ");
            return sortJsonArray;
        }
        try {
            JSONArray portsJsonarray = new JSONArray(launchArgsBundle.getString("ports"));
            sortJsonArray = portsJsonarray;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sortJsonArray;
    }

    /**
     * The bundle is dereferenced before any null check, and userPhoneId is required: without it
     * the result is empty even when address and port are present.
     */
    public static String getWsAddressPort(Bundle launchArgsBundle) {
        String userPhoneId = launchArgsBundle.getString("userPhoneId");
        String address = launchArgsBundle.getString("address");
        int port = launchArgsBundle.getInt("aport");

        if (TextUtils.isEmpty(userPhoneId)) {
            com.cylara.utils.Log.info(TAG, "userPhoneId is null");
            return "";
        }
        // Missing address and port fall back to values saved per userPhoneId; a saved port that is
        // not numeric makes Integer.parseInt throw, and nothing here catches it.
        if (TextUtils.isEmpty(address)) {
            address = SpUtils.getIP(userPhoneId);
        }
        if (port <= 0) {
            String portString = SpUtils.getPort(userPhoneId);
            if (!TextUtils.isEmpty(portString)) {
                port = Integer.parseInt(portString);
            }
        }
        com.cylara.utils.Log.info(TAG, "getWsLftsAddress " + address + " port " + port);
        // A positive port is required even in the portmaps branch, where it is then replaced by
        // the second entry's public port.
        if (!TextUtils.isEmpty(address) && port > 0) {
            boolean isMultiplePortsConfig = PortsHelper.checkIsMultiplePortsConfig(launchArgsBundle);
            if (isMultiplePortsConfig) {
                com.cylara.utils.Log.info(TAG, " using new modules port ");
                port = getWsCaptureUploadPort(launchArgsBundle);
                com.cylara.utils.Log.info(TAG, " getWsCaptureUploadPort " + port);
                if (port == 0) {
                    return "";
                }
                return address + ":" + port;
            }
            // Without portmaps the base port is offset: with aport 5000 the result is "host:5002"
            // when portAdd2 is set, else "host:5001".
            boolean usePortAdd2 = launchArgsBundle.getBoolean("portAdd2", false);
            if (usePortAdd2) {
                com.cylara.utils.Log.info(TAG, " using old modules port ");
                port += 2;
                return address + ":" + port;
            }
            port += 1;
            return address + ":" + port;
        } else {
            com.cylara.utils.Log.info(TAG, "address or port is null");
        }
        return "";
    }


    /**
     * Returns the "publicPort" of the second "ports" entry, or 0 when there are fewer than two
     * entries, that entry is not an object, or it has no port; e.g. ports
     * [{"publicPort":7000},{"publicPort":7001}] gives 7001.
     */
    public static int getWsCaptureUploadPort(Bundle launchArgsBundle) {
        int usePort = 0;
        if (Utils.isEmptyBundleValue(launchArgsBundle, "ports")) {
            com.cylara.utils.Log.info(TAG, "not acsdemo sort ports return ");
            return usePort;
        }
        try {
            JSONArray sorArray = getSortPortmaps(launchArgsBundle);
            if (sorArray == null) {
                return usePort;
            }
            com.cylara.utils.Log.info(TAG, "getSortPortmaps " + sorArray.toString());
            if (sorArray.length() > 1) {
                JSONObject portj = sorArray.optJSONObject(1); ///第二个服务端口
                if (portj != null) {
                    usePort = portj.optInt("publicPort", 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usePort;
    }


    /**
     * 按SIM运营商、指定运营商或默认项选择portmaps中的端口配置
     */
    public static void mappingStartCheckSimIspPorts(Bundle launchArgsBundle) {
        try {
            if (launchArgsBundle == null || TextUtils.isEmpty(launchArgsBundle.getString("portmaps"))) {
                com.cylara.utils.Log.info(TAG, " has not portmaps config ");
                return;
            }
            JSONArray portMaps = new JSONArray(launchArgsBundle.getString("portmaps"));
            com.cylara.utils.Log.info(TAG, "cache portmaps == " + portMaps);
            // The specified operator is passed to SimOperatorTool together with the context, and
            // its result is compared below.
            String simOperatorName = SimOperatorTool.getSimOperatorName(AppContext.get(), launchArgsBundle.getString("networkOperatorSpecified"));
            boolean found = false;
            for (int i = 0, len = portMaps.length(); i < len; i++) {
                JSONObject portMap = portMaps.optJSONObject(i);
                if (simOperatorName.equalsIgnoreCase(portMap.optString("isp"))) {
                    found = true;
                    JSONArray sortedPorts = AcsConfig.sortPortmaps(portMap.optJSONArray("ports"));
                    String isPPublicIp = portMap.optString("publicIp");
                    launchArgsBundle.putString("ports", sortedPorts.toString());
                    updateExternalPortByPortMaps(isPPublicIp, sortedPorts, launchArgsBundle);
                    break;
                }
            }
            // The second pass runs only when a specified operator exists and the first pass found
            // nothing, and it stops at the first match.
            String specifiedOperatorName = launchArgsBundle.getString("networkOperatorSpecified", "");
            if (!TextUtils.isEmpty(specifiedOperatorName)
                    && !found) {
                com.cylara.utils.Log.info(TAG, " cache not found simOperationName using specified portmaps ports");
                for (int i = 0, len = portMaps.length(); i < len; i++) {
                    JSONObject portMap = portMaps.optJSONObject(i);
                    if (specifiedOperatorName.equalsIgnoreCase(portMap.optString("isp"))) {
                        found = true;
                        JSONArray sortedPorts = AcsConfig.sortPortmaps(portMap.optJSONArray("ports"));
                        String isPPublicIp = portMap.optString("publicIp");
                        launchArgsBundle.putString("ports", sortedPorts.toString());
                        updateExternalPortByPortMaps(isPPublicIp, sortedPorts, launchArgsBundle);
                        break;
                    }
                }
            }

            if (!found && portMaps.length() > 0) {
                com.cylara.utils.Log.info(TAG, " cache not found simOperationName using default portmaps ports");
                JSONObject portMap = portMaps.optJSONObject(0);
                JSONArray sortedPorts = AcsConfig.sortPortmaps(portMap.optJSONArray("ports"));
                String isPPublicIp = portMap.optString("publicIp");
                // Each branch writes the same three values: sorted "ports", and through
                // updateExternalPortByPortMaps "address" and "aport".
                launchArgsBundle.putString("ports", sortedPorts.toString());
                updateExternalPortByPortMaps(isPPublicIp, sortedPorts, launchArgsBundle);
            }
            com.cylara.utils.Log.info(TAG, "cache simOperatorName " + simOperatorName + ", portmaps ports " + launchArgsBundle.getString("ports"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns {publicIp, publicPort as text} for the first entry whose "isp" equals the operator
     * name exactly, case included, with "0" when the port is missing; returns null for a null
     * array or no match.
     */
    public static String[] mappingTCAccessPorts(JSONArray accessInfos, String simOperatorNamePara) {
        if (accessInfos != null) {
            com.cylara.utils.Log.info(TAG, " accessInfos == " + accessInfos);
            String simOperatorName = SimOperatorTool.getSimOperatorName(AppContext.get(), simOperatorNamePara);
            for (int len = accessInfos.length(), i = 0; i < len; i++) {
                JSONObject accessInfo = accessInfos.optJSONObject(i);
                String isp = accessInfo.optString("isp");
                if (simOperatorName.equals(isp)) {
                    return new String[]{accessInfo.optString("publicIp"), Integer.toString(accessInfo.optInt("publicPort", 0))};
                }
            }
        }
        return null;
    }


    /**
     * Overwrites "address" only with a non-empty IP, and sets "aport" to the first sorted entry's
     * "publicPort", 0 when absent; getWsAddressPort later adds its offset to that value.
     */
    private static void updateExternalPortByPortMaps(String isPPublicIp, JSONArray sortedPorts, Bundle launchArgsBundle) {
        if (launchArgsBundle == null) {
            return;
        }
        try {
            com.cylara.utils.Log.info(TAG, "updateExternalPortByPortMaps ispPublicIp " + isPPublicIp + ", ports = " + sortedPorts.toString() + ", " + launchArgsBundle);
            if (!TextUtils.isEmpty(isPPublicIp)) {
                launchArgsBundle.putString("address", isPPublicIp);
            }
            if (sortedPorts.length() > 0) {
                // getJSONObject throws when the first entry is not an object, and the catch below
                // then leaves "aport" unchanged.
                JSONObject portJson = sortedPorts.getJSONObject(0);
                if (portJson != null) {
                    launchArgsBundle.putInt("aport", portJson.optInt("publicPort"));
                    com.cylara.utils.Log.info(TAG, "updateExternalPortByPortMaps to update port success ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
