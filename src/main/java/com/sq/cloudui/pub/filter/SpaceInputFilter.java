/*
 * Keeps an edit's inserted text unless it is empty or all whitespace, in which case it becomes
 * empty; a deletion's empty source stays a deletion.
 */
package com.sq.cloudui.pub.filter;

import android.text.InputFilter;
import android.text.Spanned;

public class SpaceInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (source != null && source.length() != 0 && !source.toString().trim().isEmpty()) {
            return null;
        }

        return "";
    }
}
