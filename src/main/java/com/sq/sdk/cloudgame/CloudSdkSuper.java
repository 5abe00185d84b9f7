/*
 * Starts hot-fixing on the main thread. It configures HotFixLogger and builds a HotFixInfo for
 * libUnionCloud, then hands it to UnionSdkHotFix after any caller-supplied entries. The built-in
 * listener writes noUpdate, success or fail results to a trace log. When asked, it loads native
 * libraries through VFS, or by redirecting the class loader's native library directory via
 * reflection. saveTraceLog appends one JSON line per result and, except for noUpdate, attaches the
 * report that buildPatchReport builds from patchApiInfo.dat. The static flags isInitOnAppCreate
 * and isLoadedSo record that startup ran and that the native libraries were loaded.
 */
package com.sq.sdk.cloudgame;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cylara.acsdk.vfs.VFS;
import com.cylara.utils.BSLog;
import com.sq.base.UnionSdkBase;
import com.sq.base.pub.UnionSdkHotFix;
import com.sq.sdkhotfix.bean.HotFixInfo;
import com.sq.sdkhotfix.bean.LoadJarType;
import com.sq.sdkhotfix.bean.LoadPatchConfig;
import com.sq.sdkhotfix.consts.SdkHotFixEventCode;
import com.sq.sdkhotfix.listener.IHotFixListener;
import com.sq.sdkhotfix.log.HotFixLogger;

