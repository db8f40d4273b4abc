/*
 * Lazily builds one instance from the argument given to the first get call, using double-checked
 * locking; later calls return that instance and ignore their argument, and the creator is dropped
 * once used.
 */
package com.oplus.quickstep.utils

open class SingletonHolderWithParam<out T, in A>(creator: (A) -> T) {

    private var creator: ((A) -> T)? = creator

    @Volatile
    private var instance: T? = null

    open fun get(arg: A): T {
        val instance = instance
        if (instance != null) {
            return instance
        }
        return synchronized(this) {
            val instance2 = this.instance
            if (instance2 != null) {
                instance2
            } else {
                creator!!(arg).also { this.instance = it; creator = null }
            }
        }
    }

}
