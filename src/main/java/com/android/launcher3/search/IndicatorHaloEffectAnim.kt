/*
 * Plays a one-shot glow over the page indicator and keeps per-day and total play counts in shared
 * preferences. loadHaloEffect asks shouldShowHaloEffect for permission, posts startAnim to the
 * main executor, and stores the counters, the shown text and today's date. startAnim attaches an
 * indicator-sized child view with a COEShadowDrawable background, then schedules its removal on a
 * main-looper Handler. forceFinishAnim removes that view, and forceStopHaloEffect also cancels the
 * pending removal. mEffectView is the shared state, and startAnim drops any earlier view before
 * adding one. Call initHaloAnimCount first so the counters resume from stored values.
 */
package com.android.launcher3.search

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher3.Utilities
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.utils.TracePrintUtil
import com.oplus.vfxsdk.common.Animator
import com.oplus.vfxsdk.rsview.COEShadowDrawable
import java.time.LocalDate
import java.time.format.DateTimeParseException

class IndicatorHaloEffectAnim(
    private val mPageIndicator: OplusPageIndicator
) {
    companion object {
        private const val TAG = "IndicatorHaloEffectAnim"
        
        const val ENABLE_BREENO_HALO_ANIM = false
        /**
         * Milliseconds after which startFinishAnimTask removes the effect view, whatever the
         * drawable's own animation length.
         */
        private const val HALO_EFFECT_PLAY_DURATION = 1000L
        private const val KEY_BREENO_HALE_ANIM_LAST_PLAY_DATE = "breeno_halo_anim_last_play_date"
        private const val KEY_BREENO_HALO_ANIM_DAILY_COUNT = "breeno_halo_anim_daily_count"
        private const val KEY_BREENO_HALO_ANIM_TOTAL_COUNT = "breeno_halo_anim_total_count"
    }

    private var mBreenoHaloAnimDailyCount = 0
    private var mBreenoHaloAnimTotalCount = 0
    private var mEffectView: View? = null
    /**
     * Last removal Runnable posted, kept so cancelFinishAnimTask can unschedule it;
     * startFinishAnimTask replaces it on each run.
     */
    private var mRemoveHaloViewTask: Runnable? = null

    /**
     * Bound to the main looper so the delayed removal touches the view hierarchy on the main
     * thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    private fun cancelFinishAnimTask() {
        mRemoveHaloViewTask?.let(mHandler::removeCallbacks)
    }

    /**
     * Being inline with a lambda argument, the message string is only built when debug logging is
     * on.
     */
    private inline fun logD(msg: () -> String) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, msg())
        }
    }

    @SuppressLint("OLauncherRuleMissingNullCheck")
    private fun resetBreenoHaloAnimDailyCountIfNeeded() {
        // Zeroes the daily counter in memory and in prefs when the stored date is not today. An
        // empty or unparsable stored value becomes null, which never equals a LocalDate, so it
        // also resets; a date saved yesterday gives a reset, one saved today leaves the count
        // alone.
        val now = LocalDate.now()
        val lastPlayDateStr = LauncherSharedPrefs.getString(
            mPageIndicator.context,
            KEY_BREENO_HALE_ANIM_LAST_PLAY_DATE,
            ""
        )
        val lastPlayDate = try {
            // LocalDate.parse expects the ISO form that LocalDate.toString writes in
            // loadHaloEffect.
            if (lastPlayDateStr!!.isEmpty()) null else LocalDate.parse(lastPlayDateStr)
        } catch (e: DateTimeParseException) {
            LogUtils.e(TAG, "Error parsing last play date: $lastPlayDateStr", e)
            null
        }

        if (now != lastPlayDate) {
            logD { "resetBreenoHaloAnimDailyCount" }
            mBreenoHaloAnimDailyCount = 0
            LauncherSharedPrefs.putInt(
                mPageIndicator.context,
                KEY_BREENO_HALO_ANIM_DAILY_COUNT,
                mBreenoHaloAnimDailyCount
            )
        }
    }

    private fun shouldShowHaloEffect(mIndicatorText: String): Boolean {
        logD { "shouldShowHaloEffect: false, ENABLE_BREENO_HALO_ANIM is false" }
        return false
    }

    private fun startAnim() {
        logD { "startAnim" }
        mPageIndicator.resetBgOffsetIfNeed()
        // Drop a view still attached from an earlier run, so at most one effect view hangs off the
        // indicator.
        mEffectView?.let { view ->
            (view.parent as? ViewGroup)?.removeView(view)
            mEffectView = null
        }

        val context = mPageIndicator.context
        val haloView = View(context)
        haloView.layoutParams = ViewGroup.LayoutParams(
            mPageIndicator.width,
            mPageIndicator.height
        )
        
        // Shift the view by the start and top padding: negative X in left-to-right layouts,
        // positive X in right-to-left.
        val translationX = if (Utilities.isRtl(mPageIndicator.resources)) 
            mPageIndicator.paddingStart.toFloat() 
        else 
            -mPageIndicator.paddingStart.toFloat()
        val translationY = -mPageIndicator.paddingTop.toFloat()
        
        haloView.translationX = translationX
        haloView.translationY = translationY
        mPageIndicator.addView(haloView)
        mEffectView = haloView

        val colorShadowDrawable = COEShadowDrawable(context, "halo_effect.coz")
        val width = mPageIndicator.width.toFloat()
        val height = mPageIndicator.height.toFloat()
        
        colorShadowDrawable.setOffset(-width.toInt(), -width.toInt())
        colorShadowDrawable.setParameter("stadiumCenterOffset", arrayOf(0f, 0f))
        colorShadowDrawable.setParameter("density", arrayOf(1f))
        colorShadowDrawable.setParameter("stadiumWidth", arrayOf(width))
        colorShadowDrawable.setParameter("stadiumHeight", arrayOf(height))
        colorShadowDrawable.playAnim("ColorGlow")
        
        // Each animator gets start and end listeners that open and close the same async trace
        // type, so a trace section spans each animator's run.
        colorShadowDrawable.animators?.forEach { (_, animator) ->
            (animator as Animator).setAnimStartListener {
                logD { "IndicatorHaloEffectAnim start ..." }
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.INDICATOR_BREENO_ANIM)
            }
            (animator as Animator).setAnimEndListener {
                logD { "IndicatorHaloEffectAnim end .." }
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.INDICATOR_BREENO_ANIM)
            }
        }

        // The drawable is started on the new view and becomes its background; mEffectView was
        // assigned just above.
        mEffectView?.let { view ->
            colorShadowDrawable.start(view)
            view.background = colorShadowDrawable
        }
        // Removal is timed by HALO_EFFECT_PLAY_DURATION, not by the animators' end listeners.
        startFinishAnimTask()
    }

    private fun startFinishAnimTask() {
        val finishTask = Runnable { forceFinishAnim() }
        mHandler.postDelayed(finishTask, HALO_EFFECT_PLAY_DURATION)
        mRemoveHaloViewTask = finishTask
    }

    /**
     * No-op when no effect view exists, so both the delayed task and forceStopHaloEffect may call
     * it in either order.
     */
    fun forceFinishAnim() {
        mEffectView?.let { view ->
            logD { "forceFinishAnim" }
            (view.parent as? ViewGroup)?.removeView(view)
            mEffectView = null
        }
    }

    fun forceStopHaloEffect() {
        // Acts only while an effect view exists and the entry conditions hold; cancelling first
        // keeps the delayed task from running after the manual removal.
        if (mEffectView != null && IndicatorEntry.isUsingBreenoEntry() && mPageIndicator.indicatorEntry.isEntryEnableState()) {
            logD { "forceStopHaloEffect" }
            Executors.MAIN_EXECUTOR.execute {
                cancelFinishAnimTask()
                forceFinishAnim()
            }
        }
    }

    /**
     * Loads the stored counts; until then both fields are 0, and loadHaloEffect would store 1 over
     * any saved totals.
     */
    fun initHaloAnimCount() {
        mBreenoHaloAnimDailyCount = LauncherSharedPrefs.getInt(
            mPageIndicator.context,
            KEY_BREENO_HALO_ANIM_DAILY_COUNT,
            0
        )
        mBreenoHaloAnimTotalCount = LauncherSharedPrefs.getInt(
            mPageIndicator.context,
            KEY_BREENO_HALO_ANIM_TOTAL_COUNT,
            0
        )
    }

    /**
     * Counters are incremented and stored immediately, while startAnim only runs later on the main
     * executor, so prefs update before the glow appears.
     */
    fun loadHaloEffect(mIndicatorText: String) {
        if (shouldShowHaloEffect(mIndicatorText)) {
            Executors.MAIN_EXECUTOR.execute {
                startAnim()
            }
            mBreenoHaloAnimDailyCount++
            mBreenoHaloAnimTotalCount++
            LauncherSharedPrefs.putInt(
                mPageIndicator.context,
                KEY_BREENO_HALO_ANIM_DAILY_COUNT,
                mBreenoHaloAnimDailyCount
            )
            LauncherSharedPrefs.putInt(
                mPageIndicator.context,
                KEY_BREENO_HALO_ANIM_TOTAL_COUNT,
                mBreenoHaloAnimTotalCount
            )
            BreenoIndicatorConfigSettingManager.getInstance().updateDisplayedTextSet(mIndicatorText)
            // Stored as yyyy-MM-dd, the value resetBreenoHaloAnimDailyCountIfNeeded compares with
            // today.
            val today = LocalDate.now()
            LauncherSharedPrefs.putString(
                mPageIndicator.context,
                KEY_BREENO_HALE_ANIM_LAST_PLAY_DATE,
                today.toString()
            )
        }
    }
}