import dalvik.system.PathClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public final class CloudSdkSuper {

    /**
     * Name of the built-in hot-fix entry, and also the folder under the app's files directory that
     * holds the trace log and patchApiInfo.dat.
     */
    public static final String UNION_SDK_CONFIG_NAME = "libUnionCloud";

    /**
     * 手动热修，外部如果有特殊需要，可以调用这个方法，自定义 HotFixInfo
     *
     * @param application  android 应用实例，UnionSdk 在这里初始化
     * @param logLevel     热修的日志等级
     * @param hotFixInfos  自定义的热修配置数据
     */
    public static void startHotFix(final Application application,
                                   int logLevel, final HotFixInfo... hotFixInfos) {

        // Throws before any setup when called off the main thread, leaving isInitOnAppCreate
        // false.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("CloudSdkSuper.onAppCreate() " +
                    "must be called on main thread");
        }else{
            isInitOnAppCreate = true;
        }

        UnionSdkBase.init();

        if (logLevel > 0) {
            // Clamps into Log.VERBOSE..Log.ASSERT (2..7): 1 becomes 2 and 10 becomes 7, while any
            // value of 0 or less turns logging off instead.
            logLevel = Math.min(Log.ASSERT, Math.max(logLevel, Log.VERBOSE));
            HotFixLogger logHandler = HotFixLogger.InstanceHolder.INSTANCE;
            logHandler.logLevel = logLevel;
            logHandler.showLogFlag = true;
        } else {
            HotFixLogger logHandler = HotFixLogger.InstanceHolder.INSTANCE;
            logHandler.showLogFlag = false;
        }

        LoadPatchConfig cloudSdkLoadPatchConfig = new
                LoadPatchConfig(LoadJarType.AUTO, false);
        HotFixInfo cloudSdkHotFixInfo =
                new HotFixInfo(UNION_SDK_CONFIG_NAME, cloudSdkLoadPatchConfig,
                        new IHotFixListener() {

            @Override
            public void onFixed(SdkHotFixEventCode sdkHotFixEventCode, String msg) {
                Log.i("CloudSdkSuper",
                        "onFixed sdkHotFixEventCode: " + sdkHotFixEventCode + " msg: " + msg);
                String logMsg = "";
                boolean needReport = true;
                String reportResult = null;
                // 按事件码的序号区分结果
                switch (sdkHotFixEventCode.ordinal()) {
                    // Cases rely on the enum's declaration order, so reordering SdkHotFixEventCode
                    // changes which result each event produces.
                    case 0:
                        reportResult = "noUpdate";
                        logMsg = "NO_UPDATE msg: " + msg;
                        break;
                    case 1:
                        reportResult = "success";
                        logMsg = "HOT_FIX_SUCCESS msg: " + msg;
                        break;
                    case 2:
                        reportResult = "fail";
                        logMsg = "HOT_FIX_FAIL msg: " + msg;
                        break;
                    // Ordinal 17 only marks the native libraries as loaded; reportResult stays
                    // null, so nothing is written to the trace log.
                    case 17:
                        isLoadedSo = true;
                        break;
                    default:
                        needReport = false;
                        break;
                }
                // Built and logged for every event; for events without a case logMsg is empty, so
                // only the prefix is logged.
                String finalMsg = "SdkHotFixSuper " + UNION_SDK_CONFIG_NAME + " " + logMsg;
                UnionSdkHotFix.logInfo("CloudSdkSuper", finalMsg);
                //上报sdk热更新结果
                if (null != reportResult && needReport) {
                    // Only ordinals 0, 1 and 2 get here.
                    saveTraceLog(application, reportResult, finalMsg);
                }
            }

            @Override
            public boolean onLoadReadySo() {
                BSLog.setup();
                Context context = application;
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                ApplicationInfo oriInfo = context.getApplicationInfo();
                // The ABI comes from the last segment of nativeLibraryDir: ".../lib/arm64" gives
                // "arm64", which starts with "arm" and is replaced by Build.CPU_ABI such as
                // "arm64-v8a", while "x86" is kept as is.
                int pos = oriInfo.nativeLibraryDir.lastIndexOf('/');
                String libCpuAbi = oriInfo.nativeLibraryDir.substring(pos + 1);
                if (libCpuAbi.startsWith("arm")) {
                    libCpuAbi = Build.CPU_ABI;
                }
                UnionSdkHotFix.logInfo(new Object[]{"nativeLibraryDir="
                        + applicationInfo.nativeLibraryDir});
                String origAbi = Build.CPU_ABI;
                int v = Build.VERSION.SDK_INT;
                UnionSdkHotFix.logInfo(new Object[]{"CPU_ABI=" + origAbi + ","
                        + v + "; getLibCpuAbi=" + libCpuAbi});

                // Loaded before any VFS object is created, and outside the try, so a failure here
                // is not handled by the fallback below.
                System.loadLibrary("vfs");
                try {
                    // On API 22 and lower the class loader's native directory is redirected; newer
                    // versions load the three libraries through VFS, and any error there falls
                    // back to the redirect.
                    if (v <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        replaceNativeLibDir(context, libCpuAbi);
                    } else {
                        VFS vfs = new VFS(context, libCpuAbi, VFS.VFS_DAT);
                        vfs.load(getLibPaths(libCpuAbi));
                        vfs.clear();
                    }
                } catch (Throwable e) {
                    UnionSdkHotFix.logError("cp-sqSdkHotfix", e.toString());
                    e.printStackTrace();
                    replaceNativeLibDir(context, libCpuAbi);
                }
                // Returns true even when the fallback path has logged an error.
                return true;
            }
        });

        // With no custom entries only the built-in one is started.
        if (hotFixInfos == null || hotFixInfos.length == 0) {
            UnionSdkHotFix.logInfo("CloudSdkSuper", "CloudSdkSuper.onAppCreate() " +
                    "hotFixInfos is null, use default config.");
            UnionSdkHotFix.start(application, new HotFixInfo[]{cloudSdkHotFixInfo});
        } else {
            UnionSdkHotFix.logInfo("CloudSdkSuper", "CloudSdkSuper.onAppCreate() " +
                    "hotFixInfos is not null, " +
                    Arrays.toString(hotFixInfos));

            // Custom entries keep their order and the built-in one goes last: two given entries
            // give a three-element array with the built-in entry at index 2.
            HotFixInfo[] newHotFixInfos = new HotFixInfo[hotFixInfos.length + 1];
            System.arraycopy(hotFixInfos, 0, newHotFixInfos, 0, hotFixInfos.length);
            newHotFixInfos[newHotFixInfos.length - 1] = cloudSdkHotFixInfo;
            UnionSdkHotFix.start(application, newHotFixInfos);
        }
    }

    public static void onAppCreate(final Application application, boolean isDebugMode) {
        // Debug maps to Log.VERBOSE (2), otherwise Log.DEBUG (3); both are above 0, so these
        // overloads always enable hot-fix logging.
        int logLevel = isDebugMode ? Log.VERBOSE : Log.DEBUG;
        startHotFix(application, logLevel);
    }

    public static void onAppCreate(final Application application,
                                   boolean isDebugMode,
                                   final HotFixInfo... hotFixInfos) {
        int logLevel = isDebugMode ? Log.VERBOSE : Log.DEBUG;
        startHotFix(application, logLevel, hotFixInfos);
    }

    public static void onAppCreate(final Application application,
                                   int logLevel,
                                   final HotFixInfo... hotFixInfos) {
        // logLevel is passed unchanged, so 0 or less disables hot-fix logging here.
        startHotFix(application, logLevel, hotFixInfos);
    }

    /**
     * 是否在 Android 中程序启动的时候调用的 onAppCreate 方法
     */
    public static boolean isInitOnAppCreate = false;
    /**
     * Set by the listener when the event with ordinal 17 arrives.
     */
    public static boolean isLoadedSo = false;
    /**
     * Appends one JSON line per call to hotFixTraceLog.log in files/libUnionCloud, creating that
     * folder first if needed.
     */
    public static void saveTraceLog(Context context,final String result,final String message) {
        try {
            JSONObject jsonObject = new JSONObject();
            try {
                String dataDir = context.getFilesDir().getAbsolutePath();
                jsonObject.put("result",result);
                jsonObject.put("type", "sdk_hotfix");
                jsonObject.put("classify", "SdkApi");
                jsonObject.put("code", 0);//非0表示有异常
                jsonObject.put("classify", "SdkApi");
                jsonObject.put("message", message);
                jsonObject.put("userId", "");
                File dataDirFile = new File(dataDir + "/" + UNION_SDK_CONFIG_NAME);
                // Results other than noUpdate carry a patch report; when buildPatchReport returns
                // null, JSONObject.put with a null value leaves the key out.
                if(!"noUpdate".equals(result)){
                    JSONObject reportObj = buildPatchReport(context,dataDirFile,"success".equals(result));
                    jsonObject.put("reportSdkInstallResult", reportObj);
                }
                String info = jsonObject.toString() + "\n";
                if (!dataDirFile.exists()) {
                    dataDirFile.mkdirs();
                }
                File logFile = new File(dataDirFile, "hotFixTraceLog.log");
                FileOutputStream fileOutputStream = null;
                try {
                    // The true argument opens the file in append mode, so earlier lines are kept.
                    fileOutputStream = new FileOutputStream(logFile, true);
                    fileOutputStream.write(info.getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (null != fileOutputStream) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable throwable) {
            // Errors and other throwables that the inner Exception handler does not catch are
            // rethrown unchanged through rethrowUnchecked.
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Returns null when patchApiInfo.dat is missing, empty, unreadable or not JSON, when it has no
     * sdkId, or when SpConst says its record id is already reported.
     */
    public static JSONObject buildPatchReport(Context context, File dataDirFile, boolean isInstalled) {
        File reportFile = new File(dataDirFile, "patchApiInfo.dat");
        JSONObject patchApiInfo = null;
        if (!reportFile.exists()) {
            UnionSdkHotFix.logWarn(new Object[]{"readPatchApiInfo file not found"});
        } else {
            try {
                FileInputStream fis = new FileInputStream(reportFile);
                try {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    byte[] dataBuffer = new byte[8192];
                    int readLength = -1;
                    // The whole file is read through an 8 KB buffer before parsing, so the JSON is
                    // parsed only once it is complete.
                    while ((readLength = fis.read(dataBuffer, 0, dataBuffer.length)) != -1) {
                        outputStream.write(dataBuffer, 0, readLength);
                    }
                    String patchReport = outputStream.toString();
                    if (!TextUtils.isEmpty(patchReport)) {
                        patchApiInfo = new JSONObject(patchReport);
                    }
                } catch (Throwable readError) {
                    // On a read or parse error the stream is closed first, and any close failure
                    // is attached as suppressed before rethrowing to the outer handler, which
                    // yields null.
                    try {
                        fis.close();
                    } catch (Throwable closeError) {
                        readError.addSuppressed(closeError);
                    }
                    throw readError;
                }
                fis.close();
            } catch (Exception e) {
                patchApiInfo = null;
                e.printStackTrace();
            }
        }

        if (patchApiInfo == null || patchApiInfo.opt("sdkId") == null) {
            return null;
        } else {
            try {
                // Joins three fields with underscores, using empty text when a field is absent:
                // packageMd5 "ab", version "1.2" and code "12" give "ab_1.2_12".
                String recordId = patchApiInfo.optString("packageMd5", "") + "_" + patchApiInfo.optString("newSdkFixVersion", "") + "_" + patchApiInfo.optString("newSdkFixVersionCode", "");
                // Only checks the id; this method does not mark it as reported.
                if(SpConst.isReported(context,recordId)){
                    return null;
                }
                HashMap reportData = new HashMap();
                reportData.put("recordId", recordId);
                reportData.put("androidApiVersion", String.valueOf(Build.VERSION.SDK_INT));
                reportData.put("androidVersion", Build.VERSION.RELEASE);
                reportData.put("manufacturer", Build.MANUFACTURER);
                reportData.put("phoneModel", Build.MODEL);
                reportData.put("success", isInstalled);

                Object sdkIdObject = patchApiInfo.opt("sdkId");
                if (sdkIdObject != null) {
                    // A Long is stored as is; other types go through their string form, so Integer
                    // 5021106 becomes 5021106L, while a non-numeric value is logged and sdkId is
                    // left out of the report.
                    if (sdkIdObject instanceof Long) {
                        reportData.put("sdkId", sdkIdObject);
                    } else {
                        try {
                            long sdkId = Long.parseLong(sdkIdObject + "");
                            reportData.put("sdkId", sdkId);
                        } catch (NumberFormatException parseError) {
                            UnionSdkHotFix.logWarn(new Object[]{"sdkId parseLong error, " + sdkIdObject});
                        }
                    }
                }

                reportData.put("clientCode", Utils.getClientCode(context));
                // The parsed file content is nested under patchApiInfo, next to the device fields.
                reportData.put("patchApiInfo", patchApiInfo);
                return new JSONObject(reportData);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Paths are relative to the ABI folder, such as "arm64-v8a/libyuv.so"; both VFS.load and
     * VFS.pick use this list.
     */
    public static String[] getLibPaths(String libCpuAbi) {
        return new String[] {
                libCpuAbi + "/libyuv.so",
                libCpuAbi + "/libopenssl.so",
                libCpuAbi + "/libopus.so" };
    }

    /**
     * Points the class loader at a private lib directory, copies the installed native libraries
     * there, then extracts the three VFS libraries into it. A reflection failure is only logged,
     * and the copy and extraction still run.
     */
    public static void replaceNativeLibDir(Context context, String libCpuAbi) {
        File newNativeLibDirFile = context.getDir("lib", Context.MODE_PRIVATE);
        try {
            // When the class loader is not a PathClassLoader the cast throws, and the catch below
            // logs it.
            Object pathList = getField((PathClassLoader)context.getClassLoader(), "pathList");
            Object nativeLibraryDirectories = getField(pathList, "nativeLibraryDirectories");
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            // The field may hold a List or a File[]; in either case only the first entry equal to
            // nativeLibraryDir is swapped, and nothing changes when none matches.
            if (nativeLibraryDirectories instanceof List) {
                List<?> aList = (List<?>)nativeLibraryDirectories;
                for (int i = 0; i < aList.size(); i++) {
                    File fileDir = ((List<File>)aList).get(i);
                    if (fileDir.getAbsolutePath().equals(applicationInfo.nativeLibraryDir)) {
                        ((List<File>)aList).set(i, newNativeLibDirFile);
                        break;
                    }
                }
            } else if (nativeLibraryDirectories instanceof File[]) {
                final File[] aList = (File[]) nativeLibraryDirectories;
                for (int i = 0; i < aList.length; i++) {
                    File fileDir = aList[i];
                    if (fileDir.getAbsolutePath().equals(applicationInfo.nativeLibraryDir)) {
                        aList[i] = newNativeLibDirFile;
                        break;
                    }
                }
            }
            // Writes the same, now changed, object back.
            setField(pathList, "nativeLibraryDirectories", nativeLibraryDirectories);
        } catch (Throwable e){
            UnionSdkHotFix.logError(new Object[]{new StringBuilder().append("replaceNativeDir 异常").append(e.toString()).toString()});
            e.printStackTrace();
        }
        ApplicationInfo oriInfo = context.getApplicationInfo();
        String[] soNames = new File(oriInfo.nativeLibraryDir).list();
        if (soNames != null) {
            for (String name : soNames) {
                File aSo = new File(oriInfo.nativeLibraryDir, name);
                // Only regular files are copied, overwriting any file of the same name in the new
                // directory.
                if ((!aSo.isDirectory()) && (aSo.exists())) {
                    FileChannel fis = null;
                    FileChannel fos = null;
                    try {
                        if ((newNativeLibDirFile.exists()) || (newNativeLibDirFile.mkdirs())) {
                            File destFile = new File(newNativeLibDirFile, aSo.getName());
                            fis = new FileInputStream(aSo).getChannel();
                            fos = new FileOutputStream(destFile).getChannel();
                            // Copies the source from position 0 for its full size in one transfer.
                            fos.transferFrom(fis, 0L, fis.size());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        closeQuietly(fis);
                        closeQuietly(fos);
                    }
                }
            }
        }

        // Runs after the copy, so the extracted libraries end up beside the copied ones.
        final VFS vfs = new VFS(context, libCpuAbi, VFS.VFS_DAT);
        vfs.pick(getLibPaths(libCpuAbi), newNativeLibDirFile);
        vfs.clear();
    }

    public static <T> T getField(final Object object, final String fieldName)
            throws IllegalAccessException, NoSuchFieldException {
        // Matches non-static fields only, searching from the object's own class upward.
        final Field field = findField(object.getClass(), fieldName, false);
        if (field == null) {
            throw new NoSuchFieldException(fieldName);
        }
        // Access is opened only when needed and restored in finally, even if the read throws.
        boolean accessible = field.isAccessible();
        try {
            if (!accessible) {
                field.setAccessible(true);
            }
            return (T) field.get(object);
        }finally {
            if (!accessible) {
                field.setAccessible(accessible);
            }
        }
    }

    public static void setField(final Object object, final String fieldName, Object value)
            throws IllegalAccessException, NoSuchFieldException {
        final Field field = findField(object.getClass(), fieldName, false);
        if (field == null) {
            throw new NoSuchFieldException(fieldName);
        }
        boolean accessible = field.isAccessible();
        try {
            if (!accessible) {
                field.setAccessible(true);
            }
            field.set(object, value);
        }finally {
            if (!accessible) {
                field.setAccessible(accessible);
            }
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks from startClazz up through its superclasses and returns the first field whose name
     * matches and whose static modifier equals isStatic; returns null when none does.
     */
    public static Field findField(Class<?> startClazz, String fieldName, boolean isStatic) {
        for (Class<?> clazz = startClazz; clazz != null; clazz = clazz.getSuperclass()) {
            for (Field f : clazz.getDeclaredFields()) {
                int flag = f.getModifiers();
                boolean flagIsStatic = Modifier.isStatic(flag);
                if (f.getName().equals(fieldName) && ((isStatic && flagIsStatic) || (!isStatic && !flagIsStatic))) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * The unchecked cast lets a checked throwable leave a method that does not declare it; the
     * RuntimeException return type lets callers write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable paramThrowable) throws T {
        throw (T)paramThrowable;
    }
}
