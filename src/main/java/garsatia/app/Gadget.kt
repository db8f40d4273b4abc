/*
 * Service contract that sets a gadget's data callback, theme color and screen-lock state.
 */
package garsatia.app

interface Gadget : IGarsatiaService {
    fun setDataCallback(dataCallback: GadgetDataCallback)
    fun setThemeColor(themeColor: Int)
    fun setScreenLocked(isScreenLocked: Boolean)
}
