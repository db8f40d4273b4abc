/*
 * Process-wide registry that fans blur fade animations out to the blurDrawable of each registered
 * OplusBlurProperties when the launcher state changes, pages scroll, a stack opens or the table
 * rotates. As a StateListener it is attached through registerStateTransitionListener, and
 * onStateTransitionStart filters out BACKGROUND_APP, bitmap refreshes other than toward NORMAL,
 * and global file-manager drags. It also owns the static wallpaper blur bitmap and a
 * BlurBitmapFactory with its listener. Because the object outlives any launcher instance,
 * onLauncherDestory must run to drop these references, recycle the bitmap and release the factory.
 */
package com.android.launcher3.uioverrides.states.blurdrawable

import android.graphics.Bitmap
import android.os.Debug
import androidx.core.view.children
import com.android.launcher.Launcher
import com.android.launcher.wallpaper.LauncherBitmapManager
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusHotseat
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.shortcuts.animations.ShortcutAnimationHelper
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.oplus.basecommon.log.LogUtils
import com.oplus.posteffect.BlurBitmapFactory
import com.oplus.posteffect.BlurParam

object MaterialBlurAnimHelper : StateManager.StateListener<LauncherState> {
    private const val TAG = "MaterialBlurAnimHelper"
    private const val DEBUG_DEPTH = 5

    /**
     * Registration order is kept and equal entries are added once; every broadcast walks it and
     * skips entries whose blurDrawable is null.
     */
    private val mBlurFadeAnimList = ArrayList<OplusBlurProperties>()
    private var mStaticWallpaperBlurBitmap: Bitmap? = null
    var mBlurParam = BlurParam()
    var mLayerblurdrawableForWidget: LayerBlurDrawable? = null
    var mAppWidgetHostView: CustomLauncherAppWidgetHostView? = null
    private var mStaticWallpaperBlurFactory: BlurBitmapFactory? = null
    private var mStaticWallpaperBlurBitmapListener: BlurBitmapFactory.BlurBitmapListener? = null

    /**
     * This does not detach the state listener; unRegisterStateTransitionListener does that
     * separately.
     */
    fun onLauncherDestory() {
        mBlurFadeAnimList.clear()
        clearStaticWallpaperBlurBitmap()
        clearBlurFactoryAndBlurListener()
        mLayerblurdrawableForWidget = null
        mAppWidgetHostView = null
    }

    fun setBlurFactoryAndBlurListener(
        staticWallpaperBlurFactory: BlurBitmapFactory?,
        staticWallpaperBlurBitmapListener: BlurBitmapFactory.BlurBitmapListener?,
    ) {
        // The previous factory loses its listener and is released before the new pair is stored.
        clearBlurFactoryAndBlurListener()
        mStaticWallpaperBlurFactory = staticWallpaperBlurFactory
        mStaticWallpaperBlurBitmapListener = staticWallpaperBlurBitmapListener
    }

    private fun clearBlurFactoryAndBlurListener() {
        // The listener is removed only when both are set, but release runs whenever a factory
        // exists.
        if (
            mStaticWallpaperBlurBitmapListener != null && mStaticWallpaperBlurFactory != null
        ) {
            mStaticWallpaperBlurFactory?.removeBlurBitmapListener(
                mStaticWallpaperBlurBitmapListener!!
            )
        }
        mStaticWallpaperBlurFactory?.release()
        mStaticWallpaperBlurBitmapListener = null
        mStaticWallpaperBlurFactory = null
    }

    fun onStackOpen(open: Boolean, state: LauncherState) {
        for (prop in mBlurFadeAnimList) {
            prop.blurDrawable?.startBlurFadeAnimForStackOpen(open, state)
        }
    }

    /**
     * contains relies on equals, so re-registering an equal prop is ignored.
     */
    fun registerBlurTransitionAnim(prop: OplusBlurProperties) {
        LogUtils.d(TAG, "registerBlurTransitionAnim, prop:$prop")
        if (!mBlurFadeAnimList.contains(prop)) {
            mBlurFadeAnimList.add(prop)
        }
    }

    fun unRegisterBlurTransitionAnim(prop: OplusBlurProperties) {
        LogUtils.d(TAG, "unRegisterBlurTransitionAnim, prop:$prop")
        mBlurFadeAnimList.remove(prop)
    }

    fun blurAnimToAlphaForPageScroll(toAlpha: Float) {
        // Passes the same stiffness and damping as the private overload's defaults.
        blurAnimToAlphaForPageScroll(toAlpha, 300f, 1f)
    }

    private fun blurAnimToAlphaForPageScroll(
        toAlpha: Float,
        stiffness: Float = 300f,
        dampingRatio: Float = 1f,
    ) {
        // With no created launcher, state manager or state, the state alpha counts as 1, so fading
        // in is allowed.
        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
        val stateManager = launcher?.getStateManager()
        val state = stateManager?.getState()
        val currentStateAlpha =
            if (launcher != null && stateManager != null && state != null) {
                LayerBlurDrawable.getBlurAlphaByState(state)
            } else {
                1f
            }
        if (LogUtils.isLoggableDebug()) {
            val listSize = mBlurFadeAnimList.size
            val caller = Debug.getCallers(DEBUG_DEPTH)
            LogUtils.d(
                TAG,
                "blurAnimToAlphaForPageScroll: toAlpha=$toAlpha, currentStateAlpha=$currentStateAlpha, listSize=$listSize, caller=$caller",
            )
        }
        // The current state keeps the blur hidden, so do not fade it in
        if (currentStateAlpha == 0f && toAlpha > 0f) {
            return
        }
        // Fading out still runs when the state alpha is 0; for example toAlpha 0 with state alpha
        // 0 reaches this loop, but toAlpha 0.5 does not.
        for (prop in mBlurFadeAnimList) {
            prop.blurDrawable?.startBlurFadeAnimForPageScroll(toAlpha, stiffness, dampingRatio)
        }
    }

