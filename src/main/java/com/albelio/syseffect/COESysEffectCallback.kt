/*
 * Zero-argument function object that calls setBooleanForLog on its helper when invoked.
 */
package com.albelio.syseffect

class COESysEffectCallback internal constructor(private val helper: LogBooleanHelper): () -> Unit {
    override fun invoke() {
        helper.setBooleanForLog()
    }
}
