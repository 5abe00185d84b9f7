/*
 * Adapts EditTextUtil.isSpaceFilter to a Predicate; any element that is not an InputFilter fails
 * the cast with ClassCastException.
 */
package com.sq.cloudui.pub;

import android.text.InputFilter;

import androidx.core.util.Predicate;

public final class InputFilterPredicate implements Predicate {

    @Override
    public final boolean test(Object filter) {
        return EditTextUtil.isSpaceFilter((InputFilter) filter);
    }

}
