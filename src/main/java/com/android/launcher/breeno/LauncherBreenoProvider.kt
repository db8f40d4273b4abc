/*
 * Answers requests that arrive through ContentProvider.call and does no work for the standard data
 * operations. Each method string picks one handler. The handler reads or changes a launcher
 * setting, rearranges icons, or opens a launcher page. It returns a Bundle holding
 * apiproxy_biz_text and apiproxy_biz_tts, and sometimes apiproxy_biz_code. Layout-changing
 * handlers first run guard checks that write a refusal into the result bundle and stop early. Then
 * they close floating views on the main executor and apply the change. Switch and select requests
 * pass action objects built from the provider's Context to CommonLauncherBreenoLogic, which
 * assembles the reply.
 */
package com.android.launcher.breeno

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.UserHandle

import com.android.common.LauncherApplication
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.layout.LayoutUtilsManager
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher.settings.SlideDownTypeHelper
import com.android.launcher.theme.OplusUIEngine
import com.android.launcher.togglebar.arrange.category.utils.ArrangeCommonUtils
import com.android.launcher.togglebar.arrange.history.HistoryItemInfo
import com.android.launcher.togglebar.arrange.history.HistoryLayoutManager
import com.android.launcher.togglebar.controller.ToggleBarArrangeUIController
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.R
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.folder.Folder
import com.android.launcher3.search.IndicatorEntry
import com.android.launcher3.taskbar.TaskbarSettingsConfig
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors

import i1.ChannelNotificationBuilder

import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * All behaviour is reached through call; the cursor-based operations below serve no data.
 */
class LauncherBreenoProvider : ContentProvider() {

    companion object {
        /**
         * Log tag shared by every LogUtils call in this provider.
         */
        const val TAG = "LauncherBreenoProvider"
    }

    /**
     * No setup runs here; returning true only reports that the provider loaded, and every handler
     * reads context lazily when it runs.
     */
    override fun onCreate(): Boolean {
        LogUtils.d(TAG, "onCreate")
        return true
    }

