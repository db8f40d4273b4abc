/*
 * A global registry of lazily built singletons and factories, keyed by KClass. Lookups are done on
 * the calling thread through ConcurrentHashMap.
 */
package com.oplus.channel.server.utils

import com.oplus.channel.server.IUserContext
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.typeOf

/** The channel's injection table: one instance or one factory per class. */
object ServerDI {
    val singleInstanceMap = ConcurrentHashMap<KClass<*>, Lazy<Any>>()
    val factoryInstanceMap = ConcurrentHashMap<KClass<*>, (List<Any?>) -> Any>()

    /**
     * The lookup is put off until the first read, so a missing binding throws only then.
     */
    inline fun <reified T : Any> inject(): Lazy<T> = lazy { injectSingle<T>().value }

    /**
     * Throws IllegalStateException at once when T has no binding, and the returned Lazy wraps the
     * stored instance.
     */
    inline fun <reified T : Any> injectSingle(): Lazy<T> =
        singleInstanceMap[T::class]?.let { lazy { it.value as T } }
            ?: throw IllegalStateException("the class ${T::class} are not injected")

    /**
     * Gives null instead of throwing when no binding exists. The key comes from T's classifier, so
     * a nullable T still finds its class.
     */
    inline fun <reified T> injectNullable(): T? =
        singleInstanceMap[typeOf<T>().classifier as KClass<*>]?.value as T?

    fun destroy() {
        // Clears both maps, so every later injection fails until bindings are registered again.
        singleInstanceMap.clear()
        factoryInstanceMap.clear()
    }
}

/**
 * Lets a nullable IUserContext serve as a property delegate that returns itself.
 */
operator fun IUserContext?.getValue(thisRef: Any?, property: KProperty<*>): IUserContext? = this
