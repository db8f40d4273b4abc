/*
 * Keeps a registry keyed by the KClass of a reified type: single stores a lazily built shared
 * instance, and factory stores a builder that takes a parameter list. Registering a key that is
 * already taken throws, and so does injecting an unregistered one. So registration must come
 * first, and lookups must name the exact registered type.
 */
package com.oplus.card.di

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

object GlobalDI {
    val singleInstanceMap = ConcurrentHashMap<KClass<*>, Lazy<*>>()
    val factoryInstanceMap = ConcurrentHashMap<KClass<*>, (List<Any>) -> Any?>()

    /**
     * 注入工厂类对象，使用方式，GlobalDI.factory{ ClassName(it.params(0), it.params(1)) }
     */
    inline fun <reified T: Any> factory(noinline provider: (List<Any>) -> T) {
        if (factoryInstanceMap[T::class] != null) {
            throw IllegalStateException("Factory of the same class type are injected")
        }
        factoryInstanceMap[T::class] = provider
    }

    /**
     * 注入单例对象，使用方式 GlobalDI.single {ClassName(“xx”,”xxx”,1,2)}
     */
    inline fun <reified T: Any> single(noinline provider: () -> T) {
        if (singleInstanceMap[T::class] != null) {
            throw IllegalStateException("Object of the same class type are injected")
        }
        // Wrapping the provider in lazy defers it until the first value read, after which every
        // injectSingle caller shares that one instance.
        singleInstanceMap[T::class] = lazy { provider() }
    }

    /**
     * 取出注入的单例对象，例如：
     * val name by GlobalDI.injectSingle<XXXXClass>()
     */
    @Suppress("UNCHECKED_CAST")
    inline fun <reified T> injectSingle(): Lazy<T> {
        if (singleInstanceMap[T::class] == null) {
            throw IllegalStateException("the class are not injected")
        }
        return (singleInstanceMap[T::class] as Lazy<T>)
    }

    /**
     * 取出注入的工厂对象，例如：
     * val name by GlobalDI.injectFactory<XXXXClass>(1,2,3,4)
     */
    @Suppress("UNCHECKED_CAST")
    inline fun <reified T: Any> injectFactory(vararg args: Any): DIValue<T> {
        if (factoryInstanceMap[T::class] == null) {
            throw IllegalStateException("the class are not injected")
        }
        // The builder runs here rather than on read, so each injectFactory call makes a fresh
        // object from args in order. For example, injectFactory<X>(1, "a") passes listOf(1, "a").
        val factory = factoryInstanceMap[T::class] as ((List<Any>) -> T)?
            ?: throw IllegalStateException("the factory are not injected")
        return DIValue(factory.invoke(args.asList()))
    }

    /**
     * A wrong type throws ClassCastException, and a missing index throws
     * IndexOutOfBoundsException.
     */
    inline fun <reified T> List<Any>.params(index: Int): T {
        return get(index) as T
    }

    fun destroy() {
        factoryInstanceMap.clear()
        singleInstanceMap.clear()
    }

    inline fun <reified T: Any> unLoadSingle() {
        singleInstanceMap.remove(T::class)
    }

    inline fun <reified T: Any> unLoadFactory() {
        factoryInstanceMap.remove(T::class)
    }
}
