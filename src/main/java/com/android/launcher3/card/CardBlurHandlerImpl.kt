/*
 * Implements the seedling SDK's CardBlurHandler by forwarding each request to the
 * CardBackgroundBlurManager of the running Launcher. A blur request tags the view with a card
 * marker and the big folder or card corner radius. It then posts applyBlurRequest to link the view
 * to its card container and asks the manager for a card-type blur. An unblur request removes the
 * view's background through the manager.
 */
package com.android.launcher3.card

import android.view.View
import com.android.common.util.DebugLogUtils
import com.android.common.util.IconUtils
import com.android.launcher.Launcher
import com.android.launcher.layout.WrapCardViewContainer
import com.android.launcher3.R
import com.android.launcher3.card.CardBackgroundBlurManager.Companion.TAG
import com.android.launcher3.uioverrides.states.blurdrawable.LayerBlurDrawable
import com.oplus.basecommon.log.LogUtils
import com.oplus.seedling.sdk.CardBlurHandler

class CardBlurHandlerImpl : CardBlurHandler {
    /**
     * Returns false when no Launcher activity exists or it has no blur manager; otherwise returns
     * the manager's result, which is true for deferred blurs.
     */
    override fun onRequestBlur(
        targetView: View,
        needBlur: Boolean,
        extras: Map<String, Any?>
    ): Boolean {
        LogUtils.toFile(TAG, "onRequestBlur: needBlur=$needBlur, targetView=$targetView")
        val launcher =
            com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
        if (launcher != null) {
            val iCardBlurManager: CardBackgroundBlurManager? = launcher.getCardBlurManager()
            if (iCardBlurManager != null) {
                LogUtils.i(TAG, "onRequestBlur: needBlur=$needBlur, targetView=$targetView")
                val result: Boolean
                if (needBlur) {
                    // Because it is posted, the link step runs after this call returns, once
                    // createBlurForView below has had its chance to set the view's background.
                    targetView.post { applyBlurRequest(targetView) }
                    // The radius is truncated to a whole pixel before being stored as a Float,
                    // e.g. 27.6 becomes 27.0; Float is the type createBlurBackground casts the tag
                    // to.
                    val radius: Int = IconUtils.getBigFolderOrCardRadius(
                        launcher, launcher.getDeviceProfile().icon()
                            .iconSizePx
                    ).toInt()
                    targetView.setTag(R.id.key_card_view_background_view, true)
                    // Both tags must be set before createBlurForView, because its blur and
                    // placeholder paths read the radius tag.
                    targetView.setTag(R.id.key_blur_view_radius, radius.toFloat())

                    // card blur type
                    result = iCardBlurManager.createBlurForView(
                        targetView, extras,
                        5
                    )
                } else {
                    result = iCardBlurManager.removeBlurView(targetView)
                }

                return result
            }
        }
        LogUtils.e(TAG, "onRequestBlur error, Launcher is null!")
        return false
    }

    companion object {
        /**
         * Tags the enclosing card container with the blurred view. For cards whose parent is a
         * WrapCardViewContainer, it also hides the temporary texture stroke on a LayerBlurDrawable
         * background. When no container is found it only logs.
         */
        private fun applyBlurRequest(targetView: View) {
            val cardView = LauncherCardUtil.getCardContainerOfSmartView(targetView, 0)
            if (cardView == null) {
                DebugLogUtils.logWithView(
                    targetView, ("onRequestBlur: cannot find card view for targetView="),
                    TAG
                )
            }
            if (cardView != null) {
                cardView.setTag(R.id.key_card_view_background_view, targetView)
                val parent = cardView.getParent()
                if (parent is WrapCardViewContainer) {
                    val background = targetView.getBackground()
                    if (background is LayerBlurDrawable) {
                        background.setTempShowOrHideTextureStroke(false)
                    }
                }
            }
        }
    }
}
