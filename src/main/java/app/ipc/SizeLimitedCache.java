package app.ipc;

import androidx.collection.LruCache;

public abstract class SizeLimitedCache<K, V> extends LruCache<K, V> {
  /**
   * Subclasses take no size argument; the base capacity is fixed here.
   */
  protected SizeLimitedCache() {
    super(0);
  }
}
