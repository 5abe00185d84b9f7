package com.sq.cloudui.pub;

import androidx.core.util.Predicate;
import androidx.core.util.k_2;

import org.json.JSONObject;

public final class JsonFilterPredicate implements Predicate {

    /**
     * Both fields are fixed at construction and passed unchanged to every test call.
     */
    public final JSONObject json;
    public final Predicate predicate;

    public JsonFilterPredicate(JSONObject json, Predicate predicate) {
        this.json = json;
        this.predicate = predicate;
    }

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
    public final boolean test(Object element) {
        return JSONX.matchesElement(this.json, this.predicate, element);
    }
}
