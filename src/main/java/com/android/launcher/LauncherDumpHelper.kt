/*
 * Writes a diagnostic dump of launcher state to a PrintWriter in two phases. The entry point first
 * writes a fast block of status, configuration, view and executor info to the caller's writer, and
 * always on the calling thread. It then writes a slower block covering workspace items,
 * subsystems, the model, the database and badges. That block goes either to the same writer right
 * away or, later, to the DumpLogController's own printer. Each helper prints a heading at the
 * given prefix and tab-indented lines below it, skipping components that are null or whose feature
 * flag is off.
 */
package com.android.launcher

import android.content.res.Configuration
import android.text.TextUtils
import android.util.PrintWriterPrinter
import android.view.View
import android.view.ViewGroup
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.config.ScreenInfo
import com.android.common.config.VersionInfo
import com.android.common.logcontroller.DumpLogController
import com.android.common.util.OplusLauncherDbUtils
import com.android.common.util.PlatformLevelUtils
import com.android.launcher.backup.util.ShortcutUtils
import com.android.launcher.download.DownloadAppsManager
import com.android.launcher.folder.download.FolderRecommendUtils
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.CellLayout
import com.android.launcher3.DumpLogHelper
import com.android.launcher3.Hotseat
import com.android.launcher3.LauncherSettings
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusHotseat
import com.android.launcher3.aer.ProvisionManager
import com.android.launcher3.allapps.OplusLauncherAllAppsContainerView
import com.android.launcher3.card.appsuggestnopadding.SuggestCardNoPaddingParamHelper
import com.android.launcher3.card.utils.CardCacheCleaner
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.testing.TestProtocol
import com.android.launcher3.util.ActivityResultInfo
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.PendingRequestArgs
import com.android.launcher3.widget.rus.WidgetOptimizeDisableManager
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.TouchInteractionService
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.getPrintInfo
import com.oplus.card.manager.domain.CardManager
import com.oplus.launcher.overlay.RROverlayManager
import com.oplus.quickstep.navigation.NavigationController
import java.io.FileDescriptor
import java.io.IOException
import java.io.PrintWriter

/**
 * Holds no state of its own; every helper gets the Launcher, prefix and writer passed in, so
 * output depends only on the launcher and global singletons at call time.
 */
object LauncherDumpHelper {
    private const val TAG = "LauncherDumpHelper"

    @JvmStatic
    fun dump(prefix: String, fd: FileDescriptor, writer: PrintWriter, args: Array<String?>, launcher: Launcher) {
        dumpImportantInfo(prefix, fd, writer, args, launcher)
        val instance: DumpLogController = DumpLogController.getInstance()
        val logWriter: PrintWriter? = instance.getDumpPrinter()
        // The slow block is written inline when verbose logging is enabled or no dump printer
        // exists. For example, with verbose off and a printer present, the block is posted to the
        // file-log handler, and this method returns before that block is written.
        if (LogUtils.isLoggableVerbose() || logWriter == null) {
            try {
                dumpTimeConsumingInfo(prefix, fd, writer, args, launcher)
            } catch (e: IOException) {
                LogUtils.e(TAG, "dumpTimeConsumingInfo Exception", e)
            }
        } else {
            // The posted lambda captures fd, args and launcher and runs later on the handler,
            // writing to logWriter instead of the caller's writer.
            instance.postToFileLogHandler {
                try {
                    dumpTimeConsumingInfo(prefix, fd, logWriter, args, launcher)
                } catch (e: IOException) {
                    LogUtils.e(TAG, "dumpTimeConsumingInfo Exception", e)
                } finally {
                    // In finally, so the controller's dump output is flushed whether
                    // dumpTimeConsumingInfo completes or throws.
                    instance.flushDump()
                }
            }
        }
    }