    override fun onStateTransitionStart(toState: LauncherState?) {
        if (LogUtils.isLoggableDebug()) {
            val size = mBlurFadeAnimList.size
            val isRefreshing = LauncherBitmapManager.getInstance().mLauncherBitmapRefreshing
            LogUtils.d(
                TAG,
                "onStateTransitionStart: toState=$toState, mBlurFadeAnimList.size = $size, mLauncherBitmapRefreshing = $isRefreshing",
            )
        }
        // Moving to BACKGROUND_APP leaves every blur as it is.
        if (toState == LauncherState.BACKGROUND_APP) {
            return
        }
        // While launcher bitmaps are refreshing, only a transition to NORMAL goes on to animate.
        if (LauncherBitmapManager.getInstance().mLauncherBitmapRefreshing) {
            if (toState == LauncherState.NORMAL) {
                // do  nothing;
            } else {
                return
            }
        }
        // A global file-manager drag suppresses state-driven fades entirely.
        if (ShortcutAnimationHelper.isFileManagerGlobalDragging()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "onStateTransitionStart: disable BlurFadeAnim during global drag",
                )
            }
            return
        }
        for (prop in mBlurFadeAnimList) {
            prop.blurDrawable?.startBlurFadeAnimForStateChange(toState)
        }
    }

    /**
     * Enabled means a bitmap is stored and it has not been recycled.
     */
    fun isStaticWallpaperBlurBitmapEnable(): Boolean =
        mStaticWallpaperBlurBitmap != null && !mStaticWallpaperBlurBitmap!!.isRecycled

    /**
     * The stored bitmap becomes owned here: clearStaticWallpaperBlurBitmap recycles it, so callers
     * must not draw it after that.
     */
    fun setStaticWallpaperBlurBitmap(bitmap: Bitmap) {
        if (LogUtils.isLoggableDebug()) {
            val caller = Debug.getCallers(10)
            LogUtils.d(
                TAG,
                "setStaticWallpaperBlurBitmap : bitmap = $bitmap, caller = $caller",
            )
        }
        mStaticWallpaperBlurBitmap = bitmap
    }

    fun getStaticWallpaperBlurBitmap(): Bitmap? = mStaticWallpaperBlurBitmap

    fun clearStaticWallpaperBlurBitmap() {
        mStaticWallpaperBlurBitmap?.recycle()
        mStaticWallpaperBlurBitmap = null
    }

    fun registerStateTransitionListener(launcher: Launcher) {
        // addStateListener returns Unit, so the warning runs only when getStateManager returns
        // null.
        launcher.getStateManager()?.addStateListener(this)
            ?: run { LogUtils.w(TAG, "registerBlurTransitionAnim: stateManager is null") }
    }

    fun unRegisterStateTransitionListener(launcher: Launcher) {
        launcher.getStateManager()?.removeStateListener(this)
            ?: run { LogUtils.w(TAG, "unRegisterBlurTransitionAnim: stateManager is null") }
    }

    /**
     * Start snaps every blur to alpha 0 with no animation; end animates back to 1, and only the
     * end branch also touches hotseat folder icons.
     */
    fun onTableRotateAnimStateChange(start: Boolean, oplusHotseat: OplusHotseat?) {
        val toAlpha = if (start) 0f else 1f
        if (LogUtils.isLoggableDebug()) {
            val caller = Debug.getCallers(DEBUG_DEPTH)
            LogUtils.d(
                TAG,
                "onTableRotateAnimStateChange: toAlpha=$toAlpha, oplusHotseat=$oplusHotseat, caller=$caller",
            )
        }

        if (start) {
            for (prop in mBlurFadeAnimList) {
                prop.blurDrawable?.setBlurAlpha(toAlpha)
            }
            // The safe cast makes this a no-op when the hotseat background is null or not a
            // LayerBlurDrawable.
            oplusHotseat?.shortcutsAndWidgets?.background.let {
                (it as? LayerBlurDrawable)?.setBlurAlpha(toAlpha)
            }
        } else {
            for (prop in mBlurFadeAnimList) {
                prop.blurDrawable?.startBlurFadeAnim(toAlpha)
            }
            oplusHotseat?.shortcutsAndWidgets?.background.let {
                (it as? LayerBlurDrawable)?.startBlurFadeAnim(toAlpha)
            }
            // Hotseat folder icon blur fades back to 1 when the rotation ends.
            oplusHotseat?.shortcutsAndWidgets?.children?.forEach {
                // Only FlexibleFolderIcon children are affected, and those without a preview
                // background or blur prop are skipped.
                if (it is FlexibleFolderIcon) {
                    val background = it.previewBackground
                    val blurProp = background?.blurProp
                    blurProp?.blurDrawable?.startBlurFadeAnim(toAlpha)
                }
            }
        }
    }
}
