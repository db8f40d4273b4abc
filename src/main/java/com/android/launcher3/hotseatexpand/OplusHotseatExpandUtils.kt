/*
 * Helps manage a hotseat that can hold normal items, a divider (item type 201) and expand items
 * (type 202), working from two sources: the background data model's workspace items and the live
 * child views of the hotseat's ShortcutAndWidgetContainer. Query helpers filter by container -101
 * and item type and sort by cellX. expandStateErrorCheck compares where normal items, the divider
 * and expand items sit and forces a model reload when their order is wrong.
 * startExpandStateErrorCheck delays that check on the main handler through one shared Runnable, so
 * repeated requests run it once. Other helpers handle expand-item clicks, click broadcasts,
 * clone-app package suffixes, and visibility and count queries.
 */
package com.android.launcher3.hotseatexpand

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.ServiceManager
import android.text.TextUtils
import android.view.View
import android.view.ViewParent

import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.debug.LogUtils
import com.android.common.util.AppFeatureUtils
import com.android.common.util.OplusFoldStateHelper
import com.android.common.util.ScreenUtils
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.logging.FileLog
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.util.Executors
import com.android.quickstep.views.OplusRecentsViewImpl

import java.util.Comparator

import kotlin.jvm.JvmStatic


object OplusHotseatExpandUtils {
    private const val TAG = "ExpandUtils"
    /**
     * Hotseat items whose user identifier equals this value get CLONE_APP_PKG_SUFFIX added in
     * getHotseatNormalItemPackages, and getRealPkgName strips it again.
     */
    const val CLONE_APP_USERID = 999
    const val CLONE_APP_PKG_SUFFIX = "_999"

    private const val ACTION_DOCKER_EXPAND_ITEM_CLICK = "launcher_docker_expend_item_click"
    private const val EXPAND_ITEM_CLICK_PKG_KEY = "click_pkg"

    /**
     * Delay in milliseconds before a check queued by startExpandStateErrorCheck runs.
     */
    private const val EXPAND_STATE_ERROR_CHECK_DELAY = 100L

    /**
     * One shared instance so removeCallbacks can cancel a pending run; it passes false, so a
     * delayed check never does the folded-screen reload.
     */
    private var expandStateErrorCheckRunnable = Runnable {
        expandStateErrorCheck(false)
    }

    @JvmStatic
    fun getBgDataHotseatExpandItems(launcher: Launcher): ArrayList<ItemInfo> {
        val dataItems = launcher.model.mBgDataModel.workspaceItems
        // -101: hotseat容器, 202: expand item
        val findItems = dataItems.filter {
            (it.container == -101) && (it.itemType == 202)
        }.toCollection(ArrayList())

        if(findItems.isNotEmpty()){
            findItems.sortWith(CellXPositionComparator())
        }
        return findItems
    }

    @JvmStatic
    fun getBgDataHotseatExpandAndDividerItems(launcher: Launcher): ArrayList<ItemInfo> {
        val dataItems = launcher.model.mBgDataModel.workspaceItems
        // 202: expand item, 201: divider
        val findItems = dataItems.filter {
            (it.container == -101) && (it.itemType == 202 || it.itemType == 201)
        }.toCollection(ArrayList())

        if(findItems.isNotEmpty()){
            findItems.sortWith(CellXPositionComparator())
        }
        return findItems
    }

    @JvmStatic
    fun checkFoldedScreenExpandErrorState(launcher: Launcher?): Boolean {
        LogUtils.d("Hotseat_expand", TAG, "checkFoldedScreenExpandErrorState")
        val hotseatContainer = launcher?.hotseat?.mShortcutsAndWidgets
            ?: return false

        var hasExpandItem = false
        for (i in 0 until hotseatContainer.childCount) {
            val child = hotseatContainer.getChildAt(i)
            val tag = child.tag
            if(tag != null && tag is ItemInfo){
                val itemType = tag.itemType
                if(itemType == 201 || itemType == 202){
                    //折叠屏外屏存在expandItem或divider时强制重新加载
                    launcher!!.model.forceReload()
                    FileLog.d("Hotseat_expand", "checkFoldedScreenExpandErrorState,folded screen has expand item:"+tag+",force reload!")
                    hasExpandItem = true
                    // Stopping at the first match keeps forceReload to one call per scan.
                    break
                }
            }
        }
        if(hasExpandItem){
            return true
        }
        return false
    }

