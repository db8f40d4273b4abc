/*
 * Runs a bound service whose Messenger passes incoming requests to a main-looper handler, which
 * switches on the message code: 1 reads or changes the launcher mode, 2 toggles the compact layout
 * or opens the lock settings page, and 3 shows or hides the taskbar on fold screens. Each handled
 * message overwrites the shared clientMessage field with its replyTo. All replies, delayed ones
 * included, go to whatever Messenger that field holds when they are sent. Codes 1 and 2 first
 * check the stored layout-lock flag; when it is set, they reply with an error bundle and open
 * settings instead. Reply bundles come from CommonLauncherBreenoLogic helpers and string
 * resources.
 */
package com.android.launcher.breeno

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger

import com.android.common.config.ConfigLogUtils
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherModeUtil
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher3.R
import com.android.launcher3.taskbar.TaskbarSettingsConfig
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.thread.Executors

class LauncherBreenoService : Service() {
    override fun onBind(intent: Intent?): IBinder? {
        // Clients reach the service only through this Messenger. Its handler runs on the main
        // looper, so requests are processed one at a time.
        return this.serviceMessage.binder
    }

    override fun onDestroy() {
        // A delayed taskbar reply that runs after this finds null and sends nothing.
        this.clientMessage = null
        super.onDestroy()
    }

    /**
     * This is the reply target. It is replaced by the replyTo of every incoming message, and is
     * null before the first message and after onDestroy.
     */
    private var clientMessage: Messenger? = null
    private val serviceMessage: Messenger = Messenger(ServiceHandler())

    inner class ServiceHandler : Handler(Looper.getMainLooper()) {
        @SuppressWarnings("CyclomaticComplexMethod")
        override fun handleMessage(msg: Message) {
            ConfigLogUtils.log(msg.what, "msg.what: ", TAG)
            // This is set before any branch, so even unknown codes overwrite the reply target. A
            // null replyTo turns the later sends into no-ops.
            clientMessage = msg.replyTo
            when (msg.what) {
                1 -> {
                    // When the layout is locked, mode changes are refused: the client gets the
                    // locked tips and settings opens.
                    if (LauncherSharedPrefs.getBoolean(applicationContext, "is_launcher_layout_locked", false)) {
                        needLockedClose()
                        return
                    }
                    val originalLauncherMode = LauncherModeManager.getInstance().curLauncherMode
                    val mode: String = msg.data.getString("launcher_mode_value", "")
                    // An empty or missing mode value is a query. The reply lists the current mode
                    // with the mode-page title instead of a mode name.
                    if (mode == "") {
                        clientMessage?.send(
                            Message().apply {
                                data = createLauncherModeBundle(originalLauncherMode!!, true)
                            })
                    } else {
                        // Only an exact match of this string selects Standard; every other
                        // non-empty value selects Drawer.
                        val targetLauncherMode = if (mode == "标准模式") LauncherMode.Standard else LauncherMode.Drawer
                        if (targetLauncherMode != originalLauncherMode) {
                            // The reply is sent from the switch callback, so the client hears back
                            // only once the switch reports completion. An unchanged mode replies
                            // at once.
                            LauncherModeUtil.switchLauncherModeWithoutNotify(applicationContext, targetLauncherMode) {
                                clientMessage?.send(Message().apply {
                                    data = createLauncherModeBundle(targetLauncherMode)
                                })
                            }
                        } else {
                            clientMessage?.send(Message().apply {
                                data = createLauncherModeBundle(originalLauncherMode!!)
                            })
                        }
                    }
                }
                2 -> {
                    if (LauncherSharedPrefs.getBoolean(applicationContext, "is_launcher_layout_locked", false)) {
                        needLockedClose()
                        return
                    }
                    val action = msg.data.getInt("switch_action_value")
                    // Action 3 only opens the lock settings page; every other action goes through
                    // the common switch logic.
                    if (action == 3) {
                        startLockedPage()
                    } else {
                        // This passes a reader of the stored compact-layout flag and two
                        // callbacks. Each callback syncs the arrangement status on or off and
                        // writes the matching text and speech strings into the given bundle. The
                        // fourth callback is empty.
                        val resultBundle = CommonLauncherBreenoLogic.createCommonSwitchBundle(
                            action,
                            {
                                LauncherSharedPrefs.getLauncherPrefs(applicationContext)
                                    .getBoolean("layout_is_compact", false)
                            },
                            {
                                LauncherSettingsUtils.syncLauncherArrangementModeStatus(true)
                                it.putString(
                                    "apiproxy_biz_text",
                                    applicationContext.getString(R.string.launcher_compact_open)
                                )
                                it.putString(
                                    "apiproxy_biz_tts",
                                    applicationContext.getString(R.string.launcher_compact_open)
                                )
                            },
                            {
                                LauncherSettingsUtils.syncLauncherArrangementModeStatus(false)
                                it.putString(
                                    "apiproxy_biz_text",
                                    applicationContext.getString(R.string.launcher_compact_close)
                                )
                                it.putString(
                                    "apiproxy_biz_tts",
                                    applicationContext.getString(R.string.launcher_compact_close)
                                )
                            },
                            {}
                        )
                        clientMessage?.send(Message().apply { data = resultBundle })
                    }
                }

                3 -> {
                    // Taskbar control is refused outright on non-fold devices, with the same
                    // string used for both text and speech.
                    if (!AppFeatureUtils.isFoldScreen()) {
                        clientMessage?.send(
                            Message().apply {
                                data = CommonLauncherBreenoLogic.createNotSupportResult().apply {
                                    val message = applicationContext.getString(R.string.not_support_tips)
                                    putString("apiproxy_biz_text", message)
                                    putString("apiproxy_biz_tts", message)
                                }
                            }
                        )
                    }else {
                        dealShowTaskBar(msg.data.getInt("switch_action_value"))
                    }
                }
            }
        }
    }

