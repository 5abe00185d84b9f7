/*
 * Labels the device's mobile operator by matching the SIM operator code against three fixed code
 * lists, using a caller-supplied fallback. getNetWorkType reports Wi-Fi, other connected networks
 * or no connection. getSimOperatorName uses it first: on Wi-Fi it returns the fallback without
 * reading the SIM. Otherwise it maps the TelephonyManager code to "CMCC", "CUCC" or "CTCC", and an
 * unmatched code gives the fallback, or "CMCC" when the fallback is empty.
 */
package com.zallevan.client.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * CMCC 中国移动
 * CUCC 中国联通
 * CTCC 中国电信
 *
 */
public class SimOperatorTool  {

    private static final String TAG = "SimOperatorTool";
    /**
     * Each list holds the SIM operator codes that map to one returned label, matched by exact
     * string equality.
     */
    private static final List<String> CHINA_MOBILE = new ArrayList<String>(){
        {
            add("46000");
            add("46002");
            add("46004");
            add("46007");
        }
    };

    private static final List<String> CHINA_UNICOM = new ArrayList<String>(){
        {
            add("46001");
            add("46006");
            add("46009");
        }
    };

    private static final List<String> CHINA_TELECOM = new ArrayList<String>(){
        {
            add("46003");
            add("46005");
            add("46011");
        }
    };

    public static final int NETWORK_TYPE_INVALID = 0;

    public static final int NETWORK_TYPE_MOBILE = 1;

    public static final int NETWORK_TYPE_WIFI = 3;


    /**
     * Returns 0 when there is no active network or it is not connected, 3 for a type name equal to
     * "WIFI" ignoring case, and 1 for any other connected type.
     */
    public static int getNetWorkType(Context context) {
        int netWorkType = NETWORK_TYPE_INVALID;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            String type = networkInfo.getTypeName();
            if (type.equalsIgnoreCase("WIFI")) {
                netWorkType = NETWORK_TYPE_WIFI;
            } else {
                // 非WIFI的连接一律按移动网络处理
                type.equalsIgnoreCase("MOBILE");
                netWorkType = NETWORK_TYPE_MOBILE;
            }
        }
        return netWorkType;
    }

    public static String getSimOperatorName(Context context,String simOperatorName) {
        // On Wi-Fi the SIM is never queried, so the result depends only on the supplied fallback.
        if(getNetWorkType(context) == NETWORK_TYPE_WIFI){
            Log.d(TAG, " ======NETWORK_TYPE_WIFI return default ======  "+simOperatorName);
            return TextUtils.isEmpty(simOperatorName) ? "CMCC" :simOperatorName;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator= telephonyManager.getSimOperator();
        int simState= telephonyManager.getSimState();
        Log.d(TAG," getSimOperatorName simState == "+simState+ " simOperator == "+simOperator
                +" simOperatorName = "+telephonyManager.getSimOperatorName());
        // A SIM that is not ready is only logged; matching goes ahead with whatever code
        // getSimOperator returned.
        if(TelephonyManager.SIM_STATE_NOT_READY == simState ){
            Log.d(TAG," getSimOperatorName SIM_STATE_NOT_READY ");
        }
        if(CHINA_MOBILE.contains(simOperator)){
            return "CMCC";
        }else if(CHINA_UNICOM.contains(simOperator)){
            return  "CUCC";
        }else if(CHINA_TELECOM.contains(simOperator)){
            return "CTCC";
        }
        // Reached for unmatched or empty codes. A null or empty fallback becomes "CMCC".
        return TextUtils.isEmpty(simOperatorName) ? "CMCC" :simOperatorName;
    }


}
