/*
 * Picasso RequestHandler for contact photos. canHandleRequest claims a request when its URI has
 * the same authority as the contacts content URI and a path that starts with that URI's path. load
 * then reads the contact's photo stream from the contacts provider through the application's
 * ContentResolver and decodes it into a Bitmap. PicassoApp registers this handler.
 */
package com.sq.cloudui.common.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.annotation.Nullable;

import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.pub.StringUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.InputStream;

/**
 * 处理通讯录联系人照片的 Picasso 加载器：匹配联系人 Uri，并从通讯录读取联系人照片
 */
public class CustomContactPicassoHandler extends RequestHandler {
    @Override
    public boolean canHandleRequest(Request request) {
        if(request.uri==null){
            return false;
        }
        // Both sides of the comparison go through StringUtil.toStringIfEmpty with an empty-string
        // fallback before equals and startsWith are called.
        String thumbPath= StringUtil.toStringIfEmpty(ContactsContract.Contacts.CONTENT_URI.getAuthority(),"");
        String targetPath=StringUtil.toStringIfEmpty(ContactsContract.Contacts.CONTENT_URI.getPath(),"");
        return thumbPath.equals(StringUtil.toStringIfEmpty(request.uri.getAuthority(),""))
                &&StringUtil.toStringIfEmpty(request.uri.getPath(),"").startsWith(targetPath);
    }

    @Nullable
    @Override
    public Result load(Request request, int networkPolicy) {
        if(request.uri==null){
            return null;
        }
        // openContactPhotoInputStream returns null when the contact has no photo.
        // BitmapFactory.decodeStream then returns null, and load answers with a null Result.
        InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(SQApplication.getAppContext().getContentResolver(),request.uri);
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        // The bitmap is reported to Picasso as loaded from disk.
        return bitmap==null?null:new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
