/*
 * Wraps one ContentObserver around a content URI derived from a subclass key, and passes each
 * change callback on to the registered IObserverListener instances. Every public register overload
 * funnels into the private register, which resolves the URI, builds the observer on a handler and
 * hands it to MultiUserContentHelper. A registered flag makes repeat registration a no-op until
 * unregister clears it. The context is held only weakly.
 */
package com.oplus.quickstep.common

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.UserHandle
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer
import java.util.function.Function

abstract class AbstractObserver {

    /**
     * Weak so this observer does not keep the registering context alive; the context property
     * returns null once it is collected.
     */
    private var mWeakCtx: WeakReference<Context>? = null

    private var mObserver: ContentObserver? = null
    private val TAG: String = javaClass.simpleName

    private var mUri: Uri? = null
    /**
     * Set only after the helper registration call returns; it makes later register calls return
     * early and unregister calls proceed.
     */
    private var mHasRegister = false
    private var mKey: String? = null

    /**
     * Copy-on-write, so listeners may add or remove themselves inside onChange without breaking
     * the iteration in progress.
     */
    private val mListeners = CopyOnWriteArrayList<IObserverListener>()

    open fun onChange(selfChange: Boolean) {
        mListeners.forEach(
            Consumer { it.onChange(selfChange) }
        )
    }

    open fun addListener(listener: IObserverListener) {
        mListeners.add(listener)
    }

    open fun removeListener(listener: IObserverListener) {
        mListeners.remove(listener)
    }

    abstract fun getKey(): String

    /**
     * Fallback URI factory applied to the key when getUri returns null; the companion helpers
     * supply factories for the global, secure and system settings tables.
     */
    open val uri: Function<String, Uri>? get() = null

    open fun getUri(context: Context): Uri? = null

    /**
     * When this returns null, register delivers callbacks on a main-looper handler.
     */
    open fun getHandler(): Handler? = null

    /**
     * Called after the observer has been registered.
     */
    open fun onRegister(context: Context) {}

    open val context: Context?
        get() = mWeakCtx?.get()

    open fun register(context: Context, notifyForDescendants: Boolean) {
        register(context, UserHandle.USER_CURRENT, false, notifyForDescendants)
    }

    open fun registerForUserSwitch(context: Context, notifyForDescendants: Boolean) {
        register(context, UserHandle.USER_CURRENT, true, notifyForDescendants)
    }

    open fun register(
        context: Context,
        userId: Int,
        notifyForDescendants: Boolean
    ) {
        register(context, userId, false, notifyForDescendants)
    }

    open fun register(
        context: Context,
        userId: Int,
        notifyForDescendants: Boolean,
        onRegisted: (() -> Unit)? = null
    ) {
        register(context, userId, false, notifyForDescendants, onRegisted)
    }

    open fun registerForUserSwitch(
        context: Context,
        userId: Int,
        notifyForDescendants: Boolean
    ) {
        register(context, userId, true, notifyForDescendants)
    }

    private fun register(
        context: Context,
        userId: Int,
        forUserSwitch: Boolean,
        notifyForDescendants: Boolean,
        onRegisted: (() -> Unit)? = null
    ) {
        // Repeat calls return here, so the first context, key and URI stay in effect until
        // unregister.
        if (mHasRegister) return
        mWeakCtx = WeakReference(context)
        mKey = getKey()
        mUri = getUri(context)
        // Resolution order is getUri(context) first, then the uri factory with the key; if both
        // give null, nothing is registered and mHasRegister stays false.
        if (mUri == null) {
            val uriFun = uri ?: return
            mUri = uriFun.apply(mKey!!)
        }
        if (mUri == null) return
        val handler: Handler = getHandler() ?: Handler(Looper.getMainLooper())
        // The same observer instance is reused across unregister and register cycles.
        if (mObserver == null) {
            mObserver = object : ContentObserver(handler) {
                override fun onChange(selfChange: Boolean) {
                    super.onChange(selfChange)
                    this@AbstractObserver.onChange(selfChange)
                }
            }
        }

        // forUserSwitch is true only from the registerForUserSwitch overloads, and the onRegisted
        // callback is forwarded only on the other path.
        if (forUserSwitch) {
            MultiUserContentHelper.registerForUserSwitch(
                context, mUri!!, notifyForDescendants, mObserver!!, userId
            )
        } else {
            MultiUserContentHelper.register(
                context, mUri!!, notifyForDescendants, mObserver!!, userId, onRegisted
            )
        }
        mHasRegister = true
        onRegister(context)
    }

    /**
     * Unregistering first keeps the following register from being skipped by mHasRegister, and
     * onChange(false) gives listeners one immediate callback before observing resumes.
     */
    open fun registerWithOnChange(context: Context, notifyForDescendants: Boolean) {
        unregister(context)
        onChange(false)
        register(context, notifyForDescendants)
    }

    open fun registerWithOnChange(
        context: Context, userId: Int, notifyForDescendants: Boolean
    ) {
        unregister(context)
        onChange(false)
        register(context, userId, notifyForDescendants)
    }

    open fun unregister(context: Context) {
        if (!mHasRegister) return
        if (mObserver == null) return
        MultiUserContentHelper.unregister(context, mObserver!!)
        mHasRegister = false
    }

    companion object {
        @JvmStatic
        fun toGlobalUri(): Function<String, Uri> =
            Function { key -> MultiUserContentHelper.getGlobalUri(key) }

        @JvmStatic
        fun toSecureUri(): Function<String, Uri> =
            Function { key -> MultiUserContentHelper.getSecureUri(key) }

        @JvmStatic
        fun toSystemUri(): Function<String, Uri> =
            Function { key -> MultiUserContentHelper.getSystemUri(key) }

        /**
         * Null entries are skipped, so callers can pass observers that were never created.
         */
        @JvmStatic
        fun unregister(context: Context, vararg observers: AbstractObserver?) {
            observers.forEach { it?.unregister(context) }
        }
    }
}
