/*
 * Holds a process-wide parallel-window flag and tells registered consumers when it changes. A
 * change is posted to the main executor, and each listener receives the new value. Setting the
 * same value again logs but notifies no one.
 */
package com.android.launcher3.taskbar

import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors

object TaskbarBackgroundHelper {
    const val TAG = "TaskbarBackgroundRenderer"
    
    
    private var sInParallelWindow = false

    
    /**
     * A plain list guarded by `contains` checks, so each listener is held at most once.
     */
    private val mOnParallelWindowChangeListeners = mutableListOf<java.util.function.Consumer<Boolean>>()

    
    @JvmStatic
    fun addParallelWindowChangeListener(listener : java.util.function.Consumer<Boolean>){
        if(!mOnParallelWindowChangeListeners.contains(listener))
            mOnParallelWindowChangeListeners.add(listener)
    }
    
    @JvmStatic
    fun isInParallelWindow() : Boolean{
        return sInParallelWindow
    }
    
    @JvmStatic
    fun removeParallelWindowChangeListener(listener : java.util.function.Consumer<Boolean>){
        if(mOnParallelWindowChangeListeners.contains(listener))
            mOnParallelWindowChangeListeners.remove(listener)
    }
    
    @JvmStatic
    fun setInParallelWindow(inParallelWindow : Boolean){
        LogUtils.d(TAG,"setInParallelWindow inParallelWindow: $inParallelWindow")
        // Only a real change updates the flag and notifies the listeners.
        if(sInParallelWindow != inParallelWindow){
            sInParallelWindow = inParallelWindow
            // The value is captured at this call. The list is walked when the posted task runs, so
            // listeners registered before then are notified too.
            Executors.MAIN_EXECUTOR.post {
                for (listener in mOnParallelWindowChangeListeners){
                    listener.accept(inParallelWindow)
                }
            }
        }
    
    }
}
