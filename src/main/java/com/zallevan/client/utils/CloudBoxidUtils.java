/*
 * Finds an identifier for the cloud device and stores it through DeviceHelper.setUid. The ROM
 * manufacturer is read once, when the class loads. Its prefix then picks the source: a system
 * property, a shell dump parsed as JSON, or a file. When no prefix matches or the source yields
 * nothing, the stored uid is left unchanged.
 */
package com.zallevan.client.utils;

import android.text.TextUtils;

import com.cylara.utils.DeviceHelper;
import com.cylara.utils.FileHelper;
import com.cylara.utils.Log;
import com.cylara.utils.Shell;
import com.cylara.utils.Tools;

import java.io.FileInputStream;

import org.json.JSONObject;

public final class CloudBoxidUtils {

    private static final String TAG = "CloudBoxidUtils";
    private static final String CPH_INSTANCE_ID = "/data/local/cphnative/cphinstance.id";

    /**
     * Fixed at class load, so every is* check compares against this one value.
     */
    public final static String RomManufacturer = getRomManufacturer();

    private static String baiduBoxid() {
        String uid = "";
        try {
            // Runs "dg dump device" and reads device.code2 from its JSON output. Any failure in
            // running or parsing returns an empty string.
            Shell shell = new Shell();
            shell.shExec("dg dump device");
            String content = shell.stdout().trim();
            JSONObject json = new JSONObject(content);
            JSONObject device = json.getJSONObject("device");
            uid = device.getString("code2");
        } catch (Exception e) {
            //ignore
        }
        return uid;
    }


    public static void build() {
        Log.info(TAG, "RomManufacturer=" + RomManufacturer);
        String uid = "";
        // The branches are checked in this order and only the first matching prefix is used.
        if (isHuawei()) {
            uid = getBoxidFromProperty("phone.id");
        } else if (isBaidu()) {
            uid = baiduBoxid();
        } else if (isVolce()) {
            uid = getBoxidFromProperty("ro.bd.serialno");
        } else if (isTencent()) {
            uid = getBoxidFromProperty("ro.boot.HOSTNAME");
        } else if (isCmccKbox()) {
            uid = getBoxidFromFile(CPH_INSTANCE_ID);
        }
        uid = uid.trim();
        if (!TextUtils.isEmpty(uid)) {
            DeviceHelper.setUid(uid);
        }
    }

    private static String getBoxidFromFile(String boxidFileName) {
        String boxid = "";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(boxidFileName);
            byte[] buf = new byte[128];
            // A single read of up to 128 bytes; longer content is cut off. An empty file makes
            // read return -1, the String constructor throws, and the result stays empty.
            final int rc = fis.read(buf);
            boxid = new String(buf, 0, rc);
            // Carriage returns and line feeds are removed anywhere in the text, not only at the
            // end.
            boxid = boxid.replace("\r", "").replace("\n", "");
        } catch (Exception exception) {
            //pass
        } finally {
            FileHelper.safeClose(fis);
        }
        return boxid;
    }

    private static String getBoxidFromProperty(String propName) {
        String uid = "";
        if (!TextUtils.isEmpty(propName)) {
            uid = Tools.getprop(propName, "");
        }
        return uid;
    }

    private static String getRomManufacturer() {
        // Two properties are tried in turn, then DeviceHelper. The first non-empty value wins.
        String romManufacturer = Tools.getprop("ro.rom.manufacturer");
        if (TextUtils.isEmpty(romManufacturer)) {
            romManufacturer = Tools.getprop("rom_manufacture");
        }
        if (TextUtils.isEmpty(romManufacturer)) {
            romManufacturer = DeviceHelper.getRomManufacturer();
        }
        return romManufacturer;
    }

    public static boolean isHuawei() {
        // The prefix match is case-sensitive, so "huawei" would not match.
        return RomManufacturer.startsWith("Huawei");
    }

    public static boolean isVolce() {
        return RomManufacturer.startsWith("Volce");
    }

    public static boolean isTencent() {
        return RomManufacturer.startsWith("Tencent");
    }

    public static boolean isCmccKbox() {
        return RomManufacturer.startsWith("CmccKbox");
    }

    public static boolean isBaidu() {
        return RomManufacturer.startsWith("Baidu");
    }

}