    private fun createLauncherModeBundle(mode: LauncherMode, jumpPage: Boolean = false): Bundle {
        val bundle = Bundle()
        val itemDesList = CommonLauncherBreenoLogic.buildLauncherModeItems(mode)
        // jumpPage takes priority over the mode and skips the UI refresh event. Standard and
        // Drawer each post one, and any other mode yields an empty name.
        val modeName = if (jumpPage) {
            applicationContext.getString(R.string.launcher_set_mode_page)
        } else when (mode) {
            LauncherMode.Standard -> {
                CommonLauncherBreenoLogic.sendUIRefreshEvent()
                applicationContext.getString(R.string.launcher_set_mode_standard)
            }

            LauncherMode.Drawer -> {
                CommonLauncherBreenoLogic.sendUIRefreshEvent()
                applicationContext.getString(R.string.launcher_set_mode_drawer)
            }

            else -> null
        }
        CommonLauncherBreenoLogic.buildSelectTypeShowValues(bundle, itemDesList, modeName ?: "", "set_launcher_mode")
        return bundle
    }

    private fun dealShowTaskBar(action: Int) {
        // Action 1 shows, 2 hides, and 3 opens the taskbar settings page and returns early with an
        // empty reply. Any other value is treated as hide.
        val isShow = when (action) {
            //显示
            1 -> true
            //隐藏
            2 -> false
            //跳转到设置页
            3 -> {
                CommonLauncherBreenoLogic.startLauncherTaskbarSettingPage(false)
                clientMessage?.send(Message().apply { data = Bundle() })
                return
            }

            else -> false
        }

        val isInDesktopMode = DisplayController.hasNavigationBar()
        // Hiding acts at once only if a taskbar exists and is not already stashed. Showing relies
        // solely on the setting written below.
        if (!isShow) {
            val taskbarActivityContext = TaskbarUtils.getTaskbarActivityContext()
            val taskbarStashController = taskbarActivityContext?.taskbarStashController
            if (taskbarStashController != null) {
                if (!TaskbarStateUtils.isTaskbarStashed()) {
                    // With a navigation bar, the taskbar context is destroyed. Otherwise flag 2048
                    // is set and the stash is applied with a 200 ms delay.
                    if (isInDesktopMode) {
                        taskbarActivityContext?.onDestroy(true)
                    } else {
                        taskbarStashController.updateStateForFlag(2048L, true)
                        taskbarStashController.applyState(TASKBAR_NOT_SHOW_STASH_DELAY)
                    }
                }
            }
        }
        // After 300 ms the setting is saved, the UI is refreshed and the new state is sent; for
        // example, action 2 yields switch_status_new false. clientMessage is read when this runs,
        // so the reply reaches whichever client sent most recently by then.
        Executors.MAIN_EXECUTOR.handler.postDelayed({
            TaskbarSettingsConfig.get(applicationContext).setTaskbarSettingEnable(isShow)
            CommonLauncherBreenoLogic.sendUIRefreshEvent()
            val bundle = Bundle()
            bundle.putBoolean("switch_status_new", isShow)
            clientMessage?.send(
                Message().apply {
                    data = bundle
                }
            )
        }, TASKBAR_SHOW_OR_NOT_DELAY)
    }

    private fun needLockedClose() {
        clientMessage?.apply {
            send(
                Message().apply {
                    data = Bundle().apply {
                        putString("apiproxy_biz_tts", applicationContext.getString(R.string.launcher_need_locked_tips))
                        putString("apiproxy_biz_text", applicationContext.getString(R.string.launcher_need_locked_tips))
                        // Unlike the other replies, this one carries an explicit result code
                        // alongside the tips.
                        putInt("apiproxy_biz_code", 500)
                    }
                }
            )
        }
        // Settings open after the reply, whether or not a client is present.
        CommonLauncherBreenoLogic.startLauncherSettingWithLock(applicationContext)
    }

    private fun startLockedPage() {
        clientMessage?.apply {
            send(
                Message().apply {
                    data = Bundle()
                }
            )
        }
        // The empty reply only acknowledges the request; the second argument differs from the call
        // in needLockedClose.
        CommonLauncherBreenoLogic.startLauncherSettingWithLock(applicationContext, false)
    }

    companion object {
        const val TAG = "LauncherBreenoService"

        /**
         * Milliseconds to wait before saving the taskbar setting and replying.
         */
        const val TASKBAR_SHOW_OR_NOT_DELAY = 300L

        /**
         * Milliseconds passed to applyState when stashing the taskbar to hide it.
         */
        const val TASKBAR_NOT_SHOW_STASH_DELAY = 200L
    }
}
