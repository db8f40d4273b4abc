/*
 * Maps an interface class to a registered creator class. On lookup it reflectively instantiates
 * that creator and uses it to build a proxy for the interface. register must run before getProxy
 * for that interface, or getProxy yields null.
 */
package com.oplus.basecommon.proxy

import android.util.ArrayMap

object ModuleProxyRegistry {

    /**
     * Keyed by interface class; a second register call for the same interface replaces the first
     * one.
     */
    private val PROXY_CLASS_CREATORS = ArrayMap<Class<*>, Class<*>>()

    /**
     * 通过注册的实现类反射创建ICreator，未注册时返回null
     */
    @JvmStatic
    private fun <T> getCreator(interfaceClz: Class<T>): ICreator<T>? {
        // A fresh creator instance is built on every call through its no-argument constructor.
        val creatorClz = PROXY_CLASS_CREATORS[interfaceClz]?.newInstance()
        return if (creatorClz is ICreator<*>) {
            @Suppress("UNCHECKED_CAST")
            creatorClz as ICreator<T>
        } else {
            null
        }
    }

    @JvmStatic
    fun <T> getProxy(interfaceClz: Class<T>, base: Any?): T? {
        return getCreator(interfaceClz)?.createProxy(base)
    }

    @JvmStatic
    fun <T, C : ICreator<T>> register(interfaceClz: Class<T>, implementationClz: Class<C>) {
        PROXY_CLASS_CREATORS[interfaceClz] = implementationClz
    }
}
