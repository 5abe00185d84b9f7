/*
 * Loads the SaaS settings JSON from the app's assets into one static SaasConfig, and turns its
 * customer-service text into highlighted spans. reload first checks that the asset exists by
 * listing its parent directory, then reads it to a string. It stores either a parsed config or the
 * shared EMPTY instance, and both init and the first getConfig call go through it. isEnable then
 * tells callers whether a real config was loaded, and parseConsumerTelInfo checks it before
 * reading the static field.
 */
package com.sq.cloudui.saas;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.sq.cloudui.Log;
import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.common.MatchTextResult;
import com.sq.cloudui.common.TextSpan;
import com.sq.cloudui.pub.CollectionUtils;
import com.sq.cloudui.pub.IOUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SaasAssistant {

    private static final String CONFIG_ASSET_PATH = "saas/setting.json";
    private static final String TAG = "saas";
    private static final Pattern PATTERN_CONSUMER_FORMAT = Pattern.compile("#([0-9+ -]+)#");

    private static SaasConfig mSaasConfig;

    private SaasAssistant() {}

    /**
     * Null-tolerant string comparison: two nulls match, and one null against a non-null never
     * does.
     */
    public static boolean isSameAssetName(String name, String needName) {
        return TextUtils.equals(needName, name);
    }


    public static SaasConfig getConfig() {
        if (mSaasConfig == null) {
            reload();
        }
        return mSaasConfig;
    }

    /**
     * assets 目录下是否存在指定的文件。
     *
     * @param assetManager assetManager
     * @param file         指定的文件名。
     */
    private static boolean hasAssetsFile(AssetManager assetManager, String file) {
        if (TextUtils.isEmpty(file)) {
            return false;
        }
        // Splits the path so that "saas/setting.json" lists directory "saas" and looks for
        // "setting.json"; a bare name has no parent, so the assets root is listed instead.
        File f = new File(file);
        String parentDir = f.getParent();
        if (parentDir == null) {
            parentDir = "";
        }
        //检测assets目录中是否含有该文件名
        try {
            String targetName = f.getName();
            return CollectionUtils.hasElement(assetManager.list(parentDir), new AssetNamePredicate(targetName));
        } catch (IOException err) {
            // A listing failure is reported as a missing file rather than propagated.
            return false;
        }
    }

    public static void init() {
        reload();
    }

    public static boolean isEnable() {
        // Compares by identity: only reload's no-content branch assigns EMPTY, so any config built
        // by fromJson, even from text that failed to parse, is a distinct object and counts as
        // enabled.
        return mSaasConfig != null && mSaasConfig != SaasConfig.EMPTY;
    }

    /**
     * 加载配置文件。
     */
    private static String loadProfileFromAsset(AssetManager assetManager) {
        InputStream is = null;
        // Stays empty when the asset is missing or reading fails, which reload treats as no
        // config.
        String result = "";
        try {
            if (hasAssetsFile(assetManager, CONFIG_ASSET_PATH)) {
                is = assetManager.open(CONFIG_ASSET_PATH);
                result = IOUtil.readToString(is);
                Log.d(TAG, " loadProfileFromAsset " + result);
            }
        } catch (IOException e) {
            Log.w(TAG, "loadProfileFromAsset error ");
        } finally {
            IOUtil.closeQuietly(is);
        }
        return result;
    }

    /**
     * Returns null when no real config is loaded. Otherwise it splits the service text at each
     * #...# run of digits, plus signs, spaces and hyphens: "Call #400 123# now" gives one span (5,
     * 14, "400 123"), whose range includes both # marks, and the fragments "Call " and " now".
     */
    public static MatchTextResult parseConsumerTelInfo() {
        if (!isEnable()) {
            return null;
        }
        String customerServiceInfo = mSaasConfig.getCustomerServiceInfo();
        List<TextSpan> spans = new ArrayList<>();
        List<String> contentFrags = new ArrayList<>();
        Matcher m = PATTERN_CONSUMER_FORMAT.matcher(customerServiceInfo);
        int lastIndex = 0;
        while (m.find()) {
            String group = m.group(1);
            int startIndex = m.start();
            int endIndex = m.end();
            // A fragment is added before every match, even an empty one, so "#1##2#" yields the
            // fragments "" and "" for its two spans; trailing text is added below only when it is
            // non-empty.
            if (startIndex >= lastIndex) {
                String pre = customerServiceInfo.substring(lastIndex, startIndex);
                contentFrags.add(pre);
            }
            TextSpan span = new TextSpan(startIndex, endIndex, group);
            spans.add(span);
            lastIndex = endIndex;
        }
        if (lastIndex < customerServiceInfo.length()) {
            String pre = customerServiceInfo.substring(lastIndex);
            contentFrags.add(pre);
        }
        return new MatchTextResult(customerServiceInfo, spans, contentFrags);
    }

    /**
     * Needs the application context to be available; it replaces the cached config on every call,
     * using EMPTY when the asset is missing, empty or unreadable.
     */
    public static void reload() {
        String json = loadProfileFromAsset(SQApplication.getAppContext().getAssets());
        if (!TextUtils.isEmpty(json)) {
            mSaasConfig = SaasConfig.fromJson(json);
        } else {
            mSaasConfig = SaasConfig.EMPTY;
        }
    }
}