    @JvmStatic
    fun expandStateErrorCheck(isFoldedScreenCheck: Boolean):Boolean{
        if(!FeatureOption.sIsSupportDockerExpandDevice){
            return false
        }
        // Cancels any queued delayed run, so a direct call replaces a pending one and the check is
        // not repeated right after.
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(expandStateErrorCheckRunnable)
        val launcher = LauncherAppState.getInstanceNoCreate()?.model?.launcher ?: return false
        if(ScreenUtils.isFoldScreenFolded()){
            if(isFoldedScreenCheck){
                if(checkFoldedScreenExpandErrorState(launcher)){
                    return true
                }
            }
            LogUtils.d("Hotseat_expand", TAG, "expandStateErrorCheck,screen folded no need check")
            return false
        }
        // Positions are unreliable while the workspace loads or while the data manager has updates
        // turned off, so the check is skipped.
        if(launcher.isWorkspaceLoading || !OplusHotseatExpandDataManager.enableUpdateExpandFlag){
            LogUtils.d("Hotseat_expand", TAG, "expandStateErrorCheck,isWorkspaceLoading no need check,"
                    +",isWorkspaceLoading:"+launcher.isWorkspaceLoading
                    +",enableUpdateExpandFlag:"+OplusHotseatExpandDataManager.enableUpdateExpandFlag
            )
            return false
        }
        val hotseatContainer = launcher.hotseat?.mShortcutsAndWidgets
            ?: return false

        val childCount = hotseatContainer.childCount
        LogUtils.d("Hotseat_expand", TAG, "expandStateErrorCheck,childCount:$childCount")
        if (childCount == 0) {
            return false
        }
        // maxNormalCellX reads no cellX: it starts at -1 and goes up once per normal child, so it
        // ends as the normal count minus one. Three normal children give 2. MIN_VALUE and
        // MAX_VALUE stand for "no divider" and "no expand item".
        var maxNormalCellX = -1
        var dividerCellX = Int.MIN_VALUE
        var minExpandCellX = Int.MAX_VALUE
        // 获取normal item最大的x和divider的x
        for (i in 0 until childCount) {
            val child = hotseatContainer.getChildAt(i)
            val hotseatItemInfo = child?.tag
            if (hotseatItemInfo != null && (hotseatItemInfo is ItemInfo)) {
                when (hotseatItemInfo.itemType) {
                    // divider
                    201 -> {
                        // With more than one divider child, the one seen last overwrites the
                        // earlier value.
                        dividerCellX = hotseatItemInfo.cellX
                    }
                    // expand item
                    202 -> {
                        val cellX = hotseatItemInfo.cellX
                        if (cellX < minExpandCellX) {
                            minExpandCellX = cellX
                        }
                    }
                    else -> {
                        // 其它的应该表示normal类型,此处需求只需要normal类型的
                        maxNormalCellX++
                    }
                }
            }
        }
        val maxNormalCellXValue = maxNormalCellX
        LogUtils.d("Hotseat_expand", TAG, "expandStateErrorCheck,maxNormalCellX:$maxNormalCellX,dividerCellX:$dividerCellX,minExpandCellX:$minExpandCellX"
                +",hasDividerView:"+OplusHotseatDividerHelper.hasDividerView()
        )
        // Example: three normal children give maxNormalCellX 2. A divider at cellX 2 trips this
        // branch. A divider at 3 with an expand item at 3 trips the next one. A divider at 3 with
        // expand items from 4 passes.
        if (dividerCellX != Int.MIN_VALUE && dividerCellX <= maxNormalCellXValue) {
            //divider位于normal item之前，重新加载
            LogUtils.d("Hotseat_expand", TAG, "expandStateErrorCheck divider cellX error,forceReload!!!")
            launcher.model.forceReload()
            return true
        } else if (dividerCellX != Int.MIN_VALUE && minExpandCellX <= dividerCellX) {
            //expand item位于divider之前，重新加载
            LogUtils.d("Hotseat_expand", TAG, "expandStateErrorCheck divider cellX error,forceReload!!!")
            launcher.model.forceReload()
            return true
        } else if (dividerCellX == Int.MIN_VALUE && maxNormalCellXValue != -1 && minExpandCellX != Int.MAX_VALUE) {
            //存在normal item和expand item却没有divider，重新加载
            LogUtils.d("Hotseat_expand", TAG, "expandStateErrorCheck no divider,forceReload!!!")
            launcher.model.forceReload()
            return true
        }
        return false
    }

