/*
 * Holds one named, typed uniform value and notifies an IUpdate listener after each addChannel
 * write. deepCopy clones values through deepCopyValue, so the copy never shares nested lists, maps
 * or float arrays with the original.
 */
package com.oplus.vfxsdk.common

import com.oplus.vfxsdk.common.parameter.IUpdate

/*
* T: IntArray,FloatArray and so on
* */
class UniformData<T>() {
    var name: String = ""
    var type: String = ""
    var updateDirty: Boolean = false
    var values: T? = null
        get() = field
        set(value) {
            field = value
        }

    /**
     * Alias of values: reads and writes go straight through to it.
     */
    var v: T?
        get() = values
        set(value) {
            values = value
        }

    var update: IUpdate? = null

    var passId:Int = -1

    /**
     * Lists and arrays are rebuilt element by element, recursing into nested ones; null entries
     * stay null, float arrays are copied and other objects are returned as is.
     */
    private fun deepCopyValue(value: Any?): Any? {
        return when (value) {
            is MutableList<*> -> value.map { if(it != null)deepCopyValue(it) else null }
            is MutableMap<*, *> -> value.mapValues { if(it.value != null)deepCopyValue(it.value) else null }
            is Array<*> -> value.map { if(it != null)deepCopyValue(it) else null }.toTypedArray()
            is FloatArray -> value.copyOf()
            else -> value // 基础类型和其他不需要深拷贝的对象
        }
    }

    /**
     * For "float", "int" or "Range" the value replaces values outright. For vector and color
     * types, values must already be a FloatArray long enough for index; for example, index 2 of a
     * Vec3 sets its third component. Any other type leaves values unchanged. values must be
     * non-null at the notify, or the !! throws.
     */
    fun addChannel(value: Any, index: Int = 0) {
        when (type) {
            "float", "int", "Range" -> {
                values = value as T?
            }

            "Vec2", "Vec3", "Vec4", "Color" -> {
                (values as FloatArray)[index] = value as Float
            }
            else -> {

            }
        }
        update?.updateValue(name, values!!)
    }

    /**
     * update and passId are not copied, so the copy has no listener and passId -1.
     */
    fun deepCopy(): UniformData<T> {
        return UniformData<T>().also {
            it.name = name
            it.type = type
            it.updateDirty = updateDirty
            @Suppress("UNCHECKED_CAST")
            it.values = deepCopyValue(values) as T?
        }
    }
}
