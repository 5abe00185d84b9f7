/*
 * Checks the installed APK against an expected SHA-256 hash and version name that are set
 * beforehand through setExpectedVerifyInfo. isAppIntegrityOK gets the APK file path and version
 * name from the package manager, hashes the file, and compares both values. Until both expected
 * values are non-empty, the check is skipped and passes. The expected values live in static
 * fields, so one setting applies to the whole process.
 */
package com.sq.cloudui.secure;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * Description : 发布包检测功能
 */
public class AppIntegrityChecker {
    private static final String TAG = "AppIntegrityChecker";
    private static String mExpectedApkHashCode = "";
    private static String mExpectedApkVersionName = "";

    /**
     * Streams the file through SHA-256 in 8 KB chunks and returns the digest as lowercase hex, two
     * characters per byte and 64 in all; any failure, including a null path, is printed and yields
     * null.
     */
    private static String calculateHash(String filePath) {
        String bytesToHex = null;
        FileInputStream inputStream = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            inputStream = new FileInputStream(filePath);
            byte[] buffer = new byte[8192];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                messageDigest.update(buffer, 0, read);
            }
            byte[] digest = messageDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", Byte.valueOf(b)));
            }
            bytesToHex = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return bytesToHex;
    }

    private static String getApkPath(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String getApkVersion(Context context) {
        try {
            // Unlike getApkPath, a missing package here is rethrown unchecked instead of being
            // returned as null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isAppIntegrityOK(Context context) {
        // If either expected value is empty, nothing has been configured, so the check passes.
        if (TextUtils.isEmpty(mExpectedApkHashCode) || TextUtils.isEmpty(mExpectedApkVersionName)) {
            return true;
        }
        String apkPath = getApkPath(context);
        String apkVersion = getApkVersion(context);
        String calculateHash = calculateHash(apkPath);
        // The hash comparison is exact and case-sensitive, so the expected hash has to be
        // lowercase hex to match; a different version name fails the check even when the hash
        // matches.
        if (calculateHash == null || !calculateHash.equals(mExpectedApkHashCode) || !apkVersion.equals(mExpectedApkVersionName)) {
            Log.i(TAG, "APK verify failed, the file has been modify.");
            return false;
        }
        Log.i(TAG, "APK verify ok \uff0cThe file is complete\u3002");
        return true;
    }

    /**
     * Has to be called before isAppIntegrityOK for the check to run; passing an empty value turns
     * the check off again.
     */
    public static void setExpectedVerifyInfo(String sha256code, String versionName) {
        Log.d(TAG, "setExpectedVerifyInfo " + versionName);
        mExpectedApkHashCode = sha256code;
        mExpectedApkVersionName = versionName;
    }
}
