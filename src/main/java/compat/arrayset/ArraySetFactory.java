/*
 * Creates a new, empty, raw-typed platform ArraySet on each call.
 */
package compat.arrayset;

import android.util.ArraySet;

public abstract class ArraySetFactory {
	
	public static ArraySet newArraySet() {
		return new ArraySet();
	}
	
}
