/*
 * Holds a snapshot of the last move event taken while checking for a motion pause: a velocity pair
 * and its time. An optional predicate decides whether each new pair is worth saving.
 */
package com.android.quickstep.util

import android.graphics.PointF
import java.util.function.Predicate

object LogDataInfos {

    /**
     * 动画暂停时最后一次MOVE事件记录信息
     * @params mTest 动画暂停时，是否记录最后一次MOVE事件数据的判断条件，值不为null时，表示需要判断数据是否符合特征。mTest.test()返回false
     * 时，表示不符合特征，不保存最后一次MOVE事件的速度数据; 返回true时，表示符合特征，保存最后一次MOVE事件的速度数据。
     * @params mDisAllowDetect 是否禁用暂停检测。
     */
    data class MotionPauseDetectInfo (
            private var mTime : Long = 0L,
            private val mPreAndNewVal : PointF,
            var mDisAllowDetect : Boolean,
            private val mTest : Predicate<PointF>?,
            var extralInfo : String? = null
    ) {

        /**
         * When no predicate is set, every call stores the pair. Otherwise a rejected pair leaves
         * the earlier pair and time unchanged. It returns this so calls can be chained.
         */
        fun updateInfo(preVel : Float, newVel : Float, time : Long) : MotionPauseDetectInfo {
            if ((null == mTest) || mTest.test(PointF(preVel, newVel))) {
                mPreAndNewVal.set(preVel, newVel)
                mTime = time
            }
            return this
        }
    }

}
