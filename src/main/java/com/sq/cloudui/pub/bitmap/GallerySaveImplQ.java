/*
 * Writes images into the shared MediaStore on Android 10 and later. Both save methods work out a
 * display name and MIME type, then pass a write callback to saveInternal. saveInternal removes
 * same-named rows in the target folder, inserts a pending row, runs the callback on the new Uri,
 * and publishes the row only when the callback reports success. Callers get the content Uri, or
 * null when the insert or the write fails.
 */
package com.sq.cloudui.pub.bitmap;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.RequiresApi;

import com.sq.cloudui.pub.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 保存图片到相册，android 10以上支持
 * 注意：android 10以下目前喜好不要使用该方式保存图片到相册
 */
class GallerySaveImplQ {
    private static final String TAG = "GallerySaveImplQ";
    public GallerySaveImplQ(Context context) {
        this.mContext = context;
    }

    /**
     * Writes the content for a newly inserted Uri; returning false makes saveInternal return null,
     * so implementations remove the row themselves when writing fails.
     */
    @FunctionalInterface
    public interface IHandleFunction{
        /**
         * 返回是否操作成功
         * @param contentResolver
         * @param uri
         * @return
         */
        boolean handle(ContentResolver contentResolver, Uri uri);
    }
    private void deleteIfExit(ContentResolver contentResolver, String fileName, String dir){
        // Matches rows with the same display name whose RELATIVE_PATH equals dir with or without a
        // trailing slash; for Pictures both "Pictures" and "Pictures/" match.
        String selection = String.format("%s =? AND (%s =? OR %s =?)", MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.RELATIVE_PATH);
        try{
            Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.RELATIVE_PATH}, selection, new String[]{fileName, dir, dir + "/"}, null);
            List<String> ids = new ArrayList<>();
            // Ids are collected and the cursor is closed before any delete runs; an id may come
            // back as integer or string, and both are kept as text for the delete argument.
            while(cursor.moveToNext()){
                int _idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int type = cursor.getType(_idIndex);
                if(type == Cursor.FIELD_TYPE_INTEGER){
                    ids.add("" + cursor.getInt(_idIndex));
                }else if(type == Cursor.FIELD_TYPE_STRING){
                    ids.add("" + cursor.getString(_idIndex));
                }
            }
            cursor.close();
            for(String id : ids){
                int deleteCount = contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,MediaStore.Images.Media._ID + "=?", new String[]{id});
                // A zero delete count is only logged, and the insert still goes ahead.
                if(deleteCount == 0){
                    Log.i(TAG, "MediaStore delete fail, _id=" + id);
                }
            }

        }catch(Throwable th){
            th.printStackTrace();
        }
    }
    /**
     * 操作MediaStore数据结构来保存文件, 可以不用申请运行时权限
     *
     * @param displayName
     * @param mimteType
     * @param dir
     * @param dataHandle
     * @return
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private Uri saveInternal(String displayName, String mimteType, String dir, IHandleFunction dataHandle) {
        ContentResolver contentResolver = mContext.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, mimteType);
        // A null or empty dir defaults to the Pictures folder.
        if (TextUtils.isEmpty(dir)) {
            dir = Environment.DIRECTORY_PICTURES;
        }
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, dir);
        //使用IS_PENDING的值为1，可以暂时使无法在外部公开的媒体文件进行排队处理，以便只有您的应用可以访问它们。
        contentValues.put(MediaStore.Audio.Media.IS_PENDING, 1);
        // 先删除同目录下的同名记录
        deleteIfExit(contentResolver, displayName, dir);
        // insert can return null, and then the handler never runs and null is returned.
        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        Uri result = null;
        if(uri != null){
            boolean seccess = dataHandle.handle(contentResolver,uri);
            if(seccess){
                //TODO 当我们的应用持有该文件并独家访问该文件时，可以进行该操作
                contentValues.put(MediaStore.Audio.Media.IS_PENDING, 0);
                // The update clears IS_PENDING so the finished file becomes visible to other apps;
                // the other values are written again along with it.
                contentResolver.update(uri,contentValues,null,null);
                result = uri;
            }
        }
        return result;
    }

    private Context mContext;
    /**
     * 保存bitmap到相册
     * @param bitmap
     * @param dir 目录名，可填null。 为null: dir目录名默认为 Environment.DIRECTORY_PICTRES
     * @param fileType
     * @param displayName 显示给用户的名字。一般取文件名
     * @return 保存成功后返回的uri，失败返回null
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public Uri save(Bitmap bitmap,  String displayName, Bitmap.CompressFormat fileType,String dir) {
        // extName holds the MIME type from getBitmapMimeType, e.g. image/png for PNG, which is
        // turned back into an extension for the display name.
        String extName = GallerySaveImpl.getBitmapMimeType(fileType);
        displayName = GallerySaveImpl.autoAppendDisplayName(displayName, MimeTypeMap.getSingleton().getExtensionFromMimeType(extName));
        // Falls back to the jpg MIME type when the format gives none.
        String mimeType = !TextUtils.isEmpty(extName) ? extName : GallerySaveImpl.MIMETYPE_DEFAULT;
        return  saveInternal(displayName, mimeType, dir, (contentResolve, uri) ->{
            OutputStream out = null;
            try {
                out = contentResolve.openOutputStream(uri);
                bitmap.compress(fileType, 100, out);
                return true;
            } catch (Throwable th) {
                th.printStackTrace();
                // A failed write deletes the half-made row so that no empty pending entry is left,
                // then reports false.
                contentResolve.delete(uri, null, null);
                return false;
            }finally{
                IOUtil.closeQuietly(out);
            }
        });


    }

    /**
     * 保存文件到相册
     * @param bitmapFile
     * @param displayName 展示给用户的文件名
     * @param dir 保存目录
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public Uri save(File bitmapFile, String displayName, String dir) {

        // The MIME type follows the source file's extension, and a file without one is labelled as
        // jpg.
        String ext = MimeTypeMap.getFileExtensionFromUrl(bitmapFile.getAbsolutePath());
        displayName = GallerySaveImpl.autoAppendDisplayName(displayName,ext);
        String mimeType = GallerySaveImpl.MIMETYPE_DEFAULT;
        if(!TextUtils.isEmpty(ext)){
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return  saveInternal(displayName, mimeType, dir, (contentResolve, uri) ->{
            OutputStream out = null;
            FileInputStream inputStream = null;
            try {
                out = contentResolve.openOutputStream(uri);
                inputStream = new FileInputStream(bitmapFile);
                IOUtil.copy(inputStream,out);
                return true;
            } catch (Throwable th) {
                th.printStackTrace();
                // Removes the row on any copy failure before false is returned below.
                contentResolve.delete(uri, null, null);
            }finally{
                IOUtil.closeQuietly(inputStream, out);
            }
            return false;
        });
    }
}
