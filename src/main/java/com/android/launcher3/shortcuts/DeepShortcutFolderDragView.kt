/*
 * Shows up to three choices in a popup for converting a long-pressed folder to a big-folder size.
 * The choices are indexed 0 to 2, and each index is paired with an option flag: 8, 16 or 32.
 * setLongPressView reads the folder's current size. applySystemShortcut stores the shortcut, tints
 * the choices and wires their clicks. A click that picks a different size asks FolderManager to
 * convert the folder once the popup container has closed. Both setup calls should come before the
 * first click, because the click handler reads mCurSize and mSystemShortcut.
 */
package com.android.launcher3.shortcuts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.android.launcher.Launcher
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.R
import com.android.launcher3.WorkspaceHelper
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.folder.big.FolderManager
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.popup.OplusBaseSystemShortcut
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.popup.SystemShortcut
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.oplus.basecommon.log.LogUtils
import kotlin.jvm.internal.Ref

class DeepShortcutFolderDragView : LinearLayout {
    /**
     * These views are indexed by size type, and onFinishInflate fills them from the layout.
     */
    private val mIconViews = arrayOfNulls<View>(TYPE_COUNT)
    private var mLongPressView: View? = null
    private var mSystemShortcut: SystemShortcut<*>? = null
    /**
     * This stays at -1 until setLongPressView finds a FolderInfo, so a click never matches it
     * before then.
     */
    private var mCurSize = -1

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    )

    fun applySystemShortcut(systemShortcut: SystemShortcut<*>) {
        LogUtils.d(TAG, "applySystemShortcut systemShortcut:$systemShortcut")
        mSystemShortcut = systemShortcut
        // Only a big-folder conversion shortcut gets tints and click listeners. Any other shortcut
        // is stored, but its choices stay inert.
        if (systemShortcut is OplusBaseSystemShortcut.BigFolderConvert) {
            val color = resources.getColor(R.color.item_transform_style_color)
            for (i in 0 until TYPE_COUNT) {
                mIconViews[i]?.background?.setTint(color)
                mIconViews[i]?.setOnClickListener(mOnClickListener)
            }
            // curSize is used directly as an array index, so it must lie between 0 and 2.
            val curSelectView = mIconViews[systemShortcut.curSize]
            curSelectView?.background?.setTint(
                COUIContextUtil.b(
                    mContext,
                    R.attr.couiColorContainerTheme,
                    0
                )
            )
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mIconViews[0] = findViewById(R.id.folder_icon)
        mIconViews[1] = findViewById(R.id.folder_icon2)
        mIconViews[2] = findViewById(R.id.folder_icon3)
        // Tags count only the views that were found. If folder_icon2 is missing, folder_icon3 gets
        // tag 1.
        var i = 0
        mIconViews.forEach { icon ->
            if (icon != null) {
                icon.tag = i
                i++
            }
        }
    }

    fun setLongPressView(longPressView: View?) {
        mLongPressView = longPressView
        if (longPressView is FlexibleFolderIcon) {
            val folderInfo = longPressView.tag as? FolderInfo
            folderInfo?.let {
                // Option flags 8, 16 and 32 match the icon indexes 0, 1 and 2
                mCurSize = if (it.hasOption(8)) {
                    0
                } else if (it.hasOption(16)) {
                    1
                } else if (it.hasOption(32)) {
                    2
                } else {
                    0
                }
            }
        }
    }

    private val mOnClickListener = View.OnClickListener { view ->
        val tag = view.tag
        LogUtils.d(TAG, "onclick view:$view tag:$tag")
        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        if (launcher == null || LauncherSettingsUtils.checkLauncherLockedAndToast(launcher)) {
            return@OnClickListener
        }
        view.background.setTint(
            COUIContextUtil.b(
                mContext,
                R.attr.couiColorContainerTheme,
                0
            )
        )
        val lpIcon = view.parent
        if (lpIcon is View) {
            LauncherCardUtil.clipCardView(
                lpIcon,
                mContext.applicationContext.resources.getDimensionPixelSize(
                    R.dimen.popup_card_drag_press_background_radius
                ).toFloat(),
                false,
                true
            )
            lpIcon.isSelected = true
            val viewTag = view.tag
            val index = if (viewTag is Int) viewTag else return@OnClickListener
            // Picking the size the folder already has clears the selection and returns before any
            // conversion or popup closing.
            if (index == mCurSize) {
                lpIcon.isSelected = false
                return@OnClickListener
            }
        }
        // With no stored shortcut, the choice is tinted and selected but nothing is converted.
        if (mSystemShortcut == null) return@OnClickListener

        val workspace = launcher.workspace
        // The folder is looked up again on the workspace by the shortcut's item id. If the result
        // is not a FlexibleFolderIcon, no conversion happens, but open views still close below.
        val targetView =
            WorkspaceHelper.getHomescreenIconByItemId(workspace, mSystemShortcut!!.itemInfo.id)
        if (targetView is FlexibleFolderIcon) {
            // A tag outside 0 to 2 leaves the flag at 0, and that 0 is passed to convertBigFolder.
            val bigFolderType = Ref.IntRef()
            when (view.tag) {
                0 -> bigFolderType.element = 8
                1 -> bigFolderType.element = 16
                2 -> bigFolderType.element = 32
            }
            LogUtils.d(TAG, "bigFolderType:${bigFolderType.element}")
            // The conversion runs only after the popup container has closed.
            OplusPopupContainerWithArrow.closeOpenContainerAfter(launcher) {
                FolderManager.convertBigFolder(targetView, bigFolderType.element)
            }
        }
        // This runs on every click that gets this far, whether or not a conversion was scheduled.
        AbstractFloatingView.closeOpenViews(
            launcher,
            true,
            33554432
        )
    }

    companion object {
        private const val TAG = "DeepShortFolderDragView"
        private const val TYPE_COUNT = 3
    }
}
