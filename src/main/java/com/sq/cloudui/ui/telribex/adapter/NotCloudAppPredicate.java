/*
 * Keeps menu items whose type is not "cloudApp", delegating to MachineImmAdapter.isNotCloudApp so
 * both checks stay identical.
 */
package com.sq.cloudui.ui.telribex.adapter;

import androidx.core.util.Predicate;

import com.sq.cloudui.ui.cms.data.MenuItemBean;

public final class NotCloudAppPredicate implements Predicate<MenuItemBean> {

    public NotCloudAppPredicate() {
    }

    @Override
    public final boolean test(MenuItemBean another) {
        return MachineImmAdapter.isNotCloudApp(another);
    }

}
