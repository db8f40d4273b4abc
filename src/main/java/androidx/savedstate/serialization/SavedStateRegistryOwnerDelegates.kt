/*
 * Extension functions on SavedStateRegistryOwner that build a saved-state delegate from the
 * owner's registry. The reified forms get the serializer for T through kotlinx.serialization's
 * serializer<T>(). The forms without a key pass null, so the delegate builds the key from the
 * owner class and the property name.
 */
package androidx.savedstate.serialization

import androidx.savedstate.SavedStateRegistryOwner
import kotlin.properties.ReadWriteProperty
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer

fun <T : Any> SavedStateRegistryOwner.saved(
    key: String,
    serializer: KSerializer<T>,
    init: () -> T
): ReadWriteProperty<Any?, T> = SavedStateReadWriteProperty(savedStateRegistry, key, serializer, init)

fun <T : Any> SavedStateRegistryOwner.saved(
    serializer: KSerializer<T>,
    init: () -> T
): ReadWriteProperty<Any?, T> = SavedStateReadWriteProperty(savedStateRegistry, null, serializer, init)

inline fun <reified T : Any> SavedStateRegistryOwner.saved(
    key: String,
    noinline init: () -> T
) = saved(key, serializer<T>(), init)

inline fun <reified T : Any> SavedStateRegistryOwner.saved(
    noinline init: () -> T
) = saved(serializer<T>(), init)
