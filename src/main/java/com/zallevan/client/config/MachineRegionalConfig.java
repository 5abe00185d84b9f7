package com.zallevan.client.config;

import com.zallevan.client.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The machine regions that the server configures per province ({"province":[regionId,..],
 * "default":[..]}), and the region to apply for from the user's IP location.
 */
public final class MachineRegionalConfig {
    private static final MachineRegionalConfig INSTANCE = new MachineRegionalConfig();
    private volatile JSONObject mMachineInfo;

    public static MachineRegionalConfig getInstance() {
        return INSTANCE;
    }

    public void setLocalMachineInfo(String machineInfo) {
        try {
            mMachineInfo = new JSONObject(machineInfo);
        } catch (Exception e) {
            mMachineInfo = null;
        }
    }

    /**
     * The first region of the province in the IP location ("ip;CN province city"), else of
     * "default"; 0 when none is configured.
     */
    public long getTargetMachineLocation() {
        JSONObject info = mMachineInfo;
        if (info == null) {
            return 0;
        }
        JSONArray regions = null;
        String location = Utils.getLocation();
        String[] parts = location == null ? new String[0] : location.split(";");
        if (parts.length > 1) {
            String[] address = parts[1].split(" ");
            if (address.length > 1) {
                regions = info.optJSONArray(address[1].replaceAll("[省市]+$", ""));
            }
        }
        if (regions == null) {
            regions = info.optJSONArray("default");
        }
        return regions == null ? 0 : regions.optLong(0);
    }
}
