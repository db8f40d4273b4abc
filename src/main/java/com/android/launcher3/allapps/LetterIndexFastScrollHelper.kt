/*
 * Connects a letter-index touch bar to an all-apps list, so that touching a letter scrolls the
 * list to the matching section. Touches on the bar arrive through a raw touch listener and through
 * the onKey callback. The listener tracks press and release and debounces the release. onKey maps
 * the touched key to a section through getSection, scrolls the active recycler view there and
 * reports the section to a registered callback. The updateFastScrollerVisibility entry points
 * decide whether the bar is shown, and a shown bar then gets its style, color and key set. The key
 * set is rebuilt only when the stored snapshots of keys and sections show a change.
 */
package com.android.launcher3.allapps

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import com.android.common.config.FeatureOption
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher3.DeviceProfile
import com.android.launcher3.R
import com.android.launcher3.allapps.AlphabeticalAppsList.FastScrollSectionInfo
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.taskbar.allapps.OplusTaskbarAllAppsContainerView
import com.android.launcher3.views.AppLauncher
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.garberex.appcompat.touchsearchview.COUITouchSearchView
import com.garberex.appcompat.touchsearchview.COUITouchSearchView.IndexIndicationKey
import com.garberex.appcompat.touchsearchview.COUITouchSearchView.TouchSearchActionListener
import com.oplus.basecommon.log.LogUtils

import java.util.ArrayList
import java.util.Locale

/**
 * Tied to one container view for its whole lifetime, and looks up both scroller views from it
 * once. Every later use of those views goes through safe calls, so a layout without those ids
 * turns each operation into a no-op.
 */
