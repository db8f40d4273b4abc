/*
 * Supplies launcher-specific answers to IconSurfaceManager for the animation of a clicked view: a
 * snapshot bitmap for cards and widgets, an integer key for the view, and whether the async
 * transition may be used. getViewIdFromView joins a leading category number and identifying fields
 * with "#" and returns the hashCode of that string, so the same inputs always give the same key.
 * The classification helpers read the view's tag through safe casts, so a tag of another type
 * makes a check false rather than throwing.
 */
package com.android.launcher3.anim.iconsurfacemanager

import android.appwidget.AppWidgetHostView
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

import com.android.common.util.AppFeatureUtils
import com.android.common.util.WidgetUtils
import com.android.launcher.Launcher
import com.android.launcher3.anim.OplusBaseAppTransitionHelper
import com.android.launcher3.card.CommonCardView
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.folder.big.BigFolderItemIcon
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.popup.SystemShortcut
import com.android.launcher3.shortcuts.DeepShortcutView
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.android.launcher3.widget.LauncherAppWidgetProviderInfo
import com.android.quickstep.views.TaskView
import kotlin.math.max

class IconSurfaceManagerExt : IconSurfaceManager() {

    private val TAG = "IconSurfaceManagerExt"

    private val HIDDEN_WORKSPACE_GET_VIEW_ID = 4
    private val LAUNCHER_CARD_GET_VIEW_ID = 1
    /**
     * Separates the fields of the key string built in getViewIdFromView, e.g. "1#123#7".
     */
    private val GET_VIEW_ID_DELIMITER = "#"
    private val DOCKER_EXPAND_GET_VIEW_ID = 5
    private val TRANSLCENT_CLASSNAME = "com.coloros.childrenspace.view.ChildrenShortCutActivity"
    private val BIG_FOLDER_GET_VIEW_ID = 3
    private val HOT_GAMES_RECOMMEND_CLASSNAME = "com.oplus.game.empowerment.folder.gamelist.GameListActivity"
    private val ALL_APPS_GET_VIEW_ID = 2

    private fun isAppClone(clickedView: View): Boolean {
        if (clickedView.tag is ItemInfoWithIcon) {
            val iconInfo: ItemInfoWithIcon = clickedView.tag as ItemInfoWithIcon
            val flags: Int? = iconInfo.bitmap?.flags
            // bit 4 marks a cloned app icon
            if (flags != null && (flags.toInt() and 4) != 0) {
                return true
            }
        }
        return false
    }

    private fun isAppWidget(clickedView: View): Boolean {
        if (clickedView.tag is ItemInfo) {
            val info: ItemInfo = clickedView.tag as ItemInfo
            if (info.itemType == 5) return true
        }
        return false
    }

    /**
     * True when the tag's itemType is 1 or 6; false for a non-ItemInfo tag.
     */
    private fun isDeepShortCutView(clickedView: View): Boolean {
        val info = clickedView.getTag() as? ItemInfo
        return info?.itemType == 1 || (clickedView.getTag() as? ItemInfo)?.itemType == 6
    }

    private fun isDeepShortcutViewGroup(clickedView: View): Boolean {
        return clickedView is DeepShortcutView
    }

    private fun isHotSeatExpand(clickedView: View): Boolean {
        val info = clickedView.getTag() as? ItemInfo
        return info?.itemType == 202
    }

    /**
     * The game-list class name counts only for views passing isDeepShortCutView, while the other
     * class name counts for any view; a null class name never matches.
     */
    private fun isSpecialScene(clickedView: View): Boolean {
        if (isDeepShortCutView(clickedView)) {
            val realClassName = (clickedView.getTag() as? ItemInfo)?.getTargetComponent()?.className
            if (HOT_GAMES_RECOMMEND_CLASSNAME.equals(realClassName)) return true
        }
        val realClassName = (clickedView.getTag() as? ItemInfo)?.getTargetComponent()?.className
        return TRANSLCENT_CLASSNAME.equals(realClassName)
    }

    private fun isSystemShortcut(clickedView: View): Boolean {
        return clickedView.getTag() is SystemShortcut<*>
    }

    private fun isTabletCardView(clickedView: View): Boolean {
        return AppFeatureUtils.isTablet() && clickedView is LauncherCardView
    }

    private fun isUSCard(clickedView: View): Boolean {
        val info = clickedView.getTag() as? LauncherCardInfo
        val hostId = info?.mHostId
        return hostId == 3 || hostId == 2
    }

