/*
 * Manages location access for the SDK. It picks a location provider, starts and stops location
 * updates for a caller-supplied listener, and reports the last known position. It also collects
 * serving-cell identifiers for AcsInputEx.sendBsEvent. The instance flag mActivated links the
 * calls: only a successful "open" event sets it, and release and reportLastKnownLocation do
 * nothing until it is set. When location permission is missing, handleLocationEvent asks for it
 * first and runs an "open" event only after permission is granted.
 */
package com.cylara.acsdk.sensor;

import android.annotation.SuppressLint;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.cylara.acsdk.AppMain;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.widget.PermissionListener;
import com.cylara.utils.LightService;
import com.cylara.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public final class LocationControl {
    private static final String TAG = "LocationControl";

    /**
     * Logs whether the GPS, network and passive providers are enabled, then asks LocationManager
     * for the best enabled provider with fine accuracy, high power and no cost. It returns null
     * when no enabled provider matches, so every caller checks the result with TextUtils.isEmpty.
     */
    private static String getBestProvider(LocationManager lm) {
        Log.info(TAG, "isProviderEnabled(" + LocationManager.GPS_PROVIDER + ") = " + lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
        Log.info(TAG, "isProviderEnabled(" + LocationManager.NETWORK_PROVIDER + ") = " + lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        Log.info(TAG, "isProviderEnabled(" + LocationManager.PASSIVE_PROVIDER + ") = " + lm.isProviderEnabled(LocationManager.PASSIVE_PROVIDER));
        Criteria c = new Criteria();
        c.setAccuracy(Criteria.ACCURACY_FINE);
        c.setAltitudeRequired(false);
        c.setBearingRequired(false);
        c.setCostAllowed(false);
        c.setPowerRequirement(Criteria.POWER_HIGH);
        return lm.getBestProvider(c, true);
    }

    // 1、获取所有有可能的位置提供者
    // 2、遍历所有的位置提供者，获取最后的已知位置信息Location
    // 3、遍历得到的所有位置信息，取其中精度最高的那个
    @SuppressLint("MissingPermission")
    private static Location getLastKnownLocation(LocationManager lm) {
        List<String> providers = lm.getProviders(true);
        Location bestLocation = null;

        for (String provider : providers) {
            Location l = lm.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }

            // A smaller getAccuracy() is a tighter radius in metres, and the strict comparison
            // keeps the earlier provider on a tie; for example, gps at 15 and network at 40 keeps
            // gps, and two fixes at 20 keep the first one.
            if (bestLocation != null && !(l.getAccuracy() < bestLocation.getAccuracy())) {
                // 取最精确的定位
                continue;
            }

            bestLocation = l;
        }

        return bestLocation;
    }

    /**
     * Set only after a provider was found on "open", and cleared by release; it stops
     * removeUpdates and reportLastKnownLocation from running when no updates were requested.
     */
    private boolean mActivated = false;

    /**
     * Handles the two commands "open" and "close"; any other event value is ignored.
     */
    @SuppressLint("MissingPermission")
    private void handleLocationEventImpl(JSONObject root, LocationListener listener) throws JSONException {
        // getString throws JSONException when "event" is absent, and handleLocationEvent catches
        // it; a missing "activated" reads as 0.
        String event = root.getString("event");
        int acs_activated = root.optInt("activated");
        if ("open".equals(event)) {
            LocationManager lm = AppMain.getLocationManager();
            if (lm == null) {
                return;
            }

            String provider = getBestProvider(lm);
            if (TextUtils.isEmpty(provider)) {
                return;
            }

            mActivated = true;
            // Defaults are a 1000 ms minimum interval and a 1 m minimum distance when the JSON
            // leaves them out.
            lm.requestLocationUpdates(provider, root.optInt("minTime", 1000), root.optInt("minDistance", 1), listener);
            Log.info(TAG, "[requestLocationUpdates] provider=" + provider);

            // The cached fix is pushed straight away so the listener does not wait for the first
            // update; it can be null when the provider has no fix yet.
            Location lastKnownLocation = lm.getLastKnownLocation(provider);
            listener.onLocationChanged(lastKnownLocation);
        } else if ("close".equals(event)) {
            // Updates stop only when the sender reports no remaining activations (0 or absent); a
            // positive count keeps them running.
            if (acs_activated <= 0) {
                release(listener);
            } else {
                Log.info(TAG, "[close] activated=" + acs_activated);
            }
        }
    }

    public static boolean hasGpsPermission() {
        return AppMain.hasPermission(AppMain.getLocationPermissions());
    }

    /**
     * Builds a six-float base-station record from telephony, logs the cell classes it looked at,
     * and sends the record through AcsInputEx. It does nothing without a network operator code or
     * fine location permission.
     */
    public static void onBaseStationInfo() {
        TelephonyManager tm = AppMain.getTelephonyManager();
        String networkOperator = tm.getNetworkOperator();
        if (!TextUtils.isEmpty(networkOperator) && AppMain.hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            int phoneType = tm.getPhoneType();
            CellLocation cellLocation = tm.getCellLocation();
            StringBuilder ls = new StringBuilder();
            ls.append("phoneType:");
            ls.append(phoneType);
            ls.append(", ");
            // Telephony may have no cell location (no service), and no cell list either.
            ls.append(cellLocation == null ? null : cellLocation.getClass().getSimpleName());

            // Slots: [0] type marker, [1] MCC, [2] MNC, [3] LAC/TAC/system id, [4] cell id/network
            // id, [5] base station id or NR cell id.
            float[] data = new float[6];
            data[0] = (float)phoneType;
            // The operator string is the MCC (first three digits) followed by the MNC; for example
            // "31026" gives 310 and 26.
            data[1] = Integer.valueOf(networkOperator.substring(0, 3)).intValue();
            data[2] = Integer.valueOf(networkOperator.substring(3)).intValue();

            List<CellInfo> allCellInfo = tm.getAllCellInfo();
            for (CellInfo ci : allCellInfo == null ? Collections.<CellInfo>emptyList() : allCellInfo) {
                // The check sits at the top of the loop, so the first registered cell that fills
                // slots 3 and 4 with positive values wins and later cells are not read.
                if (validBsInfo(data)) {
                    break;
                }

                // Neighbour cells are skipped; only the cell the device is registered on describes
                // its own location.
                if (!ci.isRegistered()) {
                    continue;
                }
                ls.append(", ");
                ls.append(ci.getClass().getSimpleName());
                if (ci instanceof CellInfoGsm) {
                    CellIdentityGsm cig = ((CellInfoGsm)ci).getCellIdentity();
                    data[0] = 1.0f;
                    data[1] = cig.getMcc();
                    data[2] = cig.getMnc();
                    data[3] = cig.getLac();
                    data[4] = cig.getCid();
                    continue;
                }
                else if (ci instanceof CellInfoCdma) {
                    CellIdentityCdma cic = ((CellInfoCdma)ci).getCellIdentity();
                    // For CDMA, MCC and MNC stay as parsed from the operator string, and slots 3
                    // to 5 take the system, network and base station ids.
                    data[0] = 2.0f;
                    data[3] = cic.getSystemId();
                    data[4] = cic.getNetworkId();
                    data[5] = cic.getBasestationId();
                    continue;
                }
                else if (ci instanceof CellInfoLte) {
                    CellIdentityLte cil = ((CellInfoLte)ci).getCellIdentity();
                    data[0] = 1.0f;
                    data[1] = cil.getMcc();
                    data[2] = cil.getMnc();
                    data[3] = cil.getTac();
                    data[4] = cil.getCi();
                    continue;
                }
                else if (ci instanceof CellInfoWcdma) {
                    CellIdentityWcdma ciw = ((CellInfoWcdma)ci).getCellIdentity();
                    data[0] = 1.0f;
                    data[1] = ciw.getMcc();
                    data[2] = ciw.getMnc();
                    data[3] = ciw.getLac();
                    data[4] = ciw.getCid();
                    continue;
                }
                else if (Build.VERSION.SDK_INT >= 29 && ci instanceof CellInfoNr) {
                    CellIdentityNr cin = (CellIdentityNr)((CellInfoNr)ci).getCellIdentity();
                    data[0] = 1.0f;
                    data[1] = Float.valueOf(cin.getMccString());
                    data[2] = Float.valueOf(cin.getMncString());
                    data[3] = (float)cin.getTac();
                    data[4] = (float)cin.getPci();
                    data[5] = (float)cin.getNci();
                }
            }

            // If no cell from the list gave a positive area and cell id, the record is rebuilt
            // from the legacy CellLocation, using the phone type to choose between the GSM and
            // CDMA layouts.
            if (!validBsInfo(data)) {
                data[0] = phoneType;
                data[1] = Integer.valueOf(networkOperator.substring(0, 3)).intValue();
                data[2] = Integer.valueOf(networkOperator.substring(3)).intValue();
                if (phoneType == TelephonyManager.PHONE_TYPE_GSM && cellLocation != null) {
                    GsmCellLocation gcl = (GsmCellLocation)cellLocation;
                    data[3] = gcl.getLac();
                    data[4] = gcl.getCid();
                }
                else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA && cellLocation != null) {
                    CdmaCellLocation ccl = (CdmaCellLocation)cellLocation;
                    data[3] = ccl.getSystemId();
                    data[4] = ccl.getNetworkId();
                    data[5] = ccl.getBaseStationId();
                }
                ls.append(", ");
                ls.append(cellLocation == null ? null : cellLocation.getClass().getName());
            }

            Log.info(TAG, ls.toString());
            // The first slot, truncated to int, is sent as the event type together with the whole
            // array.
            AcsInputEx.sendBsEvent((int)data[0], data);
        }
    }

    /**
     * Requests updates from the best provider and blocks for up to 5 s until the first fix
     * arrives, so that getLastKnownLocation has a value afterwards. It then removes the listener
     * and logs the elapsed time. Callbacks arrive on the main looper, so this runs on a
     * LightService worker and the wait does not stop their delivery.
     */
    @SuppressLint("MissingPermission")
    private static void requestLocationUpdates(LocationManager lm) {
        final Object lock = new Object();
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                synchronized (lock) {
                    lock.notify();
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };

        long t = SystemClock.uptimeMillis();
        String provider = getBestProvider(lm);
        if (TextUtils.isEmpty(provider)) {
            return;
        }

        lm.requestLocationUpdates(provider, 2000, 10, listener, Looper.getMainLooper());
        synchronized (lock) {
            try {
                // The wait ends on the first onLocationChanged notify or after 5000 ms;
                // interruption is swallowed, and either way the updates are removed below.
                lock.wait(5000);
            } catch (Exception e) {

            }
        }
        Location lastKnownLocation = lm.getLastKnownLocation(provider);
        lm.removeUpdates(listener);
        Log.info(TAG, "t=" + (SystemClock.uptimeMillis() - t) + ", getLastKnownLocation=" + lastKnownLocation);
    }

    /**
     * Starts a background request for a fix only when location permission is held and the best
     * provider has no cached location yet. This fills the cache for later calls to
     * getLastKnownLocation. Any exception is logged, not thrown.
     */
    @SuppressLint("MissingPermission")
    public static void requestLocationUpdatesIfNeeded() {
        if (hasGpsPermission()) {
            try {
                final LocationManager lm = AppMain.getLocationManager();
                if (lm == null) {
                    return;
                }

                String provider = getBestProvider(lm);
                if (TextUtils.isEmpty(provider)) {
                    return;
                }

                Location lastKnownLocation = lm.getLastKnownLocation(provider);
                if (lastKnownLocation == null) {
                    LightService.instance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                requestLocationUpdates(lm);
                            } catch (Exception e) {
                                Log.error(TAG, e.toString());
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                Log.error(TAG, e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * A record counts as usable once both the area code (slot 3) and the cell or network id (slot
     * 4) are positive.
     */
    private static boolean validBsInfo(float[] data) {
        return (data[3] > 0 && data[4] > 0);
    }

    /**
     * With permission, the event runs at once. Without it, only "open" triggers a permission
     * request and runs after permission is granted; "close" and other events are dropped, and a
     * denial does nothing.
     */
    public void handleLocationEvent(final JSONObject root, final LocationListener listener) {
        if (hasGpsPermission()) {
            try {
                handleLocationEventImpl(root, listener);
            } catch (Exception e) {
                Log.error(TAG, e.toString());
                e.printStackTrace();
            }
        } else {
            if ("open".equals(root.optString("event"))) {
                AppMain.checkPermission(new PermissionListener() {
                    @Override
                    public void permissionGranted(String[] permissions) {
                        try {
                            handleLocationEventImpl(root, listener);
                        } catch (Exception e) {
                            Log.error(TAG, e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void permissionDenied(String[] permissions) {

                    }
                }, AppMain.getLocationPermissions());
            }
        }
    }

    /**
     * Clears the flag before removeUpdates, so a repeated call is a no-op.
     */
    public void release(LocationListener listener) {
        if (mActivated) {
            mActivated = false;
            AppMain.getLocationManager().removeUpdates(listener);
            Log.info(TAG, "LocationManager.removeUpdates()");
        }
    }

    /**
     * Re-sends the current cached fix, possibly null, from the provider that is best now; that may
     * differ from the one chosen on "open".
     */
    public void reportLastKnownLocation(LocationListener listener) {
        if (mActivated) {
            LocationManager lm = AppMain.getLocationManager();
            if (lm == null) {
                return;
            }

            String provider = getBestProvider(lm);
            if (TextUtils.isEmpty(provider)) {
                return;
            }

            Location lastKnownLocation = lm.getLastKnownLocation(provider);
            listener.onLocationChanged(lastKnownLocation);
        }
    }

    /**
     * Returns null when there is no LocationManager, no enabled matching provider, or an exception
     * such as a missing permission.
     */
    public static Location getLastKnownLocation() {
        try {
            LocationManager lm = AppMain.getLocationManager();
            if (lm != null) {
                String provider = getBestProvider(lm);
                if (!TextUtils.isEmpty(provider)) {
                    return lm.getLastKnownLocation(provider);
                }
            }
        } catch (Exception e) {
            Log.error(TAG, e.toString());
            e.printStackTrace();
        }

        return null;
    }
}
