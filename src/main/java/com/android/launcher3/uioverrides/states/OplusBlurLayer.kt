/*
 * Adds a child effect layer under a given parent SurfaceControl to draw a background blur, and
 * removes it again. show() builds the layer lazily and reuses it until hide() removes it and
 * clears the reference, so a show after hide builds a new layer. show moves the blur from the
 * parent onto the child layer, and hide can restore a radius on the parent.
 */
package com.android.launcher3.uioverrides.states

import android.annotation.SuppressLint
import android.view.SurfaceControl
import com.android.common.debug.LogUtils
import com.android.launcher3.Launcher

/**
 * 在父层[SurfaceControl]下添加一个效果层，用于显示背景模糊。
 *
 * @see SurfaceControl
 */
@SuppressLint("NewApi")
class OplusBlurLayer {

    companion object {
        private const val TAG = "OplusBlurLayer"

        private const val NAME = "OplusLauncherBlurLayer"
        private const val CALLSITE = "OplusLauncher.Blur"
    }

    /**
     * Built by show, set back to null by hide, and reused by any show in between.
     */
    private var blurLayer: SurfaceControl? = null

    /**
     * Reports false both when no layer exists and when the layer has been released.
     */
    fun isShowing() = blurLayer?.isValid ?: false

    /**
     * @param zOrder 层级，相对于[parent]，
     */
    fun show(launcher: Launcher, parent: SurfaceControl?, blurRadius: Int, zOrder: Int) {
        // A null or invalid parent does nothing and builds no layer.
        if (parent?.isValid != true) {
            return
        }

        // The parent is used only when the layer is built, so later calls with another parent
        // leave the layer under the first one.
        if (blurLayer == null) {
            blurLayer = SurfaceControl.Builder()
                .setName(NAME)
                .setParent(parent)
                .setEffectLayer()
                .setCallsite(CALLSITE).build()
        }

        // 不能正常获取到，简单处理
        if (blurLayer?.isValid != true) {
            return
        }

        LogUtils.d(TAG, "show(), parentLayer=$parent, blurLayer=$blurLayer, blurRadius=$blurRadius, zOrder=$zOrder")

        // The parent's own radius is set to 0 so that only the effect layer blurs, stacked at
        // zOrder relative to the parent.
        val t: SurfaceControl.Transaction = SurfaceControl.Transaction()
            .setBackgroundBlurRadius(blurLayer, blurRadius)
            .setBackgroundBlurRadius(parent, 0)
            .setLayer(blurLayer, zOrder)
            .show(blurLayer)

        // The transaction is tied to the next draw of the launcher's root view when it has a root
        // surface control, and is applied at once otherwise.
        launcher.rootView.rootSurfaceControl?.applyTransactionOnDraw(t)
            ?: t.apply()
    }

    /**
     * **Note.** 当隐藏时，会把[parent]模糊层与透明度恢复
     * @param blurRadius 模糊半径，若为负数，则忽略设置.
     */
    fun hide(launcher: Launcher, parent: SurfaceControl?, blurRadius: Int) {
        LogUtils.d(TAG, "hide(), parentLayer: ${parent} ${parent?.isValid}, blurLayer: ${blurLayer} ${blurLayer?.isValid}, blurRadius=${blurRadius}")

        val t: SurfaceControl.Transaction = SurfaceControl.Transaction()
        if (parent?.isValid == true) {
            t.setOpaque(parent, false)
            // A negative radius, for example -1, leaves the parent's current blur untouched.
            if (blurRadius >= 0) {
                t.setBackgroundBlurRadius(parent, blurRadius)
            }
        }

        if (blurLayer?.isValid == true) {
            t.remove(blurLayer)
        }

        // Applied at once, unlike show, which waits for the next draw.
        t.apply()

        // Cleared even when the layer was already invalid, so the next show always builds a fresh
        // layer.
        blurLayer = null
    }

}
