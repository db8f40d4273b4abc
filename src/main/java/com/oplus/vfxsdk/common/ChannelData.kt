/*
 * Holds one named uniform value whose shape depends on its UniformType, built up component by
 * component through addChannel and read back through getChannel. Scalars are stored directly, Int
 * inputs are rounded from Float, and vector and color types lazily get a FloatArray of size 2, 3
 * or 4. After each write the whole value is pushed to the attached IUpdate, if any. deepCopy
 * clones the name, type, dirty flag and values, but not update or passId.
 */
package com.oplus.vfxsdk.common

import com.oplus.vfxsdk.common.parameter.IUpdate

class ChannelData {
    var name = ""
    var type = UniformType.Float
    var updateDirty = false
    var values: Any? = null
    var update: IUpdate? = null

    // render pass id, -1 by default
    var passId = -1

    /**
     * Each call writes one component, with index choosing the slot. For example, a Vec3 with index
     * 2 fills the third element of a FloatArray(3). Every listed type casts value to Float, so
     * other inputs throw.
     */
    fun addChannel(value: Any, index: Int = 0) {
        when (type) {
            UniformType.Float,
            UniformType.Range -> values = value as Float

            // Math.round rounds half up, so 2.5f gives 3 and -2.5f gives -2.
            UniformType.Int -> values = Math.round(value as Float)

            UniformType.Vec2 -> {
                if (null == values) {
                    values = FloatArray(2)
                }
                (values as FloatArray)[index] = value as Float
            }

            UniformType.Vec3 -> {
                if (null == values) {
                    values = FloatArray(3)
                }
                (values as FloatArray)[index] = value as Float
            }

            UniformType.Vec4,
            UniformType.Color,
            -> {
                if (null == values) {
                    values = FloatArray(4)
                }
                (values as FloatArray)[index] = value as Float
            }

            else -> values = value
        }

        // The listener gets the full current value after every component write, so a Vec4 filled
        // in four calls notifies four times.
        if (null != update) {
            update!!.updateValue(name, values!!)
        }
    }

    fun getChannel(index: Int = 0): Any {
        return when (type) {
            UniformType.Float,
            UniformType.Range -> {
                val fValue = values
                // Any Number stored via setV or the else branch is accepted; anything else reads
                // as 0.
                val value: Float = if (fValue is Float) {
                    fValue
                } else if (fValue is Number) {
                    fValue.toFloat()
                } else {
                    0f
                }
                value
            }

            UniformType.Int -> {
                if (values is Int) {
                    values as Int
                } else {
                    0
                }
            }

            // This throws if values is still null or is not a FloatArray.
            UniformType.Vec2,
            UniformType.Vec3,
            UniformType.Vec4,
            UniformType.Color,
            -> (values as FloatArray)[index]

            else -> Any()
        }
    }

    fun deepCopy(): ChannelData {
        val copy = ChannelData()
        copy.name = name
        copy.type = type
        copy.updateDirty = updateDirty
        copy.values = deepCopyValue(values)
        return copy
    }

    fun getV(): Any? = values

    fun setV(values: Any) {
        this.values = values
    }

    /**
     * Lists, maps and arrays are copied recursively, and map turns lists into read-only Lists.
     */
    private fun deepCopyValue(value: Any?): Any? = when (value) {
        is MutableList<*> -> value.map { v -> v?.let { deepCopyValue(it) } }
        is MutableMap<*, *> -> value.entries.associate { (k, v) -> k to v?.let { deepCopyValue(it) } }
        is Array<*> -> value.map { v -> v?.let { deepCopyValue(it) } }.toTypedArray()
        is FloatArray -> value.copyOf()
        else -> value
    }
}
