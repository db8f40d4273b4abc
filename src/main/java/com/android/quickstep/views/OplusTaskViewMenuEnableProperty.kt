/*
 * Property reference whose descriptor names the OplusStackRecentsConfig.mEnable getter; get reads
 * that static value on each call and does not use the receiver.
 */
package com.android.quickstep.views

import com.oplus.quickstep.layout.stack.OplusStackRecentsConfig
import kotlin.jvm.internal.PropertyReference0Impl

internal class OplusTaskViewMenuEnableProperty(receiver: Any?) : PropertyReference0Impl(
    receiver,
    OplusStackRecentsConfig::class.java,
    "mEnable",
    "getMEnable()Lcom/oplus/quickstep/common/ContextDependentProperty;",
    0
) {

    override fun get(): Any? {
        return OplusStackRecentsConfig.mEnable
    }
}