    @JvmStatic
    fun startExpandStateErrorCheck() {
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(expandStateErrorCheckRunnable)
        Executors.MAIN_EXECUTOR.handler.postDelayed(
            expandStateErrorCheckRunnable,
            EXPAND_STATE_ERROR_CHECK_DELAY
        )
    }

    @JvmStatic
    fun clearBgDataExpandItems() {
        val launcher = LauncherAppState.getInstanceNoCreate()?.model?.launcher ?: return
        val bgDataExpandItems = launcher.model.mBgDataModel.workspaceItems.filter {
            (it.itemType == 201) || (it.itemType == 202)
        }.toCollection(ArrayList())

        for (delItem in bgDataExpandItems) {
            LogUtils.d("Hotseat_expand", TAG,"clearBgDataExpandItems$delItem")
            launcher.model.mBgDataModel.removeItem(launcher.applicationContext, delItem)
        }
        OplusHotseatDividerHelper.setDividerView(null)
    }

    @JvmStatic
    fun injectExpandItemClicked(itemInfo: ItemInfo, context: Context): Boolean {
        if (!ScreenUtils.isSupportDockerExpandScreen()) {
            return false
        }
        if (itemInfo is WorkspaceItemInfo) {
            if (OplusHotseatExpandDataManager.appConnectList.isNotEmpty()) {
                val packageName = itemInfo.intent?.`package` ?: return false
                if (OplusHotseatExpandDataManager.findExpandItemByExpandType(packageName, 2)) {
                    val dataItem = OplusHotseatExpandDataManager.appConnectDataItemMap[packageName]
                        ?: return false
                    val intent = dataItem.intent ?: return false
                    //目前只实现了有service的情况，有需要可以自行去处理通用intent
                    if ("startService" == dataItem.startType) {
                        // Connect data is cleared only if startService returns normally. The
                        // caught exceptions are only logged, and the method still returns true.
                        try {
                            context.startService(intent)
                            OplusHotseatExpandDataManager.clearDockerAppConnectData(true)
                        } catch (e: ServiceManager.ServiceNotFoundException) {
                            LogUtils.e(TAG, "Unable to found service. tag=$itemInfo intent=${dataItem.intent}", e)
                        } catch (e: SecurityException) {
                            LogUtils.e(TAG, "Unable to start service. tag=$itemInfo intent=${dataItem.intent}", e)
                        } catch (e: IllegalStateException) {
                            LogUtils.e(TAG, "Unable to start service. tag=$itemInfo intent=${dataItem.intent}", e)
                        } finally {
                            LogUtils.d("Hotseat_expand", TAG, "start Service end.")
                            // Runs on success or failure. When the context is a Launcher, it marks
                            // the overview panel's relay interaction as clicked and drops its
                            // relay data.
                            val recentsViewImpl =
                                (if (context is Launcher) context else null)?.getOverviewPanel<OplusRecentsViewImpl<*, *>>()
                            recentsViewImpl?.relayInteraction?.clicked = true
                            recentsViewImpl?.relayInteraction?.relayData = null
                        }
                        return true
                    }
                } else {
                    LogUtils.d("Hotseat_expand", TAG, "did not find item in app connect list. package=$packageName")
                }
            }
        }
        return false
    }

