/*
 * Keeps a process-wide, thread-safe in-memory map from a string key to a ResponseData. Each entry
 * expires maxAge ms after it was stored. Both put and get first sweep out expired entries, so
 * stale data is never returned.
 */
package com.oplus.uxicon.ui.download

import java.util.concurrent.ConcurrentHashMap

internal object RequestCache {

    private val entries = ConcurrentHashMap<String, Entry>()

    private fun cleanupExpiredEntries() {
        val now = System.currentTimeMillis()
        // An entry is expired once createAt + maxAge <= now. For example, an entry stored at
        // t=1000 with maxAge 60000 expires at exactly t=61000. A maxAge of 0 expires at once.
        entries.entries.removeIf { it.value.run { maxAge + createAt <= now } }
    }

    private fun isExpired(entry: Entry): Boolean {
        val now = System.currentTimeMillis()
        return entry.run { maxAge + createAt <= now }
    }

    fun put(key: String, value: ResponseData, maxAge: Long) {
        cleanupExpiredEntries()
        val newEntry = Entry(key, value, maxAge, System.currentTimeMillis())
        // A put for an existing key replaces that entry and restarts its age.
        entries[key] = newEntry
    }

    fun clear() {
        entries.clear()
    }

    fun get(key: String?): ResponseData? {
        cleanupExpiredEntries()
        if (key == null) {
            return null
        }
        val currentEntry = entries[key] ?: return null
        if (isExpired(currentEntry)) {
            // The two-argument remove deletes only if the key still maps to this entry, so a newer
            // entry put concurrently is kept.
            entries.remove(key, currentEntry)
            return null
        }
        return currentEntry.value
    }

    data class Entry(
        val key: String,
        val value: ResponseData,
        val maxAge: Long,
        val createAt: Long
    )
}
