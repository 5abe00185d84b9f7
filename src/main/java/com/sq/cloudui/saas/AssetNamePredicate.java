package com.sq.cloudui.saas;

import androidx.core.util.Predicate;
import androidx.core.util.k_2;

/**
 * Matches asset names equal to assetName. Used to find one entry in an AssetManager.list result.
 */
public final class AssetNamePredicate implements Predicate {
    public final String assetName;

    public AssetNamePredicate(String name) {
        assetName = name;
    }

    @Override
    public Predicate and(Predicate other) {
        return k_2.a(this, other);
    }

    @Override
    public Predicate negate() {
        return k_2.b(this);
    }

    @Override
    public Predicate or(Predicate other) {
        return k_2.c(this, other);
    }

    @Override
    public final boolean test(Object obj) {
        // Elements must be Strings. Two nulls compare equal under TextUtils.equals.
        return SaasAssistant.isSameAssetName(assetName, (String) obj);
    }
}
