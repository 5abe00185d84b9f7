/*
 * Extends ICmsComponent with a layout resource id chosen per view type.
 */
package com.sq.cloudui.ui.cms;

public interface CmsItemComponent<T> extends ICmsComponent<T> {
    int getLayoutResId(int viewType);
}
