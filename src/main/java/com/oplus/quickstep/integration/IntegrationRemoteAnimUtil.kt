/*
 * Supports the launcher's remote animations between its icons and client app windows. It boosts
 * performance for the length of a spring animation and holds back the end of that animation until
 * the client's icon surface is hidden. It also computes window alpha, corner radii and icon rects,
 * and decides on blur and on lists of disabled cards and packages. isSameView and
 * delayStartActIfNeed both read the last gesture-to-client record held by the
 * IntegrationRemoteAnimManager singleton, so their results depend on what that manager last
 * stored.
 */
package com.oplus.quickstep.integration

import android.animation.Animator
import android.content.ComponentName
import android.content.Intent
import android.graphics.RectF
import com.android.launcher.Launcher
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.DeviceProfile
import com.android.launcher3.Utilities
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.launcher3.anim.floatingdrawable.ExtentedDrawableBlackList
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.LauncherAnimWindowRectUtils
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.quickstep.util.animation.SpringAnimConstants
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.blocksdk.common.IBlockAnimClient
import com.oplus.blocksdk.common.IconSurfaceInfo
import com.oplus.blocksdk.common.RequestResult
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.taskviewremoteanim.TaskStateHelper
import com.oplus.quickstep.taskviewremoteanim.TaskStateHelper.BaseTaskStateChangeListener
import com.oplus.quickstep.utils.AnimationFeatureHelper
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import java.lang.ref.WeakReference
import java.util.function.Consumer

object IntegrationRemoteAnimUtil {

    private const val TAG = "IntegrationRemoteAnimUtil"

    private const val SUPPORT_SAME_APP_BLOCK = false

    /**
     * Exact activity class names that keep window blur in disableBlurAnim even when the target
     * window is translucent.
     */
    private val CONTENT_ANIM_WHITE_LIST: List<String> = listOf(
        "com.heytap.browser.iflow_detail.alone.WindowIFlowDetailActivity",
        "com.nearme.instant.platform.dispatch.activity.HapDispatcherActivity",
        "com.alipay.mobile.quinox.LauncherActivity",
        "com.tencent.qqmusic.business.playernew.view.NewPlayerActivity",
        "com.tencent.mm.framework.app.UIPageFragmentActivity",
        "com.oplus.advice.persistentcontainer.servicedynamic.ServiceDynamicActivity",
        "com.heytap.speechassist.home.boot.guide.ui.GuideActivity"
    )


