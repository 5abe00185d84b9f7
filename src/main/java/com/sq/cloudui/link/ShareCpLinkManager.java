/*
 * Recognises and builds share links whose path is PATH. isShareLink matches the path exactly, or
 * after dropping one extra leading slash. Builder assembles an https URI on the authority taken
 * from AppConst.getHost, with the user phone id under "u" and the master id under "m".
 */
package com.sq.cloudui.link;

import android.net.Uri;
import android.text.TextUtils;

import com.sq.cloudui.AppConst;

public class ShareCpLinkManager {
    public static final String QUERY_MASTER_ID = "m";
    public static final String QUERY_USER_PHONE_ID = "u";
    public static String PATH = "/fastcloud_h5/share.html";

    public static boolean isShareLink(Uri uri) {
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) return false;
        if (PATH.equals(path)) return true;
        // Example: "//fastcloud_h5/share.html" loses one slash and matches, while
        // "///fastcloud_h5/share.html" still has "//" after that and fails.
        if (path.startsWith("//")) {
            path = path.substring(1);
            if (PATH.equals(path)) return true;
        }
        return false;
    }

    public static Builder newLink() {
        return new Builder();
    }

    public static class Builder {
        private String userPhoneId, masterUserId;

        public Builder setUserPhoneId(String id) {
            this.userPhoneId = id;
            return this;
        }

        public Builder setMasterUserId(String id) {
            this.masterUserId = id;
            return this;
        }

        public Uri create() {
            // Only the authority of the configured host is kept; its scheme and any path are
            // replaced by "https" and PATH.
            Uri uri  = Uri.parse(AppConst.getHost());
            return new Uri.Builder()
                    .scheme("https")
                    .authority(uri.getAuthority())
                    .path(PATH)
                    .appendQueryParameter(QUERY_USER_PHONE_ID, userPhoneId)
                    .appendQueryParameter(QUERY_MASTER_ID, masterUserId)
                    .build();
        }
    }

}
