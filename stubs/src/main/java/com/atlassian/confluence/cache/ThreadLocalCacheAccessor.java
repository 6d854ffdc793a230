// Stand-in for Confluence's ThreadLocalCacheAccessor: entries in the request cache (stubs/, no part of the app).
package com.atlassian.confluence.cache;

import com.atlassian.confluence.util.RequestCacheThreadLocal;

public class ThreadLocalCacheAccessor<K, V> {

    private final String prefix = ThreadLocalCacheAccessor.class.getName() + "@" + System.identityHashCode(this) + ":";

    public static <K, V> ThreadLocalCacheAccessor<K, V> newInstance() {
        return new ThreadLocalCacheAccessor<>();
    }

    @SuppressWarnings("unchecked")
    public V get(K key) {
        return (V) RequestCacheThreadLocal.getRequestCache().get(prefix + key);
    }

    public void put(K key, V value) {
        RequestCacheThreadLocal.getRequestCache().put(prefix + key, value);
    }
}
