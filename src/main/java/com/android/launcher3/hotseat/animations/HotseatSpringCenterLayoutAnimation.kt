/*
 * Drives the hotseat's spring layout. It listens to the view model's LiveData of item lists and
 * turns each list into a map of target layout values, keyed either by an item's package-and-type
 * or by a KEY_* name. It then either springs every child and the hotseat itself toward those
 * targets or writes them straight into the views. startASpringAnimation is the single path for
 * each update: it resizes, recomputes screen ids, rebuilds toAnimParamsMap, persists changed
 * positions, and then animates or snaps. The getFinal* queries read toAnimParamsMap afterwards, so
 * they describe the end layout of the most recent update rather than the current frame.
 */
package com.android.launcher3.hotseat.animations

import android.content.Context
import android.graphics.Rect
import android.os.Debug
import android.view.View
import android.widget.FrameLayout
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.lifecycle.Observer
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.config.ScreenInfo
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.bottomsearch.BottomSearchManager
import com.android.launcher.guide.DrawerGuideManager
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher3.BubbleTextView
import com.android.launcher3.OplusHotseat
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.Utilities
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.android.launcher3.hotseat.CommandStruct
import com.android.launcher3.hotseat.HotseatDividerView
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.hotseat.HotseatSpringCenterLayoutViewModel
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.uparrow.UpArrowHelper
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.TracePrintUtil
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

/**
 * Implements the spring set's listener so that onAnimStart and onAnimEnd can open and close a
 * trace section around each dock move.
 */
