/*
 * Builds one instance lazily from the parameter of the first get call, with double-checked
 * locking, and returns it for every later call whatever parameter is passed.
 */
package com.oplus.quickstep.utils

/**
 * Classes of singleton with param in companion Object of kotlin
 */
open class ParamSingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator

    @Volatile
    private var instance: T? = null

    fun get(param: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val instance2 = instance
            if (instance2 == null) {
                val created = (creator ?: throw NullPointerException())(param)
                instance = created
                // Dropping the creator releases the lambda once an instance exists, and the stored
                // instance keeps it from being needed again.
                creator = null
                created
            } else {
                instance2
            }
        }
    }
}
