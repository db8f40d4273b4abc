/*
 * getIsUserUnlocked both answers the unlock question and stores the application context that
 * addUserUnlockListener needs to register its receiver, so it must run first. The receiver is
 * registered at most once. On ACTION_USER_UNLOCKED it copies the listeners, clears the list and
 * calls each one in the copy.
 */
package com.garsatia.fundation.internal.userunlock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.UserManager
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Whether the user has unlocked the device since boot (credential-protected storage is readable),
 * and the listeners waiting for that: each is told once, when the unlock broadcast comes.
 */
object UserUnlockManager {
    fun interface UserUnlockListener {
        fun onUserUnlocked()
    }

    private val listeners = CopyOnWriteArrayList<UserUnlockListener>()
    @Volatile
    private var appContext: Context? = null
    @Volatile
    private var receiverRegistered = false

    fun getIsUserUnlocked(context: Context): Boolean {
        appContext = context.applicationContext ?: context
        // With no UserManager service the answer defaults to true.
        return context.getSystemService(UserManager::class.java)?.isUserUnlocked ?: true
    }

    fun isNowUnlocked(context: Context): Boolean = getIsUserUnlocked(context)

    fun addUserUnlockListener(listener: UserUnlockListener) {
        listeners += listener
        // With no stored context the listener is only queued; the receiver is registered by a
        // later add that finds one.
        val context = appContext ?: return
        // The lock makes the check and the set one step, so two racing adds register only one
        // receiver.
        synchronized(this) {
            if (receiverRegistered) return
            receiverRegistered = true
        }
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Copying before clearing means each listener in the copy is called once, and a
                // listener added after the clear waits for a later broadcast.
                val waiting = listeners.toList()
                listeners.clear()
                waiting.forEach { it.onUserUnlocked() }
            }
        }, IntentFilter(Intent.ACTION_USER_UNLOCKED))
    }

    fun addUserUnlockedListener(listener: UserUnlockListener) = addUserUnlockListener(listener)
}
