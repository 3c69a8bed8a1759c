package com.shizhefei.data;

/**
 * A store of cached objects by key, each kept with the time it expires at and how long it lives.
 */
public interface Cache {

    void put(String key, long expiredAt, long expiresMs, Object cacheObject);

    class Entry {
        public final long expiredAt;
        public final long expiresMs;
        public final Object cacheObject;

        public Entry(long expiredAt, long expiresMs, Object cacheObject) {
            this.expiredAt = expiredAt;
            this.expiresMs = expiresMs;
            this.cacheObject = cacheObject;
        }
    }
}
