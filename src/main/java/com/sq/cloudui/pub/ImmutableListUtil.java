/*
 * Copies an array into a new list and returns a read-only view of that copy, so callers cannot
 * change the result.
 */
package com.sq.cloudui.pub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ImmutableListUtil {

    public static List toUnmodifiableList(Object[] arr) {
        ArrayList arrayList = new ArrayList(arr.length);
        for (Object element : arr) {
            // A null element throws NullPointerException and the partly filled list is discarded;
            // a null array fails earlier, at arr.length.
            Objects.requireNonNull(element);
            arrayList.add(element);
        }
        return Collections.unmodifiableList(arrayList);
    }
}
