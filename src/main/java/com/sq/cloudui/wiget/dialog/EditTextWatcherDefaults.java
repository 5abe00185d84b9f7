/*
 * Gives EditTextWatcher implementations static empty bodies to delegate to for callbacks they
 * ignore, as LimitCountEndFitterTextWatcher does for its before-change and on-change callbacks.
 */
package com.sq.cloudui.wiget.dialog;

/**
 * Default no-op callbacks for {@link EditDialog.EditTextWatcher}.
 */
public abstract class EditTextWatcherDefaults {

    public static void onBeforeTextChangedDefault(
            EditDialog.EditTextWatcher watcher,
            EditDialog.EditTab tab,
            CharSequence s,
            int start,
            int count,
            int after) {
    }

    public static void onTextChangedDefault(
            EditDialog.EditTextWatcher watcher,
            EditDialog.EditTab tab,
            CharSequence s,
            int start,
            int before,
            int count) {
    }
}