    /**
     * Dump
     */
    private fun dumpFancyIcons(prefix: String, writer: PrintWriter, launcher: Launcher) {
        // The workspace part prints whenever the workspace exists. The drawer part is added only
        // in drawer mode and only when the apps view is the Oplus container type. In any other
        // mode, only workspace icons appear under the heading.
        writer.println("$prefix" + "FancyIcons:")
        val workspace = launcher.workspace
        if (workspace != null) {
            workspace.dumpFancyIconsToPrintWriter(writer, prefix)
        }
        if (LauncherModeManager.getInstance().isInDrawerMode) {
            val appsView = launcher.getAppsView()
            if (appsView is OplusLauncherAllAppsContainerView) {
                (appsView as OplusLauncherAllAppsContainerView).dumpDrawerFancyIconsToPrintWriter(
                    writer,
                    prefix
                )
            }
        }
    }

    /**
     * Dump important info.
     */
    private fun dumpImportantInfo(
        prefix: String,
        fd: FileDescriptor?,
        writer: PrintWriter,
        args: Array<String?>,
        launcher: Launcher
    ) {
        // The activity's own base dump comes first, then launcher status, configuration, view
        // state and the animation level. Wallpaper manager and card blur manager are skipped when
        // null, and taskbar logs only appear when the taskbar feature is supported.
        launcher.superDump(prefix, fd, writer, args)
        dumpLauncherStatus(prefix, writer, launcher)
        dumpLauncherConfiguration(prefix, writer, launcher)
        dumpViewVisibility(prefix, writer, launcher)
        dumpLauncherAnimationLevelInfo(prefix, writer, launcher)
        ScreenInfo.dump(prefix, writer)
        val wallpaperManager = launcher.wallpaperManager
        if (wallpaperManager != null) {
            wallpaperManager.dump(prefix, writer)
        }
        DisplayController.INSTANCE.get(launcher).dump(prefix, writer)
        dumpModelExecutor(prefix, writer)
        if (FeatureOption.getSIsSupportTaskBar()) {
            TaskbarUtils.dumpLogs(prefix, writer)
        }
        LauncherSimpleModeHelper.getInstance().dump(prefix, writer)
        // Prints the model's per-package install-reason map here. The fuller model state is dumped
        // later in the slow block.
        launcher.getModel().dumpPackageUserInstallReasonMap(prefix, writer)
        ProvisionManager.getInstance().dumpProvisionInfo(prefix, writer)
        SuggestCardNoPaddingParamHelper.dump(prefix, writer)
        val cardBlurManager = launcher.cardBlurManager
        if (cardBlurManager != null) {
            cardBlurManager.dump(prefix, writer)
        }
    }

    /**
     * Dump launcher animation level.
     *
     * @param launcher launcher
     */
    private fun dumpLauncherAnimationLevelInfo(prefix: String?, writer: PrintWriter, launcher: Launcher) {
        // Reports the platform level info computed from the launcher context.
        writer.println(prefix + "LauncherAnimationLevelInfo:")
        writer.println(
            prefix + "\tAnimationLevelInfo = " + PlatformLevelUtils.getPlatformLevelInfo(launcher)
        )
    }

    /**
     * Print configuration info of Launcher.
     *
     * @param launcher launcher
     */
    private fun dumpLauncherConfiguration(prefix: String?, writer: PrintWriter, launcher: Launcher) {
        writer.println(prefix + "LauncherConfiguration:")
        writer.println(prefix + "\tconfiguration = " + launcher.getConfiguration())
    }

    /**
     * Print launcher status.
     *
     * @param launcher launcher.
     */
    private fun dumpLauncherStatus(prefix: String?, writer: PrintWriter, launcher: Launcher) {
        writer.println("$prefix" + "Launcher Status:")
        writer.println(prefix + "\tLauncher requested orientation: " + launcher.getRequestedOrientation())
        writer.println(prefix + "\tLauncher Version: " + VersionInfo.getLauncherVersionString(launcher))
        // The state manager's current state is cast to LauncherState so its ordinal can be turned
        // into a readable name by TestProtocol.stateOrdinalToString.
        writer.println(
            prefix + "\tCurrent state: "
                    + TestProtocol.stateOrdinalToString((launcher.getStateManager().getState() as LauncherState).ordinal)
        )
        writer.println(prefix + "\tCurrent page count: " + launcher.getWorkspace().getPageCount())
        val config: Configuration = launcher.getResources().getConfiguration()
        // Activity resources configuration and application configuration are printed one after the
        // other, so a mismatch between the two shows up side by side.
        writer.println(prefix + "\tActivity configuration: " + getPrintInfo(config))

        // Print app configuration.
        val appConfig: Configuration = LauncherApplication.getAppConfig()
        writer.println(prefix + "\tApplication configuration: " + getPrintInfo(appConfig))
        writer.println(prefix + "\tSplitScreenMode: " + launcher.isInSplitScreenMode())
        writer.println(prefix + "\tSplitScreenMinimize: " + launcher.isInMinimize())
        // The exiting-minimized flag goes through BooleanStatePrinter with the same prefix and
        // label style as the plain lines above.
        BooleanStatePrinter.printState(
            launcher.isInExitingMinimized(),
            prefix,
            "\tSplitScreenExitingMinimized: ", writer
        )
    }

