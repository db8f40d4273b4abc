/*
 * Single-method callback, usable as a lambda, that receives the changed CardConfigInfo list.
 */
package garsatia.app.bean

fun interface CardConfigCallBack {
    fun onCardConfigListChanged(list: List<CardConfigInfo>)
}