    /**
     * Returns null for every query because the provider holds no table.
     */
    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    /**
     * Insert accepts nothing and returns null, matching getType.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    /**
     * delete and update report -1 rather than a count of affected rows.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return -1
    }

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?
    ): Int {
        return -1
    }

    /**
     * Compares the exact method string and returns from the matching branch, so at most one
     * handler runs; an unmatched method falls through to super.call. When extras is null, every
     * read through extras?. yields null. When extras exists but lacks the key, getInt gives 0 and
     * getString gives null or the stated default.
     */
    override fun call(
        method: String,
        arg: String?,
        extras: Bundle?
    ): Bundle? {
        LogUtils.d(TAG, "call: method$method arg:$arg extras:${extras?.toString()}")
        when (method) {
            "arrange_launcher_app_icon" -> {
                LogUtils.d(TAG, "ARRANGE_LAUNCHER_APP_ICON")
                // A missing arrange_type stays null, which makes dealArrangeLauncher reply with a
                // choice list instead of arranging.
                val arrangeType: String? = extras?.getString("arrange_type")
                // With no Context the branch returns null without running any check.
                return context?.run { dealArrangeLauncher(this, arrangeType) }
            }
            "revert_to_previous_launcher_layout" -> {
                LogUtils.d(TAG, "REVERT_TO_PREVIOUS_LAUNCHER_LAYOUT")
                return restoreLastLayout()
            }
            "query_launcher_history_layout" -> {
                LogUtils.d(TAG, "QUERY_LAUNCHER_HISTORY_LAYOUT")
                return startLauncherArrange()
            }
            "align_desktop_page_app_icon" -> {
                LogUtils.d(TAG, "LAUNCHER_SINGLE_PAGE_ALIGN")
                val alignType: String? = extras?.getString("align_type")
                return dealWorkspacePageAlign(alignType)
            }
            "set_app_start_animation_speed" -> {
                // The "" default only applies when extras exists; a null extras still passes null
                // to the handler.
                val speedType = extras?.getString("select_action_value","")
                return dealStartAnimationSpeed(speedType)
            }
            "query_launcher_slide_down" -> {
                // The query branch passes an empty type string, and dealLauncherSlideDown builds
                // the reply from the current setting; the tips are added only if a bundle came
                // back.
                val slideDownType: String = ""
                val bundle = dealLauncherSlideDown(slideDownType)
                bundle?.putString(
                    "apiproxy_biz_text", context?.getString(R.string.query_launcher_slide_down_tips))
                bundle?.putString(
                    "apiproxy_biz_tts", context?.getString(R.string.query_launcher_slide_down_tips))
                return bundle
            }
            "launcher_slide_down" -> {
                val slideDownType: String? = extras?.getString("select_action_value","")
                return dealLauncherSlideDown(slideDownType)
            }
            "query_launcher_expand_enable" -> {
                // Only large display devices get this answer; other devices receive a
                // not-supported bundle with not_support_tips as both text and speech.
                if (!ScreenUtils.isLargeDisplayDevice()) {
                    val bundleRes = CommonLauncherBreenoLogic.createNotSupportResult()
                    bundleRes.putString("apiproxy_biz_text", context?.getString(R.string.not_support_tips))
                    bundleRes.putString("apiproxy_biz_tts", context?.getString(R.string.not_support_tips))
                    return bundleRes
                }
                return dealQueryExpandEnable()
            }

            "hide_or_show_task" -> {
                // Same large display gate as the expand query; past the gate, dealShowTask decides
                // between toggling and opening settings.
                if (!ScreenUtils.isLargeDisplayDevice()) {
                    val bundleRes = CommonLauncherBreenoLogic.createNotSupportResult()
                    bundleRes.putString("apiproxy_biz_text", context?.getString(R.string.not_support_tips))
                    bundleRes.putString("apiproxy_biz_tts", context?.getString(R.string.not_support_tips))
                    return bundleRes
                }
                return dealShowTask(extras)
            }

            "query_launcher_show_taskbar" -> {
                // Same large display gate before reading the taskbar setting.
                if (!ScreenUtils.isLargeDisplayDevice()) {
                    val bundleRes = CommonLauncherBreenoLogic.createNotSupportResult()
                    bundleRes.putString("apiproxy_biz_text", context?.getString(R.string.not_support_tips))
                    bundleRes.putString("apiproxy_biz_tts", context?.getString(R.string.not_support_tips))
                    return bundleRes
                }
                return dealQueryShowTaskbar()
            }
            "query_launcher_mode" -> {
                return dealQueryLauncherMode()
            }
            "set_launcher_locked" -> {
                // The switch value travels as Int?: null when extras is absent, 0 when the key is
                // missing, otherwise the caller's value.
                return dealLauncherLocked(extras?.getInt("switch_action_value"))
            }
            "set_launcher_icon_fallen" -> {
                return dealLauncherIconFallen(extras?.getInt("switch_action_value"))
            }
            "start_layout_page" -> {
                // This gate runs the opposite way from the taskbar branches: large display devices
                // are refused, and all others open the layout page.
                if (ScreenUtils.isLargeDisplayDevice()) {
                    val bundleRes = CommonLauncherBreenoLogic.createNotSupportResult()
                    bundleRes.putString("apiproxy_biz_text", context?.getString(R.string.not_support_tips))
                    bundleRes.putString("apiproxy_biz_tts", context?.getString(R.string.not_support_tips))
                    return bundleRes
                }
                return startLauncherLayout()
            }
            "launcher_expand_enable" -> {
                if (!ScreenUtils.isLargeDisplayDevice()) {
                    val bundleRes = CommonLauncherBreenoLogic.createNotSupportResult()
                    bundleRes.putString("apiproxy_biz_text", context?.getString(R.string.not_support_tips))
                    bundleRes.putString("apiproxy_biz_tts", context?.getString(R.string.not_support_tips))
                    return bundleRes
                }
                return dealDockExpand(extras?.getInt("switch_action_value"))
            }
            "launcher_tools_filemanager" -> {
                if (!ScreenUtils.isLargeDisplayDevice()) {
                    val bundleRes = CommonLauncherBreenoLogic.createNotSupportResult()
                    bundleRes.putString("apiproxy_biz_text", context?.getString(R.string.not_support_tips))
                    bundleRes.putString("apiproxy_biz_tts", context?.getString(R.string.not_support_tips))
                    return bundleRes
                }
                return dealFileManager(extras?.getInt("switch_action_value"))
            }
            "launcher_double_click_lock" -> {
                return dealLauncherDoubleLocked(extras?.getInt("switch_action_value"))
            }
            "launcher_search_entry_enable" -> {
                // The not-supported reply is returned when IndicatorEntry.isSupportBreenoEntry()
                // is true; the search switch is handled only when it is false.
                if (IndicatorEntry.isSupportBreenoEntry()) {
                    val bundleRes = CommonLauncherBreenoLogic.createNotSupportResult()
                    bundleRes.putString("apiproxy_biz_text", context?.getString(R.string.not_support_tips))
                    bundleRes.putString("apiproxy_biz_tts", context?.getString(R.string.not_support_tips))
                    return bundleRes
                }
                return dealLauncherSearch(extras?.getInt("switch_action_value"))
            }
            "application_library_enable" -> {
                if (!ScreenUtils.isLargeDisplayDevice()) {
                    val bundleRes = CommonLauncherBreenoLogic.createNotSupportResult()
                    bundleRes.putString("apiproxy_biz_text", context?.getString(R.string.not_support_tips))
                    bundleRes.putString("apiproxy_biz_tts", context?.getString(R.string.not_support_tips))
                    return bundleRes
                }
                return dealApplicationLibrary(extras?.getInt("switch_action_value"))
            }
        }
        // Unhandled methods go to the base implementation, which returns null in ContentProvider.
        return super.call(method, arg, extras)
    }

