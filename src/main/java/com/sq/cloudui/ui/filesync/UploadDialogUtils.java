/*
 * Builds a SaveDirDialog for the given root and preset sub-path and returns what its show call
 * returns, so the caller can dismiss it later.
 */
package com.sq.cloudui.ui.filesync;

import android.app.Dialog;
import android.content.Context;

import androidx.core.util.Consumer;

import com.sq.cloudui.ui.filesync.dialog.SaveDirDialog;

public class UploadDialogUtils {
    public static Dialog show(Context context, String rootPath, String subPath, Consumer<String> callback) {
        SaveDirDialog dialog = new SaveDirDialog(context, rootPath, subPath, callback);
        return dialog.show();
    }
}
