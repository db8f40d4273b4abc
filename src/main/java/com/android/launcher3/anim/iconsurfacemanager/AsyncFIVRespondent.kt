/*
 * Ties one icon animation, identified by a record id, to a listener view in the launcher drag
 * layer, and turns that view's events into release, back, block and intercept actions. init must
 * run first. It stores the id, callback, launcher and container, starts the container, adds a
 * BlockableListenerView to the drag layer and records a view-hash-plus-id key there.
 * canReleaseSurface is shared between calls: interceptSurfaceRelease clears it, so the next
 * releaseSurfaceAndFinish skips onFinish, and that release sets it back. recycle undoes init and
 * drops the container, callback, runnable, listener view and launcher, while the prepare and reset
 * methods dispatch on the clicked view's type.
 */
package com.android.launcher3.anim.iconsurfacemanager

import android.os.Debug
import android.view.MotionEvent
import android.view.View
import com.android.common.util.DebugLogUtils
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher3.Launcher
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.groupcard.GroupCardUtil
import com.android.launcher3.folder.Folder
import com.android.launcher3.folder.big.BigFolderItemIcon
import com.android.launcher3.morphicon.IMorphIconView
import com.android.launcher3.viewcontainer.GridRecyclerView
import com.android.launcher3.views.BlockableListenerView
import com.android.launcher3.views.FloatingIconViewContainer
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.oplus.basecommon.log.LogUtils
import callback.RecentClickCallback
import callback.RecentTouchCallback

class AsyncFIVRespondent() : DefaultFIVRespondent() {
    companion object {
        private const val TAG = "FIVRespond"
        /**
         * Stack depth of callers logged by resetRecentReverseOpts; the other methods log 10
         * callers.
         */
        private const val DEBUG_DEPTH = 5
    }

    /**
     * Receives onFinish and onBlockable; it is null after recycle, so later events reach no one.
     */
    private var callback: IconSurfaceOnFivAction? = null
    /**
     * Set through setFastFinishRunnable and run at most once by fastFinish.
     */
    private var fastFinishRunnable: Runnable? = null
    private var clickView: View? = null
    private var fivListenerView: BlockableListenerView? = null
    private var fivContainer: FloatingIconViewContainer? = null
    private var launcher: Launcher? = null
    /**
     * Cleared by interceptSurfaceRelease for one release only; releaseSurfaceAndFinish restores it
     * to true.
     */
    private var canReleaseSurface = true
    /**
     * Stays -1 until init stores the caller's id; log lines use it to tell animations apart.
     */
    private var recordId = -1
    /**
     * Filled in blockSurfaceAndFinish from the app close record, or else the recent record, and
     * keeps its old value when both are null.
     */
    private var appCloseAnimRecordId = 0
    private var canStartAppCloseFadeInAnim = false
    /**
     * Kept so that recycle removes exactly the string that init added to mListenerViewRecorders.
     */
    private var viewIdAndRecord: String? = null

    fun init(id: Int, callback: IconSurfaceOnFivAction, launcher: Launcher, view: View?, isOpen: Boolean, fivContainer: FloatingIconViewContainer?) {
        LogUtils.i(TAG, "FIVRespondent init, iconRecord: $recordId, clickView is: $view")
        recordId = id
        this.callback = callback
        this.launcher = launcher
        this.fivContainer = fivContainer
        // A null container skips begin here, and recycle then has nothing to finish.
        fivContainer?.begin(false, view, isOpen)
        this.clickView = view
        fivListenerView = BlockableListenerView(launcher)
        // For a view hash of 1234 and id 7 this gives "1234_#7"; a null view gives "null_#7".
        val idAndRecord = "${view?.hashCode()}_#$recordId"
        viewIdAndRecord = idAndRecord;
        // With no drag layer, the listener view is never attached and no key is recorded.
        launcher.dragLayer?.let {
            it.addView(fivListenerView)
            it.mListenerViewRecorders.add(idAndRecord)
        }

        // Routes the listener view's two callbacks to the plain release path and the back path.
        fivListenerView?.setListener({ releaseSurfaceAndFinish() }, { releaseSurfaceAndFinishForBack() })
        fivListenerView?.setBlockableListener { suppressBlur -> blockSurfaceAndFinish(suppressBlur) }
        fivListenerView?.setTransitionSurfaceListener { interceptSurfaceRelease() }
    }

    override fun releaseSurfaceAndFinish() {
        LogUtils.i(TAG, "releaseSurfaceAndFinish: $recordId, $canReleaseSurface, callers: ${Debug.getCallers(10)}")
        // onFinish is skipped only if interceptSurfaceRelease ran since the last release, and
        // fastFinish runs either way. Example: intercept then release gives no onFinish, but a
        // second release does call it.
        if (canReleaseSurface) {
            callback?.onFinish()
        }
        fastFinish()
        canReleaseSurface = true
    }

    override fun releaseSurfaceAndFinishForBack() {
        LogUtils.i(TAG, "releaseSurfaceAndFinishForBack: $recordId, callers: ${Debug.getCallers(10)}")
        // Only closes an open folder, passing true; it neither calls onFinish nor runs the
        // fast-finish runnable.
        val folder1 = Folder.getOpen(launcher)
        folder1?.close(true)
    }

    override fun interceptSurfaceRelease() {
        LogUtils.i(TAG, "interceptSurfaceRelease: $recordId, callers: ${Debug.getCallers(10)}")
        canReleaseSurface = false
    }

    override fun fastFinish() {
        LogUtils.i(TAG, "fastFinish: $recordId, ${fastFinishRunnable != null}, callers: ${Debug.getCallers(10)}")
        fastFinishRunnable?.run()
        // Clearing after running makes repeated calls do nothing until a new runnable is set.
        fastFinishRunnable = null
    }

