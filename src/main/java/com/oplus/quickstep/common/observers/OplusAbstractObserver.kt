/*
 * Base for the settings observers here. It adds an integer cache, mState, in which -1 means not
 * yet loaded, and each subclass fills it through initState. Registration reloads the cache, and
 * getState loads it lazily from the application context, so callers get a value even before
 * registration.
 */
package com.oplus.quickstep.common.observers

import android.content.Context
import com.android.common.LauncherApplication
import com.android.common.config.ConfigLogUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.AbstractObserver

abstract class OplusAbstractObserver : AbstractObserver() {
    val LOG_TAG: String = javaClass.getSimpleName()
    var mState: Int = DEFAULT_VALUE

    override fun onRegister(context: Context) {
        super.onRegister(context)
        val oldState = mState
        initStateIfNeed(context)
        // Only a real change after a prior load triggers onChange: an old value of 2 and a new
        // value of 3 notifies, while an old value of -1 never does.
        if (oldState != DEFAULT_VALUE && mState != oldState) {
            LogUtils.d(LOG_TAG, "onRegister: oldState is not equals to newState " + "and oldState is not default value, so notify value change")
            onChange(false)
        }
    }

    fun initStateIfNeed(context: Context) {
        mState = initState(context)
        ConfigLogUtils.logValue(mState, "initStateIfNeed mState = ", LOG_TAG)
    }

    open fun getState(): Int {
        if (mState == DEFAULT_VALUE) {
            val context = LauncherApplication.getAppContext()
            mState = initState(context)
        }
        return mState
    }

    abstract fun initState(context: Context): Int

    companion object {
        private const val DEFAULT_VALUE = -1
    }
}