    /**
     * When the slide-down type is 6, the selected label is the notification/control-centre string;
     * any other type gives the global search string. SlideDownAction1 gets that label.
     * SlideDownAction2 gets the requested type, the Context, this provider and the label. The
     * reply is null when there is no Context.
     */
    private fun dealLauncherSlideDown(typeStr: String?): Bundle? {
        return context?.run {
            val type = SlideDownTypeHelper.getSlideDownTypeWithCheck(this)
            val selectedItemName = if (type == 6) {
                getString(R.string.notification_and_control_center)
            } else {
                getString(R.string.search_global)
            }
            return@run CommonLauncherBreenoLogic.createSelectBundleResult(
                SlideDownAction1(selectedItemName),
                SlideDownAction2(typeStr,this,this@LauncherBreenoProvider,selectedItemName)
            )
        }
    }

    /**
     * Two entries in fixed order that share the param name select_action_value, the key the
     * launcher_slide_down branch reads back. The first is selected only for type 5 and the second
     * only for type 6, so type 4 selects neither.
     */
    fun buildSlideDownList(type: Int): List<ListItem> {
        return mutableListOf<ListItem>().apply {
            add(ListItem().apply {
                setItemName("全局搜索")
                setParamName("select_action_value")
                setParamValue("全局搜索")
                setSelected(type == 5)
            })
            add(ListItem().apply {
                setItemName("通知中心")
                setParamName("select_action_value")
                setParamValue("通知中心")
                setSelected(type == 6)
            })
        }
    }

    /**
     * The first action receives the launcher SharedPreferences rather than the Context. return@run
     * exits only the lambda, but its value is still what this method returns.
     */
    private fun dealLauncherIconFallen(actionType: Int?): Bundle? {
        return context?.run {
            val prefs = LauncherSharedPrefs.getLauncherPrefs(this)
            return@run CommonLauncherBreenoLogic.createCommonSwitchBundle(actionType,
                IconFallenAction1(prefs),IconFallenAction2(this),
                IconFallenAction3(this), IconFallenAction4(this))
        }
    }

    /**
     * The bare return inside run leaves the method directly with the switch bundle. The first
     * three actions take the Context and the fourth is an object with no arguments. With no
     * Context, run is skipped and null is returned.
     */
    private fun dealLauncherLocked(actionType: Int?): Bundle? {
        return context?.run {
            return CommonLauncherBreenoLogic.createCommonSwitchBundle(
                actionType, LockedAction1(this),
                LockedAction2(this),
                LockedAction3(this),
                LockedAction4
            )
        }
    }

    /**
     * Same four-action switch shape as dealLauncherLocked, applied to the application library
     * actions.
     */
    private fun dealApplicationLibrary(actionType: Int?): Bundle? {
        return context?.run {
            return CommonLauncherBreenoLogic.createCommonSwitchBundle(
                actionType, ApplicationLibraryAction1(this),
                ApplicationLibraryAction2(this),
                ApplicationLibraryAction3(this),
                ApplicationLibraryAction4
            )

        }
    }

    /**
     * Here both the first and the last actions are argument-free objects; only the middle two
     * receive the Context.
     */
    private fun dealLauncherSearch(actionType: Int?): Bundle? {
        return context?.run {
            return CommonLauncherBreenoLogic.createCommonSwitchBundle(
                actionType, SearchAction1,
                SearchAction2(this),
                SearchAction3(this),
                SearchAction4
            )
        }
    }

    /**
     * Same four-action switch shape for the double-click lock setting.
     */
    private fun dealLauncherDoubleLocked(actionType: Int?): Bundle? {
        return context?.run {
            return CommonLauncherBreenoLogic.createCommonSwitchBundle(
                actionType, DoubleLockedAction1(this),
                DoubleLockedAction2(this),
                DoubleLockedAction3(this),
                DoubleLockedAction4
            )
        }
    }

