/*
 * Hosts the gesture-learning screen: a toolbar and a non-scrolling two-column grid of tutorial
 * cards. Views are looked up lazily after setContentView, and onResume builds the toolbar and a
 * new adapter and layout manager. A tapped card is mapped to a guide page number and opened
 * through SideSlipGesturesGuideHelper. On fold-screen devices an overlay-change listener is
 * registered for the activity's lifetime. After a configuration change has rebuilt the list, that
 * listener refreshes the adapter.
 */
package com.android.launcher.guide.side

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.COUIRecyclerView

import com.android.common.config.ConfigLogger
import com.android.common.config.DebugLog2
import com.android.common.config.ScreenInfo
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayDensityUtils
import com.android.common.util.ToolbarUtils
import com.android.launcher.OplusBaseAppCompatActivity
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher3.R
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.basecommon.log.LogUtils
import com.oplus.launcher.overlay.RROverlayManager
import com.oplus.quickstep.learning.NotificationHelper
import com.oplus.quickstep.utils.OplusTaskUtils

class LearningGesturesActivity : OplusBaseAppCompatActivity(), GuideLearningViewAdapter.OnRecycleItemClickListener {

    private var hasConfigurationChangeInvoked = false
    /**
     * Assigned only in initRecyclerView, so it is first usable after the first onResume or
     * configuration change.
     */
    private lateinit var mAdapter: GuideLearningViewAdapter

    private val mRecyclerView = bindView<COUIRecyclerView>(R.id.recycler_view)
    private val mToolbar = bindView<COUIToolbar>(R.id.toolbar)
    private val mAppBarLayout = bindView<AppBarLayout>(R.id.appBarLayout)

    /**
     * findViewById is deferred until the first value access, which must come after setContentView
     * in onCreate.
     */
    private fun <T : View> bindView(idRes: Int) = lazy { findViewById<T>(idRes) }

    private fun getMAppBarLayout(): AppBarLayout? {
        return this.mAppBarLayout.value
    }

    private fun getMRecyclerView(): COUIRecyclerView? {
        return this.mRecyclerView.value
    }

    private fun getMToolbar(): COUIToolbar? {
        return this.mToolbar.value
    }

    private fun initRecyclerView() {
        GuideLearningViewAdapter(this).also { adapter ->
            mAdapter = adapter
            adapter.setOnItemClickListener(this)
        }
        // Two spans with scrolling off: four cards fill two rows, and the two light-animation
        // cards fill one row.
        LearningGesuresGridLayoutManager(this, 2).also { learningGesuresGridLayoutManager ->
            learningGesuresGridLayoutManager.setScrollEnabled(false)
            getMRecyclerView()?.let { recyclerView ->
                recyclerView.setLayoutManager(learningGesuresGridLayoutManager)
                recyclerView.setHasFixedSize(true)
                recyclerView.setClipToPadding(false)
            }
        }
        getMRecyclerView()?.setAdapter(mAdapter)
    }

    private fun initToolBar() {
        getMToolbar()?.setTitle(R.string.oplus_learn_gestures)
        setSupportActionBar(getMToolbar())
        getMToolbar()?.setNavigationOnClickListener(View.OnClickListener { this.finish() })
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The top padding equals the status bar height, so the toolbar content is not drawn under
        // the status bar.
        getMAppBarLayout()?.setPadding(0, ScreenInfo.getStatusBarHeight(this), 0, 0)
    }

    override fun attachBaseContext(newBase: Context?) {
        // Every resource lookup in this activity goes through the wrapped, fixed-density context.
        super.attachBaseContext(DisplayDensityUtils.getFixedDensityContext(newBase))
        LogUtils.d(TAG, "attachBaseContext")
    }

    override fun onClick(position: Int) {
        ConfigLogger.b("onClick item position:", position, "GesturesGuide", TAG)
        // Taps are dropped when OplusTaskUtils.isQuickClick(1000) reports true, so rapid repeated
        // taps open at most one page.
        if (OplusTaskUtils.isQuickClick(1000)) {
            return
        }
        // The first item opens page 1; the others are offset by the number of skipped pages.
        var page: Int = position + 2
        // In the full list, positions 1, 2 and 3 open pages 3, 4 and 5. In the light list,
        // position 1 (switch app) opens page 5, the same page as the full list's switch-app card.
        if (position == 0) {
            page = 1
        } else if (AppFeatureUtils.isHomeGestureLightAnimation()) {
            page = position + 4
        }
        SideSlipGesturesGuideHelper.startGuidePage(this, page)
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        initToolBar()
        initRecyclerView()
        // Set only after initRecyclerView has run, so the overlay listener never reaches an
        // uninitialized mAdapter.
        hasConfigurationChangeInvoked = true
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        LogUtils.d("GesturesGuide", TAG, "onCreate")
        setContentView(R.layout.guide_page_learning)
        ToolbarUtils.setStatusBarTransparentAndBlackFont(this)
        LauncherSettingsUtils.initToolbarWindow(this, false, true)
        LauncherSettingsUtils.initNavigationBar(this, getWindow())
        NotificationHelper.cancelNotification()
        if (AppFeatureUtils.isFoldScreen()) {
            RROverlayManager.registerChangedListener(mOverlayChangedListener)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.d("GesturesGuide", TAG, "onDestroy")
        if (AppFeatureUtils.isFoldScreen()) {
            RROverlayManager.unregisterChangedListener(mOverlayChangedListener)
        }
    }

    override fun onResume() {
        super.onResume()
        initToolBar()
        initRecyclerView()
    }

    private val mOverlayChangedListener: RROverlayManager.OnOverlayChangedListener =
        object : RROverlayManager.OnOverlayChangedListener {
            override fun onOverlayChanged() {
                if (LogUtils.isLoggableDebug()) {
                    DebugLog2.a("onOverlayChanged, configChangeInvoked=", TAG, hasConfigurationChangeInvoked)
                }
                // Overlay changes that arrive before any configuration change are ignored, and the
                // list keeps its current binding.
                if (hasConfigurationChangeInvoked) {
                    mAdapter.notifyDataSetChanged()
                }
            }
        }

    companion object {
        private const val CLICK_SLOP_TIME = 1000L
        private const val TAG = "LearningGesturesActivity"
    }
}
