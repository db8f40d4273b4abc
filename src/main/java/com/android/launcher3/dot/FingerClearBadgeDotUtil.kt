package com.android.launcher3.dot

/**
 * 检测DotInfo是否包含可清除的未读消息点
 *
 * @return true: 是可清除的
 *         false: 不是或者不知道
 */
fun hasClearableDotInfo(dotInfo: DotInfo?): Boolean {
    // A null or unknown DotInfo subtype is reported as not clearable.
    if (dotInfo == null) {
        return false
    }

    return when (dotInfo) {
        is OplusDotInfo -> hasClearableOplusDotInfo(dotInfo)
        is OplusFolderDotInfo -> hasClearableFolderDotInfo(dotInfo)
        else -> false
    }
}

/** [hasClearableDotInfo] in the form callers use on a dot info. */
@JvmName("hasClearableDotInfoOf")
fun DotInfo?.hasClearableDotInfo(): Boolean = hasClearableDotInfo(this)

/**
 * 一个文件夹下有一个app可清除角标，就认为是可以清除的，不需要全部都可清除
 * @return true: 是可清除的
 *         false: 不是或者不知道
 */
private fun hasClearableFolderDotInfo(dotInfo: OplusFolderDotInfo): Boolean {
    // Folder rule: badgeType 1 needs a positive number count, badgeType 2 needs only a visible
    // dot. Any other badgeType is never clearable.
    if (dotInfo.getNumberCount() > 0 && dotInfo.badgeType == 1) {
        return true
    }

    if (dotInfo.hasDot() && dotInfo.badgeType == 2) {
        return true
    }
    return false
}

/**
 * OplusDotInfo对象是否可清除角标
 *
 * @return true: 是可清除的
 *         false: 不是或者不知道
 */
private fun hasClearableOplusDotInfo(dotInfo: OplusDotInfo): Boolean {
    if (dotInfo.getNumberCount() > 0 && dotInfo.badgeType == 1) {
        return true
    }
    // Unlike the folder case, badgeType 2 here needs a positive notification count rather than
    // just a visible dot.
    if (dotInfo.getNotificationCount() > 0 && dotInfo.badgeType == 2) {
        return true
    }
    return false
}
