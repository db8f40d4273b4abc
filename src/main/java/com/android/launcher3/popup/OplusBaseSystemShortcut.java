/*
 * Defines the entries of the launcher's long-press popup menu. Each nested class is a
 * SystemShortcut with an icon and label resource, an isEnabled() test that decides whether the
 * entry appears for the pressed item and view, and an onClick() action. The public static Factory
 * constants build a new entry from the Launcher, the ItemInfo and the long-pressed view on each
 * call, and five of them return null in sell mode. Every isEnabled() is a fixed chain of early
 * returns, so moving one check can change which items see an entry. MordFunctions reuses five of
 * these factories to build a sub-menu, and sets their shared mMoreShortcut flag so items whose
 * mAddShortcutCount is above zero can still reach them. Most actions close the open popup
 * container and floating views before they start an activity, show a dialog or change the model.
 */
package com.android.launcher3.popup;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.TextView;

import com.android.common.config.FeatureOption;
import com.android.common.multiapp.MultiAppManager;
import com.android.common.rus.CanAddIconToLauncherManager;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.BrandComponentUtils;
import com.android.common.util.FolderNameHelper;
import com.android.common.util.IconUtils;
import com.android.common.util.LauncherAnimConfig;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.PackageUtils;
import com.android.common.util.PlatformLevelUtils;
import com.android.common.util.ScreenUtils;
import com.android.common.util.SplitScreenUtils;
import com.android.common.util.ThemeUtils;
import com.android.common.util.ToastUtils;
import com.android.launcher.BadgeProvider;
import com.android.launcher.FancyIconKey;
import com.android.launcher.Launcher;
import com.android.launcher.UninstallRemoveAppPanel;
import com.android.launcher.bottomsearch.BottomSearchDecoupleFeature;
import com.android.launcher.bottomsearch.BottomSearchJumpUtils;
import com.android.launcher.bottomsearch.BottomSearchManager;
import com.android.launcher.filter.DeepProtectedAppsManager;
import com.android.launcher.folder.DisbandFolderHelper;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.folder.recommend.FolderDisbandDialogHelper;
import com.android.launcher.layout.WrapMultiSizeViewContainer;
import com.android.launcher.layout.resizeframeanim.ItemResizeFrameAnimUtils;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.operators.CustomWidgetHelper;
import com.android.launcher.predictedapps.PredictedAppManager;
import com.android.launcher.sellmode.SaleModeGenerateXmlUtils;
import com.android.launcher.settings.LauncherQsbSettingsActivity;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.share.ShareAppHelper;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher.togglebar.ToggleBarAppTransitionManager;
import com.android.launcher.uninstall.ForbiddenUninstallAppManager;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusAppFilter;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.WorkspaceHelper;
import com.android.launcher3.WrapWidgetViewContainer;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.allapps.categoryfolder.CategoryFolder;
import com.android.launcher3.allapps.categoryfolder.CategoryMoveHelper;
import com.android.launcher3.allapps.search.AllAppsWindowInsetsAnimationControlListener;
import com.android.launcher3.allapps.search.LauncherAppsSearchContainerLayout;
import com.android.launcher3.allapps.search.SearchListUtils;
import com.android.launcher3.appedit.AppCustomizerManager;
import com.android.launcher3.appedit.AppEditActivity;
import com.android.launcher3.appedit.AppEditConfig;
import com.android.launcher3.card.IAreaWidget;
import com.android.launcher3.card.LauncherCardBadgeManager;
import com.android.launcher3.card.LauncherCardHost;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.card.LauncherCardUtil;
import com.android.launcher3.card.TitleCardView;
import com.android.launcher3.card.groupcard.GroupCardView;
import com.android.launcher3.card.groupcard.SupportGCRemoveUtils;
import com.android.launcher3.card.theme.data.ExtraDataForStartThemeStore;
import com.android.launcher3.card.theme.ui.AreaWidgetTransformStrategy;
import com.android.launcher3.card.theme.util.ThemeCardUtils;
import com.android.launcher3.dot.DotInfo;
import com.android.launcher3.dot.DotUtils;
import com.android.launcher3.dot.FolderDotInfo;
import com.android.launcher3.dot.OplusDotInfo;
import com.android.launcher3.dot.OplusFolderDotInfo;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.folder.OplusFolder;
import com.android.launcher3.folder.big.FolderManager;
import com.android.launcher3.hotseat.HotseatItemUtils;
import com.android.launcher3.model.FixedPopupWidgetShortcutInfo;
import com.android.launcher3.model.WidgetItem;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pm.AppArchiveManager;
import com.android.launcher3.popup.newwindowpc.NewWindowUtil;
import com.android.launcher3.shortcuts.DeepShortcutManager;
import com.android.launcher3.shortcuts.DeepShortcutView;
import com.android.launcher3.stack.mode.StackInfo;
import com.android.launcher3.stack.utils.CommonUtils;
import com.android.launcher3.stack.utils.StackUtils;
import com.android.launcher3.stack.view.Stack;
import com.android.launcher3.stack.view.StackGroupView;
import com.android.launcher3.touch.ItemClickHandler;
import com.android.launcher3.util.OplusPackageManagerHelper;
import com.android.launcher3.util.PackageManagerHelper;
import com.android.launcher3.viewcontainer.ShortcutContainer;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView;
import com.android.launcher3.widget.LauncherAppWidgetHostView;
import com.android.launcher3.widget.WidgetAlignUtils;
import com.android.quickstep.util.animation.AnimInfo;
import com.android.quickstep.util.animation.DynamicAnimation;
import com.android.quickstep.util.animation.SpringAnimation;
import com.android.statistics.AppIconShortcutStatisticsManager;
import com.android.statistics.FolderStatisticsManager;
import com.android.statistics.LauncherLayoutStatisticsManager;
import com.android.statistics.WidgetCardStatisticsManager;
import com.garberex.appcompat.poplist.PopupListItem;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.ClickUtils;
import com.oplus.card.manager.domain.CardManager;
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable;
import com.oplus.launcher.lifecycle.LauncherOccludesActivityWatchEvent;
import com.oplus.quickstep.multiwindow.MultiWindowManager;
import com.oplus.systemui.GlobalSearchAdServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Oplus Launcher's basic menu items
 */
public class OplusBaseSystemShortcut {

    /**
     * Log tag shared by every nested class, so logs from all entries can be filtered under one
     * name.
     */
    private static final String TAG = "OplusBaseSystemShortcut";

