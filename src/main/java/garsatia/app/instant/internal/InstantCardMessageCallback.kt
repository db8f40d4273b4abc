/*
 * Holds the latest card callback and passes it to cb at most once per updateValue call.
 */
package garsatia.app.instant.internal

import garsatia.app.instant.IInstantCardCallback

internal class InstantCardMessageCallback(private val cb: (IInstantCardCallback) -> Unit) :
    IInstantCardState<IInstantCardCallback> {

    private var value: IInstantCardCallback? = null
    private var needCallback: Boolean = false

    override fun updateValue(value: IInstantCardCallback) {
        this.value = value
        this.needCallback = true
    }

    override fun invoke() {
        if (!needCallback) {
            return
        }
        val attachCallback = value
        if (attachCallback != null) {
            cb.invoke(attachCallback)
        }
        // The flag resets even when clear() has removed the value, so a cleared callback is never
        // delivered later.
        needCallback = false
    }

    override fun clear() {
        value = null
    }
}
