/*
 * Stores one cache object per file with Java serialization, logging and swallowing any failure so
 * that callers only ever see null or false.
 */
package com.oplus.dmp.sdk.analyzer.local.dict.cache.helper;

import com.oplus.dmp.sdk.common.log.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the cache object in its file by Java serialization.
 */
public class SerializableCacheHelper<T> implements ICacheObjectHelper<T> {
    private static final String TAG = "SerializableCacheHelper";

    @Override
    @SuppressWarnings("unchecked")
    public T getCache(String path) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            // The cast is unchecked, so an object of another type fails only where the caller uses
            // it.
            return (T) in.readObject();
        } catch (Exception e) {
            Logger.e(TAG, "read cache error", e);
            return null;
        }
    }

    @Override
    public boolean putCache(String path, T data) {
        // Opening the file truncates any old content; try-with-resources closes the stream whether
        // or not the write succeeds.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(data);
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "write cache error", e);
            return false;
        }
    }
}
