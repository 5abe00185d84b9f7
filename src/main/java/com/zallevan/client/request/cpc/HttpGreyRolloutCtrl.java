/*
 * Adds tracing and grey-rollout headers to outgoing requests, based on gray flags stored from the
 * last response. setResponseGreyRollout copies a response's gray enable flag, version, tag and
 * trace ids into a static map. setRequestGreyRollout reads that map to tag the next request "gray"
 * or "normal" and to send back the gray version. Until a response carrying the enable flag has
 * been stored, every request is tagged normal.
 */
package com.zallevan.client.request.cpc;

import android.os.Build;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class HttpGreyRolloutCtrl {
    private static final  String TAG = "HttpGreyRolloutCtrl";
    public enum RequestTag{
        NORMAL,GRAY
    }
    /**
     * Shared static state holding values from the latest response that carried the gray-enable
     * header, keyed by header name.
     */
    private static Map<String,String> mLocalGreyRolloutHeaderMaps = new HashMap<>();
    /**
     * A null map is replaced by a new one; otherwise the given map itself is filled and returned.
     * The request is tagged gray only when the stored enable value is exactly "true".
     */
    public static Map<String,String> setRequestGreyRollout( Map<String ,String > requestMaps ,String traceId  ){

        if(null == requestMaps){
            requestMaps = new HashMap<>();
        }
        RequestTag currentTag = RequestTag.NORMAL;
        if(mLocalGreyRolloutHeaderMaps.size() >0){
            // previous response
            String  grayEnable = mLocalGreyRolloutHeaderMaps.get("cp-response-gray-enable");
            if(!TextUtils.isEmpty(grayEnable) && "true".equals(grayEnable)){
                currentTag = RequestTag.GRAY;
            }
        }
        // The version header is added only when the stored version is non-empty.
        if(currentTag == RequestTag.GRAY){
            String currentVersion  = mLocalGreyRolloutHeaderMaps.get("cp-response-gray-version");
            if(!TextUtils.isEmpty(currentVersion)){
                requestMaps.put("cp-request-gray-version", mLocalGreyRolloutHeaderMaps.get("cp-response-gray-version"));
            }
        }
        // current request tag (normal  or  gray )
        requestMaps.put("cp-request-tag",  currentTag == RequestTag.NORMAL ? "normal" : "gray");
        //current process issued  request process id
        requestMaps.put("cp-request-traceprocessid",  CloudAppClient.sTraceIdProcess);
        // current request id
        requestMaps.put("cp-request-traceid",  traceId);
        // ip
        requestMaps.put("cp-request-ip",  Utils.getPublicIpAddress());
        // device model
        requestMaps.put("cp-request-os",  android.os.Build.MODEL);
        // build id
        requestMaps.put("cp-request-hid",  android.os.Build.ID);

        requestMaps.put("cp-request-sdk-version",  CloudAppClient.mSdkVersion);

        requestMaps.put("cp-request-sdk-version-fix-patch",  CloudAppClient.mSdkFixPatchVersion);

        return requestMaps;
    }

    /**
     * Does nothing unless the gray-enable header is present, so a response without it keeps the
     * earlier state. Boolean.valueOf ignores case: "TRUE" is stored as "true", while "yes" is
     * stored as "false". The other four values are overwritten even when absent, and are then
     * stored as null.
     */
    public static void setResponseGreyRollout(Map<String, String> requestMaps ){
        if(null == requestMaps){
            return ;
        }
        try {
            String responseTag = requestMaps.get("cp-response-tag");
            String traceId = requestMaps.get("cp-request-traceid");
            String grayEnable = requestMaps.get("cp-response-gray-enable");
            String grayVersion = requestMaps.get("cp-response-gray-version");
            String traceProcessId = requestMaps.get("cp-request-traceprocessid");
            if (!TextUtils.isEmpty(grayEnable)) {
                Boolean haserGray = Boolean.valueOf(grayEnable);
                if (haserGray == true) {
                    mLocalGreyRolloutHeaderMaps.put("cp-response-gray-enable", "true");
                } else {
                    mLocalGreyRolloutHeaderMaps.put("cp-response-gray-enable", "false");
                }
                mLocalGreyRolloutHeaderMaps.put("cp-response-gray-version", grayVersion);
                mLocalGreyRolloutHeaderMaps.put("cp-response-tag",responseTag);
                mLocalGreyRolloutHeaderMaps.put("cp-request-traceid",traceId);
                mLocalGreyRolloutHeaderMaps.put("cp-request-traceprocessid",traceProcessId);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
