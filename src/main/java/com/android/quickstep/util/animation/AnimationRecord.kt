/*
 * Tracks one app window transition run by a MultiAnimatorSet. The constructor assigns a wrapping
 * animation id, collects the task ids of the remote targets to animate, and snapshots identity
 * data of the tapped icon or TaskView into mViewInfo. When a new record starts while an older one
 * still runs, tryConnectExistingAnim either cancels the old animations or hands the old spring's
 * state, icon layer holder and clip geometry to the new record. The three icon layer flags decide
 * which record may end a shared holder.
 */
package com.android.quickstep.util.animation

import android.graphics.Point
import android.graphics.RectF
import android.os.Debug
import android.view.View

import com.android.common.multiapp.MultiAppManager
import com.android.launcher.FancyIconKey
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.allapps.AllAppsRecyclerView
import com.android.launcher3.anim.iconsurfacemanager.IconHolder
import com.android.launcher3.anim.iconsurfacemanager.IconSurfaceManager
import com.android.launcher3.capsule.CapsuleAnimationRecord
import com.android.launcher3.card.groupcard.GroupCardUtil
import com.android.launcher3.folder.big.BigFolderItemIcon
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.util.SmoothRoundedManager
import com.android.launcher3.views.OplusFloatingIconView
import com.android.quickstep.BackAnimContinuation
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.util.animation.CustomRectFSpringAnim.AnimType
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.gesture.TransitionManager
import com.oplus.quickstep.utils.OplusAnimManager

/**
 * appIcon may be null, an ItemInfo-tagged view or a TaskView; flexibleWindowInfo is stored only
 * when non-null, otherwise the field keeps its null default.
 */
