/*
 * Declares a factory that builds a CMS component instance of the requested component class.
 */
package com.sq.cloudui.ui.cms.factory;

import com.sq.cloudui.ui.cms.ICmsComponent;

public interface ICmsCompentFactory {
    <T extends ICmsComponent<?>> T create(Class<T> cmsClazz);
}