    @JvmStatic
    fun ensureHotseatExpandItemParent(child: View): View? {
        var parent: ViewParent? = child.parent
        if(FeatureOption.sIsSupportDockerExpandDevice){
            val tag = child.tag
            if(parent == null && tag != null && tag is ItemInfo && tag.itemType == 202){
                parent = LauncherAppState.getInstanceNoCreate()?.model?.launcher?.hotseat?.shortcutsAndWidgets
                LogUtils.d("Hotseat_expand", TAG, "ensureHotseatExpandItemParent:"+parent)
            }
        }
        return parent as? View
    }

    @JvmStatic
    fun getCurrentHotseatExpandItem():ArrayList<ItemInfo>{
        val expandAppList = ArrayList<ItemInfo>()
        val launcher = LauncherAppState.getInstanceNoCreate()?.model?.launcher
        if(launcher == null){
            return expandAppList
        }
        //折叠屏折叠时返回DataModel里面的，否则返回当前屏幕的数据
        if(ScreenUtils.isFoldScreenFolded()) {
            return getBgDataHotseatExpandItems(launcher)
        }else{
            val hotseatContainer = launcher.hotseat.mShortcutsAndWidgets
            val childCount = hotseatContainer.childCount
            LogUtils.d("Hotseat_expand", TAG, "getCurrentHotseatExpandItem,childCount:$childCount")
            for (i in 0 until childCount) {
                val child = hotseatContainer.getChildAt(i)
                val hotseatItemInfo = child?.tag
                if (hotseatItemInfo != null && (hotseatItemInfo is WorkspaceItemInfo)) {
                    if(hotseatItemInfo.itemType == 202) {
                        expandAppList.add(hotseatItemInfo)
                    }
                }
            }
        }
        if(expandAppList.isNotEmpty()){
            expandAppList.sortWith(CellXPositionComparator())
        }
        return expandAppList

    }

    /**
     *
     * @param item 传入DivideView或者DockerExpandView的Tag
     * @param action 日志内容的tag用于区别调用处
     */
    @JvmStatic
    fun printBgDataExpandItemAction(item: ItemInfo, action: String) {
        if(!LogUtils.isLogOpen()){
            return
        }
        // Other item types are ignored, and nothing is logged while logging is off.
        when(item.itemType) {
            201, 202 -> {
                LogUtils.d("Hotseat_expand",action,item.toString())
            }
        }
    }

    @JvmStatic
    fun printHotseatExpandData(tag: String, pkgList: List<String>) {
        // Logs one line per package, and only when logging is on.
        if (LogUtils.isLogOpen() && pkgList.isNotEmpty()) {
            for (pkg in pkgList) {
                LogUtils.d("Hotseat_expand", tag, "pkg:$pkg")
            }
        }
    }

    /**
     * Orders items by ascending cellX: cellX 1 against 4 gives -3, so the item at 1 comes first.
     */
    class CellXPositionComparator : Comparator<ItemInfo> {
        override fun compare(left: ItemInfo, right: ItemInfo): Int {
            return left.cellX - right.cellX
        }
    }

    /**
     * Same ordering for views by their tags' cellX. Every compared view must carry an ItemInfo
     * tag, or the cast throws.
     */
    class ViewCellXPositionComparator : Comparator<View> {
        override fun compare(left: View, right: View): Int {
            val leftCellX = (left.tag as ItemInfo).cellX
            val rightCellX = (right.tag as ItemInfo).cellX
            return leftCellX.minus(rightCellX)
        }
    }

