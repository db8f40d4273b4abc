package com.oplus.quickstep.utils

open class SingletonHolder<T>(creator: () -> T) {

    @Volatile
    private var instance: T? = null

    private var creator: (() -> T)? = creator

    /**
     * Double-checked locking: the volatile read skips the lock once the instance is set.
     */
    fun get(): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!()
                instance = created
                // The creator is dropped after first use so that whatever it captured can be
                // freed. It runs at most once.
                creator = null
                created
            }
        }
    }
}
