/*
 * Uploads performance logs to object storage. The constructor records session parameters, then
 * switches video perf logging to mode 2 when all of them are present. obsUpload takes each
 * finished .txt log and, on a background service, first uploads an info.json describing the
 * session and its consumer and producer config, until that succeeds once. It then zips the log and
 * uploads the zip. Every object key shares one prefix built from member, date, box id, time,
 * package, device type and token, and the temporary json and zip files are deleted after each
 * attempt.
 */
package com.cylara.acsdk.perflog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cylara.acsdk.AppMain;
import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.IPlayerEx;
import com.cylara.utils.FileHelper;
import com.cylara.utils.LightService;
import com.cylara.utils.Log;
import com.cylara.utils.Zipper;
import com.sq.sdk.cloudgame.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public final class PerflogUploader {
    public static final String TAG = "PerflogUploader";

    public final Context mContext;
    /**
     * Set only after info.json has uploaded; until then each obsUpload retries the json first, and
     * no zip is sent.
     */
    public boolean started;
    /**
     * Date and time are taken once at construction, so every upload from this instance lands under
     * the same folder.
     */
    public String date;
    public final Zipper zipper = new Zipper();
    public String time;
    public String obsInfoUrl;
    public String devType;
    public String accessToken;
    public String memberId;
    public String pkg;
    public String token;
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH-mm-ss");

    public PerflogUploader(Context context, Bundle params) {
        mContext = context;
        date = DATE_FORMAT.format(new Date());
        time = TIME_FORMAT.format(new Date());
        devType = context.getString(R.string.devType);
        memberId = params.getString("memberId");
        accessToken = params.getString("accessToken");
        pkg = params.getString("pkgs");
        token = params.getString("token");
        obsInfoUrl = params.getString("obsInfoUrl");

        // When parameters are incomplete, mode 2 is turned off only if the configured value is
        // negative and the current mode is 2.
        if (valid()) {
            IPlayerEx.enableVideoPerf(2);
        } else if (AppMain.getConfig().getPlayer().enableVideoPerf < 0 &&
                2 == IPlayerEx.enableVideoPerf()) {
            IPlayerEx.enableVideoPerf(0);
        }
    }

    /**
     * Builds an object-key prefix rather than a directory:
     * "perf_log/<memberId>/<date>/<boxId>/<time>/<pkg>/<devType>/<token>/". The trailing slash
     * lets a file name be appended. It throws if there is no box id.
     */
    private String mkdir() {
        String boxId = IPlayerEx.boxid();
        if (TextUtils.isEmpty(boxId))
            throw new RuntimeException("Invalid @boxid");

        return new StringBuilder()
                .append("perf_log/")
                .append(memberId).append("/")
                .append(date).append("/")
                .append(boxId).append("/")
                .append(time).append("/")
                .append(pkg).append("/")
                .append(devType).append("/")
                .append(token).append("/")
                .toString();
    }

    private boolean obsUploadJson(Context context) {
        File json = new File(context.getCacheDir(), "info.json");
        boolean uploaded = false;
        try {
            // If either native string lacks its "consumer" or "producer" object, the exception is
            // caught and the method returns false.
            JSONObject consumer = new JSONObject(AcsConfigEx.nativeMakeConsumer());
            JSONObject producer = new JSONObject(AcsConfigEx.nativeGetPushProducer());
            JSONObject info = new JSONObject();

            info.put("memberId", memberId);
            info.put("pkg", pkg);
            info.put("devType", devType);
            info.put("token", token);
            info.put("consumer", consumer.getJSONObject("consumer"));
            info.put("producer", producer.getJSONObject("producer"));
            // Any stale file is removed before writing, and the finally block removes the new one
            // after the upload.
            json.delete();
            FileHelper.writeJson(json, info);

            // An exception from mkdir is caught here too and results in false.
            uploaded = OBSHelper.upload(obsInfoUrl, accessToken, mkdir() + "info.json", json);
        } catch (Exception e) {
            Log.error(TAG, e.toString());
            e.printStackTrace();
        } finally {
            json.delete();
            Log.info(TAG, "obsUpload(" + "info.json" + ") = " + uploaded);
        }

        return uploaded;
    }

    /**
     * Unlike the json path, there is no catch here, so an exception from mkdir reaches the
     * background task, though the zip is still deleted in finally.
     */
    private boolean obsUploadZip(File zip, String objKey) {
        boolean uploaded = false;
        try {
            uploaded = OBSHelper.upload(obsInfoUrl, accessToken, mkdir() + objKey, zip);
            return uploaded;
        } finally {
            zip.delete();
            Log.info(TAG, "obsUpload(" + objKey + ") = " + uploaded);
        }
    }

    private boolean valid() {
        return !TextUtils.isEmpty(memberId) &&
                !TextUtils.isEmpty(accessToken) &&
                !TextUtils.isEmpty(pkg) &&
                !TextUtils.isEmpty(token) &&
                !TextUtils.isEmpty(obsInfoUrl);
    }

    public void obsUpload(File txtFile) {
        final String fileName = txtFile.getName();
        if (valid() && fileName.endsWith(".txt")) {
            // For example, logs/perf_1.txt becomes logs/perf_1.zip in the same folder; replace
            // changes every ".txt" in the name, not just the suffix.
            final File zip = new File(txtFile.getParent(), fileName.replace(".txt", ".zip"));

            LightService.instance().execute(() -> {
                if (!started)
                    started = obsUploadJson(mContext);

                // The zip is uploaded only once the json is in and zipping succeeds; the .txt
                // itself is not deleted here.
                if (started && zipper.zip(txtFile, zip)) {
                    obsUploadZip(zip, zip.getName());
                }
            });
        }
    }
}
