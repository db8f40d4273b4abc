/*
 * Keeps a five-value integer state that decides whether the all apps drawer shows its regular list
 * or the cluster layout. Letter clicks from the fast scroll helper enter onSectionChange. That
 * method either starts a switch to the cluster or passes the section to the cluster already shown.
 * The cluster layout calls back into changeToDrawerLayout to go back. Each switch first sets a
 * SWITCHING state and sets the final state only from the fade-in end callback, so requests made
 * during the animation are dropped.
 */
package com.android.launcher3.allapps

import android.view.View
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.recyclerview.widget.RecyclerView
import com.android.common.util.LogFormatter2
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.aer.ProvisionManager
import com.android.launcher3.allapps.cluster.ClusterSwitchAlphaAnimator
import com.android.launcher3.allapps.cluster.OplusClusterLayout
import com.android.launcher3.allapps.colorfilter.OplusColorFilterContainerView
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
import com.android.launcher3.views.ActivityContext
import com.android.statistics.DrawerStatisticsManager
import com.oplus.basecommon.log.LogUtils

/**
 * Switches the all apps drawer between the regular app list and the cluster (letter index)
 * layout, fading one view out and the other in.
 */
class ClusterAppsContainer(rootView: OplusLauncherAllAppsContainerView) {

    private var mRootView: OplusLauncherAllAppsContainerView = rootView

    /**
     * Holds one of the companion constants, starting at SHOW_DRAWER. It is written only through
     * setCurViewState, so the letter scroll helper always gets a matching value.
     */
    private var mCurViewState = SHOW_DRAWER

    /**
     * Fetched from the root view on each switch to the cluster, and faded back in by
     * changeToDrawerLayout.
     */
    private var mDrawerAppsView: View? = null
    /**
     * Looked up and set up lazily by initClusterView the first time the cluster is entered.
     */
    private var mClusterAppsView: OplusClusterLayout? = null

    /** The cluster layout of the index page (null until it is first shown). */
    fun getClusterLayout(): OplusClusterLayout? = mClusterAppsView
    /**
     * Looked up lazily on the first switch in either direction. Its color select bar is hidden
     * while the cluster shows and shown again on return.
     */
    private var mColorFilterContainerView: OplusColorFilterContainerView? = null

