/*
 * Keeps per-gesture state for an activity: a small cache of Bundles keyed by a motion event's down
 * time, so every event of one gesture shares one Bundle, and a LiveData flag marking whether the
 * common to-home gesture animation runs. Setting the flag to true also registers a global
 * task-state listener whose callback clears it again.
 */
package com.android.quickstep.viewmodel

import android.app.Activity
import android.os.Bundle
import android.view.MotionEvent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.LiveData
import com.oplus.basecommon.lifecycle.OplusLiveData
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.ViewModelUtils
import com.oplus.quickstep.taskviewremoteanim.TaskStateHelper

class GestureViewModel: ViewModel() {

    companion object{
        @JvmStatic
        fun get(activity: Activity?): GestureViewModel? {
            return ViewModelUtils.getViewModel(activity, GestureViewModel::class.java)
        }

        private const val MAX_CACHE_NUM = 6
        private const val TO_HOME_TRANSITION_FINISH_TIME_OUT = 3000L
        private const val TAG = "GestureViewModel"

        const val KEY_PREV_GESTURE_IS_SWIPE_UP_TO_HOME = "key_prev_gesture_is_swipe_up_to_home"
        const val KEY_NEED_DELAY_SWIPE_DETECTOR_REPORT = "key_need_delay_swipe_detector_report"
    }

    private val motionEventExtraDataCache = HashMap<Long, Bundle>()

    fun getMotionEventExtraData(event: MotionEvent): Bundle{
        val downTime = event.downTime
        val extraData = motionEventExtraDataCache[downTime]
        if(extraData != null){
            return extraData
        }
        // evict the oldest down time when the cache is full
        if(motionEventExtraDataCache.size == MAX_CACHE_NUM){
            val keyList = ArrayList(motionEventExtraDataCache.keys)
            keyList.sort()
            val firstKey = keyList[0]
            motionEventExtraDataCache.remove(firstKey)
        }

        return Bundle().also { motionEventExtraDataCache[downTime] = it }
    }

    @JvmField
    val isToHomeGestureCommonAnimRunning: LiveData<Boolean> = OplusLiveData(false)
    private var toHomeTransitionFinishListener: TaskStateHelper.TaskStateChangeTimeOutListener? = null

    fun setToHomeGestureCommonAnimRunning(isRunning: Boolean){
        // Repeated calls with the current value do nothing, so no listener is disposed or
        // registered twice.
        if(isRunning == isToHomeGestureCommonAnimRunning.value){
            return
        }
        LogUtils.i(TAG, "setToHomeGestureCommonAnimRunning $isRunning")
        // An earlier listener is disposed first so that its callback cannot reset the flag for a
        // newer run.
        toHomeTransitionFinishListener?.dispose()
        if(isRunning) {
            (isToHomeGestureCommonAnimRunning as OplusLiveData<Boolean>).amendValueSafe(true)
            // Built with the to-home transition finish type and a 3000 ms value; its callback
            // drops the stored reference and sets the flag back to false.
            val listener = TaskStateHelper.TaskStateChangeTimeOutListener(
                TaskStateHelper.TaskStateChangeType.ON_TO_HOME_TRANSITION_FINISH,
                TO_HOME_TRANSITION_FINISH_TIME_OUT
            ) {
                toHomeTransitionFinishListener = null
                (isToHomeGestureCommonAnimRunning as OplusLiveData<Boolean>).amendValueSafe(false)
            }
            TaskStateHelper.addGlobalTaskStateChangeListener(listener)
            toHomeTransitionFinishListener = listener
        }else{
            (isToHomeGestureCommonAnimRunning as OplusLiveData<Boolean>).amendValueSafe(false)
        }
    }
}
