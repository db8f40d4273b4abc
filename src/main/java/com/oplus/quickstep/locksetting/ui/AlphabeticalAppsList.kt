package com.oplus.quickstep.locksetting.ui

import android.content.Context
import android.text.TextUtils

import com.android.common.config.FeatureOption
import com.android.launcher3.R
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.sort.AppNameComparator
import com.oplus.basecommon.sort.ComplexSortUtils
import com.oplus.quickstep.locksetting.AlphabeticIndexUtil
import com.oplus.quickstep.locksetting.contract.AppEntry

import java.util.ArrayList

class AlphabeticalAppsList(context: Context) {
    private val mIndex = AlphabeticIndexUtil(context)
    private val mDots: String = context.getString(R.string.fast_scroller_dots)
    val fastScrollSectionInfoList: java.util.ArrayList<FastScrollSectionInfo> =
        java.util.ArrayList<FastScrollSectionInfo>()
    var mAppEntries: java.util.ArrayList<AppEntry>? = null

    fun setAppEntries(appEntries: ArrayList<AppEntry>){
        mAppEntries = appEntries
    }

    /**
     * setAppEntries must have been called first, or the !! throws. Entries are expected to be
     * sorted by name already, because a new section starts whenever the letter changes. For
     * example, Apple, Avocado, Banana give sections A (pos 0, 2 items) and B (pos 2, 1 item).
     */
    fun createSectionInfo() {
        fastScrollSectionInfoList.clear()
        var lastSection: String? = null
        var info: FastScrollSectionInfo? = null
        var position = 0
        for (entry in mAppEntries!!) {
            var firstC = AppNameComparator.getFirstSpellForSearchBar(
                entry.mTitle.toString(), FeatureOption.isExp
            )
            // For a Latin lowercase first spell, the first letter of the name's alphabet bucket is
            // used instead, uppercased, so sections match the sort order.
            if (firstC in 'a'..'z') {
                firstC = ComplexSortUtils.getInstance()
                    .getBucketLabel(entry.mTitle.toString(), FeatureOption.isExp)[0].uppercaseChar()
            }
            // '#' marks names with no letter; they are grouped under the dots label.
            val sectionName = if (firstC != '#') firstC.toString() else mDots
            if (!TextUtils.equals(sectionName, lastSection)) {
                lastSection = sectionName
                info = FastScrollSectionInfo(
                    sectionName, position,
                    entry.mTitle.toString()
                )
                fastScrollSectionInfoList.add(info)
            }
            position++
            info!!.itemCount++
        }

        val totalApp = mAppEntries!!.size
        LogUtils.d(
            TAG,
            "createSectionInfo -- Section count = ${fastScrollSectionInfoList.size}, totalApp=$totalApp"
        )
        for (sectionInfo in fastScrollSectionInfoList) {
            // Fraction of the list before this section: with 10 apps, a section at pos 4 gets 0.4.
            // With an empty list there are no sections, so there is no division by zero.
            sectionInfo.touchFraction =
                1.0f * sectionInfo.fastScrollToPos / totalApp
        }
    }

    class FastScrollSectionInfo(
        var sectionName: String?,
        // The position in the adapter of the app to scroll to when dragging to this fast scroller
        // section
        var fastScrollToPos: Int,
        // The first app to appear in this fast scroller section
        var title: String
    ) {
        // The number of apps available in this section
        var itemCount = 0

        // The percent along the app list to start at when touched.
        var touchFraction = 0f

        override fun toString(): String {
            return ("SectionInfo{"
                    + "sectionName='"
                    + sectionName
                    + '\''
                    + ", title="
                    + title
                    + ", position="
                    + fastScrollToPos
                    + ", itemCount="
                    + itemCount
                    + ", touchFraction="
                    + touchFraction
                    + "}")
        }
    }

    companion object {
        private const val TAG = "Scroll.AlphabeticalAppsList"
        private const val DEBUG = false
    }


}
