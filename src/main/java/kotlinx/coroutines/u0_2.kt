package kotlinx.coroutines

/** Obfuscated dispatcher holder; b is the background dispatcher its callers wait on. */
object u0_2 {
    @JvmField
    val b: CoroutineDispatcher = Dispatchers.IO
}