    /**
     * Each Factory call builds a new entry object and keeps no state between calls. Whether the
     * entry is shown is decided afterwards by that entry's isEnabled(), as MordFunctions does with
     * the entries it builds.
     */
    public static final SystemShortcut.Factory<Launcher> ICON_DELETE = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            return new IconDelete(activity, itemInfo, originalView);
        }
    };

    public static final SystemShortcut.Factory<Launcher> APP_EDIT = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            return new AppEdit(activity, itemInfo, originalView);
        }
    };

    /**
     * Returns null instead of an entry when FeatureOption.isSellMode is set, so in that mode the
     * uninstall entry never exists. Callers of getShortcut must therefore handle a null result.
     */
    public static final SystemShortcut.Factory<Launcher> APP_UNINSTALL = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            if (FeatureOption.isSellMode) {
                return null;
            }
            return new AppUninstall(activity, itemInfo, originalView);
        }
    };

    public static final SystemShortcut.Factory<Launcher> SAFE_ICON_DELETE = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            return new SafeIconDelete(activity, itemInfo, originalView);
        }
    };

    /**
     * Returns null in sell mode. MordFunctions relies on this through its null check on mAppShare
     * before it sets mMoreShortcut.
     */
    public static final SystemShortcut.Factory<Launcher> APP_SHARE = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            if (FeatureOption.isSellMode) {
                return null;
            }
            return new AppShare(activity, itemInfo, originalView);
        }
    };

    /**
     * Builds MordFunctions. Its constructor calls five other factories in turn, so creating this
     * entry also creates and evaluates those child entries.
     */
    public static final SystemShortcut.Factory<Launcher> MORE_FUNCIONS = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo, View originalView) {
            return new MordFunctions(activity, itemInfo, originalView);
        }
    };

    /**
     * Sell mode suppresses folder disbanding completely by returning null here, before
     * FolderDisband.isEnabled is ever consulted.
     */
    public static final SystemShortcut.Factory<Launcher> FOLDER_DISBAND = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo, View originalView) {
            if (FeatureOption.isSellMode) {
                return null;
            }
            return new FolderDisband(activity, itemInfo, originalView);
        }
    };

    /**
     * Builds DisablePrediction. That entry only enables itself for items whose location type is
     * the drawer prediction row.
     */
    public static final SystemShortcut.Factory<Launcher> DISABLE_PREDICTION = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo, View originalView) {
            return new DisablePrediction(activity, itemInfo, originalView);
        }
    };

    /**
     * Builds OplusAppInfo rather than the base SystemShortcut.AppInfo, so the stricter visibility
     * rules of this file apply to the app-info entry.
     */
    public static final SystemShortcut.Factory<Launcher> APP_INFO = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            return new OplusAppInfo(activity, itemInfo, originalView);
        }
    };

    public static final SystemShortcut.Factory<Launcher> AppOpenNewWindow = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            return new AppOpenNewWindow(activity, itemInfo, originalView);
        }
    };

    public static final SystemShortcut.Factory<Launcher> CARD_SETTNG = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            return new CardSetting(activity, itemInfo, originalView);
        }
    };

    public static final SystemShortcut.Factory<Launcher> CARD_ADD = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            return new CardAdd(activity, itemInfo, originalView);
        }
    };

    public static final SystemShortcut.Factory<Launcher> APP_CLEAR_DOT_NUM = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            return new AppClearDotNum(activity, itemInfo, originalView);
        }
    };

    public static final SystemShortcut.Factory<Launcher> CARD_DRAG = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo, View originalView) {
            return new CardDrag(activity, itemInfo, originalView);
        }
    };

    /**
     * Sell mode returns null here, so BigFolderConvert, and its curSize side effect in isEnabled,
     * never exist in that mode.
     */
    public static final SystemShortcut.Factory<Launcher> BIG_FOLDER_CONVERT = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo, View originalView) {
            if (FeatureOption.isSellMode) {
                return null;
            }
            return new BigFolderConvert(activity, itemInfo, originalView);
        }
    };

    public static final SystemShortcut.Factory<Launcher> FOLDER_CONVERT = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            return new FolderConvert(activity, itemInfo, originalView);
        }
    };

    public static final SystemShortcut.Factory<Launcher> FOLDER_EXPAND = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            return new FolderExpand(activity, itemInfo, originalView);
        }
    };

    public static final SystemShortcut.Factory<Launcher> FOLDER_EXPAND_AND_RENAME = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            return new ItemExpandAndRename(activity, itemInfo, originalView);
        }
    };

    public static final SystemShortcut.Factory<Launcher> TASKBAR_SUBSCRIBE_REMOVE = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            return new TaskbarSubscribeRemove(activity, itemInfo, originalView);
        }
    };

    public static final SystemShortcut.Factory<Launcher> TASKBAR_SETTING = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            return new TaskbarSetting(activity, itemInfo, originalView);
        }
    };

    public static final SystemShortcut.Factory<Launcher> THEME_MARKET_AREA_WIDGET_REPLACE = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            return new ThemeMarketAreaWidgetReplace(activity, itemInfo, originalView);
        }
    };

    public static final SystemShortcut.Factory<Launcher> THEME_MARKET_AREA_WIDGET_EDIT = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            return new ThemeMarketAreaWidgetEdit(activity, itemInfo, originalView);
        }
    };

    public static final SystemShortcut.Factory<Launcher> FIXED_WIDGET_SHORTCUT = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            return new FixedWidgetShortcut(activity, itemInfo, originalView);
        }
    };

    public static final SystemShortcut.Factory<Launcher> CUSTOMIZE_SEARCH_BOX_APPEARANCE = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            return new CustomizeSearchBoxAppearance(activity, itemInfo, originalView);
        }
    };

    public static final SystemShortcut.Factory<Launcher> CUSTOMIZE_SEARCH_BOX_APPEARANCE_SETTING = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            return new CustomizeSearchBoxAppearanceSetting(activity, itemInfo, originalView);
        }
    };

    public static final SystemShortcut.Factory<Launcher> CUSTOMIZE_QSB_SEARCH_BOX_APPEARANCE_SETTING = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            return new CustomizeQSBSearchBoxAppearanceSetting(activity, itemInfo, originalView);
        }
    };

    public static final SystemShortcut.Factory<Launcher> PRIVACY_LOCK = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo, View originalView) {
            return new PrivacyLock(activity, itemInfo, originalView);
        }
    };

    public static final SystemShortcut.Factory<Launcher> CLOSE_PRIVACY_LOCK = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo, View originalView) {
            return new ClosePrivacyLock(activity, itemInfo, originalView);
        }
    };

    public static final SystemShortcut.Factory<Launcher> APP_HIDE_SETTING = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            return new AppHideSetting(activity, itemInfo, originalView);
        }
    };

    public static final SystemShortcut.Factory<Launcher> CUSTOMIZE_STYLE6_WIDGET_APPEARANCE = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            return new CustomizeStyle6WidgetAppearance(activity, itemInfo, originalView);
        }
    };

    /**
     * STACK_OPEN and STACK_EDIT both need a StackInfo with more than one content item when they
     * are clicked. They differ in whether the launcher enters TOGGLE_BAR state and in the flag
     * passed to openStackEditView.
     */
    public static final SystemShortcut.Factory<Launcher> STACK_OPEN = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            return new StackOpen(activity, itemInfo, originalView);
        }
    };

    public static final SystemShortcut.Factory<Launcher> STACK_EDIT = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            return new StackEdit(activity, itemInfo, originalView);
        }
    };

    /**
     * Returns null in sell mode, like the other entries that change the layout or the app, so
     * category moves cannot be offered then.
     */
    public static final SystemShortcut.Factory<Launcher> MOVE_CATEGORY = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            if (FeatureOption.isSellMode) {
                return null;
            }
            return new MoveCategory(activity, itemInfo, originalView);
        }
    };

    public static final SystemShortcut.Factory<Launcher> APP_ARCHIVE_RESOTRE = new SystemShortcut.Factory<Launcher>() {
        @Override
        public SystemShortcut getShortcut(Launcher activity, ItemInfo itemInfo,
                                          View originalView) {
            return new AppArchiveRestore(activity, itemInfo, originalView);
        }
    };

    /**
     * Public wrapper that CardAdd, AppOpenNewWindow and OplusAppInfo call to reject items that are
     * not plain app icons.
     */
    public static boolean isNotTypeIconItem(ItemInfo info) {
        return isNotTypeIcon(info);
    }

    /**
     * Tests the item returned by CommonUtils.getCurrentVisibleItem, not info itself, so the result
     * follows the type of whatever that helper selects. App widgets, custom app widgets, folders,
     * deep shortcuts and type 100 give true, and every other type gives false,
     * ITEM_TYPE_APPLICATION included.
     */
    private static boolean isNotTypeIcon(ItemInfo info) {
        int itemType = CommonUtils.getCurrentVisibleItem(info).itemType;
        if (itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET) {
            return true;
        }
        if (itemType == LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET) {
            return true;
        }
        if (itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER) {
            return true;
        }
        if (itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
            return true;
        }
        // Type 100 also counts as a non-icon item. IconDelete and ItemExpandAndRename check the
        // same raw value in their own case tests.
        if (itemType == 100) {
            return true;
        }
        return false;
    }

    /**
     * Every one of these must hold for a true result: not sell mode, item type
     * ITEM_TYPE_APPLICATION or 225, not still downloading, not a folder-recommend
     * WorkspaceItemInfo, privacy lock supported by DeepProtectedAppsManager, and a system or
     * multi-app user. Any other path ends in the final false.
     */
    private static boolean isPrivacyLockEnabled(Context activity, ItemInfo itemInfo) {
        if (FeatureOption.isSellMode) {
            return false;
        }
        if (itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                || itemInfo.itemType == 225) {
            // An app that is still downloading cannot be locked yet, so it is rejected before the
            // manager is consulted.
            if (itemInfo.mInstallState.isStillInDownloading()) {
                return false;
            }

            if (itemInfo instanceof WorkspaceItemInfo
                    && FolderRecommendUtils.isRecommendItemInfo((WorkspaceItemInfo) itemInfo, true)) {
                return false;
            }

            if (!DeepProtectedAppsManager.getInstance(activity).isSupportPrivacyLock()) {
                return false;
            }

            // Only the system user or a multi-app user id passes. Items for any other user handle
            // fall through to false even when the feature is supported.
            if (itemInfo.user.isSystem() || MultiAppManager.getInstance().isMultiAppUserId(itemInfo.user.getIdentifier())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Public wrapper over isPrivacyLockEnabled. PrivacyLock and ClosePrivacyLock both call it, so
     * both lock entries depend on the same base conditions.
     */
    public static boolean canShowPrivacyLock(Context context, ItemInfo info) {
        return isPrivacyLockEnabled(context, info);
    }

    /**
     * Locks an app through the protected-apps manager. It is the complement of ClosePrivacyLock:
     * this entry needs isPackageUserEncrypted to be false and ClosePrivacyLock needs it to be
     * true, so at most one of the two is enabled for any item.
     */
    public static class PrivacyLock extends SystemShortcut {
        public PrivacyLock(BaseDraggingActivity target, ItemInfo itemInfo, View originalView) {
            super(R.drawable.launcher_system_shortcut_ic_privacy_lock,
                    R.string.privacy_lock_new, target, itemInfo, originalView);
        }

        @Override
        public boolean isEnabled() {
            // The main popup hides this entry for items whose mAddShortcutCount is above zero.
            // MordFunctions sets mMoreShortcut to true, so the same item can show the entry inside
            // its sub-menu instead.
            if (!mMoreShortcut && mItemInfo.mAddShortcutCount > 0) {
                return false;
            }
            if (!(mTarget instanceof Launcher)) {
                return false;
            }
            if (mItemInfo == null) {
                return false;
            }
            // Archived apps are rejected unless AppArchiveManager reports them as work-profile
            // apps. The same rule appears in many entries below.
            if (mItemInfo.getIsArchived() && !AppArchiveManager.isWorkProfileApp(mItemInfo)) {
                return false;
            }
            if (!canShowPrivacyLock(mTarget, mItemInfo)) {
                return false;
            }
            String packageName = mItemInfo.getTargetPackage();
            if (packageName == null) {
                return false;
            }
            // Packages that are already protected get no lock entry here. SafeIconDelete is the
            // entry that enables itself for them.
            if (DeepProtectedAppsManager.getInstance(mTarget).isPackageProtected(packageName, mItemInfo.user)) {
                return false;
            }

            // A package already encrypted for this user belongs to ClosePrivacyLock, so this entry
            // steps aside.
            if (DeepProtectedAppsManager.getInstance(mTarget).isPackageUserEncrypted(packageName, mItemInfo.user)) {
                return false;
            }
            // The entry shows when app lock is supported for the package, or when app hiding is
            // supported and the quick-hide switch is on. Any other combination returns false.
            if (DeepProtectedAppsManager.getInstance(mTarget).isAppLockSupport(packageName)) {//应用锁
                return true;
            } else if (DeepProtectedAppsManager.getInstance(mTarget).isAppHideSupport(packageName) //应用隐藏
                    && DeepProtectedAppsManager.getInstance(mTarget).getQuickHideSwitchOpen()) {
                return true;
            }
            return false;
        }

        @Override
        public void onClick(View view) {
            if (mTarget instanceof Launcher && mItemInfo != null) {
                Launcher launcher = (Launcher) mTarget;
                // The popup container and the floating views of flag 33554432 are closed first, so
                // no menu is left on screen behind the privacy-lock activity.
                OplusPopupContainerWithArrow.closeOpenContainer(launcher, false);
                AbstractFloatingView.closeOpenViews(launcher, true, 33554432);
                // The false argument is what separates this launch from ClosePrivacyLock, which
                // asks for the same intent with true. Both entries record menu statistic code "5".
                Intent privacyLockIntent = DeepProtectedAppsManager.getInstance(launcher).getPrivacyLockIntent(mItemInfo, false);
                LauncherLayoutStatisticsManager.Companion.getINSTANCE().increaseClickMenuCount(mItemInfo.getTargetPackage(), "5");
                // A null intent skips the launch without any message. A launch that throws is only
                // logged, so the click never propagates an exception.
                if (privacyLockIntent != null) {
                    try {
                        launcher.startActivity(privacyLockIntent);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "PrivacyLock:The Intent of the Activity is invalid");
                    }
                }
            }
        }
    }

    /**
     * Unlocks an app that is currently encrypted for its user. The checks repeat those of
     * PrivacyLock in a different order and end with the opposite encryption test.
     */
    public static class ClosePrivacyLock extends SystemShortcut {
        public ClosePrivacyLock(BaseDraggingActivity target, ItemInfo itemInfo, View originalView) {
            super(R.drawable.launcher_system_shortcut_ic_close_privacy_lock,
                    R.string.close_privacy_lock_new, target, itemInfo, originalView);
        }

        @Override
        public boolean isEnabled() {
            if (!(mTarget instanceof Launcher)) {
                return false;
            }
            if (mItemInfo == null) {
                return false;
            }
            if (!mMoreShortcut && mItemInfo.mAddShortcutCount > 0) {
                return false;
            }
            if (!canShowPrivacyLock(mTarget, mItemInfo)) {
                return false;
            }
            String packageName = mItemInfo.getTargetPackage();
            if (packageName == null) {
                return false;
            }
            if (DeepProtectedAppsManager.getInstance(mTarget).isPackageProtected(packageName, mItemInfo.user)) {
                return false;
            }
            if (mItemInfo.getIsArchived() && !AppArchiveManager.isWorkProfileApp(mItemInfo)) {
                return false;
            }
            // This is the only check that turns the entry on. The package must already be
            // encrypted for the item's user, the reverse of PrivacyLock.
            if (!DeepProtectedAppsManager.getInstance(mTarget).isPackageUserEncrypted(packageName, mItemInfo.user)) {
                return false;
            }
            return true;
        }

        @Override
        public void onClick(View view) {
            if (mTarget instanceof Launcher && mItemInfo != null) {
                Launcher launcher = (Launcher) mTarget;
                // The statistic is recorded before the intent is built, so the click is counted
                // even when no intent comes back.
                OplusPopupContainerWithArrow.closeOpenContainer(launcher);
                LauncherLayoutStatisticsManager.Companion.getINSTANCE().increaseClickMenuCount(mItemInfo.getTargetPackage(), "5");
                Intent privacyLockIntent = DeepProtectedAppsManager.getInstance(launcher).getPrivacyLockIntent(mItemInfo, true);
                if (privacyLockIntent != null) {
                    try {
                        launcher.startActivity(privacyLockIntent);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "ClosePrivacyLock:The Intent of the Activity is invalid");
                    }
                }
            }
        }
    }

    /**
     * Settings entry shown only on the app-hidden entry item, as tested by
     * isAppHiddenEntryAndSupportPrivacyLock. The intent it starts does not depend on which item
     * was pressed.
     */
    public static class AppHideSetting extends SystemShortcut {
        public AppHideSetting(BaseDraggingActivity target, ItemInfo itemInfo, View originalView) {
            super(R.drawable.popup_item_setting,
                    R.string.app_hide_folder_setting_title, target, itemInfo, originalView);
        }

        @Override
        public boolean isEnabled() {
            if (!(mTarget instanceof Launcher)) {
                return false;
            }
            if (mItemInfo == null) {
                return false;
            }
            if (mItemInfo.getIsArchived() && !AppArchiveManager.isWorkProfileApp(mItemInfo)) {
                return false;
            }
            return DeepProtectedAppsManager.getInstance(mTarget).isAppHiddenEntryAndSupportPrivacyLock(mItemInfo);
        }

        @Override
        public void onClick(View view) {
            // ClickUtils.clickable() rejects clicks that arrive too soon after the previous one. A
            // rejected click only logs and returns.
            if (!ClickUtils.clickable()) {
                LogUtils.d(TAG, "getOnClickListener,app hide setting action. clickable false.");
                return;
            }
            if (mTarget instanceof Launcher && mItemInfo != null) {
                Launcher launcher = (Launcher) mTarget;
                OplusPopupContainerWithArrow.closeOpenContainer(launcher, false);
                // getAppHideSettingIntent takes no item argument. mItemInfo is only checked for
                // null above and plays no part in the intent itself.
                Intent appHideSettingIntent = DeepProtectedAppsManager.getInstance(mTarget).getAppHideSettingIntent();
                try {
                    mTarget.startActivity(appHideSettingIntent);
                } catch (Exception e) {
                    LogUtils.e(TAG, "AppHideSetting:The Intent of the Activity is invalid");
                }
            }
        }
    }

    /**
     * Removes a workspace item, card, widget or stack. isEnabled keeps a running boolean through a
     * chain of vetoes and overrides, and onClick chooses how to remove by the class of the
     * long-pressed view.
     */
    public static class IconDelete extends SystemShortcut {
        public IconDelete(BaseDraggingActivity target, ItemInfo itemInfo, View originalView) {
            super(getIconResId(itemInfo), getTitleResId(itemInfo), target, itemInfo, originalView);
        }

        /**
         * Stack items (StackInfo) get the stack delete icon, and every other item gets the generic
         * one.
         */
        private static int getIconResId(ItemInfo info) {
            if (info instanceof StackInfo) {
                return R.drawable.launcher_system_shortcut_ic_delete_stack;
            }
            return R.drawable.launcher_system_shortcut_ic_delete;
        }

        /**
         * Chooses the label by raw item type. Type 100 gives the container title for a
         * LauncherCardInfo whose isLauncherUSContainer() is true, otherwise the current-card or
         * card title depending on stack membership. Type 105 gives the stack title, type 5 gives
         * the current-widget or widget title, and any other type gives remove_action.
         */
        private static int getTitleResId(ItemInfo info) {
            switch (info.itemType) {
                case 100: {
                    if (info instanceof LauncherCardInfo
                            && ((LauncherCardInfo) info).isLauncherUSContainer()) {
                        return R.string.remove_card_container;
                    } else {
                        return StackUtils.Views.isStackItem(info) ? R.string.remove_current_card_panel_title : R.string.remove_card_panel_title;
                    }
                }

                case 105: {
                    return R.string.remove_stack_panel_title;
                }

                case 5: {
                    return StackUtils.Views.isStackItem(info) ? R.string.remove_current_widget_panel_title : R.string.remove_widget_panel_title;
                }

                default: {
                    return R.string.remove_action;
                }
            }
        }

        @Override
        public boolean isEnabled() {
            // Items inside a stack are refused before anything else, so none of the later
            // overrides can enable the entry for them.
            if (StackUtils.Views.isStackItem(mItemInfo)) {
                return false;
            }
            // In a sale-mode custom layout, particular app widgets may be locked against removal.
            // This veto runs before any rule that could return true.
            if (SaleModeGenerateXmlUtils.isSupportSaleModeCustomLayout()) {
                if (mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET && SaleModeGenerateXmlUtils.isDisableDragAndRemoveForSaleWidget(mItemInfo)) {
                    return false;
                }
            }
            // GroupCardView hosts are never removable from here in sell mode, nor while the GC
            // remove scheme is active.
            if (mOriginalView instanceof GroupCardView && FeatureOption.isSellMode) {
                return false;
            }
            if (mOriginalView instanceof GroupCardView && SupportGCRemoveUtils.isSupportGCRemoveFeature(SupportGCRemoveUtils.tempGcRemoveScheme)) {
                return false;
            }
            if (!(mTarget instanceof Launcher)) {
                return false;
            }
            Launcher launcher = (Launcher) mTarget;
            // Removal is only offered in the NORMAL launcher state, so other states such as
            // ALL_APPS get false at this point.
            if (!launcher.isInState(LauncherState.NORMAL)) {
                return false;
            }
            // The hidden-apps entry item can be removed only when removing the hidden folder is
            // supported.
            if (DeepProtectedAppsManager.getInstance(launcher).isAppHiddenEntryAndSupportPrivacyLock(mItemInfo) && !DeepProtectedAppsManager.isSupportRemoveHiddenFolder(launcher)) {
                return false;
            }

            // Gray auto-install apps return true here. They skip the shortcut-support, protection
            // and special-widget checks that follow.
            if ((mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION || mItemInfo.itemType == 225)
                    && mItemInfo.isGrayAutoInstallApp()) {
                LogUtils.d(TAG, "disabled application allow to delete");
                return true;
            }

            // An item is rejected when it neither supports shortcuts nor is a disabled deep
            // shortcut. Passing either test is enough to continue.
            if (!DeepShortcutManager.supportsShortcuts(mItemInfo, mTarget) && !DeepShortcutManager.isDisabledDeepshortcut(mItemInfo)) {
                return false;
            }
            if (DeepProtectedAppsManager.getInstance(launcher).isPackageProtected(mItemInfo.getTargetPackage(), mItemInfo.user)) {
                return false;
            }
            // Folder-recommend items are always removable once they reach this point. onClick
            // gives them a separate removal path.
            if (mItemInfo instanceof WorkspaceItemInfo
                    && FolderRecommendUtils.isRecommendItemInfo((WorkspaceItemInfo) mItemInfo, true)) {
                return true;
            }

            // Starts true for deep shortcuts, shortcuts, app widgets, custom app widgets and type
            // 100, and for type 105 only while the stack function is open. Plain applications
            // start false.
            boolean isStackOrCardOrWidget = mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT
                    || mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT
                    || mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET
                    || mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET
                    || mItemInfo.itemType == 100
                    || (StackUtils.Func.isStackFunctionOpen() && mItemInfo.itemType == 105);
            // In drawer mode, applications and type-225 items also become removable. Outside
            // drawer mode they stay false unless the CanAddIconToLauncher override below applies.
            if (!isStackOrCardOrWidget
                    && LauncherModeManager.getInstance().isInDrawerMode()) {
                if (launcher.isInState(LauncherState.NORMAL) && (mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION || mItemInfo.itemType == 225)) {
                    isStackOrCardOrWidget = true;
                }
            }
            CustomWidgetHelper customWidgetHelper = CustomWidgetHelper.getInstance();
            List<String> specialCard = customWidgetHelper.getSpecialCard();
            List<String> specialWidgets = customWidgetHelper.getSpecialWidgets();
            // When special cards or widgets are configured, a vetoed item returns false. For a
            // type-105 StackInfo every content item is checked too, so a single vetoed child
            // blocks removing the whole stack.
            if (!specialCard.isEmpty() || !specialWidgets.isEmpty()) {
                if (customWidgetHelper.isDisableRemoveCard(mItemInfo) || customWidgetHelper.isDisableRemoveWidget(mItemInfo, launcher, specialWidgets)) {
                    return false;
                }
                if (mItemInfo.itemType == 105
                        && mItemInfo instanceof StackInfo) {
                    for (ItemInfo info : ((StackInfo) mItemInfo).getMContents()) {
                        if (customWidgetHelper.isDisableRemoveCard(info)
                                || customWidgetHelper.isDisableRemoveWidget(info, launcher, specialWidgets)) {
                            return false;
                        }
                    }
                }
            }
            // widgetId is package and class joined by "/". A component with package com.example
            // and class com.example.Clock gives "com.example/com.example.Clock". A match only
            // clears the flag and does not return, so the override further down can still set it
            // back to true.
            ComponentName componentName = mItemInfo.getTargetComponent();
            if (componentName != null) {
                String widgetId = componentName.getPackageName() + "/" + componentName.getClassName();
                if (isCustomWidgetDisabled() && customWidgetHelper.containsWidgetInfo(customWidgetHelper.getSpecialWidgets(), widgetId)) {
                    isStackOrCardOrWidget = false;
                    LogUtils.e(TAG, "special widget require not remove");
                }
            }
            // The bottom search widget bound to the launcher's recorded appWidgetId cannot be
            // removed. The LauncherAppWidgetInfo cast is reached only after both earlier
            // conditions hold, because of && short-circuiting.
            BottomSearchManager bottomSearchManager = BottomSearchManager.INSTANCE;
            if (bottomSearchManager.oplusFeatureSupport(launcher)
                    && bottomSearchManager.isBottomSearchWidget(mItemInfo.getTargetComponent())
                    && bottomSearchManager.getAppWidgetId(launcher)
                    == ((LauncherAppWidgetInfo) mItemInfo).appWidgetId) {
                isStackOrCardOrWidget = false;
            }
            // Packages listed by CanAddIconToLauncherManager are always reported as removable
            // here. This overrides the special-widget and bottom-search results, but not the early
            // returns above.
            if (CanAddIconToLauncherManager.getInstance().isCanAddIconToLauncherPkg(mItemInfo.getTargetPackage())) {
                isStackOrCardOrWidget = true;
            }
            return isStackOrCardOrWidget;
        }

        /**
         * True only for app widgets, and only while the special widget list is non-empty. It gates
         * the widgetId lookup in isEnabled.
         */
        private boolean isCustomWidgetDisabled() {
            return !CustomWidgetHelper.getInstance().getSpecialWidgets().isEmpty()
                    && mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
        }

        @Override
        public void onClick(View view) {
            Launcher launcher = (Launcher) mTarget;
            // A locked launcher layout shows a toast and aborts. A drag in progress also aborts,
            // so nothing is removed while it is being dragged.
            if (LauncherSettingsUtils.checkLauncherLockedAndToast(mTarget)) {
                return;
            }
            if (launcher.getDragController().isDragging()) {
                return;
            }
            // Containers of type 2 are closed before any branch runs, including the recommend
            // branch that returns early.
            AbstractFloatingView.closeOpenContainer(launcher, 2);
            // Folder-recommend items take their own path and return before the statistics at the
            // end of the method.
            if (mItemInfo instanceof WorkspaceItemInfo
                    && FolderRecommendUtils.isRecommendItemInfo((WorkspaceItemInfo) mItemInfo, true)) {
                Folder folder = Folder.getOpen(launcher);
                if (folder != null) {
                    FolderInfo folderInfo = folder.mInfo;
                    // If the open folder is a recommend folder (mRecommendId above 0) and this
                    // item is its only content, the folder-disband confirmation dialog opens
                    // instead of the item being removed directly.
                    if (folderInfo.mRecommendId > 0
                            && folderInfo.contents.size() == 1) {
                        FolderDisbandDialogHelper runnable = new FolderDisbandDialogHelper(mTarget,
                                folder.mInfo, launcher, mItemInfo, mOriginalView);
                        runnable.showDisbandFolderConfirmDialog();
                        return;
                    }
                }

                // The icon fades out first, and removal runs in the fade's completion callback.
                // The market-recommend record, when present, is dropped on the model executor, off
                // the UI path.
                if (mOriginalView instanceof OplusBubbleTextView) {
                    ((OplusBubbleTextView) mOriginalView).mOPlusBtvExtV2.applyViewFadeState(false, 0, true, () -> {
                        if (((WorkspaceItemInfo) mItemInfo).mMarketRecommendAppInfo != null) {
                            OplusExecutors.getMODEL_EXECUTOR().execute(() -> removeMarketRecommendInfo(this));
                        }
                        // Removing the item can leave a workspace page empty, so stripEmptyScreens
                        // follows immediately after.
                        launcher.removeItem(mOriginalView, mItemInfo, true);
                        launcher.getWorkspace().stripEmptyScreens();
                    });
                }
                return;
            }
            OplusPopupContainerWithArrow.setLongClickViewVisible(launcher, mOriginalView);
            // For the hidden-apps entry, removal means starting the manager's remove intent. A
            // successful start returns. If the start throws, the error is logged and the code
            // falls through to the normal removal branches below.
            if (DeepProtectedAppsManager.getInstance(launcher).isAppHiddenEntryAndSupportPrivacyLock(mItemInfo)) {
                Intent removeHiddenFolderIntent = DeepProtectedAppsManager.getRemoveHiddenFolderIntent();
                try {
                    launcher.startActivity(removeHiddenFolderIntent);
                    return;
                } catch (Exception e) {
                    LogUtils.e(TAG, "IconDelete:The remove hidden folder intent of the activity is invalid");
                }
            }

            // Icons and shortcut containers get the uninstall/remove confirmation panel rather
            // than immediate removal.
            if (mOriginalView instanceof BubbleTextView
                    || mOriginalView instanceof ShortcutContainer) {
                AbstractFloatingView.closeOpenViews(launcher, true, 33554432);
                new UninstallRemoveAppPanel(launcher).showConfirmPanel(mOriginalView);
            } else if (mOriginalView instanceof IAreaWidget) {
                IAreaWidget areaWidget = (IAreaWidget) mOriginalView;
                // Area widget types 3 and 16 ask for confirmation, and type 4 is removed at once
                // with empty screens stripped. Any other area widget type does nothing in this
                // branch.
                if (areaWidget.isOfAreaWidgetType(3)
                        || areaWidget.isOfAreaWidgetType(16)) {
                    AbstractFloatingView.closeOpenViews(launcher, true, 33554432);
                    LauncherSettingsUtils.showAreaWidgetDeleteConfirmPanel(launcher, mOriginalView, mItemInfo);
                } else if (areaWidget.isOfAreaWidgetType(4)) {
                    AbstractFloatingView.closeOpenViews(launcher, false, 33554432);
                    launcher.removeItem(mOriginalView, mItemInfo, true, true, true,
                            "OplusBaseSystemShortcut onClick", null);
                    launcher.getWorkspace().stripEmptyScreens();
                }

            } else if (mOriginalView instanceof WrapWidgetViewContainer) {
                // The confirmation panel is built for the wrapper's inner target view rather than
                // the wrapper container itself.
                WrapMultiSizeViewContainer wrapMultiSizeViewContainer = (WrapWidgetViewContainer) mOriginalView;
                AbstractFloatingView.closeOpenViews(launcher, true, 33554432);
                LauncherSettingsUtils.showAreaWidgetDeleteConfirmPanel(launcher, wrapMultiSizeViewContainer.getTargetView(), mItemInfo);
            } else {
                // Any other view is removed without confirmation, and empty screens are stripped
                // afterwards.
                AbstractFloatingView.closeOpenViews(launcher, false, 33554432);
                launcher.removeItem(mOriginalView, mItemInfo, true, true, true, "OplusBaseSystemShortcut onClick", null);
                launcher.getWorkspace().stripEmptyScreens();
            }
            // These two lines run after every branch above, including those that only opened a
            // confirmation panel, so the statistic counts the menu click rather than a completed
            // removal.
            LauncherSharedPrefs.putString(launcher, "key_entrance_type", "1");
            WidgetCardStatisticsManager.getInstance().statsClickShortcutForWidget(mItemInfo, "remove");

        }

        /**
         * Static bridge called from the model-executor lambda. It forwards to the private instance
         * method of the given entry.
         */
        public static void removeMarketRecommendInfo(IconDelete iconDelete) {
            iconDelete.removeSingleMarketInfo();
        }

        /**
         * The cast holds because this is reached only from the recommend path, where mItemInfo was
         * already checked to be a WorkspaceItemInfo.
         */
        private void removeSingleMarketInfo() {
            FolderRecommendUtils.removeSingleMarketInfoByItemInfo((WorkspaceItemInfo) mItemInfo, false);
        }

        @Override
        public void setIconAndLabelFor(View iconView, TextView labelView) {
            super.setIconAndLabelFor(iconView, labelView);
        }
    }


    /**
     * Enabled only for packages that DeepProtectedAppsManager reports as protected. Despite its
     * remove label, clicking it calls unHideItem for the package and user rather than deleting
     * anything.
     */
    public static class SafeIconDelete extends SystemShortcut {
        public SafeIconDelete(BaseDraggingActivity target, ItemInfo itemInfo, View originalView) {
            super(R.drawable.launcher_system_shortcut_ic_remove,
                    R.string.app_hidden_remove, target, itemInfo, originalView);
        }

        @Override
        public boolean isEnabled() {
            if (!(mTarget instanceof Launcher)) {
                return false;
            }
            if (mItemInfo == null) {
                return false;
            }

            if (mItemInfo.getIsArchived() && !AppArchiveManager.isWorkProfileApp(mItemInfo)) {
                return false;
            }

            // Apps that are being restored from the archive are skipped until recovery finishes.
            if (AppArchiveManager.isRecovering(mItemInfo.getTargetPackage())) {
                return false;
            }

            if (DeepProtectedAppsManager.getInstance(mTarget).isPackageProtected(mItemInfo.getTargetPackage(), mItemInfo.user)) {
                return true;
            }
            return false;
        }

        @Override
        public void onClick(View view) {
            if (mTarget instanceof Launcher) {
                if (mItemInfo != null) {
                    Launcher launcher = (Launcher) mTarget;
                    OplusPopupContainerWithArrow.closeOpenContainer(launcher);
                    AbstractFloatingView.closeOpenViews(launcher, false, 33554432);
                    // unHideItem runs exactly once. For a BubbleTextView whose applyViewFadeState
                    // returns true, it runs inside the fade callback. When the view is of another
                    // class or the call returns false, it runs directly below.
                    boolean runnable = false;
                    if (mOriginalView instanceof BubbleTextView) {
                        runnable = ((BubbleTextView) mOriginalView).mOPlusBtvExtV2.applyViewFadeState(false, 0, true, () -> {
                            DeepProtectedAppsManager.getInstance(launcher).
                                    unHideItem(mItemInfo.getTargetPackage(), mItemInfo.user);
                        });
                    }
                    if (!runnable) {
                        DeepProtectedAppsManager.getInstance(launcher).
                                unHideItem(mItemInfo.getTargetPackage(), mItemInfo.user);
                    }
                }
            }
        }

        @Override
        public void setIconAndLabelFor(View iconView, TextView labelView) {
            super.setIconAndLabelFor(iconView, labelView);
        }
    }


    /**
     * Uninstalls an app. Only application or type-225 items with a target component can be
     * enabled, and provisioning rules, the forbidden-uninstall list and system-app status can each
     * block it.
     */
    public static class AppUninstall extends SystemShortcut {
        public AppUninstall(BaseDraggingActivity target, ItemInfo itemInfo, View originalView) {
            super(R.drawable.launcher_system_shortcut_ic_uninstall,
                    R.string.uninstall_action, target, itemInfo, originalView);
        }

        @Override
        public boolean isEnabled() {
            if (!(mTarget instanceof Launcher)) {
                return false;
            }
            // Items that do not support shortcuts are rejected before any package lookup happens.
            if (!DeepShortcutManager.supportsShortcuts(mItemInfo, mTarget)) {
                return false;
            }

            Launcher launcher = (Launcher) mTarget;
            if (mItemInfo instanceof WorkspaceItemInfo
                    && FolderRecommendUtils.isRecommendItemInfo((WorkspaceItemInfo) mItemInfo, true)) {
                return false;
            }
            if (AppArchiveManager.isRecovering(mItemInfo.getTargetPackage())) {
                return false;
            }
            if ((mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                    || mItemInfo.itemType == 225)
                    && mItemInfo.getTargetComponent() != null) {
                // ProvisionManager can disallow uninstalling this package for the item's user id.
                if (ProvisionManager.getInstance().isUninstallDisallow(mItemInfo.user.getIdentifier(),
                        mItemInfo.getTargetComponent().getPackageName())) {
                    return false;
                }
                // Apps on the forbidden-delete list are blocked only once they are no longer
                // downloading. An app of that list that is still downloading keeps the entry.
                if (ForbiddenUninstallAppManager.getInstance().isInAppForbidDeleteList(mItemInfo)
                        && !mItemInfo.mInstallState.isStillInDownloading()) {
                    return false;
                }
                // The final test asks the launcher's PackageManager through PackageUtils.
                // Installed system apps never get the uninstall entry.
                return !PackageUtils.isSystemApp(launcher.getPackageManager(),
                        mItemInfo.getTargetComponent().getPackageName());
            }
            return false;
        }

        @Override
        public void onClick(View view) {
            if (LauncherSettingsUtils.checkLauncherLockedAndToast(mTarget)) {
                return;
            }
            if (!ClickUtils.clickable()) {
                LogUtils.w(TAG, "getOnClickListener,uninstall action. clickable false.");
                return;
            }
            Launcher launcher = (Launcher) mTarget;
            // With the all-apps search list active, the search alpha flag is cleared before the
            // popup closes.
            if (launcher.getAppsView() != null && launcher.getAppsView().getActiveSearchRecyclerView() != null) {
                SearchListUtils.setIsNeedSearchAlpha(false);

            }
            OplusPopupContainerWithArrow.closeOpenContainer(launcher, false);
            AbstractFloatingView.closeOpenViews(launcher, true, 33554432);
            // The cast to ItemInfoWithIcon matches what isEnabled admits, which is application or
            // type-225 items only. Statistic code "4" is recorded after the request is made.
            launcher.uninstallOrDisableApplication((ItemInfoWithIcon) mItemInfo);
            LauncherLayoutStatisticsManager.Companion.getINSTANCE().increaseClickMenuCount(mItemInfo.getTargetPackage(), "4");
        }

        @Override
        public void setIconAndLabelFor(View iconView, TextView labelView) {
            super.setIconAndLabelFor(iconView, labelView);
        }

    }

    /**
     * Opens AppEditActivity for an app icon. From containers -104 and -201 the drag layer first
     * fades out with a spring and the editor starts when that animation ends. From any other
     * container the editor starts at once.
     */
    public static class AppEdit extends SystemShortcut {
        public AppEdit(BaseDraggingActivity target, ItemInfo itemInfo, View originalView) {
            super(R.drawable.launcher_system_shortcut_ic_app_edit,
                    R.string.app_edit, target, itemInfo, originalView);
        }

        @Override
        public boolean isEnabled() {
            if (!mMoreShortcut && mItemInfo.mAddShortcutCount > 0) {
                return false;
            }
            if (!(mTarget instanceof Launcher)) {
                return false;
            }
            LogUtils.d(TAG, " AppEdit isEnabled ");
            // Work-profile icons can be edited only when the user id is a multi-app user.
            if (IconUtils.isAppWorkProfile(mOriginalView) &&
                    !MultiAppManager.getInstance().isMultiAppUserId(mItemInfo.user.getIdentifier())) {
                return false;
            }

            if (mItemInfo instanceof WorkspaceItemInfo
                    && FolderRecommendUtils.isRecommendItemInfo((WorkspaceItemInfo) mItemInfo, true)) {
                return false;
            }

            // Bit 1 of the icon bitmap flags blocks editing unless the item is a multi-app user's.
            // Flags 0b101 give mask 1 and hide the entry, while flags 0b100 give mask 0 and
            // continue.
            if (mItemInfo instanceof WorkspaceItemInfo) {
                WorkspaceItemInfo workspaceItemInfo = (WorkspaceItemInfo) mItemInfo;
                if (workspaceItemInfo.bitmap != null) {
                    int bitmapFlagMask = workspaceItemInfo.bitmap.flags & 1;
                    if (bitmapFlagMask != 0 && !MultiAppManager.getInstance().isMultiAppUserId(mItemInfo.user.getIdentifier())) {
                        return false;
                    }
                }
            }
            // Requires an enabled, fully downloaded application or type-225 item, themed icons
            // off, no split-screen on the target's display, and not a taskbar-subscribe item. Any
            // other item falls to the final false.
            if (((mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) ||
                    (mItemInfo.itemType == 225)) &&
                    !mItemInfo.isDisabled() && !mItemInfo.mInstallState.isStillInDownloading() && !LauncherIconConfig.getInstance().isThemedIconEnabled()
                    && !MultiWindowManager.isInSplitScreenMode(mTarget != null ? mTarget.getDisplayId() : null) && !HotseatItemUtils.isSubscribeItem(mItemInfo)) {
                if (AppEditConfig.isNotSupportOpen("getSupportedShortcuts")) {
                    return false;
                }
                // Icons drawn with an IconFancyDrawable cannot be edited.
                if (mOriginalView instanceof OplusBubbleTextView && ((OplusBubbleTextView) mOriginalView).getIcon() instanceof IconFancyDrawable) {
                    return false;
                }
                if (DeepProtectedAppsManager.getInstance(mTarget).isAppHiddenEntryAndSupportPrivacyLock(mItemInfo)) {
                    return false;
                }
                if (DeepProtectedAppsManager.getInstance(mTarget).isPackageProtected(mItemInfo.getTargetPackage(), mItemInfo.user)) {
                    return false;
                }
                // One hard-coded package is excluded unless FeatureOption.isExp is set.
                if (!FeatureOption.isExp && "com.coloros.digitalwellbeing".equals(mItemInfo.getTargetPackage())) {
                    LogUtils.d(TAG, "digitalwellbeing does not support app edit");
                    return false;
                }
                // Reaching this point, the item is editable unless it is archived outside the work
                // profile.
                return !mItemInfo.getIsArchived() || AppArchiveManager.isWorkProfileApp(mItemInfo);
            }
            return false;
        }

        private void animateAlphaOutDragLayer(Launcher launcher) {
            // Springs the drag layer alpha from its current value to 0 with stiffness 1754.6 and
            // damping 1.0, without resetting at the end. The end listener starts the editor and
            // does not check its canceled flag. When no spring can be created, onRealClick runs at
            // once, so the click is not lost.
            float alpha = launcher.getDragLayer().getAlpha();
            AnimInfo info = new AnimInfo(alpha, 0.0f)
                    .setResetWhenEnd(false)
                    .setSceneFlag(128)
                    .setSpring(true);
            SpringAnimation alphaSpringAnim = launcher.getDragLayer().getAnimationImpl().createAlphaSpringAnim(info);
            if (alphaSpringAnim != null) {
                alphaSpringAnim.getSpring().setStiffness(1754.6f).setDampingRatio(1.0f);
                alphaSpringAnim.setMinimumVisibleChange(0.01f);
                alphaSpringAnim.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                        LogUtils.d(TAG, "AppEdit onClick after animation.");
                        startAppEdit(AppEdit.this);
                    }
                });
                alphaSpringAnim.start();
                // The wallpaper blur fade runs alongside the alpha fade only when
                // LauncherAnimConfig reports level B+ or higher. The editor start does not wait
                // for it.
                if (LauncherAnimConfig.isLevelBPlusOrHigher()) {
                    animateOutWallpaperBlur(launcher);
                }
            } else {
                onRealClick();
            }
        }

        /**
         * Springs the wallpaper blur from its current value to 0 with a softer stiffness of 600.
         * It returns silently when there is no launcher or when the depth controller cannot create
         * the animation.
         */
        private void animateOutWallpaperBlur(Launcher launcher) {
            if (null == launcher) {
                return;
            }

            final float currentBlur = launcher.getDepthController().getCurrentBlur();
            final AnimInfo blurAnimInfo = new AnimInfo(currentBlur, 0f)
                    .setSceneFlag(128)
                    .setSpring(true)
                    .setResetWhenEnd(false);
            SpringAnimation wallpaperSpringAnim = launcher.getDepthController().getDepthAnimImpl().createWallpaperBlurSpringAnim(blurAnimInfo);
            if (null == wallpaperSpringAnim) {
                return;
            }
            wallpaperSpringAnim.getSpring().setStiffness(600f).setDampingRatio(1.0f);
            wallpaperSpringAnim.setMinimumVisibleChange(0.01f);
            LogUtils.d(TAG, "animate out wallpaper blur");
            wallpaperSpringAnim.start();
        }

        private void clickAfterAnimation() {
            // Containers -104 and -201 close the popup here and take the fade-out path. Every
            // other container calls onRealClick directly, and the popup is not closed by this
            // method.
            if (mItemInfo.container == -104
                    || mItemInfo.container == -201) {
                Launcher launcher = (Launcher) mTarget;
                OplusPopupContainerWithArrow.closeOpenContainer(launcher);
                animateAlphaOutDragLayer(launcher);
            } else {
                onRealClick();
            }

        }

        /**
         * Static bridge called from the animation end listener. It forwards to onRealClick of the
         * given entry.
         */
        public static void startAppEdit(AppEdit kls) {
            kls.onRealClick();
        }

        /**
         * Passes package, class name, title and user id to AppEditActivity, then queues the same
         * item with AppCustomizerManager.pendingReqArgs. onClick has already made sure the
         * component and user are non-null. Statistic code "2" is recorded last.
         */
        private void onRealClick() {
            Launcher launcher = (Launcher) mTarget;
            AppEditActivity.startAct(launcher, mItemInfo.getTargetPackage(),
                    mItemInfo.getTargetComponent().getClassName(),
                    mItemInfo.title, mItemInfo.user.getIdentifier());
            AppCustomizerManager.getInstance().pendingReqArgs(mItemInfo);
            LogUtils.d(TAG, " AppEdit onClick ");

            LauncherLayoutStatisticsManager.Companion.getINSTANCE().increaseClickMenuCount(mItemInfo.getTargetPackage(), "2");
        }
        @Override
        public void onClick(View view) {
            // onRealClick dereferences the component and the user, so a missing value stops the
            // click here and is logged.
            if (mItemInfo == null || mItemInfo.getTargetComponent() == null || mItemInfo.user == null) {
                LogUtils.d(TAG, "args error return mItemInfo " + mItemInfo);
                return;
            }
            WindowInsetsController windowInsetsController = mOriginalView.getWindowInsetsController();
            Launcher launcher = (Launcher) mTarget;
            // From all-apps with an active search list, the search container is marked as editing
            // an app name and the IME is hidden before the click continues. Every path then ends
            // in clickAfterAnimation.
            if (mItemInfo.container == -104 && windowInsetsController != null
                    && launcher.getAppsView() != null && launcher.getAppsView().getActiveSearchRecyclerView() != null) {
                View searchView = launcher.getAppsView().getSearchView();
                if (searchView instanceof LauncherAppsSearchContainerLayout) {
                    LauncherAppsSearchContainerLayout appsSearchContainer = (LauncherAppsSearchContainerLayout) searchView;
                    SearchListUtils.setIsNeedSearchAlpha(false);
                    appsSearchContainer.getInsetsCallback().setIsInEditAppName();
                    windowInsetsController.hide(WindowInsets.Type.ime());
                    clickAfterAnimation();
                    return;
                }
            }
            clickAfterAnimation();
        }
    }

    /**
     * Disbands a folder after a confirmation popup. Sell mode already removed this entry at the
     * factory.
     */
    public static class FolderDisband extends SystemShortcut {

        public FolderDisband(BaseDraggingActivity target, ItemInfo itemInfo,
                             View originalView) {
            super(R.drawable.ic_folder_disband_new,
                    R.string.disband_action, target, itemInfo, originalView);
        }

        @Override
        public boolean isEnabled() {
            if (!(mTarget instanceof Launcher)) {
                return false;
            }
            if (!DisbandFolderHelper.isSupportDisbandFolder()) {
                return false;
            }
            Launcher launcher = (Launcher) mTarget;
            if (!launcher.isInState(LauncherState.NORMAL)) {
                return false;
            }
            // Any FolderInfo qualifies once the feature and NORMAL-state checks have passed.
            return (mItemInfo instanceof FolderInfo);
        }

        @Override
        public void onClick(View view) {
            // Prevent multiple rapid click events
            if (ClickUtils.isFastClick()) {
                LogUtils.i(TAG, "onClick(), isFastClick, return.");
                return;
            }

            Launcher launcher = (Launcher) mTarget;
            if (LauncherSettingsUtils.checkLauncherLockedAndToast(launcher)) {
                return;
            }
            // For a small folder icon, containers of type 2 are closed. For other folder icons,
            // the popup container is closed with 90.
            if (FolderManager.isSmallFolderIcon(view)) {
                AbstractFloatingView.closeOpenContainer(launcher, 2);
            } else {
                OplusPopupContainerWithArrow.closeOpenContainer(launcher, 90);
            }
            AbstractFloatingView.closeOpenViews(launcher, true, 33554432);

            showConfirmAlertPopup(launcher);
        }

        /**
         * The title comes from formatting disband_alert_popup_title with the folder's display
         * name, and the raw title is kept when FolderNameHelper returns null. A format of "%s?"
         * and a name of "Games" would give "Games?".
         */
        private void showConfirmAlertPopup(Launcher launcher) {
            if (null == launcher) {
                return;
            }
            OplusAlertPopup dialog = new OplusAlertPopup(launcher);
            CharSequence title = mItemInfo.title;
            if (mItemInfo instanceof FolderInfo) {
                String folderTitle = FolderNameHelper.getDisplayName(launcher,
                        ((FolderInfo) mItemInfo).title);
                if (folderTitle != null) {
                    title = folderTitle;
                }
            }
            String disbandTitle = launcher.getResources().getString(R.string.disband_alert_popup_title);
            disbandTitle = String.format(disbandTitle, title);
            String disbandMessage = launcher.getResources().getString(R.string.disband_alert_popup_message);
            String confirm = launcher.getResources().getString(R.string.new_disband_action);
            String cancel = launcher.getResources().getString(R.string.alert_hide_cancel);
            // On the positive button, the folder icon is looked up again by item id. When the
            // result is not a FlexibleFolderIcon nothing is disbanded, but the statistic is still
            // recorded. Any other button only dismisses the dialog.
            DialogInterface.OnClickListener listener = (dialogInterface, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    View folderIcon = WorkspaceHelper.getHomescreenIconByItemId(launcher.
                            getWorkspace(), mItemInfo.id);
                    if (folderIcon instanceof FlexibleFolderIcon) {
                        FlexibleFolderIcon folder = (FlexibleFolderIcon) folderIcon;
                        launcher.disbandFolder(folder, mItemInfo);
                        // A folder in the hotseat is also passed to the hotseat's onRemoveItem
                        // after the disband.
                        if (folder.getFolderInfo().container == LauncherSettings.Favorites.CONTAINER_HOTSEAT
                                && launcher.getHotseat() != null) {
                            launcher.getHotseat().onRemoveItem(folder.getFolderInfo());
                        }
                        // The drag controller is told that auto-reorder has finished once the
                        // folder's items are back on the workspace.
                        if (launcher.getDragController() != null) {
                            launcher.getDragController().updateHasFinishAutoReorder(true);
                        }

                    }
                    DisbandFolderHelper.statsClickDisbandFolder(launcher);
                } else {
                    dialogInterface.dismiss();
                }
            };
            dialog.createMultiMessageDialog(disbandTitle, disbandMessage, confirm, cancel, null, listener);

        }

        @Override
        public void setIconAndLabelFor(View iconView, TextView labelView) {
            super.setIconAndLabelFor(iconView, labelView);
        }
    }


    /**
     * A "more" entry that groups PrivacyLock, ClosePrivacyLock, OplusAppInfo, AppShare and AppEdit
     * into one sub-menu. The constructor evaluates each child's isEnabled once and adds to
     * popupListItems and mMoreSystemShortcutList in the same order, so a sub-menu position points
     * straight at its SystemShortcut.
     */
    public static class MordFunctions extends SystemShortcut {
        /**
         * Recreated by every showMoreWindow call. The previous instance is dismissed first.
         */
        MoreFunctionsPopupListWindow mSubMenuPopuplistwindow = null;
        /**
         * Child rows in display order, kept in step with mMoreSystemShortcutList.
         */
        private ArrayList<PopupListItem> popupListItems = new ArrayList<>();

        private PrivacyLock mPrivacyLock;
        private ClosePrivacyLock mClosePrivacyLock;
        private OplusAppInfo mAppInfo;
        private AppShare mAppShare;
        private AppEdit mAppEdit;

        private Launcher mLauncher;
        /**
         * Holds exactly one parent item, whose child list is popupListItems.
         */
        ArrayList<PopupListItem> mSubMenuItemList = new ArrayList<PopupListItem>();
        /**
         * Index-aligned with popupListItems. The sub-menu click listener uses the clicked position
         * to pick the entry to run.
         */
        ArrayList<SystemShortcut> mMoreSystemShortcutList = new ArrayList<SystemShortcut>();
        public MordFunctions(BaseDraggingActivity target, ItemInfo itemInfo,
                             View originalView) {
            super(R.drawable.launcher_system_shortcut_ic_more,
                    com.support.listview.R.drawable.coui_list_expandable_indicator,
                    R.string.oplus_shortcut_mord_functions, target, itemInfo, originalView);
            // The cast assumes the target is a Launcher. The factories below are also given this
            // Launcher.
            mLauncher = (Launcher) target;

            // One builder is reused for every child. Only b and l are overwritten per entry, so e
            // and k, set here, carry over to every row produced by a().
            PopupListItem.Builder builder = new PopupListItem.Builder();
            builder.e = 0;
            builder.k = ColorStateList.valueOf(target.getColor(R.color.coui_color_primary_neutral));


            // Sell mode makes APP_SHARE return null, which is why each child is null-checked
            // below. Each cast relies on its factory returning that exact class.
            mPrivacyLock = (PrivacyLock) OplusBaseSystemShortcut.PRIVACY_LOCK.getShortcut(mLauncher, itemInfo, originalView);
            mClosePrivacyLock = (ClosePrivacyLock) OplusBaseSystemShortcut.CLOSE_PRIVACY_LOCK.getShortcut(mLauncher, itemInfo, originalView);
            mAppInfo = (OplusAppInfo) OplusBaseSystemShortcut.APP_INFO.getShortcut(mLauncher, itemInfo, originalView);
            mAppShare = (AppShare) OplusBaseSystemShortcut.APP_SHARE.getShortcut(mLauncher, itemInfo, originalView);
            mAppEdit = (AppEdit) OplusBaseSystemShortcut.APP_EDIT.getShortcut(mLauncher, itemInfo, originalView);

            // mMoreShortcut must be set before isEnabled is called. Otherwise the child would
            // reject exactly the items with mAddShortcutCount above zero that this menu exists
            // for.
            if (mPrivacyLock != null) {
                mPrivacyLock.mMoreShortcut = true;
                if (mPrivacyLock.isEnabled()) {
                    builder.l = mLauncher.getString(R.string.privacy_lock_new);
                    builder.b = R.drawable.launcher_system_shortcut_ic_privacy_lock;
                    popupListItems.add(builder.a());
                    mMoreSystemShortcutList.add(mPrivacyLock);
                }
            }
            if (mClosePrivacyLock != null) {
                mClosePrivacyLock.mMoreShortcut = true;
                if (mClosePrivacyLock.isEnabled()) {
                    builder.l = mLauncher.getString(R.string.close_privacy_lock_new);
                    builder.b = R.drawable.launcher_system_shortcut_ic_close_privacy_lock;
                    popupListItems.add(builder.a());
                    mMoreSystemShortcutList.add(mClosePrivacyLock);
                }
            }

            if (mAppInfo != null) {
                mAppInfo.mMoreShortcut = true;
                if (mAppInfo.isEnabled()) {
                    builder.l = mLauncher.getString(R.string.app_info_drop_target_label_oplus);
                    builder.b = R.drawable.ic_info_no_shadow;
                    popupListItems.add(builder.a());
                    mMoreSystemShortcutList.add(mAppInfo);
                }
            }
            if (mAppShare != null) {
                mAppShare.mMoreShortcut = true;
                if (mAppShare.isEnabled()) {
                    builder.l = mLauncher.getString(R.string.share_action);
                    builder.b = R.drawable.launcher_system_shortcut_ic_app_share;
                    popupListItems.add(builder.a());
                    mMoreSystemShortcutList.add(mAppShare);
                }
            }

            if (mAppEdit != null) {
                mAppEdit.mMoreShortcut = true;
                if (mAppEdit.isEnabled()) {
                    builder.l = mLauncher.getString(R.string.app_edit);
                    builder.b = R.drawable.launcher_system_shortcut_ic_app_edit;
                    popupListItems.add(builder.a());
                    mMoreSystemShortcutList.add(mAppEdit);
                }
            }

            // Parent row of the sub-menu: its child list n is popupListItems, and e and k repeat
            // the child builder's values.
            PopupListItem.Builder secondLevelComponent = new PopupListItem.Builder();
            secondLevelComponent.l = mLauncher.getString(R.string.oplus_shortcut_mord_functions);
            secondLevelComponent.b = R.drawable.launcher_system_shortcut_ic_more;
            secondLevelComponent.n = popupListItems;
            secondLevelComponent.e = 0;
            secondLevelComponent.k = ColorStateList.valueOf(target.getColor(R.color.coui_color_primary_neutral));


            mSubMenuItemList.add(secondLevelComponent.a());
        }

        /**
         * Returns early when the main popup is already dismissed, so no sub-menu opens without it.
         * The click listener passes the anchor view to the chosen child's onClick.
         */
        private void showMoreWindow(ItemInfo item, View view) {
            if (mSubMenuPopuplistwindow != null) {
                mSubMenuPopuplistwindow.dismiss();
            }
            if(OplusPopupContainerWithArrow.isPopupDismissed()) {
                return;
            }
            mSubMenuPopuplistwindow = new MoreFunctionsPopupListWindow(mLauncher, view);
            mSubMenuPopuplistwindow.setItemList(mSubMenuItemList);
            LogUtils.i(TAG, "view.getBackground()="+view.getBackground());
            mSubMenuPopuplistwindow.setMenuWidth(view.getWidth());
            mSubMenuPopuplistwindow.setSubMenuClickListener((parent, itemView, position, id) -> {
                mMoreSystemShortcutList.get(position).onClick(view);
                    }
            );
            // A partly clipped anchor row is scrolled fully into view. A 120 px row with a visible
            // rect of 0..80 gives hideHeight 40 and scrollBy(0, 40). A visible rect of 40..120
            // gives scrollBy(0, -40).
            Rect localRect = new Rect();
            view.getLocalVisibleRect(localRect);
            int drawHeight = localRect.bottom - localRect.top;
            int hideHeight = view.getHeight() - drawHeight;

            // Walks up only to the nearest OplusPopupShortcutScrollView. cancelScroll runs on it
            // even when nothing was clipped.
            View parent = (View) view.getParent();
            while (parent != null) {
                if (parent instanceof  OplusPopupShortcutScrollView) {
                    OplusPopupShortcutScrollView scrollView = (OplusPopupShortcutScrollView) parent;
                    if (hideHeight != 0) {
                        if (localRect.top == 0) {
                            scrollView.scrollBy(0, hideHeight);
                        } else {
                            scrollView.scrollBy(0, - hideHeight);
                        }
                    }
                    scrollView.cancelScroll();
                    break;
                }
                parent = (View) parent.getParent();
            }
            mSubMenuPopuplistwindow.setNonApplicationType(false, false);
            // Large-display devices mark the anchor row as selected while the sub-menu is open.
            if (ScreenUtils.hasLargeDisplayFeatures()) {
                view.setSelected(true);
            }
            if (view instanceof DeepShortcutView) {
                ((DeepShortcutView) view).setPopupMenuRuleEnabled(true);
            }
            mSubMenuPopuplistwindow.show(view);
        }

        /**
         * Shown only when mAddShortcutCount is non-zero and at least one child was enabled at
         * construction. Child states are not evaluated again here.
         */
        @Override
        public boolean isEnabled() {
            if (mItemInfo.getIsArchived() && !AppArchiveManager.isWorkProfileApp(mItemInfo)) {
                return false;
            }
            return mItemInfo.mAddShortcutCount != 0 && !mMoreSystemShortcutList.isEmpty();
        }

        @Override
        public void onClick(View view) {
            // Uses the same ClickUtils.clickable() debounce as the other entries before the
            // sub-menu window is built.
            if (!ClickUtils.clickable()) {
                LogUtils.w(TAG, "getOnClickListener,more action. clickable false.");
                return;
            }
            showMoreWindow(mItemInfo, view);
        }
    }

    /**
     * Removes an app from drawer predictions. The click reports the prohibited app, disables the
     * package on a worker thread, and then refreshes predictions on the main executor.
     */
    public static class DisablePrediction extends SystemShortcut {
        public DisablePrediction(BaseDraggingActivity target, ItemInfo itemInfo, View originalView) {
            super(R.drawable.launcher_system_shortcut_ic_delete,
                    R.string.drawer_app_prediction_disable, target, itemInfo, originalView);
        }

        @Override
        public boolean isEnabled() {
            if (!(mTarget instanceof Launcher)) {
                return false;
            }
            Launcher launcher = (Launcher) mTarget;
            // in drawer mode, only offered while the drawer is shown
            if (LauncherModeManager.getInstance().isInDrawerMode() &&
                    !launcher.isInState(LauncherState.ALL_APPS)) {
                return false;
            }

            // PredictedAppManager can refuse all disabling, which hides the entry for every item.
            if (!PredictedAppManager.getInstance().canDisablePackage()) {
                return false;
            }
            return mItemInfo.getAppLocationType() == FancyIconKey.AppLocationType.DRAWER_PREDICTION;
        }

        @Override
        public void onClick(View view) {
            if (!ClickUtils.clickable()) {
                LogUtils.w(TAG, "getOnClickListener,share action. clickable false.");
                return;
            }
            // The exposure position of the package decides what is reported, and position -1 skips
            // the report. The request id of the system UI ad list is passed when that list exists,
            // and null otherwise.
            if (mItemInfo.getAppLocationType() == FancyIconKey.AppLocationType.DRAWER_PREDICTION && mItemInfo.getTargetComponent() != null) {
                String[] exposureApp = PredictedAppManager.getInstance().getExposureApp();
                if (null != exposureApp && null != mItemInfo.getTargetComponent()) {
                    int position = PredictedAppManager.getInstance().getExposureAppPosition(mItemInfo.getTargetComponent().getPackageName());
                    if (position != -1) {
                        if (PredictedAppManager.getInstance().getSystemUiAdList() == null) {
                            GlobalSearchAdServer.getsInstance()
                                    .onProhibitRecommendApp(null, position, exposureApp[position]);
                        } else {
                            GlobalSearchAdServer.getsInstance()
                                    .onProhibitRecommendApp(PredictedAppManager.getInstance().getSystemUiAdList().getRequestId(),
                                            position, exposureApp[position]);
                        }
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "no need apps:" + exposureApp[position]);
                        }
                    }
                }
            }

            // The popup closes before the background work starts, so the UI does not wait on
            // disablePackage.
            AbstractFloatingView.closeOpenContainer((ActivityContext) ActivityContext.lookupContext(mTarget), 2);
            // disablePackage runs on THREAD_POOL_EXECUTOR, and the view refresh is posted back to
            // MAIN_EXECUTOR from there.
            Executors.THREAD_POOL_EXECUTOR.execute(() -> runDisablePackageAction(this));
        }

        /**
         * Static bridge used by the main-executor lambda. It forwards to refreshPredictedApps of
         * the given entry.
         */
        public static void runRefreshPredictedApps(DisablePrediction prediction) {
            prediction.refreshPredictedApps();
        }

        /**
         * Hides the desktop drag view if present, clears the old predicted apps from the apps
         * store, then asks the launcher to load predictions again.
         */
        private void refreshPredictedApps() {
            Launcher launcher = (Launcher)mTarget;
            View dragview = launcher.findViewById(R.id.desktop_drag_view);
            if (null != dragview)dragview.setVisibility(View.INVISIBLE);
            if (launcher.getAppsView() != null) {
                launcher.getAppsView().getAppsStore().clearOldPredictedApps();
            }
            launcher.tryAndUpdatePredictedApps();
        }

        /**
         * Static bridge used by the worker-thread lambda. It forwards to disablePackageAction.
         */
        public static void runDisablePackageAction(DisablePrediction prediction) {
            prediction.disablePackageAction();
        }

        /**
         * disable package action:
         * 1. disable use this package
         * 2. refresh the predicted apps on the main thread
         */
        private void disablePackageAction() {
            // The disable key is the component's flattenToString() plus the user id, so the same
            // app under two users is disabled separately.
            PredictedAppManager.getInstance().disablePackage(mItemInfo.getTargetComponent().flattenToString(),
                    mItemInfo.user.getIdentifier());
            Executors.MAIN_EXECUTOR.execute(() -> runRefreshPredictedApps(this));
        }

    }

    /**
     * Clears badges for an app, for every app in a folder, or for a type-225 shortcut container.
     * Badge type 1 is tested with getNumberCount, which is set to 0. Type 2 is tested with
     * getNotificationCount and is switched to type 3.
     */
    public static class AppClearDotNum extends SystemShortcut {
        public AppClearDotNum(BaseDraggingActivity target, ItemInfo itemInfo, View originalView) {
            super(R.drawable.launcher_system_shortcut_ic_app_clear,
                    R.string.app_clear_dot_num_new, target, itemInfo, originalView);
        }

        /**
         * At most one block runs per call: the type-1 block leaves the type at 1, and the second
         * block needs type 2. With isFolderLogic true, each cleared app also counts a call
         * statistic, and every clear records click code "7".
         */
        private void clearAppDot(Launcher launcher, ItemInfo targetAppInfo, boolean isFolderLogic) {
            if (launcher == null) return;
            OplusDotInfo dotInfo = launcher.getDotInfoForItem(targetAppInfo);
            if (null != dotInfo) {
                // Only the type-1 block calls BadgeProvider.clearBadgeCount. The type-2 block
                // changes the badge type only.
                if (dotInfo.getNumberCount() > 0 && dotInfo.getBadgeType() == 1) {
                    dotInfo.setNumberCount(0);
                    BadgeProvider.clearBadgeCount(launcher, targetAppInfo.getTargetPackage(), targetAppInfo.user);
                    DotUtils.setClearDotList(launcher, targetAppInfo);
                    notifyBadgeChangeAfterClearDot(launcher, targetAppInfo, dotInfo);

                    if (isFolderLogic) {
                        LauncherLayoutStatisticsManager.Companion.getINSTANCE().increaseCallMenuCount(targetAppInfo.getTargetPackage());
                    }

                    LauncherLayoutStatisticsManager.Companion.getINSTANCE().increaseClickMenuCount(targetAppInfo.getTargetPackage(), "7");
                }
                if (dotInfo.getBadgeType() == 2) {
                    dotInfo.setBadgeType(3);
                    DotUtils.setClearDotList(launcher, targetAppInfo);
                    notifyBadgeChangeAfterClearDot(launcher, targetAppInfo, dotInfo);
                    if (isFolderLogic) {
                        LauncherLayoutStatisticsManager.Companion.getINSTANCE().increaseCallMenuCount(targetAppInfo.getTargetPackage());
                    }
                    LauncherLayoutStatisticsManager.Companion.getINSTANCE().increaseClickMenuCount(targetAppInfo.getTargetPackage(), "7");
                }
            }

        }

        /**
         * The notification key needs the app's uid, so ApplicationInfo is looked up for the item's
         * user. If the lookup returns null, no card badge notification is sent.
         */
        private void notifyBadgeChangeAfterClearDot(final Launcher launcher, final ItemInfo targetAppInfo, final OplusDotInfo dotInfo) {
            if (launcher == null || targetAppInfo == null || targetAppInfo.getTargetPackage() == null || targetAppInfo.user == null) {
                return;
            }
            ApplicationInfo applicationInfo = new PackageManagerHelper(launcher).getApplicationInfo(targetAppInfo.getTargetPackage(),
                    targetAppInfo.user, 0);
            if (applicationInfo != null) {
                DotUtils.PackageUserUidKey packageUserUidKey = new DotUtils.PackageUserUidKey(targetAppInfo.getTargetPackage(), targetAppInfo.user, applicationInfo.uid);
                LauncherCardBadgeManager.INSTANCE.notifyBadgeChange(packageUserUidKey, dotInfo);
            }
        }
        /**
         * Rebuilds the folder's dot info from nothing: each content item's current dot info is
         * added unless OplusAppFilter hides dots for it. The new dot info is then set on the
         * folder icon. This runs only for a BubbleTextView whose icon display is 1 or 2.
         */
        private void resetFolderDotInfoIfNeeded(Launcher launcher, Folder folder){
            if((mOriginalView  instanceof BubbleTextView)) {
                BubbleTextView bubbleTextView = (BubbleTextView) mOriginalView;
                if(folder!=null
                        &&
                  (bubbleTextView.mOPlusBtvExtV2.getIconDisplay() == 2 ||
                          bubbleTextView.mOPlusBtvExtV2.getIconDisplay() == 1)) {
                    FolderInfo curFolderInfo = folder.getInfo();
                    FolderIcon curFolderIcon =folder.getFolderIcon();
                    if(curFolderInfo!=null&&null!=curFolderInfo.contents){
                        OplusFolderDotInfo folderDotInfo = new OplusFolderDotInfo();
                        for (WorkspaceItemInfo info : curFolderInfo.contents) {
                            if(!OplusAppFilter.isHideDot(launcher,info.getTargetComponent())){
                                folderDotInfo.addDotInfo(launcher.getDotInfoForItem(info));
                            }
                        }
                        if(null!=curFolderIcon){
                            curFolderIcon.setDotInfo(folderDotInfo);
                        }
                    }
                }
            }
        }

        /**
         * Acts only when a folder is open and the pressed view's icon display is 2, which narrows
         * the 1-or-2 test inside resetFolderDotInfoIfNeeded.
         */
        private void resetFolderDotInfoIfNeededWhenOpenFolder(Launcher launcher){
            Folder curFolder = Folder.getOpen(launcher);
            if((mOriginalView  instanceof BubbleTextView)){
                BubbleTextView bubbleTextView = (BubbleTextView) mOriginalView;
                if(bubbleTextView.mOPlusBtvExtV2.getIconDisplay() == 2 &&
                        curFolder!=null){
                    resetFolderDotInfoIfNeeded(launcher,curFolder);
                }
            }
        }
        @Override
        public boolean isEnabled() {
            // app, folder and shortcut items only
            if (mItemInfo.itemType != LauncherSettings.Favorites.ITEM_TYPE_APPLICATION &&
                    mItemInfo.itemType != LauncherSettings.Favorites.ITEM_TYPE_FOLDER &&
                    mItemInfo.itemType != 225) {
                return false;
            }
            // show starts false and is only ever set to true. An item with no dot info, or with
            // zero counts, keeps the entry hidden.
            boolean show = false;
            Launcher launcher = (Launcher) mTarget;
            if(mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION){
                OplusDotInfo dotInfo = launcher.getDotInfoForItem(mItemInfo);
                if (null != dotInfo) {
                    if (dotInfo.getNumberCount() > 0 && dotInfo.getBadgeType() == 1) {
                        show = true;
                    }

                    if (dotInfo.getNotificationCount() > 0 && dotInfo.getBadgeType() == 2) {
                        show = true;
                    }
                }
            }else if(mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER){
                // A folder is judged by the dot info of its FlexibleFolderIcon: any number count
                // or badge type 2 shows the entry. The notification count is not checked here.
                if (mOriginalView.getTag() instanceof FolderInfo) {
                    if (mOriginalView instanceof FlexibleFolderIcon) {
                        FlexibleFolderIcon folderIcon = (FlexibleFolderIcon) mOriginalView;
                        DotInfo dotInfo = folderIcon.getDotInfo();
                        if (null != dotInfo && (dotInfo.getNumberCount() > 0 || dotInfo.getBadgeType() == 2)) {
                            show = true;
                        }
                    }
                }

            } else if (mItemInfo.itemType == 225) {
                // For type 225, the dot info of the container's application child decides, with
                // the same type-1 and type-2 count tests as applications.
                if (mOriginalView instanceof ShortcutContainer) {
                    ShortcutContainer container = (ShortcutContainer) mOriginalView;
                    if (container.getApplicationChild() != null) {

                        DotInfo dotInfo = container.getApplicationChild().mDotInfo;
                        if (null != dotInfo && dotInfo.getBadgeType() == 1 ) {
                            if (dotInfo.getNumberCount() > 0) {
                                show = true;
                            }
                        }

                        if (null != dotInfo && dotInfo.getBadgeType() == 2 ) {
                            if (dotInfo.getNotificationCount() > 0) {
                                show = true;
                            }
                        }
                    }
                }
            }

            return show;
        }

        @Override
        public void onClick(View view) {
            if (!ClickUtils.clickable()) {
                LogUtils.w(TAG, "getOnClickListener,clear dot num. clickable false.");
                return;
            }

            Launcher launcher = (Launcher) mTarget;
            if (mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
               // After clearing one app, drawer mode refreshes every dot. Otherwise only the open
               // folder's aggregate dot is rebuilt.
               clearAppDot(launcher, mItemInfo, false);

                if (LauncherModeManager.getInstance().isInDrawerMode()) {
                    DotUtils.fullRefreshDots(launcher);
                }else{
                    resetFolderDotInfoIfNeededWhenOpenFolder(launcher);
                }
            }

            if (mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER
                    && mOriginalView.getTag() instanceof FolderInfo) {
                // Each content item is cleared with folder statistics. The folder's own dot info
                // is then zeroed and set to type 3 before the preview and dot state are applied
                // again.
                if (mOriginalView instanceof FlexibleFolderIcon) {
                    FlexibleFolderIcon folderIcon = (FlexibleFolderIcon) mOriginalView;
                    Folder folder = folderIcon.getFolder();
                    if (folder instanceof OplusFolder) {
                        FolderInfo folderInfo = folder.mInfo;
                        if (folderInfo != null && folderInfo.contents != null) {
                            for (WorkspaceItemInfo info : folderInfo.contents) {
                                clearAppDot(launcher, info, true);
                            }
                            FolderDotInfo dotInfo = folderIcon.getDotInfo();
                            if (dotInfo instanceof OplusFolderDotInfo) {
                                OplusFolderDotInfo oplusDotInfo = (OplusFolderDotInfo) dotInfo;
                                oplusDotInfo.clearNumberCount();
                                oplusDotInfo.clearNotificationCount();
                                oplusDotInfo.setBadgeType(3);
                            }
                            folderIcon.updatePreview();
                            folderIcon.applyDotState();

                            if (LauncherModeManager.getInstance().isInDrawerMode()) {
                                DotUtils.fullRefreshDots(launcher);
                            }
                        }
                    }
                }
            }

            // Does the same as clearAppDot, but on the container child's dot info and without a
            // card badge notification. Both blocks require the dot info to be an OplusDotInfo
            // before it is cast.
            if (mItemInfo.itemType == 225) {
                if (mOriginalView instanceof ShortcutContainer) {
                    ShortcutContainer container = (ShortcutContainer) mOriginalView;
                    if (container.getApplicationChild() != null) {
                        DotInfo dotInfo = container.getApplicationChild().mDotInfo;
                        if (dotInfo != null && dotInfo.getNumberCount() > 0 && dotInfo.getBadgeType() == 1
                                && dotInfo instanceof OplusDotInfo) {
                            ((OplusDotInfo) dotInfo).setNumberCount(0);
                            BadgeProvider.clearBadgeCount(launcher, mItemInfo.getTargetPackage(), mItemInfo.user);
                            DotUtils.setClearDotList(launcher, mItemInfo);
                            LauncherLayoutStatisticsManager.Companion.getINSTANCE().increaseClickMenuCount(mItemInfo.getTargetPackage(), "7");
                        }

                        if (dotInfo != null && dotInfo.getBadgeType() == 2 && dotInfo instanceof OplusDotInfo) {
                            ((OplusDotInfo) dotInfo).setBadgeType(3);
                            DotUtils.setClearDotList(launcher, mItemInfo);
                            LauncherLayoutStatisticsManager.Companion.getINSTANCE().increaseClickMenuCount(mItemInfo.getTargetPackage(), "7");
                        }

                        if (LauncherModeManager.getInstance().isInDrawerMode()) {
                            DotUtils.fullRefreshDots(launcher);
                        }
                    }

                }
            }
            // The popup and floating views close only after every dot update above has run.
            OplusPopupContainerWithArrow.closeOpenContainer(launcher, false);
            AbstractFloatingView.closeOpenViews(launcher, true, 33554432);
        }
    }

    /**
     * Opens a card's own settings through Launcher.launchCardSetting. It is hidden for
     * GroupCardView hosts and for card types where CardManager turns the option off.
     */
    public static class CardSetting extends SystemShortcut {
        public CardSetting(BaseDraggingActivity target, ItemInfo itemInfo,
                           View originalView) {
            super(R.drawable.launcher_system_shortcut_ic_app_edit,
                    getTitleResId(itemInfo), target, itemInfo, originalView);
        }

        /**
         * Chooses from four labels: stack item or not, then app widget or anything else. A null
         * info gets the card label, and an app widget outside a stack gets
         * edit_widget_panel_title. ThemeMarketAreaWidgetEdit reuses this method.
         */
        public static int getTitleResId(ItemInfo info) {
            if (StackUtils.Views.isStackItem(info)) {
                return info == null ? R.string.edit_current_card_panel_title : info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET ?
                        R.string.edit_current_widget_panel_title : R.string.edit_current_card_panel_title;
            } else {
                return info == null ? R.string.edit_card_panel_title : info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET ?
                        R.string.edit_widget_panel_title : R.string.edit_card_panel_title;
            }
        }

        @Override
        public boolean isEnabled() {
            if (!(mTarget instanceof Launcher)) {
                return false;
            }
            if (!(mItemInfo instanceof LauncherCardInfo)) {
                return false;
            }
            if (mOriginalView instanceof GroupCardView) {
                return false;
            }
            return CardManager.getInstance()
                    .isCardSettingOptionEnable(((LauncherCardInfo) mItemInfo).mCardType);
        }

        @Override
        public void onClick(View view) {
            if (!ClickUtils.clickable()) {
                LogUtils.d(TAG, "getOnClickListener,share action. clickable false.");
                return;
            }
            if (!(mItemInfo instanceof LauncherCardInfo)) {
                return;
            }
            ((Launcher) mTarget).launchCardSetting((LauncherCardInfo) mItemInfo, mOriginalView);
            // The floating views close after launchCardSetting, with flag 33554434 rather than the
            // 33554432 used elsewhere in this file.
            AbstractFloatingView.closeOpenViews((ActivityContext) ActivityContext.lookupContext(mTarget), true,
                    33554434);
            WidgetCardStatisticsManager.getInstance().statsClickShortcutForWidget(mItemInfo, "setting");
        }
    }

    /**
     * Opens the card store for the pressed app. isEnabled decides which card group to ask for.
     */
    public static class CardAdd extends SystemShortcut {
        private static int sLabelResId = R.string.card_add;

        /**
         * Written by isEnabled and read by onClick, so isEnabled must run before a click for the
         * intent to carry the matching group.
         */
        public int mGroupId = 0;

        public CardAdd(BaseDraggingActivity target, ItemInfo itemInfo, View originalView) {
            super(R.drawable.ic_card_add_no_shadow, sLabelResId, target, itemInfo, originalView);
        }

        @Override
        public boolean isEnabled() {
            // Global card drag support must be on before any other check runs.
            if (!FeatureOption.getSIsSupportCardGlobalDrag()) {
                return false;
            }
            if (!(mTarget instanceof Launcher)) {
                return false;
            }
            if (mItemInfo instanceof WorkspaceItemInfo
                    && ((WorkspaceItemInfo) mItemInfo).isPromise()) {
                return false;
            }

            if (mItemInfo.mInstallState.isNewInstallingType()) {
                return false;
            }

            if (isNotTypeIconItem(mItemInfo)) {
                return false;
            }
            Launcher launcher = (Launcher) mTarget;
            // Landscape orientation and split-screen mode both hide the entry.
            if (launcher.getDeviceProfile().config().isLandscape() || launcher.isInSplitScreenMode()) {
                return false;
            }
            ArrayList<WidgetItem> cards = LauncherCardHost.getInstance().getAllCards();
            if (cards.isEmpty()) {
                return false;
            }
            boolean checkResult = false;
            if (mItemInfo.getTargetComponent() == null) return false;
            // Disabled work-profile icons are rejected, and so are items of the managed work
            // profile when profile management is active.
            if (IconUtils.isAppWorkProfile(mOriginalView) && mItemInfo.isDisabled()) return false;
            if (ProvisionManager.getInstance().isProfileManage()
                    && ProvisionManager.getInstance().getWorkProfile() == mItemInfo.user) {
                return false;
            }

            String pkgName = mItemInfo.getTargetComponent().getPackageName();
            // Scans every card. Each card from the same package whose display area is not 1
            // overwrites mGroupId, so the last one wins: matching cards with group ids 3 then 7
            // leave 7.
            for (int i = 0; i < cards.size(); i++) {
                WidgetItem widgetItem = cards.get(i);
                if (!TextUtils.equals(widgetItem.componentName.getPackageName(), pkgName)) {
                    continue;
                }

                if (widgetItem.cardConfigInfo != null && widgetItem.cardConfigInfo.getDisplayArea() != 1) {
                    mGroupId = widgetItem.cardConfigInfo.getGroupId();
                    checkResult = true;
                }
            }

            // Where pending card preview is supported, the entry is hidden even after a match.
            // mGroupId has already been written by then.
            if (checkResult && AppFeatureUtils.INSTANCE.isSupportPendingCardPreview()) {
                return false;
            }
            return checkResult;
        }

        @Override
        public void onClick(View view) {
            Launcher launcher = (Launcher) mTarget;
            if (LauncherSettingsUtils.checkLauncherLockedAndToast(launcher)) {
                return;
            }
            OplusPopupContainerWithArrow.closeOpenContainer(launcher, false);
            // A click from all-apps returns the launcher to NORMAL, and an open folder closes all
            // floating views before the store starts.
            if (mItemInfo instanceof com.android.launcher3.model.data.AppInfo && launcher.isInState(LauncherState.ALL_APPS)) {
                launcher.getStateManager().goToState(LauncherState.NORMAL);
            }
            if (Folder.getOpen(launcher) != null) {
                AbstractFloatingView.closeAllOpenViews(launcher);
            }
            LogUtils.d(TAG, "onClick cardAdd->mGroupId:" + mGroupId + "package:" + mItemInfo.getTargetPackage());
            // Explicit card-store intent for the package given by BrandComponentUtils. It carries
            // host_key 1 and the chosen group id, and starts with NEW_TASK and CLEAR_TASK.
            Intent intent = new Intent("com.oplus.cardStore.ACTION_CARD_STORE");
            intent.setPackage(BrandComponentUtils.getString(BrandComponentUtils.PKG_ASSISTANT_SCREEN));

            Bundle bundle = new Bundle();
            bundle.putInt("host_key", 1);
            bundle.putInt("group_id_key", mGroupId);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtras(bundle);

            // The taskbar no-occlude state is set before the start. The result returns under
            // request code 10006.
            LauncherOccludesActivityWatchEvent.updateTaskbarNoOccludeState(true);
            launcher.startActivityForResult(intent, 10006);
        }
    }

    /**
     * Built without icon or label resources, and onClick only logs. isEnabled is true only for a
     * TitleCardView that supports multiple sizes.
     */
    public static class CardDrag extends SystemShortcut {
        public CardDrag(BaseDraggingActivity target, ItemInfo itemInfo, View originalView) {
            super(target, itemInfo, originalView);
        }

        @Override
        public boolean isEnabled() {
            LogUtils.d(TAG, "isEnabled mOriginalView:" + mOriginalView + " mItemInfo:"
                    + mItemInfo + " tag:"
                    + (mOriginalView != null ? mOriginalView.getTag() : "view is null"));
            if (!(mTarget instanceof Launcher)) {
                return false;
            }
            return (mOriginalView instanceof TitleCardView
                    && ((TitleCardView) mOriginalView).supportMultiSize());
        }

        @Override
        public void onClick(View view) {
            LogUtils.d(TAG, "CardDrag onClick view:" + view);
        }
    }


    public static class BigFolderConvert extends SystemShortcut {
        /**
         * Set by isEnabled from the folder options, checked in order: option 8 gives 0, 16 gives
         * 1, 32 gives 2, and none of them gives 0. With several options set, the first match in
         * that order wins. The value is updated even when isEnabled then returns false.
         */
        public int curSize = 0;

        public BigFolderConvert(BaseDraggingActivity target, ItemInfo itemInfo, View originalView) {
            super(target, itemInfo, originalView);
        }

        @Override
        public boolean isEnabled() {
            LogUtils.d(TAG, "isEnabled mOriginalView:" + mOriginalView + " mItemInfo:"
                    + mItemInfo);
            if (mItemInfo instanceof FolderInfo) {
                FolderInfo folderInfo = (FolderInfo) mItemInfo;
                if (folderInfo.hasOption(8)) {
                    curSize = 0;
                } else if (folderInfo.hasOption(16)) {
                    curSize = 1;
                } else if (folderInfo.hasOption(32)) {
                    curSize = 2;
                } else {
                    curSize = 0;
                }
            }
            if (!(mTarget instanceof Launcher)
                    || !(mItemInfo instanceof FolderInfo)
                    || !FolderManager.supportBigFolder()) {
                return false;
            }
            // Landscape hides the entry even for a folder that would otherwise qualify.
            if (((Launcher) mTarget).getDeviceProfile().config().isLandscape()) {
                return false;
            }
            // Only square folders (spanX equal to spanY) that have extended grids qualify.
            return mItemInfo.getSpanX() == mItemInfo.getSpanY() && mItemInfo.hasExtendedGrids();
        }


        @Override
        public void onClick(View view) {
            LogUtils.d(TAG, "FolderDrag onClick view:" + view);
        }

    }

    /**
     * Toggles a folder between the small and big form. The constructor picks the shrink icon and
     * label when the item already has a 2x2 grid, and the enlarge pair otherwise.
     */
    public static class FolderConvert extends SystemShortcut {
        public FolderConvert(BaseDraggingActivity target, ItemInfo itemInfo, View originalView) {
            super(itemInfo.hasGrid2x2() ? R.drawable.ic_folder_convert_icon_minification : R.drawable.ic_folder_convert_icon_enlarge,
                    itemInfo.hasGrid2x2() ? R.string.folder_convert_to_small : R.string.folder_convert_to_big, target, itemInfo, originalView);
        }

        @Override
        public boolean isEnabled() {
            if (!(mTarget instanceof Launcher)) {
                return false;
            }
            // A non-folder item passes only when it is the hidden-apps entry and no folder is
            // open.
            if (!(mItemInfo instanceof FolderInfo) &&
                    (!DeepProtectedAppsManager.getInstance(mTarget).isAppHiddenEntryAndSupportPrivacyLock(mItemInfo)
                            || Folder.isFolderOpened((Launcher) mTarget))) {
                return false;
            }
            if (mItemInfo.getSpanX() != mItemInfo.getSpanY()) {
                return false;
            }
            if (!FolderManager.supportBigFolder()) {
                return false;
            }
            return !((Launcher) mTarget).getDeviceProfile().config().isLandscape();
        }

        @Override
        public void onClick(View view) {
            // Prevent multiple rapid click events
            if (ClickUtils.isFastClick()) {
                LogUtils.d(TAG, "onClick(), isFastClick, return.");
                return;
            }

            Launcher launcher = (Launcher) mTarget;
            if (LauncherSettingsUtils.checkLauncherLockedAndToast(mTarget)) {
                return;
            }
            View folderView = WorkspaceHelper.getHomescreenIconByItemId(launcher.
                    getWorkspace(), mItemInfo.id);
            if (DeepProtectedAppsManager.getInstance(mTarget).isAppHiddenEntryAndSupportPrivacyLock(mItemInfo)) {
                // The hidden-apps entry is resized in place: an item with a 2x2 grid goes to span
                // 1, and any other to span 2. The morph icon is then updated and the popup closed.
                int gridSize = mItemInfo.hasGrid2x2() ? 1 : 2;
                if (folderView instanceof BubbleTextView) {
                    BubbleTextView folderIconBtv = (BubbleTextView) folderView;
                    ItemResizeFrameAnimUtils.resizeAnimToSpan(folderIconBtv, gridSize, gridSize);
                    folderIconBtv.updateMorphIcon();
                }
                OplusPopupContainerWithArrow.closeOpenContainer(launcher, 90);
                AbstractFloatingView.closeOpenViews(launcher, true, 33554432);
                return;
            }

            // For a real folder, adjust-response is turned off on the icon before
            // FolderManager.convertFolder runs, and the popup closes after the conversion.
            if (folderView instanceof FlexibleFolderIcon) {
                FlexibleFolderIcon folderIcon = (FlexibleFolderIcon) folderView;
                if (folderIcon.getFolderInfo() != null) {
                    folderIcon.setConvertUseAdjustResponse(false);
                    AbstractFloatingView.closeOpenViews(launcher, true, 33554432);
                    FolderManager.convertFolder(folderIcon);
                    OplusPopupContainerWithArrow.closeOpenContainer(launcher, 90);
                }
            }
        }

        @Override
        public void setIconAndLabelFor(View iconView, TextView labelView) {
            super.setIconAndLabelFor(iconView, labelView);
        }
    }

    /**
     * Renames a folder, a split-screen combination shortcut, or a card or widget. The label is
     * always big_small_folder_rename_shortcut.
     */
    public static class ItemExpandAndRename extends SystemShortcut {
        public ItemExpandAndRename(BaseDraggingActivity target, ItemInfo itemInfo,
                                   View originalView) {
            super(R.drawable.folder_rename_shortcut_icon,
                    getTitleResId(itemInfo), target, itemInfo, originalView);
        }

        /**
         * True only for app widgets whose host view, either wrapped or a
         * LauncherAppWidgetHostView, supports span alignment.
         */
        private boolean getIsSupportWidget() {
            if (mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET) {
                if (mOriginalView instanceof WrapWidgetViewContainer) {
                    return WidgetAlignUtils.isSupportAlignSpan(((WrapWidgetViewContainer) mOriginalView).curWidgetView());
                } else if (mOriginalView instanceof LauncherAppWidgetHostView) {
                    return WidgetAlignUtils.isSupportAlignSpan((LauncherAppWidgetHostView) mOriginalView);
                }
            }
            return false;
        }

        private static int getTitleResId(ItemInfo info) {
            return R.string.big_small_folder_rename_shortcut;
        }

        @Override
        public boolean isEnabled() {
            if (!(mTarget instanceof Launcher)) {
                return false;
            }
            // Split-screen combination shortcuts are ITEM_TYPE_SHORTCUT WorkspaceItemInfos for
            // which SplitScreenUtils.isCombination returns true.
            boolean isSupportedSplitIcon = ((mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT)
                    && (mItemInfo instanceof WorkspaceItemInfo)) && SplitScreenUtils.isCombination(
                    (WorkspaceItemInfo) mItemInfo);
            boolean isCardEnable = false;
            if (mItemInfo.itemType == 100 && mItemInfo instanceof LauncherCardInfo) {
                LauncherCardInfo cardInfo = (LauncherCardInfo) mItemInfo;
                if (CardManager.getInstance().isCardAvailable(cardInfo.mCardType)) {
                    isCardEnable = true;
                }
            }
            // Available cards, or widgets that support span alignment, qualify unless they are
            // hosted by a GroupCardView or are suggest cards.
            boolean isStackWidgetEntail = !(mOriginalView instanceof GroupCardView) && !LauncherCardUtil.isSuggestCard(mItemInfo) &&
                    (isCardEnable || getIsSupportWidget());
            // Folders always pass. Combination shortcuts pass unless the launcher is both in
            // split-screen and minimized.
            return mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER || (isSupportedSplitIcon &&
                    (!((Launcher) mTarget).isInSplitScreenMode() || !((Launcher) mTarget).isInMinimize()))
                    || isStackWidgetEntail;
        }

        @Override
        public void onClick(View view) {
            Launcher launcher = (Launcher) mTarget;
            AbstractFloatingView.closeOpenViews(launcher, true, 33554432);

            // Gaussian level 1 uses the one-argument closeOpenContainer, and every other level
            // passes false.
            if (PlatformLevelUtils.getGaussianLevel(launcher) == 1) {
                OplusPopupContainerWithArrow.closeOpenContainer(launcher);
            } else {
                OplusPopupContainerWithArrow.closeOpenContainer(launcher, false);
            }
            View folderIcon = WorkspaceHelper.getHomescreenIconByItemId(launcher.
                    getWorkspace(), mItemInfo.id);
            // setIsOpenForRename must be set before the folder is opened through the click
            // handler, so the folder opens in rename mode.
            if (folderIcon instanceof FlexibleFolderIcon) {
                Folder folder = ((FlexibleFolderIcon) folderIcon).getFolder();
                if (folder != null) {
                    folder.setIsOpenForRename(true);
                }
                ItemClickHandler.onClickFolderIcon(folderIcon);
                FolderStatisticsManager.getInstance().statRenameByLongClick();
            } else if (mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) {
                OplusAlertPopup mOplusAlertPopup = new OplusAlertPopup(launcher);
                mOplusAlertPopup.createRenameSplitScreen(launcher, (WorkspaceItemInfo) mItemInfo);
            } else {
                // alert popup for renaming a card or widget
                OplusAlertPopup mOplusAlertPopup = new OplusAlertPopup(launcher);
                mOplusAlertPopup.createRenameCardAndWidgetDialog(launcher, mItemInfo, mOriginalView);
            }
        }
    }

    /**
     * Opens a big folder, or starts the hidden-apps entry when it is pressed outside an open
     * folder.
     */
    public static class FolderExpand extends SystemShortcut {
        public FolderExpand(BaseDraggingActivity target, ItemInfo itemInfo, View originalView) {
            super(R.drawable.big_folder_expand_shortcut_icon,
                    R.string.big_folder_open_shortcut, target, itemInfo, originalView);
        }

        @Override
        public boolean isEnabled() {
            if (!FolderManager.supportBigFolder()) {
                return false;
            }
            if (!(mTarget instanceof Launcher)) {
                return false;
            }
            // The hidden-apps entry is enabled before the FolderInfo test, but only while no
            // folder is open.
            if (DeepProtectedAppsManager.getInstance(mTarget).isAppHiddenEntryAndSupportPrivacyLock(mItemInfo)
                    && !Folder.isFolderOpened((Launcher) mTarget)) {
                return true;
            }
            return (mItemInfo instanceof FolderInfo) && (mItemInfo.hasExtendedGrids());
        }

        @Override
        public void onClick(View view) {
            Launcher launcher = (Launcher) mTarget;
            AbstractFloatingView.closeOpenViews(launcher, true, 33554432);

            if (PlatformLevelUtils.getGaussianLevel(launcher) == 1) {
                OplusPopupContainerWithArrow.closeOpenContainer(launcher);
            } else {
                OplusPopupContainerWithArrow.closeOpenContainer(launcher, false);
            }
            View folderIcon = WorkspaceHelper.getHomescreenIconByItemId(launcher.
                    getWorkspace(), mItemInfo.id);
            // A FlexibleFolderIcon is opened through ItemClickHandler like a tap. Otherwise the
            // hidden-apps entry intent is started, and a launch failure is only logged.
            if (folderIcon instanceof FlexibleFolderIcon) {
                ItemClickHandler.onClickFolderIcon(folderIcon);
                FolderStatisticsManager.getInstance()
                        .statOpenBFByLongClick(((FlexibleFolderIcon) folderIcon).getInfo());
            } else if (DeepProtectedAppsManager.getInstance(mTarget).isAppHiddenEntryAndSupportPrivacyLock(mItemInfo)) {
                Intent intent = DeepProtectedAppsManager.obtainAppHiddenEntryIntent(mItemInfo.getTargetComponent());
                try {
                    mTarget.startActivity(intent);
                } catch (Exception e) {
                    LogUtils.e(TAG, "FolderExpand:The Intent of the app hide Activity is invalid");
                }
            }
        }
    }

    /**
     * Shares an app's APK file. isEnabled and onClick both ask ShareAppHelper for the package and
     * file, and the result is not cached between the two calls.
     */
    public static class AppShare extends SystemShortcut {
        public AppShare(BaseDraggingActivity target, ItemInfo itemInfo, View originalView) {
            super(R.drawable.launcher_system_shortcut_ic_app_share,
                    R.string.share_action, target, itemInfo, originalView);
        }

        @Override
        public boolean isEnabled() {
            if (!mMoreShortcut && mItemInfo.mAddShortcutCount > 0) {
                return false;
            }
            if (!(mTarget instanceof Launcher)) {
                return false;
            }
            Launcher launcher = (Launcher) mTarget;
            // Apps that are installing have no complete APK to share.
            if (mItemInfo.mInstallState.isInstallingState()) {
                return false;
            }

            if (mItemInfo instanceof WorkspaceItemInfo
                    && FolderRecommendUtils.isRecommendItemInfo((WorkspaceItemInfo) mItemInfo, true)) {
                return false;
            }
            if (mItemInfo.itemType != LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && mItemInfo.itemType != 225) {
                return false;
            }

            // Apps on the forbid-uninstall list cannot be shared either.
            if (PackageUtils.isInForbidUnstallList(mItemInfo)) {
                return false;
            }

            if (!DeepShortcutManager.supportsShortcuts(mItemInfo, launcher)) {
                return false;
            }

            if (DeepProtectedAppsManager.getInstance(launcher).isPackageProtected(mItemInfo.getTargetPackage(), mItemInfo.user)) {
                return false;
            }

            if (mItemInfo.getIsArchived() && !AppArchiveManager.isWorkProfileApp(mItemInfo)) {
                return false;
            }
            return ShareAppHelper.getInstance().getSharablePackageAndApkFile(launcher, mItemInfo) != null;
        }

        @Override
        public void onClick(View view) {
            if (!ClickUtils.clickable()) {
                LogUtils.w(TAG, "getOnClickListener,share action. clickable false.");
                return;
            }
            Launcher mLauncher = (Launcher) mTarget;
            WindowInsetsController windowInsetsController = mOriginalView.getWindowInsetsController();
            // From all-apps search with the IME visible, the IME is hidden through the search
            // container's insets callback, the tracked IME insets reset to NONE, and the type-2
            // popup closes directly. In every other case closeOpenContainer of type 2 is used.
            if (mItemInfo.container == -104 && windowInsetsController != null
                    && mLauncher.getAppsView() != null && mLauncher.getAppsView().getActiveSearchRecyclerView() != null) {
                View searchView = mLauncher.getAppsView().getSearchView();
                if (searchView instanceof LauncherAppsSearchContainerLayout) {
                    LauncherAppsSearchContainerLayout appsSearchContainer = (LauncherAppsSearchContainerLayout) searchView;
                    WindowInsets insets = mOriginalView.getRootWindowInsets();
                    boolean visible = insets != null && insets.isVisible(WindowInsets.Type.ime());
                    if (visible) {
                        appsSearchContainer.getInsetsCallback().setIsControlImeAnimationRunnable();
                        windowInsetsController.hide(WindowInsets.Type.ime());
                        AllAppsWindowInsetsAnimationControlListener.Companion.setCurrentImeInsets(Insets.NONE);
                        AbstractFloatingView openView = AbstractFloatingView.getOpenView(mLauncher, 2);
                        if (openView != null) {
                            openView.close(false);
                        }
                    } else {
                        AbstractFloatingView.closeOpenContainer(mLauncher, 2);
                    }
                } else {
                    AbstractFloatingView.closeOpenContainer(mLauncher, 2);
                }
            } else {
                AbstractFloatingView.closeOpenContainer(mLauncher, 2);
            }
            // A null result shares nothing and records no statistic. A share records code "1".
            Pair<String, File> resultPair = ShareAppHelper.getInstance().getSharablePackageAndApkFile(mLauncher, mItemInfo);
            if (resultPair != null) {
                mLauncher.shareApkFile(resultPair.second);
                LauncherLayoutStatisticsManager.Companion.getINSTANCE().increaseClickMenuCount(mItemInfo.getTargetPackage(), "1");
            }
        }
    }

    /**
     * Opens an app in a new window on PC-style touch devices.
     */
    public static class AppOpenNewWindow extends SystemShortcut {
        public AppOpenNewWindow(BaseDraggingActivity target, ItemInfo itemInfo, View originalView) {
            super(R.drawable.launcher_system_shortcut_ic_app_new_window_open,
                    R.string.new_window_pc_action, target, itemInfo, originalView);
        }

        @Override
        public boolean isEnabled() {
            Launcher launcher = (Launcher) mTarget;
            // Lightweight OS builds never offer a new window.
            if (AppFeatureUtils.INSTANCE.isLightWeightOS()) {
                return false;
            }

            if (mItemInfo instanceof WorkspaceItemInfo
                    && ((WorkspaceItemInfo) mItemInfo).isPromise()) {
                return false;
            }

            if (!NewWindowUtil.isPCDeviceTouch()) {
                return false;
            }

            if (mItemInfo.mInstallState.isNewInstallingType()) {
                return false;
            }

            if (isNotTypeIconItem(mItemInfo)) {
                return false;
            }

            if (mItemInfo.getTargetComponent() == null) return false;
            // Only packages that NewWindowUtil.isMirageApp accepts qualify.
            if (!NewWindowUtil.isMirageApp(launcher.getApplicationContext(), mItemInfo.getTargetComponent().getPackageName())) {
                return false;
            }
            if (mItemInfo.getIsArchived() && !AppArchiveManager.isWorkProfileApp(mItemInfo)) {
                return false;
            }

            return DeepShortcutManager.supportsShortcuts(mItemInfo, mTarget);
        }

        @Override
        public void onClick(View view) {
            Launcher launcher = (Launcher) mTarget;
            ItemInfo currentVisibleItem = CommonUtils.getCurrentVisibleItem(mItemInfo);
            // The visible item is checked again at click time. Promise items, new installs,
            // widgets, folders and deep shortcuts are rejected with a log line.
            if ((currentVisibleItem instanceof WorkspaceItemInfo)
                        && ((WorkspaceItemInfo) currentVisibleItem).isPromise()
                    || currentVisibleItem.mInstallState.isNewInstallingType()
                    || currentVisibleItem.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET
                    || currentVisibleItem.itemType == LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET
                    || currentVisibleItem.itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER
                    || currentVisibleItem.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
                LogUtils.d(TAG, "OplusAppInfo--onClick, reject, info type is " + currentVisibleItem.itemType);
                return;
            }
            AbstractFloatingView.closeOpenContainer(launcher, 2);
            // The user id falls back to 0 when the visible item has no user. Nothing opens when it
            // has no target component.
            int userId = currentVisibleItem.user != null ? currentVisibleItem.user.getIdentifier() : 0;
            if (currentVisibleItem.getTargetComponent() != null) {
                String packageName = currentVisibleItem.getTargetComponent().getPackageName();
                NewWindowUtil.openNewWindow(launcher.getApplicationContext(), packageName, userId);
                LogUtils.d(TAG, "packageName is " + packageName + ", userId = " + userId);
            }
        }
    }

    /**
     * App-info entry with rules stricter than the base SystemShortcut.AppInfo. onClick works on
     * the currently visible item rather than mItemInfo.
     */
    public static class OplusAppInfo extends SystemShortcut.AppInfo {

        public OplusAppInfo(BaseDraggingActivity target, ItemInfo itemInfo,
                            View originalView) {
            super(target, itemInfo, originalView);
        }

        @Override
        public boolean isEnabled() {
            if (!mMoreShortcut && mItemInfo.mAddShortcutCount > 0) {
                return false;
            }
            // Promise items are hidden unless archived, so archived apps still reach the app-info
            // screen.
            if (mItemInfo instanceof WorkspaceItemInfo
                    && ((WorkspaceItemInfo) mItemInfo).isPromise()
                    && !mItemInfo.getIsArchived()) {
                return false;
            }
            if (mItemInfo.mInstallState.isNewInstallingType()) {
                return false;
            }
            if (isNotTypeIconItem(mItemInfo)) {
                return false;
            }
            if (mItemInfo instanceof WorkspaceItemInfo
                    && SplitScreenUtils.isCombination((WorkspaceItemInfo) mItemInfo)) {
                return false;
            }

            if (mItemInfo instanceof WorkspaceItemInfo
                            && FolderRecommendUtils.isRecommendItemInfo((WorkspaceItemInfo) mItemInfo,true)) {
                return false;
            }

            // Work-profile icons that are not multi-app users are excluded, but only on tablets
            // and fold-screen devices.
            if ((AppFeatureUtils.isTablet() || AppFeatureUtils.isFoldScreen()) &&
                    IconUtils.isAppWorkProfile(mOriginalView) &&
                    !MultiAppManager.getInstance().isMultiAppUserId(mItemInfo.user.getIdentifier())) {
                return false;
            }

            if(DeepProtectedAppsManager.getInstance(mTarget).isAppHiddenEntryAndSupportPrivacyLock(mItemInfo)){
                return false;
            }
            // WorkspaceItemInfo options equal to 2054 or 1007 hide the entry.
            if(mItemInfo instanceof WorkspaceItemInfo) {
                int opt =((WorkspaceItemInfo)mItemInfo).options;
                if( opt== 2054
                    || opt == 1007) {
                    return false;
                }
            }
            return DeepShortcutManager.supportsShortcuts(mItemInfo, mTarget);
        }

        @Override
        public void onClick(View view) {
            ItemInfo currentVisibleItem = CommonUtils.getCurrentVisibleItem(mItemInfo);
            // Same rejection list as AppOpenNewWindow, except that archived promise items pass.
            if ((currentVisibleItem instanceof WorkspaceItemInfo)
                            && ((WorkspaceItemInfo) currentVisibleItem).isPromise()
                            && !mItemInfo.getIsArchived()
                    || currentVisibleItem.mInstallState.isNewInstallingType()
                    || currentVisibleItem.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET
                    || currentVisibleItem.itemType == LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET
                    || currentVisibleItem.itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER
                    || currentVisibleItem.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
                LogUtils.d(TAG, "OplusAppInfo--onClick, reject, info type is " + currentVisibleItem.itemType);
                return;
            }
            // The task menu view is dismissed first. The details activity then starts from the
            // view's on-screen bounds with basic ActivityOptions.
            SystemShortcut.dismissTaskMenuView(ActivityContext.lookupContext(mTarget));
            Rect sourceBounds = Utilities.getViewBounds(view);
            Bundle opts = ActivityOptions.makeBasic().toBundle();
            OplusPackageManagerHelper.startDetailsActivityForInfo(mTarget, currentVisibleItem, sourceBounds, opts);
            // The package name stays empty when there is no component, and the statistic is
            // recorded either way.
            String packageName = "";
            if (currentVisibleItem.getTargetComponent() != null) {
                packageName = currentVisibleItem.getTargetComponent().getPackageName();
            }
            AppIconShortcutStatisticsManager.getInstance().statsClickAppInfo(packageName, "0");
        }
    }

    /**
     * Moves an app to another category while a CategoryFolder is open.
     */
    public static class MoveCategory extends SystemShortcut {
        /**
         * Stays null when the target is not a Launcher. isEnabled then returns false, so onClick
         * is not reached through this menu.
         */
        private Launcher mLauncher;

        public MoveCategory(BaseDraggingActivity target, ItemInfo itemInfo, View originalView) {
            super(R.drawable.launcher_system_shortcut_ic_privacy_move,
                    R.string.category_move_action_title, target, itemInfo, originalView);
            if (target instanceof Launcher) {
                mLauncher = (Launcher) target;
            }
        }

        @Override
        public boolean isEnabled() {
            if (!(mTarget instanceof Launcher)) {
                return false;
            }

            CategoryFolder openCategoryFolder = CategoryFolder.getOpen((Launcher) mTarget);
            if (null == openCategoryFolder) {
                return false;
            }

            // Items without a real category type cannot be moved. CategoryMoveHelper decides
            // whether a move can be offered for that type.
            String curCategoryType = mItemInfo.getRealEnumCategoryType();
            if (null == curCategoryType) {
                return false;
            }

            return CategoryMoveHelper.shouldShowMoveOption(mTarget, curCategoryType);
        }

        @Override
        public void onClick(View view) {
            // onClick repeats the null and category checks before it closes the container and
            // shows the move dialog.
            if (mItemInfo == null || mItemInfo.getTargetPackage() == null || mItemInfo.getTargetComponent() == null) {
                LogUtils.d("SystemShortcut", "args error return mItemInfo " + mItemInfo);
                return;
            }
            String curCategoryType = mItemInfo.getRealEnumCategoryType();
            if (null == curCategoryType) {
                return;
            }
            OplusPopupContainerWithArrow.closeOpenContainer(mLauncher, 2);
            CategoryMoveHelper.showMoveCategoryDialog(mTarget, curCategoryType, mItemInfo);
        }
    }

    /**
     * Restores an archived app. Unlike most entries here, it is shown only for archived apps.
     */
    public static class AppArchiveRestore extends SystemShortcut {
        public AppArchiveRestore(BaseDraggingActivity target, ItemInfo itemInfo,
                                 View originalView) {
            super(R.drawable.ic_app_recover,
                    R.string.app_recover_title, target, itemInfo, originalView);
        }

        @Override
        public boolean isEnabled() {
            if (!(mTarget instanceof Launcher) || mItemInfo == null) {
                LogUtils.i(TAG, "AppArchiveRestore isEnabled !(mTarget instanceof Launcher) or  mItemInfo == null");
                return false;
            }
            // Requires FeatureOption.isExp, an archived package outside the work profile, and no
            // recovery already running.
            return FeatureOption.isExp &&
                    AppArchiveManager.isAppArchived(mItemInfo.getTargetPackage()) &&
                    !AppArchiveManager.isWorkProfileApp(mItemInfo) &&
                    !AppArchiveManager.isRecovering(mItemInfo.getTargetPackage());
        }

        @Override
        public void onClick(View view) {
            Launcher launcher = (Launcher) mTarget;
            OplusPopupContainerWithArrow.closeOpenContainer(launcher, 2);
            AbstractFloatingView.closeOpenViews(launcher, true, 33554432);
            // Unarchiving is requested for the package and user, and statistic code "8" is
            // recorded.
            AppArchiveManager.requestUnarchive(launcher, mItemInfo.getTargetPackage(), mItemInfo.user);
            LauncherLayoutStatisticsManager.Companion.getINSTANCE().increaseClickMenuCount(mItemInfo.getTargetPackage(), "8");
        }

        /**
         * Sets the restore icon and label directly instead of delegating to the superclass.
         */
        @Override
        public void setIconAndLabelFor(View iconView, TextView labelView) {
            updateIcon(iconView, R.drawable.ic_app_recover);
            labelView.setText(R.string.app_recover_title);
        }

    }

    /**
     * Opens taskbar settings for any item whose container is the hotseat.
     */
    public static class TaskbarSetting extends SystemShortcut {
        public TaskbarSetting(BaseDraggingActivity target, ItemInfo itemInfo,
                              View originalView) {
            super(R.drawable.popup_item_setting, R.string.taskbar_setting, target, itemInfo, originalView);
        }

        @Override
        public boolean isEnabled() {
            LogUtils.d(TAG, "TaskbarSetting isEnabled");
            return mItemInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT;
        }

        @Override
        public void onClick(View view) {
            LogUtils.d(TAG, "TaskbarSetting onClick");
            HotseatItemUtils.startTaskbarSetting();
        }
    }

    /**
     * Removes a taskbar-subscribe item after confirmation.
     */
    public static class TaskbarSubscribeRemove extends SystemShortcut {
        public TaskbarSubscribeRemove(BaseDraggingActivity target, ItemInfo itemInfo,
                                      View originalView) {
            super(R.drawable.launcher_system_shortcut_ic_delete, R.string.remove_from_taskbar, target, itemInfo, originalView);
        }

        @Override
        public boolean isEnabled() {
            LogUtils.d(TAG, "TaskbarSubscribeRemove isEnabled");
            return HotseatItemUtils.isSubscribeItem(mItemInfo);
        }

        @Override
        public void onClick(View view) {
            LogUtils.d(TAG, "TaskbarSubscribeRemove onClick");
            Launcher launcher = (Launcher) mTarget;
            // A locked layout or a drag in progress aborts before the popup closes and the
            // confirmation panel opens.
            if (LauncherSettingsUtils.checkLauncherLockedAndToast(mTarget)) {
                return;
            }
            if (launcher.getDragController().isDragging()) {
                return;
            }
            OplusPopupContainerWithArrow.closeOpenContainer(launcher);
            LauncherSettingsUtils.showTaskbarSubscribeDeleteConfirmPanel(launcher, mItemInfo);
        }
    }

    /**
     * Opens the theme store to replace a card or widget. The data sent comes from the long-pressed
     * view's tag, not from mItemInfo.
     */
    public static class ThemeMarketAreaWidgetReplace extends SystemShortcut {
        public ThemeMarketAreaWidgetReplace(BaseDraggingActivity target,
                                            ItemInfo itemInfo, View originalView) {
            super(R.drawable.area_widget_replace, getTitleResId(itemInfo), target, itemInfo, originalView);
        }

        /**
         * Same four-way choice as CardSetting.getTitleResId, but with the replace labels.
         */
        private static int getTitleResId(ItemInfo info) {
            if (StackUtils.Views.isStackItem(info)) {
                return info == null ? R.string.replace_current_card_panel_title :
                        info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET ?
                                R.string.replace_current_widget_panel_title : R.string.replace_current_card_panel_title;
            } else {
                return info == null ? R.string.replace_card_panel_title :
                        info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET ?
                                R.string.replace_widget_panel_title : R.string.replace_card_panel_title;
            }
        }

        @Override
        public boolean isEnabled() {
            if (!FeatureOption.isSupportAreaWidgetTransform()) {
                return false;
            }
            if (!(mTarget instanceof Launcher)) {
                return false;
            }
            // Only TitleCardView and CustomLauncherAppWidgetHostView hosts can be replaced, and
            // only while the transform view model exists.
            if (!(mOriginalView instanceof TitleCardView)
                    && !(mOriginalView instanceof CustomLauncherAppWidgetHostView)) {
                return false;
            }
            if (((Launcher) mTarget).getAreaWidgetTransformViewModel() == null) {
                return false;
            }
            Object tag = mOriginalView.getTag();
            // Cards also pass their card type to isSupportTransform, and widgets pass only spans
            // and component. A null component gives false.
            if (tag instanceof LauncherCardInfo) {
                LauncherCardInfo cardInfo = (LauncherCardInfo) tag;
                return cardInfo.getTargetComponent() != null
                        && ((Launcher) mTarget)
                        .getAreaWidgetTransformViewModel().
                                isSupportTransform(mOriginalView.getContext(),
                                        cardInfo.getSpanX(),
                                        cardInfo.getSpanY(),
                                        cardInfo.getTargetComponent(),
                                        cardInfo.mCardType);
            } else if (tag instanceof LauncherAppWidgetInfo) {
                LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) tag;
                return widgetInfo.getTargetComponent() != null
                        && ((Launcher) mTarget)
                        .getAreaWidgetTransformViewModel().
                                isSupportTransform(mOriginalView.getContext(),
                                        widgetInfo.getSpanX(),
                                        widgetInfo.getSpanY(),
                                        widgetInfo.getTargetComponent());

            }
            return false;
        }

        @Override
        public void onClick(View view) {
            Object tag = mOriginalView.getTag();
            Context context = mOriginalView.getContext();
            // Cards send their name, "card", a size derived from their spans, card id and card
            // type. Widgets send an empty name, "appwidget", their appWidgetId and a null type.
            // The last argument is false here and true in ThemeMarketAreaWidgetEdit.
            ExtraDataForStartThemeStore data = null;
            if (tag instanceof LauncherCardInfo) {
                LauncherCardInfo cardInfo = (LauncherCardInfo) tag;
                String targetComponent = cardInfo.getTargetComponent() == null ?
                        null : cardInfo.getTargetComponent().toShortString();
                data = new ExtraDataForStartThemeStore(cardInfo.id,
                        cardInfo.createCardName(), "card",
                        ThemeCardUtils.getSizeBySpanOfWidget(cardInfo.getSpanX(), cardInfo.getSpanY(), context),
                        cardInfo.mCardId, cardInfo.mCardType, targetComponent, false);
            } else if (tag instanceof LauncherAppWidgetInfo) {
                LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) tag;
                String targetComponent = widgetInfo.getTargetComponent() == null ?
                        null : widgetInfo.getTargetComponent().toShortString();
                data = new ExtraDataForStartThemeStore(widgetInfo.id,
                        "", "appwidget",
                        ThemeCardUtils.getSizeBySpanOfWidget(widgetInfo.getSpanX(), widgetInfo.getSpanY(), context),
                        widgetInfo.appWidgetId, null, targetComponent, false);
            }
            if (data != null) {
                new AreaWidgetTransformStrategy().jumpToThemeStore(mOriginalView.getContext(), data);
            }
            // Floating views of types 2 and 33554432 close even when data stayed null and nothing
            // was started.
            AbstractFloatingView.closeOpenViews((Launcher) mTarget, true,
                    2);
            AbstractFloatingView.closeOpenViews((Launcher) mTarget, true,
                    33554432);

            WidgetCardStatisticsManager.getInstance().statsClickShortcutForWidget(mItemInfo, "change");
        }

    }

    /**
     * Opens the theme store in edit mode for editable cards. The label is chosen by
     * CardSetting.getTitleResId.
     */
    public static class ThemeMarketAreaWidgetEdit extends SystemShortcut {
        public ThemeMarketAreaWidgetEdit(BaseDraggingActivity target, ItemInfo itemInfo, View originalView) {
            super(R.drawable.area_widget_edit, CardSetting.getTitleResId(itemInfo), target, itemInfo, originalView);
        }

        @Override
        public boolean isEnabled() {
            if (!FeatureOption.isSupportAreaWidgetTransform()) {
                return false;
            }

            if (!(mTarget instanceof Launcher)) {
                return false;
            }

            if (!(mOriginalView instanceof TitleCardView)) {
                return false;
            }
            if (mItemInfo.getIsArchived() && !AppArchiveManager.isWorkProfileApp(mItemInfo)) {
                return false;
            }
            if (((Launcher) mTarget).getAreaWidgetEditViewModel() == null) {
                return false;
            }
            // The card needs a target component, an installed theme store and isEditable set.
            // Widget tags never pass.
            Object tag = mOriginalView.getTag();
            if (tag instanceof LauncherCardInfo) {
                LauncherCardInfo cardInfo = (LauncherCardInfo) tag;
                if (cardInfo.getTargetComponent() != null
                        && ThemeCardUtils.isThemeStoreAppInstalled((Launcher) mTarget)
                        && cardInfo.isEditable) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onClick(View view) {
            Object tag = mOriginalView.getTag();
            Context context = mOriginalView.getContext();
            ExtraDataForStartThemeStore data = null;
            if (tag instanceof LauncherCardInfo) {
                LauncherCardInfo cardInfo = (LauncherCardInfo) tag;
                String targetComponent = cardInfo.getTargetComponent() == null ?
                        null : cardInfo.getTargetComponent().toShortString();
                data = new ExtraDataForStartThemeStore(cardInfo.id,
                        cardInfo.createCardName(), "card",
                        ThemeCardUtils.getSizeBySpanOfWidget(cardInfo.getSpanX(), cardInfo.getSpanY(), context),
                        cardInfo.mCardId, cardInfo.mCardType, targetComponent, true);
            }
            if (data != null) {
                new AreaWidgetTransformStrategy().jumpToThemeStore(mOriginalView.getContext(), data);
            }
            AbstractFloatingView.closeOpenViews((Launcher) mTarget, true,
                    2);
            AbstractFloatingView.closeOpenViews((Launcher) mTarget, true,
                    33554432);

            WidgetCardStatisticsManager.getInstance().statsClickShortcutForWidget(mItemInfo, "edit");
        }
    }

    /**
     * Settings entry for widgets that have a fixed popup shortcut registered.
     */
    public static class FixedWidgetShortcut extends SystemShortcut {
        private FixedPopupWidgetShortcutInfo mTargetIntentShortcut;

        public FixedWidgetShortcut(BaseDraggingActivity target,
                                   ItemInfo itemInfo, View originalView) {
            super(R.drawable.popup_item_setting,
                    R.string.card_setting, target, itemInfo, originalView);
            // Looked up once, at construction, by target component. A null result disables the
            // entry and turns onClick into a no-op.
            mTargetIntentShortcut = FixedWidgetShortcutLoader
                    .getFixedPopupWidgetShortcutInfo(mItemInfo.getTargetComponent());
        }

        @Override
        public boolean isEnabled() {
            if (mTargetIntentShortcut == null) {
                return false;
            }
            if (!(mTarget instanceof Launcher)) {
                return false;
            }
            // On RLM devices, the bottom search app widget outside simple mode gets no entry.
            if (FeatureOption.isRLMDevice() && mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET
                    && !LauncherModeManager.getInstance().isInSimpleMode()
                    && BottomSearchManager.INSTANCE.isBottomSearchWidget(mItemInfo.getTargetComponent())) {
                return false;
            }
            return true;
        }

        @Override
        public void onClick(View view) {
            if (mTargetIntentShortcut == null) {
                return;
            }
            Intent intent = mTargetIntentShortcut.getIntent();
            Launcher launcher = (Launcher) mTarget;
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "WidgetSetting onClick: mItemInfo: " + mItemInfo);
            }
            try {
                launcher.startActivity(intent);
            } catch (Exception e) {
                LogUtils.e(TAG, "The Intent of the Activity is invalid " +
                        "and cannot jump to the corresponding Activity interface.");
            }

            // The statistic is recorded only for intents with an explicit component. It runs even
            // when the launch above failed.
            ComponentName cn = intent.getComponent();
            if (cn != null && mItemInfo.getTargetComponent() != null) {
                WidgetCardStatisticsManager.getInstance().statsWidgetFixedShortcutClicked(
                        mTargetIntentShortcut.getStyleId(), cn.getPackageName(), mItemInfo.getTargetComponent().toString());
            }

            OplusPopupContainerWithArrow.closeOpenContainer(launcher, 2);
        }

        @Override
        public void setIconAndLabelFor(View iconView, TextView labelView) {
            updateIcon(iconView, R.drawable.popup_item_setting);
            labelView.setText(R.string.card_setting);
        }
    }

    /**
     * Opens the browser's search-box appearance settings from the bottom search widget.
     */
    public static class CustomizeSearchBoxAppearance extends SystemShortcut {
        public CustomizeSearchBoxAppearance(BaseDraggingActivity target, ItemInfo itemInfo, View originalView) {
            super(R.drawable.ic_bottom_search_box_customize_exterior,
                    R.string.customize_search_box_appearance, target, itemInfo, originalView);
        }

        @Override
        public boolean isEnabled() {
            if (!(mTarget instanceof Launcher)) {
                LogUtils.i(TAG, "CustomizeSearchBoxAppearance isEnabled !(mTarget instanceof Launcher)");
                return false;
            }
            if (mItemInfo.getIsArchived() && !AppArchiveManager.isWorkProfileApp(mItemInfo)) {
                return false;
            }
            // Requires FeatureOption.isExp to be off, bottom search support, no simple mode, and a
            // bottom search widget.
            return !FeatureOption.isExp
                    && BottomSearchManager.INSTANCE.oplusFeatureSupport(mTarget)
                    && !LauncherModeManager.getInstance().isInSimpleMode()
                    && BottomSearchManager.INSTANCE.isBottomSearchWidget(mItemInfo.getTargetComponent());
        }

        @Override
        public void onClick(View view) {
            Intent intent = BottomSearchJumpUtils.getOplusBrowserSettingPreferenceIntent();
            Launcher launcher = (Launcher) mTarget;
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "WidgetSetting onClick: mItemInfo: " + mItemInfo);
            }
            // The intent may be null, so the source extra is added only when it is present. Any
            // launch failure is caught and logged, and the statistic is recorded before the
            // launch.
            try {
                if (intent != null) {
                    intent.putExtra("source", "dockLongPress");
                }
                WidgetCardStatisticsManager.getInstance()
                        .statsBottomSearchBoxClickWidgetSetting("appearance");
                launcher.startActivity(intent);
            } catch (Exception e) {
                LogUtils.e(TAG, "The Intent of the Activity is invalid " +
                        "and cannot jump to the corresponding Activity interface.");
            }
            OplusPopupContainerWithArrow.closeOpenContainer(launcher, 2);
        }

        /**
         * Dark mode uses the white variant of the icon.
         */
        @Override
        public void setIconAndLabelFor(View iconView, TextView labelView) {
            if (ThemeUtils.isDarkMode(iconView.getContext())) {
                updateIcon(iconView, R.drawable.ic_bottom_search_box_customize_exterior_white);
            } else {
                updateIcon(iconView, R.drawable.ic_bottom_search_box_customize_exterior);
            }
            labelView.setText(R.string.customize_search_box_appearance);
        }
    }

    /**
     * Same gate as CustomizeSearchBoxAppearance, but it opens the browser's setting intent and
     * records the "setting" statistic.
     */
    public static class CustomizeSearchBoxAppearanceSetting extends SystemShortcut {
        public CustomizeSearchBoxAppearanceSetting(BaseDraggingActivity target,
                                                   ItemInfo itemInfo, View originalView) {
            super(R.drawable.popup_item_setting, R.string.desktop_search_settings,
                    target, itemInfo, originalView);
        }

        @Override
        public boolean isEnabled() {
            if (!(mTarget instanceof Launcher)) {
                LogUtils.i(TAG, "CustomizeSearchBoxAppearanceSetting isEnabled !(mTarget instanceof Launcher)");
                return false;
            }
            if (mItemInfo.getIsArchived() && !AppArchiveManager.isWorkProfileApp(mItemInfo)) {
                return false;
            }
            return !FeatureOption.isExp && BottomSearchManager.INSTANCE.oplusFeatureSupport(mTarget)
                    && !LauncherModeManager.getInstance().isInSimpleMode()
                    && BottomSearchManager.INSTANCE.isBottomSearchWidget(mItemInfo.getTargetComponent());
        }

        @Override
        public void onClick(View view) {
            Intent intent = BottomSearchJumpUtils.getOplusBrowserSettingIntent();
            Launcher launcher = (Launcher) mTarget;
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "WidgetSetting onClick: mItemInfo: " + mItemInfo);
            }
            try {
                if (intent != null) {
                    intent.putExtra("source", "dockLongPress");
                }
                WidgetCardStatisticsManager.getInstance()
                        .statsBottomSearchBoxClickWidgetSetting("setting");
                launcher.startActivity(intent);
            } catch (Exception e) {
                LogUtils.e(TAG, "The Intent of the Activity is invalid " +
                        "and cannot jump to the corresponding Activity interface.");
            }
            OplusPopupContainerWithArrow.closeOpenContainer(launcher, 2);
        }

        @Override
        public void setIconAndLabelFor(View iconView, TextView labelView) {
            updateIcon(iconView, R.drawable.popup_item_setting);
            labelView.setText(R.string.desktop_search_settings);
        }
    }

    /**
     * Search-box settings for the QSB widget. It opens LauncherQsbSettingsActivity for result with
     * request code 10001.
     */
    public static class CustomizeQSBSearchBoxAppearanceSetting extends SystemShortcut {
        public CustomizeQSBSearchBoxAppearanceSetting(BaseDraggingActivity target, ItemInfo itemInfo,
                                                      View originalView) {
            super(R.drawable.popup_item_setting, R.string.launcher_dock_search_for_qsb_pop_title, target, itemInfo, originalView);
        }

        @Override
        public boolean isEnabled() {
            // Requires FeatureOption.isExp, the opposite of the two search-box entries above, so
            // at most one of the two setting entries applies to any device.
            if (!FeatureOption.isExp) {
                return false;
            }
            if (!(mItemInfo instanceof LauncherAppWidgetInfo)) {
                return false;
            }
            if (LauncherModeManager.getInstance().isInSimpleMode()) {
                return false;
            }
            if (!(mTarget instanceof Launcher)) {
                LogUtils.i(TAG, "CustomizeSearchBoxAppearanceSetting isEnabled !(mTarget instanceof Launcher)");
                return false;
            }
            if (mItemInfo.getIsArchived() && !AppArchiveManager.isWorkProfileApp(mItemInfo)) {
                return false;
            }
            // The widget must be the bottom search widget bound to the recorded appWidgetId.
            if (BottomSearchManager.INSTANCE.oplusFeatureSupport(mTarget)
                    && BottomSearchManager.INSTANCE.isBottomSearchWidget(mItemInfo.getTargetComponent())
                    && ((LauncherAppWidgetInfo) mItemInfo).appWidgetId == BottomSearchManager.INSTANCE.getAppWidgetId(mTarget)) {
                return true;
            }
            return false;
        }

        @Override
        public void onClick(View view) {
            Launcher launcher = (Launcher) mTarget;
            try {
                Intent intent = new Intent(launcher, LauncherQsbSettingsActivity.class);
                // The launch options come from ToggleBarAppTransitionManager for the pressed view.
                // Any failure is logged, and the popup closes either way.
                launcher.startActivityForResult(intent, 10001,
                        new ToggleBarAppTransitionManager(launcher).getActivityLaunchOptionsAsBundle(mOriginalView));
            } catch (Exception e) {
                LogUtils.e(TAG, "The Intent of the Activity is invalid " + "and cannot jump to the corresponding Activity interface.");
            }
            OplusPopupContainerWithArrow.closeOpenContainer(launcher, 2);
        }

        @Override
        public void setIconAndLabelFor(View iconView, TextView labelView) {
            updateIcon(iconView, R.drawable.popup_item_setting);
            labelView.setText(R.string.launcher_dock_search_for_qsb_pop_title);
        }
    }

    /**
     * Shares icon and label with CustomizeSearchBoxAppearance, but is enabled by
     * isBrowserStyle6Widget and sends source "widgetLongPress".
     */
    public static class CustomizeStyle6WidgetAppearance extends SystemShortcut {
        public CustomizeStyle6WidgetAppearance(final BaseDraggingActivity target,
                                               final ItemInfo info, final View originalView) {
            super(R.drawable.ic_bottom_search_box_customize_exterior,
                    R.string.customize_search_box_appearance, target, info, originalView);
        }

        @Override
        public boolean isEnabled() {
            if (!(mTarget instanceof Launcher)) {
                LogUtils.i(TAG, "CustomizeSearchBoxAppearance isEnabled !(mTarget instanceof Launcher)");
                return false;
            }
            return !LauncherModeManager.getInstance().isInSimpleMode()
                    && BottomSearchDecoupleFeature.isBrowserStyle6Widget(mItemInfo.getTargetComponent());
        }

        @Override
        public void onClick(View view) {
            Intent intent = BottomSearchDecoupleFeature.getBrowserStyle6AppearanceSettingsIntent();
            final Launcher launcher = (Launcher) mTarget;
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "WidgetSetting onClick: mItemInfo: " + mItemInfo);
            }
            try {
                if (intent != null) {
                    intent.putExtra("source", "widgetLongPress");
                }
                WidgetCardStatisticsManager.getInstance()
                        .statsBottomSearchBoxClickWidgetSetting("appearance");
                launcher.startActivity(intent);
            } catch (Exception e) {
                LogUtils.e(TAG, "The Intent of the Activity is invalid " +
                        "and cannot jump to the corresponding Activity interface.");
            }
            OplusPopupContainerWithArrow.closeOpenContainer(launcher,
                    2);
        }

        @Override
        public void setIconAndLabelFor(View iconView, TextView labelView) {
            if (ThemeUtils.isDarkMode(iconView.getContext())) {
                updateIcon(iconView,
                        R.drawable.ic_bottom_search_box_customize_exterior_white);
            } else {
                updateIcon(iconView,
                        R.drawable.ic_bottom_search_box_customize_exterior);
            }
            labelView.setText(R.string.customize_search_box_appearance);
        }
    }

    /**
     * Opens a stack in edit state. Enabled for any StackInfo, but onClick needs more than one
     * content item.
     */
    public static class StackEdit extends SystemShortcut {
        public StackEdit(BaseDraggingActivity target, ItemInfo itemInfo, View originalView) {
            super(R.drawable.launcher_system_shortcut_ic_stack_edit_state,
                    R.string.stack_edit_state, target, itemInfo, originalView);
        }

        @Override
        public boolean isEnabled() {
            if (!(mTarget instanceof Launcher)) {
                return false;
            }
            return mItemInfo instanceof StackInfo;
        }

        @Override
        public void onClick(View view) {
            if (mItemInfo == null || !(mItemInfo instanceof StackInfo)
                    || ((StackInfo) mItemInfo).getContentsSize() <= 1) {
                LogUtils.d(TAG, "args error return mItemInfo " + mItemInfo);
                return;
            }
            Launcher launcher = (Launcher) mTarget;
            // Split-screen mode shows a toast and aborts, and a drag in progress aborts silently.
            if (launcher.isInSplitScreenMode()) {
                ToastUtils.toastSingle(launcher, R.string.launcher_not_support_split_screen_for_feature);
                return;
            }
            if (launcher.getDragController().isDragging()) {
                return;
            }
            AbstractFloatingView.closeOpenViews(launcher, true, 33554432);
            OplusPopupContainerWithArrow.closeOpenContainerExceptPopView(launcher);
            // Only a StackGroupView host opens the editor. Arrange tips are disabled, the launcher
            // enters TOGGLE_BAR, and openStackEditView is called with true.
            if (mOriginalView instanceof StackGroupView) {
                if (launcher.getToggleBarManager() != null) {
                    launcher.getToggleBarManager().getArrangeTips().setMDisable(true);
                }
                launcher.getStateManager().goToState(LauncherState.TOGGLE_BAR);
                ((StackGroupView) mOriginalView).openStackEditView(Stack.OpenStackType.CLICK_SHORTCUT_ITEM, true);
            }
        }
    }

    /**
     * Opens a stack's edit view without entering TOGGLE_BAR, calling openStackEditView with false.
     */
    public static class StackOpen extends SystemShortcut {
        public StackOpen(BaseDraggingActivity target, ItemInfo itemInfo, View originalView) {
            super(R.drawable.launcher_system_shortcut_ic_stack_edit,
                    R.string.edit_stack, target, itemInfo, originalView);
        }

        @Override
        public boolean isEnabled() {
            if (!(mTarget instanceof Launcher)) {
                return false;
            }
            if (mItemInfo instanceof StackInfo) {
                LogUtils.d(TAG, " StackOpen isEnabled ");
                return true;
            }
            return false;
        }

        @Override
        public void onClick(View view) {
            if (mItemInfo == null || !(mItemInfo instanceof StackInfo)
                    || ((StackInfo) mItemInfo).getContentsSize() <= 1) {
                LogUtils.d(TAG, "args error return mItemInfo " + mItemInfo);
                return;
            }
            Launcher launcher = (Launcher) mTarget;
            // Unlike StackEdit, the popup closes before the drag check, so a click during a drag
            // still closes the menu but opens nothing.
            AbstractFloatingView.closeOpenViews(launcher, true, 33554432);
            OplusPopupContainerWithArrow.closeOpenContainerExceptPopView(launcher);
            if (launcher.getDragController().isDragging()) {
                return;
            }
            if (mOriginalView instanceof StackGroupView) {
                ((StackGroupView) mOriginalView).openStackEditView(Stack.OpenStackType.CLICK_SHORTCUT_ITEM, false);
            }
            LogUtils.d(TAG, " StackOpen onClick ");
        }
    }
}
