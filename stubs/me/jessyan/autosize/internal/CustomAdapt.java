/*
 * Stand-in for AndroidAutoSize (me.jessyan.autosize), which no registry here serves: written
 * from this project's callers. A page that sets its own design size: getSizeInDp() dp across its width
 * (or height, when not isBaseOnWidth()).
 */
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
