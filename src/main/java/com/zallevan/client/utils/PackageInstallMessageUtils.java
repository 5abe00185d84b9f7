/*
 * Sorts Android package install result messages into cases. getInstallFailedCode finds which known
 * install code appears anywhere in a message. isCloudNoSpaceEnough looks for the "No space left on
 * device" text. wrongApkFile asks whether the message equals one of the codes that point to a
 * faulty package or a device mismatch.
 */
package com.zallevan.client.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PackageInstallMessageUtils {

    /**
     * Order matters: getInstallFailedCode returns the first entry found, and INSTALL_SUCCEEDED is
     * checked first. The list holds 45 codes, including the success code.
     */
    private static final List<String> INSTALL_FAILED_MESSAGE_LIST = new ArrayList<String>() {
        {
            add("INSTALL_SUCCEEDED");
            add("INSTALL_FAILED_ALREADY_EXISTS");
            add("INSTALL_FAILED_INVALID_APK");
            add("INSTALL_FAILED_INVALID_URI");
            add("INSTALL_FAILED_INSUFFICIENT_STORAGE");
            add("INSTALL_FAILED_DUPLICATE_PACKAGE");
            add("INSTALL_FAILED_NO_SHARED_USER");
            add("INSTALL_FAILED_UPDATE_INCOMPATIBLE");
            add("INSTALL_FAILED_SHARED_USER_INCOMPATIBLE");
            add("INSTALL_FAILED_MISSING_SHARED_LIBRARY");
            add("INSTALL_FAILED_REPLACE_COULDNT_DELETE");
            add("INSTALL_FAILED_DEXOPT");
            add("INSTALL_FAILED_OLDER_SDK");
            add("INSTALL_FAILED_CONFLICTING_PROVIDER");
            add("INSTALL_FAILED_NEWER_SDK");
            add("INSTALL_FAILED_TEST_ONLY");
            add("INSTALL_FAILED_CPU_ABI_INCOMPATIBLE");
            add("INSTALL_FAILED_MISSING_FEATURE");
            add("INSTALL_FAILED_CONTAINER_ERROR");
            add("INSTALL_FAILED_INVALID_INSTALL_LOCATION");
            add("INSTALL_FAILED_MEDIA_UNAVAILABLE");
            add("INSTALL_FAILED_VERIFICATION_TIMEOUT");
            add("INSTALL_FAILED_VERIFICATION_FAILURE");
            add("INSTALL_FAILED_PACKAGE_CHANGED");
            add("INSTALL_FAILED_UID_CHANGED");
            add("INSTALL_FAILED_VERSION_DOWNGRADE");
            add("INSTALL_PARSE_FAILED_NOT_APK");
            add("INSTALL_PARSE_FAILED_BAD_MANIFEST");
            add("INSTALL_PARSE_FAILED_UNEXPECTED_EXCEPTION");
            add("INSTALL_PARSE_FAILED_NO_CERTIFICATES");
            add("INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES");
            add("INSTALL_PARSE_FAILED_CERTIFICATE_ENCODING");
            add("INSTALL_PARSE_FAILED_BAD_PACKAGE_NAME");
            add("INSTALL_PARSE_FAILED_BAD_SHARED_USER_ID");
            add("INSTALL_PARSE_FAILED_MANIFEST_MALFORMED");
            add("INSTALL_PARSE_FAILED_MANIFEST_EMPTY");
            add("INSTALL_FAILED_INTERNAL_ERROR");
            add("INSTALL_FAILED_USER_RESTRICTED");
            add("INSTALL_FAILED_DUPLICATE_PERMISSION");
            add("INSTALL_FAILED_NO_MATCHING_ABIS");
            add("INSTALL_FAILED_ABORTED");
            add("INSTALL_FAILED_BAD_DEX_METADATA");
            add("INSTALL_FAILED_MISSING_SPLIT");
            add("INSTALL_FAILED_BAD_SIGNATURE");
            add("INSTALL_FAILED_WRONG_INSTALLED_VERSION");
        }
    };

    public static String getInstallFailedCode(String message) {
        // Matching is by substring, so "Failure [INSTALL_FAILED_OLDER_SDK: ...]" returns
        // "INSTALL_FAILED_OLDER_SDK". A message containing none of the codes, or an empty one,
        // returns an empty string.
        for (String code : INSTALL_FAILED_MESSAGE_LIST) {
            if (message.contains(code)) {
                return code;
            }
        }
        return "";
    }

    public static boolean isCloudNoSpaceEnough(String message) {
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        // Matches the text anywhere in the message, and the case must match. An empty or null
        // message returns false first.
        return message.contains("No space left on device");
    }

    /**
     * Holds 34 of the 45 codes from the list above. It leaves out the success code and cases such
     * as already exists, insufficient storage, duplicate package, update incompatible, conflicting
     * provider, media unavailable, verification timeout or failure, user restricted and aborted.
     */
    private static final List<String> INSTALL_FAILED_WRONG_APK_MESSAGE_LIST = new ArrayList<String>() {
        {
            add("INSTALL_FAILED_INVALID_APK");
            add("INSTALL_FAILED_INVALID_URI");
            add("INSTALL_FAILED_NO_SHARED_USER");
            add("INSTALL_FAILED_SHARED_USER_INCOMPATIBLE");
            add("INSTALL_FAILED_MISSING_SHARED_LIBRARY");
            add("INSTALL_FAILED_REPLACE_COULDNT_DELETE");
            add("INSTALL_FAILED_DEXOPT");
            add("INSTALL_FAILED_OLDER_SDK");
            add("INSTALL_FAILED_NEWER_SDK");
            add("INSTALL_FAILED_TEST_ONLY");
            add("INSTALL_FAILED_CPU_ABI_INCOMPATIBLE");
            add("INSTALL_FAILED_MISSING_FEATURE");
            add("INSTALL_FAILED_CONTAINER_ERROR");
            add("INSTALL_FAILED_INVALID_INSTALL_LOCATION");
            add("INSTALL_FAILED_PACKAGE_CHANGED");
            add("INSTALL_FAILED_UID_CHANGED");
            add("INSTALL_FAILED_VERSION_DOWNGRADE");
            add("INSTALL_PARSE_FAILED_NOT_APK");
            add("INSTALL_PARSE_FAILED_BAD_MANIFEST");
            add("INSTALL_PARSE_FAILED_UNEXPECTED_EXCEPTION");
            add("INSTALL_PARSE_FAILED_NO_CERTIFICATES");
            add("INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES");
            add("INSTALL_PARSE_FAILED_CERTIFICATE_ENCODING");
            add("INSTALL_PARSE_FAILED_BAD_PACKAGE_NAME");
            add("INSTALL_PARSE_FAILED_BAD_SHARED_USER_ID");
            add("INSTALL_PARSE_FAILED_MANIFEST_MALFORMED");
            add("INSTALL_PARSE_FAILED_MANIFEST_EMPTY");
            add("INSTALL_FAILED_INTERNAL_ERROR");
            add("INSTALL_FAILED_DUPLICATE_PERMISSION");
            add("INSTALL_FAILED_NO_MATCHING_ABIS");
            add("INSTALL_FAILED_BAD_DEX_METADATA");
            add("INSTALL_FAILED_MISSING_SPLIT");
            add("INSTALL_FAILED_BAD_SIGNATURE");
            add("INSTALL_FAILED_WRONG_INSTALLED_VERSION");
        }
    };


    public static boolean wrongApkFile(String message) {
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        // List.contains uses equals, so the whole message must be one code exactly. "Failure
        // [INSTALL_FAILED_INVALID_APK]" returns false, while "INSTALL_FAILED_INVALID_APK" alone
        // returns true.
        return INSTALL_FAILED_WRONG_APK_MESSAGE_LIST.contains(message);
    }
}
