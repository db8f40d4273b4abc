/*
 * Lifecycle-aware service that loads UI data, reporting through OnLoadCallback, and exposes it via
 * getUIData.
 */
package garsatia.app

import android.os.Bundle
import android.view.View

import garsatia.app.bean.GarsatiaUIData

interface IGarsatiaService :ILifecycle{
    fun getUIData(): GarsatiaUIData?
    fun getView(): View? = null
    fun load(callback: OnLoadCallback)
    fun release()
    fun load(bundle: Bundle, callback: OnLoadCallback)
    /**
     * Does nothing unless overridden.
     */
    fun setUIDataInterceptor(cb: UIDataInterceptor){}
}