    /**
     * Returns null when there is no usable snapshot, which includes a view that is neither a card
     * nor an AppWidgetHostView.
     */
    override fun getLauncherCardBitmap(clickedView: View?): Bitmap? {
        var bitmap: Bitmap? = null
        // Cards with hostId 2 or 3 return null for category 100 and otherwise fall through to the
        // widget path below; all other cards return a CommonCardView screenshot, or null if the
        // view is not one.
        if (clickedView?.getTag() is LauncherCardInfo) {
            val info = clickedView.getTag() as? LauncherCardInfo
            val hostId = info?.mHostId
            val dataType = (clickedView.getTag() as? LauncherCardInfo)?.mCategory
            if (hostId == 3 || hostId == 2) {
                if (dataType == 100) return null
            } else {
                bitmap = (clickedView as? CommonCardView)?.getViewScreenshot(false, false)
                return bitmap
            }
        }
        // Widgets that WidgetUtils reports as disabled get no bitmap.
        if (clickedView is AppWidgetHostView) {
            if (WidgetUtils.isWidgetDisable1px((clickedView.getAppWidgetInfo() as? LauncherAppWidgetProviderInfo)?.getComponent())) {
                return null
            }
            // Screen size caps the bitmap; with no launcher activity both caps fall back to 1,
            // giving a 1x1 bitmap.
            val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
            var viewWidth = launcher?.deviceProfile?.config()?.widthPx ?: 1
            var viewHeight = launcher?.deviceProfile?.config()?.heightPx ?: 1
            val isCustomAppWidgetHostView = clickedView is CustomLauncherAppWidgetHostView
            // Each side is clamped to the range 1 to the screen size, e.g. a 1500 px wide view on
            // a 1080 px screen gives 1080 and a not yet laid out view gives 1, so createBitmap
            // never gets a zero size.
            viewWidth = if (isCustomAppWidgetHostView) {
                max(1, (clickedView as CustomLauncherAppWidgetHostView).getWidgetView().getWidth()).coerceAtMost(viewWidth)
            } else {
                max(1, clickedView.getWidth()).coerceAtMost(viewWidth)
            }
            viewHeight = if (isCustomAppWidgetHostView) {
                max(1, (clickedView as CustomLauncherAppWidgetHostView).getWidgetView().getHeight()).coerceAtMost(viewHeight)
            } else {
                max(1, clickedView.getHeight()).coerceAtMost(viewHeight)
            }
            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Custom hosts draw their inner widget view rather than the host, then
            // reSetWidgetViewScale is called straight after drawing.
            if (isCustomAppWidgetHostView) {
                (clickedView as CustomLauncherAppWidgetHostView).getWidgetView().draw(canvas)
                (clickedView as? CustomLauncherAppWidgetHostView)?.reSetWidgetViewScale()
            } else {
                clickedView.draw(canvas)
            }
            // The capture is rescaled to the widget's real size, and only when both reported sides
            // are positive.
            if (isCustomAppWidgetHostView) {
                val width = (clickedView as CustomLauncherAppWidgetHostView).getWidgetViewRealWidth()
                val height = clickedView.getWidgetViewRealHeight()
                if (width > 0 && height > 0) bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
            }
        }
        return bitmap
    }