    /**
     * Same four-action switch shape for the file manager setting, reached only past the large
     * display gate in call.
     */
    private fun dealFileManager(actionType: Int?): Bundle? {
        return context?.run {
            return CommonLauncherBreenoLogic.createCommonSwitchBundle(
                actionType, FileManagerAction1(this),
                FileManagerAction2(this),
                FileManagerAction3(this),
                FileManagerAction4
            )

        }
    }

    /**
     * Same four-action switch shape for the dock expand setting, also behind the large display
     * gate.
     */
    private fun dealDockExpand(actionType: Int?): Bundle? {
        return context?.run {
            return CommonLauncherBreenoLogic.createCommonSwitchBundle(
                actionType, DockExpandAction1(this),
                DockExpandAction2(this),
                DockExpandAction3(this),
                DockExpandAction4
            )
        }
    }

    /**
     * Always returns a Bundle, which stays empty when there is no Context. If the
     * is_launcher_layout_locked preference is true (false when unset), it sets code 500 and the
     * lock tips and opens settings through startLauncherSettingWithLock. Otherwise it sets the
     * layout tips and opens the layout page.
     */
    private fun startLauncherLayout(): Bundle {
        val bundleResult = Bundle()
        context?.run {
            val isLocked = LauncherSharedPrefs.getBoolean(this, "is_launcher_layout_locked", false)
            if (isLocked) {
                bundleResult.putString("apiproxy_biz_tts", getString(R.string.launcher_need_locked_tips))
                bundleResult.putString("apiproxy_biz_text", getString(R.string.launcher_need_locked_tips))
                bundleResult.putInt("apiproxy_biz_code",500)
                CommonLauncherBreenoLogic.startLauncherSettingWithLock(this)
            } else {
                bundleResult.putString("apiproxy_biz_tts", getString(R.string.launcher_layout_tips))
                bundleResult.putString("apiproxy_biz_text", getString(R.string.launcher_layout_tips))
                CommonLauncherBreenoLogic.startLauncherLayout(this)
            }
        }
        return bundleResult
    }


    /**
     * curLauncherMode is forced non-null with !!, so a null mode throws NullPointerException out
     * of call. The items are marked from the current mode. The description falls back to ""
     * without a Context. The string set_launcher_mode is passed along with them.
     */
    private fun dealQueryLauncherMode(): Bundle {
        val bundleResult = Bundle()
        val curMode = LauncherModeManager.getInstance().curLauncherMode!!
        val typeList = CommonLauncherBreenoLogic.buildLauncherModeItems(curMode)
        val desc: String = context?.getString(R.string.query_launcher_mode_tips) ?: ""
        CommonLauncherBreenoLogic.buildSelectTypeShowValues(bundleResult,typeList,desc,"set_launcher_mode")
        return bundleResult
    }

    /**
     * currentVal is 1 when the taskbar setting is enabled and 0 otherwise, followed by the open
     * and close option names. The description is read before the Context check and so can be "",
     * but a null Context still makes the whole result null.
     */
    private fun dealQueryShowTaskbar(): Bundle? {
        val taskbarDesc: String = context?.getString(R.string.query_display_taskbar_tips) ?: ""
        return context?.run {
            val currentVal = if (TaskbarSettingsConfig.get(this).isTaskbarSettingEnable()) 1 else 0
            return CommonLauncherBreenoLogic.buildTaskbarSwitchBundleInfo(taskbarDesc,currentVal,
                "open_in_application_display_taskbar","close_in_application_display_taskbar")
        }
    }

    /**
     * Same construction as dealQueryShowTaskbar, but currentVal comes from the expand area setting
     * and the option names refer to recent and suggested apps.
     */
    private fun dealQueryExpandEnable(): Bundle? {
        val taskbarDesc: String = context?.getString(R.string.query_recent_suggest_tips) ?: ""
        return context?.run {
            val currentVal = if (TaskbarSettingsConfig.get(this).isTaskbarExpandAreaSettingEnable()) 1 else 0
            return CommonLauncherBreenoLogic.buildTaskbarSwitchBundleInfo(taskbarDesc,currentVal,
                "open_taskbar_recent_and_suggest_apps","close_taskbar_recent_and_suggest_apps")
        }
    }

    /**
     * The switch value is honoured only while the taskbar setting is enabled. Otherwise it is
     * ignored: the taskbar settings page is opened and code 500 with need_open_task_tips is
     * returned.
     */
    private fun dealShowTask(extras: Bundle?): Bundle? {
        return context?.run {
            val showTask = extras?.getInt("switch_action_value")
            // 如果是显示状态就直接展示隐藏、展示任务按钮
            if (TaskbarSettingsConfig.get(this).isTaskbarSettingEnable()) {
                return dealTaskShowOrHide(showTask)
            } else {
                // 如果是隐藏状态就跳转到设置页面
                CommonLauncherBreenoLogic.startLauncherTaskbarSettingPage()
                return Bundle().apply {
                    putString("apiproxy_biz_tts", getString(R.string.need_open_task_tips))
                    putString("apiproxy_biz_text", getString(R.string.need_open_task_tips))
                    putInt("apiproxy_biz_code", 500)
                }
            }
        }
    }