open class AnimationRecord(
    animatorSet: MultiAnimatorSet,
    targets: RemoteAnimationTargets?,
    appIcon: View?,
    flexibleWindowInfo: FlexibleWindowInfo? = null,
) {
    /**
     * Volatile so a write on one thread is visible to readers on another.
     */
    @Volatile
    var mBreakParam: RemoteAnimationTargetCompat.BreakParam? = null
    /**
     * Assigned once in init from createAnimationId and passed to the animator set and to any
     * holder set later; releaseIconLayerIfNeeded compares request ids against it.
     */
    private var mAnimationId: Int
    /**
     * Filled in init by target mode and rebuilt by updateTaskIdsFromAppTargets; entries follow
     * unfilteredApps order, so index 0 is what animTopTaskId reports.
     */
    private val mTaskIds: ArrayList<Int>
    private val mIconViewFounded: Boolean
    private val mIsGroupChildCard: Boolean
    val mIsLauncherASCard: Boolean
    /**
     * Clip direction and origin size; tryConnectExistingAnim copies these four values from the
     * previous record so a connected animation keeps the same clip geometry.
     */
    var mIsVerticalClip: Boolean = true
    var mIsClipFromLeftOrTop: Boolean = false
    var mOriginWidth: Float = 1f
    var mOriginHeight: Float = 1f
    var mIsMorphIcon: Boolean = false
    var mIsTaskView: Boolean = false
    var mIsTaskViewAppTargetHidden: Boolean = false
    var mFlexibleWindowInfo: FlexibleWindowInfo? = null
    private var mMultiAnimatorSet: MultiAnimatorSet
    fun getMViewInfo(): AnimationRecordViewInfo = mViewInfo

    @get:JvmName("mViewInfoProp")
    var mViewInfo: AnimationRecordViewInfo = defaultAnimationRecordViewInfo
    var mCornerVersion: Int
    /**
     * -1 until init reads itemType from the icon's ItemInfo; compared against 106 to decide
     * whether a taken-over holder calls reuseIconSurface.
     */
    var mItemType: Int = -1
    /**
     * Set through setIconLayerHolder so the holder is stamped with this record's id; read by both
     * release paths and by the reuse checks.
     */
    @Volatile
    var mIconLayerHolder: IconHolder? = null
    /**
     * Set only from the result of IconHolder.endWindowAnim; once true, both release methods return
     * true at once and isIconLayerValid reports false.
     */
    private var mIconLayerReleased: Boolean
    /**
     * Guards forceReleaseIconLayerIfNeeded so its forced end runs at most once per record.
     */
    private var mHasForceReleased = false
    /**
     * Set on the previous record when a newer record takes over its holder; while true, release
     * calls on that previous record do not end the window animation.
     */
    var mIconLayerReusing: Boolean = false
    var iconLayerUpdater: IconLayerUpdater? = null
    /**
     * Points from an older record to the record that took over its spring animation.
     */
    var nextConnectRecord: AnimationRecord? = null
    fun getTargets(): RemoteAnimationTargets? = targets

    @get:JvmName("targetsProp")
    var targets: RemoteAnimationTargets? = null
    val mIsIconToHotSeat: Boolean
    val mIsIconToDrawer: Boolean

    init {
        this.mIconViewFounded = appIcon != null
        this.mMultiAnimatorSet = animatorSet
        mCornerVersion = SmoothRoundedManager.getSupportSmoothCornerVersion()
        // Must run before setAnimationId and the log so both see this record's id.
        this.mAnimationId = createAnimationId()
        this.mIconLayerReleased = false
        LogUtils.i(
            TAG,
            "Create animation record, id: " + mAnimationId + ", type: " + animatorSet.animType
        )
        this.mIsGroupChildCard = GroupCardUtil.isGroupChildCard(appIcon)
        this.mIsLauncherASCard = GroupCardUtil.isLauncherASCard(appIcon)
        animatorSet.setAnimationId(mAnimationId)
        this.mTaskIds = ArrayList<Int>()
        // 开启场景只取mode为0的taskId，其他场景只取mode为1的taskId
        val targetMode = if (!animatorSet.isAppOpenType) 1 else 0
        this.targets = targets
        // Null targets or null entries leave mTaskIds empty, which makes animTaskTargets return an
        // empty array and animTopTaskId return Int.MIN_VALUE.
        targets?.unfilteredApps?.let { unfilteredApps ->
            for (remoteAnimationTargetCompat in unfilteredApps) {
                remoteAnimationTargetCompat?.let {
                    if (it.mode == targetMode) {
                        mTaskIds.add(it.taskId)
                    }
                }
            }
        }

        // -101: hotseat container
        this.mIsIconToHotSeat = (appIcon?.tag as? ItemInfo)?.container == -101
        this.mIsIconToDrawer = TransitionManager.isDrawerIcon(appIcon)

        // Example: an icon tagged with ItemInfo at cell (2,3) yields mViewInfo with point (2,3),
        // the flattened component name and target package; a TaskView instead gets a zero point,
        // no names and its surface-manager view id.
        if (appIcon != null && appIcon.tag is ItemInfo) {
            val itemInfo: ItemInfo = appIcon.tag as ItemInfo
            val appLocationType: FancyIconKey.AppLocationType? = itemInfo.appLocationType
            // Views the icon surface manager supports asynchronously are identified by their
            // manager view id, others by the ItemInfo id; this oldId is what later sameness checks
            // compare.
            val oldId: Int = if (IconSurfaceManager.INSTANCE.get()
                    .isViewSupportAsync(appIcon)
            ) IconSurfaceManager.INSTANCE.get().getViewIdFromView(appIcon) else itemInfo.id
            val isCloneApp: Boolean =
                MultiAppManager.getInstance().isMultiAppUserId(itemInfo.user.identifier)

            val point = Point()
            point.x = itemInfo.cellX
            point.y = itemInfo.cellY
            val itemType: Int = itemInfo.itemType
            mItemType = itemType
            val component = itemInfo.targetComponent
            val componentNameStr = component?.flattenToString()
            val packageName = itemInfo.targetPackage
            this.mViewInfo = AnimationRecordViewInfo(
                isCloneApp,
                point,
                componentNameStr,
                packageName,
                appLocationType,
                oldId,
                appIcon is BigFolderItemIcon,
                false
            )
        } else if (appIcon is TaskView) {
            val oldId: Int = IconSurfaceManager.INSTANCE.get().getViewIdFromView(appIcon)
            this.mViewInfo = AnimationRecordViewInfo(
                false, Point(0, 0), null, null,
                null, oldId, false, true
            )
        }
        if (flexibleWindowInfo != null) {
            this.mFlexibleWindowInfo = flexibleWindowInfo
        }
    }

    /**
     * Returns a spring for this record to drive when it continues the previous record's running
     * animation, or null when the caller should start fresh. The old spring is copied before the
     * old set's other animations are cancelled, and the holder is moved before the old spring
     * loses its floating-icon listener.
     */
    open fun tryConnectExistingAnim(
        lastRecord: AnimationRecord?,
        targetRect: RectF,
        targetAlpha: Float,
        launcher: Launcher?,
        rotationConversion: RotationConversion = RotationConversion.NONE,
    ): CustomRectFSpringAnim? {
        if (lastRecord == null) {
            LogUtils.i(TAG, "Cannot connect anim as no existing anim record")
            return null
        } else if (lastRecord is CapsuleAnimationRecord) {
            LogUtils.i(TAG, "tryConnectExistingAnim capsule anim record")
            return lastRecord.mBreakRectF
        }
        val lastAnimatorSet: MultiAnimatorSet = lastRecord.mMultiAnimatorSet
        val lastSpringAnim: CustomRectFSpringAnim? = lastAnimatorSet.getRectFSpringAnim()
        if (lastSpringAnim == null || !lastSpringAnim.isRunning()) {
            LogUtils.i(TAG, "Cannot connect anim as no running window anim")
            return null
        }

        // Connection is required when either record is gesture-to-drag, when an open animation is
        // interrupted by swipe to home, or when the previous icon was in the drawer and this one
        // is not; otherwise only a matching app icon triggers it.
        val hasGestureToDragAnim: Boolean =
            isGestureToDragAnim || lastRecord.isGestureToDragAnim
        val openBreakByGestureToHome: Boolean =
            lastRecord.animatorSet.isAppOpenType && mMultiAnimatorSet.getAnimType() === AnimType.SWIPE_TO_HOME
        val lastFromAllApps: Boolean = lastRecord.mIsIconToDrawer
        val recordNeedConnect: Boolean =
            hasGestureToDragAnim || openBreakByGestureToHome || (lastFromAllApps && !this.mIsIconToDrawer)
        val isSameAppIcon: Boolean = isSameAppIcon(lastRecord, launcher)
        val isSamePackage: Boolean = isSamePackageRecord(lastRecord)
        // Guarded so Debug.getCallers, which walks the call stack, runs only when info logging is
        // on.
        if (LogUtils.isLoggableInfo()) {
            val logAnimationId: Int = lastRecord.mAnimationId
            LogUtils.i(
                TAG,
                "tryConnectExistingAnim, id: " + logAnimationId + ", hasGestureToDragAnim: "
                        + hasGestureToDragAnim + ", openBreakByGestureToHome: "
                        + openBreakByGestureToHome + ", isSameAppIcon: " + isSameAppIcon
                        + ", isSamePackage: " + isSamePackage + ", lastFromAllApp: " + lastFromAllApps
                        + ", caller: " + Debug.getCallers(15)
            )
        }
        if (!recordNeedConnect && !isSameAppIcon) {
            // Example: a previous close animation, predictive back inactive and interruption nav
            // mode supported give needCancelExistingAnim false; if this record opens an app both
            // run together, otherwise the old set is still cancelled except its spring.
            val existingAnimSupportCancel: Boolean = lastRecord.animatorSet.isAppCloseType
                    && !BackAnimContinuation.isPredictiveBackActive()
            val needCancelExistingAnim: Boolean =
                !existingAnimSupportCancel || !OplusAnimManager.supportInterruptionNaviMode()
            LogUtils.i(
                TAG,
                "tryConnectExistingAnim, Can cancel existing anim: " + needCancelExistingAnim
            )
            if (!needCancelExistingAnim && mMultiAnimatorSet.isAppOpenType) {
                LogUtils.d(TAG, "Support remote open and non-predictive back anim run together")
            } else {
                lastAnimatorSet.cancelAllAnimExceptSpringAnim()
            }
            return null
        }

        LogUtils.i(TAG, "Connect existing animation")

        // Taking over the previous view info lets later icon comparisons for this drag match the
        // icon the old animation was showing.
        if (mMultiAnimatorSet.isGestureToDrag) {
            LogUtils.i(TAG, "copy mViewInfo as gesture to drag")
            mViewInfo = lastRecord.mViewInfo.copy()
        }

        val canReuseIconLayer = canReuseIconLayer(lastRecord, launcher)
        // Marking the old record as reusing stops its own release calls from ending the shared
        // holder; the old spring then drops the floating icon view's listener so it no longer
        // drives that view.
        if (canReuseIconLayer) {
            lastRecord.mIconLayerReusing = true
            setIconLayerHolder(lastRecord.iconLayerHolder)
            if (lastRecord.mItemType != 106) {
                mIconLayerHolder?.reuseIconSurface()
            }
            mIconLayerHolder?.resetIconToVisibleFlag()
            val iconView: View? =
                lastRecord.iconLayerHolder?.getFloatingIconView()
            // The non-null assertion relies on the running-spring check above on the same animator
            // set.
            lastAnimatorSet.getRectFSpringAnim()!!.removeAnimatorListener(
                if (iconView is OplusFloatingIconView) iconView.getAnimatorListener(false) else null
            )
        }

        val oldEndedStaticAnim: Boolean = lastRecord.animatorSet.isAppCloseType
        val launcherContainer: Boolean = animatorSet.isAppOpenType
        var scrollY = 0f
        // The drawer search list scroll offset is read only when this icon is a drawer icon, the
        // previous record was a close animation and this one opens; it stays 0 when the launcher
        // has no active search recycler view.
        if (mIsIconToDrawer && oldEndedStaticAnim && launcherContainer) {
            val activeRecyclerView: AllAppsRecyclerView? =
                launcher?.appsView?.activeSearchRecyclerView
            scrollY = if (activeRecyclerView != null) TransitionManager.getDrawerSearchRecyclerViewScrollY(
                launcher as? com.android.launcher.Launcher
            ) else 0f
        }
        //copy SpringAnim，传递给当前record
        val springAnim: CustomRectFSpringAnim = lastAnimatorSet.getRectFSpringAnim()!!.copyNextAnimState(
            targetRect, targetAlpha, scrollY, rotationConversion
        )
        // Linking and cancelling come after the copy, so the old spring's state is captured before
        // the rest of its set stops; the spring itself is left running.
        lastRecord.nextConnectRecord = this
        lastAnimatorSet.cancelAllAnimExceptSpringAnim()
        // Clip, size, morph, task-view, flexible-window and corner settings follow the previous
        // record so the copied spring keeps drawing the same shape.
        mIsVerticalClip = lastRecord.mIsVerticalClip
        mIsClipFromLeftOrTop = lastRecord.mIsClipFromLeftOrTop
        mOriginWidth = lastRecord.mOriginWidth
        mOriginHeight = lastRecord.mOriginHeight
        mIsMorphIcon = lastRecord.mIsMorphIcon
        mIsTaskView = lastRecord.mIsTaskView
        mFlexibleWindowInfo = lastRecord.mFlexibleWindowInfo
        mCornerVersion = lastRecord.mCornerVersion
        return springAnim
    }

    fun canReuseIconLayer(
        lastRecord: AnimationRecord,
        launcher: Launcher?,
    ): Boolean {
        // Reuse needs the same app icon, a still-valid unreleased layer on the previous record, an
        // equal app location type and a floating icon surface on the previous holder; any false
        // term disables reuse.
        val canReuseIconLayer: Boolean = isSameAppIcon(lastRecord, launcher)
                && lastRecord.isIconLayerValid
                && this.mViewInfo.mAppLocationType == lastRecord.mViewInfo.mAppLocationType
                && lastRecord.iconLayerHolder?.currentFloatingIconSurface != null
        LogUtils.d(
            TAG,
            "canReuseIconLayer: " + canReuseIconLayer + ", appLt: " +
                    mViewInfo.mAppLocationType + ", oldAppLt: " +
                    lastRecord.mViewInfo.mAppLocationType + "currentFloatingIconSurface " +
                    lastRecord.iconLayerHolder?.currentFloatingIconSurface
        )
        return canReuseIconLayer
    }

    /**
     * 如果需要，强制释放IconLayers
     *
     * @return 是否的确释放了
     */
    fun forceReleaseIconLayerIfNeeded(): Boolean {
        // Returns true when the layer was already released or force-released, or when this call
        // ends it; returns false only while a newer record reuses the holder, in which case the
        // floating icon view is just made visible again.
        val fivShow: Boolean = this.mIconLayerReusing
        val iconLayerReleased: Boolean = this.mIconLayerReleased
        val curAnimId: Int = this.mAnimationId
        val reused: Boolean = this.mHasForceReleased
        val animType: AnimType? = mMultiAnimatorSet.getAnimType()
        val mComponentNameStr: String? = this.mViewInfo.mComponentNameStr
        LogUtils.i(
            TAG,
            "forceReleaseIconLayerIfNeeded, mIconLayerReusing: " + fivShow + ",mIconLayerReleased: " + iconLayerReleased + ",curAnimId: " + curAnimId +
                    ", mHasForceReleased: " + reused + "type: " + animType + " app: " + mComponentNameStr
        )
        if (!this.mIconLayerReleased && !this.mHasForceReleased) {
            if (this.mIconLayerReusing) {
                // 复用中的FIV不需要真的强制释放，只需要设置为可见即可
                val oldIcon: View? =
                    mIconLayerHolder?.getFloatingIconView()
                if (oldIcon is OplusFloatingIconView) {
                    oldIcon.setFivHide(false)
                }
                return false
            }
            this.mHasForceReleased = true
            // Passing true marks the end as forced; with no holder the layer stays counted as
            // unreleased, while mHasForceReleased still blocks another attempt.
            this.mIconLayerReleased = if (mIconLayerHolder != null) mIconLayerHolder!!.endWindowAnim(
                this, true
            ) else false
            LogUtils.i(TAG, "forceReleaseIconLayerIfNeeded drag floatingIconView fastFinish")
            // 如果有Spring动画，移除FloatingIconView的监听
            mMultiAnimatorSet.getRectFSpringAnim()?.let { rectFSpringAnim ->
                val flexibleIconView: View? =
                    iconLayerHolder?.getFloatingIconView()
                rectFSpringAnim.removeAnimatorListener(
                    if (flexibleIconView is OplusFloatingIconView) flexibleIconView.getAnimatorListener(
                        false
                    ) else null
                )
            }
            mIconLayerHolder?.getFloatingIconView()?.fastFinish()
        }
        return true
    }

    fun isSameAppIcon(iconView: View?): Boolean {
        // Matches by equality against the holder's last clicked view; false when there is no
        // holder or the view is null.
        return iconView != null && mIconLayerHolder?.lastClickedView == iconView
    }

    private fun isSameAppIcon(lastRecord: AnimationRecord, launcher: Launcher?): Boolean {
        // Clone apps in the all-apps state are compared with isSameInAllApps, every other case
        // with isSame.
        return if (launcher != null && launcher.isInState(LauncherState.ALL_APPS)
            && this.mViewInfo.mIsCloneApp
        )
            this.mViewInfo.isSameInAllApps(lastRecord.mViewInfo) else this.mViewInfo.isSame(
            lastRecord.mViewInfo
        )
    }

    fun isSamePackageRecord(lastRecord: AnimationRecord?): Boolean {
        // lastRecord 和当前record包名是否相同(忽略大小写)
        val oldPackage: String? = lastRecord?.mViewInfo?.mPackageName ?: ""
        // The package comparison ignores case.
        val packageSame: Boolean = mViewInfo.mPackageName.equals(oldPackage, ignoreCase = true)
        return packageSame
    }

    fun isRectFSpringAnimRunning(): Boolean = isRectFSpringAnimRunning

    @get:JvmName("isRectFSpringAnimRunningProp")
    val isRectFSpringAnimRunning: Boolean
        get() {
            val rectFSpringAnim: CustomRectFSpringAnim? = mMultiAnimatorSet.getRectFSpringAnim()
            return rectFSpringAnim != null && rectFSpringAnim.isRunning()
        }

    /**
     * True only while a spring exists and reports reverse-to-open.
     */
    val isRectFSpringAnimReverseToOpen: Boolean
        get() {
            val rectFSpringAnim: CustomRectFSpringAnim? = mMultiAnimatorSet.getRectFSpringAnim()
            return rectFSpringAnim != null && rectFSpringAnim.isReverseToOpen()
        }

    /**
     * Same holder handover as in tryConnectExistingAnim, for callers that want the icon layer
     * without connecting springs; returns whether the holder was taken over.
     */
    fun reuseIconLayerFromLastRecord(
        lastRecord: AnimationRecord?,
        launcher: Launcher?,
    ): Boolean {
        if (lastRecord != null && canReuseIconLayer(lastRecord, launcher)) {
            lastRecord.mIconLayerReusing = true
            setIconLayerHolder(lastRecord.iconLayerHolder)
            if (lastRecord.mItemType != 106) {
                mIconLayerHolder?.reuseIconSurface()
            }
            mIconLayerHolder?.resetIconToVisibleFlag()
            val iconView: View? =
                lastRecord.iconLayerHolder?.getFloatingIconView()
            lastRecord.mMultiAnimatorSet.getRectFSpringAnim()!!.removeAnimatorListener(
                if (iconView is OplusFloatingIconView) iconView.getAnimatorListener(false) else null
            )
            return true
        }
        return false
    }

    /**
     * Returns true when the layer was already released or the request id matches this record;
     * false while a newer record reuses the holder or for a non-matching id. Unlike the forced
     * path, endWindowAnim gets false here.
     */
    fun releaseIconLayerIfNeeded(curAnimId: Int): Boolean {
        val fivShow: Boolean = this.mIconLayerReusing
        val iconLayerReleased: Boolean = this.mIconLayerReleased
        val curId: Int = this.mAnimationId
        val animType: AnimType? = mMultiAnimatorSet.getAnimType()
        val mComponentNameStr: String? = this.mViewInfo.mComponentNameStr
        LogUtils.i(
            TAG,
            "releaseIconLayerIfNeeded, mIconLayerReusing: " + fivShow + ",mIconLayerReleased: " + iconLayerReleased + ",curAnimId: " +
                    curId + ", requestAnimId: " + curAnimId + " type: " + animType + " app: " + mComponentNameStr
        )
        if (this.mIconLayerReleased) {
            return true
        }
        if (this.mIconLayerReusing) {
            return false
        }
        // 如果是不相关的AnimationRecord的调用release，不放生效
        if (OplusAnimManager.matchAnimationId(this.mAnimationId, curAnimId)) {
            this.mIconLayerReleased =
                if (mIconLayerHolder != null) mIconLayerHolder!!.endWindowAnim(this, false) else false
            return true
        }
        return false
    }

    /**
     * True only while a spring exists and reports its logical end.
     */
    val isRectFSpringAnimLogicEnd: Boolean
        get() {
            val rectFSpringAnim: CustomRectFSpringAnim? = mMultiAnimatorSet.getRectFSpringAnim()
            return rectFSpringAnim != null && rectFSpringAnim.isLogicEnd()
        }

    private val isGestureToDragAnim: Boolean
        get() = mMultiAnimatorSet.getAnimType() === AnimType.GESTURE_TO_DRAG

    val iconLayerHolder: IconHolder?
        get() = mIconLayerHolder

    /**
     * Tags the holder with this record's id before storing it, so a taken-over holder reports its
     * newest owner.
     */
    fun setIconLayerHolder(holder: IconHolder?) {
        holder?.setAnimationRecordId(this.mAnimationId)
        this.mIconLayerHolder = holder
    }

    /**
     * True only when targets, their panoramicApps array and at least one entry are all present.
     */
    fun hasPanoramicApp(): Boolean {
        return (targets != null
                && targets!!.panoramicApps != null
                && targets!!.panoramicApps.isNotEmpty())
    }

    /**
     * 向TaskIds数组更新数据
     */
    fun updateTaskIdsFromAppTargets() {
        // Unlike init, this keeps every target with a non-zero task id whatever its mode,
        // replacing the earlier list.
        mTaskIds.clear()
        if (targets != null && targets!!.unfilteredApps != null) {
            for (remoteAnimationTargetCompat in targets!!.unfilteredApps) {
                remoteAnimationTargetCompat?.let {
                    val taskId: Int = it.taskId
                    if (taskId != 0) {
                        mTaskIds.add(taskId)
                    }
                }
            }
        }
    }

    fun getAnimatorSet(): MultiAnimatorSet = animatorSet

    @get:JvmName("animatorSetValue")
    val animatorSet: MultiAnimatorSet
        get() = mMultiAnimatorSet

    // Getter forms for Kotlin callers; the JVM names keep clear of the property getters.
    @JvmName("iconLayerHolderOf") fun getIconLayerHolder(): IconHolder? = iconLayerHolder

    val flexibleWindowInfo: FlexibleWindowInfo?
        get() = mFlexibleWindowInfo

    fun isFlexibleWindowScene(): Boolean {
        return mFlexibleWindowInfo != null
    }

    /**
     * Example: after 9999 the shared counter reaches 10000, is reset to -1 and 10000 is returned;
     * the next call yields 0.
     */
    private fun createAnimationId(): Int {
        sAnimationId++
        if (sAnimationId == MAX_ANIMATION_ID) {
            sAnimationId = INVALID_ANIMATION_ID
            return MAX_ANIMATION_ID
        }
        return sAnimationId
    }

    private val isIconLayerValid: Boolean
        get() = !mIconLayerReleased && IconSurfaceManager.INSTANCE.get()
            .isIconRecordValid(if (mIconLayerHolder != null) mIconLayerHolder!!.iconRecordId else -1)

    val animationId: Int
        get() = mAnimationId

    fun getAnimTaskTargets(): Array<RemoteAnimationTargetCompat?> = animTaskTargets

    @get:JvmName("animTaskTargetsProp")
    val animTaskTargets: Array<RemoteAnimationTargetCompat?>
        get() {
            // Keeps every target whose task id was collected, in unfilteredApps order; with no
            // collected ids or no targets the result is an empty array.
            if (!mTaskIds.isEmpty() && targets != null && targets!!.unfilteredApps != null) {
                val appTargets = ArrayList<RemoteAnimationTargetCompat?>()
                for (remoteAnimationTargetCompat in targets!!.unfilteredApps) {
                    if (mTaskIds.contains(remoteAnimationTargetCompat.taskId)) {
                        appTargets.add(remoteAnimationTargetCompat)
                    }
                }
                return appTargets.toTypedArray<RemoteAnimationTargetCompat?>()
            }
            return arrayOfNulls<RemoteAnimationTargetCompat>(0)
        }

    fun getAnimPanoramaTaskTargets(): Array<RemoteAnimationTargetCompat?> = animPanoramaTaskTargets

    @get:JvmName("animPanoramaTaskTargetsProp")
    val animPanoramaTaskTargets: Array<RemoteAnimationTargetCompat?>
        get() = if (targets != null && targets!!.panoramicApps != null) targets!!.panoramicApps else arrayOfNulls<RemoteAnimationTargetCompat>(
            0
        )

    val animTaskIds: ArrayList<Int>
        get() = mTaskIds

    val animTopTaskId: Int
        get() {
            // Int.MIN_VALUE marks that no task id was collected.
            return if (mTaskIds.isEmpty()) Int.MIN_VALUE else mTaskIds.get(0)
        }

    override fun toString(): String {
        return ("AnimationRecord("
                + "mAnimationId=" + this.mAnimationId
                + ", mTaskIds=" + this.mTaskIds
                + ", mViewInfoId=" + mViewInfo
                + ", mIconLayerHolder=" + mIconLayerHolder
                + ", mLayerUpdate=" + this.iconLayerUpdater
                + ", mIconLayerReusing=" + mIconLayerReusing
                + ", mIconViewFounded=" + this.mIconViewFounded
                + ", mmIsGroupChildCard=" + this.mIsGroupChildCard
                + ")")
    }

    /**
     * Window geometry handed from record to record in tryConnectExistingAnim; defaults are an
     * empty rect, unit scale and alpha, and a corner radius of -1.
     */
    data class FlexibleWindowInfo(
        var visualBounds: RectF = RectF(),
        var taskScale: Float = 1f,
        var taskCornerRadius: Float = -1f,
        var taskAlpha: Float = 1f,
    )

    companion object {
        /**
         * Starting value of the shared counter, so the first id handed out is 0.
         */
        const val INVALID_ANIMATION_ID = -1
        const val MAX_ANIMATION_ID = 10000

        @JvmField
        var sAnimationId = INVALID_ANIMATION_ID

        /**
         * Treats both the home open and the reverse-to-open remote types as open animations.
         */
        @JvmStatic
        fun isOpenAnim(type: AnimType): Boolean {
            return type === AnimType.OPEN_FROM_HOME || type === AnimType.REVERSE_TO_OPEN_REMOTE
        }

        @JvmStatic
        fun isGestureToDragAnim(animType: AnimType): Boolean {
            return animType === AnimType.GESTURE_TO_DRAG
        }

        @JvmStatic
        fun isCloseAnim(animType: AnimType): Boolean {
            return animType === AnimType.REMOTE_CLOSE_TO_HOME
        }

        private const val TAG = "AnimationRecord"
    }
}