    @JvmStatic
    fun boostForClientAppAnim(openAnim: Boolean, rectFSpringAnim: CustomRectFSpringAnim?) {
        // A null animation gets no listener, so no boost is opened for it.
        rectFSpringAnim?.addAnimatorListener(object : NullableAnimatorListenerAdapter() {
            // Picks the GPU boost action by animation direction, once for each listener.
            private val boostType =
                if (openAnim) {
                    "OSENSE_ACTION_LAUNCHER_OPEN_APP_ANIMATION"
                } else {
                    "OSENSE_ACTION_LAUNCHER_CLOSE_APP_ANIMATION"
                }

            // -1 means no GPU boost has been opened
            private var gpuBoostFd = -1L

            // Stores the descriptor returned for the GPU boost so that onAnimationEnd can close
            // that same action.
            override fun onAnimationStart(animation: Animator?) {
                LauncherBooster.getSf().open(800)
                gpuBoostFd =
                    LauncherBooster.getGpu().openWithType(boostType)
            }

            // Closes the GPU boost only when a descriptor was stored, which the -1 sentinel
            // tracks.
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                if (gpuBoostFd != -1L) {
                    LauncherBooster.getGpu().closeAction(gpuBoostFd)
                }
            }
        })
    }

    @JvmStatic
    fun buildAnimPendingEnd(
        rectFSpringAnim: CustomRectFSpringAnim?,
        animRecord: ClientAnimationRecord?,
        openAnim: Boolean,
        clientAnimProxy: IBlockAnimClient?
    ) {
        // Held weakly so the queued end callback does not keep the animation alive; if it has been
        // collected, get() returns null and nothing is ended.
        val rectFSpringAnimRef = WeakReference(rectFSpringAnim)
        // Once the client icon surface is hidden, end the spring animation on the main thread
        val onHideComplete = Consumer<Boolean> {
            // Runs on the main thread ahead of work already queued there, so the spring ends as
            // soon as possible after the surface is hidden.
            Executors.MAIN_EXECUTOR.executeAtFrontOfQueueAsynchronously {
                rectFSpringAnimRef.get()?.onAnimationEnded()
            }
        }
        // Replaces the spring's pending end, so the animation finishes only after the client has
        // hidden its icon surface and called back onHideComplete; with a null animation nothing is
        // installed.
        rectFSpringAnim?.mPendingEnd = Consumer<Boolean> {
            IntegrationRemoteAnimManager.instance.get().clientIconSfHelper.notifyToHideIconSurface(
                animRecord?.iconSurfaceInfo, openAnim,
                clientAnimProxy, onHideComplete
            )
        }
    }

    /**
     * Registers a global listener that starts the activity on the first transition that finishes
     * in recents, then removes itself; transitions that finish elsewhere leave it registered.
     */
    @JvmStatic
    private fun addTaskStateChangeListenerForRecentEnd(startActivityRunnable: Runnable) {
        TaskStateHelper.addGlobalTaskStateChangeListener(
            object : BaseTaskStateChangeListener() {
                override fun onTransitionFinish(isRecent: Boolean) {
                    super.onTransitionFinish(isRecent)
                    if (isRecent) {
                        LogUtils.d(TAG, "reverse fail, onTransitionFinish run startActivity.")
                        startActivityRunnable.run()
                        TaskStateHelper.removeGlobalTaskStateChangeListener(this)
                    }
                }
            })
    }

    /**
     * Item type 2 maps to 0; every other case, including a null wrapper or null info, maps to
     * 1001.
     */
    @JvmStatic
    fun calculateClientItemRadiusWeightType(iconSurfaceInfo: IconSurfaceInfoWrapper?): Int {
        val iconType = iconSurfaceInfo?.info?.itemType
        val type = if (iconType == 2) {
            0
        } else {
            1001
        }
        return type
    }

    /**
     * With a non-empty icon rect, alpha comes from RectTransformHelper; otherwise it fades
     * linearly with clamped progress, e.g. progress 0.3 gives 0.7 and progress 1.4 clamps to 1,
     * giving 0.
     */
    @JvmStatic
    fun calculateWindowAlpha(
        iconSurfaceInfo: IconSurfaceInfo?,
        transformParams: RectTransformHelper.TransformParams,
        isOpenAnim: Boolean
    ): Float {
        if (iconSurfaceInfo != null && !iconSurfaceInfo.rect.isEmpty) {
            return RectTransformHelper.calculateWindowAlpha(transformParams, isOpenAnim)
        }
        return 1f - Utilities.boundToRange(transformParams.progress, 0f, 1f)
    }

    /**
     * Posted to the main executor; inside a flexible task view the UI shell is closed (skipped if
     * integrationUIManager is null), otherwise the overlay is closed.
     */
    @JvmStatic
    fun closeClientIfNeeded(launcher: Launcher?) {
        launcher?.run {
            Executors.MAIN_EXECUTOR.execute {
                if (SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView()) {
                    integrationUIManager?.closeUIShell()
                } else {
                    closeOverlay()
                }
            }
        }
    }

    /**
     * Blur is disabled only for a non-null translucent target whose first non-null activity, tried
     * as base, orig, real and then top, is not whitelisted; when all four are null, a translucent
     * target still disables blur.
     */
    @JvmStatic
    fun disableBlurAnim(app: RemoteAnimationTargetCompat?): Boolean {
        var disableWindowBlur = false
        if (app != null) {
            val taskInfo = app.taskInfo
            val pkg = arrayOf<ComponentName?>(
                taskInfo?.baseActivity,
                taskInfo?.origActivity,
                taskInfo?.realActivity,
                taskInfo?.topActivity,
            ).firstOrNull { it != null }
            LogUtils.d(TAG, "disableBlurAnim. isTranslucent=${app.isTranslucent}, pkg=${pkg}")
            disableWindowBlur = app.isTranslucent && !CONTENT_ANIM_WHITE_LIST.contains(pkg?.className)
        }
        return disableWindowBlur
    }

    /**
     * Builds a new list on each call from the static blacklist plus the feature helper's card ids;
     * duplicates are kept.
     */
    @JvmStatic
    fun getCardDisable(): List<Int> {
        val disableCards = ArrayList<Int>()
        disableCards.addAll(ExtentedDrawableBlackList.CARD_ID_CARD_DISABLE)
        val featureHelper = AnimationFeatureHelper.getInstance()
        val diffCards = featureHelper.get1pxDisableCardList()
        if (diffCards.isNotEmpty()) {
            disableCards.addAll(diffCards)
        }
        return disableCards
    }

    /**
     * A square of icon size centred in the available area, e.g. 1080x2400 with 144px icons gives
     * centre (540, 1200) and bounds (468, 1128, 612, 1272).
     */
    @JvmStatic
    fun getCenterTargetBounds(dp: DeviceProfile): RectF {
        val iconSize = dp.icon().iconSizePx
        val centerX = dp.config().availableWidthPx / 2f
        val centerY = dp.config().availableHeightPx / 2f
        val halfIconSize = iconSize / 2
        return RectF(
            centerX - halfIconSize, centerY - halfIconSize,
            centerX + halfIconSize, centerY + halfIconSize
        )
    }

    /**
     * For item type 2 the radius comes from the icon config using the rect width, and returns 0
     * early when that width is missing or not positive; other types use the client-supplied
     * radius, or 0 if it is absent.
     */
    @JvmStatic
    fun getClientItemRadius(dp: DeviceProfile, iconSurfaceInfo: IconSurfaceInfoWrapper?): Float {
        val iconType = iconSurfaceInfo?.info?.itemType
        val radius = if (iconType == 2) {
            val iconWidth = iconSurfaceInfo?.info?.rect?.width() ?: 0
            if (iconWidth <= 0) return 0f
            LauncherIconConfig.getInstance().getIconRadius(iconWidth.toFloat(), false)
        } else {
            iconSurfaceInfo?.info?.radius ?: 0f
        }
        return radius
    }

    /**
     * Returns a new RectF in both branches, so callers may change it without touching the source;
     * a null or empty icon rect falls back to the window target rect.
     */
    @JvmStatic
    fun getIconRectF(iconSurfaceInfo: IconSurfaceInfo?, dp: DeviceProfile): RectF {
        return if (iconSurfaceInfo == null || iconSurfaceInfo.rect.isEmpty) {
            RectF(LauncherAnimWindowRectUtils.getOplusWindowTargetRect(dp))
        } else {
            RectF(iconSurfaceInfo.rect)
        }
    }

    /**
     * Same pattern as getCardDisable: static package blacklist plus the feature helper's packages,
     * on a new list each call.
     */
    @JvmStatic
    fun getPackageDisable(): List<String> {
        val disablePackageList = ArrayList<String>()
        disablePackageList.addAll(ExtentedDrawableBlackList.PKG_ICON_DISABLE)
        val featureHelper = AnimationFeatureHelper.getInstance()
        val diffApps = featureHelper.get1pxDisablePkgList()
        if (diffApps.isNotEmpty()) {
            disablePackageList.addAll(diffApps)
        }
        return disablePackageList
    }

    /**
     * Without icon info the transform's vertical-clip flag decides; with it, icon strategies 0 and
     * 1 crop height and any other strategy does not.
     */
    @JvmStatic
    fun isCropHeightForClient(
        transformParams: RectTransformHelper.TransformParams,
        iconSurfaceInfo: IconSurfaceInfo?
    ): Boolean {
        return if (iconSurfaceInfo == null) {
            transformParams.isVerticalClip
        } else {
            (iconSurfaceInfo.iconStrategy == 1
                    || iconSurfaceInfo.iconStrategy == 0)
        }
    }

    /**
     * True only for icon strategies 1 and 2; null info yields false.
     */
    @JvmStatic
    fun isPixelExtendedIcon(iconSurfaceInfo: IconSurfaceInfo?): Boolean {
        return when (iconSurfaceInfo?.iconStrategy) {
            1,
            2 -> true
            else -> false
        }
    }

    /**
     * False when there is no last record, when it is not a ClientAnimationRecord, or when viewId
     * is null; otherwise it compares the record's key code id with viewId.
     */
    @JvmStatic
    fun isSameView(viewId: Int?): Boolean {
        val lastAnimRecord = IntegrationRemoteAnimManager.instance.get().gestureToClientAnimRecord
            as? ClientAnimationRecord
        var result = false
        lastAnimRecord?.run {
            LogUtils.i(TAG, "lastViewId:${getKeyCodeId()}, viewId:${viewId}")
            val lastViewId = getKeyCodeId()
            result = (viewId != null && lastViewId == viewId)
        }
        return result
    }

    /**
     * Scales the icon's corner radius by the window-to-icon size ratio on one axis, e.g. a
     * 1080x2400 window and a 200x200 icon with radius 40 use width (2.22 > 1.0), giving
     * 1080*40/200 = 216.
     */
    @JvmStatic
    fun mapIconCornerToWindow(
        windowRectF: RectF, iconRectF: RectF, iconRadius: Float, windowRadius: Float
    ): Float {
        // A non-positive icon radius cannot be scaled, so the window radius is returned unchanged.
        if (iconRadius <= 0f) {
            LogUtils.i(
                TAG, "getAnimEndRadius, " + "iconRadius=$iconRadius, endRadius=$windowRadius"
            )
            return windowRadius
        }
        val endRadius = if (windowRatioLarger(windowRectF, iconRectF)) {
            (windowRectF.width() * iconRadius / iconRectF.width())
        } else {
            (windowRectF.height() * iconRadius / iconRectF.height())
        }
        LogUtils.i(
            TAG, "getAnimEndRadius, " + "iconRadius=$iconRadius, endRadius=$endRadius"
        )
        return endRadius
    }

    @JvmStatic
    fun supportSmoothConner(iconSurfaceInfo: IconSurfaceInfo?): Boolean {
        return iconSurfaceInfo?.supportSmoothCorner == true
    }

    @JvmStatic
    fun windowRatioLarger(windowRectF: RectF, iconRectF: RectF): Boolean {
        // Treated as larger when either rect is empty
        var result = true
        if (windowRectF.isEmpty.not() && iconRectF.isEmpty.not()) {
            var windowRatio = windowRectF.height() / windowRectF.width()
            var iconRatio = iconRectF.height() / iconRectF.width()
            // Compares height/width ratios, e.g. a window at 2400/1080 ≈ 2.22 against an icon at
            // 1.0 gives true, meaning the window is relatively taller.
            result = windowRatio > iconRatio
            LogUtils.d(TAG, "windowRatioLarger, windowRectF=$windowRectF, iconRectF=$iconRectF, result=$result")
        }
        return result
    }

    /**
     * Returns true only when the activity start has been deferred until recents finishes; false
     * means the caller should go on starting it.
     */
    @JvmStatic
    fun delayStartActIfNeed(
        launcher: BaseQuickstepLauncher, targetIntent: Intent?,
        startActivityRunnable: Runnable, requestResult: RequestResult,
    ): Boolean {
        if (targetIntent == null) {
            LogUtils.d(TAG, "Null intent.")
            return false
        }
        // Without interruption support the running app transition is ended first, and the start is
        // not deferred.
        if (OplusAnimManager.supportInterruption().not()) {
            LogUtils.d(TAG, "Not support interruption.")
            launcher.appTransitionManager?.endAppTransition(
                SpringAnimConstants.ReasonEndTransition.START_NEW_APP,
                false, null
            )
            return false
        }
        val lastInfo = IntegrationRemoteAnimManager.instance.get()
            .gestureToClientAnimRecord.let { it as? ClientAnimationRecord }?.iconSurfaceInfo?.info
        // Null when there is no last record; the later check compares with == false, so a null
        // value does not trigger deferral.
        val lastRectFSpringAnimRunning = IntegrationRemoteAnimManager.instance.get()
            .gestureToClientAnimRecord?.isRectFSpringAnimRunning
        val currViewId = requestResult.iconSurfaceInfo?.keyCode
        // Defers only when the same view is tapped again, the last record carries no icon info,
        // its spring is known to be stopped, and a recents animation is still running.
        if (isSameView(currViewId) && lastInfo == null && lastRectFSpringAnimRunning == false
            && RecentsViewAnimUtil.isRecentsAnimationRunning()
        ) {
            LogUtils.e(TAG, "reverse fail, wait recent end.")
            addTaskStateChangeListenerForRecentEnd(startActivityRunnable)
            return true
        }
        return false
    }

    private fun endAppTransitionsIfNeeded(needEnd: Boolean): Boolean {
        if (needEnd) IntegrationRemoteAnimManager.instance.get()
            .endAppTransitions(SpringAnimConstants.ReasonEndTransition.START_NEW_APP)
        return needEnd
    }
}