    /**
     * Reached only from dealShowTask after the taskbar setting was found enabled; it uses the same
     * four-action switch shape.
     */
    private fun dealTaskShowOrHide(actionType: Int?): Bundle? {
        return context?.run {
            return CommonLauncherBreenoLogic.createCommonSwitchBundle(
                actionType, TaskShowOrHideAction1(this),
                TaskShowOrHideAction2(this),
                TaskShowOrHideAction3(this),
                TaskShowOrHideAction4
            )
        }
    }

    /**
     * 应用启动动画速度选项
     *
     * @param settingsType
     */
    fun buildSpeedListItems(settingsType: Int): List<ListItem> {
        // Two entries in fixed order. The first is selected when settingsType is 1 and the second
        // when it is 0, so a value such as 2 selects neither.
        val items = ArrayList<ListItem>()
        val item1 = ListItem()
        item1.setItemName("适中")
        item1.setParamName("select_action_value")
        item1.setParamValue("适中")
        item1.setSelected(settingsType == 1)
        items.add(item1)
        val item2 = ListItem()
        item2.setItemName("增强")
        item2.setParamName("select_action_value")
        item2.setParamValue("增强")
        item2.setSelected(settingsType == 0)
        items.add(item2)
        return items
    }

    /**
     * sSpeedLevel 1 picks the first label and any other level picks the second. Level 0 therefore
     * agrees with buildSpeedListItems, but level 2 yields the second label here while that list
     * selects nothing. The requested value goes to AnimationSpeedAction2 with the Context, this
     * provider and the label.
     */
    private fun dealStartAnimationSpeed(slideDownType: String?): Bundle? {
        return context?.run {
            // 获取当前速度设置
            val selectedItemName = if (AppLaunchAnimSpeedHandler.sSpeedLevel == 1) {
                "适中"
            } else {
                "增强"
            }
            return@run CommonLauncherBreenoLogic.createSelectBundleResult(
                AnimationSpeedAction1(selectedItemName),
                AnimationSpeedAction2(slideDownType,this,this@LauncherBreenoProvider,selectedItemName)
            )
        }
    }

    /**
     * Guards run in this order: layout lock, launcher in background, compact arrangement. The
     * first that fails leaves its code and text in resultBundle, which is returned. Closing views
     * and aligning are both queued on the main thread, so the success text is reported before the
     * alignment has run.
     */
    private fun dealWorkspacePageAlign(alignType: String?): Bundle? {
        val resultBundle = Bundle()
        if (checkLauncherLayoutLocked(resultBundle)) {
            LogUtils.i(TAG, "dealWorkspacePageAlign return check fail")
            return resultBundle
        }
        if (checkLauncherIsBackground(resultBundle)) {
            LogUtils.i(TAG, "dealWorkspacePageAlign return check fail")
            return resultBundle
        }
        if (checkLauncherIsCompact(resultBundle)) {
            LogUtils.i(TAG, "dealWorkspacePageAlign return check fail")
            return resultBundle
        }

        //弹框等要先关掉
        closeAllFloatingView()
        // A fresh scope is created and not kept, so nothing here cancels or waits for the launched
        // alignment.
        CoroutineScope(Dispatchers.Main).launch {
            AlignCurrentWorkspaceUtils.storeSingleWorkspaceAlign(alignType)
        }
        // Without a Context the method returns null, even though the close and the alignment have
        // already been queued.
        context?.run {
            val tips = getString(R.string.launcher_single_page_align_success)
            resultBundle.putString("apiproxy_biz_tts", tips)
            resultBundle.putString("apiproxy_biz_text", tips)
        } ?: return null
        return resultBundle
    }

