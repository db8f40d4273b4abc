/*
 * Reacts to a device-profile change described by a hardware config mask by deciding whether the
 * launcher rebinds its model callbacks, and when. injectLauncherOnIdpChanged may first refresh the
 * compat layout. It then takes one of four paths: a deferred rebind in overview, an early skip, a
 * lighter fold or tablet refresh without a rebind, or a full rebind. The static split-screen flag
 * is set through its setter and read by the overview check. Each path after that check clears the
 * flag. isForceRebindCallBack and isChangeLayout turn the mask into the decisions that choose a
 * path.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.os.Handler;
import android.os.MessageQueue;
import android.view.View;

import com.android.common.config.DebugLog2;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.ScreenUtils;
import com.android.launcher.UiConfig;
import com.android.launcher.freeze.OplusFreezeManager;
import com.android.launcher.model.ChildrenModeManager;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher.togglebar.animation.LayoutSpringAnimationHelper;
import com.android.launcher3.card.groupcard.GroupCardRejectHelper;
import com.android.launcher3.card.groupcard.GroupCardView;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.hotseat.expand.ExpandDataManager;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.popup.pendingcard.PendingCardContainer;
import com.android.launcher3.testing.TestLogging;
import com.android.launcher3.testing.TestProtocol;
import com.android.quickstep.util.animation.SpringAnimConstants;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.quickstep.gesture.helper.SystemAutoRotateHelper;

public class OplusLauncherInjector {
    private static final long OVERVIEW_REBIND_DELAY = 500;
    /**
     * When true, a change that arrives in overview is not deferred and goes down the normal paths
     * instead. Each of those paths resets the flag to false.
     */
    private static boolean sFromSplitScreenShortcutChanged = false;

    /**
     * Runs as the timed fallback for the overview rebind. It removes the idle handler first so
     * that an idle callback still queued cannot rebind a second time.
     */
    private static void rebindAfterDelay(Handler handler, MessageQueue.IdleHandler idleHandler, OplusLauncherModel oplusLauncherModel) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Launcher", "injectLauncherOnIdpChanged,rebindCallbacks at postDelay");
        }
        if (handler != null) {
            handler.getLooper().getQueue().removeIdleHandler(idleHandler);
        }
        if (oplusLauncherModel != null) {
            oplusLauncherModel.rebindCallbacks();
        }
    }

    public static void injectLauncherOnIdpChanged(Launcher launcher, OplusLauncherModel oplusLauncherModel, Handler handler, int hardwareConfigMask, boolean skipLayoutChange, boolean reloadLayout) {
        boolean refreshAndReloadLauncherCompat = false;
        boolean forceReload = isForceRebindCallBack(hardwareConfigMask, launcher);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Launcher", "injectLauncherOnIdpChanged forceReload=" + forceReload + ", caller=", Debug.getCallers(5));
        }
        // Equivalent to reloadLayout && !skipLayoutChange. Its result later blocks the full
        // rebind, because a successful compat refresh already reloads the layout.
        if (!(!reloadLayout || skipLayoutChange)) {
            LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
            // The compat refresh is skipped while the toggle bar is being arranged or a layout
            // fade-out animation is still running.
            if (!(launcher != null && launcher.inToggleBarArrangeState()) && !LayoutSpringAnimationHelper.Companion.getInstance().getMHasFadeOutAnim()) {
                if (appState != null) {
                    refreshAndReloadLauncherCompat = appState.refreshAndReloadLauncherCompat(hardwareConfigMask);
                }
            } else {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i("Arrange_Layout", "return skip, mHasFadeOutAnim:" + LayoutSpringAnimationHelper.Companion.getInstance().getMHasFadeOutAnim());
                }
            }
        }
        // With no launcher, only the compat refresh above can happen. The split-screen flag is
        // left untouched.
        if (launcher == null) {
            return;
        }
        LauncherState launcherState = launcher.getStateManager().getState();
        // True only in OVERVIEW and only when the split-screen flag is false.
        boolean rebindInOverview = (launcherState != LauncherState.OVERVIEW || sFromSplitScreenShortcutChanged) ? false : true;
        if (rebindInOverview) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Launcher", "injectLauncherOnIdpChanged,rebind model,state=" + TestProtocol.stateOrdinalToString(launcherState.ordinal));
            }
            // Rebind once the main thread is idle, or after the delay at the latest
            MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
                // Returning false removes this handler after its first run.
                // removeCallbacksAndMessages(this) cancels the delayed runnable, which was posted
                // with this handler as its token. Whichever of the two fires first does the single
                // rebind.
                @Override
                public boolean queueIdle() {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("Launcher", "injectLauncherOnIdpChanged,rebindCallbacks at queueIdle");
                    }
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(this);
                    }
                    if (oplusLauncherModel != null) {
                        oplusLauncherModel.rebindCallbacks();
                    }
                    return false;
                }
            };
            Runnable rebindRunnable = () -> rebindAfterDelay(handler, idleHandler, oplusLauncherModel);
            // Without a handler, the overview case returns with no rebind at all.
            if (handler == null) {
                return;
            }
            // During an orientation change, only the 500 ms timer is used and no idle handler is
            // registered.
            if (SystemAutoRotateHelper.INSTANCE.get().getMIsOrientationChange()) {
                handler.postDelayed(rebindRunnable, 500);
                return;
            }
            handler.getLooper().getQueue().addIdleHandler(idleHandler);
            handler.postDelayed(rebindRunnable, idleHandler, 500);
            return;
        }
        boolean isDuringRotationScreen = ScreenRotationHelper.isTableSupportSeamlessRotation() && ScreenRotationHelper.getInstance().isDuringRotationScreen();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Launcher", "injectLauncherOnIdpChanged,direct to rebind model! state = " + TestProtocol.stateOrdinalToString(launcherState.ordinal) + ", isDuringRotationScreen = " + isDuringRotationScreen);
        }
        // While children mode is being entered, or while the simple-mode card preview bit with
        // value 2 is set, the rebind is skipped entirely.
        if (ChildrenModeManager.getInstance(launcher).isEnteringChildrenMode()) {
            sFromSplitScreenShortcutChanged = false;
            return;
        } else if ((PendingCardContainer.getFirstCardPreviewAfterEnterSimpleMode() & 2) != 0) {
            sFromSplitScreenShortcutChanged = false;
            return;
        } else if ((AppFeatureUtils.isFoldScreen() || AppFeatureUtils.isTablet()) && !forceReload && oplusLauncherModel != null && !oplusLauncherModel.isLoaderTaskRunning() && !ExpandDataManager.INSTANCE.getLauncherOnBinding()) {
            launcher.getWorkspace().updatePageIndicatorCount();
            if (launcher instanceof com.android.launcher.Launcher) {
                com.android.launcher.Launcher oplusLauncher = (com.android.launcher.Launcher) launcher;
                // During seamless rotation, predicted apps, the cell background and the hotseat
                // are left as they are.
                if (!isDuringRotationScreen) {
                    if (oplusLauncher.getAppsView() != null) {
                        oplusLauncher.getAppsView().getAppsStore().clearOldPredictedApps();
                    }
                    oplusLauncher.tryAndUpdatePredictedApps();
                    // A two-panel device that is rotating keeps its current background and
                    // hotseat. Other devices, or a fold change, re-render both.
                    if (!launcher.getDeviceProfile().config().isTwoPanels() || !ScreenUtils.isOrientationChange(hardwareConfigMask)) {
                        oplusLauncher.updateCellLayoutBgRender();
                        if (!AppFeatureUtils.isLightOSTablet()) {
                            launcher.getHotseat().rebindHotseatForFoldStateChange();
                        }
                    } else {
                        LogUtils.i("Launcher", "remain background when rotation. ");
                    }
                }
                // Any running app transition is ended, whether or not a rotation is in progress.
                oplusLauncher.getAppTransitionManager().endAppTransition(SpringAnimConstants.ReasonEndTransition.LAUNCHER_STATE_CHANGE, false, null);
                OplusDragLayer dragLayer = launcher.getDragLayer();
                if (dragLayer != null) {
                    // At most one animation is stopped per call. A running drag animation is
                    // cancelled, and the shortcut smooth animation is ended only if no drag
                    // animation was running.
                    if (dragLayer.getDragAnim() != null && dragLayer.getDragAnim().isRunning()) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i("Launcher", "cancel Drag anim when rotation or fold! ");
                        }
                        dragLayer.getDragAnim().cancel();
                    } else if (dragLayer.getShortcutSmoothAnimationManager() != null && dragLayer.getShortcutSmoothAnimationManager().isAnimating()) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i("Launcher", "cancel ShortcutSmoothAnimationManager when rotation or fold! ");
                        }
                        dragLayer.getShortcutSmoothAnimationManager().endAnim();
                    }
                }
                Folder.cancelRunningAnimations(launcher);
            }
            // Group card rejection and the widget freeze update are also skipped during seamless
            // rotation.
            if (!isDuringRotationScreen) {
                if (GroupCardView.getAttachedInstance() != null) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("Launcher", "injectLauncherOnIdpChanged,tryRejectChildCardForPage for GroupCard");
                    }
                    GroupCardRejectHelper.INSTANCE.tryRejectChildCardForPage(GroupCardView.getAttachedInstance());
                }
                OplusFreezeManager.updateVisibleWidgets(launcher.mWorkspace);
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Launcher", "injectLauncherOnIdpChanged,requestLayout");
                }
            }
            sFromSplitScreenShortcutChanged = false;
            return;
        } else {
            // On WhiteSwan, a fold-state change refreshes the icon configuration before any
            // rebind, even when the rebind is then skipped.
            if (UiConfig.isWhiteSwan() && ScreenUtils.isChangingFoldState()) {
                LauncherIconConfig.getInstance().update();
            }
            // A full rebind happens only when no seamless rotation is under way and the compat
            // refresh did not already reload the layout.
            if (!isDuringRotationScreen && !refreshAndReloadLauncherCompat) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Launcher", "injectLauncherOnIdpChanged,rebindCallbacks");
                }
                // If the loader is still running, the hotseat is told about the change, and the
                // rebind below still happens.
                if (oplusLauncherModel != null && oplusLauncherModel.isLoaderTaskRunning()) {
                    launcher.getHotseat().onIdpChangeWhenBinding("injectLauncherOnIdpChanged update hotseat");
                }
                if (oplusLauncherModel != null) {
                    // On WhiteSwan, fancy icons are cleared from every bound item before
                    // rebinding.
                    if (UiConfig.isWhiteSwan() && oplusLauncherModel.mBgDataModel != null && oplusLauncherModel.mBgDataModel.itemsIdMap != null) {
                        oplusLauncherModel.mBgDataModel.itemsIdMap.forEach(OplusLauncherInjector::clearFancyIcon);
                    }
                    oplusLauncherModel.rebindCallbacks();
                }
            } else if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Launcher", "injectLauncherOnIdpChanged,return! because it's during tablet rotation or LayoutChange, isDuringRotationScreen = " + isDuringRotationScreen + ", isChangeLayout = " + isChangeLayout(skipLayoutChange, hardwareConfigMask));
            }
            sFromSplitScreenShortcutChanged = false;
            return;
        }
    }

    /**
     * Only items that carry an icon and are marked as fancy are cleared. Any other ItemInfo is
     * ignored.
     */
    private static void clearFancyIcon(ItemInfo info) {
        if (info instanceof ItemInfoWithIcon) {
            ItemInfoWithIcon iconInfo = (ItemInfoWithIcon) info;
            if (iconInfo.mIsFancyIcon) {
                iconInfo.clearUpAllFancyIcon();
            }
        }
    }

    /**
     * True only when the change was not skipped and the bit with value 32 is set. For example, a
     * mask of 0x21 gives 0x21 & 32 = 32, so the result is true unless the change was skipped.
     */
    public static boolean isChangeLayout(boolean layoutChangeSkipped, int hardwareConfigMask) {
        if (layoutChangeSkipped || (hardwareConfigMask & 32) == 0) {
            return false;
        }
        return true;
    }

    /**
     * On fold screens and tablets, a fold-state or orientation change returns false, which lets
     * the caller take the lighter path. On WhiteSwan, only an orientation change returns false. On
     * other devices, the result is true when any bit of 0x20000d80 is set in the mask. For
     * example, 0x80 & 0x20000d80 = 0x80, so the result is true.
     */
    public static boolean isForceRebindCallBack(int hardwareConfigMask, Context context) {
        if (AppFeatureUtils.isFoldScreen() || AppFeatureUtils.isTablet()) {
            boolean isFoldStateChange = ScreenUtils.isFoldStateChange(hardwareConfigMask);
            boolean isOrientationChange = ScreenUtils.isOrientationChange(hardwareConfigMask);
            if (UiConfig.isWhiteSwan()) {
                return !isOrientationChange;
            }
            return !(isFoldStateChange || isOrientationChange);
        } else if ((hardwareConfigMask & 0x20000d80) == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The new value is logged before it is stored. It takes effect on the next call to
     * injectLauncherOnIdpChanged.
     */
    public static void setFromSplitScreenShortcutChanged(boolean fromSplitScreenShortcutChanged) {
        DebugLog2.log("set fromSplitScreenShortcutChanged:", "Launcher", fromSplitScreenShortcutChanged);
        sFromSplitScreenShortcutChanged = fromSplitScreenShortcutChanged;
    }

    /**
     * Starts the settings activity in the launcher's own package by naming its component
     * explicitly. It records a test event first and always returns true.
     */
    public static boolean startLauncherSettings(View view) {
        TestLogging.recordEvent("Main", "start: startSettings");
        Launcher launcher = Launcher.getLauncher(view.getContext());
        launcher.startActivity(new Intent().setPackage(launcher.getPackageName()).setComponent(new ComponentName(launcher.getPackageName(), "com.android.launcher3.settings.SettingsActivity")).addFlags(268435456));
        return true;
    }
}