    /**
     * Item removals from the grid adapter force a cluster refresh only while the cluster is fully
     * shown. Removals during a switch are ignored, and inserts and changes are not observed.
     */
    private val mDataObserver: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            if (mCurViewState == SHOW_CLUSTER) {
                mClusterAppsView?.forceRefresh()
            }
        }
    }

    /**
     * The adapter's scroll helper, assigned in init. Letter clicks arrive from it, and it is told
     * each view state change.
     */
    private var mLetterScroll: LetterIndexFastScrollHelper<*>

    init {
        // The cast throws a ClassCastException if the root view's adapter is of any other type.
        val adapter = mRootView.apps.mAdapter as OplusAllAppsGridAdapter<*>
        adapter.registerAdapterDataObserver(mDataObserver)
        mLetterScroll = adapter.scrollHelper
        // Registered at construction so the first letter click already routes into
        // onSectionChange.
        setOnLetterClickListener()
        LogUtils.d(TAG, "init()")
    }

    /**
     * Current blur progress of the search background. The property below reads it back, so each
     * blur animation starts from the last value set.
     */
    private var mSearchBgViewBlur = 0f
    private val mSearchBgBlurProperty = object :
        FloatPropertyCompat<View>("searchBgAnim") {
        override fun getValue(view: View): Float {
            return mSearchBgViewBlur
        }

        // Each animation frame stores the value and applies it as blur progress to the animated
        // view.
        override fun setValue(view: View, value: Float) {
            mSearchBgViewBlur = value
            OplusBlurProperties.setBlurProgress(view, mSearchBgViewBlur)
        }
    }

    /**
     * Switches from the drawer to the cluster layout at [section]:
     * [mDrawerAppsView] is hidden, [mClusterAppsView] is shown and the search view is hidden.
     */
    private fun changeToCluster(section: String) {
        LogUtils.d(TAG, "changeToCluster" +
                " section=" + section +
                " mCurViewState=" + mCurViewState)
        // Repeated letter taps during a fade, or while the cluster already shows, start no second
        // animation.
        if (mCurViewState == SHOW_CLUSTER || isInSwitching()) {
            return
        }

        if (mClusterAppsView == null) {
            initClusterView()
        }
        DrawerStatisticsManager.instance.recordDrawerIndexPageClick()
        mClusterAppsView?.setActivityContext(mRootView.mActivityContext as ActivityContext)
        // The list and section are pushed before the state change and the fade, so the cluster
        // shows the right content from its first frame.
        mClusterAppsView?.updateAppList(mRootView.clusterApps.adapterItems, section)
        mClusterAppsView?.onSectionChange(section)
        setCurViewState(SWITCHING_TO_CLUSTER)
        mDrawerAppsView = mRootView.findViewById(R.id.all_apps_content)
        mClusterAppsView?.forceRefresh()
        // SHOW_CLUSTER is set only when the cluster's fade-in ends. Until then the state stays
        // SWITCHING_TO_CLUSTER.
        replaceViewWithAnime(mDrawerAppsView, mClusterAppsView, true) {
            setCurViewState(SHOW_CLUSTER)
        }
        if (mColorFilterContainerView == null) {
            mColorFilterContainerView =
                mRootView.findViewById(R.id.color_filter_container_view)
        }
        mColorFilterContainerView?.hideColorSelectBar()
    }

    /**
     * Back to SHOW_DRAWER layout
     * @param force switch even while switching to the cluster; only an ongoing switch to the drawer blocks it
     */
    private fun changeToDrawerLayout(force: Boolean) {
        LogFormatter2.logConcat("changeToDrawerLayout mCurViewState=", " force=", TAG, mCurViewState, force)
        // Example: in state SWITCHING_TO_CLUSTER with force true, the switch goes ahead, since
        // inSwitchToDrawer then checks only for SWITCHING_TO_DRAWER. With force false, the same
        // state blocks it. In SHOW_DRAWER nothing is done.
        if (mCurViewState != SHOW_DRAWER && !inSwitchToDrawer(force)) {
            // switch to Drawer from cluster
            setCurViewState(SWITCHING_TO_DRAWER)
            mLetterScroll.clearSearchViewColor()
            // The cluster's resources are released and the helper's keys refreshed only after the
            // drawer has fully faded back in.
            replaceViewWithAnime(mClusterAppsView, mDrawerAppsView, false) {
                setCurViewState(SHOW_DRAWER)
                mClusterAppsView?.releaseRes()
                mLetterScroll.refreshKeys()
            }
            if (mColorFilterContainerView == null) {
                mColorFilterContainerView =
                    mRootView.findViewById(R.id.color_filter_container_view)
            }
            mColorFilterContainerView?.showColorSelectBar()
        }
    }

    /**
     * Fades hidedView out to GONE while fading showedView in from VISIBLE, then shows or hides the
     * search view to match the target. endCallback runs only after the show animation ends. If
     * either view is null, nothing happens, and the callback never runs.
     */
    private fun replaceViewWithAnime(
        hidedView: View?,
        showedView: View?,
        isShowCluster: Boolean,
        endCallback: (() -> Unit)?
    ) {
        if (hidedView == null || showedView == null) {
            return
        }
        alphaHideView(hidedView) {
            // The Boolean passed to the callback is ignored, so these end values are applied
            // however the animation finished.
            hidedView.alpha = 0f
            hidedView.visibility = View.GONE
        }
        showedView.visibility = View.VISIBLE
        alphaShowView(showedView) {
            showedView.alpha = 1f
            endCallback?.invoke()
        }
        if (!isShowCluster) {
            showSearchView()
        } else {
            hideSearchView()
        }
    }

    /**
     * Hands the found cluster layout the activity context, the letter scroll helper and a callback
     * back to the drawer. If the lookup yields null, the field stays null and the later safe calls
     * on it do nothing.
     */
    private fun initClusterView() {
        mClusterAppsView =
            mRootView.findViewById<OplusClusterLayout>(
                R.id.cluster_layout
            )?.apply {
                initClusterLayout(mRootView.mActivityContext as ActivityContext, mLetterScroll) { forceCallback ->
                    changeToDrawerLayout(forceCallback)
                }
        }
    }

    /**
     * Only acts when drawer blur is supported: enter true hides the tab view, false shows it. With
     * blur off the tab view is left untouched.
     */
    fun changeBlurView(enter: Boolean) {
        val tabView = mRootView.findViewById<View>(R.id.drawer_tab_view)
        if (tabView != null && OplusBlurProperties.isSupportDrawerBlur()) {
            if (enter) {
                tabView.visibility = View.GONE
            } else {
                tabView.visibility = View.VISIBLE
            }
        }
    }

    fun isCurViewShowCluster(): Boolean {
        return mCurViewState == SHOW_CLUSTER
    }

    /**
     * Example: in SHOW_DRAWER a letter tap starts the switch. In SHOW_CLUSTER or either switching
     * state, the section goes straight to the cluster layout.
     */
    private fun onSectionChange(section: String) {
        LogUtils.d(TAG, "onSectionChange" +
                " section=" + section +
                " mClusterAppsView=" + mClusterAppsView
        )
        if (mCurViewState == SHOW_DRAWER) {
            changeToCluster(section)
        } else {
            mClusterAppsView?.onSectionChange(section)
        }
    }

    private fun setOnLetterClickListener() {
        // Any fast scroll callback is cleared before the key click callback is set.
        mLetterScroll.clearFastScrollCallBack()
        mLetterScroll.setOnKeyClickCallback { section: String ->
            onSectionChange(
                section
            )
        }
    }

    /**
     * These four wrappers only forward to the cluster switch animator.
     */
    private fun alphaHideView(targetView: View, endCallback: (Boolean) -> Unit) {
        ClusterSwitchAlphaAnimator.alphaHide(targetView, endCallback)
    }

    private fun alphaShowView(targetView: View, endCallback: (Boolean) -> Unit) {
        ClusterSwitchAlphaAnimator.alphaShow(targetView, endCallback)
    }

    private fun blurHideView(targetView: View, property: FloatPropertyCompat<View>,
                             endCallback: (Boolean) -> Unit) {
        ClusterSwitchAlphaAnimator.blurHide(targetView, property, endCallback)
    }
    private fun blurShowView(targetView: View, property: FloatPropertyCompat<View>,
                             endCallback: (Boolean) -> Unit) {
        ClusterSwitchAlphaAnimator.blurShow(targetView, property, endCallback)
    }

    /**
     * Hides the search input, its blurred background and the work mode switch
     */
    private fun hideSearchView() {
        val textInputView = mRootView.findViewById<View>(R.id.search_box_input)
        val bgView = mRootView.findViewById<View>(R.id.drawer_search_container_bg)
        // The input is disabled before it fades, so it takes no typing mid-fade. The background
        // blurs out only if the input exists and drawer blur is supported.
        if (textInputView != null) {
            textInputView.isEnabled = false
            alphaHideView(textInputView) {
                textInputView.alpha = 0f
                textInputView.visibility = View.GONE
            }
            if (bgView != null && OplusBlurProperties.isSupportDrawerBlur()) {
                blurHideView(bgView, mSearchBgBlurProperty) {
                }
            }
        }
        // The work mode switch fades out only when the profile manage flag is set.
        if (ProvisionManager.getInstance().isProfileManage) {
            val workManager = mRootView.workManager
            val modeSwitch = workManager.workModeSwitch
            if (modeSwitch != null) {
                alphaHideView(modeSwitch) {
                    modeSwitch.alpha = 0f
                    modeSwitch.visibility = View.GONE
                }
            }
        }
    }

    private fun showSearchView() {
        changeBlurView(false)
        // The search background is blurred back in only outside the normal state
        val launcher = Launcher.getLauncher(mRootView.context)
        val stateManager = launcher?.stateManager
        // A null launcher or state manager counts as not normal, so the blur is shown in that
        // case.
        val isNormal = stateManager?.state == LauncherState.NORMAL
        val textInputView = mRootView.findViewById<View>(R.id.search_box_input)
        val bgView = mRootView.findViewById<View>(R.id.drawer_search_container_bg)
        if (bgView != null && OplusBlurProperties.isSupportDrawerBlur() && !isNormal) {
            blurShowView(bgView, mSearchBgBlurProperty) {}
        }
        if (textInputView != null) {
            textInputView.visibility = View.VISIBLE
            alphaShowView(textInputView) {
                textInputView.alpha = 1f
                // Input is enabled again only once fully visible, matching the disabling in
                // hideSearchView.
                textInputView.isEnabled = true
            }
        }
        if (ProvisionManager.getInstance().isProfileManage) {
            val workManager = mRootView.workManager
            val modeSwitch = workManager.workModeSwitch
            // Unlike in hideSearchView, the mode switch is not faded here; its own
            // updateVisibility decides.
            modeSwitch?.updateVisibility()
        }
    }

    /**
     * Example: SWITCHING_TO_CLUSTER (3) is stored as is, but the helper receives IN_SWITCHING (0).
     * SHOW_CLUSTER (1) passes through unchanged.
     */
    private fun setCurViewState(state: Int) {
        mCurViewState = state
        if (state == SWITCHING_TO_CLUSTER || state == SWITCHING_TO_DRAWER) {
            // Set Scroller on switching state, can dot use scroller
            mLetterScroll.setCurView(IN_SWITCHING)
        } else {
            mLetterScroll.setCurView(state)
        }
    }

    private fun inSwitchToDrawer(forceSwitch: Boolean): Boolean {
        // A forced switch is only blocked by an ongoing switch to the drawer
        return if (forceSwitch) {
            mCurViewState == SWITCHING_TO_DRAWER
        } else {
            isInSwitching()
        }
    }

    private fun isInSwitching(): Boolean {
        return mCurViewState == SWITCHING_TO_CLUSTER ||
                mCurViewState == SWITCHING_TO_DRAWER
    }

    companion object {
        private const val TAG = "ClusterContainer"

        /**
         * SHOW_CLUSTER, SHOW_DRAWER and IN_SWITCHING reach the letter scroll helper through
         * setCurViewState. The two switching states are only stored here.
         */
        const val SHOW_DRAWER = 2
        const val SHOW_CLUSTER = 1
        const val SWITCHING_TO_CLUSTER = 3
        const val SWITCHING_TO_DRAWER = 4
        const val IN_SWITCHING = 0
    }
}
