/*
 * Stand-in for AndroidAutoSize (me.jessyan.autosize), which no registry here serves: written
 * from this project's callers. Marks a page whose density is left as the system sets it.
 */
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
