/*
 * Saves a bitmap or copies an image file into a public external-storage directory with plain file
 * writes, then asks the media scanner to index the new file so it shows in the gallery. Both save
 * methods build the target through autoAppendDisplayName and genTargetFile and report through the
 * scanner's completion listener. On failure they call that listener directly with a null Uri. The
 * static helpers that map compression formats to extensions and MIME types are also used by
 * GallerySaveImplQ.
 */
package com.sq.cloudui.pub.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.sq.cloudui.pub.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 保存图片到相册， 最低支持android10以下
 */
class GallerySaveImpl {
    private static final String TAG = "GallerySaveImpl";
    private Context context;
    /**
     * MIME type of the jpg extension, which GallerySaveImplQ falls back to when no other type can
     * be derived.
     */
    static final String MIMETYPE_DEFAULT = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
    public GallerySaveImpl(Context context){
        this.context = context;
    }

    /**
     * 如果图片名字没有后缀，可以自动给它设置后缀
     * @param fileName
     * @param ext
     * @return
     */
    public static String autoAppendDisplayName(String fileName, String ext){
        // Appends the extension only when the name has none: ("photo", "png") gives photo.png,
        // ("photo.jpg", "png") stays photo.jpg, and an empty ext leaves the name unchanged.
        if(TextUtils.isEmpty(MimeTypeMap.getFileExtensionFromUrl(fileName)) && !TextUtils.isEmpty(ext)){
            return fileName + "." + ext;
        }
        return  fileName;
    }

    private File genTargetFile(String displayName, String dir) {
        // dir is a public directory name such as Environment.DIRECTORY_PICTURES and is created if
        // missing; a file already at the target is overwritten when the stream opens.
        File targetDir = Environment.getExternalStoragePublicDirectory(dir);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        return new File(targetDir, displayName);
    }

    /**
     * 通过位图压缩回去mimeType
     * @param fileType
     * @return
     */
    public static String getBitmapMimeType(Bitmap.CompressFormat fileType){
        String fileName = getFileExtName(fileType);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName);
    }

    /**
     * Any format other than PNG, JPEG and WEBP gives an empty string, which leaves
     * autoAppendDisplayName nothing to append.
     */
    public static String getFileExtName(Bitmap.CompressFormat fileType){
        String fileName = "";
        if(Bitmap.CompressFormat.PNG == fileType){
            fileName = "png";
        }else if(Bitmap.CompressFormat.JPEG == fileType){
            fileName = "jpg";
        }else if(Bitmap.CompressFormat.WEBP == fileType){
            fileName = "webp";
        }
        return fileName;
    }

    /**
     * 保存图片到相册
     * @param bitmap 图片位图
     * @param displayName 显示给用户的名称
     * @param fileType 图片保存文件格式，如png
     * @param dir 图片保存到相册的父目录，如Environment.DIRECTORY_DCIM
     * @param listener 回调，可选
     */
    public void save(Bitmap bitmap, String displayName, Bitmap.CompressFormat fileType, String dir, MediaScannerConnection.OnScanCompletedListener listener) {
        FileOutputStream outputStream = null;
        try{
            String fileName = getFileExtName(fileType);
            File targetFile = genTargetFile(autoAppendDisplayName(displayName, fileName), dir);
            outputStream = new FileOutputStream(targetFile);
            bitmap.compress(fileType, 100, outputStream);
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName);
            // The scan runs asynchronously, and the listener receives the indexed path and content
            // Uri when it finishes.
            MediaScannerConnection.scanFile(context, new String[]{targetFile.getAbsolutePath()},
                    null, listener);
        }catch(Throwable th){
            th.printStackTrace();
            // Any error reaches the listener with both path and Uri null.
            if (listener != null) {
                listener.onScanCompleted(null, null);
            }
        }finally {
            IOUtil.closeQuietly(null, outputStream);
        }
    }

    /**
     * 保存图片到相册
     * @param bitmapFile 要保存的文件， 比如下载到sd卡的图片
     * @param displayName
     * @param dir
     * @param listener
     */
    public void save(File bitmapFile, String displayName, String dir, MediaScannerConnection.OnScanCompletedListener listener) {
        // The target keeps the source file's extension when displayName has none.
        String ext = MimeTypeMap.getFileExtensionFromUrl(bitmapFile.getAbsolutePath());
        File targetFile = genTargetFile(autoAppendDisplayName(displayName,ext), dir);
        FileOutputStream outputStream = null;
        FileInputStream inputStream = null;
        try{
            outputStream = new FileOutputStream(targetFile);
            inputStream = new FileInputStream(bitmapFile);
             IOUtil.copy(inputStream, outputStream);
            MediaScannerConnection.scanFile(context, new String[]{targetFile.getAbsolutePath()},
                    null, listener);
        }catch(Exception ex){
            ex.printStackTrace();
            if (listener != null) {
                // On failure this path reports the target path with a null Uri.
                listener.onScanCompleted(targetFile.getAbsolutePath(), null);
            }
        }finally {
            // Closes both streams whether the copy succeeded or not.
            IOUtil.closeQuietly(inputStream, outputStream);
        }
    }

}