    /**
     * Guards run as simple mode, layout lock, then background; unlike page alignment there is no
     * compact check. Floating views are closed before arrangeType is examined, so an unsupported
     * value still closes them.
     */
    private fun dealArrangeLauncher(context: Context, arrangeType: String?): Bundle? {
        val resultBundle = Bundle()
        if (checkInSimpleMode(resultBundle)) {
            LogUtils.i(TAG, "dealArrangeLauncher return check fail")
            return resultBundle
        }
        if (checkLauncherLayoutLocked(resultBundle)) {
            LogUtils.i(TAG, "dealArrangeLauncher return check fail")
            return resultBundle
        }
        if (checkLauncherIsBackground(resultBundle)) {
            LogUtils.i(TAG, "dealArrangeLauncher return check fail")
            return resultBundle
        }

        //弹框等要先关掉
        closeAllFloatingView()

        // Only the two values matched below start an arrangement; any other string, including "",
        // gets the not-supported reply.
        when (arrangeType) {
            // 为空时反问 用户
            null -> {
                // Each item carries arrange_type with one of the two values matched below. The
                // method name passed with them, arrange_launcher_app_icon, is the same one that
                // routes calls to this handler.
                val typeList = mutableListOf<ListItem>()
                typeList.add(ListItem().apply {
                    setItemName("按分类布局")
                    setParamName("arrange_type")
                    setParamValue("类型")
                    setSelected(false)
                })
                typeList.add(ListItem().apply {
                    setItemName("按颜色布局")
                    setParamName("arrange_type")
                    setParamValue("颜色")
                    setSelected(false)
                })
                // This context is the non-null parameter, not the provider property, so the
                // description cannot be null.
                val desc: String = context.getString(R.string.launcher_query_classify)
                CommonLauncherBreenoLogic.buildSelectTypeShowValues(resultBundle,typeList,desc,"arrange_launcher_app_icon")
            }
            "类型" -> {
                return dealClassifyAppByCategory()
            }
            "颜色" -> {
                return dealClassifyAppByColor()
            }
            else -> {
                return CommonLauncherBreenoLogic.createNotSupportResult().apply {
                    putString("apiproxy_biz_text", context.getString(R.string.not_support_tips))
                    putString("apiproxy_biz_tts", context.getString(R.string.not_support_tips))
                }
            }
        }
        return resultBundle
    }

    /**
     * 按分类布局
     */
    private fun dealClassifyAppByCategory(): Bundle? {
        // The controller is built only if ACTIVITY_TRACKER has a created Launcher. Otherwise all
        // three arrange steps are skipped, yet the notification and success text are still
        // produced.
        val result = Bundle()
        val appCategoryManager = (com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?)?.run {
            ToggleBarArrangeUIController(this)
        }

        //先准备数据
        appCategoryManager?.arrangeDataPrepare("app_category_manager")

        // Applying the category arrangement must follow the data preparation above and precede the
        // database write on the next step.
        appCategoryManager?.applyForCategoryArrange(true)

        appCategoryManager?.applyForDataBase()

        // Posts the success notification with its restore action before filling the tips; with no
        // Context the method returns null.
        context?.run {
            //显示通知
            sendClassifySuccessNotification(this)
            val tips: String = getString(R.string.launcher_classify_app_by_category)
            result.putString("apiproxy_biz_tts", tips)
            result.putString("apiproxy_biz_text", tips)
        } ?: return null
        return result
    }

    /**
     * 按颜色分类布局
     */
    private fun dealClassifyAppByColor(): Bundle? {
        //检查是否支持按颜色排序
        val supported = ArrangeCommonUtils.checkSupportArrangeColor(context)

        // When colour arrangement is supported, it uses the same prepare, apply, write-to-database
        // order as the category path. When it is not, the not-supported reply carries
        // app_color_arrange_toast_one under a non-default theme and app_color_arrange_toast_two
        // under the default theme.
        return if (supported) {
            val result = Bundle()
            // As in the category path, a missing Launcher activity leaves the controller null and
            // skips every arrange step.
            val appColorArrangeManager = (com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?)?.run {
                ToggleBarArrangeUIController(this)
            }

            //先准备数据
            appColorArrangeManager?.arrangeDataPrepare("app_icon_color_arrange_manager")

            appColorArrangeManager?.applyForColorArrange(true)

            appColorArrangeManager?.applyForDataBase()

            context?.run {
                //显示通知
                sendClassifySuccessNotification(this)
                val tips: String = getString(R.string.launcher_classify_app_by_color)
                result.putString("apiproxy_biz_tts", tips)
                result.putString("apiproxy_biz_text", tips)
            } ?: return null
            return result
        } else {
            return CommonLauncherBreenoLogic.createNotSupportResult().apply {
                if (!OplusUIEngine.isDefaultTheme()) {
                    this.putString("apiproxy_biz_text",
                        context?.getString(R.string.app_color_arrange_toast_one)
                    )
                    this.putString("apiproxy_biz_tts",
                        context?.getString(R.string.app_color_arrange_toast_one)
                    )
                } else {
                    this.putString("apiproxy_biz_text",
                        context?.getString(R.string.app_color_arrange_toast_two)
                    )
                    this.putString("apiproxy_biz_tts",
                        context?.getString(R.string.app_color_arrange_toast_two)
                    )
                }
            }
        }
    }