    /**
     * Print the mModelExecutor infos.
     */
    private fun dumpModelExecutor(prefix: String?, writer: PrintWriter) {
        // Handler.dump through a PrintWriterPrinter writes the model looper's state and pending
        // messages. The thread state and stack trace that follow show what the model thread is
        // executing at the moment of the dump, such as a blocked or waiting call.
        OplusExecutors.MODEL_EXECUTOR.getHandler().dump(PrintWriterPrinter(writer), prefix)
        val modelExecutorThread: Thread = OplusExecutors.MODEL_EXECUTOR.thread
        writer.println(prefix + "MODEL_EXECUTOR thread info:")
        writer.println(prefix + "\tstate=" + modelExecutorThread.state)
        writer.println(prefix + "\tstackTrace=")
        val stackTraceElements = modelExecutorThread.stackTrace
        for (stackTraceElement in stackTraceElements) {
            writer.println("\t\t" + stackTraceElement)
        }
    }

    /**
     * May run on the caller's thread or on the file-log handler thread, depending on how dump
     * chose. The IOException declaration lets both callers wrap it in their try/catch.
     */
    @Throws(IOException::class)
    private fun dumpTimeConsumingInfo(
        prefix: String,
        fd: FileDescriptor?,
        writer: PrintWriter,
        args: Array<String?>,
        launcher: Launcher
    ) {
        // Dump workspace item info. This contain info about icon and widget. Dump it as the first
        // analysis object.
        dumpWorkspaceItems(args, writer, prefix, launcher)
        // The misc section gets one extra tab of indentation, so its lines nest under this
        // heading.
        writer.println(prefix + "Misc:")
        launcher.dumpMisc(prefix + "\t", writer)
        BooleanStatePrinter
            .printState(
                launcher.isWorkspaceLoading(),
                prefix,
                "\tlauncher.isWorkspaceLoading=", writer
            )
        // Both pending values are printed on one line; either one prints as "null" when absent.
        val mPendingRequestArgs: PendingRequestArgs? = launcher.mPendingRequestArgs
        val mPendingActivityResult: ActivityResultInfo? = launcher.mPendingActivityResult
        writer.println(
            prefix
                    + "\tmPendingRequestArgs=" + mPendingRequestArgs + " mPendingActivityResult=" + mPendingActivityResult
        )
        writer.println(prefix + "\tmRotationHelper: " + launcher.getRotationHelper())
        // Only prints whether the widget host is listening when a host exists.
        val launcherAppWidgetHost = launcher.getAppWidgetHost()
        if (launcherAppWidgetHost != null) {
            BooleanStatePrinter
                .printState(
                    launcherAppWidgetHost.isListening(),
                    prefix,
                    "\tmAppWidgetHost.isListening: ", writer
                )
        }
        // Each optional launcher component below is dumped only when non-null, so a partially
        // created launcher still produces the rest of the dump.
        val dragLayer = launcher.getDragLayer()
        if (dragLayer != null) {
            dragLayer.dump(prefix, writer)
        }
        val stateManager = launcher.getStateManager()
        if (stateManager != null) {
            stateManager.dump(prefix, writer)
        }
        launcher.getPopupDataProvider().dump(prefix, writer)
        val deviceProfile = launcher.deviceProfile
        if (deviceProfile != null) {
            deviceProfile.dump(prefix, writer)
        }
        val launcherCallbacks = launcher.launcherCallbacks
        if (launcherCallbacks != null) {
            launcherCallbacks.dump(prefix, fd, writer, args)
        }
        val overlayManager = launcher.overlayManager
        if (overlayManager != null) {
            overlayManager.dump(prefix, fd, writer, args)
        }
        val depthController = launcher.depthController
        if (depthController != null) {
            depthController.dump(prefix, writer)
        }
        // Recent view logs need both the container and its view; either being null skips them.
        val recentContainer = launcher.recentContainer
        if (recentContainer != null) {
            val mRecentView = recentContainer.mRecentView
            if (mRecentView != null) {
                mRecentView.dumpLogs(prefix, writer)
            }
        }
        dumpFancyIcons(prefix, writer, launcher)
        // This call and onLauncherDump take no writer. The widget package list goes to a file, and
        // the controller receives the raw dump args.
        WidgetOptimizeDisableManager.getInstance().dumpWidgetAlignDisablePackageListToFile()
        DumpLogController.getInstance().onLauncherDump(args)
        DumpLogHelper.dumpLogs(prefix, writer)
        RROverlayManager.dump(prefix, writer)
        DownloadAppsManager.getInstance(launcher).dumpDownloadAppInfo(prefix, writer)
        // Folder recommendation info and card cache and manager state only appear when their
        // feature options are enabled.
        if (FeatureOption.getSIsSupportFolderContentRecommend()) {
            FolderRecommendUtils.dumpFolderRecommendInfo(prefix, writer)
        }
        if (FeatureOption.isSupportCard()) {
            CardCacheCleaner.dump(prefix, writer)
            CardManager.getInstance().dump(prefix, writer)
        }
        ShortcutUtils.dumpShortcuts(prefix, writer)
        // Model state, database contents and badges receive fd and args as well as the writer,
        // matching the dump signature used by those components.
        launcher.getModel().dumpState(prefix, fd, writer, args)
        OplusLauncherDbUtils.dumpDataBase(prefix, writer)
        BadgeProvider.dumpBadges(prefix, fd, writer, args)
        launcher.getToggleBarManager().dump(prefix, writer)
        NavigationController.INSTANCE.get().dump(writer)
        val baseInteractionService: OplusBaseTouchInteractionService? =
            OplusBaseTouchInteractionService.getInstance()
        // The is check both rejects a null instance and narrows the type so
        // TouchInteractionService's dump can be called; no args are forwarded to it.
        if (baseInteractionService is TouchInteractionService) {
            baseInteractionService.dump(fd, writer, null)
        }
    }

