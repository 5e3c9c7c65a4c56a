/*
 * Keeps a bounded, expiring map from device id to the millisecond time a command was recorded, so
 * that a per-device command can be suppressed while its entry lives.
 */
package com.valdanix.a20s.data.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Component;

@Component
public class ClearStepsCache {
    /**
     * An entry disappears one day after it is written, not at midnight, and at most 100000 keys
     * are held.
     */
    private Cache<String, Long> cache = CacheBuilder.newBuilder()
        .maximumSize(100000)
        .concurrencyLevel(16)
        .expireAfterWrite(1, TimeUnit.DAYS)
        .build();

    public Long get(String key){
        return cache.getIfPresent(key);
    }

    public void put(String key, Long time){
        cache.put(key, time);
    }

    public boolean containsKey(String key){
        return cache.getIfPresent(key) != null;
    }
}
