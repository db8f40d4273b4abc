/*
 * Process-wide holder for the latest open, recents and remote-exit AnimationRecord. Each setter
 * overwrites its record, and passing null clears it.
 */
package com.oplus.quickstep.utils

import com.android.quickstep.util.animation.AnimationRecord

object AnimConnectManager {


    private var mRemoteExitAnimRecord: AnimationRecord? = null
    private var mRecentAnimRecord: AnimationRecord? = null
    private var mOpenAnimRecord: AnimationRecord? = null

    fun setOpenAnimRecord(animRecord: AnimationRecord?) {
        mOpenAnimRecord = animRecord
    }




    fun setRecentAnim(animRecord: AnimationRecord?) {
        mRecentAnimRecord = animRecord
    }

    fun setRemoteExitAnimRecord(animRecord: AnimationRecord?) {
        mRemoteExitAnimRecord = animRecord
    }

}
