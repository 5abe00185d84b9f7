/*
 * Uses a content provider only as a startup hook. Android creates providers while the app process
 * starts, before Application.onCreate, so onCreate stores the Application in the AppHolder
 * singleton early. The query, insert, update, delete and type methods are stubs that return null
 * or zero.
 */
package com.cloud.web.util;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.AppHolder;

public class WebInitContentService extends ContentProvider {

    @Override
    public final boolean onCreate() {
        AppHolder appHolder = AppHolder.SingletonHolder.instance;
        Context context = this.getContext();
        // getContext() need not be the Application itself, so any other context is unwrapped with
        // getApplicationContext before the cast. Casting it directly would throw
        // ClassCastException.
        appHolder.application = (Application) (!(context instanceof Application) ? context.getApplicationContext() : context);
        return false;
    }

    @Nullable
    @Override
    public final Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,  String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    @Nullable
    public final String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    @Nullable
    public final Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public final int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,  @Nullable String[] selectionArgs) {
        return 0;
    }
    
}
