/*
 * Binds each client-token request operation to its own endpoint: every override except recycle
 * reads an endpoint name from the app's string resources and hands it, with the caller's
 * arguments, to the inherited overload that does the work. The class declares no state of its own
 * and writes only inherited fields, mAutoStreamStart in autoStream and mBundle in
 * notifyScreenshot. A few calls pass a literal 0 as the last argument of the inherited overload.
 * notifyScreenshot is the one method with its own logic: it swaps in an auth token before the
 * request when the bundle calls for it.
 */
package com.zallevan.client.request;

import android.content.Context;
import android.os.Bundle;

import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.Log;
import com.sq.sdk.cloudgame.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class AcsClientTokenPlayerRequest extends AcsPlayerRequest {
    private static final String TAG = "AcsClientTokenPlayerRequest";
    @Override
    public void autoStream(Context context) throws AcsPlayerException, IOException, InterruptedException, JSONException {
        // Stamped before the endpoint lookup and the inherited call, so elapsed time measured from
        // this field includes both.
        mAutoStreamStart = System.currentTimeMillis();
        Log.info(TAG,"autoStream start  = "+mAutoStreamStart);
        // Passes 0 for the inherited overload's final int argument, as openStreaming,
        // getBackupSate and getObsTmpUrl also do.
        autoStream(context, context.getString(R.string.api_client_token_start),0);
    }

    @Override
    public boolean openStreaming(Context context, String deviceId,String dataTags) throws AcsPlayerException, IOException, InterruptedException, JSONException {
        return openStreaming(context, deviceId,dataTags, context.getString(R.string.api_client_token_open_streaming),0);
    }

    @Override
    public boolean countermandCtrl(Context context, String deviceId,String userId) {
        return countermandCtrl(context, context.getString(R.string.api_client_countermand_ctrl), deviceId,userId);
    }

    @Override
    public boolean grantCtrl(Context context, String deviceId,String userId) {
        return grantCtrl(context, context.getString(R.string.api_client_grant_ctrl), deviceId,userId);
    }

    @Override
    public boolean acquireCtrl(Context context, String deviceId,String userId,String reason) {
        return acquireCtrl(context, context.getString(R.string.api_client_acquire_ctr), deviceId,userId,reason);
    }

    @Override
    public boolean auditCtrl(Context context, String deviceId,String userId, int auditCode,String reason) {
        return auditCtrl(context, context.getString(R.string.api_client_ctrl_audit), deviceId,userId, auditCode,reason);
    }

    @Override
    public boolean kickUser(Context context, String userId) {
        return kickUser(context,context.getString(R.string.api_client_kick_user), userId);
    }

    @Override
    public boolean kickAllUsers(Context context) {
        return kickAllUsers(context,context.getString(R.string.api_client_kick_all_users));
    }

    @Override
    public void join(Context context) throws AcsPlayerException, JSONException {
        join(context, context.getString(R.string.api_client_token_join));
    }
    @Override
    public boolean getBackupSate(Context context, String userId, Bundle bundle) throws UnsupportedEncodingException, InterruptedException, JSONException {
        return getBackupSate(context,userId, bundle,context.getString(R.string.api_client_token_state_query),0);
    }

    @Override
    public boolean batchStorage(Context context, String userId, Bundle bundle) throws JSONException {
        return batchStorage(context,userId,context.getString(R.string.api_client_token_batchStorage), bundle);
    }
    @Override
    public String getDownloadUrl(Context context, Bundle bundle) throws AcsPlayerException {
        return getDownloadUrl(context,context.getString(R.string.api_client_token_download_backup_files),bundle);
    }

    @Override
    public String getPlayerLicenseVerify(Context context, Bundle bundle) throws UnsupportedEncodingException, JSONException {
        // Unlike most endpoints here, this one comes from a resource without the client prefix,
        // api_check_token_reconnect, and the call names super explicitly.
        return super.getPlayerLicenseVerify(context,context.getString(R.string.api_check_token_reconnect), bundle);
    }

    @Override
    public boolean recordNewCodec(Context context) {
        return recordNewCodec(context,context.getString(R.string.api_client_token_record_codec));
    }

    @Override
    public String getProfileLastCodec(Context context, String phoneId) {
        return getProfileLastCodec(context,phoneId,context.getString(R.string.api_client_token_last_profile_codec));
    }

    @Override
    public boolean downloadProfile(Context context, String deviceId) {
        return downloadProfile(context,deviceId,context.getString(R.string.api_client_token_get_profile));
    }

    @Override
    public boolean checkSupportDecOptimization(Context context) {
        return checkSupportDecOptimization(context,context.getString(R.string.api_client_token_device_check_support_dec_optimization));
    }

    @Override
    public String installApk(Context context, String fileName) {
        return super.installApk(context,context.getString(R.string.api_client_token_install_apk),fileName);
    }

    @Override
    public void getAsyncAutoStreamResult(Context context, Bundle bundle,String userId, int count) throws AcsPlayerException, IOException, InterruptedException, JSONException {
        // The caller's count passes through unchanged, unlike the methods that pass a fixed 0.
        getAsyncAutoStreamResult(context, bundle, userId,context.getString(R.string.api_client_token_device_get_asyn_autostream), count);
    }

    @Override
    public String setAFKTime(Context context, Bundle bundle) {
        return setAFKTime(context,bundle,context.getString(R.string.api_client_token_device_set_afk_time));
    }

    @Override
    public String getObsTmpUrl(Context context, String fileName) throws InterruptedException {
        return super.getObsTmpUrl(context, context.getString(R.string.api_client_token_get_osb_tmp_url), fileName,0);
    }

    @Override
    public String reboot(Context context, String deviceId) {
        // Only the exact value "telribex" selects the reboot endpoint; any other cloud type,
        // including null, selects restart.
        return super.reboot(context,context.getString("telribex".equals(CloudAppClientInternal.sCloudType)? R.string.api_client_token_reboot:R.string.api_client_token_restart));
    }

    @Override
    public String notifyScreenshot(Context context, Bundle bundle) {
        // The token swap happens only when Utils.checkUseAuthToken accepts the bundle; otherwise
        // the caller's bundle goes to the request untouched.
        if(Utils.checkUseAuthToken(bundle)){
            try {
                // The caller's token is saved into the shared mBundle under originalAccessToken
                // before getAuthToken runs, so it is already in place during that call.
                mBundle.putString("originalAccessToken", bundle.getString("accessToken"));
                getAuthToken(context);
                // After getAuthToken, the accessToken and secretKey now held in mBundle overwrite
                // the caller's bundle in place, so the caller also sees the replaced values.
                bundle.putString("accessToken", mBundle.getString("accessToken"));
                bundle.putString("secretKey", mBundle.getString("secretKey"));
            } catch (Exception e) {
                Log.info(TAG,"notifyScreenshot exception");
                e.printStackTrace();
                // Any exception in this block logs and returns null without sending the screenshot
                // request; if getAuthToken is what throws, the caller's bundle has not yet been
                // changed.
                return null;
            }
        }
        return notifyScreenshot(context, bundle,context.getString(R.string.api_client_token_screenshot));
    }

    @Override
    public void recycle() {

    }

}
