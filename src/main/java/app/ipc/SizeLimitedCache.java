package app.ipc;

import androidx.collection.LruCache;

public abstract class SizeLimitedCache<K, V> extends LruCache<K, V> {
  /**
   * Subclasses take no size argument; the base capacity is fixed here, at 32 entries unless
   * sizeOf is overridden (LruCache refuses a capacity of 0).
   */
  protected SizeLimitedCache() {
    super(32);
  }
}
