/*
 * Tracks per-icon animation records by integer id, creating their surfaces from one shared
 * SurfaceSession and keeping the original launcher icon hidden or shown around launch and close
 * animations. A record comes from createIconViewRecord (view state only), preLoadIcon (loads ahead
 * of an animation) or createIconSurface (reuses a valid surface or loads now and reports it
 * through a callback). Most entry points first sweep expired records, restoring any icon they hid
 * and releasing their surfaces. The other calls find a record by id, either any record or only one
 * passing isIconSurfaceValid, and release or remove it when the animation ends. The shared
 * instance comes from the companion and is an IconSurfaceManagerExt, so the open hooks may differ
 * from the base defaults.
 */
package com.android.launcher3.anim.iconsurfacemanager

import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Debug
import android.os.Looper
import android.view.SurfaceControl
import android.view.SurfaceSession
import android.view.View
import android.view.ViewRootImpl
import com.android.launcher3.Launcher
import com.android.launcher3.anim.floatingdrawable.LoadSurfaceSizeParams
import com.android.launcher3.model.data.ItemInfo
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.utils.SingletonHolder
import kotlin.jvm.JvmStatic

/**
 * IconSurface manager, manage surfaces for icon
 */
open class IconSurfaceManager {

    /**
     * Shared by every record this manager creates; it is handed to each record's preLoadIcon and
     * loadIconSurface.
     */
    private val session: SurfaceSession = SurfaceSession()
    /**
     * Lookups use firstOrNull, so if two records ever share an id, only the earlier one is reached
     * by id-based calls.
     */
    private val iconSurfaceRecordList: ArrayList<IconSurfaceRecord> = ArrayList()

    //移除过期record
    private fun removeAllExpiredRecord() {
        // Takes a snapshot so each expired record is restored and released before the list
        // changes; removeIf then checks isExpired again instead of removing the snapshot.
        val expiredList = iconSurfaceRecordList.filter { it.isExpired() }
        for (iconSurfaceRecord in expiredList) {
            LogUtils.d(TAG, "removeAllExpiredRecord, id: ${iconSurfaceRecord.recordId}, is iconHidded: ${iconSurfaceRecord.iconViewManager.isIconHidden()}")
            // An expired record that still hides its original icon gets it made visible first, so
            // the icon is not left invisible once the record is gone.
            if (iconSurfaceRecord.iconViewManager.isIconHidden()) {
                iconSurfaceRecord.iconViewManager.forceResetIconToVisible()
            }
            // Released directly with no view and no callback, since no animation is waiting on
            // this record.
            iconSurfaceRecord.releaseSurface(null, true, null)
        }
        iconSurfaceRecordList.removeIf { it.isExpired() }
    }

