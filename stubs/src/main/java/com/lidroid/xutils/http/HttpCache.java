// Stand-in for xUtils 2.x (com.lidroid.xutils, not served by any registry): the shared cache of
// GET response bodies, each kept until its expiry time.
package com.lidroid.xutils.http;

import java.util.HashMap;
import java.util.Map;

public class HttpCache {
    /**
     * Unbounded here; xUtils keeps these bodies in a size-limited LRU memory cache.
     */
    private final Map<String, String> bodies = new HashMap<String, String>();
    private final Map<String, Long> expiries = new HashMap<String, Long>();

    public synchronized void put(String url, String body, long expiryMillis) {
        bodies.put(url, body);
        expiries.put(url, System.currentTimeMillis() + expiryMillis);
    }

    public synchronized String get(String url) {
        Long expiry = expiries.get(url);
        if (expiry == null || expiry < System.currentTimeMillis()) {
            bodies.remove(url);
            expiries.remove(url);
            return null;
        }
        return bodies.get(url);
    }

    public synchronized void clear() {
        bodies.clear();
        expiries.clear();
    }
}
