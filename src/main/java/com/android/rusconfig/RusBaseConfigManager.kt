/*
 * Base manager that holds one parsed config object of type T, parses incoming text into it under a
 * lock, and then notifies registered listeners. Subclasses supply the loading and the parsing.
 * updateConfigData is the shared path: it runs the parse, then updateCustomConfigData, then each
 * listener in registration order. The config object is filled in place rather than replaced, so
 * getChangedRusConfig keeps returning the same instance.
 */
package com.android.rusconfig

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

/**
 * This class never reassigns the reference; parsing changes the contents of the object it points
 * to.
 */
abstract class RusBaseConfigManager<T>(@Volatile private var mParsedRusConfig: T) : IRusConfigParser<T> {

    private var mRusConfigChangedListeners = CopyOnWriteArrayList<RusConfigChangedListener>()

    override fun getLocalFileConfigName(): String? {
        return null
    }

    override fun getRusRomConfigName(): String? {
        return null
    }

    override fun supportRus(): Boolean {
        return false
    }

    fun getChangedRusConfig(): T {
        return mParsedRusConfig
    }

    /**
     * Locks on this manager, so two parses of the shared config object never interleave.
     */
    @Synchronized
    fun parseConfigDataSync(configString: String, onlyParseVersion: Boolean, parsedRusConfig: T?): Int? {
        return parseConfigData(configString, onlyParseVersion, parsedRusConfig)
    }

    override fun updateCustomConfigData(context: Context, currentVersion: Int?, parsedRusConfig: T) {
    }

    override fun updateConfigData(context: Context, configString: String) {
        val parsedVersion = parseConfigDataSync(configString, false, getChangedRusConfig())
        // A null version is passed on as well; only the error version is skipped
        if (parsedVersion != ERROR_CONFIG_VERSION) {
            updateCustomConfigData(context, parsedVersion, getChangedRusConfig())
        }
        // Listeners run even when the parse returned the error version.
        for (listener in mRusConfigChangedListeners) {
            listener.onRusConfigChanged()
        }
    }

    override fun clearAll() {
        mRusConfigChangedListeners.clear()
    }

    /**
     * A listener that is already registered is ignored, so each listener is notified once per
     * update.
     */
    fun registerRusConfigChangedListener(listener: RusConfigChangedListener) {
        if (!mRusConfigChangedListeners.contains(listener)) {
            mRusConfigChangedListeners.add(listener)
        }
    }

    fun unregisterRusConfigChangedListener(listener: RusConfigChangedListener) {
        mRusConfigChangedListeners.remove(listener)
    }

    fun interface RusConfigChangedListener {
        fun onRusConfigChanged()
    }

    companion object {

        const val ROM_UPDATE_LIST_URI = "content://com.oplus.romupdate.provider.db/update_list"
        const val ERROR_ROM_VERSION = "0"
        const val ERROR_CONFIG_VERSION = -1
        const val DEBUG_INFO = false
        const val TAG = "RusBaseConfigManager"
    }
}
