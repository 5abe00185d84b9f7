/*
 * Builds CMS components by reflection, calling the public no-argument constructor of the requested
 * class.
 */
package com.sq.cloudui.ui.cms.factory;

import com.sq.cloudui.ui.cms.ICmsComponent;

import java.lang.reflect.InvocationTargetException;

/**
 * Creates a CMS component through its public no-arg constructor.
 */
public class CmsModuleDefaultFactory implements ICmsCompentFactory {

    @Override
    public <T extends ICmsComponent<?>> T create(Class<T> cmsClazz) {
        try {
            // Component classes need a public no-arg constructor. When it is missing or
            // inaccessible, or when it throws, the checked exception comes out wrapped in a
            // RuntimeException.
            return cmsClazz.getConstructor().newInstance();
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException
                 | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }
}
