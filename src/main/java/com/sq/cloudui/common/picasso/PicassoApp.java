/*
 * Holds one application-wide Picasso instance, built with the application context and with
 * CustomContactPicassoHandler added. Because of that handler, contact URIs made by
 * loadContactImage are served from the contacts provider.
 */
package com.sq.cloudui.common.picasso;

import android.net.Uri;
import android.provider.ContactsContract;

import com.sq.cloudui.app.SQApplication;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class PicassoApp {

    /**
     * Holder is loaded on the first getInstance or getPicasso call. JVM class initialization then
     * creates INSTANCE exactly once without explicit locking.
     */
    private static final class Holder {
        private static final PicassoApp INSTANCE = new PicassoApp();
    }

    public static PicassoApp getInstance() {
        return Holder.INSTANCE;
    }

    public static Picasso getPicasso() {
        return getInstance().mPicasso;
    }

    private Picasso mPicasso;

    private PicassoApp() {
        mPicasso = new Picasso.Builder(SQApplication.getAppContext())
                .addRequestHandler(new CustomContactPicassoHandler())
                .build();
    }

    /**
     * 使用Picasso加载本地通讯录联系人头像
     *
     * @param contactId 联系人标识
     */
    public RequestCreator loadContactImage(String contactId) {
        Uri urlPath = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
        return mPicasso.load(urlPath);
    }
}
