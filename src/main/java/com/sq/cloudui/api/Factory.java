/*
 * Generic factory that creates an instance of the given class.
 */
package com.sq.cloudui.api;

public interface Factory<T> {
    
    T create(Class<T> tClass);

}
