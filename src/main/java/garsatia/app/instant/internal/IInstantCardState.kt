/*
 * Implementations buffer a value, deliver it in invoke, and drop it in clear.
 */
package garsatia.app.instant.internal

internal interface IInstantCardState<T> {

    fun updateValue(value: T)

    fun invoke()

    fun clear()

}
