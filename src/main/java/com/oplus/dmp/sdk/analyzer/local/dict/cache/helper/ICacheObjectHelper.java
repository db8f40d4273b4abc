package com.oplus.dmp.sdk.analyzer.local.dict.cache.helper;

/**
 * Reads and writes a cache object in a file.
 *
 * @param <T> the cached object type
 */
public interface ICacheObjectHelper<T> {

    /**
     * The object stored in the file, null when it cannot be read.
     */
    T getCache(String path);

    /**
     * Stores the object in the file; true when written.
     */
    boolean putCache(String path, T data);
}
