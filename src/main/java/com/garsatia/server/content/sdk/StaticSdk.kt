/*
 * Holds one process-wide application context for the static SDK, and every companion accessor
 * returns the same instance. The context is set at most once, by the first init that finds one, so
 * later calls with another context change nothing. preHandle and getClient try to fill it from the
 * running application first, while checkSdkReady and getContext only look and throw when it is
 * missing.
 */
package com.garsatia.server.content.sdk

import android.app.ActivityThread
import android.content.Context

/**
 * The card service's static SDK in this process: the application context through which the
 * decision, upk and statistics data are read from the service's providers. A call that needs the
 * context before one is known throws; callers catch and log it.
 */
class StaticSdk private constructor() : IStaticSdk {
    @Volatile
    private var appContext: Context? = null

    /** Keeps the application context of the given context, or of the running application. */
    fun init(context: Context? = null) {
        if (appContext == null) {
            // Taking applicationContext avoids holding an activity. When neither a context nor a
            // running application is found, the field stays null and getContext keeps throwing.
            appContext = (context ?: ActivityThread.currentApplication())?.applicationContext
        }
    }

    fun ensureInit() = init()

    fun getContext(): Context = appContext ?: throw IllegalStateException("StaticSdk is not initialized")

    /** Runs a read or write of the card service's data once the SDK has its context. */
    fun <T> preHandle(block: () -> T): T {
        init()
        // The block runs even when init found no context, and a block that reads the context then
        // throws.
        return block()
    }

    companion object {
        @JvmField
        val instance = StaticSdk()

        fun getInstance(): StaticSdk = instance

        fun get(): StaticSdk = instance

        fun inst(): StaticSdk = instance

        fun ensureInit() = instance.ensureInit()

        /** Throws when no context is known yet. */
        fun checkSdkReady() {
            instance.getContext()
        }

        fun getClient(): StaticSdk = instance.apply { ensureInit() }

        fun getContext(): Context = instance.getContext()

        fun getApplicationContext(): Context = instance.getContext()

        /** Whether decision observers may be told on the query thread (else on the main thread). */
        @Volatile
        var isSupportChildThread = false

        /** The static SDK's version, which its queries tell the card service. */
        const val engineVersion = "1.1.47"

        /** The upk packages the card service knows, by service id, as its upk manager records them. */
        val upkInfos = java.util.concurrent.ConcurrentHashMap<String, Any>()

        /** The known upk of the service; null when none is recorded. */
        fun getUpkInfo(serviceId: String, versionCode: Long?, extra: Any?): Any? = upkInfos[serviceId]
    }
}
