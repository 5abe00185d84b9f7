/*
 * Keeps a menu item only when it is non-null, has a non-empty key and reports itself as enabled.
 */
package com.sq.cloudui.ui.cms.filter;

import android.text.TextUtils;

import androidx.core.util.Predicate;

import com.sq.cloudui.ui.cms.data.MenuItemBean;

/**
 * 过滤条件：过滤掉未启用的菜单项
 */
public class MenuEnableFieldFilter implements Predicate<MenuItemBean> {
    @Override
    public boolean test(MenuItemBean menuItemBean) {
        // Items without a key fail here, whether the key is null or empty, before the enable flag
        // is ever read.
        if (menuItemBean == null || TextUtils.isEmpty(menuItemBean.getKey())) {
            return false;
        }
        return menuItemBean.isEnable();
    }
}
