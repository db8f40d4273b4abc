package m9

/** The launcher's name for Kotlin's Unit in the callback types it declares. */
typealias n_2 = kotlin.Unit
