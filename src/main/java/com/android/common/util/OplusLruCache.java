package com.android.common.util;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache that holds strong references to a limited number of values. Each time
 * a value is accessed, it is moved to the head of a queue. When a value is
 * added to a full cache, the value at the end of that queue is evicted and may
 * become eligible for garbage collection.
 * <p>
 * 缓存在限定数量内拥有对value的强引用
 *
 *
 * @param <K> the type of keys maintained by this cache
 * @param <V> the type of values maintained by this cache
 */
public class OplusLruCache<K, V> {

    private final MyLinkedHashMap<K, V> mMap;

    /**
     * maxSize is the entry count; zero or a negative value keeps nothing, since each insert is
     * evicted at once.
     */
    public OplusLruCache(int maxSize) {
        this.mMap = new MyLinkedHashMap<K, V>(maxSize);
    }

    /**
     * Evicts all the cached values.
     * 清空缓存，并结束所有强引用
     */
    public synchronized void evictAll() {
        mMap.clear();
    }

    /**
     * Returns the value for {@code key} if it exists in the cache.
     * 对key获取缓存的值
     */
    public final synchronized V get(K key) {
        // A lookup also moves the entry to most recently used, because the map is in access order.
        return mMap.get(key);
    }

    /**
     * Caches {@code value} for {@code key}. The value is moved to the head of
     * the queue. The value for {@code key} previously cached by this cache, if
     * any, will be replaced. In addition, the eldest entries may be evicted.
     *
     * 对key，value进行缓存。value放置到队列的头部。如果之前存在则会被新的缓存覆盖。然后最新的缓存会被
     * 继续缓存
     */
    public final synchronized void put(K key, V value) {
        // Nulls are rejected so a null from get always means a missing key.
        if (key == null || value == null) {
            Log.e("OplusLruCache", "Unexpected null key or value: " + key + ", " + value);
            return;
        }

        // The map evicts the least recently used entry itself once size goes over the limit.
        mMap.put(key, value);
    }

    /**
     * remove the value for {@code key} if it exists in the cache.
     *
     */
    public synchronized void remove(K key) {
        mMap.remove(key);
    }

    /**
     * 利用缓存队列实现缓存最新Value的方式。也可使用别的方式
     */
    public static class MyLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

        private final int mMaxSize;

        public MyLinkedHashMap(int maxSize) {
            // The third argument selects access order instead of insertion order, which gives the
            // LRU behavior.
            super(0, 0.75f, true);
            mMaxSize = maxSize;
        }

        @Override
        public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            return size() > mMaxSize;
        }
    }

}
