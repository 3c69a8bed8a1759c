/*
 * Keeps cache entries in an in-memory LRU map; each entry counts as size 1, so maxSize is an entry
 * count. put wraps the expiry values and the object in an Entry.
 */
package com.shizhefei.d.cache;

import androidx.collection.LruCache;

import com.shizhefei.data.Cache;

public class MemoryCache implements Cache {
	private LruCache<String, Entry> cache = null;

	public MemoryCache(final int maxSize) {
		cache = new LruCache<String, Cache.Entry>(maxSize){
			@Override
			protected int sizeOf(String key, Entry entry) {
				return entrySize(key, entry);
			}

			protected int entrySize(@SuppressWarnings("unused") String key, @SuppressWarnings("unused") Entry entry) {
				return 1;
			}
		};
	}

	@Override
	public void put(String key, long expiredAt, long expiresMs, Object cacheObject) {
		cache.put(key, new Entry(expiredAt, expiresMs, cacheObject));
	}

}