    /**
     * Returns -1 when no key can be formed; a TaskView returns its task id unhashed.
     */
    override fun getViewIdFromView(clickedView: View?): Int {
        val stringBuilder = StringBuilder()
        // Card keys start with 1: hostId 2 or 3 adds the view's identity hash, hostId 4 also adds
        // the card type (-1 if absent), and other hosts add the ItemInfo viewId.
        if (clickedView?.getTag() is LauncherCardInfo) {
            stringBuilder.append(LAUNCHER_CARD_GET_VIEW_ID)
            val info = clickedView.getTag() as? LauncherCardInfo
            val hostId = info?.mHostId
            if (hostId == 3 || hostId == 2) {
                stringBuilder.append(GET_VIEW_ID_DELIMITER).append(clickedView.hashCode())
            } else if (hostId == 4) {
                stringBuilder.append(GET_VIEW_ID_DELIMITER).append(clickedView.hashCode())
                    .append(GET_VIEW_ID_DELIMITER)
                    .append((clickedView.getTag() as? LauncherCardInfo)?.mCardType ?: -1)
            } else {
                val itemInfo = clickedView.getTag() as? ItemInfo ?: return -1
                stringBuilder.append(GET_VIEW_ID_DELIMITER).append(itemInfo.viewId)
            }
            return stringBuilder.toString().hashCode()
        } else if ((clickedView?.getTag() as? ItemInfo)?.container == -104) {
            var keyCode = 0
            if ((clickedView?.getTag() as? ItemInfo)?.targetComponent != null) keyCode = (clickedView?.getTag() as? ItemInfo)?.targetComponent?.hashCode() ?: -1
            if (keyCode == 0) return -1
            val user = (clickedView?.getTag() as? ItemInfo)?.user ?: return -1
            val userId = user.identifier.hashCode()
            stringBuilder.append("2").append(GET_VIEW_ID_DELIMITER)
                .append(keyCode).append(GET_VIEW_ID_DELIMITER)
                .append(userId)
            return stringBuilder.toString().hashCode()
        } else if (clickedView is BigFolderItemIcon) {
            var folderViewId = clickedView.getTag()?.let { (it as? ItemInfo)?.viewId } ?: -1
            val folderContainer = clickedView.getTag()?.let { (it as? ItemInfo)?.container } ?: -1
            var componentKey = -1
            if (clickedView.getTag()?.let { (it as? ItemInfo)?.getTargetComponent() } != null) {
                componentKey = clickedView.getTag()?.let { (it as? ItemInfo)?.getTargetComponent() }.hashCode()
            }
            var keyCode = 0
            // The first call stores the component hash in lastcomponentname; if a later call sees
            // a different component, the stored value is used, so the key stays as first seen.
            if (clickedView.lastcomponentname == 0) {
                clickedView.lastcomponentname = clickedView.getTag()?.let { (it as? ItemInfo)?.getTargetComponent() }.hashCode()
            } else if (clickedView.getTag()?.let { (it as? ItemInfo)?.getTargetComponent() }.hashCode() != clickedView.lastcomponentname) {
                componentKey = clickedView.lastcomponentname
            }
            // The title hash is used only when componentKey ends up 0; a missing component leaves
            // it -1, which is used as is.
            if (componentKey != 0) {
                keyCode = componentKey
            } else if (clickedView.getTag()?.let { (it as? ItemInfo)?.title } != null) {
                keyCode = clickedView.getTag()?.let { (it as? ItemInfo)?.title }.hashCode()
            }
            stringBuilder.append(BIG_FOLDER_GET_VIEW_ID).append(GET_VIEW_ID_DELIMITER).append(folderViewId)
                .append(GET_VIEW_ID_DELIMITER)
                .append(folderContainer)
                .append(GET_VIEW_ID_DELIMITER)
                .append(keyCode)
            return stringBuilder.toString().hashCode()
        } else if ((clickedView?.getTag() as? WorkspaceItemInfo)?.mIsHiddenWorkSpaceItem == true) {
            var keyCode = 0
            if ((clickedView?.getTag() as? ItemInfo)?.targetComponent != null) keyCode = (clickedView?.getTag() as? ItemInfo)?.targetComponent?.hashCode() ?: -1
            if (keyCode == 0) return -1
            val user = (clickedView?.getTag() as? ItemInfo)?.user ?: return -1
            val userId = user.identifier.hashCode()
            stringBuilder.append(HIDDEN_WORKSPACE_GET_VIEW_ID)
                .append(GET_VIEW_ID_DELIMITER).append(keyCode)
                .append(GET_VIEW_ID_DELIMITER).append(userId)
            return stringBuilder.toString().hashCode()
        } else if ((clickedView?.getTag() as? ItemInfo)?.itemType == 202) {
            val keyCode = (clickedView?.getTag() as? ItemInfo)?.getTargetComponent()?.hashCode() ?: return -1
            val userHandler = (clickedView?.getTag() as? ItemInfo)?.user ?: return -1
            val userId = userHandler.identifier.hashCode()
            val stateViewId = 5
            stringBuilder.append(stateViewId)
                .append(GET_VIEW_ID_DELIMITER).append("202")
                .append(GET_VIEW_ID_DELIMITER).append(keyCode)
                .append(GET_VIEW_ID_DELIMITER).append(userId)
            return stringBuilder.toString().hashCode()
        } else if(clickedView is TaskView){
            var id = clickedView.getTask()?.id ?: -1
            return id
        } else {
            // Any other view with an ItemInfo tag keys as "0#viewId", and a null view or a tag of
            // another type returns -1.
            val itemInfo: ItemInfo = clickedView?.getTag() as? ItemInfo ?: return -1
            if (itemInfo != null) {
                stringBuilder.append("0").append(GET_VIEW_ID_DELIMITER).append(itemInfo.viewId)
            }
            return stringBuilder.toString().hashCode()
        }
    }

    /**
     * Async is allowed only when the helper reports support and the view is not a system shortcut,
     * a DeepShortcutView or a special scene from isSpecialScene.
     */
    override fun isViewSupportAsync(view: View?): Boolean {
        return view != null && OplusBaseAppTransitionHelper.supportAsyncTransition()
                && !isSystemShortcut(view)
                && !isDeepShortcutViewGroup(view)
                && !isSpecialScene(view)
    }

    companion object {
        private const val DEFAULT_GET_VIEW_ID = 0
    }
}
