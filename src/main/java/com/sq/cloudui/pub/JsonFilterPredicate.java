/*
 * Holds a JSONObject and an inner predicate, both fixed at construction, and on each test passes
 * them with the element to JSONX.matchesElement, returning its answer unchanged.
 */
package com.sq.cloudui.pub;

import androidx.core.util.Predicate;

import org.json.JSONObject;

public final class JsonFilterPredicate implements Predicate {

    public final JSONObject json;
    public final Predicate predicate;

    public JsonFilterPredicate(JSONObject json, Predicate predicate) {
        this.json = json;
        this.predicate = predicate;
    }

    @Override
    public final boolean test(Object element) {
        return JSONX.matchesElement(this.json, this.predicate, element);
    }
}
