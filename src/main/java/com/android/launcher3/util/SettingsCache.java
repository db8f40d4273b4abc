/*
 * Caches boolean settings by content URI and fans changes out to listeners. getValue reads a
 * setting on first use and serves later calls from the cache. Registering the first listener for a
 * URI also registers this object as that URI's content observer. Each onChange, delivered through
 * the main-looper handler, rereads the setting, updates the cache and calls that URI's listeners.
 * A setting counts as true only when its integer value is exactly 1.
 */
package com.android.launcher3.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Caches boolean system and secure settings and tells the listeners of a setting when it
 * changes.
 */
public class SettingsCache extends ContentObserver {

    public static final MainThreadInitializedObject<SettingsCache> INSTANCE =
            new MainThreadInitializedObject<>(SettingsCache::new);

    /**
     * Concurrent maps let callers on other threads read and fill the cache while the main-thread
     * observer updates it.
     */
    private final Map<Uri, Boolean> mKeyCache = new ConcurrentHashMap<>();
    private final Map<Uri, CopyOnWriteArrayList<OnChangeListener>> mListenerMap =
            new ConcurrentHashMap<>();
    protected final ContentResolver mResolver;

    private SettingsCache(Context context) {
        super(new Handler(Looper.getMainLooper()));
        mResolver = context.getContentResolver();
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // We use default of 1, but if we're getting an onChange call, can assume a non-default
        // value will exist.
        boolean newVal = updateValue(uri, 1);
        // The cache is refreshed even for a URI with no listener list. Only the notification step
        // is skipped.
        CopyOnWriteArrayList<OnChangeListener> listeners = mListenerMap.get(uri);
        if (listeners == null) {
            return;
        }
        for (OnChangeListener listener : listeners) {
            listener.onSettingsChanged(newVal);
        }
    }

    /**
     * The cached value of the setting, read (with the given default) when not cached yet.
     */
    public boolean getValue(Uri keySetting, int defaultValue) {
        Boolean value = mKeyCache.get(keySetting);
        if (value != null) {
            return value;
        }
        // A miss reads the setting now and caches it, so later calls skip the resolver until
        // onChange or removeCache.
        return updateValue(keySetting, defaultValue);
    }

    public boolean getValue(Uri keySetting) {
        // With default 1, a missing setting reads as true.
        return getValue(keySetting, 1);
    }

    /** Starts observing the setting; the listener is told of each change. */
    /** The cached value of the setting, or null when it is not cached. */
    public Boolean getCache(Uri keySetting) {
        return mKeyCache.get(keySetting);
    }

    /** Drops the cached value, so the next read goes to the setting again. */
    public void removeCache(Uri keySetting) {
        mKeyCache.remove(keySetting);
    }

    public void register(Uri uri, OnChangeListener changeListener) {
        CopyOnWriteArrayList<OnChangeListener> listeners = mListenerMap.get(uri);
        if (listeners != null) {
            listeners.add(changeListener);
        } else {
            listeners = new CopyOnWriteArrayList<>();
            listeners.add(changeListener);
            mListenerMap.put(uri, listeners);
            // The observer is registered only when a URI gets its first listener, so one observer
            // serves all of that URI's listeners. Passing false for descendants limits it to that
            // exact URI.
            mResolver.registerContentObserver(uri, false, this);
        }
    }

    public void unregister(Uri uri, OnChangeListener listener) {
        CopyOnWriteArrayList<OnChangeListener> listeners = mListenerMap.get(uri);
        if (listeners != null) {
            // Removing the last listener leaves the empty list and the content observer in place,
            // so later changes still refresh the cache.
            listeners.remove(listener);
        }
    }

    /** Reads the setting into the cache and returns it. */
    public boolean updateValue(Uri keyUri, int defaultValue) {
        String key = keyUri.getLastPathSegment();
        boolean newVal;
        if (keyUri.toString().startsWith(Settings.System.CONTENT_URI.toString())) {
            newVal = Settings.System.getInt(mResolver, key, defaultValue) == 1;
        } else if (keyUri.toString().startsWith(Settings.Global.CONTENT_URI.toString())) {
            newVal = Settings.Global.getInt(mResolver, key, defaultValue) == 1;
        } else {
            newVal = Settings.Secure.getInt(mResolver, key, defaultValue) == 1;
        }
        // The value is cached even when it came from the default.
        mKeyCache.put(keyUri, newVal);
        return newVal;
    }

    /** Told when an observed setting changes. */
    public interface OnChangeListener {
        void onSettingsChanged(boolean isEnabled);
    }
}
