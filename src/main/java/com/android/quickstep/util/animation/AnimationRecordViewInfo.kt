/*
 * Records identifying details of a view an animation was recorded for, and offers comparisons
 * looser than the data class's generated equals. isSame requires a view id other than -1 on at
 * least one side and also compares location type. isSameInAllApps drops both of those checks. Both
 * treat an empty component name on either side as a match through matchComponent.
 */
package com.android.quickstep.util.animation

import android.graphics.Point
import android.text.TextUtils
import com.android.launcher.FancyIconKey

data class AnimationRecordViewInfo(
    val mIsCloneApp: Boolean,
    val mViewPosition: Point,
    val mComponentNameStr: String?,
    val mPackageName: String?,
    val mAppLocationType: FancyIconKey.AppLocationType?,
    val mViewInfoId: Int,
    val mIsBigFolderItem: Boolean,
    val mIsTaskViewItem: Boolean
)

fun AnimationRecordViewInfo.isSame(info: AnimationRecordViewInfo): Boolean {
    /**
     * When both ids are -1 the result is false even if every other field is equal; one id of -1
     * against 5 passes the guard, then fails on the id comparison.
     */
    if (mViewInfoId != -1 || info.mViewInfoId != -1) {
        return mAppLocationType == info.mAppLocationType
                && mViewInfoId == info.mViewInfoId
                && mViewPosition.x == info.mViewPosition.x
                && mViewPosition.y == info.mViewPosition.y
                && matchComponent(mComponentNameStr, info.mComponentNameStr)
                && mIsBigFolderItem == info.mIsBigFolderItem
                && mIsTaskViewItem == info.mIsTaskViewItem
                && mIsCloneApp == info.mIsCloneApp
    }
    return false
}

fun AnimationRecordViewInfo.isSameInAllApps(info: AnimationRecordViewInfo): Boolean {
    return (mViewInfoId == info.mViewInfoId
            && mViewPosition.x == info.mViewPosition.x
            && mViewPosition.y == info.mViewPosition.y
            && matchComponent(mComponentNameStr, info.mComponentNameStr)
            && mIsBigFolderItem == info.mIsBigFolderItem
            && mIsTaskViewItem == info.mIsTaskViewItem
            && mIsCloneApp == info.mIsCloneApp)
}

/**
 * Null and empty count as wildcards: matchComponent(null, "a/b") and matchComponent("", "x") are
 * true, while "a/b" against "a/c" is false.
 */
fun matchComponent(curStr: String?, lastStr: String?): Boolean {
    return TextUtils.isEmpty(curStr)
            || TextUtils.isEmpty(lastStr)
            || TextUtils.equals(curStr, lastStr)
}

/**
 * Each access builds a new instance. Its id is Int.MIN_VALUE rather than -1, so two defaults pass
 * the isSame guard and compare equal: origin points, null components and null location types all
 * match.
 */
val defaultAnimationRecordViewInfo: AnimationRecordViewInfo
    get() = AnimationRecordViewInfo(
        false,
        Point(), null, null,
        null, Int.MIN_VALUE, false, false
    )