class LetterIndexFastScrollHelper<T>(private val mContainerView: LauncherTaskbarAllAppsContainerView<T>)
    : TouchSearchActionListener where T : Context?, T : AppLauncher?, T : DeviceProfile.DeviceProfileListenable? {

    private val mFastScroller: COUITouchSearchView? = mContainerView.findViewById<COUITouchSearchView>(R.id.coui_fast_scroller)
    private val mFastScrollerLayout: OplusFastScrollLayout? = mContainerView.findViewById<OplusFastScrollLayout>(R.id.coui_fast_scroller_layout)
    private val mContext = mContainerView.context

    /**
     * Set on a pointer-0 down and cleared by handleUpEvent and reset. isSearchViewTouched reads it
     * but ignores it inside the drawer container.
     */
    private var mTouchSearchViewTouched = false
    /**
     * Invoked from onKey only with a non-empty section name. setOnKeyClickCallback ignores null,
     * so once a callback is set it cannot be removed.
     */
    private var mKeyClickCallback: ((section: String) -> Unit)? = null
    /**
     * Last section that a key resolved to, with empty meaning none. A change to a non-empty value
     * arms the animation flag, and setDefTouchSection restores this name into the move bar after
     * the keys are rebuilt.
     */
    private var mSectionName = ""
    /**
     * Top and bottom of the last key that resolved to a section. Both stay -1 until such a key
     * arrives and are read by getSectionMidY.
     */
    private var mCurSectionTop = -1
    private var mCurSectionBottom = -1
    /**
     * Reused by isHitInParent so a hit test allocates no rectangle.
     */
    private val mParentRect = Rect()
    /**
     * Default key texts last pushed to the scroller. compareScrollerKeyIsChanged compares against
     * them, and updateDefKeys refills them whenever it rebuilds the keys.
     */
    private val mScrollerIndicationKeys = ArrayList<String>()
    /**
     * Snapshot of the non-empty sections, kept in order. compareSectionIsChange compares against
     * it and replaces it when the sections differ.
     */
    private val mScrollSections = ArrayList<FastScrollSectionInfo>()
    /**
     * Current page index, which is forwarded to the scroller. setDefTouchSection acts only when
     * this value is 1.
     */
    private var mCurView = 0
    private var mCanStartAnim = false
    /**
     * Last theme color applied to the key text. A newly read color equal to this one skips
     * re-applying the color.
     */
    private var mThemeColor = Color.TRANSPARENT
    /**
     * Elapsed-realtime timestamp of the last down, which ACTION_UP uses to measure how long the
     * press lasted.
     */
    private var mLastDownTime = 0L

    /**
     * Held as a single instance so that getSection can cancel a pending delayed release with
     * removeCallbacks when a new key arrives first.
     */
    private val mHandleUpRunnable = Runnable {
        handleUpEvent()
    }

    init {
        mFastScroller?.setTouchSearchActionListener(this)
        mFastScroller?.isFocusable = false
        // Only pointer 0 is tracked. The listener returns false, so the view's own touch handling
        // still runs and goes on to call onKey.
        mFastScroller?.setOnTouchListener { _: View?, event: MotionEvent ->
            val pointerId = event.getPointerId(event.actionIndex)
            if (pointerId == 0) {
                when (event.getAction()) {
                    MotionEvent.ACTION_DOWN -> {
                        mTouchSearchViewTouched = true
                        mLastDownTime = SystemClock.elapsedRealtime()
                        LogUtils.d(TAG, "ACTION_DOWN")

                        val listView = getActiveRecyclerView()
                        // Stops a fling that is still settling, so leftover momentum does not move
                        // the list away from the section the key jump lands on.
                        if (listView.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                            listView.stopScroll()
                            listView.onOverScrolled(0, 0, false, false)
                        }
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        LogUtils.d(TAG, "ACTION_UP")
                        val elapsed = SystemClock.elapsedRealtime() - mLastDownTime
                        // A quick release is handled only after the minimum snap time has passed
                        if (elapsed < MIN_SMOOTH_SNAP_NEXT_FRAME_RUNNABLE_TIME) {
                            val recyclerView = getActiveRecyclerView()
                            // Example: a release 100 ms after the down is posted 330 ms later, so
                            // handleUpEvent runs 430 ms after the down. A release 500 ms after the
                            // down runs at once.
                            recyclerView.postDelayed(mHandleUpRunnable, MIN_SMOOTH_SNAP_NEXT_FRAME_RUNNABLE_TIME - elapsed)
                        } else {
                            handleUpEvent()
                        }
                    }
                    else -> {}
                }
            }
            false
        }
        setLayout()
        // Tells the layout which container kind hosts it, after setLayout has set its padding.
        mFastScrollerLayout?.isInDrawerContainer(isInDrawerContainer())
    }

    /**
     * The start padding depends on whether column switching is supported. One device type instead
     * gets a narrower layout width and keeps its current left padding. In both branches the end
     * padding is set to zero.
     */
    private fun setLayout() {
        val minusPadding =
                if (FeatureOption.isDrawerSupportColumnSwitch()) {
                    mContext.resources.getDimensionPixelSize(R.dimen.fastscroll_padding_left_small)
                } else {
                    mContext.resources.getDimensionPixelSize(R.dimen.fastscroll_padding_left)
                }

        if (FeatureOption.isRLMDevice) {
            val layoutParams = mFastScrollerLayout?.layoutParams
            layoutParams?.width = mContext.resources.getDimensionPixelSize(R.dimen.fastscroll_layout_width_small)
            mFastScrollerLayout?.let { layout ->
                layout.setPadding(layout.paddingLeft, layout.paddingTop, 0, layout.paddingBottom)
            }
        } else {
            mFastScrollerLayout?.let { layout ->
                layout.setPaddingRelative(minusPadding, layout.paddingTop, 0, layout.paddingBottom)
            }
        }
    }

    /**
     * Detaches both callbacks installed by setScrollLayoutChangeCallBack and
     * setScrollTouchCallBack. The layout-change callback exists only on the touch search view
     * subclass.
     */
    fun clearFastScrollCallBack() {
        if (mFastScroller != null && mFastScroller is OplusCOUITouchSearchView) {
            (mFastScroller as OplusCOUITouchSearchView).setLayoutChangeCallBack(null)
        }
        mFastScrollerLayout?.setOnTouchCallBack(null)
    }

    /**
     * Uses the layout's hit rect, so the event coordinates must be in the parent's space. With no
     * layout the rect stays as it was, initially empty, and contains then returns false.
     */
    fun isHitInParent(ev: MotionEvent): Boolean {
        mFastScrollerLayout?.getHitRect(mParentRect)
        return mParentRect.contains(ev.x.toInt(), ev.y.toInt())
    }

    fun isInContinueEvent(): Boolean {
        return mFastScrollerLayout?.isInContinueEvent() ?: false
    }

    /**
     * Always false in the drawer container, whatever the touch state is.
     */
    val isSearchViewTouched: Boolean
        get() = if (isInDrawerContainer()) false else mTouchSearchViewTouched

    /**
     * Intentionally empty; all the work happens in the overload that receives the key bounds.
     */
    override fun onKey(charSequence: CharSequence?) {

    }

    /**
     * getSection scrolls the list as a side effect and returns the section name, or empty. The
     * callback fires for every key that resolves to a section, even when the section is the same
     * as the last one.
     */
    override fun onKey(keyLeft: Int, keyTop: Int, keyBottom: Int, charSequence: CharSequence?) {
        LogUtils.d(TAG, "onKey $charSequence keyTop=$keyTop keyBottom=$keyBottom")
        if (charSequence == null) {
            return
        }
        // In the drawer container the popup is dismissed on each key.
        if (isInDrawerContainer()) {
            mFastScroller?.popupWindow?.dismiss()
        }
        val section = getSection(charSequence)
        if (section != mSectionName) {
            mSectionName = section
            if ("" != section) {
                setCanStartAnim(true)
            }
        }
        if (section.isNotEmpty()) {
            mCurSectionTop = keyTop
            mCurSectionBottom = keyBottom
            mKeyClickCallback?.invoke(section)
        }
    }

    /**
     * Not an override; it only logs.
     */
    fun onLongKey(charSequence: CharSequence) {
        LogUtils.d(TAG, "onLongKey $charSequence")
    }

    override fun onNameClick(charSequence: CharSequence) {
        LogUtils.d(TAG, "onNameClick $charSequence")
    }

    val fastScroller: COUITouchSearchView?
        get() = mFastScroller

    val fastScrollerLayout: View?
        get() = mFastScrollerLayout

    /**
     * Also pushed to the touch search view subclass, which keeps its own copy of the page.
     */
    fun setCurView(curView: Int) {
        mCurView = curView
        if (mFastScroller != null && mFastScroller is OplusCOUITouchSearchView) {
            (mFastScroller as OplusCOUITouchSearchView).setCurView(curView)
        }
    }

    /**
     * Re-applies the last section name to the move bar, only on page 1. The key rebuilds call it
     * so the highlighted text survives setKeys.
     */
    private fun setDefTouchSection() {
        if (mCurView == 1 && mSectionName.isNotEmpty()) {
            LogUtils.d(TAG, "setDefTouchSection mSectionName=$mSectionName")
            mFastScroller?.updateMoveTouchBarText(mSectionName)
        }
    }

    fun setOnKeyClickCallback(callback: ((section: String) -> Unit)?) {
        if (callback == null) {
            return
        }
        mKeyClickCallback = callback
    }

    fun setScrollLayoutChangeCallBack(callBack: (() -> Unit)?) {
        if (mFastScroller != null && mFastScroller is OplusCOUITouchSearchView) {
            (mFastScroller as OplusCOUITouchSearchView).setLayoutChangeCallBack(callBack)
        }
    }

    /**
     * Wraps the lambda for the layout, and a null lambda clears the layout's callback.
     */
    fun setScrollTouchCallBack(touchCallBack: ((event: Int, x: Float, y: Float) -> Unit)?) {
        mFastScrollerLayout?.setOnTouchCallBack(touchCallBack?.let { OnTouchCallBackWrapper(it) })
    }

    /**
     * Midpoint of the last key in the scroller's parent space. Example: key bounds 100 to 140 with
     * the scroller top at 20 give 20 + 20 + 100 = 140.
     */
    fun getSectionMidY(sectionName: String): Float {
        return (if (mCurSectionTop != -1 && mCurSectionBottom != -1) (mCurSectionBottom - mCurSectionTop) / 2.0f else 0.0f) + (mFastScroller?.top?.toFloat()
                ?: 0.0f) + mCurSectionTop
    }

    fun getSectionName(): String {
        return mSectionName
    }

    /**
     * Runs directly or through the delayed runnable. In the drawer container it only clears the
     * touch flag.
     */
    private fun handleUpEvent() {
        LogUtils.d(TAG, "handleUpEvent ")
        mTouchSearchViewTouched = false
        if (!isInDrawerContainer()) {
            getActiveRecyclerView().onFastScrollComplete()
        }
    }

    private fun isInDrawerContainer(): Boolean {
        return mContainerView is OplusLauncherAllAppsContainerView
    }

    private fun getThemeColor(contextRes: Context?, applyTheme: Boolean): Int {
        if (applyTheme) {
            COUIThemeOverlay.d().a(contextRes)
        }
        return COUIContextUtil.b(contextRes, R.attr.couiColorPrimary, 0)
    }

    /**
     * No-op in the drawer container. Elsewhere it disarms the animation, closes the scroller and
     * forgets the section and touch state, so the next key counts as a change.
     */
    fun reset() {
        if (isInDrawerContainer()) {
            return
        }
        LogUtils.d(TAG, "reset()")
        setCanStartAnim(false)
        mFastScroller?.closing()
        mSectionName = ""
        mTouchSearchViewTouched = false
    }

    /**
     * Needs all three conditions: outside the drawer, armed by a section change in onKey, and a
     * visible scroller.
     */
    fun canStartAnim(): Boolean {
        return !isInDrawerContainer() && mCanStartAnim && mFastScroller?.visibility == View.VISIBLE
    }

    fun setCanStartAnim(can: Boolean) {
        mCanStartAnim = can
    }

    /**
     * Prefers the launcher context from TaskbarUtils and falls back to the scroller's own context.
     * Any exception thrown here is caught and logged, not propagated.
     */
    fun updateScrollerColor() {
        runCatching {
            val context = TaskbarUtils.getOplusLauncher() ?: (mFastScroller?.getContext())
            mFastScroller?.setFirstKeyPopupDrawable(mContext.getDrawable(com.support.touchsearchview.R.drawable.coui_touch_search_popup_bg))
            context?.let {
                it.resources?.let { resources ->
                    val textColor = resources.getColor(R.color.all_apps_popup_text_color)
                    mFastScroller?.setPopupWindowTextColor(textColor)
                }
            }

            mFastScroller?.postInvalidate()
        }.onFailure {
            Log.e(TAG, "updateScrollerColor error $it")
        }
    }

    private fun setFastScrollSectionColor() {
        LogUtils.e(TAG, "setFastScrollSectionColor()")
        mFastScroller ?: return
        val context = TaskbarUtils.getOplusLauncher() ?: (mFastScroller.getContext())
        // First reads the color with applyTheme false. Only when that differs from the stored
        // color is it read again with applyTheme true, and a result equal to the stored color then
        // skips re-applying.
        var color = getThemeColor(context, applyTheme = false)
        if (mThemeColor != color) {
            color = getThemeColor(context, applyTheme = true)
        }
        if (mThemeColor == color) {
            return
        }
        mThemeColor = color
        LogUtils.e(TAG, "setFastScrollSectionColor() color=$color")
        applyColorToFastScroller(getColorArray(context, color))
    }

    private fun applyColorToFastScroller(colorArray: IntArray?) {
        // States are matched in order, so a pressed key takes the first color (the theme color)
        // and an enabled key takes the second.
        val colorStateList = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf(android.R.attr.state_enabled)), colorArray)
        mFastScroller?.setCharTextColor(colorStateList, colorStateList)
        mFastScroller?.setCharTextColor(colorStateList, true)
    }

    /**
     * The drawer container disables force-dark and uses its own unpressed color resource, while
     * other containers allow force-dark. The result is null when the context or its resources are
     * null.
     */
    private fun getColorArray(contextRes: Context?, color: Int): IntArray? {
        var rColorArray: IntArray? = null
        if (mContainerView is OplusLauncherAllAppsContainerView) {
            mFastScroller?.setForceDarkAllowed(false)
            contextRes?.resources?.let { rColorArray = intArrayOf(color, it.getColor(R.color.touchsearchview_key_text_color_unpressed)) }
        } else {
            mFastScroller?.setForceDarkAllowed(true)
            contextRes?.resources?.let { rColorArray = intArrayOf(color, it.getColor(R.color.coui_touchsearchview_key_text_color_unpressed)) }
        }
        return rColorArray
    }

    fun clearSearchViewColor() {
        LogUtils.d(TAG, "clearSearchViewColor()")
        mFastScroller?.closing()
    }

    /**
     * Used for locales other than en and zh. Without a sortable apps list the key array stays
     * empty, so the scroller is hidden.
     */
    private fun updateOtherKeys() {
        var presentKeys: ArrayList<String> = ArrayList()
        if ((mContainerView.getApps() is OplusAlphabeticalAppsList<*>)) {
            presentKeys = (mContainerView.getApps() as OplusAlphabeticalAppsList<T>).getIndexSortArray()
        }
        // Example: 4 keys hide the scroller and 5 show it. Empty strings are filtered only after
        // this count, so empty entries still count toward it.
        if (presentKeys.size > MINIMUM_NUMBER_OF_INDEXES) {
            val fastScrollKeyTexts = presentKeys.toTypedArray()
            val keysList =
                    fastScrollKeyTexts.filter { it ->
                        it.isNotEmpty()
                    }
            val keys = ArrayList<IndexIndicationKey>()
            val isSectionChange = compareSectionIsChange()
            LogUtils.e(TAG, "updateOtherKeys() isScrollKeyChange=$isSectionChange")
            // Only a section change triggers a rebuild, and each key is paired with
            // isSectionHasValue for its text.
            if (isSectionChange) {
                for (keyText in keysList) {
                    val key = IndexIndicationKey()
                    key.a = ("$keyText")
                    key.b = isSectionHasValue(keyText)
                    keys.add(key)
                }
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.d(TAG, "updateOtherKeys() hasValueKeyTexts.size=" + keys.size)
                }
                mFastScroller?.setFirstKeyIsCharacter(true)
                mFastScroller?.setKeys(keys, ALPHABET_INDEX_BOTTOM)
                mFastScrollerLayout?.updateFastScrollerMargin()
                setDefTouchSection()
            }
        } else {
            mFastScroller?.visibility = View.GONE
        }
    }

    /**
     * Uses the default key texts from a resource array, for en and zh.
     */
    private fun updateDefKeys() {
        val defTouchTexts = mContext.resources.getStringArray(com.support.touchsearchview.R.array.special_touchsearch_keys)
        val keys = ArrayList<IndexIndicationKey>()
        val isScrollKeyChange = compareScrollerKeyIsChanged(defTouchTexts)
        val isSectionChange = compareSectionIsChange()
        LogUtils.e(TAG, "updateDefKeys() isScrollKeyChange=$isScrollKeyChange isSectionChange=$isSectionChange")
        // The non-short-circuit or makes compareSectionIsChange run every time, which keeps its
        // section snapshot current even when the key list has already changed.
        if (isScrollKeyChange or isSectionChange) {
            mScrollerIndicationKeys.clear()
            for (keyText in defTouchTexts) {
                val key = IndexIndicationKey()
                key.a = "$keyText"
                // When the key texts themselves changed, every key gets true. Otherwise only the
                // drawer container checks each key against the sections.
                if (isScrollKeyChange) {
                    key.b = true
                } else {
                    if (isInDrawerContainer()) {
                        key.b = isSectionHasValue(keyText)
                    } else {
                        key.b = true
                    }
                }
                keys.add(key)
                mScrollerIndicationKeys.add(keyText)
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.d(TAG, "updateDefKeys() hasValueKeyTexts.size=" + keys.size)
            }
            mFastScroller?.setFirstKeyIsCharacter(true)
            mFastScroller?.setKeys(keys, ALPHABET_INDEX_BOTTOM)
            mFastScrollerLayout?.updateFastScrollerMargin()
            setDefTouchSection()
        }
    }

    /**
     * Drops sections with empty names, then compares the count and the names in order. The
     * snapshot is replaced on a change, so a second call with the same data returns false.
     */
    private fun compareSectionIsChange(): Boolean {
        val orgScrollSections = getActiveRecyclerView().apps.fastScrollerSections
        val fastScrollSections = ArrayList<FastScrollSectionInfo>()
        for (section in orgScrollSections) {
            if (section.sectionName != "") {
                fastScrollSections.add(section)
            }
        }
        var isChange = mScrollSections.size != fastScrollSections.size
        if (!isChange) {
            for (i in fastScrollSections.indices) {
                if (mScrollSections[i].sectionName != fastScrollSections[i].sectionName) {
                    isChange = true
                }
            }
        }
        if (isChange) {
            mScrollSections.clear()
            mScrollSections.addAll(fastScrollSections)
        }
        LogUtils.d(TAG, "compareSectionIsChange() isChange=$isChange")
        return isChange
    }

    /**
     * Order-sensitive comparison that does not update the stored keys; updateDefKeys does that
     * when it rebuilds.
     */
    private fun compareScrollerKeyIsChanged(defTouchTexts: Array<String>): Boolean {
        if (mScrollerIndicationKeys.size != defTouchTexts.size) {
            return true
        }
        for (i in defTouchTexts.indices) {
            if (mScrollerIndicationKeys[i] != defTouchTexts[i]) {
                return true
            }
        }
        return false
    }

    /**
     * Does nothing outside en and zh, so other locales are refreshed only through
     * updateFastScrollerVisibility.
     */
    fun refreshKeys() {
        if (!isLocaleZhOrEn()) {
            return
        }
        LogUtils.d(TAG, "refreshKeys()")
        updateDefKeys()
    }

    /**
     * Checks only the language part, ignoring case, so any region of these languages counts.
     */
    private fun isLocaleZhOrEn(): Boolean {
        val language = Locale.getDefault().language
        return "en".equals(language, ignoreCase = true) || "zh".equals(language, ignoreCase = true)
    }

    private fun isSectionHasValue(section: CharSequence): Boolean {
        val result = getPos(section) != -1
        LogUtils.d(TAG, "isSectionHasValue section=$section hasValue=$result")
        return result
    }

    /**
     * Linear scan from the container's first check position that returns the first section whose
     * name equals the key. Example: sections "", "A", "B" with a start of 1 and key "B" give 2. It
     * returns -1 when there is no match or when the start is at or past the end.
     */
    private fun getPos(key: CharSequence): Int {
        val adapter = getActiveRecyclerView()
        val sections = adapter.apps.fastScrollerSections
        val firstCheckPosition = mContainerView.getFirstSectionCheckPosition()
        var position = -1
        for (i in firstCheckPosition until sections.size) {
            if (TextUtils.equals(sections[i].sectionName, key)) {
                position = i
                break
            }
        }
        LogUtils.d(TAG, "getPos() firstCheckPosition=$firstCheckPosition fastScrollSections.size=${sections.size} position=$position")
        return position
    }

    private fun getActiveRecyclerView(): OplusAllAppsRecyclerView {
        return mContainerView.getActiveRecyclerView() as OplusAllAppsRecyclerView
    }

    /**
     * Returns empty without scrolling when the list has no rows. The top key, "*" or an empty key
     * map to section 0.
     */
    private fun getSection(key: CharSequence): String {
        val adapter = getActiveRecyclerView()
        if (adapter.apps.numAppRows == 0) {
            return ""
        }
        val position = if (key == ALPHABET_INDEX_TOP || key == "*") {
            0
        } else if (key.isNotEmpty()) {
            getPos(key)
        } else {
            0
        }
        // A found section cancels any pending release, scrolls to that section and returns its
        // name. A missing section cancels the release, stops the float icon animation and
        // completes the fast scroll.
        if (position >= 0) {
            getActiveRecyclerView().removeCallbacks(mHandleUpRunnable)
            val fastScrollSections = adapter.apps.fastScrollerSections
            val info = fastScrollSections[position]
            adapter.injectScrollToPositionAtProgress(info)
            return info.sectionName
        } else if (position == -1){
            getActiveRecyclerView().removeCallbacks(mHandleUpRunnable)
            getActiveRecyclerView().stopFloatIconViewAnima()
            getActiveRecyclerView().onFastScrollComplete()
        }
        return ""
    }

    fun updateFastScrollerVisibility() {
        updateFastScrollerVisibility(null)
    }

    /**
     * A null sort rule makes the check read the stored sort preference instead.
     */
    fun updateFastScrollerVisibility(appSortRule: Int?) {
        updateFastScrollerVisibility(appSortRule, mContainerView.getNextPage())
    }

    private fun updateFastScrollerVisibility(appSortRule: Int?, activePage: Int) {
        val fastScrollerVisibility = getFastScrollerVisibility(appSortRule, activePage)
        if (mFastScroller != null) {
            mFastScroller.visibility = fastScrollerVisibility
        }
        updateSortKeys()
    }

    private fun getFastScrollerVisibility(appSortRule: Int?, activePage: Int): Int {
        val isInSearch = mContainerView.hasEnterSearchMode()
        val enterColorMode = mContainerView.hasEnterColorMode()
        val isEnterColorMode = enterColorMode || mContainerView.isEnterColorModeAnimationRunning()
        // Shown only when the container is not in search mode, in color mode or in its color-mode
        // animation. It also needs the name page without icon selection, or the work-enabled edge
        // case. Finally the sort rule must be 0, or drawer sorting must be unsupported while
        // category tabs are shown. Example: a stored rule of 1 with drawer sorting supported gives
        // GONE. When shown, a sortable apps list may still override VISIBLE.
        val visibility = if (!isInSearch && (isInNamePage(activePage) && !mContainerView.getMainAdapter().mNeedShowIconSelect || isWorkEnableClosingToEdge(activePage)) && !isEnterColorMode
            && (appSortRule
                ?: LauncherSharedPrefs.getInt(mContext, "draw_app_sort_rule_key", 0))
            .let { it == 0 || (!FeatureOption.isSupportDrawerSort && mContainerView.needShowCategoryTab()) }) {
            var sortVisibility = View.VISIBLE
            if ((mContainerView.getApps() is OplusAlphabeticalAppsList<*>)) {
                sortVisibility = (mContainerView.getApps() as OplusAlphabeticalAppsList<T>).getFastScrollerVisibility(View.VISIBLE)
            }
            sortVisibility
        } else View.GONE
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "getFastScrollerVisibility() isInSearch=$isInSearch visibility=$visibility")
        }
        return visibility
    }

    /**
     * True only for the drawer container on page 0. When a view pager exists, it must also be
     * closing to page 0.
     */
    private fun isInDrawerNamePage(activePage: Int): Boolean {
        @Suppress("UNCHECKED_CAST")
        val containerView = mContainerView as BaseAllAppsContainerView<T>
        val inNamePage = containerView  is OplusLauncherAllAppsContainerView && activePage == 0
        if (containerView.mViewPager == null) {
            return inNamePage
        }
        val scrollInName = containerView.isClosingToPage(0)
        LogUtils.d(TAG, "isInDrawerNamePage, inNamePage=$inNamePage, scrollInName=$scrollInName")
        return inNamePage && scrollInName
    }

    private fun isInNamePage(activePage: Int): Boolean {
        return isInDrawerNamePage(activePage) || isInTaskbarPage()
    }

    private fun isInTaskbarPage(): Boolean {
        return (mContainerView is OplusTaskbarAllAppsContainerView) &&
                (mContainerView as OplusTaskbarAllAppsContainerView).getNextPage() == 0
    }

    /**
     * Requires tabs plus an enabled work mode. The taskbar container skips the closing-to-page
     * check.
     */
    private fun isWorkEnableClosingToEdge(activePage: Int): Boolean {
        val isWorkEnableClosingToEdge = mContainerView.showTabs() &&
                (mContainerView.getWorkManager()?.getWorkModeSwitch()?.isWorkEnable() == true)
        if (mContainerView is OplusTaskbarAllAppsContainerView) {
            return isWorkEnableClosingToEdge
        }
        return isWorkEnableClosingToEdge && mContainerView.isClosingToPage(activePage)
    }

    private fun setFastScrollStyle() {
        // A size of 0, which also means no resources were available, leaves the scroller's default
        // text size.
        var textSize = mFastScroller?.resources?.getDimensionPixelSize(R.dimen.fastscroll_section_size) ?: 0
        LogUtils.d(TAG, "setFastScrollStyle() textSize=$textSize")
        if (textSize != 0) {
            mFastScroller?.setDefaultTextSize(textSize)
        }
        mFastScroller?.setItemSpacing(SECTION_SPACE)
    }

    /**
     * Runs only for a visible scroller, in this order: style, then color, then keys for the
     * current locale.
     */
    private fun updateSortKeys() {
        if (mFastScroller?.visibility == View.VISIBLE) {
            setFastScrollStyle()
            setFastScrollSectionColor()
            if (!isLocaleZhOrEn()) {
                updateOtherKeys()
            } else {
                updateDefKeys()
            }
        }
    }


    companion object {
        private const val TAG = "LetterIndexFastScrollHelper"
        /**
         * The fast scroller is only shown when the list has more indexes than this number;
         * otherwise it is hidden.
         */
        const val MINIMUM_NUMBER_OF_INDEXES = 4
        const val ALPHABET_INDEX_TOP = "\u2191"
        /**
         * Passed to setKeys with every key rebuild.
         */
        const val ALPHABET_INDEX_BOTTOM = "#"
        const val SECTION_SPACE = 4

        /**
         * Milliseconds, matching the elapsed-realtime difference it is compared with in ACTION_UP.
         */
        const val MIN_SMOOTH_SNAP_NEXT_FRAME_RUNNABLE_TIME = 430
    }
}
