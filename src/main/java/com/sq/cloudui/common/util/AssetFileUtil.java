package com.sq.cloudui.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sq.cloudui.pub.IOUtil;

import java.io.IOException;

public class AssetFileUtil {
    /**
     * The prefix has no trailing slash. It is used both to test paths with startsWith and to strip
     * them by its length.
     */
    public static final String ANDROID_ASSET_PATH_PREFIX = "/android_asset";
    private static final String ANDROID_ASSET_FILE_SCHEME = "file";

    /**
     * 提取assets的路径，比如：file:///android_asset/xxx/x.mp3，解析后为：xxx/x.mp3
     *
     * @param assetFileUrl 本App提供的assets目录下文件的访问地址
     * @return 直接可以从assets目录下去读取文件的路径
     */
    public static String extractAssetPath(Uri assetFileUrl) {
        if (!AssetFileUtil.isAndroidAssetUri(assetFileUrl)) {
            return null;
        }
        String path = assetFileUrl.getPath();
        // startsWith alone would accept /android_assetX/a.txt. This check rejects any path where
        // the character right after the prefix is not a slash. A path equal to /android_asset
        // passes.
        if (path.length() > ANDROID_ASSET_PATH_PREFIX.length() && path.charAt(ANDROID_ASSET_PATH_PREFIX.length()) != '/') {
            return null;
        }
        // For example, /android_asset/xxx/x.mp3 becomes /xxx/x.mp3 and then xxx/x.mp3. A path
        // equal to the prefix becomes an empty string, which is returned as is.
        path = path.substring(ANDROID_ASSET_PATH_PREFIX.length());
        return TextUtils.isEmpty(path)?path:path.startsWith("/") ? path.substring(1) : path;
    }

    /**
     * 获取assets文件的访问链接，比如xxx/x.mp3，返回为：file:///android_asset/xxx/x.mp3
     *
     * @param assetFilePath assets目录下的文件路径
     * @return 本地路径的文件链接
     */
    public static String getAssetFileUrl(String assetFilePath) {
        return ContentResolver.SCHEME_FILE + "://" + ANDROID_ASSET_PATH_PREFIX + "/" + assetFilePath;
    }

    /**
     * uri是否来自assets文件夹下的文件
     *
     * @param uri 访问的uri
     * @return true：匹配由App自动输出的assets网页（本App输出的assets文件地址可理解为 文件地址镜像地址），
     * 为true时 AssetManager 可访问该路径；
     * 即 file:///android_asset/build/android/index.html
     */
    public static boolean isAndroidAssetUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        String path = uri.getPath();
        // The path must start with the prefix with matching case, whereas the scheme may be in any
        // case.
        return !TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(path)
                && ANDROID_ASSET_FILE_SCHEME.equalsIgnoreCase(scheme) && path.startsWith(ANDROID_ASSET_PATH_PREFIX);
    }

    /**
     * The path goes to AssetManager.open unchanged, relative to the assets root, with no URI
     * parsing. An empty path or a failed open gives null.
     */
    public static String readAssetTextByPath(Context context, String assetFilePath) {
        if (TextUtils.isEmpty(assetFilePath)) {
            return null;
        }
        try {
            return IOUtil.readToString(context.getAssets().open(assetFilePath));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取本App提供的位于assets目录下的文本；
     *
     * @param context      context
     * @param assetFileUrl 文件访问链接，该文件由本App提供。
     *                     <li>访问：file:///android_asset/资源路径</li>
     *                     <li>文件位置：在assets目录下</li>
     * @return null：uri无效或无记录
     */
    public static String readAssetTextByUri(Context context, Uri assetFileUrl) {
        if (assetFileUrl == null) {
            return null;
        }
        if (!AssetFileUtil.isAndroidAssetUri(assetFileUrl)) {
            return null;
        }
        try {
            // Drops the "/android_asset/" prefix:
            // "/android_asset/build/android/index.html" becomes "build/android/index.html".
            String assetPath = extractAssetPath(assetFileUrl);
            if (TextUtils.isEmpty(assetPath)) {
                return null;
            }
            return IOUtil.readToString(context.getAssets().open(assetPath));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
