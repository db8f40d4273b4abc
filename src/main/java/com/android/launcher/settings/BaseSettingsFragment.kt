/*
 * Gives launcher settings screens a shared preference-list setup: a percent-width recycler view as
 * the list, a toolbar with title, back navigation and theme-dependent divider, and
 * screen-dependent content indentation. Indentation is applied when the view is created and again
 * on each configuration change. onCreateView builds a status-bar helper from the activity and a
 * ScrollToTopAction over the list; onPause and onResume each call a method on it.
 */
package com.android.launcher.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.res.Configuration

import androidx.core.view.ViewCompat
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView

import com.android.common.config.ScreenInfo
import com.android.common.util.ThemeUtils
import com.android.launcher.UiConfig
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.grid.COUIPercentWidthFrameLayout
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import com.garberex.appcompat.statusbar.COUIStatusBarResponseUtil
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout

/**
 * Subclasses supply getTitle, which onCreateView uses as the toolbar title.
 */
abstract class BaseSettingsFragment : OplusSettingsHighlightableFragment() {
    abstract fun getTitle(): String

    /**
     * Stays null when the inflated layout has no R.id.toolbar, and initContentIndentation then
     * adds no title margin.
     */
    var toolbar: COUIToolbar? = null

    private var mStatusBarResponseUtil: COUIStatusBarResponseUtil? = null

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        // view is null before onCreateView and after the view is destroyed; initContentIndentation
        // returns early in that case.
        initContentIndentation(view)
    }

    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        savedInstanceState: Bundle?
    ): RecyclerView {
        // The layout root must be a COUIRecyclerView, and initContentIndentation later casts the
        // list to COUIPercentWidthRecyclerView, so it must satisfy both casts. It is not attached
        // here (false) because the caller adds it to parent.
        val recyclerView = inflater.inflate(
            R.layout.coui_preference_percent_recyclerview, parent, false
        ) as COUIRecyclerView

        recyclerView.setEnablePointerDownAction(false)
        recyclerView.layoutManager = onCreateLayoutManager()
        recyclerView.isForceDarkAllowed = false
        return recyclerView
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        // Without a toolbar the method returns here, so the status-bar helper is never created and
        // onPause and onResume skip it.
        val toolbar: COUIToolbar = view.findViewById(R.id.toolbar) ?: return view
        this.toolbar = toolbar
        initContentIndentation(view)

        // Under the immersive theme the divider below the toolbar is removed.
        if (ThemeUtils.getImmersiveTheme(context!!)) {
            view.findViewById<View>(R.id.divider_line)?.visibility = View.GONE
        }
        this.toolbar?.setTitleTextColor(
            COUIContextUtil.b(context, R.attr.couiColorPrimaryNeutral, 0)
        )
        this.toolbar?.setNavigationIcon(R.drawable.coui_back_arrow)
        this.toolbar?.setNavigationOnClickListener { activity!!.finish() }
        this.toolbar?.title = getTitle()

        listView?.itemAnimator = null
        // Lets the list pass its scroll events to a nested-scrolling parent.
        ViewCompat.setNestedScrollingEnabled(listView, true)

        mStatusBarResponseUtil = COUIStatusBarResponseUtil().apply {
            b = activity
            c = ScrollToTopAction(listView)
        }
        return view
    }

    override fun onPause() {
        super.onPause()
        mStatusBarResponseUtil?.a()
    }

    override fun onResume() {
        super.onResume()
        mStatusBarResponseUtil?.b()
    }

    /**
     * When the screen does not support content indentation, the list is marked as not a
     * parent-child hierarchy and the container's percent indent is turned off. With
     * UiConfig.isErhai() true, the toolbar also gets a start margin. When indentation is
     * supported, only the hierarchy flag changes and margins set earlier are left in place.
     */
    fun initContentIndentation(rootView: View?) {
        if (rootView == null) return
        val isSupportContentIndentation = ScreenInfo.isSupportContentIndentation(activity!!)
        (listView as COUIPercentWidthRecyclerView).setIsParentChildHierarchy(
            !isSupportContentIndentation
        )
        if (!isSupportContentIndentation) {
            val frameList =
                rootView.findViewById<View>(android.R.id.list_container) as? COUIPercentWidthFrameLayout
            frameList?.setPercentIndentEnabled(false)

            if (UiConfig.isErhai()) {
                toolbar?.let { toolbar ->
                    val extraMarginStart =
                        resources.getDimensionPixelSize(R.dimen.launcher_setting_title_margin)
                    // In RTL the start side is set through marginStart. In LTR leftMargin is set,
                    // which is the same side.
                    if (Utilities.isRtl(toolbar.context.resources)) {
                        (toolbar.layoutParams as AppBarLayout.LayoutParams)
                            .marginStart = extraMarginStart
                    } else {
                        (toolbar.layoutParams as AppBarLayout.LayoutParams)
                            .leftMargin = extraMarginStart
                    }
                }
            }
        }
    }

    /**
     * View models obtained through this fragment get no creation extras.
     */
    override fun getDefaultViewModelCreationExtras(): CreationExtras {
        return CreationExtras.Empty
    }

    companion object {
        // Status bar tap: scroll the settings list back to the top
        @JvmStatic
        fun scrollToTop(view: RecyclerView) {
            // With a negative scrollY nothing happens. Otherwise the list animates to adapter
            // position 0.
            if (view.scrollY < 0) return
            view.smoothScrollToPosition(0)
        }
    }
}
