/*
 * Helpers for launcher remote animations: they reset task surfaces through a SurfaceTransaction,
 * pick targets out of remote animation target sets, read flexible-window geometry, compute the
 * window corner radius, and decide animation state and icon scaling mode. The object holds no
 * mutable state, and each function works only from its arguments and global singletons. The
 * restoreTaskLayer calls form a chain. createParamForTaskLayerRestore builds a fresh transaction,
 * the four-argument overload passes setShow as false, and the five-argument overload does the
 * work. It returns the same transaction it was given, which the caller must still apply.
 */
package com.oplus.quickstep.utils

import android.content.Context
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.view.OplusScreenDragUtil

import com.android.common.util.IconUtils
import com.android.launcher.Launcher
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.util.SmoothRoundedManager
import com.android.quickstep.OplusBaseTaskAnimationManager
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.animation.AnimationRecord
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils

object LauncherRemoteAnimUtil {
    private const val TAG = "LauncherRemoteAnimUtil"
    /**
     * This is the same factor getWindowCorner multiplies by when smooth corners are requested and
     * enabled.
     */
    const val SMOOTH_RADIUS_RATIO = 1.25f
    const val OPS_PENDING_PROGRESS = 0f

    /**
     * Creates a new transaction that restores the task leashes of the targets matching [targetMode].
     *
     * @param targetMode   the target mode [RemoteAnimationTargetCompat.mode].
     *
     * @see restoreTaskLayer
     */
    @JvmStatic
    fun createParamForTaskLayerRestore(
        targetMode: Int, appTargets: Array<RemoteAnimationTargetCompat>,
        needSync: Boolean
    ): SurfaceTransaction {
        val t = SurfaceTransaction()
        return restoreTaskLayer(t, targetMode, appTargets, needSync)
    }

    /**
     * Delegates with setShow false, so matching leashes are reset but no show is requested.
     */
    @JvmStatic
    fun restoreTaskLayer(
        transaction: SurfaceTransaction, targetMode: Int, appTargets: Array<RemoteAnimationTargetCompat>, needSync: Boolean
    ): SurfaceTransaction {
        return restoreTaskLayer(transaction, targetMode, appTargets, needSync, false)
    }

    @JvmStatic
    fun restoreTaskLayer(
        transaction: SurfaceTransaction, targetMode: Int, appTargets: Array<RemoteAnimationTargetCompat>, needSync: Boolean, setShow: Boolean
    ): SurfaceTransaction {
        // A target is skipped when its leash is null or no longer valid, or when its mode is
        // neither targetMode nor 2. Mode 2 therefore passes whatever targetMode is. Every other
        // target gets the same property writes on the given transaction.
        for (target in appTargets) {
            val taskLeash = target.taskLeash
            // This value is only logged. It is null when the leash is null.
            val valid = taskLeash?.isValid()
            val mode = target.mode
            LogUtils.d(
                TAG,
                StringBuilder("Restore, taskLeash.isValid = ").append(valid)
                    .append(", it.mode = ").append(mode)
                    .append(", targetMode = ").append(targetMode).toString()
            )
            if (taskLeash == null || !taskLeash.isValid()) {
                continue
            }
            if (target.mode != targetMode && target.mode != 2) {
                continue
            }
            val propertyHolder = transaction.forSurface(taskLeash)
            // setScale replaces what setTranslate set, but both calls use identity values, so the
            // leash ends with an identity transform.
            val matrix = Matrix()
            matrix.setTranslate(0f, 0f)
            matrix.setScale(1f, 1f)
            if (needSync) {
                // When needSync is true, the property writes happen while holding
                // SURFACE_RELEASE_LOCK, so they are serialized with any other code that takes that
                // same lock.
                synchronized(RemoteAnimationRunnerCompat.SURFACE_RELEASE_LOCK) {
                    propertyHolder.setMatrix(matrix).setWindowCrop(Rect(0, 0, -1, -1))
                        .setAlpha(1f)
                    if (setShow) {
                        propertyHolder.setShow()
                    }
                }
            } else {
                // These are the same writes as the synchronized branch. Only the locking differs.
                propertyHolder.setMatrix(matrix).setWindowCrop(Rect(0, 0, -1, -1)).setAlpha(1f)
                if (setShow) {
                    propertyHolder.setShow()
                }
            }
        }
        return transaction
    }

    @JvmStatic
    fun getFloatingWindowInfo(appTargets: RemoteAnimationTargets?): AnimationRecord.FlexibleWindowInfo? {
        if (appTargets == null) return null

        val apps = appTargets.unfilteredApps ?: return null

        for (target in apps) {
            if (target.launchToFlexibleState) {
                // The bounds are copied into a new RectF, so the returned record does not hold the
                // target's own bounds object.
                val bounds = RectF(target.flexibleTargetBounds)
                val scale =
                    target.panoramicAppInfo.taskScale
                val cornerRadius =
                    target.panoramicAppInfo.taskRadius
                val alpha = target.panoramicAppInfo.taskAlpha
                LogUtils.d(TAG, "getFlexibleWindowInfo check scale: " + scale
                        + ", cornerRadius: " + cornerRadius + ", floatWindowBounds=" + bounds + ", taskAlpha=" + alpha)
                return AnimationRecord.FlexibleWindowInfo(bounds, scale, cornerRadius, alpha)
            }
        }

        return null
    }