    /**
     * Prints transform and visibility attributes for the root view, drag layer, workspace, page
     * indicator, the current page's cell layout and the hotseat. Any view that is null is left out
     * without a line.
     */
    private fun dumpViewVisibility(prefix: String, writer: PrintWriter, launcher: Launcher) {
        writer.println(prefix + "View Display Info:")
        printViewAttributes("LauncherRootView", launcher.rootView, prefix, writer)
        printViewAttributes("DragLayer", launcher.dragLayer, prefix, writer)
        printViewAttributes("Workspace", launcher.getWorkspace(), prefix, writer)
        printViewAttributes(
            "pageIndicator",
            launcher.getWorkspace().pageIndicator, prefix, writer
        )
        // Resolving the current page to a screen id and cell layout can throw
        // IndexOutOfBoundsException. It is caught and logged so the hotseat section below still
        // prints.
        try {
            val screenId = launcher.getWorkspace()
                .getScreenIdForPageIndex(launcher.getWorkspace().getCurrentPage())
            printViewAttributes(
                "CellLayout:$screenId", launcher.getCellLayout(LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId), prefix, writer
            )
        } catch (e: IndexOutOfBoundsException) {
            LogUtils.e(TAG, "catch IndexOutOfBoundsException：$e")
        }
        val hotSeat = launcher.getHotseat()
        if (hotSeat != null) {
            writer.println(
                prefix + "\tHotseat Alpha=" + hotSeat.getAlpha() + "; visibility = " + hotSeat.getVisibility()
            )
            writer.println(prefix + "\tHotseat TranslationY=" + hotSeat.getTranslationY() + "; detail:")
            // Each multi-channel value is dumped with a label array spread as varargs, naming the
            // channel at each index.
            hotSeat.getHotseatTranslationY().dump(
                prefix, writer, "HotseatTranslationY",
                *OplusHotseat.TRANSLATION_Y_ALPHA_INDEX_LABELS
            )
            writer.println(
                prefix + "\tHotseat IconsContainerAlpha=" + hotSeat.getIconsContainerAlpha() + "; detail:"
            )
            hotSeat.getIconsContainerAlphas().dump(
                prefix,
                writer,
                "HotseatIconsContainerAlpha",
                *Hotseat.ICONS_CONTAINER_ALPHAS_ALPHA_INDEX_LABELS
            )
            writer.println(prefix + "\tHotseat IconsAlpha detail:")
            hotSeat.getIconsContainerAlphas().dump(
                prefix, writer, "HotseatIconsAlpha", *Hotseat.ICONS_ALPHAS_ALPHA_INDEX_LABELS
            )
            writer.println(prefix + "\tHotseat Alpha=" + hotSeat.getAlpha() + "; detail:")
            hotSeat.getHotseatAlpha().dump(
                prefix, writer, "HotseatAlpha", *OplusHotseat.ALPHA_ALPHA_INDEX_LABELS
            )
            writer.println(prefix + "\tHotseat BgAlpha=" + hotSeat.getBackgroundAlpha() + "; detail:")
            hotSeat.getBackgroundAlpha().dump(
                prefix, writer, "HotseatBgAlpha", *OplusHotseat.BACKGROUND_ALPHA_ALPHA_INDEX_LABELS
            )
        }
    }

