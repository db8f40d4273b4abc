/*
 * Registers this module with a shared exception collector once per process. The first call to
 * registerExceptionCollector builds the single instance. Its constructor builds a listener that
 * reports the given version and filters throwables, places it in a module config, and appends that
 * entry to the shared ExceptionCollector. Later calls do nothing, even with a different context or
 * version, so the first version is kept.
 */
package com.heytap.nearx.tangramconfig.stat

import android.content.Context
import androidx.collection.AppContextHolder
import collector.ExceptionCollector
import collector.ModuleConfig
import exception.ExceptionEntry
import exception.StatTagListener
import properties.KVProperties

class TrackExceptionState private constructor(val context: Context, val version: String) {

    companion object {
        @Volatile
        var instance: TrackExceptionState? = null

        /**
         * The check is repeated under the class lock so that concurrent first calls create only
         * one instance. The volatile field lets the unlocked outer check see a published instance.
         */
        fun registerExceptionCollector(context: Context, version: String) {
            if (instance == null) {
                synchronized(TrackExceptionState::class) {
                    if (instance == null) {
                        instance = TrackExceptionState(context, version)
                    }
                }
            }
        }
    }

    init {
        val entry = ExceptionEntry()
        if (AppContextHolder.a == null) {
            AppContextHolder.a = context.applicationContext
        }
        val statTagListener = object : StatTagListener {
            override fun getKvProperties(): KVProperties? {
                return null
            }

            override fun getModuleVersion(): String {
                return version
            }

            // Only exceptions thrown from cloudconfig classes are collected
            override fun filter(thread: Thread?, throwable: Throwable?): Boolean {
                throwable?.let {
                    for (stackTraceElement in it.stackTrace) {
                        // This is a case-sensitive prefix test on each frame's class name, and the
                        // first match returns true. A null throwable or a trace with no match
                        // falls through to false.
                        if(stackTraceElement.className.startsWith("cloudconfig", false)) return true
                    }
                }
                return false
            }
        }
        val moduleConfig = ModuleConfig()
        moduleConfig.moduleId = 20246L
        moduleConfig.listener = statTagListener
        entry.moduleConfig = moduleConfig
        // The shared collector is created lazily, with the same double-checked pattern, if none
        // exists yet.
        if (ExceptionCollector.instance == null) {
            synchronized(ExceptionCollector::class.java) {
                if (ExceptionCollector.instance == null) {
                    ExceptionCollector.instance = ExceptionCollector()
                }
            }
        }
        val collector = ExceptionCollector.instance
        // The add runs under the collector's own monitor, so concurrent registrations append one
        // at a time.
        synchronized(collector) {
            collector.entries.add(entry)
        }
    }

}