    /**
     * Registers a high-importance channel on each call. Re-creating a channel with an existing id
     * updates it instead of adding another. The notification always uses id 1, so a later arrange
     * or restore replaces the earlier notice instead of stacking.
     */
    private fun sendClassifySuccessNotification(context: Context) {
        val channelId = "classify_app_channel_id"
        val channelName = "classify_app_Channel"
        val channel = NotificationChannel(
            channelId,
            channelName, NotificationManager.IMPORTANCE_HIGH
        )
        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)

        // 生成PendingIntent
        val intent = Intent("com.android.launcher.restore_history_layout")
        intent.`package` = context.packageName
        intent.putExtra("notification_id", 1)
        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent and refreshes its
        // extras. FLAG_IMMUTABLE stops the sender's intent from being filled in.
        // UserHandle.CURRENT addresses the current foreground user.
        val pendingIntent: PendingIntent = PendingIntent.getBroadcastAsUser(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE, UserHandle.CURRENT
        )
        val builder = ChannelNotificationBuilder(context,channelId)
        builder.setSmallIcon(R.drawable.ic_launcher_home)
        builder.setContentTitle(context.getString(R.string.classify_app_success_notification_content_one))
        builder.setContentText(context.getString(R.string.classify_app_success_notification_content_two))
        builder.addAction(R.drawable.bg_all_apps_button,
            context.getString(R.string.app_recover_title), pendingIntent)
        builder.setAutoCancel()
        val notification = builder.build()
        manager.notify(1, notification)
    }

    /**
     * 跳转到历史布局页面
     */
    private fun startLauncherArrange(): Bundle {
        // Only simple mode and layout lock are checked here, not foreground state. With no Context
        // the returned bundle stays empty and nothing is started.
        val result = Bundle()
        if (checkInSimpleMode(result)) {
            LogUtils.i(TAG, "startLauncherArrange return check fail")
            return result
        }
        if (checkLauncherLayoutLocked(result)) {
            LogUtils.i(TAG, "startLauncherArrange return check fail")
            return result
        }

        //弹框等要先关掉
        closeAllFloatingView()

        context?.run {
            val tips: String = getString(R.string.launcher_layout_tips)
            result.putString("apiproxy_biz_tts", tips)
            result.putString("apiproxy_biz_text", tips)
            CommonLauncherBreenoLogic.startLauncherArrange(this)
        }
        return result
    }

    /**
     * 恢复到上一次历史布局
     */
    private fun restoreLastLayout(): Bundle? {
        // Guards are simple mode, layout lock, then background. hasHistoryLayout returns a count:
        // zero or less gives code 500 with no_history_layout_tips, and any positive count proceeds
        // to restore.
        val result = Bundle()
        if (checkInSimpleMode(result)) {
            LogUtils.i(TAG, "restoreLastLayout return check fail")
            return result
        }
        if (checkLauncherLayoutLocked(result)) {
            LogUtils.i(TAG, "restoreLastLayout return check fail")
            return result
        }
        if (checkLauncherIsBackground(result)) {
            LogUtils.i(TAG, "restoreLastLayout return check fail")
            return result
        }

        val count: Int = HistoryLayoutManager.hasHistoryLayout()
        if (count <= 0) {
            LogUtils.i(TAG, "restoreLastLayout return no history")
            result.putInt("apiproxy_biz_code",
                500)
            result.putString("apiproxy_biz_text", context?.getString(R.string.no_history_layout_tips))
            result.putString("apiproxy_biz_tts", context?.getString(R.string.no_history_layout_tips))
        } else {
            // This local shadows the provider property and is non-null from here; if the provider
            // has no Context, null is returned.
            val context: Context = context ?: return null
            val historyLayoutInfo: HistoryItemInfo? = HistoryLayoutManager.getLastLayoutInfo(context)
            // The last layout counts as a colour arrangement when its title equals the
            // app_color_arrange string. A null historyLayoutInfo gives a null title, which
            // compares unequal, so it is treated as not colour.
            val isHistoryArrangeColor = historyLayoutInfo?.title == context.getString(
                R.string.app_color_arrange)
            // A colour layout that cannot be applied now returns the same theme-dependent reply as
            // dealClassifyAppByColor and skips the restore entirely.
            if (isHistoryArrangeColor && !ArrangeCommonUtils.checkSupportArrangeColor(getContext())) {
                return CommonLauncherBreenoLogic.createNotSupportResult().apply {
                    if (!OplusUIEngine.isDefaultTheme()) {
                        this.putString("apiproxy_biz_text",
                            getContext()?.getString(R.string.app_color_arrange_toast_one))
                        this.putString("apiproxy_biz_tts",
                            getContext()?.getString(R.string.app_color_arrange_toast_one))
                    } else {
                        this.putString("apiproxy_biz_text",
                            getContext()?.getString(R.string.app_color_arrange_toast_two))
                        this.putString("apiproxy_biz_tts",
                            getContext()?.getString(R.string.app_color_arrange_toast_two))
                    }
                }
            }
            // After restoring, the same notification is posted again, so its action stays
            // available for the next restore.
            HistoryLayoutManager.restoreLastLayout(context)
            sendClassifySuccessNotification(context)
            val tips: String = context.getString(R.string.launcher_restore_last_layout)
            result.putString("apiproxy_biz_tts", tips)
            result.putString("apiproxy_biz_text", tips)
        }
        return result
    }

    /**
     * Returning true tells the caller to stop. With no Context it also returns true but writes
     * nothing into result. At every call site that bundle is still empty, so the caller returns an
     * empty bundle.
     */
    private fun checkLauncherLayoutLocked(result: Bundle): Boolean {
        context?.run {
            val isLayoutLocked = LauncherSettingsUtils.isLauncherLayoutLocked(this)
            if (isLayoutLocked) {
                result.putInt("apiproxy_biz_code", 500)
                result.putString("apiproxy_biz_text", getContext()?.getString(R.string.layout_locked_tips))
                result.putString("apiproxy_biz_tts", getContext()?.getString(R.string.layout_locked_tips))
                return true
            }
        } ?: return true
        return false
    }

    /**
     * Reads the mode singleton, not the Context, so it can return true with null text and tts when
     * there is no Context.
     */
    private fun checkInSimpleMode(result: Bundle): Boolean {
        val isSimpleMode = LauncherModeManager.getInstance().isInSimpleMode
        if (isSimpleMode) {
            result.putInt("apiproxy_biz_code", 500)
            result.putString("apiproxy_biz_text", context?.getString(R.string.simple_mode_tips))
            result.putString("apiproxy_biz_tts", context?.getString(R.string.simple_mode_tips))
            return true
        }
        return false
    }

    /**
     * Called only by dealWorkspacePageAlign; it adds code 500 and launcher_is_compact when the
     * arrangement is compact.
     */
    private fun checkLauncherIsCompact(result: Bundle): Boolean {
        val isCompact = LayoutUtilsManager.isCompactArrangement()
        if (isCompact) {
            result.putInt("apiproxy_biz_code", 500)
            result.putString("apiproxy_biz_text", context?.getString(R.string.launcher_is_compact))
            result.putString("apiproxy_biz_tts", context?.getString(R.string.launcher_is_compact))
            return true
        }
        return false
    }

    /**
     * With no running task or no top activity it reports not-background and lets the caller
     * proceed. Otherwise the launcher counts as foreground only when the top activity is in this
     * app's package and its class name does not end with LauncherSettingsActivity. For example,
     * another app on top, or this app's settings activity, returns true with code 500.
     */
    private fun checkLauncherIsBackground(result: Bundle): Boolean {
        val runningTask = ActivityManagerWrapper.getInstance().runningTask
        if (runningTask != null && runningTask.topActivity != null) {
            val packageNameSelf = LauncherApplication.getAppContext().packageName
            val packageNameTop = runningTask.topActivity?.packageName
            // 桌面在前台且不是桌面设置页时不算后台
            if (packageNameSelf == packageNameTop
                    && runningTask.topActivity?.className?.endsWith("LauncherSettingsActivity") != true
            ) {
                return false
            }
            result.putInt("apiproxy_biz_code", 500)
            result.putString("apiproxy_biz_text", context?.getString(R.string.launcher_classify_background))
            result.putString("apiproxy_biz_tts", context?.getString(R.string.launcher_classify_background))
            return true
        }
        return false
    }

    /**
     * Posts to the main executor and returns at once, so callers continue before anything closes.
     * With no created Launcher the task does nothing. Otherwise, the view that getAnyView finds
     * for type 1 is closed as a Folder before all remaining floating views are closed.
     */
    private fun closeAllFloatingView() {
        Executors.MAIN_EXECUTOR.execute {
            val adviceMainActivity = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
            if (adviceMainActivity != null) {
                // 1、关闭文件夹
                val openFolder = AbstractFloatingView.getAnyView(adviceMainActivity, 1) as Folder?
                openFolder?.handleClose(false)
                // 2、全部关闭弹框
                AbstractFloatingView.closeAllOpenViews(adviceMainActivity, false)
            }
        }
    }

}
