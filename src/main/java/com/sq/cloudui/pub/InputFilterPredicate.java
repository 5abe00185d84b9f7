package com.sq.cloudui.pub;

import android.text.InputFilter;

import androidx.core.util.Predicate;
import androidx.core.util.k_2;

public final class InputFilterPredicate implements Predicate {

    @Override
    public final Predicate and(Predicate predicate) {
        return k_2.a(this, predicate);
    }

    @Override
    public final Predicate negate() {
        return k_2.b(this);
    }


    @Override
    public final Predicate or(Predicate predicate) {
        return k_2.c(this, predicate);
    }

    @Override
    public final boolean test(Object filter) {
        return EditTextUtil.isSpaceFilter((InputFilter) filter);
    }

}
