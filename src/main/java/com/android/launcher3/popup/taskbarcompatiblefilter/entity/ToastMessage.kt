/*
 * Room row of the ToastMessage table holding display counts, a delay, an interval and daily
 * limits. It is keyed by lastDay, so each lastDay value has at most one row. The secondary
 * constructors build either an all-zero instance or a field-by-field copy. copyFrom overwrites
 * every field of an existing instance in place.
 */
package com.android.launcher3.popup.taskbarcompatiblefilter.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "ToastMessage")
data class ToastMessage(
    var version: Int,
    var totalDisplayTimes: Int,
    var singleAppTotalDisplayTimes: Int,
    var delayDisplaySecond: Int,
    var displayTimeInterval: Int,
    var remainderDTOneDay: Int,
    var maxDTOneDay: Int,
    @PrimaryKey
    var lastDay: Int,
) {
    /**
     * Sets every field to zero, lastDay included, so instances built here share one primary key
     * until lastDay is set.
     */
    constructor() : this(0, 0, 0, 0, 0, 0, 0, 0)
    constructor(toastMessage: ToastMessage) : this(
        toastMessage.version,
        toastMessage.totalDisplayTimes,
        toastMessage.singleAppTotalDisplayTimes,
        toastMessage.delayDisplaySecond,
        toastMessage.displayTimeInterval,
        toastMessage.remainderDTOneDay,
        toastMessage.maxDTOneDay,
        toastMessage.lastDay,
    )

    /**
     * Mutates this object instead of returning a new one, so any other reference to it sees the
     * new values; the key lastDay is overwritten too.
     */
    fun copyFrom(toastMessage: ToastMessage) {
        version = toastMessage.version
        totalDisplayTimes = toastMessage.totalDisplayTimes
        singleAppTotalDisplayTimes = toastMessage.singleAppTotalDisplayTimes
        delayDisplaySecond = toastMessage.delayDisplaySecond
        displayTimeInterval = toastMessage.displayTimeInterval
        remainderDTOneDay = toastMessage.remainderDTOneDay
        maxDTOneDay = toastMessage.maxDTOneDay
        lastDay = toastMessage.lastDay
    }

    override fun toString(): String {
        return "version = $version" +
                ", totalDisplayTimes = $totalDisplayTimes " +
                ", remainderDTOneDay = $remainderDTOneDay" + ", lastDay = $lastDay" +
                "singleAppTotalDisplayTimes = $singleAppTotalDisplayTimes" + ", maxDTOneDay = $maxDTOneDay" +
                "delayDisplaySecond = $delayDisplaySecond" + ", displayTimeInterval = $displayTimeInterval" +
                ", "
    }
}
