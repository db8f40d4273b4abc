/*
 * Adapts an AbsParameter to an Android Property so an ObjectAnimator can read and write its value.
 */
package com.oplus.vfxsdk.common.parameter

import android.util.Property

abstract class AbsParameterProperty<T : AbsParameter<C>, C>(type: Class<C>) : Property<T, C>(type, "Parameter") {
    final override fun get(parameter: T): C? = parameter.value

    final override fun set(parameter: T, value: C) {
        // Writes only on change; for array values this comparison checks references, not contents.
        if (parameter.value != value)
            parameter.updateValue(value)
    }
}