    //创建IconViewManager record
    fun createIconViewRecord(recordId: Int, clickedView: View?) {
        //复用同id的已过期record
        iconSurfaceRecordList.firstOrNull { it.recordId == recordId && it.isExpired() }?.reuseIconSurface()
        //移除过期record
        removeAllExpiredRecord()
        //不存在该id的record时，新建一个
        if (iconSurfaceRecordList.none { it.recordId == recordId }) {
            // Only reached when no record with this id survived the sweep. The new record hides
            // the original icon, keeps the clicked view and stamps its active time before it joins
            // the list.
            val iconSurfaceRecord = IconSurfaceRecord(recordId).apply {
                iconViewManager.setHideOriginal(true)
                iconViewManager.setLastClickedView(clickedView)
                updateActiveTimeStamp()
            }
            // Debug.getCallers builds a stack string, so it is only built when debug logging is
            // enabled; the same guard recurs below.
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "createIconViewRecord, id: ${iconSurfaceRecord.recordId}, list: ${iconSurfaceRecordList.map { it.recordId }}, callers: ${Debug.getCallers(10)}")
            }
            iconSurfaceRecordList.add(iconSurfaceRecord)
        }
    }

    /**
     * Base default of -1 is the same id that removeIconViewRecord ignores.
     */
    open fun getViewIdFromView(clickedView: View?): Int {
        return -1
    }

    /**预先加载surface，供动画使用*/
    fun preLoadIcon(
        recordId: Int,
        clickedView: View?,
        hideOriginal: Boolean,
        pos: RectF,
        loadSizeParams: LoadSurfaceSizeParams,
        launcher: Launcher,
        animType: CustomRectFSpringAnim.AnimType,
        needPreDraw: Boolean
    ) {
        // The sweep runs before the support check, and unlike createIconSurface no reuse call
        // comes first, so an expired record with this id is released here.
        removeAllExpiredRecord()
        //仅支持AsyncView Icon创建和管理IconSurface，其余均不需要创建
        if (!isViewSupportAsync(clickedView)) {
            // The base isViewSupportAsync always returns false, so on the base class every preload
            // stops here.
            return
        }
        //如果当前已存在有效record，不需要创建
        val iconSurfaceRecord = iconSurfaceRecordList.firstOrNull { it.isIconSurfaceValid(recordId) }
        // An existing valid record is kept as is; it is not reloaded even if pos or loadSizeParams
        // differ.
        if (iconSurfaceRecord != null) {
            LogUtils.d(TAG, "createIconSurfaceRecord id: $recordId, find old record, no need to load")
            return
        }
        //创建record
        val newRecord = IconSurfaceRecord(recordId)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "preLoadIcon and create record, id: ${newRecord.recordId}, list: ${iconSurfaceRecordList.map { it.recordId }}, callers: ${Debug.getCallers(10)}")
        }
        // The record joins the list before its load starts, so later calls with this id find it.
        iconSurfaceRecordList.add(newRecord)
        newRecord.preLoadIcon(launcher, clickedView, hideOriginal, pos, loadSizeParams, session, animType, needPreDraw)
    }

    /**
     * 创建加载IconView，checkViewSupport不支持时，不需要加载
     * @param cropHeight  是否裁切高度
     */
    fun createIconSurface(
        recordId: Int,
        clickedView: View?,
        launcher: Launcher,
        cropHeight: Boolean,
        loadSizeParams: LoadSurfaceSizeParams,
        radiusEnable: Boolean,
        hideOriginal: Boolean,
        callback: IconSurfaceCallback
    ) {
        //仅支持AsyncView Icon创建和管理IconSurface，其余均不需要创建
        if (!isViewSupportAsync(clickedView)) {
            // Returns without invoking callback, so for unsupported views the caller never
            // receives a surface.
            return
        }
        //先复用同id的已过期record，再移除过期record
        iconSurfaceRecordList.firstOrNull { it.recordId == recordId && it.isExpired() }?.reuseIconSurface()
        // The reuse call comes before the sweep so an expired record with this id is reused
        // instead of being released.
        removeAllExpiredRecord()
        //如果当前已存在有效record，直接返回surface即可
        var iconSurfaceRecord = iconSurfaceRecordList.firstOrNull { it.isIconSurfaceValid(recordId) }
        // With a valid record the callback is invoked at once, on this call, with its current
        // surface.
        if (iconSurfaceRecord != null) {
            LogUtils.d(TAG, "createIconSurfaceRecord id: $recordId, find old record, so reuse it...")
            //复用surface
            iconSurfaceRecord = iconSurfaceRecordList.firstOrNull { it.isIconSurfaceValid(recordId) }
            callback.onIconSurfaceDrawn(iconSurfaceRecord?.getIconSurface())
            return
        }
        // A record with this id that fails isIconSurfaceValid, for example one made by
        // createIconViewRecord (which starts no load), is reloaded in place; with no record at all
        // a new one is created.
        val idRecord = iconSurfaceRecordList.firstOrNull { it.recordId == recordId }
        if (idRecord == null) {
            //创建record
            val newRecord = IconSurfaceRecord(recordId)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "preload failed...create record and load now, id: ${newRecord.recordId}, list: ${iconSurfaceRecordList.map { it.recordId }}, callers: ${Debug.getCallers(10)}")
            }
            iconSurfaceRecordList.add(newRecord)
            // 预加载未进行，先初始化相关参数再加载
            newRecord.preLoadIcon(launcher, clickedView, hideOriginal, RectF(), loadSizeParams, session, CustomRectFSpringAnim.AnimType.OPEN_FROM_HOME, false)
            newRecord.loadIconSurface(clickedView, session, launcher, cropHeight, loadSizeParams, radiusEnable, callback)
            return
        }
        //已存在record，重新加载surface
        idRecord.loadIconSurface(clickedView, session, launcher, cropHeight, loadSizeParams, radiusEnable, callback)
    }

    /**
     * 判断IconView是否是异步加载View
     * @param view 点击视图
     */
    open fun isViewSupportAsync(view: View?) : Boolean {
        // Gates both preLoadIcon and createIconSurface; a subclass must override it for any
        // surface to be created.
        return false
    }

    /**
     * Base default gives no bitmap.
     */
    open fun getLauncherCardBitmap(clickedView: View?): Bitmap? {
        return null
    }

    /**重设iconView visible为visibility*/
    fun resetIcon(requestedId: Int) {
        LogUtils.d(TAG, "resetIcon, id: $requestedId")
        // Matches any record with this id, valid or not, and forces its icon visible.
        iconSurfaceRecordList.firstOrNull { it.recordId == requestedId }?.iconViewManager?.forceResetIconToVisible()
    }

    /**重设该record的存活时间*/
    fun reuseIconActiveTime(requestedId: Int) {
        // Unlike reuseIconSurface below, this touches any record with the id, including an expired
        // one not yet swept.
        iconSurfaceRecordList.firstOrNull { it.recordId == requestedId }?.reuseIconSurface()
    }

    /**复用该id对应的有效record（复用surface）*/
    fun reuseIconSurface(requestedId: Int) {
        LogUtils.d(TAG, "reuseIconSurface, id: $requestedId")
        // Only a record passing isIconSurfaceValid is refreshed; otherwise nothing happens.
        iconSurfaceRecordList.firstOrNull { it.isIconSurfaceValid(requestedId) }?.reuseIconSurface()
    }

    /**获取是否隐藏原图标，找不到record时默认隐藏*/
    fun getIsHideOriginal(requestedId: Int): Boolean {
        LogUtils.d(TAG, "getIsHideOriginal, id: $requestedId")
        // With no record for the id the answer is true, so callers hide the original icon by
        // default.
        return iconSurfaceRecordList.firstOrNull { it.recordId == requestedId }?.iconViewManager?.isHideOriginal() ?: true
    }

    /** 隐藏原图标 */
    fun hideIcon(requestedId: Int, launcher: Launcher, isOpening: Boolean) {
        LogUtils.d(TAG, "hideIcon, id: $requestedId")
        // No validity check, so a record that holds only view state can still hide its icon.
        iconSurfaceRecordList.firstOrNull { it.recordId == requestedId }?.hideOriginalIcon(launcher, isOpening)
    }

    /**
     * 最近任务动画开始时隐藏有效record的icon surface
     */
    fun hideIconSurfaceOnRecentsAnimationStart(requestedId: Int, function: () -> SurfaceControl.Transaction?) {
        LogUtils.d(TAG, "hideIconSurface, id: $requestedId")
        // Only a valid record is affected, and the transaction supplier is passed to it unchanged.
        iconSurfaceRecordList.firstOrNull { it.isIconSurfaceValid(requestedId) }?.hideIconSurfaceOnRecentsAnimationStart(function)
    }

    /**释放有效record的surface，并移除该id的record*/
    fun releaseIconSurface(requestedId: Int, clickedView: View?, releaseDirectly: Boolean = false, removeCallback: Runnable? = null) {
        LogUtils.d(TAG, "releaseIconSurface and remove, id: $requestedId, list: ${iconSurfaceRecordList.map { it.recordId }}")
        //release
        iconSurfaceRecordList.firstOrNull { it.isIconSurfaceValid(requestedId) }?.releaseSurface(clickedView, releaseDirectly, removeCallback)
        //remove
        iconSurfaceRecordList.firstOrNull { it.recordId == requestedId }?.let { iconSurfaceRecordList.remove(it) }
    }

    /**tempSc优先取传入的ViewRootImpl，否则取点击View所在的ViewRootImpl*/
    fun reparentIconSurface(requestedId: Int, clickedView: View?, viewRootImpl: ViewRootImpl?) {
        // Prefers the given ViewRootImpl's surface; with both null, tempSc is null and still
        // passed to the record.
        val tempSc = viewRootImpl?.surfaceControl ?: clickedView?.viewRootImpl?.surfaceControl
        LogUtils.d(TAG, "reparentIconSurface, id: $requestedId, tempSc: $tempSc")
        iconSurfaceRecordList.firstOrNull { it.isIconSurfaceValid(requestedId) }?.reparentIconSurface(clickedView, tempSc)
    }

    /** 显示原图标 */
    fun showIcon(
        requestedId: Int,
        launcher: Launcher,
        isOpening: Boolean,
        needResetIconVisible: Boolean,
        needSkipBadgeAnim: Boolean = false,
        isNeedSkipTitleAlpha: Boolean = false
    ) {
        LogUtils.d(TAG, "resetIconToVisible, id: $requestedId")
        // Looks up by id without a validity check.
        iconSurfaceRecordList.firstOrNull { it.recordId == requestedId }
            ?.showOriginalIcon(launcher, isOpening, needResetIconVisible, needSkipBadgeAnim, isNeedSkipTitleAlpha)
    }

    /**
     *
     * Release all surface
     * @param launcher Launcher
     * @param view Source view. May be null.
     * @param needResetIconVisible Whether icon needs to reset icon visible.
     */
    fun forceReleaseAllIconSurface(launcher: Launcher, view: View?, needResetIconVisible: Boolean = true, needSyncWithIcon: Boolean = false) {
        // All work sits in this lambda so it can run on the main thread; the empty check happens
        // when it runs, not when it is posted.
        val runnable = {
            if (iconSurfaceRecordList.isNotEmpty()) {
                // All three must hold: with needSyncWithIcon and needResetIconVisible true but
                // view null this is false, so the middle branch runs.
                val needReleaseImmediately = needSyncWithIcon && needResetIconVisible && view != null
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "forceReleaseAllIconSurface, list: ${iconSurfaceRecordList.map { it.recordId }}, $needReleaseImmediately, ${view != null}, $needResetIconVisible, $needSyncWithIcon callers: ${Debug.getCallers(10)}")
                }
                // Syncing releases against the view without releasing directly; reset-only shows
                // the icon then releases directly; otherwise surfaces are released directly and
                // icon visibility is left untouched.
                iconSurfaceRecordList.forEach { record ->
                    if (needReleaseImmediately) {
                        // 返回时同步图标的可见性
                        record.showOriginalIcon(launcher, true, true, true)
                        record.releaseSurface(view, false, null)
                    } else if (needResetIconVisible) {
                        record.showOriginalIcon(launcher, true, true, true)
                        record.releaseSurface(null, true, null)
                    } else {
                        record.releaseSurface(null, true, null)
                    }
                }
                // The list is cleared only after every record has been released.
                iconSurfaceRecordList.clear()
            }
        }
        // Off the main thread the release is posted, so on return the list is not yet cleared.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.invoke()
        } else {
            Executors.MAIN_EXECUTOR.execute(runnable)
        }
    }

    fun removeIconViewRecord(recordId: Int) {
        // -1 is skipped, the id getViewIdFromView returns by default.
        if (recordId == -1) {
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "removeIconViewRecord, id: $recordId, list: ${iconSurfaceRecordList.map { it.recordId }}, callers: ${Debug.getCallers(10)}")
        }
        // Only iconViewManager.release runs here; releaseSurface is not called before the record
        // is removed.
        iconSurfaceRecordList.firstOrNull { it.recordId == recordId }?.iconViewManager?.release()
        iconSurfaceRecordList.firstOrNull { it.recordId == recordId }?.let { iconSurfaceRecordList.remove(it) }
    }

    /**释放点击View对应record的surface，并移除该record*/
    fun releaseIconSurfaceForView(clickedView: View?) {
        // A null clickedView never matches, because getClickView must be non-null.
        val findHolder = iconSurfaceRecordList.firstOrNull { it.getClickView() != null && it.getClickView() == clickedView }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "releaseIconSurfaceForView, clickedView: $clickedView, result record is null ? ${findHolder == null}, callers: ${Debug.getCallers(10)}")
        }
        // Released directly, then the same record is removed from the list.
        findHolder?.releaseSurface(null, true, null)
        findHolder?.let { iconSurfaceRecordList.remove(it) }
    }

    /** 返回当前record已经创建过，且未失效 */
    fun isIconRecordValid(recordId: Int): Boolean {
        // True only when some record passes isIconSurfaceValid for this id.
        val isIconSurfaceValid = iconSurfaceRecordList.firstOrNull { it.isIconSurfaceValid(recordId) } != null
        LogUtils.d(TAG, "isIconRecordValid, id: $recordId, result: $isIconSurfaceValid")
        return isIconSurfaceValid
    }

    /**
     * The factory builds an IconSurfaceManagerExt, so the shared instance is that subtype and can
     * override the open hooks above.
     */
    companion object INSTANCE : SingletonHolder<IconSurfaceManager>({ IconSurfaceManagerExt() }) {

        // Package names compared with ItemInfo.targetPackage in disableFloatingIcon.
        private val DISABLE_FLOATING_ICON = listOf(
            "com.coloros.childrenspace"
        )

        // Fully qualified provider class names; the nested class name uses an escaped dollar sign
        // so Kotlin does not treat it as a string template.
        @Suppress("SpellCheckingInspection")
        val DISABLE_1PX_WIDGET_CLASS_LIST = listOf(
            "com.market.heydemo.widget.OPPOWidgetLeft",
            "com.toprand.framework.widget.OPPOWidget",
            "com.google.android.keep.homescreenwidget.MemoryAppWidgetProvider",
            "com.google.android.keep.quickaddwidget.QuickAddWidgetProvider",
            "com.google.android.apps.keep.ui.widgets.singlenote.SingleNoteWidgetProvider",
            "com.google.android.apps.docs.drive.widget.suggestion.SuggestionAppWidgetProvider",
            "com.google.android.apps.youtube.music.player.widget.gm3.NowPlayingWidgetProvider",
            "com.google.android.apps.youtube.music.player.widget.gm3.FreeformMusicWidgetProvider",
            "com.anjuke.android.app.mainmodule.appweight.MinAppWidgetProvider",
            "com.google.android.apps.youtube.app.widget.YtQuickActionsWidgetProvider",
            "com.google.android.apps.docs.drive.widget.CakemixAppWidgetProvider",
            "com.google.android.gm.widget.GmailWidgetProvider",
            "com.google.android.calendar.widgetmonth.MonthViewWidgetProvider",
            "com.android.calendar.widget.CalendarAppWidgetProvider",
            "com.google.android.finsky.rubiks.cubes.widget.ContentForwardWidgetProvider",
            "com.google.android.apps.chrome.appwidget.bookmarks.BookmarkThumbnailWidgetProvider",
            "com.amazon.appunique.appwidget.DiscoverWidgetProvider",
            "com.market.ui.widget.PromoteSalesWidgetProvider",
            "com.market.ui.widget.PromoteSalesWidget",
            "com.nearme.note.appwidget.todowidget.ToDoWidgetProvider",
            "com.android.alarmclock.StopwatchAppWidgetProvider",
            "org.chromium.chrome.browser.searchwidget.SearchWidgetProvider",
            "org.chromium.chrome.browser.quickactionsearchwidget.QuickActionSearchWidgetProvider\$QuickActionSearchWidgetProviderSearch",
            "com.jingdong.app.mall.widget.WidgetLuBanSProvider",
            "com.jingdong.app.mall.widget.WidgetLuBanMProvider",
            "com.aliyun.tongyi.desktop.appwidget.TYAppWidgetProvider",
            "com.growing.topwidgets.widgets.MediumWidget",
            "com.coloros.calendar.launcher.widget.MonthWidgetProvider",
        )

        /**
         * 打开时，点击的图标属于DISABLE_FLOATING_ICON中的应用（如儿童空间）则不使用浮动图标
         */
        @JvmStatic
        fun disableFloatingIcon(view: View?, isOpening: Boolean): Boolean {
            // A null view, a non-ItemInfo tag or a closing animation all give false; only an
            // opening launch for a listed package gives true.
            val info = view?.tag
            if (isOpening && info is ItemInfo) {
                if (!DISABLE_FLOATING_ICON.contains(info.targetPackage)) return false
                return true
            }
            return false
        }

        // Log tag used by every log call in this class.
        private const val TAG = "IconSurfaceManager"
    }
}