    override fun recycle() {
        // clickView is left set, so reverse options can still be prepared or reset on it after
        // recycle.
        resetRecentReverseOpts()
        fivContainer?.finish()
        // Skipped entirely if the launcher or its drag layer is null.
        launcher?.dragLayer?.run {
            removeView(fivListenerView)
            mListenerViewRecorders.remove(viewIdAndRecord)
        }
        fivContainer = null
        callback = null
        fastFinishRunnable = null
        fivListenerView = null
        launcher = null
    }

    override fun setFastFinishRunnable(runnable: Runnable?) {
        fastFinishRunnable = runnable
    }

    override fun blockSurfaceAndFinish(suppressBlur: Boolean) {
        LogUtils.i(TAG, "blockSurfaceAndFinish: $recordId, callers: ${Debug.getCallers(10)}")
        // Set before the launcher type check, so it becomes true for any launcher.
        canStartAppCloseFadeInAnim = true;
        if (launcher is com.android.launcher.Launcher) {
            val baseQuickstepLauncher = if (launcher is com.android.launcher.Launcher) launcher as? com.android.launcher.Launcher else null
            val quickTransitionManager = baseQuickstepLauncher?.appTransitionManager
            if (quickTransitionManager != null) {
                // The app close record wins over the recent record: with both present, the close
                // record's animationId is kept.
                if (quickTransitionManager.appCloseAnimRecord != null) {
                    appCloseAnimRecordId = quickTransitionManager.appCloseAnimRecord.animationId
                } else if (quickTransitionManager.recentAnimRecord != null) {
                    appCloseAnimRecordId = quickTransitionManager.recentAnimRecord.animationId
                }
            }
            LogUtils.debug(TAG) { "blockSurfaceAndFinish called, mAppCloseAnimRecordId: $appCloseAnimRecordId, ${quickTransitionManager == null}" }
        }
        // Forwarded for every launcher type, after any record id has been captured.
        callback?.onBlockable(suppressBlur)
    }

    /**
     * prepare the clicked view for the reverse Recent open animation with the given touch and click options
     */
    override fun prepareForRecentAnimReverse(
        downTouchOps: RecentTouchCallback<MotionEvent>?,
        clickOpts: RecentClickCallback<Any>?,
    ) {
        LogUtils.debug(TAG) { "prepareForRecentAnimReverse, mIsOpening , mOriginalIcon != null ? : ${clickView == null}" }
        clickView?.let {
            // Specific view types match first. In the else branch a group child card is tested
            // before widget host, morph grid and page indicator, and any other view is only
            // logged.
            when (it) {
                is OplusBubbleTextView -> {
                    it.prepareForRecentAnimReverse(downTouchOps, clickOpts)
                }

                is BigFolderItemIcon -> {
                    // A big-folder item delegates to its parent folder icon's touch controller and
                    // passes its own index; a missing parent or controller does nothing.
                    it.parentFolderIcon?.touchController?.prepareForRecentAnimReverse(
                        downTouchOps, clickOpts, it.index
                    )
                }

                is LauncherCardView -> {
                    it.prepareForRecentAnimReverse(downTouchOps, clickOpts)
                }

                else -> {
                    // The card info in the view tag does the work and is given the view; the safe
                    // cast skips a tag of another type.
                    if (GroupCardUtil.isGroupChildCard(it)) {
                        (it.tag as? LauncherCardInfo)?.prepareForRecentAnimReverse(downTouchOps, clickOpts, it)
                    } else if (it is CustomLauncherAppWidgetHostView) {
                        it.prepareForRecentAnimReverse(downTouchOps, clickOpts)
                    } else if (it is IMorphIconView && it is GridRecyclerView) {
                        it.prepareForRecentAnimReverse(downTouchOps, clickOpts)
                    } else if (it is OplusPageIndicator) {
                        it.prepareForRecentAnimReverse(downTouchOps, clickOpts)
                    } else {
                        DebugLogUtils.logWithPrefix(clickView, "prepareForRecentAnimReverse do nothing: ", TAG)
                    }
                }
            }
        }
    }

    /**
     * reset the clicked view's reverse Recent open anim options
     */
    override fun resetRecentReverseOpts() {
        LogUtils.debug(TAG) { "resetRecentReverseOpts, mOriginalIcon != null ? ${clickView != null}, callers: ${Debug.getCallers(DEBUG_DEPTH)}" }
        // Follows the same branches as prepareForRecentAnimReverse, so each view type that was
        // prepared gets reset.
        clickView?.let {
            when (it) {
                is OplusBubbleTextView -> {
                    it.resetRecentReverseOpts()
                }

                is BigFolderItemIcon -> {
                    it.parentFolderIcon?.touchController?.resetRecentReverseOpts()
                }

                is LauncherCardView -> {
                    it.resetRecentReverseOpts()
                }

                else -> {
                    if (GroupCardUtil.isGroupChildCard(it)) {
                        (it.tag as LauncherCardInfo).resetRecentReverseOpts(it)
                    } else if (it is CustomLauncherAppWidgetHostView) {
                        it.resetRecentReverseOpts()
                    } else if (it is IMorphIconView && it is GridRecyclerView) {
                        it.resetRecentReverseOpts()
                    } else if (it is OplusPageIndicator) {
                        it.resetRecentReverseOpts();
                    } else {
                        DebugLogUtils.logWithPrefix(clickView, "resetRecentReverseOpts do nothing: ", TAG)
                    }
                }
            }
        }
    }
}