    /**
     * Lists items only when the first argument is exactly "--all". TextUtils.equals returns false
     * for a null first argument, and an empty args array is checked first. For example, args of
     * ["--all"] with two pages prints "Homescreen 0" and "Homescreen 1", each followed by its
     * children's tags, then the hotseat.
     */
    private fun dumpWorkspaceItems(args: Array<String?>, writer: PrintWriter, prefix: String, launcher: Launcher) {
        if (args.size != 0 && TextUtils.equals(args[0], "--all")) {
            writer.println("$prefix" + "Workspace Items")
            val pageCount = launcher.getWorkspace().getPageCount()
            for (i in 0..<pageCount) {
                writer.println("$prefix" + "  Homescreen " + i)
                // Each workspace page is cast to CellLayout so its shortcuts-and-widgets container
                // can be walked; children whose tag is null are skipped.
                val layout = launcher.getWorkspace().getPageAt(i) as CellLayout
                val children = layout.shortcutsAndWidgets
                for (j in 0..<children.getChildCount()) {
                    val info = children.getChildAt(j).getTag()
                    if (info != null) {
                        writer.println(prefix + "    " + info)
                    }
                }
            }
            writer.println("$prefix" + "  Hotseat")
            val hotseat: CellLayout? = launcher.getHotseat()
            // With no hotseat, the "Hotseat" heading is still printed but has no entries.
            val children: ViewGroup? = if (hotseat != null) hotseat.shortcutsAndWidgets else null
            if (children != null) {
                for (j in 0..<children.getChildCount()) {
                    val info = children.getChildAt(j).getTag()
                    if (info != null) {
                        writer.println(prefix + "    " + info)
                    }
                }
            }
        }
    }

    /**
     * Writes one line with alpha, visibility, scale, translation and pivot for a single view,
     * labelled with viewName. A null view produces no output at all, not even its name.
     */
    private fun printViewAttributes(viewName: String, view: View?, prefix: String, writer: PrintWriter) {
        if (view == null) {
            return
        }
        writer.println(
            prefix + "\t" + viewName + " Alpha=" + view.getAlpha()
                    + ", visibility=" + view.getVisibility()
                    + ", ScaleY=" + view.getScaleY()
                    + ", scaleX=" + view.getScaleX()
                    + ", translationY=" + view.getTranslationY()
                    + ", translationX=" + view.getTranslationX()
                    + ", translationZ=" + view.getTranslationZ()
                    + ", pivotX=" + view.getPivotX()
                    + ", pivotY=" + view.getPivotY()
        )
    }

}
