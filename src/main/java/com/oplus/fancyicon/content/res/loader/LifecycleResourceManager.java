/*
 * Adds time-based eviction to ResourceManager's bitmap cache. Each pause may scan the cache and
 * remove entries whose last visit is older than mInactiveTime. mCheckInterval limits how often
 * scans run, measured in elapsed realtime, so frequent pauses cost only a clock read.
 */
package com.oplus.fancyicon.content.res.loader;

import android.os.SystemClock;

import com.oplus.fancyicon.content.res.ResourceLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * A resource manager that, when its icon pauses, drops the cached bitmaps nobody has drawn for
 * a while; the check runs at most once per check interval.
 */
public class LifecycleResourceManager extends ResourceManager {
    private final long mInactiveTime;
    private final long mCheckInterval;
    /**
     * Starts at 0, so the first pause scans once the device has been up for at least
     * mCheckInterval.
     */
    private long mLastCheckTime;

    public LifecycleResourceManager(ResourceLoader loader, long inactiveTime, long checkInterval) {
        super(loader);
        mInactiveTime = inactiveTime;
        mCheckInterval = checkInterval;
    }

    @Override
    public void pause() {
        super.pause();
        long now = SystemClock.elapsedRealtime();
        if (now - mLastCheckTime < mCheckInterval) {
            return;
        }
        mLastCheckTime = now;
        // Keys are collected from a snapshot first and removed afterwards, all while holding the
        // cache's lock. Example: with an inactive time of 30000 and now at 100000, an entry
        // visited at 60000 goes; entries visited at 80000, or exactly at 70000, stay.
        synchronized (mBitmapCache) {
            ArrayList<String> stale = new ArrayList<>();
            for (Map.Entry<String, BitmapInfo> entry : mBitmapCache.snapshot().entrySet()) {
                if (now - entry.getValue().mLastVisitTime > mInactiveTime) {
                    stale.add(entry.getKey());
                }
            }
            for (String key : stale) {
                mBitmapCache.remove(key);
            }
        }
    }
}
