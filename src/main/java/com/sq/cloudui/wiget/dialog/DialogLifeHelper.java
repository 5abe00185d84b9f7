/*
 * Provides a static notifyDialogLife hook whose body ignores both arguments and does nothing.
 */
package com.sq.cloudui.wiget.dialog;

public abstract class DialogLifeHelper {

    public static void notifyDialogLife(final BaseMessDialog.OnDialogLifeListener listener, BaseMessDialog baseMessDialog) {
    }
}
