/*
 * Reads the device location state through the system LocationManager. It returns the most accurate
 * cached fix among the enabled providers, reports whether GPS or network location is switched on,
 * and opens the system location settings screen. None of these methods request a new fix.
 */
package com.sq.cloudui.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import java.util.List;

/**
 * 定位管理类
 */
public class LocationUtil {
    /**
     * Request code passed to startActivityForResult; the settings screen's result returns to the
     * activity's onActivityResult with this code.
     */
    private static final int REQUEST_CODE_LOCATION_SERVER = 1009;//定位打开跳转

    /**
     * 获取当前设备精确度最高的定位信息
     */
    public static Location getLastLocation(Context context) {
        // Uses the application context, so the service lookup is not tied to the caller's
        // lifetime.
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location lastLocation = null;
        try {
            // Passing true limits the list to enabled providers only.
            List<String> providers = locationManager.getProviders(true);
            for (String name : providers) {
                Location location = locationManager.getLastKnownLocation(name);
                if (location == null) {
                    continue;
                }
                //选择精度最小值的定位
                if (lastLocation == null || location.getAccuracy() < lastLocation.getAccuracy()) {
                    lastLocation = location;
                }
            }
        } catch (Exception e) {
            // A failure, such as a missing location permission, ends the scan. The method then
            // returns the best fix found so far, or null.
            e.printStackTrace();
        }
        return lastLocation;

    }

    /**
     * 当前设备 定位服务是否打开
     *
     * @param context 上下文
     * @return true 是代表打开定位开关
     */
    public static boolean isLocationProviderEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // Either provider being on counts as enabled.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /***
     * 跳转定位服务的设置页面
     */
    public static void openLocationSystemSetting(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivityForResult(intent, REQUEST_CODE_LOCATION_SERVER);
    }
}
