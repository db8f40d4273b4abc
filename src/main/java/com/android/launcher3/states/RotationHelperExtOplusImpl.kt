/*
 * Default rotation extension. It compares a requested orientation with the last value recorded on
 * the host's wrapper, and when the value differs or forceNotify is set, it logs the caller chain,
 * stores the new value and asks UiThreadHelper to set it on the host activity asynchronously.
 * createExtWith must bind a RotationHelper host before onNotifyChange runs.
 */
package com.android.launcher3.states

import android.app.Activity
import android.os.Debug
import com.android.common.util.CallerLogUtils
import com.android.launcher3.util.UiThreadHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.ext.core.IExtCreator

open class RotationHelperExtOplusImpl: IRotationHelperExt, IExtCreator<IRotationHelperExt> {

    /**
     * Host bound by createExtWith; it stays null if base was not a RotationHelper.
     */
    var mHost: RotationHelper? = null

    override fun onNotifyChange(activityFlags: Int, forceNotify: Boolean, postAtFrontOfQueue: Boolean){
        val lastActivityFlags = mHost!!.wrapper.getLastActivityFlags()
        // Repeated identical requests are dropped unless forceNotify is true.
        if (activityFlags != lastActivityFlags || forceNotify) {
            if (LogUtils.isLoggableInfo()) {
                val caller = Debug.getCallers(10)
                val sb = StringBuilder().apply {
                    append("notifyChange()")
                    append(", activityFlags=$activityFlags")
                    append(", lastActivityFlags=$lastActivityFlags")
                    append(",forceNotify=$forceNotify")
                    append(", postAtFrontOfQueue=$postAtFrontOfQueue")
                    append(", caller=")
                }
                CallerLogUtils.appendAndLog(caller, "RotationHelper", sb)
            }
            // Stored before the async call so the next request compares against this value.
            mHost!!.wrapper.setLastActivityFlags(activityFlags)
            val componentActivity = mHost!!.wrapper.activity
            (componentActivity as? Activity)?.run {
                UiThreadHelper.setOrientationAsync(this, activityFlags, postAtFrontOfQueue);
            }
        }
    }

    override fun createExtWith(base: Any?): IRotationHelperExt {
        mHost = base as? RotationHelper
        return this
    }
}
