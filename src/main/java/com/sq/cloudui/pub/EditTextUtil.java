/*
 * Helpers for EditText fields. One appends an InputFilter to a field's existing filters instead of
 * replacing them. Another adds a SpaceInputFilter at most once per field. A third deletes the
 * character just before the cursor.
 */
package com.sq.cloudui.pub;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import com.sq.cloudui.pub.filter.SpaceInputFilter;

public class EditTextUtil {

    public static boolean isSpaceFilter(InputFilter filter) {
        return filter instanceof SpaceInputFilter;
    }

    /**
     * Null arguments are ignored. Existing filters keep their order and the new one goes last,
     * e.g. [A, B] becomes [A, B, F].
     */
    public static void addFilter(EditText editText, InputFilter filter) {
        if (editText == null || filter == null)
            return;
        InputFilter[] filters = editText.getFilters();
        if (filters == null || filters.length == 0) {
            editText.setFilters(new InputFilter[]{filter});
            return;
        }
        InputFilter[] addedFilters = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, addedFilters, 0, filters.length);
        addedFilters[filters.length] = filter;
        editText.setFilters(addedFilters);
    }

    /**
     * Null fields are skipped. A field that already holds a SpaceInputFilter gets no second one,
     * so repeated calls do not stack filters.
     */
    public static void applySpaceFilter(EditText... editText) {
        for (EditText e : editText) {
            if (null == e)
                continue;
            if (!CollectionUtils.hasElement(e.getFilters(), EditTextUtil::isSpaceFilter)) {
                addFilter(e, new SpaceInputFilter());
            }
        }
    }

    /**
     * Works like a backspace at the selection start. Example: "abc" with the cursor at 2 becomes
     * "ac".
     */
    public static void deleteSelectionStartChar(EditText editText) {
        Editable editable = editText.getText();
        if (TextUtils.isEmpty(editable)) {
            //空了
            return;
        }

        int selectStart = editText.getSelectionStart();
        // A cursor at 0, or -1 when there is no selection, deletes nothing. A start past the text
        // length is also ignored.
        if (selectStart > 0 && editable.length() > 0 && selectStart <= editable.length()) {
            editable.delete(selectStart - 1, selectStart);
        }
    }
}