class HotseatSpringCenterLayoutAnimation(
    context: Context?,
    val hotseat: OplusHotseat,
    viewModel: HotseatSpringCenterLayoutViewModel,
) : ResizeSpringAnimationSet.AnimListener {

    companion object {
        const val DEFAULT_HOTSEAT_PADDING = 0

        /**
         * Each KEY_* string serves twice: as a map key in toAnimParamsMap for values that belong
         * to the whole hotseat, and as a spring tag or tag suffix. A child's tags are its
         * packageAndType plus the suffix, so its cellX spring is tagged with packageAndType
         * followed by "cellX".
         */
        const val KEY_HOTSEAT_CELL_WIDTH = "cellWidth"
        const val KEY_HOTSEAT_HEIGHT = "key_hotseat_height"
        const val KEY_HOTSEAT_PADDING_LEFT = "key_hotseat_padding_left"
        const val KEY_HOTSEAT_DIVIDER_WIDTH = "dividerWidth"
        const val KEY_HOTSEAT_DIVIDER_HEIGHT = "dividerHeight"
        const val KEY_HOTSEAT_CHILD_CELL_X = "cellX"
        const val KEY_HOTSEAT_CHILD_ANIM_X = "animX"
        const val KEY_HOTSEAT_ICON_SIZE = "iconSize"
        const val KEY_BOTTOM_SEARCH_WIDTH = "bottom_search_view_width"
        const val KEY_INDICATOR_HEIGHT = "key_indicator_height"
        /**
         * Screen height used by both getFinalRect overloads when no device profile is available;
         * calculateFinalXY falls back to the real display metrics instead.
         */
        const val DEFAULT_SCREEN_HEIGHT = 2048

        /**
         * Stiffness handed to every spring force built in this class, so all hotseat springs share
         * it.
         */
        const val STIFFNESS = 300f

        const val TAG = "HotseatSpringCenterLayoutAnimation"

        /**
         * Depth of the caller stack captured for the info log in oneSpringAnimation.
         */
        const val NUM_DEBUG_CALLERS_25 = 25

        /**
         * Returns the activity the shared tracker reports as created, cast to this package's
         * Launcher. It is null when there is none, and every caller here then falls back to
         * another value or skips the work.
         */
        @JvmStatic
        fun getLauncher(): Launcher? {
            return com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        }

    }

    /**
     * Container holding the hotseat's child views; every per-child loop here walks it by index.
     */
    val mShortcutsAndWidgets: ShortcutAndWidgetContainer = hotseat.mShortcutsAndWidgets
    /**
     * Holds one spring per tag. Springs are created lazily in updateDragAnimationSet and looked up
     * by tag on later updates, so a tag already present is not rebuilt.
     */
    private var mDragSpringAnimSet: DockSpringAnimationSet = DockSpringAnimationSet()
    /**
     * Target layout from the latest update, replaced as a whole by startASpringAnimation. Before
     * the first update it is empty, so getFinalRect returns null and getFinalXY leaves its array
     * untouched.
     */
    private var toAnimParamsMap: Map<String, HotseatAnimParamsStruct> = LinkedHashMap()
    private val mViewModel: HotseatSpringCenterLayoutViewModel = viewModel

    /**
     * Guards against registering with observeForever twice and lets cleanup be called repeatedly;
     * both methods that touch it are also synchronized.
     */
    private val isObserverRegistered = AtomicBoolean(false)
    /**
     * Runs the layout update only while the hotseat is attached. A detached hotseat just gets
     * flagged through setNeedRefreshAfterAttached, so no views that are off the window are
     * touched.
     */
    @Volatile
    private var viewPositionsObserver: Observer<Pair<List<ItemInfo>, CommandStruct>>? =
        Observer<Pair<List<ItemInfo>, CommandStruct>> { positions ->
            if (hotseat.isAttachedToWindow) {
                hotseat.oneSpringAnimation(positions)
            } else {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "Hotseat view is detached, ignoring LiveData update")
                }
                hotseat.setNeedRefreshAfterAttached()
            }
        }

    /**
     * Registers at construction, so the instance receives lists as soon as it exists; pair it with
     * cleanup to stop.
     */
    init {
        registerObserver()
    }

    /**
     * Computes an item's end position on screen. x is the item's animX plus the target left
     * padding; y is the screen height minus the hotseat height minus its bottom margin. Example:
     * animX 134, padding 378, screen 2400, height 300 and margin 100 give (512, 2000). With no
     * entry for the item, setResult is never called.
     */
    private fun calculateFinalXY(item: ItemInfo, setResult: (Int, Int) -> Unit) {
        val animParams = toAnimParamsMap.get(HotseatItemUtils.getPackageAndType(item))
        if (animParams != null) {
            val paddingLeftStruct = toAnimParamsMap.get(KEY_HOTSEAT_PADDING_LEFT)
            // The target padding is preferred; the current padding is only a fallback when no
            // update has set one.
            val paddingLeft = paddingLeftStruct?.paddingLeft ?: hotseat.paddingLeft

            val launcher = getLauncher()
            // Falls back to the application context's display metrics when there is no launcher or
            // profile.
            val screenHeight =
                launcher?.getDeviceProfile()?.config()?.heightPx
                    ?: LauncherApplication.getAppContext().resources.displayMetrics.heightPixels

            val hotseatHeightStruct = toAnimParamsMap.get(KEY_HOTSEAT_HEIGHT)
            val hotseatHeight = hotseatHeightStruct?.height ?: hotseat.height
            // Bottom margin of the hotseat from the device profile, or the gesture navigation
            // height without one.
            val heightMargin =
                launcher?.getDeviceProfile()?.hotseat()?.getMarginBottom() ?: ScreenInfo.getNavHeightInGesture()

            if (LogUtils.isLoggableDebug()) {
                LogUtils.toFile(
                    TAG,
                    "calculateFinalXY: [" + (animParams.animX + paddingLeft) + ", " + (screenHeight - hotseatHeight - heightMargin) + "]"
                )
            }
            setResult(animParams.animX + paddingLeft, screenHeight - hotseatHeight - heightMargin)
        }
    }

    // 取消热座上正在执行的文件夹关闭动画
    private fun cancelFolderCloseAnim() {
        // Stops after the first folder it finds closing, so at most one close animation is
        // cancelled per call; startASpringAnimation runs it before either the springs or the snap.
        val hotseatCount = mShortcutsAndWidgets.childCount
        for (i in 0 until hotseatCount) {
            val child = mShortcutsAndWidgets.getChildAt(i)
            if (child is FlexibleFolderIcon) {
                val folder = child.folder
                if (folder != null && folder.isAnimateClosing) {
                    LogUtils.d(
                        "Hotseat",
                        TAG,
                        "Cancel the folder closing animation be running on hotseat, folder is moving"
                    )
                    folder.cancelRunningAnimations()
                    return
                }
            }
        }
    }

    /**
     * An extension on the hotseat, so the observer lambda can call it with the hotseat as
     * receiver. Inside it, this is the hotseat and this@HotseatSpringCenterLayoutAnimation is the
     * animation. It only logs diagnostics, then hands the pair to startASpringAnimation.
     */
    private fun OplusHotseat.oneSpringAnimation(data: Pair<List<ItemInfo>, CommandStruct>) {
        val list = data.first
        // The full list and the caller stack are written only when no spring is running, so
        // updates arriving mid-animation are not logged here.
        if (LogUtils.isLoggableInfo() && !this@HotseatSpringCenterLayoutAnimation.isRunning()) {
            var listLog = "List: "
            for (info in list) {
                listLog = listLog + " " + HotseatItemUtils.getPackageAndType(info) + " -> " + info.getCellX() + ", "
            }
            val isWorkspaceLoading = Companion.getLauncher()?.isWorkspaceLoading
            val callers = Debug.getCallers(NUM_DEBUG_CALLERS_25)
            LogUtils.toFile(
                TAG,
                "$listLog${data.second} , isWorkspaceLoading: $isWorkspaceLoading, $callers"
            )
        }
        val launcher = Companion.getLauncher()
        // A size mismatch between the list and the child views is only logged, and only while the
        // launcher is not resumed; the update proceeds either way.
        if (launcher != null && !launcher.isResumed && list.size != this.mShortcutsAndWidgets.childCount) {
            val childCount = this.mShortcutsAndWidgets.childCount
            LogUtils.toFile(
                "Hotseat",
                TAG,
                "Error: childCount=$childCount != livedataSize=${list.size}, livedata:" +
                        with(HotseatSpringCenterLayoutViewModel) { list.toDebugString() }
            )
        }
        startASpringAnimation(data)
    }

    @Synchronized
    private fun registerObserver() {
        // Returning early avoids a second observeForever call with the same observer.
        if (isObserverRegistered.get()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "registerObserver is registered")
            }
            return
        }
        val observer = viewPositionsObserver
        if (observer != null) {
            // observeForever keeps the observer active regardless of any lifecycle, so it stays
            // until cleanup removes it; LiveData requires this call on the main thread.
            mViewModel.viewPositions.observeForever(observer)
            isObserverRegistered.set(true)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "LiveData observer registered")
            }
        } else if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "registerObserver: viewPositionsObserver is null, cannot register")
        }
    }

    /**
     * The order matters. The resize helper is updated first, because getAnimParamsMapFromList
     * reads its item width, height and padding. Screen ids are recomputed on the list before the
     * map copies them, and the database sync compares views against the new map. Only then does
     * the layout move.
     */
    private fun startASpringAnimation(data: Pair<List<ItemInfo>, CommandStruct>) {
        val list = data.first
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "startASpringAnimation--size:" + list.size)
        }
        // Dividers are counted apart so the resize helper gets icon and divider counts separately;
        // for example, 6 items with 1 divider give iconCount 5.
        val dividerItemCount = with(HotseatSpringCenterLayoutViewModel) { list.getDividerItemCount() }
        val iconCount = list.size - dividerItemCount
        // Phones use updateBarPhoneIcon unless the launcher supports the expanded dock screen;
        // tablets and expand-capable phones use updateHotseat.
        if (!AppFeatureUtils.isTablet()) {
            val launcher = getLauncher()
            if (launcher == null || !ScreenUtils.isSupportDockerExpandScreenByActivity(launcher)) {
                hotseat.hotseatResizeHelper.updateBarPhoneIcon(iconCount, dividerItemCount)
            } else {
                hotseat.hotseatResizeHelper.updateHotseat(iconCount, dividerItemCount)
            }
        } else {
            hotseat.hotseatResizeHelper.updateHotseat(iconCount, dividerItemCount)
        }
        updateScreenId(Utilities.isRtl(hotseat.resources), list)
        toAnimParamsMap = getAnimParamsMapFromList(hotseat, list)
        updateScreenIdAndUpdateDatabase(toAnimParamsMap)
        cancelFolderCloseAnim()
        // Springs only when the command asks for animation and the launcher is resumed. Otherwise,
        // including when getLauncher is null, the springs are cleared and the views jump to the
        // end layout.
        if (data.second.withAnim) {
            val launcher = getLauncher()
            if (launcher != null && launcher.isResumed) {
                updateDragAnimationSet(hotseat, toAnimParamsMap)
                // The early return keeps the snap below from overriding the springs just started.
                mDragSpringAnimSet.addAnimListener(this)
                mDragSpringAnimSet.animateToFinalPosition(toAnimParamsMap)
                return
            }
        }
        clearAllAnimations()
        directToFinalPosition(toAnimParamsMap)
    }

    /**
     * Removes the observer if registered; a second call only logs. If the observer reference is
     * null, the flag is still reset so that a later reattach can register again.
     */
    @Synchronized
    fun cleanup() {
        if (!isObserverRegistered.get()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "cleanup is not registered")
            }
            return
        }
        val observer = viewPositionsObserver
        if (observer != null) {
            mViewModel.viewPositions.removeObserver(observer)
            isObserverRegistered.set(false)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "LiveData observer removed")
            }
        } else {
            isObserverRegistered.set(false)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "cleanup: viewPositionsObserver is null but isObserverRegistered=true, reset state"
                )
            }
        }
    }

    /**
     * Delegates to the spring set; startASpringAnimation calls this before every snap.
     */
    fun clearAllAnimations() {
        mDragSpringAnimSet.clearAllAnimations()
    }

    fun clearAnimation(itemInfo: ItemInfo) {
        mDragSpringAnimSet.clearAnimation(itemInfo)
    }

    /**
     * Snap path. It writes every target from the map directly into child layout params, item info,
     * icon sizes, the hotseat's padding, height and cell width, the page indicator and the bottom
     * search view, requesting layout after each change. Children whose tag is not an ItemInfo, or
     * whose key has no entry, are left alone.
     */
    fun directToFinalPosition(toAnimParamsMap: Map<String, HotseatAnimParamsStruct>) {
        val childCount = mShortcutsAndWidgets.childCount
        for (i in 0 until childCount) {
            val child = mShortcutsAndWidgets.getChildAt(i) ?: continue
            val info = child.tag as? ItemInfo ?: continue
            val animParams = toAnimParamsMap[HotseatItemUtils.getPackageAndType(info)] ?: continue
            // Mutates the child's existing layout params object, which is the same object the
            // springs built in updateDragAnimationSet captured.
            val animLP = child.layoutParams as CellLayoutLayoutParams
            animLP.animX = animParams.animX
            val paddingLeftStruct = toAnimParamsMap[KEY_HOTSEAT_PADDING_LEFT]
            if (paddingLeftStruct != null) {
                // animXToHotseat includes the padding: with padding 378 and animX 134 it becomes
                // 512, while x and animX keep the padding-free 134.
                animLP.setAnimXToHotseat(paddingLeftStruct.paddingLeft + animParams.animX)
            }
            animLP.x = animParams.animX
            animLP.cellX = animParams.cellX
            // The item's own cellX is written too, keeping the model in step with the view's cell.
            info.setCellX(animParams.cellX)
            child.layoutParams = animLP
            if (child is BubbleTextView) {
                child.mIconSize = animParams.iconSize
                child.icon.setBounds(0, 0, animParams.iconSize, animParams.iconSize)
                child.setCompoundDrawables(null, child.icon, null, null)
            }
            if (child is HotseatDividerView) {
                animLP.width = animParams.width
                // Divider height goes through the divider's value holder, the same holder the
                // divider height spring drives, rather than through layout params.
                child.getDividerHeightValueHolder().value = animParams.height.toFloat()
            } else if (child is FlexibleFolderIcon) {
                child.mHotseatIconSize = animParams.iconSize
            }
            child.requestLayout()
        }
        val paddingLeftStruct = toAnimParamsMap[KEY_HOTSEAT_PADDING_LEFT]
        if (paddingLeftStruct != null) {
            // The same padding goes on both sides; height and cell width are applied in the next
            // steps, each with its own layout request.
            hotseat.setPadding(
                paddingLeftStruct.paddingLeft, hotseat.paddingTop, paddingLeftStruct.paddingLeft, hotseat.paddingBottom
            )
            hotseat.requestLayout()
        }
        val hotseatHeightStruct = toAnimParamsMap[KEY_HOTSEAT_HEIGHT]
        if (hotseatHeightStruct != null) {
            val lp = hotseat.layoutParams as FrameLayout.LayoutParams
            lp.height = hotseatHeightStruct.height
            hotseat.layoutParams = lp
            hotseat.requestLayout()
        }
        // Only the key's presence is checked here; the bottom margin itself is recomputed from the
        // device profile, not read from the map entry.
        if (toAnimParamsMap[KEY_INDICATOR_HEIGHT] != null) {
            val pageIndicator = getLauncher()?.workspace?.pageIndicator as OplusPageIndicator?
            val lp = pageIndicator?.layoutParams as? FrameLayout.LayoutParams
            if (pageIndicator != null) {
                val bottomMargin = pageIndicator.getBottomMargin(getLauncher()?.deviceProfile)
                if (lp != null) {
                    lp.bottomMargin = bottomMargin
                }
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "Set OplusPageIndicator marginBottom: " + lp?.bottomMargin)
                }
                pageIndicator.layoutParams = lp
                pageIndicator.updatePivot()
                pageIndicator.requestLayout()
                // Drawer guide relayout needs an existing indicator, while the up arrow relayout
                // below runs even without one.
                DrawerGuideManager.reLayoutDrawerGuide(pageIndicator)
            }
            UpArrowHelper.reLayoutUpArrow()
        }
        val cellWidthStruct = toAnimParamsMap[KEY_HOTSEAT_CELL_WIDTH]
        if (cellWidthStruct != null) {
            hotseat.setCellDimensionsAndNotFix(cellWidthStruct.width, hotseat.cellHeight)
            hotseat.requestLayout()
        }
        val launcher = getLauncher()
        // The width is recomputed from the current icon count; the map entry only has to be
        // present.
        if (launcher != null && BottomSearchManager.isBottomSearchViewShownOrItsSwitchOn(launcher)
            && toAnimParamsMap[KEY_BOTTOM_SEARCH_WIDTH] != null
        ) {
            val bottomView = BottomSearchManager.getBottomView()
            if (bottomView != null) {
                val lp = bottomView.layoutParams
                if (lp != null) {
                    lp.width = BottomSearchManager.getBottomSearchWidth(launcher, HotseatResizeHelper.mIconCount)
                }
                bottomView.layoutParams = lp
                bottomView.requestLayout()
            }
        }
    }

    fun endAllAnimations() {
        mDragSpringAnimSet.endAllAnimations()
    }

    /**
     * Springs the child's cellX from its current value. Each frame truncates the value, so 2.7
     * becomes cell 2. Only the end lambda, and only when not cancelled, also writes cellX into the
     * item info.
     */
    private fun getChildCellXAnim(
        viewsItemInfo: ItemInfo,
        child: View,
        animLP: CellLayoutLayoutParams,
        childToAnimParams: HotseatAnimParamsStruct,
    ): COUISpringAnimation {
        val holder = FloatValueHolder(animLP.cellX.toFloat())
        val childToAnimCellX = COUISpringAnimation(holder)
        val spring = COUISpringForce()
        spring.b(1f)
        spring.e(STIFFNESS)
        childToAnimCellX.setSpring(spring)

        childToAnimCellX.k(
            1f
        )

        // A folder icon that is about to change cell drops its preview drawing delegate before
        // moving.
        if (animLP.cellX != childToAnimParams.cellX) {
            val folderIcon = child as? FolderIcon
            if (folderIcon != null) {
                LogUtils.i(TAG, "ASpringAnimation clearDrawingDelegate")
                folderIcon.previewBackground.clearDrawingDelegate()
            }
        }

        childToAnimCellX.b { animation, value, velocity ->
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(
                    TAG,
                    "ASpringAnimation update cellX viewsItemInfo=" + HotseatItemUtils.getPackageAndType(
                        viewsItemInfo
                    ) + " value=" + value
                )
            }
            animLP.cellX = value.toInt()
            child.setLayoutParams(animLP)
            child.requestLayout()
        }
        childToAnimCellX.a { animation, canceled, value, velocity ->
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(
                    TAG, "childAnimEnd ASpringAnimation canceled=" + canceled
                            + " pkg=" + HotseatItemUtils.getPackageAndType(viewsItemInfo)
                            + ", cell=" + childToAnimParams.cellX + ", value=" + value
                )
            }
            if (!canceled) {
                animLP.cellX = value.toInt()
                viewsItemInfo.setCellX(animLP.cellX)

                child.setLayoutParams(animLP)
                child.requestLayout()
            }
        }
        return childToAnimCellX
    }

    /**
     * Springs the child's padding-inclusive x, rounding each frame, so 511.6 becomes 512. Its end
     * lambda only logs, so unlike the cellX spring nothing reaches the item info.
     */
    private fun getChildAnimXAnim(
        viewsItemInfo: ItemInfo,
        child: View,
        animLP: CellLayoutLayoutParams,
        childToAnimParams: HotseatAnimParamsStruct,
    ): COUISpringAnimation {
        val holder = FloatValueHolder(animLP.animXToHotseat.toFloat())
        val childToAnimX = COUISpringAnimation(holder)
        val spring = COUISpringForce()
        spring.b(1f)
        spring.e(STIFFNESS)
        childToAnimX.setSpring(spring)

        childToAnimX.k(
            1f
        )
        childToAnimX.b { animation, value, velocity ->
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(
                    TAG,
                    "ASpringAnimation update animXToDragLayer viewsItemInfo=" + HotseatItemUtils.getPackageAndType(
                        viewsItemInfo
                    ) + " value=" + value
                )
            }
            animLP.animXToHotseat = value.roundToInt()
            child.setLayoutParams(animLP)
            child.requestLayout()
        }
        childToAnimX.a { animation, canceled, value, velocity ->
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(
                    TAG,
                    "childAnimEnd ASpringAnimation canceled=" + canceled
                            + " pkg=" + HotseatItemUtils.getPackageAndType(viewsItemInfo)
                            + ", animX=" + childToAnimParams.animX + ", value=" + value
                )
            }
        }
        return childToAnimX
    }

    /**
     * Springs the bottom search view's width. It returns null when the view or its FrameLayout
     * params are missing, and updateDragAnimationSet then adds nothing. Frames are ignored while
     * there is no launcher.
     */
    fun getBottomSearchWidthWidthAnim(): COUISpringAnimation? {
        val bottomView = BottomSearchManager.getBottomView() ?: return null
        val lp = bottomView.layoutParams as? FrameLayout.LayoutParams ?: return null
        val holder = FloatValueHolder(lp.width.toFloat())
        val animation = COUISpringAnimation(holder)
        val spring = COUISpringForce()
        spring.b(1f)
        spring.e(STIFFNESS)
        animation.setSpring(spring)

        animation.b { frame, value, velocity ->
            if (LogUtils.isLoggableVerbose()) LogUtils.v(
                TAG,
                "getBottomSearchWidthWidthAnim update bottomSearch width value=$value"
            )
            if (getLauncher() != null) {
                val bottomSearchViewWidth = value.roundToInt()
                // Under the rule below, a frame rounding to 301 is written as 300, while one
                // rounding to 300 is kept.
                if (FeatureOption.isExp) {
                    // 国际版取偶数宽度
                    lp.width =
                        if ((bottomSearchViewWidth % 2) != 0) bottomSearchViewWidth - 1 else bottomSearchViewWidth
                } else {
                    lp.width = bottomSearchViewWidth
                }

                bottomView.layoutParams = lp
                bottomView.requestLayout()
            }
        }
        return animation
    }

    /**
     * Works directly on the divider's own value holder, so each frame changes that holder, the
     * same one directToFinalPosition sets, and the frame lambda here only logs. A child that is
     * not a divider gets a fresh holder instead.
     */
    private fun getDividerHeightAnim(
        viewsItemInfo: ItemInfo,
        child: View,
        animLP: CellLayoutLayoutParams,
        childToAnimParams: HotseatAnimParamsStruct,
    ): COUISpringAnimation {
        val dividerView = child as? HotseatDividerView
        val holder: FloatValueHolder = dividerView?.getDividerHeightValueHolder() ?: FloatValueHolder()
        val animation = COUISpringAnimation(holder)
        val spring = COUISpringForce()
        spring.b(1f)
        spring.e(STIFFNESS)
        animation.setSpring(spring)

        animation.k(
            1f
        )
        animation.b { animation, value, velocity ->
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(
                    TAG,
                    "ASpringAnimation update dividerHeight viewsItemInfo=" + HotseatItemUtils.getPackageAndType(
                        viewsItemInfo
                    ) + " value=" + value
                )
            }
        }
        return animation
    }

    /**
     * Springs the divider's layout width from its current params, rounding each frame; no end
     * lambda is set, so the last frame's rounded value stays.
     */
    private fun getDividerWidthAnim(
        viewsItemInfo: ItemInfo,
        child: View,
        animLP: CellLayoutLayoutParams,
        childToAnimParams: HotseatAnimParamsStruct,
    ): COUISpringAnimation {
        val holder = FloatValueHolder(animLP.width.toFloat())
        val animation = COUISpringAnimation(holder)
        val spring = COUISpringForce()
        spring.b(1f)
        spring.e(STIFFNESS)
        animation.setSpring(spring)

        animation.k(
            1f
        )
        animation.b { animation, value, velocity ->
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(
                    TAG,
                    "ASpringAnimation update dividerWidth viewsItemInfo=" + HotseatItemUtils.getPackageAndType(
                        viewsItemInfo
                    ) + " value=" + value
                )
            }
            animLP.width = value.roundToInt()
            child.setLayoutParams(animLP)
            child.requestLayout()
        }
        return animation
    }

    /**
     * Only icons and flexible folder icons get a size spring; any other child returns null, which
     * updateDragAnimationSet avoids by checking the type first. Icons rebound their drawable to
     * the rounded size on each frame and again at a non-cancelled end.
     */
    private fun getChildIconSizeAnim(
        viewsItemInfo: ItemInfo,
        child: View,
        animLP: CellLayoutLayoutParams,
        childToAnimParams: HotseatAnimParamsStruct,
    ): COUISpringAnimation? {
        val holder: FloatValueHolder
        if (child is BubbleTextView) {
            holder = FloatValueHolder(child.mIconSize.toFloat())
        } else if (child is FlexibleFolderIcon) {
            holder = FloatValueHolder(child.mHotseatIconSize.toFloat())
        } else {
            return null
        }

        val animation = COUISpringAnimation(holder)
        val spring = COUISpringForce()
        spring.b(1f)
        spring.e(STIFFNESS)
        animation.setSpring(spring)

        animation.k(
            1f
        )
        animation.b { frame, value, velocity ->
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(
                    TAG,
                    "ASpringAnimation update iconsize viewsItemInfo=" + HotseatItemUtils.getPackageAndType(
                        viewsItemInfo
                    ) + " value=" + value
                )
            }
            if (child is BubbleTextView) {
                child.mIconSize = value.roundToInt()
                child.icon.setBounds(0, 0, child.mIconSize, child.mIconSize)
                child.setCompoundDrawables(null, child.icon, null, null)
            } else if (child is FlexibleFolderIcon) {
                child.mHotseatIconSize = value.roundToInt()
            }
            child.requestLayout()
        }
        animation.a { animation, canceled, value, velocity ->
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(
                    TAG,
                    (
                            "childAnimEnd ASpringAnimation canceled=" + canceled
                                    + " pkg=" + HotseatItemUtils.getPackageAndType(viewsItemInfo)
                                    + ", iconSize=" + childToAnimParams.iconSize + ", value=" + value)
                )
            }
            if (!canceled) {
                if (child is BubbleTextView) {
                    child.mIconSize = value.roundToInt()
                    val d = child.icon
                    d.setBounds(0, 0, child.mIconSize, child.mIconSize)
                    child.setCompoundDrawables(null, child.icon, null, null)
                } else if (child is FlexibleFolderIcon) {
                    child.mHotseatIconSize = value.roundToInt()
                }
                child.requestLayout()
            }
        }
        return animation
    }

    /**
     * Fills destRect with the icon's box inside one hotseat cell, relative to that cell. Item
     * width 200, icon 120 and target height 300 give left 40, right 160, top 90 and bottom 210.
     * Without a height entry the height counts as 0, giving top -60 and bottom 60.
     */
    fun getFinalDestRect(destRect: Rect, child: View) {
        val hotseatIconSize = HotseatResizeHelper.hotseatIconSize
        destRect.left = (hotseat.hotseatResizeHelper.hotseatItemWidth - hotseatIconSize) / 2
        destRect.top = ((toAnimParamsMap[KEY_HOTSEAT_HEIGHT]?.height ?: 0) - hotseatIconSize) / 2
        destRect.right = hotseatIconSize + destRect.left
        destRect.bottom = (toAnimParamsMap[KEY_HOTSEAT_HEIGHT]?.height ?: 0) - destRect.top
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Drag", TAG, "getFinalDestRect $destRect")
        }
    }

    /**
     * Returns a screen rect for the first entry whose cellX matches, or null if none does; values
     * come in insertion order, items first. The target height is centered on the current hotseat
     * height. With screen 2400, target 300, margin 100 and current height 280, hotseatTop is 2000,
     * top is 2010 and bottom is 2290.
     */
    fun getFinalRect(cellX: Int): Rect? {
        for (animParams in toAnimParamsMap.values) {
            if (animParams.cellX == cellX) {
                val rect = Rect()
                rect.left = animParams.animX + (toAnimParamsMap[KEY_HOTSEAT_PADDING_LEFT]?.paddingLeft ?: 0)
                val screenHeight =
                    getLauncher()?.getDeviceProfile()?.config()?.heightPx ?: DEFAULT_SCREEN_HEIGHT
                val hotseatTop = screenHeight - (toAnimParamsMap[KEY_HOTSEAT_HEIGHT]?.height ?: 0) -
                        (getLauncher()?.getDeviceProfile()?.hotseat()?.getMarginBottom()
                            ?: ScreenInfo.getNavHeightInGesture())
                rect.top = ((toAnimParamsMap[KEY_HOTSEAT_HEIGHT]?.height ?: 0) - hotseat.height) / 2 + hotseatTop
                rect.right = animParams.width + rect.left
                val bottomScreenHeight =
                    getLauncher()?.getDeviceProfile()?.config()?.heightPx ?: DEFAULT_SCREEN_HEIGHT
                val hotseatBottom = bottomScreenHeight -
                        (getLauncher()?.getDeviceProfile()?.hotseat()?.getMarginBottom()
                            ?: ScreenInfo.getNavHeightInGesture())
                rect.bottom = hotseatBottom - ((toAnimParamsMap[KEY_HOTSEAT_HEIGHT]?.height ?: 0) - hotseat.height) / 2
                return rect
            }
        }
        return null
    }

    /**
     * Finds the child's entry by its tag and spans the full target hotseat height. Top is the
     * screen height minus the target height minus the margin; bottom is the screen height minus
     * the margin. For example, 2400, 300 and 100 give 2000 and 2300. Returns null when the tag is
     * not an ItemInfo or has no entry.
     */
    fun getFinalRect(child: View): Rect? {
        val info = child.tag as? ItemInfo
        val packageAndType = if (info != null) HotseatItemUtils.getPackageAndType(info) else null
        val animParams = packageAndType?.let { toAnimParamsMap[it] }
        if (animParams != null) {
            val rect = Rect()
            rect.left = animParams.animX + (toAnimParamsMap[KEY_HOTSEAT_PADDING_LEFT]?.paddingLeft ?: 0)
            val screenHeight =
                getLauncher()?.getDeviceProfile()?.config()?.heightPx ?: DEFAULT_SCREEN_HEIGHT
            val hotseatTop = screenHeight - (toAnimParamsMap[KEY_HOTSEAT_HEIGHT]?.height ?: 0)
            rect.top = hotseatTop - (getLauncher()?.getDeviceProfile()?.hotseat()?.getMarginBottom()
                ?: ScreenInfo.getNavHeightInGesture())
            rect.right = animParams.width + rect.left
            val bottomScreenHeight =
                getLauncher()?.getDeviceProfile()?.config()?.heightPx ?: DEFAULT_SCREEN_HEIGHT
            rect.bottom = bottomScreenHeight - (getLauncher()?.getDeviceProfile()?.hotseat()?.getMarginBottom()
                ?: ScreenInfo.getNavHeightInGesture())
            return rect
        }
        return null
    }

    /**
     * Both overloads write x to coord[0] and y to coord[1] through calculateFinalXY, so coord
     * needs at least two slots.
     */
    fun getFinalXY(item: ItemInfo, coord: FloatArray) {
        calculateFinalXY(item) { x, y ->
            coord[0] = x.toFloat()
            coord[1] = y.toFloat()
        }
    }

    fun getFinalXY(item: ItemInfo, coord: IntArray) {
        calculateFinalXY(item) { x, y ->
            coord[0] = x
            coord[1] = y
        }
    }

    /**
     * Divider items report the resize helper's divider height; every other item stores -1 as its
     * height in the map.
     */
    fun getHeight(item: ItemInfo): Int {
        return if (HotseatItemUtils.isDividerItem(item)) HotseatResizeHelper.dividerHeight else -1
    }

    /**
     * Springs the hotseat cell width, keeping the current cell height on each frame.
     */
    fun getHotseatCellWidthAnim(): COUISpringAnimation {
        val holder = FloatValueHolder(hotseat.cellWidth.toFloat())
        val animation = COUISpringAnimation(holder)
        val spring = COUISpringForce()
        spring.b(1f)
        spring.e(STIFFNESS)
        animation.setSpring(spring)

        animation.k(
            1f
        )
        animation.b { frame, value, velocity ->
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(TAG, "ASpringAnimation update hotseat cell width value=$value")
            }
            hotseat.setCellDimensionsAndNotFix(value.roundToInt(), hotseat.cellHeight)
            hotseat.requestLayout()
        }
        return animation
    }

    /**
     * Springs the hotseat's layout height and, on each frame, also requests layout of every child.
     */
    fun getHotseatHeightAnim(): COUISpringAnimation {
        val lp = hotseat.layoutParams as FrameLayout.LayoutParams
        val holder = FloatValueHolder(lp.height.toFloat())
        val animation = COUISpringAnimation(holder)
        val spring = COUISpringForce()
        spring.b(1f)
        spring.e(STIFFNESS)
        animation.setSpring(spring)

        animation.k(
            1f
        )
        animation.b { frame, value, velocity ->
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(TAG, "ASpringAnimation update hotseat height value=$value")
            }
            lp.height = value.roundToInt()
            hotseat.layoutParams = lp
            hotseat.requestLayout()
            val childCount = mShortcutsAndWidgets.childCount
            for (i in 0 until childCount) {
                mShortcutsAndWidgets.getChildAt(i)?.requestLayout()
            }
        }
        return animation
    }

    /**
     * Springs the hotseat's horizontal padding, applying each frame's rounded value to both left
     * and right.
     */
    fun getHotseatWidthAnim(): COUISpringAnimation {
        val holder = FloatValueHolder(hotseat.paddingLeft.toFloat())
        val animation = COUISpringAnimation(holder)
        val spring = COUISpringForce()
        spring.b(1f)
        spring.e(STIFFNESS)
        animation.setSpring(spring)

        animation.k(
            1f
        )
        animation.b { frame, value, velocity ->
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(TAG, "ASpringAnimation update Hotseat padding value=" + value.roundToInt())
            }
            hotseat.setPadding(
                value.roundToInt(), hotseat.paddingTop, value.roundToInt(), hotseat.paddingBottom
            )
            hotseat.requestLayout()
        }
        return animation
    }

    /**
     * Springs the page indicator's bottom margin, truncating each frame value toward zero.
     */
    fun getIndicatorHeightAnim(): COUISpringAnimation {
        val pageIndicator = getLauncher()?.workspace?.pageIndicator as OplusPageIndicator?
        val lp = pageIndicator?.layoutParams as FrameLayout.LayoutParams
        val holder = FloatValueHolder(lp.bottomMargin.toFloat())
        val animation = COUISpringAnimation(holder)
        val spring = COUISpringForce()
        spring.b(1f)
        spring.e(STIFFNESS)
        animation.setSpring(spring)

        animation.b { frame, value, velocity ->
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(TAG, "update getIndicatorHeightAnim value=$value")
            }
            lp.bottomMargin = value.toInt()
            pageIndicator?.layoutParams = lp
            pageIndicator?.updatePivot()
            pageIndicator?.requestLayout()
        }
        return animation
    }

    /**
     * Counts by excluding dividers, while getNormalItemCount counts by including normal items; the
     * two differ for any item that is neither.
     */
    fun getItemCount(list: List<ItemInfo>): Int {
        return list.count { !HotseatItemUtils.isDividerItem(it) }
    }

    fun getNormalItemCount(list: List<ItemInfo>): Int {
        return list.count { HotseatItemUtils.isNormalItem(it) }
    }

    fun getNormalItems(list: List<ItemInfo>): List<ItemInfo> {
        return list.filter { HotseatItemUtils.isNormalItem(it) }
    }

    /**
     * Subscribe items and subscribe dividers together; updateScreenId uses this as its offset for
     * RTL.
     */
    fun getSubscribeAndDividerItemCount(list: List<ItemInfo>): Int {
        return list.count { HotseatItemUtils.isSubscribeItem(it) || HotseatItemUtils.isSubscribeDividerItem(it) }
    }

    /**
     * A divider's slot is its width plus the horizontal icon padding on both sides, so divider 4
     * with padding 10 takes 24; any other item takes hotseatItemWidth.
     */
    fun getWidth(hotseat: OplusHotseat, item: ItemInfo): Int {
        return if (HotseatItemUtils.isDividerItem(item)) {
            hotseat.hotseatResizeHelper.dividerWidth + hotseat.hotseatResizeHelper.iconPaddingHor * 2
        } else {
            hotseat.hotseatResizeHelper.hotseatItemWidth
        }
    }

    fun hasSubscribeDividerView(list: List<ItemInfo>): Boolean {
        return list.count { HotseatItemUtils.isSubscribeDividerItem(it) } > 0
    }

    fun isRunning(): Boolean {
        return mDragSpringAnimSet.isRunning()
    }

    /**
     * Ends the trace section begun in onAnimStart, whether the move finished or was cancelled.
     */
    override fun onAnimEnd(
        couiDynamicAnimation: COUIDynamicAnimation<*>,
        cancel: Boolean,
        value: Float,
        velocity: Float
    ) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Hotseat", TAG, "dock move end")
        }
        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.DOCK_ICON_MOVE)
    }

    override fun onAnimStart() {
        super.onAnimStart()
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Hotseat", TAG, "dock starts moving")
        }
        TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.DOCK_ICON_MOVE)
    }

    /**
     * Re-registers after cleanup; a call while already registered only logs.
     */
    fun reattach() {
        registerObserver()
    }

    /**
     * Makes sure the spring set holds a spring for each tag this update needs, creating missing
     * ones from the views' current values and keeping existing ones. For each child it covers x
     * and cellX, icon size for icons and folder icons, and width and height for dividers. It then
     * adds hotseat padding, height, indicator margin and cell width when their keys exist, plus
     * bottom search width when that view is shown.
     */
    fun updateDragAnimationSet(hotseat: OplusHotseat, toAnimParamsMap: Map<String, HotseatAnimParamsStruct>) {
        val childCount = mShortcutsAndWidgets.childCount
        for (i in 0 until childCount) {
            val child = mShortcutsAndWidgets.getChildAt(i) ?: continue
            val info = child.tag as? ItemInfo ?: continue
            val packageAndType = HotseatItemUtils.getPackageAndType(info)
            val animParams = toAnimParamsMap[packageAndType] ?: continue
            val animLP = child.layoutParams as CellLayoutLayoutParams

            // Tags combine the item key with a property suffix, so a later update finds the same
            // spring for an item even when its index in the container changes.
            val animXTag = packageAndType + KEY_HOTSEAT_CHILD_ANIM_X
            if (mDragSpringAnimSet.getAnimationByTag(animXTag) == null) {
                mDragSpringAnimSet.addAnimationWithTag(getChildAnimXAnim(info, child, animLP, animParams), animXTag)
            }
            val cellXTag = packageAndType + KEY_HOTSEAT_CHILD_CELL_X
            if (mDragSpringAnimSet.getAnimationByTag(cellXTag) == null) {
                mDragSpringAnimSet.addAnimationWithTag(getChildCellXAnim(info, child, animLP, animParams), cellXTag)
            }
            val iconSizeTag = packageAndType + KEY_HOTSEAT_ICON_SIZE
            if (mDragSpringAnimSet.getAnimationByTag(iconSizeTag) == null
                && (child is BubbleTextView || child is FlexibleFolderIcon)
            ) {
                mDragSpringAnimSet.addAnimationWithTag(
                    getChildIconSizeAnim(info, child, animLP, animParams),
                    iconSizeTag
                )
            }
            val dividerWidthTag = packageAndType + KEY_HOTSEAT_DIVIDER_WIDTH
            val isDivider = child is HotseatDividerView
            if (isDivider && mDragSpringAnimSet.getAnimationByTag(dividerWidthTag) == null) {
                mDragSpringAnimSet.addAnimationWithTag(
                    getDividerWidthAnim(info, child, animLP, animParams),
                    dividerWidthTag
                )
            }
            val dividerHeightTag = packageAndType + KEY_HOTSEAT_DIVIDER_HEIGHT
            if (isDivider && mDragSpringAnimSet.getAnimationByTag(dividerHeightTag) == null) {
                mDragSpringAnimSet.addAnimationWithTag(
                    getDividerHeightAnim(info, child, animLP, animParams),
                    dividerHeightTag
                )
            }
        }
        if (toAnimParamsMap[KEY_HOTSEAT_PADDING_LEFT] != null
            && mDragSpringAnimSet.getAnimationByTag(KEY_HOTSEAT_PADDING_LEFT) == null
        ) {
            mDragSpringAnimSet.addAnimationWithTag(getHotseatWidthAnim(), KEY_HOTSEAT_PADDING_LEFT)
        }
        if (toAnimParamsMap[KEY_HOTSEAT_HEIGHT] != null
            && mDragSpringAnimSet.getAnimationByTag(KEY_HOTSEAT_HEIGHT) == null
        ) {
            mDragSpringAnimSet.addAnimationWithTag(getHotseatHeightAnim(), KEY_HOTSEAT_HEIGHT)
        }
        if (toAnimParamsMap[KEY_INDICATOR_HEIGHT] != null
            && mDragSpringAnimSet.getAnimationByTag(KEY_INDICATOR_HEIGHT) == null
        ) {
            mDragSpringAnimSet.addAnimationWithTag(getIndicatorHeightAnim(), KEY_INDICATOR_HEIGHT)
        }
        if (toAnimParamsMap[KEY_HOTSEAT_CELL_WIDTH] != null
            && mDragSpringAnimSet.getAnimationByTag(KEY_HOTSEAT_CELL_WIDTH) == null
        ) {
            mDragSpringAnimSet.addAnimationWithTag(getHotseatCellWidthAnim(), KEY_HOTSEAT_CELL_WIDTH)
        }
        val launcher = getLauncher()
        if (launcher != null && BottomSearchManager.isBottomSearchViewShownOrItsSwitchOn(launcher)
            && toAnimParamsMap[KEY_BOTTOM_SEARCH_WIDTH] != null
            && mDragSpringAnimSet.getAnimationByTag(KEY_BOTTOM_SEARCH_WIDTH) == null
        ) {
            val bottomSearchWidthAnim = getBottomSearchWidthWidthAnim()
            if (bottomSearchWidthAnim != null) {
                mDragSpringAnimSet.addAnimationWithTag(bottomSearchWidthAnim, KEY_BOTTOM_SEARCH_WIDTH)
            }
        }
    }

    /**
     * LTR items and non-normal items take screenId = cellX. Normal items in RTL are mirrored: with
     * 4 normal items, 2 subscribe-or-divider items and cellX 0, screenId is 4 + 2 - 1 + 2 = 7, and
     * cellX 3 gives 4.
     */
    fun updateScreenId(isRtl: Boolean, list: List<ItemInfo>) {
        for (info in list) {
            if (isRtl && HotseatItemUtils.isNormalItem(info)) {
                // RTL 布局下按镜像位置计算 screenId
                val normalItemCount = with(HotseatSpringCenterLayoutViewModel) { list.getNormalItems() }.size
                val subscribeAndDividerItemCount = getSubscribeAndDividerItemCount(list)
                info.screenId = normalItemCount + subscribeAndDividerItemCount - (info.getCellX() + 1) +
                        subscribeAndDividerItemCount
            } else {
                info.screenId = info.getCellX()
            }
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(
                    "Hotseat",
                    TAG,
                    "updateScreenState, info.screenId: " + info.screenId + " info.cellY: " + info.getCellY() +
                            " info.cellX: " + info.getCellX()
                )
            }
        }
    }

    /**
     * Copies new screen ids from the map into the visible normal children. When any id changed and
     * no drag is running, it writes all matched items to the database in one call. During a drag
     * the screen id still changes, but cellX and the database are not touched.
     */
    fun updateScreenIdAndUpdateDatabase(toAnimParamsMap: Map<String, HotseatAnimParamsStruct>) {
        val launcher = getLauncher()
        if (launcher != null && !launcher.isWorkspaceLoading) {
            val uiNormalChildViews = hotseat.getUINormalChildViews()
            val items = ArrayList<ItemInfo>()
            var screenIdChanged = false
            for (view in uiNormalChildViews) {
                val info = view.tag as? ItemInfo ?: continue
                val animParams = toAnimParamsMap[HotseatItemUtils.getPackageAndType(info)] ?: continue
                if (info.screenId != animParams.screenId) {
                    info.screenId = animParams.screenId
                    if (!hotseat.isDragging) {
                        info.setCellX(animParams.cellX)
                    }
                    screenIdChanged = true
                }
                items.add(info)
            }
            // Unchanged items are included in the write as long as at least one item changed.
            if (!hotseat.isDragging && screenIdChanged && items.isNotEmpty()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        "Hotseat",
                        TAG,
                        "updateScreenIdForChildView = " + items + ", isDragging = " + hotseat.isDragging
                    )
                }
                getLauncher()?.modelWriter?.moveItemsInDatabase(items, -101, 0)
            }
            return
        }
        LogUtils.toFile("Hotseat", TAG, "skip update Db cause is workspace loading")
    }

    /**
     * Builds the target map, laying items out left to right in list order; each animX is the
     * running width before that item. On tablets or expand-capable docks the run starts and ends
     * with iconPaddingHor, and the left padding centers it on the screen; otherwise it starts at 0
     * and the padding is the fixed minimum. Example: padding 10, item width 100, divider 4 and
     * list [A, divider, B] give animX 10, 110 and 134 and a run of 244; a 1000-wide screen then
     * gets padding 378.
     */
    fun getAnimParamsMapFromList(
        hotseat: OplusHotseat,
        list: List<ItemInfo>
    ): Map<String, HotseatAnimParamsStruct> {
        val map = LinkedHashMap<String, HotseatAnimParamsStruct>()
        val hotseatItemHeight = hotseat.hotseatResizeHelper.hotseatItemHeight
        val hotseatIconSize = HotseatResizeHelper.hotseatIconSize
        val launcher = getLauncher()
        val supportExpandScreen = launcher != null && ScreenUtils.isSupportDockerExpandScreenByActivity(launcher)
        var hotseatWidth = if (!AppFeatureUtils.isTablet() && !supportExpandScreen) {
            0f
        } else {
            hotseat.hotseatResizeHelper.iconPaddingHor.toFloat()
        }
        for (info in list) {
            // Entries are keyed by package-and-type, so two items sharing that key leave only the
            // later one's entry; every item gets the same icon size.
            map[HotseatItemUtils.getPackageAndType(info)] = HotseatAnimParamsStruct(
                hotseatWidth.toInt(),
                info.getCellX(),
                info.screenId,
                hotseatIconSize,
                1.0f,
                height = getHeight(info),
                width = getWidth(hotseat, info)
            )
            hotseatWidth += getWidth(hotseat, info).toFloat()
        }
        if (AppFeatureUtils.isTablet() || supportExpandScreen) {
            hotseatWidth += hotseat.hotseatResizeHelper.iconPaddingHor.toFloat()
        }
        val screenWidth = hotseat.hotseatResizeHelper.mScreenWidth
        var hotseatPadding = HotseatResizeHelper.hotseatMinPaddingHor
        if (AppFeatureUtils.isTablet() || supportExpandScreen) {
            hotseatPadding = ((screenWidth - hotseatWidth) / 2).toInt()
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.toFile(
                TAG,
                "animParams hotseat padding: $hotseatPadding, screenWidth: $screenWidth, hotseatWidth: $hotseatWidth"
            )
        }
        // Hotseat-wide targets follow the items. Bottom search width is added only when that view
        // is shown or switched on, and indicator margin only when the launcher has an
        // OplusPageIndicator.
        map[KEY_HOTSEAT_PADDING_LEFT] = HotseatAnimParamsStruct(paddingLeft = hotseatPadding)
        map[KEY_HOTSEAT_HEIGHT] = HotseatAnimParamsStruct(height = hotseatItemHeight)
        map[KEY_HOTSEAT_CELL_WIDTH] = HotseatAnimParamsStruct(width = hotseat.hotseatResizeHelper.hotseatItemWidth)
        val searchLauncher = getLauncher()
        if (searchLauncher != null && BottomSearchManager.isBottomSearchViewShownOrItsSwitchOn(searchLauncher)) {
            val bottomSearchWidth =
                BottomSearchManager.getBottomSearchWidth(searchLauncher, HotseatResizeHelper.mIconCount)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "animParams searchWidth: $bottomSearchWidth")
            }
            map[KEY_BOTTOM_SEARCH_WIDTH] = HotseatAnimParamsStruct(bottomWidth = bottomSearchWidth)
        }
        val pageIndicator = getLauncher()?.workspace?.mPageIndicator as OplusPageIndicator?
        if (pageIndicator != null) {
            val bottomMargin = pageIndicator.getBottomMargin(getLauncher()?.deviceProfile)
            map[KEY_INDICATOR_HEIGHT] = HotseatAnimParamsStruct(bottomMargin = bottomMargin)
        }
        logAnimParamsMap(map)
        return map
    }

    private fun logAnimParamsMap(itemToAnimParamMap: Map<String, HotseatAnimParamsStruct>) {
        if (LogUtils.isLoggableDebug()) {
            val formatted = itemToAnimParamMap.entries.joinToString(
                separator = " | ",
                prefix = "[ ",
                postfix = " ]"
            ) { "${it.key}: ${it.value}" }
            LogUtils.d(TAG, "dockAnimParams: $formatted")
        }
    }

}