    /**
     * Gets remote app targets
     *
     * @param apps Remote animation target array
     * @return RemoteAnimationTargetCompat
     */
    @JvmStatic
    fun getRemoteAppTargets(
        apps: Array<out RemoteAnimationTargetCompat?>,
        fullTraversal: Boolean = false
    ): RemoteAnimationTargetCompat? {
        // The result is the first matching target, or the last one when fullTraversal is true. For
        // example, with [A type 1, B type 2, C type 1], the default returns A and fullTraversal
        // returns C. The result is null for an empty array or when nothing matches.
        if (apps.isEmpty()) {
            return null
        }
        var targetApp: RemoteAnimationTargetCompat? = null
        for (app in apps) {
            // Null entries are skipped rather than ending the search.
            if (app == null) continue
            val info = app.taskInfo
            // activity type 1: standard activity
            if (info != null && info.activityType == 1
                && !app.panoramicAppInfo.isValidPanoramicApp
            ) {
                targetApp = app
                // Without fullTraversal the loop stops at the first match. Otherwise later matches
                // overwrite targetApp.
                if (!fullTraversal) {
                    break
                }
            }
        }
        return targetApp
    }

    /** Draws [view] on a hardware layer while the animation runs, and without one after. */
    @JvmStatic
    fun createAnimListenerForLayerType(view: android.view.View): android.animation.Animator.AnimatorListener =
        object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: android.animation.Animator) {
                view.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null)
            }

            override fun onAnimationEnd(animation: android.animation.Animator) {
                view.setLayerType(android.view.View.LAYER_TYPE_NONE, null)
            }
        }

    /**
     * Same as the two-argument form with smoothing off.
     */
    @JvmStatic
    fun getWindowCorner(context: Context?): Float {
        return getWindowCorner(context, false)
    }

    @JvmStatic
    fun getWindowCorner(context: Context?, supportSmoothRound: Boolean = false): Float {
        // The radius is 0 in the offset screen-drag state or when context is null. Otherwise it is
        // the screen corner radius in pixels. For example, 40 px with smoothing requested and V2
        // enabled returns 50f.
        var windowCornerRadius = if (OplusScreenDragUtil.isOffsetState()) 0f else context?.let { RoundCornerLoader.INSTANCE.get(it).screenRoundCornerRadiusPx.toFloat() } ?: 0f
        return if (supportSmoothRound && SmoothRoundedManager.useSmoothCornerV2()) windowCornerRadius * 1.25f else windowCornerRadius
    }

    /**
     * Checks whether an app window animation is running or a floating view of type 256 is open.
     */
    @JvmStatic
    fun isAppWindowAnimRunning(launcher: Launcher): Boolean {
        return OplusAnimManager.getAnimController().isAppWindowAnimRunning() || AbstractFloatingView.hasOpenView(launcher, 256)
    }

    @JvmStatic
    fun isShellTransitionRecentAnimRunning(launcher: BaseQuickstepLauncher?): Boolean {
        // When ENABLE_SHELL_TRANSITIONS is off, this always returns false. When it is on, it
        // returns true if the launcher reports a recent animation running or the recents animation
        // is not yet really finished. A null launcher counts as not running.
        val animationRealFinish = OplusBaseTaskAnimationManager.isRecentsAnimRealFinish
        var fromRecent = false
        if (TaskAnimationManager.ENABLE_SHELL_TRANSITIONS) {
            val isRecentsAnimRunning = (launcher?.appTransitionManager?.isRecentAnimRunning ?: false)
            fromRecent = fromRecent or (isRecentsAnimRunning || !animationRealFinish)
        }
        return fromRecent
    }

    /**
     * The checks run in a fixed order and the first decisive one wins. Cards and folder icons
     * return false even when they are morph icons. Morph icons return true even when radius
     * animation is disabled. After that, integration, a non-default theme, a non-rectangular
     * default radius or options 225 each return true. Otherwise the theme and shape decide: theme
     * 3 with shape 2 gives true, while theme 3 with shape 1 gives false.
     */
    @JvmStatic
    fun isDistortScale(
        isCard: Boolean,
        isFolderIcon: Boolean,
        isBigFolderItem: Boolean,
        isMorphIcon: Boolean,
        isFromIntegration: Boolean = false,
        viewInfoOptions: Int? = null
    ): Boolean {
        // Cards and folder icons never use distort scale
        if (isCard || isFolderIcon) {
            return false
        }
        if (isMorphIcon) {
            return true
        }
        if (!AnimationFeatureHelper.getInstance().radiusAnimationEnable) {
            return false
        }
        if (isFromIntegration) return true
        if (!LauncherIconConfig.getInstance().isDefaultTheme) return true
        if (!IconUtils.isDefaultThemeRadiusRectangle()) return true
        // A null viewInfoOptions never matches here.
        if (viewInfoOptions != null && viewInfoOptions == 225) return true
        val isUseDistortScale: Boolean
        val themeType = LauncherIconConfig.getInstance().theme
        val shapeType = LauncherIconConfig.getInstance().iconShape
        isUseDistortScale = (themeType == 1 ||
                themeType == 4 ||
                (themeType == 3 &&
                        (shapeType == 2 ||
                        shapeType == 4)))
        return isUseDistortScale
    }
}