    @JvmStatic
    fun sendBroadCastFeedbackExpandItemClickEvent(targetPkg: String, clickPkg: String) {
        // setPackage limits delivery to receivers in targetPkg. The extra carries the package that
        // was clicked.
        val intent = Intent().apply {
            action = ACTION_DOCKER_EXPAND_ITEM_CLICK
            putExtra(EXPAND_ITEM_CLICK_PKG_KEY, clickPkg)
            setPackage(targetPkg)
        }
        LauncherApplication.getAppContext().sendBroadcast(intent)
        LogUtils.d("Hotseat_expand", TAG,"send expand item click broadcast,targetPkg:$targetPkg,clickPkg:$clickPkg")
    }

    @JvmStatic
    fun getHotseatFirstExpandItem(container: ShortcutAndWidgetContainer, expandType: Int): View? {
        val childCount = container.childCount
        var minCellX = childCount
        var minCellXIndex = childCount
        /**
         * 这里直接对hotseat上的item判断是否存在expand item，而不是用bg data的
         */
        for (i in 0 until childCount) {
            val child = container.getChildAt(i)
            if (child.visibility == View.GONE){
                continue
            }
            val hotseatItemInfo = child.tag
            if (hotseatItemInfo != null && (hotseatItemInfo is ItemInfo)) {
                if (hotseatItemInfo.itemType == 202 && minCellX > hotseatItemInfo.cellX
                    && OplusHotseatExpandDataManager.findExpandItemByExpandType(hotseatItemInfo.targetPackage, expandType)) {
                    minCellX = hotseatItemInfo.cellX
                    minCellXIndex = i
                }
            }
        }
        return if (minCellXIndex < childCount) {
            container.getChildAt(minCellXIndex)
        } else {
            null
        }
    }

    @JvmStatic
    fun hasDividerItemInBgData(launcher: Launcher): Boolean {
        val dataItems = launcher.model.mBgDataModel.workspaceItems
        val dividerItems = dataItems.filter {
            (it.container == -101) && (it.itemType == 201)
        }.toCollection(ArrayList())

        return dividerItems.isNotEmpty()
    }

    @JvmStatic
    fun hasDividerItemInBgData(): Boolean {
        val launcher = LauncherAppState.getInstanceNoCreate()?.model?.launcher ?: return false
        val dividerItems = launcher.model.mBgDataModel.workspaceItems.filter {
            it.itemType == 201
        }.toCollection(ArrayList())
        val dividerItemSize = dividerItems.size
        LogUtils.d("Hotseat_expand", TAG, "hasDividerItemInBgData dividerItemSize:$dividerItemSize")
        return dividerItemSize > 0
    }

    @JvmStatic
    fun isHotseatVisible(launcher: Launcher): Boolean {
        // The hotseat counts as visible only when shown with nonzero alpha, the launcher is
        // resumed, and it is not in the overview state.
        if (launcher.hotseat.visibility != View.VISIBLE || launcher.hotseat.alpha == 0f) {
            return false
        }
        if (!launcher.isResumed()) {
            return false
        }
        return if (launcher.isInState(LauncherState.OVERVIEW)) {
            false
        } else true
    }

    @JvmStatic
    fun isNeedUpdateAppConnectExpandItem(pkg: String): Boolean {
        // True only when guide tip type 2 is active and pkg matches the configured app connect
        // package.
        return OplusHotseatExpandGuidHelper.showExpandGuidTipType == 2 && OplusHotseatExpandConfig.appConnectPackageName.equals(pkg)
    }

