/*
 * Empty abstract base type that declares no members or behaviour.
 */
package com.sq.cloudui.pub.storage;

public abstract class StorageBase {

}
