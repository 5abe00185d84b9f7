/*
 * Predicate that matches an element, cast to String, equal to the asset name given at
 * construction, by calling SaasAssistant.isSameAssetName.
 */
package com.sq.cloudui.saas;

import androidx.core.util.Predicate;

public final class AssetNamePredicate implements Predicate {
    public final String assetName;

    public AssetNamePredicate(String name) {
        assetName = name;
    }

    @Override
    public final boolean test(Object obj) {
        return SaasAssistant.isSameAssetName(assetName, (String) obj);
    }
}
