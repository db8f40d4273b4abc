/*
 * A property delegate that keeps a value in a SavedStateRegistry. On the first get or set, it
 * takes any restored state for its key and decodes it with the serializer, or it calls init when
 * there is none. It then registers a provider that encodes the current value whenever state is
 * saved.
 */
package androidx.savedstate.serialization

import androidx.savedstate.SavedStateRegistry
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.serialization.KSerializer

internal class SavedStateReadWriteProperty<T : Any>(
    private val registry: SavedStateRegistry,
    private val key: String?,
    private val serializer: KSerializer<T>,
    private val init: () -> T
) : ReadWriteProperty<Any?, T> {
    private lateinit var value: T

    private fun lazyInit(thisRef: Any?, property: KProperty<*>) {
        if (!::value.isInitialized) {
            // Without an explicit key, derive one from the owner's class name and the property name.
            val keyPrefix = thisRef?.let { "${it::class.qualifiedName}." } ?: ""
            // For an owner of class p.Owner and a property named count, the key is
            // "p.Owner.count". With a null owner it is just "count".
            val key = key ?: "$keyPrefix${property.name}"
            val encoded = registry.consumeRestoredStateForKey(key)
            val restored = if (encoded != null) {
                decodeFromSavedState(serializer, encoded)
            } else {
                init()
            }
            // The provider reads the field at save time, so it always saves the latest assigned
            // value, not the restored one.
            registry.registerSavedStateProvider(key) {
                encodeToSavedState(serializer, value)
            }
            value = restored
        }
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        lazyInit(thisRef, property)
        return value
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // Initialising before assignment means a set that comes before any get still consumes the
        // restored state and registers the provider.
        lazyInit(thisRef, property)
        this.value = value
    }
}