    @JvmStatic
    fun hasNormalItemInLeftArea(): Boolean {
        val launcher = LauncherAppState.getInstanceNoCreate()?.model?.launcher ?: return false
        val hotseatContainer = launcher.hotseat.mShortcutsAndWidgets
        val childCount = hotseatContainer.childCount
        for (i in 0 until childCount) {
            val itemInfo = hotseatContainer.getChildAt(i).tag as? ItemInfo ?: continue
            LogUtils.d(TAG, "hasNormalItemInLeftArea:$itemInfo")
            if (itemInfo.itemType != 202 && itemInfo.itemType != 201) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun getHotseatNormalItemCount(): Int {
        val launcher = LauncherAppState.getInstanceNoCreate()?.model?.launcher ?: return 0
        val hotseatContainer = launcher.hotseat.mShortcutsAndWidgets
        return getHotseatNormalItemCount(hotseatContainer)
    }

    @JvmStatic
    fun getHotseatNormalItemCount(container: ShortcutAndWidgetContainer): Int {
        val childCount = container.childCount
        var normalItemCount = 0
        for (i in 0 until childCount) {
            val child = container.getChildAt(i)
            if (child.visibility == View.GONE){
                continue
            }
            val itemInfo = child.tag as? ItemInfo ?: continue
            if (itemInfo.itemType == 202
                || itemInfo.itemType == 201) {
                continue
            }
            normalItemCount++
        }
        LogUtils.d(TAG, "getHotseatNormalItemCount:$normalItemCount")
        return normalItemCount
    }

    @JvmStatic
    fun getHotseatBgDrawable(context: Context): Drawable {
        // Picks the bright background when the workspace wallpaper is bright.
        return context.getDrawable(if(WallpaperResolver.isWorkspaceWpBright()) R.drawable.hotseat_bg_bright else R.drawable.hotseat_bg)
    }

    @JvmStatic
    fun getHotseatNormalItemPackages(container: ShortcutAndWidgetContainer): ArrayList<String> {
        val packages = ArrayList<String>()
        val childCount = container.childCount
        for (i in 0 until childCount) {
            val child = container.getChildAt(i)
            val itemInfo = child?.tag as? ItemInfo ?: continue
            // 仅处理应用类型的item
            if (itemInfo.itemType != 0) {
                continue
            }
            val packagesTmp = itemInfo.targetComponent?.packageName ?: continue
            if(itemInfo.user.identifier == OplusHotseatExpandUtils.CLONE_APP_USERID){
                packages.add(packagesTmp+ OplusHotseatExpandUtils.CLONE_APP_PKG_SUFFIX)
            }else{
                packages.add(packagesTmp)
            }
        }
        return packages
    }

    //去掉分身应用包名的_999后缀
    @JvmStatic
    fun getRealPkgName(pkg: String):String{
        // Example: "com.example.app_999" gives "com.example.app". Strings without the suffix come
        // back unchanged.
        if(pkg.endsWith(OplusHotseatExpandUtils.CLONE_APP_PKG_SUFFIX)){
            return pkg.substring(0, pkg.length - OplusHotseatExpandUtils.CLONE_APP_PKG_SUFFIX.length)
        }
        return pkg
    }

    @JvmStatic
    fun getBgDataHotseatItemsCount(launcher: Launcher): Int {
        val dataItems = launcher.model.mBgDataModel.workspaceItems
        val realItems = dataItems.filter {
            (it.container == -101)
        }.toCollection(ArrayList())

        return realItems.size
    }

    @JvmStatic
    fun getBgDataHotseatNormalItemsCount(launcher: Launcher): Int {
        val dataItems = launcher.model.mBgDataModel.workspaceItems
        val realItems = dataItems.filter {
            (it.container == -101) && (it.itemType != 202) && (it.itemType != 201)
        }.toCollection(ArrayList())
        return realItems.size
    }

    @JvmStatic
    fun isAvailableAddToHotseatExpandPkg(pkg: String?):Boolean {
        if (TextUtils.isEmpty(pkg)){
            return false
        }
        LauncherApplication.getAppContext().packageManager.getLaunchIntentForPackage(pkg)
            ?: return false
        return true
    }

    @JvmStatic
    fun isExpandItemShouldNotAddInFoldedSmallScreen(container:Int, v: View?):Boolean {
        if (!AppFeatureUtils.isFoldScreen()) {
            return false
        }
        if (container != -101) {
            return false
        }
        val tag = v?.tag ?: return false
        if (tag is ItemInfo) {
            val itemType = tag.itemType
            if (itemType == 201 || itemType == 202) {
                return OplusFoldStateHelper.isFoldScreenFoldedFromDisplay()
            }
        }
        return false
    }
}
