/*
 * Moves the all-apps search box and its search result list vertically so they follow the soft
 * keyboard while the launcher is in drawer mode. The class is registered as a window insets
 * animation callback. onPrepare resets earlier springs and records the keyboard state, and onStart
 * works out the keyboard height and builds the search-box and list springs toward an offset.
 * During a hide, onProgress retargets those springs on every frame, and onEnd settles any leftover
 * offset and clears the flags that last for one animation. Other code drives the same springs
 * through updateTranslateY and reads or cancels them through the public methods, so
 * searchViewTargetY, the two spring references and the flags are shared by every path.
 */
package com.android.launcher3.allapps.search

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Insets
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsAnimation
import android.view.animation.LinearInterpolator
import android.widget.TextView

import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.allapps.BaseAllAppsContainerView
import com.android.launcher3.appedit.AppCustomizerManager
import com.android.wm.shell.windowdecor.extension.isVisible
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils

import java.lang.reflect.Method
import java.util.concurrent.atomic.AtomicInteger

/**
 * searchHolder may be null: onStart then leaves everything untouched, and the list-related steps
 * elsewhere are skipped. searchViewAnimationOnEnd is invoked from the end lambda of every
 * search-box spring built by createSearchViewAnim.
 */
class TranslateInsetsAnimationCallback(
    private val activityContext: Launcher,
    private val view: LauncherAppsSearchContainerLayout,
    private val searchHolder: BaseAllAppsContainerView<*>.AdapterHolder?,
    val searchViewAnimationOnEnd: (() -> Unit)? = null,
    dispatchMode: Int = WindowInsetsAnimation.Callback.DISPATCH_MODE_STOP
) : WindowInsetsAnimation.Callback(dispatchMode) {
    private val runningAnimationsCount = AtomicInteger(0)

    /**
     * Single-slot listener, so a second addEndListener replaces the first. onEnd invokes it once
     * and then clears it.
     */
    private var onEndListener: (() -> Unit)? = null

    /**
     * Both springs are kept so that a later call can hand a new target to one for which j is true,
     * instead of building a second spring on the same view.
     */
    private var recyclerViewAnim: COUISpringAnimation? = null
    private var searchViewAnim: COUISpringAnimation? = null
    /**
     * Last value reported by the recycler spring's b lambda. It is reset to 0 by its a lambda and
     * by cancelHistoryAnim, and getRecyclerViewTranslateY falls back to the view's translation
     * when it is 0.
     */
    private var recyclerTranslateY = 0.0f

    /**
     * Starts at -1.0f, which getSearchTargetTranslationY returns until the first target is
     * computed. Negative values mean the box is raised above the keyboard, and 0 means it rests in
     * place.
     */
    private var searchViewTargetY = -1.0f

    /**
     * Set in onPrepare and again in onStart, and by updateTranslateY. onEnd does not reset it, so
     * its value carries over to the next animation.
     */
    private var isAnimateToHideIme = false
    /**
     * Turns true only when the runnable from setIsControlImeAnimationRunnable runs in the next
     * onPrepare, and onEnd sets it back to false. So it covers exactly one insets animation.
     */
    private var isControlImeAnimation = false
    /**
     * Captured in onPrepare: true when a search result list is active. onProgress only follows the
     * keyboard down while it is true.
     */
    private var hasEnterSearchMode = false
    private var inEditAppName = false
    private var isActivityResume = true
    private var controlImeAnimationRunnable: Runnable? = null

    /**
     * True only while the keyboard hides during a state transition in which search follows the
     * container, with no app transition and no drag running. In that case the springs are stopped
     * instead of retargeted.
     */
    private fun isExistingDrawerToNormal(): Boolean {
        return isAnimateToHideIme
                && activityContext.stateManager?.isInTransition == true
                && activityContext.allAppsController.shouldSearchFollowContainer()
                && !activityContext.isAppTransitionAnimRunning
                && !activityContext.appsView.isDragging
    }

    /**
     * The background animation is skipped when the keyboard hides while the background cannot
     * animate yet, outside the ALL_APPS state, or with no active search list.
     */
    private fun animateBackgroundForSearch() {
        val enableAnimationNow = !activityContext.appsView.hasEnterSearchMode()
                && !view.isEnteringColorMode()
                && !activityContext.appsView.searchBackgroundAnimationsRunning()
        // While hiding the IME, only run animateForSearch when the background is not animating.
        if (isAnimateToHideIme && !enableAnimationNow
            || !activityContext.isInState(LauncherState.ALL_APPS)
            || activityContext.appsView.activeSearchRecyclerView == null) {
            return
        }
        // The delay lets the insets layout settle first. removeCallbacks drops the post if the
        // animation ends or is cancelled before it fires.
        view.postDelayed(backgroundRunnable, BACKGROUND_ANIMATION_DELAY)
    }

    private val backgroundRunnable = Runnable {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "animateBackgroundForSearch")
        }
        activityContext.appsView.animateForSearch(true, null, null, false)
    }

    private fun invalidateRecyclerOnAnimUpdate(animator: ValueAnimator) {
        searchHolder?.mRecyclerView?.invalidate()
    }

    /**
     * Returns null when the list already sits at translationY, so callers must allow a null
     * spring. A hide uses damping 0 and HIDE_RESPONSE, and a show uses SHOW_BOUNCE and the list's
     * own RECYCLER_SHOW_RESPONSE.
     */
    private fun createRecyclerViewAnim(animateToHideIme: Boolean, translationY: Float): COUISpringAnimation? {
        return searchHolder?.let {
            if (translationY == it.mRecyclerView.translationY) {
                return@let null
            }
            val dampingRatio = if (animateToHideIme) 0f else SHOW_BOUNCE
            val response = if (animateToHideIme) HIDE_RESPONSE else RECYCLER_SHOW_RESPONSE
            COUISpringAnimation(it.mRecyclerView, COUIDynamicAnimation.t, translationY)
                .also {
                    it.A.a(dampingRatio)
                    it.A.d(response)
                    it.k(MINIMUM_CHANGE)
                    // Mirrors the spring value into recyclerTranslateY so
                    // getRecyclerViewTranslateY can report the in-flight position, and clears it
                    // again in the a lambda.
                    it.b { _, value, _ -> recyclerTranslateY = value }
                    it.a { _, _, _, _ -> recyclerTranslateY = 0f }
                }
        }
    }

    /**
     * Same damping and response rules as the list spring but with SHOW_RESPONSE on show. Unlike
     * the list spring, it is always built, even when the view is already at translationY.
     */
    private fun createSearchViewAnim(animateToHideIme: Boolean, translationY: Float): COUISpringAnimation {
        val dampingRatio = if (animateToHideIme) 0f else SHOW_BOUNCE
        val response = if (animateToHideIme) HIDE_RESPONSE else SHOW_RESPONSE
        return COUISpringAnimation(view, COUIDynamicAnimation.t, translationY)
            .also {
                // True only when the holder exists and its result list is empty. It is captured
                // once, so results that arrive mid-animation do not change the invalidation mode.
                val searchResults = searchHolder?.appsListInHolder?.searchResults?.isEmpty() == true

                // With search results, invalidate the search list on every frame
                it.b { _, _, _ ->
                    if (!searchResults) {
                        searchHolder?.mRecyclerView?.invalidate()
                    }
                }
                it.A?.let { spring ->
                    spring.a(dampingRatio)
                    spring.d(response)
                }

                it.k(MINIMUM_CHANGE)
                it.a { _, _, _, _ ->
                    if (searchResults) {
                        // With no search results, invalidate once at the end
                        searchHolder?.mRecyclerView?.invalidate()
                    }
                    // Runs after the optional invalidate, for every search-box spring this method
                    // creates.
                    searchViewAnimationOnEnd?.let { it1 -> it1() }
                }
            }
    }

    /**
     * Posted by updateTranslateY after it cancels a dropped show. It asks the view to take control
     * of the keyboard animation again and to widen the search box.
     */
    private val showRunnable = Runnable {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "tryControlWindowInsetsAnimation")
        }
        view.tryControlWindowInsetsAnimation(true, false)
        view.animateSearchBoxAndColorFilterHorizontally(true)
    }

    private fun isInDrawerMode(): Boolean {
        return LauncherModeManager.getInstance().isInDrawerMode()
    }

    /**
     * Undoes sanitizeInput by removing the key-swallowing listener. It is called from onEnd.
     */
    private fun recoverInput() {
        view.mSearchViewAnimate?.searchEditText?.setOnKeyListener(null)
    }

    private fun sanitizeInput() {
        view.mSearchViewAnimate?.let {
            // Swallow all key events while the IME animates
            it.searchEditText.setOnKeyListener { _, _, _ -> true }
            stopTextActionMode(it.searchEditText)
        }
    }

    /**
     * Cached reflective handle, so the lookup and setAccessible run only on the first successful
     * call.
     */
    private var stopActionModeMethod: Method? = null

    /**
     * Calls the non-public TextView method by reflection. Any failure, such as the method being
     * absent, is caught and only logged, so input sanitising still finishes.
     */
    private fun stopTextActionMode(textView: TextView) {
        kotlin.runCatching {
            if (null == stopActionModeMethod) {
                TextView::class.java.getDeclaredMethod("stopTextActionMode").let {
                    stopActionModeMethod = it
                    it.isAccessible = true
                }
            }
            stopActionModeMethod?.invoke(textView)
        }.onFailure {
            LogUtils.d(TAG, "stopTextActionMode $it")
        }
    }

    /**
     * Every step is skipped outside drawer mode. Per the platform callback contract, the insets
     * read here are those from before the change, so a visible keyboard means it is about to hide.
     */
    override fun onPrepare(animation: WindowInsetsAnimation) {
        super.onPrepare(animation)
        if (!isInDrawerMode()) {
            return
        }
        sanitizeInput()
        // Stops springs left over from an earlier animation before new ones are built in onStart
        // or onProgress.
        cancelHistoryAnim()
        runningAnimationsCount.set(0)
        // Consumes a pending control request, so isControlImeAnimation applies to this animation
        // only.
        controlImeAnimationRunnable?.run()
        controlImeAnimationRunnable = null
        isAnimateToHideIme = view.rootWindowInsets?.isVisible(WindowInsets.Type.ime()) == true
        hasEnterSearchMode = activityContext.appsView.activeSearchRecyclerView != null
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onPrepare isInDrawerMode ${isInDrawerMode()}, " +
                    "isAnimateToHideIme $isAnimateToHideIme, duration ${animation.durationMillis}")
        }
    }

    /**
     * Here the root insets already hold the end state, so the hide flag is recomputed as keyboard
     * not visible. maxHeight is the larger of the keyboard inset and the bounds span: with a
     * keyboard of 0 and bounds of 0 to 840, maxHeight is 840.
     */
    override fun onStart(
        animation: WindowInsetsAnimation,
        bounds: WindowInsetsAnimation.Bounds
    ): WindowInsetsAnimation.Bounds {
        if (!isInDrawerMode() || searchHolder == null) {
            return super.onStart(animation, bounds)
        }
        isAnimateToHideIme = view.rootWindowInsets?.isVisible(WindowInsets.Type.ime()) != true
        val searchRecyclerView = activityContext.appsView.activeSearchRecyclerView
        val imeHeight = view.rootWindowInsets?.getInsets(WindowInsets.Type.ime())
            ?.let { it.bottom - it.top } ?: 0
        val boundsHeight = bounds.upperBound.bottom - bounds.lowerBound.bottom
        val maxHeight = if (imeHeight < boundsHeight) {
            boundsHeight
        } else {
            imeHeight
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onStart, isAnimateToHideIme $isAnimateToHideIme, " +
                    "searchRecyclerView is null ${searchRecyclerView == null}, imeHeight $imeHeight, boundsHeight $boundsHeight")
        }

        // While editing an app name, animate the search view directly along with the IME.
        if (inEditAppName && searchRecyclerView != null && animation.durationMillis > 0) {
            runHideAnimWhenEditApp(maxHeight, animation.durationMillis)
            return super.onStart(animation, bounds)
        }

        animateBackgroundForSearch()

        // On a show, or on a hide this callback controls, the springs get their full target here
        // at once. An uncontrolled hide is instead followed frame by frame in onProgress.
        if (!isAnimateToHideIme || isControlImeAnimation) {
            if (searchRecyclerView == null) {
                return super.onStart(animation, bounds)
            }
            startSearchViewAndRecyclerViewAnim(maxHeight, animation.durationMillis)
        }
        return super.onStart(animation, bounds)
    }

    /**
     * Publishes the current keyboard inset for other code unless this callback controls the
     * animation. While an uncontrolled hide runs in search mode, it retargets the springs to the
     * shrinking height.
     */
    override fun onProgress(
        insets: WindowInsets,
        runningAnimations: MutableList<WindowInsetsAnimation>
    ): WindowInsets {
        val imeInsets = insets.getInsets(WindowInsets.Type.ime())
        if (!isControlImeAnimation) {
            AllAppsWindowInsetsAnimationControlListener.currentImeInsets = imeInsets
        }
        if (isAnimateToHideIme && !isControlImeAnimation && !inEditAppName && hasEnterSearchMode) {
            var imeHeight = imeInsets.bottom - imeInsets.top
            // Heights under MINIMUM_HEIGHT count as 0, so the final frames send the box to rest at
            // 0. -1 is passed as the duration, which startSearchViewAndRecyclerViewAnim only logs.
            if (imeHeight < MINIMUM_HEIGHT) {
                imeHeight = 0
            }
            startSearchViewAndRecyclerViewAnim(imeHeight, -1)
        }
        return insets
    }
    /**
     * Target = -(imeHeight - paddingBottom + margin). For example, a keyboard of 900, padding of
     * 100 and margin of 40 give -840. It is 0 when that sum is negative, or when a controlled
     * animation hides the keyboard.
     */
    private fun startSearchViewAndRecyclerViewAnim(imeHeight: Int, duration: Long) {
        val isExisting = isExistingDrawerToNormal()
        if (isExisting) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "startSearchViewAndRecyclerViewAnim, isExistingDrawer= $isExisting")
            }
            // Leaving the drawer to normal: cancel the running animations instead of updating them
            if (searchViewAnim?.j == true) {
                // The springs are only acted on through c here and then left in place; nothing is
                // retargeted while the drawer closes.
                searchViewAnim?.c()
            }
            if (recyclerViewAnim?.j == true) {
                recyclerViewAnim?.c()
            }
            return
        }

        var translateHeight = imeHeight - view.paddingBottom
        translateHeight += view.resources.getDimensionPixelSize(
            R.dimen.all_apps_category_search_container_margin_bottom_search
        )
        val targetY = if (translateHeight < 0 || isAnimateToHideIme && isControlImeAnimation) {
            0.0f
        } else {
            -translateHeight.toFloat()
        }
        searchViewTargetY = targetY
        // A spring whose j is true gets the new target through p. Otherwise a fresh spring is
        // built, which keeps per-frame calls from onProgress from stacking up springs on the same
        // view.
        if (searchViewAnim?.j == true) {
            searchViewAnim?.p(targetY)
        } else {
            searchViewAnim = createSearchViewAnim(isAnimateToHideIme, targetY)
                .also { searchAnim -> searchAnim.v() }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "startSearchViewAndRecyclerViewAnim isAnimateToHideIme $isAnimateToHideIme, " +
                    "isControlImeAnimation $isControlImeAnimation, duration $duration, imeHeight $imeHeight, " +
                    "searchViewTargetY $searchViewTargetY}")
        }

        // recyclerView && searchView animate separately
        val recyclerViewAdapter = searchHolder
        if (recyclerViewAdapter != null && recyclerViewAdapter.mRecyclerView != null) {
            val iconSize = SearchListUtils.getSearchListIconSize(recyclerViewAdapter)
            // The list target is derived from the search box's new target, so both must stay in
            // step. The same j/p reuse rule applies, and createRecyclerViewAnim may return null.
            val recyclerTranslateY = SearchListUtils.getSearchListTargetTranslateY(
                recyclerViewAdapter, view, activityContext,
                iconSize, searchViewTargetY
            )
            if (recyclerViewAnim?.j == true) {
                recyclerViewAnim?.p(recyclerTranslateY)
            } else {
                recyclerViewAnim = createRecyclerViewAnim(isAnimateToHideIme, recyclerTranslateY)
                recyclerViewAnim?.v()
            }
        }
    }
    /**
     * The keyboard state here is read from the insets controller and not from the root insets. A
     * hide that finished with the box off 0 is sent back to 0, and the shared inset is cleared.
     */
    override fun onEnd(animation: WindowInsetsAnimation) {
        if (!isInDrawerMode()) {
            return
        }
        val showIme = view.viewRootImpl?.insetsController?.state?.isVisible(WindowInsets.Type.ime()) == true
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onEnd isAnimateToHideIme $isAnimateToHideIme, duration ${animation.durationMillis}, ime $showIme")
        }
        // The IME is hidden but the search view has not returned yet, so animate it back to 0
        if (!showIme && isAnimateToHideIme && !isControlImeAnimation && searchViewTargetY != 0f) {
            startSearchViewAndRecyclerViewAnim(0, -1)
            AllAppsWindowInsetsAnimationControlListener.currentImeInsets = Insets.NONE
        }

        // The listener fires once per registration, before the input listener and flags are reset.
        onEndListener?.let {
            it()
            onEndListener = null
        }

        recoverInput()
        // These flags last for one insets animation. isAnimateToHideIme and searchViewTargetY are
        // kept for the getters and updateTranslateY.
        isControlImeAnimation = false
        inEditAppName = false
        hasEnterSearchMode = false
        removeCallbacks()
    }

    fun addEndListener(callback: () -> Unit) {
        this.onEndListener = callback
    }
    fun removeEndListener() {
        onEndListener = null
    }

    /**
     * Prefers the spring's last reported value, because the view's translation may lag. A genuine
     * value of exactly 0 is indistinguishable from no spring and falls back to the view.
     */
    fun getRecyclerViewTranslateY(): Float {
        return if (recyclerTranslateY != 0.0f) {
            recyclerTranslateY
        } else {
            searchHolder?.mRecyclerView?.translationY ?: 0.0f
        }
    }

    fun getSearchTargetTranslationY(): Float {
        return searchViewTargetY
    }

    /**
     * Example: after a hide retargets the box to 0, a caller passing true still gets false.
     */
    fun getImeShowType(showIme: Boolean): Boolean {
        // A search view sliding back to 0 while hiding the IME counts as hidden.
        return if (searchViewTargetY == 0.0f && isAnimateToHideIme) false else showIme
    }

    // Cancels a running recycler animation; returns the search view target while its animation
    // is running, otherwise -1.0f.
    fun cancelRunningRecyclerAnimationAndGetTargetTranslateY(): Float {
        if (recyclerViewAnim?.j == true) {
            recyclerViewAnim?.c()
            recyclerViewAnim = null
        }
        return if (searchViewAnim?.j == true) {
            searchViewTargetY
        } else {
            -1.0f
        }
    }

    /**
     * Follows the keyboard with linear ObjectAnimators over the keyboard's own duration instead of
     * springs. These animators are not stored, so cancelHistoryAnim cannot stop them. A hide
     * always targets 0.
     */
    private fun runHideAnimWhenEditApp(imeHeight: Int, duration: Long) {
        var translateHeight = imeHeight - view.paddingBottom
        translateHeight += view.resources.getDimensionPixelSize(
            R.dimen.all_apps_category_search_container_margin_bottom_search
        )
        val targetY = if (translateHeight < 0 || isAnimateToHideIme) {
            0.0f
        } else {
            -translateHeight.toFloat()
        }
        searchViewTargetY = targetY

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "runHideAnimWhenEditApp isAnimateToHideIme $isAnimateToHideIme, " +
                    "duration $duration, imeHeight $imeHeight, animationHeight $translateHeight")
        }

        val searchAnim = ObjectAnimator.ofFloat(view, "translationY", targetY).apply {
            this.duration = duration
            this.interpolator = LinearInterpolator()
            addUpdateListener(::invalidateRecyclerOnAnimUpdate)
        }

        var recyclerAnim: ObjectAnimator? = null
        val recyclerViewAdapter = searchHolder
        if (recyclerViewAdapter != null && recyclerViewAdapter.mRecyclerView != null) {
            val iconSize = SearchListUtils.getSearchListIconSize(recyclerViewAdapter)
            val recyclerTranslateY = SearchListUtils.getSearchListTargetTranslateY(
                recyclerViewAdapter, view, activityContext,
                iconSize, targetY
            )
            // Start position of the list, used as the reference for how far the list has moved.
            val rvTopY =
                recyclerViewAdapter.mRecyclerView.translationY
            recyclerAnim = ObjectAnimator.ofFloat(recyclerViewAdapter.mRecyclerView, "translationY", recyclerTranslateY)
                .apply {
                    this.duration = duration
                    this.interpolator = LinearInterpolator()
                }

            // Looked up once at the start, so a view that appears later in the animation is not
            // moved.
            val floatingView: View? = AbstractFloatingView.getTopView(activityContext, 2)
            val dragView = activityContext.findViewById<View>(R.id.desktop_drag_view)
            if (dragView != null) {
                LogUtils.d(TAG, "add floating view update animate.")
                val dragViewTranslationY = dragView.translationY
                // On each frame, offset = |start - current|: a list moving from -300 to -100 has
                // an offset of 200 halfway. The floating view gets the offset itself, while the
                // drag view gets its starting translation plus the offset.
                recyclerAnim.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
                    // Move the floating view and the drag view by the recycler view's offset.
                    val rvOffsetY = Math.abs(rvTopY - animation.animatedValue as Float)
                    if (floatingView != null) {
                        floatingView.translationY = rvOffsetY
                    }
                    dragView.translationY = dragViewTranslationY + rvOffsetY
                })
            }
        }
        // The list animator is null when no list exists. The search animator always starts.
        recyclerAnim?.start()
        searchAnim.start()
    }

    /**
     * The flag is not set now. It is deferred to the next onPrepare, so it cannot alter an
     * animation already in progress.
     */
    fun setIsControlImeAnimationRunnable() {
        controlImeAnimationRunnable = Runnable {
            isControlImeAnimation = true
        }
    }

    /**
     * onStart reads this to choose runHideAnimWhenEditApp, and onProgress skips following a hide
     * while it is set. onEnd clears it.
     */
    fun setIsInEditAppName() {
        this.inEditAppName = true
    }

    companion object {
        private const val TAG = "TranslateInsetsAnimationCallback"

        /**
         * SHOW_BOUNCE is passed as the damping ratio when showing; a hide passes 0.
         */
        private const val SHOW_BOUNCE = 0.22f
        private const val SHOW_RESPONSE = 0.48f
        private const val HIDE_RESPONSE = 0.35f
        private const val RECYCLER_SHOW_RESPONSE = 0.52f // recycler view use different parameters with search-view

        private const val SHOW_IME_DELAY: Long = 100
        private const val BACKGROUND_ANIMATION_DELAY: Long = 50
        /**
         * In pixels, as compared against the inset height in onProgress.
         */
        private const val MINIMUM_HEIGHT = 10
        private const val MINIMUM_CHANGE = 1f
    }

    /**
     * Acts only while a show has raised the box (negative target). It stops both springs and snaps
     * the box to 0, leaving the list's translation untouched.
     */
    fun tryCancelShowImeAnim() {
        if (!isAnimateToHideIme && searchViewTargetY < 0.0f) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "tryCancelShowImeAnim")
            }
            cancelHistoryAnim()
            view.translationY = 0f
        }
    }

    /**
     * Returns early while an app name is being edited, or while paused, as long as the keyboard is
     * visible. Otherwise it acts when the caller asks for animation, or when a running show must
     * be dropped because the keyboard is reported hidden.
     */
    fun updateTranslateY(imeVisible: Boolean, searchViewTranslateY: Float,
                          recyclerViewTranslateY: Float, needAnimateInDispatchInsets: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "updateTranslateY, isAnimateToHideIme $isAnimateToHideIme, " +
                    "imeVisible $imeVisible, isControlImeAnimation $isControlImeAnimation, " +
                    "inEditAppName $inEditAppName, isShowAppEdit ${AppCustomizerManager.getInstance().isShowAppEdit}, isActivityResume $isActivityResume")
        }
        if ((inEditAppName || AppCustomizerManager.getInstance().isShowAppEdit) && imeVisible) {
            return
        }

        if (!isActivityResume && imeVisible) {
            return
        }

        // The IME is reported hidden while a show animation of the search view is still running:
        // cancel it and try to control the IME animation again later.
        val needCancelLastAnimDrop = !needAnimateInDispatchInsets
                && !isAnimateToHideIme
                && !imeVisible
                && searchViewAnim != null
                && searchViewAnim?.j == true

        if (!needAnimateInDispatchInsets && !needCancelLastAnimDrop) {
            return
        }

        // The target is stored before either branch, so a dropped show still leaves the new value
        // for the getters.
        searchViewTargetY = searchViewTranslateY
        // Animate when an animation is running or the search view is at 0, otherwise set the translation directly
        val translateWithY = (searchViewAnim?.j == true) || view.translationY == 0f
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "updateTranslateY, isRunning ${searchViewAnim?.j == true},  target $searchViewTranslateY, " +
                    "needAnimate $translateWithY")
        }

        if (needCancelLastAnimDrop) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "updateTranslateY cancel last controlWindowInsetsAnimation")
            }

            // The drop path cancels the controlling request, pending posts, the keyboard and both
            // springs. It then retries the show after SHOW_IME_DELAY through showRunnable and
            // returns without touching the springs again.
            view.cancellationSignal?.cancel()
            removeCallbacks()
            view.windowInsetsController?.hide(WindowInsets.Type.ime())
            cancelHistoryAnim()
            view.cancelSearchBoxWidthWithColorFilterAnim()
            // Show again after a delay
            view.postDelayed(showRunnable, SHOW_IME_DELAY)
        }

        if (needCancelLastAnimDrop) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "updateTranslateY needHideIme return")
            }
            return
        }

        isAnimateToHideIme = !imeVisible
        animateBackgroundForSearch()

        // Same reuse rule as startSearchViewAndRecyclerViewAnim: p on a spring whose j is true,
        // otherwise a new spring or a direct assignment.
        if (searchViewAnim?.j == true) {
            searchViewAnim?.p(searchViewTranslateY)
        } else {
            if (translateWithY) {
                searchViewAnim = createSearchViewAnim(isAnimateToHideIme, searchViewTranslateY)
                    .also { searchAnim -> searchAnim.v() }
            } else {
                view.translationY = searchViewTranslateY
            }
        }

        if (recyclerViewAnim?.j == true) {
            recyclerViewAnim?.p(recyclerViewTranslateY)
        } else {
            if (translateWithY) {
                recyclerViewAnim = createRecyclerViewAnim(isAnimateToHideIme, recyclerViewTranslateY)
                recyclerViewAnim?.v()
            } else {
                // A direct assignment needs an explicit invalidate, because no spring lambda runs
                // to trigger one.
                searchHolder?.mRecyclerView?.translationY = recyclerViewTranslateY
                searchHolder?.mRecyclerView?.invalidate()
            }
        }

    }

    /**
     * Clearing the references makes the next start build fresh springs, and resetting
     * recyclerTranslateY stops getRecyclerViewTranslateY from returning a stale value.
     */
    fun cancelHistoryAnim() {
        recyclerViewAnim?.c()
        recyclerViewAnim = null
        recyclerTranslateY = 0.0f
        searchViewAnim?.c()
        searchViewAnim = null
    }

    /**
     * Drops pending background and show posts. It is called from onEnd and from the drop path in
     * updateTranslateY.
     */
    fun removeCallbacks() {
        view.removeCallbacks(backgroundRunnable)
        view.removeCallbacks(showRunnable)
    }

    fun onActivityResume() {
        isActivityResume = true
    }

    /**
     * While this flag is false, updateTranslateY ignores requests that have a visible keyboard.
     */
    fun onActivityPause() {
        isActivityResume = false
    }
}
