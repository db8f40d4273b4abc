package ib

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

/** Obfuscated dispatcher holder; a is the main-thread dispatcher its callers touch views on. */
object o {
    @JvmField
    val a: MainCoroutineDispatcher = Dispatchers.Main
}
