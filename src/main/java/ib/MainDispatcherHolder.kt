/*
 * @JvmField exposes Dispatchers.Main as a static field, so Java callers read it without an
 * accessor.
 */
package ib

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

/** Dispatcher holder; a is the main-thread dispatcher its callers touch views on. */
object MainDispatcherHolder {
    @JvmField
    val a: MainCoroutineDispatcher = Dispatchers.Main
}
