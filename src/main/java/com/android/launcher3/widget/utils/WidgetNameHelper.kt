/*
 * Formats the text label of a launcher widget host view. The constructor styles the given label
 * once from the activity's device profile, hiding it when SizeSpacingConfig reports names shown in
 * the background, and empties it. Later calls go through hostView.widgetName to resize and
 * position it, set its alpha, and show a filtered title that can be copied into an ItemInfo.
 */
package com.android.launcher3.widget.utils

import android.os.Debug
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout

import com.android.launcher3.BaseActivity
import com.android.launcher3.DeviceProfile
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.folder.big.SizeSpacingConfig
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.views.ActivityContext
import com.android.launcher3.widget.BaseLauncherAppWidgetHostView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.shouldPrintAlphaLog

class WidgetNameHelper(
    val hostView: BaseLauncherAppWidgetHostView,
    private val widgetName: OplusBubbleTextView
) {
    companion object {
        private const val TAG = "WidgetNameHelper"
    }

    init {
        val activity = ActivityContext.lookupContextNoThrow(hostView.context) as BaseActivity
        val mDp = activity.deviceProfile
        widgetName.mOPlusBtvExtV2.setTitleShadowEnable(true)
        if (SizeSpacingConfig.shouldShowFolderNameInBackground()) {
            widgetName.visibility = View.GONE
        }
        if (mDp != null) {
            widgetName.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                mDp.icon().iconTextSizePx.toFloat()
            )
        }
        // The text is forced visible but emptied; a real title arrives only through updateTitle.
        widgetName.setTextVisibility(true)
        widgetName.setForceDarkAllowed(false)
        widgetName.text = ""
    }

    fun getTextAlpha(): Float {
        return hostView.widgetName.alpha
    }

    // 去除标签中汉字间的空白、尺寸、序号前缀、括号内容及汉字后的"-"后缀
    fun labelFilter(label: String): String {
        var newLabel = label
        // One pass removes spaces between two CJK characters, sizes like 4x2 or 4×2, a leading
        // number followed by . x * or -, a parenthesised word, and everything from a dash after a
        // CJK character onward; "1.时钟 - 大" becomes "时钟".
        newLabel =
            newLabel.replace("((?<=[\\u4e00-\\u9fa5])\\s*(?=[\\u4e00-\\u9fa5]))|(\\d+[Xx×*]\\d+)|(^\\d+[.x*-])|(\\(\\w+\\))|((?<=[\\u4e00-\\u9fa5])\\s*-.*)".toRegex(), "")
        return newLabel
    }

    fun measureWidgetName() {
        val activity = ActivityContext.lookupContextNoThrow(hostView.context) as BaseActivity
        val mDp = activity.deviceProfile
        // Without a device profile the label keeps its current padding and size.
        if (mDp == null) return
        widgetName.setPadding(
            widgetName.paddingLeft,
            mDp.areaIcon().areaIconNamePaddingTop,
            widgetName.paddingRight,
            widgetName.paddingBottom
        )
        val labelHeight = mDp.areaIcon().areaIconNameHeight
        val lp = widgetName.layoutParams as? FrameLayout.LayoutParams
        lp?.let {
            it.height = labelHeight
            // The negative margin lets the label reach down by the background's bottom padding.
            it.bottomMargin = -mDp.areaIcon().areaIconSizeConfig.mBgPaddingBottom
        }
            ?: run {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "measureWidgetName widgetName= $widgetName, widgetName.layoutParams= ${widgetName.layoutParams}"
                    )
                }
            }
    }

    fun updateTextAlpha(alpha: Float) {
        // Logs with ten caller frames only when shouldPrintAlphaLog judges the new and current
        // alpha worth reporting.
        if (shouldPrintAlphaLog(alpha, getTextAlpha())) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "updateTextAlpha alpha:${alpha}, Callers: ${Debug.getCallers(10)}")
            }
        }
        hostView.widgetName.alpha = alpha
    }

    fun updateTextSize(activity: ActivityContext) {
        val mDp: DeviceProfile? = activity.getDeviceProfile()
        if (mDp != null) {
            hostView.widgetName.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                mDp.icon().iconTextSizePx.toFloat()
            )
        }
    }

    fun updateTitle(info: LauncherAppWidgetInfo, itemInfo: ItemInfo?) {
        val title = info.title
        updateTitle(title.toString(), itemInfo)
    }

    fun updateTitle(title: String?, itemInfo: ItemInfo?) {
        if (title != null) {
            var newTitle = labelFilter(title)
            // If filtering strips everything, the unfiltered title is shown instead.
            if (newTitle.isEmpty()) {
                newTitle = title
            }
            hostView.widgetName.text = newTitle
            if (itemInfo != null) {
                //内嵌Widget更新
                itemInfo.title = hostView.widgetName.text
            }
        }
    }

}
