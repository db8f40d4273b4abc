/*
 * Serves requests that other apps make to the launcher through a content provider, mostly through
 * call(). In call(), a switch on the method name hands each request to a launcher helper, reads
 * its inputs from arg (often JSON) and extras, and replies with a Bundle. Names the switch does
 * not know, and cases that break out of it, are passed on to the launcher settings provider. Cases
 * that need the running launcher activity get it from ACTIVITY_TRACKER and return early when it is
 * absent. Work on views goes to MAIN_EXECUTOR, and some cases wait on the resulting Future. File
 * manager adds flow from validation through a click or drag branch into shared response builders,
 * while query() redirects reads to the launcher's favorites data.
 */
package com.android.launcher;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Messenger;
import android.os.PersistableBundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.FontManager;
import com.android.common.util.IconUtils;
import com.android.common.util.LauncherAnimConfig;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.LauncherUtil;
import com.android.common.util.OplusAppWidgetUtils;
import com.android.common.util.OplusLauncherDbUtils;
import com.android.common.util.PackageCompatUtils;
import com.android.common.util.ToastUtils;
import com.android.exceptionmonitor.LauncherExceptionEvent;
import com.android.exceptionmonitor.util.ViewLostCheckHelper;
import com.android.exceptionmonitor.util.ViewLostCheckUtils;
import com.android.launcher.backup.backrestore.restore.ShortcutRestoreHelper;
import com.android.launcher.backup.util.RestoreStateHelper;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.folder.recommend.FolderRecommendHelper;
import com.android.launcher.locateaction.FindItemInfo;
import com.android.launcher.locateaction.LocateEvent;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.sellmode.SaleModeGenerateXmlHelper;
import com.android.launcher.sellmode.SaleModeGenerateXmlUtils;
import com.android.launcher.sellmode.SaleModeResetLayoutHelper;
import com.android.launcher.settings.LauncherSettingsFragment;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.settings.SlideDownTypeHelper;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher.theme.OplusUIEngine;
import com.android.launcher.togglebar.WordlessDesktopHelper;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.OplusLauncherModel;
import com.android.launcher3.allapps.branch.BranchSearchHelper;
import com.android.launcher3.allapps.search.SearchAccessGlobalEvent;
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler;
import com.android.launcher3.appedit.AppCustomizerManager;
import com.android.launcher3.card.LauncherCardBadgeManager;
import com.android.launcher3.card.LauncherCardUtil;
import com.android.launcher3.card.theme.util.ThemeCardUtils;
import com.android.launcher3.dragndrop.FileManagerItemDragListener;
import com.android.launcher3.dragndrop.PinShortcutRequestActivityInfo;
import com.android.launcher3.dragndrop.SearchItemDragListener;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.hotseat.HotseatDragController;
import com.android.launcher3.hotseat.expand.ExpandConfig;
import com.android.launcher3.hotseat.expand.ExpandDataManager;
import com.android.launcher3.hotseat.expand.ExpandDataParser;
import com.android.launcher3.icons.FastBitmapDrawable;
import com.android.launcher3.icons.LauncherIcons;
import com.android.launcher3.icons.ShortcutCachingLogic;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pm.AppArchiveManager;
import com.android.launcher3.pm.PinRequestHelper;
import com.android.launcher3.taskbar.TaskbarBackgroundHelper;
import com.android.launcher3.taskbar.TaskbarLauncherStateController;
import com.android.launcher3.taskbar.TaskbarStateUtils;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.launcher3.taskbar.filemanager.FileManagerItemBean;
import com.android.launcher3.taskbar.filemanager.FileManagerUtils;
import com.android.launcher3.widget.util.WidgetReplaceManager;
import com.android.statistics.ButtonGesturesStatisticsManager;
import com.garberex.appcompat.poplist.PopupListItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.util.BitmapUtils;
import com.oplus.quickstep.events.EventBus;
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper;
import com.oplus.quickstep.integration.IntegrationRemoteAnimUtil;
import com.oplus.quickstep.integration.IntegrationRemoteProxy;
import com.oplus.quickstep.relay.RecentsRelayConfig;
import com.oplus.quickstep.utils.AssistantScreenRemoteAnimUtil;
import com.oplus.quickstep.utils.RecentsViewAnimUtil;
import com.oplus.remoteanim.LauncherFavoritesProviderUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no instance fields of its own, so every request works only on static helpers, singletons
 * and shared preferences. Two clients calling at the same time therefore share only that outside
 * state, and nothing has to be set up between calls.
 */
public class OplusFavoritesProvider extends ContentProvider {
    /**
     * The three URI constants below repeat this authority string inline rather than building on
     * it. If the authority changes, all four values have to change together.
     */
    public static final String AUTHORITY = "com.android.launcher.OplusFavoritesProvider";
    public static final String ASSISTANT_SCREEN_SUPPORT_APP_BADGE_ANIMA = "com.coloros.assistantscreen.support.app_badge_anim";
    public static final Uri AUTHORITY_URI = Uri.parse("content://com.android.launcher.OplusFavoritesProvider");
    public static final Uri AUTHORITY_URI_BADGE = Uri.parse("content://com.android.launcher.OplusFavoritesProvider/badge");


    /**
     * Base for notifyChange. The package name is added as a query parameter, so a change for
     * "com.example.app" is sent on ".../item?packageName=com.example.app".
     */
    public static final String AUTHORITY_URL_ITEM = "content://com.android.launcher.OplusFavoritesProvider/item";
    public static final String TAG = "OplusFavoritesProvider";
    /**
     * RESULT_MSG and RESULT_CODE are the keys of the Bundle that cacheReplaceAppWidget returns.
     * RESULT_MSG is only present on failure.
     */
    public static final String RESULT_MSG = "resultMessage";
    public static final String RESULT_CODE = "resultCode";
    /**
     * The four OLD_/NEW_ names are JSON keys read from arg by cacheReplaceAppWidget. All four must
     * be present and non-empty.
     */
    public static final String OLD_PACKAGE = "oldPackage";
    public static final String OLD_CLASS = "oldClass";
    public static final String NEW_PACKAGE = "newPackage";
    public static final String NEW_CLASS = "newClass";
    /**
     * The only calling package that requestRemoveBreenoUsCard accepts. Any other caller, including
     * an unknown one, gets null.
     */
    private static final String UMS_PACKAGE_NAME = "com.oplus.garsatia.ums";
    /**
     * Reported to getRemoteServer callers under "integrationLauncherVersion", so they can read
     * what this side supports.
     */
    private static final double INTEGRATION_LAUNCHER_VERSION = 1.1;
    public static final String METHOD_REPLACE_APP_WIDGET = "replaceAppWidget";
    private static final String METHOD_REQ_SUBSCRIBED_CARDS = "req_subscribed_cards";
    private static final String METHOD_REQ_SUBSCRIBED_WIDGETS = "req_subscribed_widgets";
    private static final String METHOD_REMOVE_GROUP_CARD = "requestRemoveBreenoUsCard";
    public static final String METHOD_IS_LAYOUT_LOCKED = "isLayoutLocked";
    private static final String EXTRA_LAYOUT_NONE_TITLE_STATUS = "layout_none_title_status";
    private static final String KEY_GET_SHORTCUT_ICON_WITH_BADGE_BITMAP = "shortcut_bitmap";
    private static final String METHOD_GET_SHORTCUT_ICON_WITH_BADGE = "get_shortcut_icon_with_badge";
    private static final String METHOD_GET_LAYOUT_NONE_TITLE_STATUS = "get_layout_none_title_status";
    public static final String IS_LAYOUT_LOCKED = "is_layout_locked";
    public static final String METHOD_IS_GET = "method_is_get";
    private static final String METHOD_DRAWER_DIALOG_GLOBAL_IS_AGREE = "drawer_dialog_global_is_agree";
    private static final String METHOD_UPDATE_RECOMMEND_APPS_INFO = "update_folder_recommend_applist";
    private static final String KEY_FILEMANAGER_ITEM_ADD_ITEM_TYPE = "item_type";
    private static final String METHOD_UPDATE_MULTIPLE_FOLDER_CONTENT_RECOMMEND_ENABLE = "update_folder_recommend_switch_config";
    private static final String METHOD_UPDATE_FOLDER_CONTENT_RECOMMEND_ENABLE = "update_folder_recommend_switch";
    /**
     * Together with the next constant, these are the only callers allowed to jump pages in sell
     * mode. Only this first package receives the URI grants for the generated sale layout file.
     */
    private static final String PACKAGE_NAME_SELL_MODE_APP = "com.oppo.daydreamvideo";
    private static final String PACKAGE_NAME_SELL_HEYDEMO_APP = "com.market.heydemo";
    /**
     * Values written under RESULT_CODE by cacheReplaceAppWidget. It starts at RESULT_ERR and is
     * set to RESULT_OK only after the replacement is cached.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_ERR = -1;
    private static final String METHOD_SET_TASKBAR_BACKGROUND = "set_taskbar_background";
    private static final String EXTRA_BACKGROUND_TRANSPARENT = "background_transparent";
    private static final String EXTRA_FLEXIBLE_APP_WINDOW_DRAGGING = "flexible_app_window_dragging";
    private static final String METHOD_RESET_LAUNCHER_LAYOUT = "reset_launcher_layout";
    private static final String METHOD_NOTIFY_LAUNCHER_GENERATE_SALE_MODE_XML = "notifyLauncherGenerateSaleModeXml";
    private static final String EXTRA_IS_CREATE_SUCCESS = "is_create_shortcut_success";
    private static final String EXTRA_LAUNCHER_MODE = "launcher_mode";
    private static final String EXTRA_LAUNCHER_TABLE = "launcher_table";
    private static final String EXTRA_IS_SUCCESS_RESET_LAUNCHER_LAYOUT = "is_success_reset_launcher_layout";
    private static final String EXTRA_IS_SUCCESS_GENERATE_SALE_MODE_XML = "is_success_generate_sale_mode_xml";
    private static final String EXTRA_RETURN_FILE_URI = "return_file_uri";
    private static final String EXTRA_BADGE_INFOS = "resultBadgeInfos";
    private static final String KEY_JSON_BADGE_INFOS = "badgeInfos";
    private static final String KEY_CREATE_SHORTCUT_INFO_LIST = "createShortcutInfoList";
    private static final String METHOD_CREATE_LAUNCHER_SHORTCUT = "createAppShortcut";
    private static final String UPDATE_DOCKER_IS_SUCCESS = "update_docker_is_success";
    private static final String METHOD_UPDATE_DOCKER_EXTRA_ITEM = "update_docker_extra_item";
    private static final String METHOD_QUERY_ITEM_INFO = "query_item_info";
    public static final String METHOD_REQUEST_LOCATE_ITEM_INFO = "request_locate_item_info";
    private static final String EXTRAS_LOCATE_ITEMS = "EXTRAS_LOCATE_ITEMS";
    private static final String EXTRAS_LOCATE_ITEMS_RESULT = "EXTRAS_LOCATE_ITEMS_RESULT";
    private static final String NOTIFY_FILEMANAGER_ITEM_ADD = "notify_filemanager_item_add";
    private static final String NOTIFY_FILEMANAGER_ITEM_REMOVE = "notify_filemanager_item_remove";
    private static final String KEY_FILEMANAGER_ITEM_ADD_INTENT = "intent";
    private static final String KEY_FILEMANAGER_ITEM_DRAG_PREVIEW_BITMAP = "shadow_view_bitmap";
    public static final String KEY_FILEMANAGER_ITEM_ADD_ERROR_CODE = "error_code";
    private static final String KEY_FILEMANAGER_ITEM_ADD_LOCATION = "add_location";
    private static final String KEY_FILEMANAGER_ITEM_ADD_TYPE = "add_type";
    private static final String KEY_FILEMANAGER_ITEM_ADD_RESULT = "result";
    /**
     * Values the file manager sends under add_type. 0, or a missing key, is treated as invalid by
     * validateFileManagerAddParams, and any other value fails in handleFileManagerItemAdd.
     */
    private static final int FILE_MANAGER_ADD_TYPE_DRAG = 1;
    private static final int FILE_MANAGER_ADD_TYPE_CLICK = 2;
    /**
     * Values sent under add_location and matched in handleClickAdd. 0 means missing, and values
     * other than 1 to 3 give a PARAMETER_EXCEPTION response.
     */
    private static final int FILE_MANAGER_ADD_LOCATION_DESKTOP = 1;
    private static final int FILE_MANAGER_ADD_LOCATION_DOCKER_NORMAL = 2;
    private static final int FILE_MANAGER_ADD_LOCATION_DOCKER_EXPAND = 3;
    private static final String KEY_SET_SLIDE_DOWN_VALUE = "set_slide_down_value";
    private static final String KEY_GET_SLIDE_DOWN_VALUE = "get_slide_down_value";
    private static final String KEY_IS_SAVE_SUCCESS = "isSaveSuccess";
    private static final String METHOD_MODIFY_LAUNCHER_SLIDE_DOWN_VALUE = "modify_launcher_slide_down_value";
    private static final String METHOD_QUERY_LAUNCHER_SLIDE_DOWN_VALUE = "query_launcher_slide_down_value";
    private static final String METHOD_GET_LAUNCHER_MODE_SETTINGS = "getLauncherModeSettings";
    private static final String METHOD_APP_LAUNCH_ANIM_DURATION_FOR_EVALUATION = "app_launch_anim_duration_for_evaluation";
    private static final String EXTRA_APP_LAUNCH_ANIM_DURATION = "app_launch_anim_duration";
    private static final String EXTRA_MARKET_PRELOAD_ENABLED = "market_preload_enabled";
    private static final String METHOD_GET_DESKTOP_APP_EDIT = "get_desktop_app_edit";
    private static final String METHOD_NOTIFY_SEARCH_START_DRAG = "notify_search_drag";
    private static final String METHOD_JUMP_TO_PAGE_WITHOUT_ANIM = "jump_to_page_without_anim";
    private static final String EXTRA_TARGET_PAGE_INDEX = "target_page_index";
    private static final String METHOD_NOTIFY_BRANCH_SEARCH_QUIT_WITHOUT_CTA = "notify_quit_without_cta";
    private static final String QUERY_FILEMANAGER_SHORTCUTS_POSITION = "query_filemanager_shortcuts_position";
    private static final String METHOD_GET_FOLDER_APPLIST_BY_ID = "get_folder_applist_by_id";
    private static final String UPDATE_MARKET_PRELOAD_CONFIG = "update_market_preload_config";
    private static final String METHOD_QUERY_APP_BADGE_INFOS = "queryAppBadgeInfos";
    private static final String METHOD_GET_TABLET_USE_NEW_LAYOUT = "get_tablet_use_new_layout";

    private static final String METHOD_GET_SHORTCUT_ICON_WITH_BADGE_LIST = "get_shortcut_icon_with_badge_list";

    private static final String KEY_GET_SHORTCUT_ICON_WITH_BADGE_BITMAP_LIST = "shortcut_bitmap_list";

    private static final String METHOD_SET_SLIDE_DOWN_TYPE = "set_slide_down_type";

    private static final String METHOD_QUERY_LAUNCHER_SLIDE_DOWN_LIST = "query_launcher_slide_down_list";

    private static final String KEY_GET_SLIDE_DOWN_LIST = "get_slide_down_list";

    private static final String KEY_MESSENGER = "messenger";

    private static final String METHOD_GET_SLIDE_DOWN_TYPE = "get_slide_down_type";
    private static final String EXTRA_SLIDE_DOWN_TYPE = "slide_down_type";
    private static final String EXTRA_IS_TABLET_USE_NEW_LAYOUT = "is_tablet_use_new_layout";

    /**
     * Error codes returned to the file manager under error_code by createErrorResponse. Each
     * constant pairs a negative number with a description string in Chinese.
     */
    public enum ErrorCode {
        /**
         * 参数异常
         */
        PARAMETER_EXCEPTION(-101, "参数异常"),

        /**
         * 桌面布局已锁定，不允许改变布局，添加任何元素
         */
        LAYOUT_LOCK_ERROR(-102, "桌面布局已锁定，不允许改变布局，添加任何元素"),

        /**
         * 已存在该元素，不允许重复添加
         */
        REPEATED_ERROR(-103, "已存在该元素，不允许重复添加"),

        /**
         * 桌面位置或dock栏已满，无法再添加
         */
        DOCKER_FULL_ERROR(-104, "桌面位置或dock栏已满，无法再添加"),

        /**
         * 其他异常，稍后重试
         */
        OTHER_ERROR(-200, "其他异常，稍后重试");

        /**
         * mDirection holds the human-readable description, not a direction. It is exposed only
         * through getDirection.
         */
        private final int mCode;
        private final String mDirection;

        ErrorCode(int code, String direction) {
            this.mCode = code;
            this.mDirection = direction;
        }

        /**
         * A static alias of getCode. A null argument throws NullPointerException.
         */
        public static int codeOf(ErrorCode errorCode) {
            return errorCode.getCode();
        }

        /**
         * Does a linear scan over values() and never returns null: an unknown code maps to
         * OTHER_ERROR. For example, -103 gives REPEATED_ERROR and 5 gives OTHER_ERROR.
         */
        public static ErrorCode fromPreference(int state) {
            for (ErrorCode code : values()) {
                if (code.getCode() == state) {
                    return code;
                }
            }
            return OTHER_ERROR;
        }

        public int getCode() {
            return mCode;
        }

        public String getDirection() {
            return mDirection;
        }
    }

    /**
     * The single entry point for all named requests. For calls from other processes the framework
     * runs this on a binder thread, which is why cases that touch launcher views post or submit
     * work to MAIN_EXECUTOR. method must be non-null, because a switch on a String dereferences
     * it.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The check avoids building the log string when debug logging is off. The other debug-only
        // logs in this method use the same pattern.
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "call:" + method + ",arg:" + arg);
        }
        // A case that returns ends the call here. A case that breaks (the folder recommend
        // updates, a failed folder list lookup, default) reaches the forward at the end, so its
        // caller gets whatever the settings provider answers.
        switch (method) {
            case METHOD_RESET_LAUNCHER_LAYOUT: {
                Bundle bundle = new Bundle();
                // Resets the layout for any caller. The calling package is only logged, and the
                // helper's boolean comes back under is_success_reset_launcher_layout.
                SaleModeResetLayoutHelper resetLayoutHelper = new SaleModeResetLayoutHelper(getContext());
                boolean isSuccess = resetLayoutHelper.resetLauncherLayout();
                LogUtils.d(TAG, "caller: " + getCallingPackage()
                        + ", resetLayout result: " + isSuccess);
                bundle.putBoolean(EXTRA_IS_SUCCESS_RESET_LAUNCHER_LAYOUT, isSuccess);
                return bundle;
            }
            case METHOD_NOTIFY_LAUNCHER_GENERATE_SALE_MODE_XML: {
                Bundle bundle = new Bundle();
                // Generation runs only when the custom sale layout is supported, the launcher is
                // not in simple mode and the loader task has not started. Otherwise the bundle
                // goes back empty, so callers must treat a missing is_success key as "not
                // generated".
                if (SaleModeGenerateXmlUtils.isSupportSaleModeCustomLayout()
                        && !LauncherModeManager.getInstance().isInSimpleMode()
                        && !RestoreStateHelper.isLoaderTaskStarted()) {
                    SaleModeGenerateXmlHelper saleModeGenerateXmlHelper =
                            new SaleModeGenerateXmlHelper(getContext());
                    boolean isSuccess = saleModeGenerateXmlHelper.generateXmlAndSave();
                    LogUtils.d(TAG, "is success generate sale mode xml. isSuccess = " + isSuccess);
                    bundle.putBoolean(EXTRA_IS_SUCCESS_GENERATE_SALE_MODE_XML, isSuccess);
                    // Even after a successful generate, the URI key is present only if the file
                    // exists at this fixed path. A success of true without return_file_uri is
                    // therefore possible.
                    if (isSuccess) {
                        final File file = new File("/data/oplus/common/default_workspace_sale.xml");
                        if (file.exists()) {
                            // The authority must match a FileProvider declared for this app whose
                            // path configuration covers this file, or getUriForFile throws
                            // IllegalArgumentException. Read and write grants go only to
                            // PACKAGE_NAME_SELL_MODE_APP.
                            final Uri uri = FileProvider.getUriForFile(getContext(),
                                    "com.android.launcher.oplus_file_provider", file);
                            getContext().grantUriPermission(PACKAGE_NAME_SELL_MODE_APP,
                                    uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            getContext().grantUriPermission(PACKAGE_NAME_SELL_MODE_APP,
                                    uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            bundle.putString(EXTRA_RETURN_FILE_URI, uri.toString());
                        } else {
                            LogUtils.i(TAG, "The current file does not exist.");
                        }
                    }
                }
                return bundle;
            }
            case METHOD_CREATE_LAUNCHER_SHORTCUT: {
                Bundle createShortcutResult = new Bundle();
                // This is a raw List. Null extras or a missing key gives null, and an empty list
                // is treated the same way, so both answer is_create_shortcut_success=false without
                // calling the helper.
                List createShortcutInfoList =
                        extras != null ? extras.getParcelableArrayList(KEY_CREATE_SHORTCUT_INFO_LIST) : null;
                if (createShortcutInfoList != null && !createShortcutInfoList.isEmpty()) {
                    // arg is passed through unchanged, together with the current launcher mode, so
                    // the shortcuts are pinned for the layout of that mode.
                    boolean isSuccess = ShortcutRestoreHelper.rePinShortcutsForOtherApp(getContext(), arg,
                            LauncherModeManager.getInstance().getCurLauncherMode(), createShortcutInfoList);
                    createShortcutResult.putBoolean(EXTRA_IS_CREATE_SUCCESS, isSuccess);
                } else {
                    createShortcutResult.putBoolean(EXTRA_IS_CREATE_SUCCESS, false);
                    LogUtils.d(TAG, "METHOD_CREATE_LAUNCHER_SHORTCUT shortcutInfoList is empty");
                }
                return createShortcutResult;
            }
            case METHOD_GET_TABLET_USE_NEW_LAYOUT: {
                Bundle tabletLayoutResult = new Bundle();
                boolean isTabletNewLayout = LauncherModeManager.getInstance().isUseNewLayoutForTablet();
                tabletLayoutResult.putBoolean(EXTRA_IS_TABLET_USE_NEW_LAYOUT, isTabletNewLayout);
                // toFile logs whether or not debug logging is on, so every query of the tablet
                // layout leaves a record.
                LogUtils.toFile(TAG, "get_tablet_use_new_layout : the current tablet is using the new layout = " + isTabletNewLayout);
                return tabletLayoutResult;
            }
            case METHOD_REPLACE_APP_WIDGET:
                return cacheReplaceAppWidget(arg);
            case METHOD_REQ_SUBSCRIBED_CARDS:
                return LauncherCardUtil.requestSubscribedCards(extras);
            case METHOD_REMOVE_GROUP_CARD: {
                String callingPackageName = getCallingPackage();
                // Checks the caller first, so a rejected caller never reaches the extras.
                // getCallingPackage may be null, and null also fails the equals check.
                if (!UMS_PACKAGE_NAME.equals(callingPackageName)) {
                    LogUtils.e(TAG, "just ums can call the method, callingPackageName = " + callingPackageName);
                    return null;
                }

                // The default of 1 holds only when extras is null. If extras is present without
                // "removeSource", getInt returns 0. For example, null extras gives source 1, and
                // an empty Bundle gives source 0.
                int removeSource = 1;
                Messenger messenger = null;
                if (extras != null) {
                    removeSource = extras.getInt("removeSource");
                    // The messenger is optional and passed on as is. It stays null when extras is
                    // null or does not hold one.
                    messenger = extras.getParcelable(KEY_MESSENGER, Messenger.class);
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "removeSource = " + removeSource + ", messenger = " + messenger);
                    }
                }

                return LauncherSettingsUtils.removeGroupCard(removeSource, messenger);
            }
            case METHOD_REQ_SUBSCRIBED_WIDGETS:
                return OplusAppWidgetUtils.requestSubscribedWidgets(extras);
            case METHOD_UPDATE_FOLDER_CONTENT_RECOMMEND_ENABLE:
                LogUtils.d(TAG, "METHOD_UPDATE_FOLDER_RECOMMEND_SWITCH: arg = " + arg);
                // All three conditions must hold: a non-null arg, the isExp build flag, and a
                // caller equal to the market package. Either way the case breaks, so the request
                // is still forwarded to the settings provider afterwards.
                if (arg != null
                        && FeatureOption.isExp
                        && TextUtils.equals(PackageCompatUtils.getMarketPackage(), getCallingPackage())) {
                    FolderRecommendHelper.INSTANCE.updateFolderContentRecommendEnable(arg);
                }
                break;
            case METHOD_UPDATE_MULTIPLE_FOLDER_CONTENT_RECOMMEND_ENABLE:
                LogUtils.d(TAG, "METHOD_UPDATE_FOLDER_RECOMMEND_SWITCH_CONFIG: arg = " + arg);
                if (arg != null
                        && FeatureOption.isExp
                        && TextUtils.equals(PackageCompatUtils.getMarketPackage(), getCallingPackage())) {
                    FolderRecommendHelper.INSTANCE.updateMultipleFolderContentRecommendEnable(arg);
                }
                break;
            case METHOD_UPDATE_RECOMMEND_APPS_INFO:
                LogUtils.d(TAG, "METHOD_UPDATE_RECOMMEND_APPS_INFO: arg = " + arg);
                // getInstanceNoCreate is used so that this call does not create the app state. If
                // the launcher state or its model does not exist yet, the recommend data is
                // dropped with no error to the caller.
                if (arg != null && FeatureOption.getSIsSupportFolderContentRecommend()) {
                    LauncherAppState instanceNoCreate = LauncherAppState.getInstanceNoCreate();
                    if (instanceNoCreate != null) {
                        OplusLauncherModel oplusLauncherModel = instanceNoCreate.getModel();
                        if (oplusLauncherModel != null) {
                            oplusLauncherModel.onMarketRecommendDataAdd(arg);
                        }
                    }
                }
                break;
            case METHOD_GET_FOLDER_APPLIST_BY_ID: {
                LogUtils.d(TAG, "METHOD_GET_FOLDER_APPLIST_BY_ID: arg = " + arg);
                Bundle folderAppListResult = new Bundle();
                // arg must be JSON such as {"folderId":12}. A missing or non-numeric folderId
                // throws and is caught below, and the case then breaks to the forward. On success
                // the app list is returned as its toString() form under "appList".
                if (arg != null) {
                    try {
                        JSONObject object = new JSONObject(arg);
                        int folderId = object.getInt("folderId");
                        folderAppListResult.putObject("folderId", folderId);
                        folderAppListResult.putObject("appList", FolderRecommendUtils
                                .getFolderAppListById(folderId).toString());
                        // The existence check and the title lookup run again here only for the log
                        // line. They do not affect the returned bundle.
                        LogUtils.d(TAG, "get_folder_applist_by_id="
                                + ",folderId=" + folderId
                                + ",isFolderExist=" + FolderRecommendUtils.isFolderExist(folderId)
                                + ",title=" + FolderRecommendUtils.getFolderTitleById(folderId)
                                + ",list=" + folderAppListResult);
                        return folderAppListResult;
                    } catch (Exception e) {
                        LogUtils.e(TAG, "get folder applist by id, error e=" + e);
                    }
                }
                break;
            }
            case METHOD_JUMP_TO_PAGE_WITHOUT_ANIM: {
                LogUtils.d(TAG, "METHOD_JUMP_TO_PAGE_WITHOUT_ANIM Called, arg =" + arg);
                // Requires the sell mode flag and one of the two demo packages as caller. Every
                // other caller, and every outcome of this case, gets null.
                if (FeatureOption.isSellMode
                        && (PACKAGE_NAME_SELL_MODE_APP.equals(getCallingPackage()) || PACKAGE_NAME_SELL_HEYDEMO_APP.equals(getCallingPackage()))) {
                    Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
                    if (launcher == null) {
                        LogUtils.e(TAG, "get_shortcut_icon_with_badge launcher is null");
                        return null;
                    }
                    // The accepted index is 0 to pageCount-1. With 5 pages, 0 to 4 pass and 5 is
                    // rejected. A missing key reads as -1 and is rejected too.
                    int index = extras.getInt(EXTRA_TARGET_PAGE_INDEX, -1);
                    int pageCount = launcher.getWorkspace().getPageCount();
                    if (index < 0 || index > pageCount - 1) {
                        LogUtils.e(TAG, "target page index is invalid");
                        return null;
                    }
                    // While a folder is open the jump is skipped, and the caller is not told.
                    if (!Folder.isFolderOpened(launcher)) {
                        LogUtils.d(TAG, "jump to target page: " + index
                                + ", isOverlayShown : " + launcher.getWorkspace().isOverlayShown());
                        // The overlay is hidden first (the false argument is passed as given) so
                        // that setCurrentPage acts on the workspace page the user will actually
                        // see.
                        if (launcher.getWorkspace().isOverlayShown() && launcher.getOverlayManager() != null) {
                            launcher.getOverlayManager().hideOverlay(false);
                        }
                        launcher.getWorkspace().setCurrentPage(index);
                    }
                }
                return null;
            }
            case UPDATE_MARKET_PRELOAD_CONFIG: {
                Bundle out = new Bundle();
                // Only the market package may change the preload config. Other callers get false,
                // and the stored prefs are left as they were.
                if (!TextUtils.equals(PackageCompatUtils.getMarketPackage(), getCallingPackage())) {
                    out.putBoolean(EXTRA_MARKET_PRELOAD_ENABLED, false);
                    return out;
                }
                LogUtils.d(TAG, "UPDATE_MARKET_PRELOAD_CONFIG: arg = " + arg);
                // A null or empty arg, like an empty JSON array below, clears the config: it
                // stores disabled with an empty set.
                if (TextUtils.isEmpty(arg)) {
                    LauncherSharedPrefs.setMarketPreloadConfig(
                            getContext(), false, Collections.emptySet()
                    );
                    out.putBoolean(EXTRA_MARKET_PRELOAD_ENABLED, false);
                    return out;
                }
                try {
                    // Expects an array such as
                    // [{"pkgName":"p","enabled":true,"targetComponents":["c1",""]}]. An entry is
                    // skipped when it is disabled, has an empty pkgName or has no
                    // targetComponents. This example stores {"c1|p"} with enabled true.
                    JSONArray root = new JSONArray(arg);
                    if (root.length() == 0) {
                        LauncherSharedPrefs.setMarketPreloadConfig(
                                getContext(), false, Collections.emptySet()
                        );
                        out.putBoolean(EXTRA_MARKET_PRELOAD_ENABLED, false);
                        return out;
                    }
                    Set<String> configSet = new HashSet<>();
                    boolean enabled = false;
                    for (int i = 0; i < root.length(); i++) {
                        JSONObject item = root.getJSONObject(i);
                        String pkgName = item.optString("pkgName", "");
                        boolean enable = item.optBoolean("enabled", false);
                        JSONArray targetList = item.optJSONArray("targetComponents");
                        if (!enable || TextUtils.isEmpty(pkgName) || targetList == null) {
                            continue;
                        }
                        // This is set as soon as any entry qualifies, before its components are
                        // checked. An entry whose components are all empty therefore still gives
                        // enabled=true with an empty set.
                        enabled = true;
                        for (int j = 0; j < targetList.length(); j++) {
                            String component = targetList.optString(j, "");
                            if (!TextUtils.isEmpty(component)) {
                                configSet.add(component + "|" + pkgName);
                            }
                        }
                    }
                    LauncherSharedPrefs.setMarketPreloadConfig(
                            getContext(), enabled, configSet
                    );

                    out.putBoolean(EXTRA_MARKET_PRELOAD_ENABLED, enabled);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "UPDATE_MARKET_PRELOAD_CONFIG: JSON parse failed, arg="
                            + arg + " e=" + e.getMessage());
                    out.putBoolean(EXTRA_MARKET_PRELOAD_ENABLED, false);
                }

                return out;
            }
            case METHOD_DRAWER_DIALOG_GLOBAL_IS_AGREE: {
                // A missing "selectDisagree" key, or null extras, counts as agreeing.
                boolean isSelectDisagree = false;
                if (extras != null) {
                    isSelectDisagree = extras.getBoolean("selectDisagree");
                }
                // The "authorize" event is posted on every call, before either choice is stored.
                // The first-use flag for drawer global search is cleared for both choices.
                EventBus.getDefault().post(new SearchAccessGlobalEvent("authorize"));
                LogUtils.d(TAG, "isSelectDisagree:" + isSelectDisagree);
                LauncherSharedPrefs.setSelectDisagree(getContext(), isSelectDisagree);
                LauncherSharedPrefs.setFirstDrawerSearchGlobal(getContext(), false);
                // On disagree, drawer global search is turned off and the denial is counted. On
                // agree, global search is started.
                if (isSelectDisagree) {
                    LauncherSettingsUtils.setDrawerAppGlobalSearch(getContext(), false);

                    ButtonGesturesStatisticsManager.getInstance().statSearchDenyAuthorizationClickCount();
                } else {
                    BranchSearchHelper.startGlobSearch(getContext());
                }
                return null;
            }
            case METHOD_QUERY_APP_BADGE_INFOS:
                try {
                    // arg must be a JSON object such as {"badgeInfos":[...]}. An empty arg returns
                    // null before any lookup.
                    if (TextUtils.isEmpty(arg)) {
                        LogUtils.d(TAG, "call method METHOD_QUERY_APP_BADGE_INFOS arg is null or empty ");
                        return null;
                    }

                    // The feature answers only when the target app declares this meta-data key
                    // with value 1. Any other value, including an absent key, gives null.
                    int supportBadgeAnima = LauncherUtil.getAppTargetMetaData(getContext(), "com.coloros.assistantscreen", ASSISTANT_SCREEN_SUPPORT_APP_BADGE_ANIMA);
                    if (supportBadgeAnima != 1) {
                        if(LogUtils.isLoggableDebug()){
                            LogUtils.d(TAG, "call method METHOD_QUERY_APP_BADGE_INFOS not support app badge anima");
                        }

                        return null;
                    }

                    Bundle responseBadgeBundle = new Bundle();
                    JSONObject requestPatamsObject = new JSONObject(arg);
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "call method METHOD_QUERY_APP_BADGE_INFOS requestBadgeParams : " + arg + ", \n requestPatamsObject :" + requestPatamsObject);
                    }
                    // A non-empty badgeInfos array queries only those entries (the second argument
                    // is false). A missing or empty array returns all badges. The result goes back
                    // as JSON text under resultBadgeInfos, wrapped under the same badgeInfos key.
                    JSONArray requestBadgeInfosArray = requestPatamsObject.optJSONArray(KEY_JSON_BADGE_INFOS);
                    JSONArray resultBadgeInfoArray;
                    if (requestBadgeInfosArray != null && requestBadgeInfosArray.length() > 0) {
                        String requestJsonBadgeInfos = requestBadgeInfosArray.toString();
                        resultBadgeInfoArray = LauncherCardBadgeManager.INSTANCE.queryBadgeInfo(requestJsonBadgeInfos, false);
                    } else {
                        resultBadgeInfoArray = LauncherCardBadgeManager.INSTANCE.queryAllBadgeInfo();
                    }

                    JSONObject responseBadgeInfosObject = new JSONObject();
                    responseBadgeInfosObject.put(KEY_JSON_BADGE_INFOS, resultBadgeInfoArray);
                    responseBadgeBundle.putString(EXTRA_BADGE_INFOS, responseBadgeInfosObject.toString());
                    return responseBadgeBundle;
                } catch (JSONException e) {
                    LogUtils.e(TAG, "METHOD_QUERY_APP_BADGE_INFOS is JSONException:" + e);
                    return null;
                }
            case METHOD_NOTIFY_SEARCH_START_DRAG: {
                LogUtils.d(TAG, "call: METHOD_NOTIFY_SEARCH_START_DRAG");
                // Checks run in order: layout unlocked, extras present, drawer mode, intent
                // present. Each failure returns null, so the caller cannot tell the reasons apart.
                if (LauncherSettingsUtils.INSTANCE.isLauncherLayoutLocked(getContext())) {
                    LogUtils.d(TAG, "Launcher is Locked");
                    return null;
                }
                if (extras == null) {
                    LogUtils.d(TAG, "call: extras is null");
                    return null;
                }
                if (!LauncherModeManager.getInstance().isInDrawerMode()) {
                    LogUtils.d(TAG, "Launcher is not In DrawerMode");
                    return null;
                }
                Intent intent = extras.getParcelable("intent", Intent.class);
                if (intent == null) {
                    LogUtils.d(TAG, "call: intent is null");
                    return null;
                }

                CharSequence title = extras.getCharSequence("title");
                LogUtils.d(TAG, intent.toString());
                int userId = extras.getInt("userId");
                PackageManager pm = getContext().getPackageManager();
                Drawable iconDrawable = null;
                try {
                    // The intent must name an explicit component, because both the package checked
                    // for archiving and the activity icon are taken from it. NameNotFoundException
                    // ends the call with null.
                    boolean isAppArchived = AppArchiveManager.isAppArchived(intent.getComponent().getPackageName());
                    if (isAppArchived) {
                        iconDrawable = IconUtils.getArchivedAppIcon(getContext(), intent.getComponent().getPackageName());
                    }
                    if (iconDrawable == null) {
                        iconDrawable = pm.getActivityIcon(intent.getComponent());
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtils.e(TAG, "NameNotFoundException:" + e);
                    return null;
                }
                // The rect spans the whole icon bitmap. It gives the drag listener both its bounds
                // and its width and height.
                final Bitmap bitmap = BitmapUtils.drawable2Bitmap(iconDrawable);
                final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // Registration must happen on the main thread. The Future is awaited so that
                // "key_ready" means the listener is already registered when the caller receives
                // the reply.
                Future<?> future = Executors.MAIN_EXECUTOR.submit(() -> {
                    SearchItemDragListener dragListener = new SearchItemDragListener(rect, rect.width(), rect.height(), bitmap, intent, title, userId);
                    com.android.launcher3.Launcher.ACTIVITY_TRACKER.registerCallback(dragListener);
                    if (LogUtils.isLoggableDebug())
                        LogUtils.d(TAG, "call: METHOD_NOTIFY_SEARCH_START_DRAG- return");
                });
                // Interruption and execution failures are only logged, and the case still answers
                // key_ready=true.
                try {
                    future.get();
                } catch (InterruptedException e) {
                    LogUtils.e(TAG, "InterruptedException:" + e.toString());
                } catch (ExecutionException e) {
                    LogUtils.e(TAG, "ExecutionException:" + e.toString());
                }
                final Bundle searchDragResult = new Bundle();
                searchDragResult.putBoolean("key_ready", true);
                return searchDragResult;
            }
            case METHOD_GET_SHORTCUT_ICON_WITH_BADGE: {
                LogUtils.d(TAG, "get_shortcut_icon_with_badge:arg:" + arg);
                // Any failure inside the helper gives null here rather than an empty Bundle, so
                // callers should check for a null result.
                byte[] shortcutBytes = getShortcutIconWithBadge(arg);
                if (shortcutBytes == null) {
                    return null;
                }

                Bundle resultBundle = new Bundle();
                resultBundle.putByteArray(KEY_GET_SHORTCUT_ICON_WITH_BADGE_BITMAP, shortcutBytes);
                return resultBundle;
            }
            case METHOD_SET_TASKBAR_BACKGROUND: {
                boolean isInParallelWindow;
                // The two extras keys are independent. Either one, both or neither may be present,
                // and the case always returns null.
                if (extras != null) {
                    if (extras.containsKey(EXTRA_BACKGROUND_TRANSPARENT)) {
                        // The flag is inverted: background_transparent=false means the launcher is
                        // in a parallel window. For example, false gives isInParallelWindow=true.
                        // The default of true is used only if the stored value is not a boolean.
                        isInParallelWindow = !extras.getBoolean(EXTRA_BACKGROUND_TRANSPARENT, true);
                        LogUtils.i(TAG, "isInParallelWindow: " + isInParallelWindow
                                + ",cpid:" + Binder.getCallingPid()
                                + ",cuid:" + Binder.getCallingUid());
                        TaskbarBackgroundHelper.setInParallelWindow(isInParallelWindow);
                    }

                    if (extras.containsKey(EXTRA_FLEXIBLE_APP_WINDOW_DRAGGING)) {
                        boolean dragging = extras.getBoolean(EXTRA_FLEXIBLE_APP_WINDOW_DRAGGING, false);
                        Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
                        LogUtils.i(TAG, "flexible app window dragging: " + dragging + ", launcher: " + launcher);

                        // task posts the state to the main thread instead of applying it here.
                        // When dragging starts, true is posted before RecentsViewAnimUtil is
                        // updated.
                        Consumer<Boolean> task = isDragging -> postTaskbarStateToMain(launcher, isDragging);
                        if (dragging) {
                            task.accept(true);
                        }
                        LogUtils.i(TAG, "call: will set flexible app window dragging as " + dragging);
                        // When dragging ends, false is posted only if there is no launcher, or the
                        // launcher is not started, or it is resumed. A launcher that is started
                        // but paused gets no drag-end update from this call.
                        // updateTaskbarStateInMain checks the same condition again later.
                        RecentsViewAnimUtil.setFlexibleAppWindowDragging(dragging);
                        if (launcher != null) {
                            if (!dragging) {
                                if (!launcher.isStarted() || launcher.isResumed()) {
                                    task.accept(false);
                                }
                            }
                        } else if (!dragging) {
                            task.accept(false);
                        }
                    }
                }
                return null;
            }
            case METHOD_GET_LAYOUT_NONE_TITLE_STATUS: {
                // Format: "<wordless switch state>,<1 if app names are shown, else 0>"
                Bundle noneTitleStatusResult = new Bundle();
                // For example, a switch value of 1 with a text scale of exactly 0f gives "1,0".
                // Any non-zero scale counts as showing names and gives a trailing 1.
                int wordlessSwitch = WordlessDesktopHelper.getSwitchStateValue();
                boolean hideAppName = FontManager.INSTANCE.get(getContext()).mTextSizeScale == 0f;
                String result = wordlessSwitch + "," + (hideAppName ? 0 : 1);
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "get_layout_none_title_status : current wordless desktop opened = "
                            + WordlessDesktopHelper.isOpened()
                            + ", current app name hide = "
                            + (FontManager.INSTANCE.get(getContext()).mTextSizeScale == 0f));
                }
                noneTitleStatusResult.putString(EXTRA_LAYOUT_NONE_TITLE_STATUS, result);
                return noneTitleStatusResult;
            }
            case METHOD_QUERY_LAUNCHER_SLIDE_DOWN_VALUE: {
                Bundle bundle = new Bundle();
                // The value is the checked slide-down type. The debug log shows it before it is
                // put under get_slide_down_value.
                int slideDownType = SlideDownTypeHelper.getSlideDownTypeWithCheck(getContext());
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "slideDownType:" + slideDownType);
                }
                bundle.putInt(KEY_GET_SLIDE_DOWN_VALUE, slideDownType);
                return bundle;
            }
            case METHOD_GET_LAUNCHER_MODE_SETTINGS: {
                String currentLauncherMode = LauncherModeManager.getInstance().getLauncherModeForString();
                String currentItemTable = OplusLauncherDbUtils.getCurrentItemTable();
                Bundle bundle = new Bundle();
                bundle.putString(EXTRA_LAUNCHER_MODE, currentLauncherMode);
                bundle.putString(EXTRA_LAUNCHER_TABLE, currentItemTable);
                // The key is spelled "launcher_mode_vaule" here, and clients must use that exact
                // spelling. It carries the numeric mode next to the string mode.
                bundle.putInt("launcher_mode_vaule", LauncherModeManager.getInstance().getCurrentLauncherModeType());
                return bundle;
            }
            case METHOD_GET_DESKTOP_APP_EDIT:
                return AppCustomizerManager.getInstance().queryDesktopAppEdit(getContext(), extras);
            case METHOD_UPDATE_DOCKER_EXTRA_ITEM: {
                String caller = getCallingPackage();
                LogUtils.d("Hotseat_expand", "METHOD_UPDATE_DOCKER_EXTRA_ITEM, caller:" + caller + ",arg:" + arg);
                Bundle dockerUpdateResult = new Bundle();
                // The caller and arg are checked against the hotseat expand config and the recents
                // relay config. If either accepts, the parser's result is returned; otherwise the
                // answer is false and nothing is parsed.
                if (ExpandConfig.isAvailableCallingHotseatExpand(caller, arg) || RecentsRelayConfig.isAvailableCalling(caller, arg)) {
                    dockerUpdateResult.putBoolean(UPDATE_DOCKER_IS_SUCCESS, ExpandDataParser.assembleHotseatExpandDataFromArgs(caller, arg, extras));
                } else {
                    dockerUpdateResult.putBoolean(UPDATE_DOCKER_IS_SUCCESS, false);
                }
                return dockerUpdateResult;
            }
            case METHOD_QUERY_ITEM_INFO: {
                Bundle locateItemsResult = new Bundle();
                // When item locate is disabled the caller gets null. Null extras leaves the JSON
                // null, and Gson turns a null string into a null list, which is passed on
                // unchanged.
                if (!AppFeatureUtils.INSTANCE.isFeatureItemLocateDisable()) {
                    String locateItemsJson = null;
                    if (extras != null) {
                        locateItemsJson = extras.getString(EXTRAS_LOCATE_ITEMS);
                    }
                    LogUtils.d(TAG, "query_item_info: " + locateItemsJson);
                    // The anonymous TypeToken subclass keeps the ArrayList<FindItemInfo> type at
                    // runtime, so Gson builds FindItemInfo objects instead of maps.
                    List<FindItemInfo> findItemInfos = new Gson().fromJson(locateItemsJson, new TypeToken<ArrayList<FindItemInfo>>() {
                    }.getType());
                    findItemInfos = ViewLostCheckHelper.getSearchAppList(findItemInfos);
                    String resultList = new Gson().toJson(findItemInfos);
                    locateItemsResult.putString(EXTRAS_LOCATE_ITEMS_RESULT, resultList);
                    // This query posts the event with false as its last argument, and
                    // request_locate_item_info posts the same code with true. Subscribers can tell
                    // the two cases apart by that argument.
                    EventBus.getDefault().post(new LauncherExceptionEvent(8, false, false));
                    return locateItemsResult;
                } else {
                    return null;
                }
            }
            case METHOD_REQUEST_LOCATE_ITEM_INFO: {
                // The LocateEvent is posted before the launcher is brought forward, so it is
                // already queued when the launcher handles it. Null extras skips the event but
                // still starts the launcher.
                if (!AppFeatureUtils.INSTANCE.isFeatureItemLocateDisable()) {
                    if (extras != null) {
                        EventBus.getDefault().post(new LocateEvent(extras.getString(EXTRAS_LOCATE_ITEMS),
                                METHOD_REQUEST_LOCATE_ITEM_INFO));
                    } else {
                        LogUtils.d(TAG, "extras IS NULL");
                    }
                    // A restart is skipped only if the launcher is resumed and in a flexible task
                    // view. In every other state, including no launcher at all, MAIN is sent to
                    // the launcher activity.
                    Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
                    if (launcher != null && launcher.isResumed()
                            && SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView()) {
                        LogUtils.i(TAG, "call request_locate_item_info: launcher already resume, no need restart");
                    } else {
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // the provider's context, which is not an activity.
                        ComponentName launcherComponent = new ComponentName(getContext().getPackageName(),
                                Launcher.class.getName());
                        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
                        launcherIntent.setComponent(launcherComponent);
                        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(launcherIntent);
                    }
                    EventBus.getDefault().post(new LauncherExceptionEvent(8, false, true));
                }
                return null;
            }
            case NOTIFY_FILEMANAGER_ITEM_ADD:
                return handleFileManagerItemAdd(extras);
            case METHOD_GET_SLIDE_DOWN_TYPE: {
                Bundle slideDownTypeResult = new Bundle();
                slideDownTypeResult.putInt(EXTRA_SLIDE_DOWN_TYPE, SlideDownTypeHelper.getOldSlideDownTypeForBreeno(getContext()));
                return slideDownTypeResult;
            }
            case METHOD_NOTIFY_BRANCH_SEARCH_QUIT_WITHOUT_CTA:
                BranchSearchHelper.handleBranchSearchPermissionDenied(getContext());
                return null;
            case NOTIFY_FILEMANAGER_ITEM_REMOVE:
                if (extras == null) {
                    if (LogUtils.isLoggableError())
                        LogUtils.e(TAG, "call: NOTIFY_FILEMANAGER_ITEM_REMOVE extras is null");
                    return null;
                } else {
                    // Needs extras, a created launcher and its model, and returns null on every
                    // path, including success. The model is only checked for null.
                    final Launcher fillManagRemovelauncher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
                    if (fillManagRemovelauncher == null) {
                        LogUtils.d(TAG, "call: NOTIFY_FILEMANAGER_ITEM_REMOVE fillManagRemovelauncher is null");
                        return null;
                    } else {
                        LauncherModel removeModel = fillManagRemovelauncher.getModel();
                        if (removeModel == null) {
                            LogUtils.d(TAG, "call: NOTIFY_FILEMANAGER_ITEM_REMOVE removeModel is null");
                            return null;
                        } else {
                            // The file manager package is picked by the isOPExpDevice build flag.
                            // It must match the package under which the expand item was stored, or
                            // nothing is removed.
                            String filemanagerPkg = FeatureOption.isOPExpDevice ? "com.oneplus.filemanager" : "com.coloros.filemanager";
                            String intentStr = extras.getString("shortcut_id");
                            if (intentStr == null) {
                                LogUtils.e(TAG, "call: NOTIFY_FILEMANAGER_ITEM_REMOVE shortcut_id is null");
                                return null;
                            } else {
                                // Maps shortcut_id to the volume type passed to removeExpandItem:
                                // "filemanager_dfm" gives 4, "filemanager_otg" gives 3, and any
                                // other id gives 0.
                                int currentVolumeType = 0;
                                if (intentStr.equals("filemanager_dfm"))
                                    currentVolumeType = 4;
                                else if (intentStr.equals("filemanager_otg"))
                                    currentVolumeType = 3;
                                // The result is only logged, so the caller cannot tell whether
                                // anything was removed.
                                boolean isremove = ExpandDataManager.removeExpandItem(filemanagerPkg, 2, currentVolumeType);
                                LogUtils.i(TAG, "isremove:" + isremove);
                                return null;
                            }
                        }
                    }
                }
            case QUERY_FILEMANAGER_SHORTCUTS_POSITION: {
                Bundle bundleFileManagerPosition = new Bundle();
                // The list is never null. When it is empty the bundle goes back without
                // "fileManagerBeanList", so callers must treat a missing key as empty.
                List<FileManagerItemBean> fileManagerBeanList = queryFilemanagerShortcutsPosition();
                if (!fileManagerBeanList.isEmpty()) {
                    String jsonList = new Gson().toJson(fileManagerBeanList);
                    bundleFileManagerPosition.putString("fileManagerBeanList", jsonList);
                    if (LogUtils.isLoggableDebug())
                        LogUtils.d(TAG, "queryFilemanagerShortcutsPosition: fileManagerBeanList size = " +
                                fileManagerBeanList.size() + ", jsonList:" + jsonList);
                } else {
                    LogUtils.e(TAG, "queryFilemanagerShortcutsPosition: fileManagerBeanList is null or empty");
                }
                return bundleFileManagerPosition;
            }
            case METHOD_MODIFY_LAUNCHER_SLIDE_DOWN_VALUE: {
                Bundle slideDownSaveResult = new Bundle();
                if (extras != null) {
                    // A missing key reads as 0. Only values greater than 1 are saved, so 0 or 1
                    // returns an empty bundle without isSaveSuccess, while 2 is saved and reports
                    // its result.
                    int checkValue = extras.getInt(KEY_SET_SLIDE_DOWN_VALUE);
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "checkValue:" + checkValue);
                    }
                    if (checkValue > 1) {
                        boolean isSaveSuccess = SlideDownTypeHelper.setSlideDownTypeWithCheck(getContext(),
                                checkValue);
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "isSaveSuccess:" + isSaveSuccess);
                        }
                        slideDownSaveResult.putBoolean(KEY_IS_SAVE_SUCCESS, isSaveSuccess);
                    }
                }
                return slideDownSaveResult;
            }
            case METHOD_APP_LAUNCH_ANIM_DURATION_FOR_EVALUATION:
                if (extras != null) {
                    // A missing duration is stored as -1 in both the prefs and the static field.
                    // For example, 350 ends up in both places, so later launch animations read the
                    // new value without a restart.
                    long evaluationDuration = extras.getLong(EXTRA_APP_LAUNCH_ANIM_DURATION, -1L);
                    LogUtils.d(TAG, "Evaluation duration: " + evaluationDuration);
                    LauncherSharedPrefs.putLong(getContext(),
                            "key_evaluation_duration", evaluationDuration);
                    AppLaunchAnimSpeedHandler.sEvaluationDuration = evaluationDuration;
                }
                return null;
            case METHOD_QUERY_LAUNCHER_SLIDE_DOWN_LIST: {
                Bundle bundleSlideDownList = new Bundle();
                List<PopupListItem> slideDownItemList = new ArrayList<>();
                // Builds a map from each item's b() key to its slide type, for example {"k":2},
                // and sends it as Gson JSON. An empty item list returns a bundle without
                // get_slide_down_list.
                slideDownItemList = LauncherSettingsFragment.Companion.getSlideDownItemList(getContext());
                HashMap<String, Integer> slideTypeList = new HashMap<>();
                if (!slideDownItemList.isEmpty()) {
                    for (int index = 0; index < slideDownItemList.size(); index++) {
                        slideTypeList.put(slideDownItemList.get(index).b(),
                                SlideDownTypeHelper.getSlideDownType(getContext(),
                                        slideDownItemList.get(index).b()));
                    }
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "getSlideTypeList:" + slideTypeList);
                    }
                    bundleSlideDownList.putString(KEY_GET_SLIDE_DOWN_LIST, new Gson().toJson(slideTypeList));
                }
                return bundleSlideDownList;
            }
            case METHOD_SET_SLIDE_DOWN_TYPE:
                // The type is applied only when its key is present. The result of the save is
                // dropped and the caller always gets null.
                if (extras != null && extras.containsKey(EXTRA_SLIDE_DOWN_TYPE)) {
                    SlideDownTypeHelper.setSlideDownTypeWithCheck(getContext(), extras.getInt(EXTRA_SLIDE_DOWN_TYPE));
                }
                return null;
            case METHOD_IS_LAYOUT_LOCKED: {
                Bundle layoutLockedResult = new Bundle();
                // One method both reads and writes. method_is_get=true returns is_layout_locked.
                // Otherwise the lock is set from IS_LAYOUT_LOCKED and an empty bundle is returned.
                boolean isQurey = false;
                if (extras != null) {
                    isQurey = extras.getBoolean(METHOD_IS_GET);
                }

                if (isQurey) {
                    boolean isLocked = LauncherSettingsUtils.INSTANCE.isLauncherLayoutLocked(getContext());
                    layoutLockedResult.putBoolean(IS_LAYOUT_LOCKED, isLocked);
                    return layoutLockedResult;
                } else {
                    boolean layoutLocked;
                    if (extras != null) {
                        layoutLocked = extras.getBoolean(IS_LAYOUT_LOCKED);
                    } else {
                        layoutLocked = false;
                    }
                    // With null extras, or without the key, layoutLocked is false, so such a call
                    // unlocks the layout instead of leaving it unchanged.
                    LauncherSettingsUtils.INSTANCE.setLauncherLayoutLocked(getContext(), layoutLocked);
                    LogUtils.d(TAG, "call METHOD_IS_LAYOUT_LOCKED ,isLayoutLocked:" + layoutLocked);
                    return layoutLockedResult;
                }
            }
            // Returns the integration binder together with the capabilities the caller reads:
            // pixel extension support, icon style, disabled packages and cards, and the version.
            case "getRemoteServer": {
                Bundle remoteServerResult = new Bundle();
                remoteServerResult.putBinder("server", IntegrationRemoteProxy.getBinder());
                remoteServerResult.putBoolean("supportPixelExtend", LauncherAnimConfig.isLauncher1PxEnable());
                int iconStyle;
                // The icon style comes from the icon config only under the default theme. Any
                // other theme reports 3.
                if (OplusUIEngine.isDefaultTheme()) {
                    iconStyle = LauncherIconConfig.getInstance().getTheme();
                } else {
                    iconStyle = 3;
                }
                remoteServerResult.putInt("iconStyle", iconStyle);
                // These casts need the helpers to return ArrayList instances. Any other List type
                // throws ClassCastException here.
                ArrayList<String> disabledPackages = (ArrayList<String>) IntegrationRemoteAnimUtil.getPackageDisable();
                remoteServerResult.putStringArrayList("iconDisable", disabledPackages);
                ArrayList<Integer> disabledCards = (ArrayList<Integer>) IntegrationRemoteAnimUtil.getCardDisable();
                remoteServerResult.putIntegerArrayList("cardDisable", disabledCards);
                remoteServerResult.putDouble("integrationLauncherVersion", INTEGRATION_LAUNCHER_VERSION);
                return remoteServerResult;
            }

            // The remote animation cases below hand their extras directly to the helpers and
            // return whatever those produce. setLaunchViewInfoForWindow records a start time
            // before it parses.
            case "endRecentAnim":
                return AssistantScreenRemoteAnimUtil.parseEndAnima(extras, com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity());

            case "setWindowStateToken":
                return AssistantScreenRemoteAnimUtil.parseDataWindowState(extras);

            case "setLaunchViewInfoForWindow":
                AssistantScreenRemoteAnimUtil.updateStartTimeMillis();
                return AssistantScreenRemoteAnimUtil.parseData(extras);
            case "clearLaunchViewInfoForWindow":
                return AssistantScreenRemoteAnimUtil.clearLaunchViewInfo();
            // The calling package is passed along so the helper can decide on the connection for
            // that caller.
            case "establish_remote_animation_connection":
                return LauncherFavoritesProviderUtil.establishRemoteAnimationConnection(getCallingPackage(), arg, extras);
            // The transform and add cases need a created launcher and its view model. Without them
            // the request is only logged, and both cases return null either way.
            case "replace_launcher_card_and_widget": {
                LogUtils.d(TAG, "METHOD_TRANSFORM_BETWEEN_CARD_AND_WIDGET, arg:" + arg);
                Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
                if (launcher != null && launcher.getAreaWidgetTransformViewModel() != null) {
                    launcher.getAreaWidgetTransformViewModel().requestTransform(arg);
                } else {
                    LogUtils.d(TAG, "METHOD_TRANSFORM_BETWEEN_CARD_AND_WIDGET faild, for launcher is null");
                }
                return null;
            }
            case "add_themecard_to_launcher": {
                LogUtils.d(TAG, "METHOD_ADD_THEME_CARD_TO_LAUNCHER, arg:" + arg);
                Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
                if (launcher != null && launcher.getAreaWidgetEditViewModel() != null) {
                    launcher.getAreaWidgetEditViewModel().requestAdd(arg, extras);
                } else {
                    LogUtils.d(TAG, "METHOD_ADD_THEME_CARD_TO_LAUNCHER faild, for launcher is null");
                }
                return null;
            }
            // With no launcher the bundle goes back without "themeCardList", which is how callers
            // see the failure.
            case "query_launcher_theme_card_list": {
                LogUtils.d(TAG, "METHOD_QUERY_THEME_CARD_LIST, arg:" + arg);
                Bundle themeCardBundle = new Bundle();
                Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
                if (launcher != null) {
                    themeCardBundle.putString("themeCardList", ThemeCardUtils.queryThemeCardList(launcher));
                } else {
                    LogUtils.d(TAG, "METHOD_QUERY_THEME_CARD_LIST faild, for launcher is null");
                }
                return themeCardBundle;
            }
            default:
                break;
        }
        // Anything not handled here is forwarded to the launcher settings provider
        ContentResolver contentResolver = getContext().getContentResolver();
        // The method, arg and extras are passed on unchanged, so unknown names and cases that
        // break get the settings provider's answer as their own.
        return contentResolver.call("com.android.launcher.settings", method, arg, extras);
    }

    /**
     * Finds the workspace shortcut for shortcutKey in the running launcher, draws its icon, merges
     * in the badge if the drawable has one, and encodes the result to bytes. Each step that yields
     * null ends the method with null.
     */
    public byte[] getShortcutIconWithBadge(String shortcutKey) {
        if (TextUtils.isEmpty(shortcutKey)) {
            LogUtils.e(TAG, "get_shortcut_icon_with_badge shortcutKey is null");
            return null;
        }

        Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null) {
            LogUtils.e(TAG, "get_shortcut_icon_with_badge launcher is null");
            return null;
        }
        // The lookup runs over the launcher's current workspace. A key that is not on it returns
        // null, just like having no launcher.
        ItemInfoWithIcon itemInfoWithIcon = ViewLostCheckUtils.findWorkspaceShortcut(launcher, shortcutKey);

        if (itemInfoWithIcon == null) {
            LogUtils.e(TAG, "get_shortcut_icon_with_badge find itemInfoWithIcon is null");
            return null;
        }

        FastBitmapDrawable fastBitmapDrawable = itemInfoWithIcon.newIcon(getContext());
        if (fastBitmapDrawable == null) {
            LogUtils.e(TAG, "get_shortcut_icon_with_badge fastBitmapDrawable is null");
            return null;
        }

        Bitmap shortcutsBitmap;
        // The badge is merged only when the drawable carries one. Otherwise the item's plain icon
        // bitmap is encoded as it is.
        if (fastBitmapDrawable.getBadge() != null) {
            LauncherIcons mLauncherIcons = LauncherIcons.obtain(getContext());
            shortcutsBitmap = mLauncherIcons.makeAppIconAndBadgeTogether(itemInfoWithIcon.bitmap.icon, fastBitmapDrawable.getBadge());
        } else {
            shortcutsBitmap = itemInfoWithIcon.bitmap.icon;
        }

        if (shortcutsBitmap == null) {
            LogUtils.e(TAG, "get_shortcut_icon_with_badge compose shortcutsBitmap is null");
            return null;
        }

        // The bytes come from BitmapUtils.bitmap2Bytes. A null result is reported separately, so
        // the log shows which step failed.
        byte[] resultBytes = BitmapUtils.bitmap2Bytes(shortcutsBitmap);
        if (resultBytes == null) {
            LogUtils.e(TAG, "get_shortcut_icon_with_badge bitmap2Bytes is null");
            return null;
        }

        return resultBytes;
    }

    /**
     * Caches a widget replacement described by JSON such as
     * {"oldPackage":"a","oldClass":"a.W","newPackage":"b","newClass":"b.W"}. On success the bundle
     * holds only resultCode 0.
     */
    private Bundle cacheReplaceAppWidget(String arg) {
        Bundle bundle = new Bundle();
        // resultCode starts as RESULT_ERR, so every early return reports failure without setting
        // it again.
        bundle.putInt(RESULT_CODE, RESULT_ERR);

        if (TextUtils.isEmpty(arg)) {
            bundle.putString(RESULT_MSG, "json is empty");
            return bundle;
        }

        // getString throws for a missing key or a non-JSON arg. The caller then gets "err: "
        // followed by the parser's message.
        try {
            JSONObject jsonObject = new JSONObject(arg);
            String oldPkg = jsonObject.getString(OLD_PACKAGE);
            String oldCls = jsonObject.getString(OLD_CLASS);
            String newPkg = jsonObject.getString(NEW_PACKAGE);
            String newCls = jsonObject.getString(NEW_CLASS);
            // Keys that are present but empty are rejected before any ComponentName is built.
            // Nothing is cached for a partial request.
            if (TextUtils.isEmpty(oldPkg) || TextUtils.isEmpty(oldCls)
                    || TextUtils.isEmpty(newPkg) || TextUtils.isEmpty(newCls)) {
                bundle.putString(RESULT_MSG, "json has empty value");
                return bundle;
            }

            ComponentName oldCn = new ComponentName(oldPkg, oldCls);
            ComponentName newCn = new ComponentName(newPkg, newCls);
            WidgetReplaceManager.getInstance().cacheReplaceAppWidget(oldCn, newCn);
            bundle.putInt(RESULT_CODE, RESULT_OK);
        } catch (JSONException e) {
            LogUtils.e(TAG, "call replaceAppWidget, error: " + e.getMessage());
            bundle.putString(RESULT_MSG, "err: " + e.getMessage());
        }
        return bundle;
    }

    /**
     * Runs on the main thread through postTaskbarStateToMain, and returns at once when there is no
     * taskbar state controller.
     */
    private static void updateTaskbarStateInMain(Boolean isDragging, Launcher launcher) {
        TaskbarLauncherStateController stateController = TaskbarUtils.getTaskbarLauncherStateController();

        if (stateController == null) {
            return;
        }

        // The flag is updated and applied only when the taskbar is present and not transient. On a
        // transient taskbar, only the drag-end launcher check below runs.
        if (TaskbarStateUtils.isTaskbarPresent() && !TaskbarUtils.isTransientTaskbar()) {
            // Taskbar state flag driven by flexible app window dragging
            stateController.updateStateForFlag(33554432, isDragging);
            stateController.applyState(true);
        }

        // Uses the same "not started or resumed" condition as the caller, checked again now
        // because the launcher may have changed state while the task waited.
        if (!isDragging && launcher != null) {
            if (!launcher.isStarted() || launcher.isResumed()) {
                TaskbarLauncherStateController.checkTaskbarAndLauncherState(launcher);
            }
        }
    }

    /**
     * Posts and does not wait, so call() returns before the taskbar updates. The parameter order
     * is reversed relative to updateTaskbarStateInMain.
     */
    private static void postTaskbarStateToMain(Launcher launcher, Boolean isDragging) {
        Executors.MAIN_EXECUTOR.post(() -> updateTaskbarStateInMain(isDragging, launcher));
    }

    /**
     * Must run on the main thread, because it shows a toast through the launcher.
     * handleDockerNormalAdd posts it to MAIN_EXECUTOR.
     */
    private static void showDockerFullToastInMain(Launcher launcher) {
        ToastUtils.toastSingle(launcher, launcher.getResources().getString(com.android.launcher3.R.string.taskbar_no_more_space_toast));
    }

    /**
     * The rect is sized to the shortcut icon bitmap, not the drag preview. handleDragAdd runs this
     * on the main thread and waits for it.
     */
    private static void registerFileManagerDragListener(Bitmap temBitmap, PinShortcutRequestActivityInfo info, ShortcutInfo shortcutInfo) {
        Rect rect = new Rect(0, 0, temBitmap.getWidth(), temBitmap.getHeight());
        int rectWidth = rect.width();
        int rectHeight = rect.height();
        FileManagerItemDragListener listener = new FileManagerItemDragListener(rect, rectWidth, rectHeight, info, shortcutInfo);
        com.android.launcher3.Launcher.ACTIVITY_TRACKER.registerCallback(listener);
    }

    private static void checkLockedAndToastInMain(Launcher launcher) {
        LauncherSettingsUtils.checkLauncherLockedAndToast(launcher);
    }

    /**
     * Static, so model code can notify observers without a provider instance. A null context is
     * logged and nothing is sent.
     */
    public static void notifyChange(Context context, String packageName) {
        Context ctx = context;
        if (ctx == null) {
            LogUtils.e(TAG, "OplusFavoritesProvider.context is null");
            return;
        }
        LogUtils.d(TAG, "OplusFavoritesProvider.notifyChange packageName:" + packageName);
        // The package name is sent as a query parameter on the item URI, so observers can tell
        // which package changed.
        Uri uri = Uri.parse(AUTHORITY_URL_ITEM).buildUpon().appendQueryParameter("packageName", packageName).build();
        ctx.getContentResolver().notifyChange(uri, null);
    }

    /**
     * Decodes the file manager's drag preview from the shadow_view_bitmap bytes. Missing or empty
     * bytes, a null decode and any decoding exception all give null.
     */
    private Bitmap parseDragPreviewBitmap(Bundle arg){
        final byte[] convertDragPreviewBitmap = arg.getByteArray(KEY_FILEMANAGER_ITEM_DRAG_PREVIEW_BITMAP);
        if (convertDragPreviewBitmap == null || convertDragPreviewBitmap.length == 0) {
            LogUtils.w(TAG, "parseDragPreviewBitmap: Failed from dragPreviewByte is null or empty");
            return null;
        }

        Bitmap dragPreviewBitmap;
        try {
            dragPreviewBitmap = BitmapUtils.inflateDataToBitmap(convertDragPreviewBitmap);
            if (dragPreviewBitmap == null) {
                LogUtils.w(TAG, "parseDragPreviewBitmap: Failed to decode bitmap from bytes");
            }
            return dragPreviewBitmap;
        } catch (Exception e) {
            LogUtils.e(TAG, "parseDragPreviewBitmap: Error decoding bitmap: " + e.getMessage());
            return null;
        }
    }

    /**
     * Validates the params, then resolves intent, pin request, shortcut info, launcher, lock state
     * and model in turn. Any missing piece stops the flow with an error bundle. Clicks then check
     * for duplicates; drags go straight to registering a listener.
     */
    private Bundle handleFileManagerItemAdd(Bundle arg) {
        Bundle locateItemInfo = validateFileManagerAddParams(arg);
        if (locateItemInfo != null) {
            return locateItemInfo;
        }

        if (LogUtils.isLoggableDebug())
            LogUtils.d(TAG, "handleFileManagerItemAdd extras:" + arg);

        // Both values were already checked as non-zero by validateFileManagerAddParams, so the
        // branches below only have to tell known values from unknown ones.
        int addType = arg.getInt(KEY_FILEMANAGER_ITEM_ADD_TYPE);
        int addLocation = arg.getInt(KEY_FILEMANAGER_ITEM_ADD_LOCATION);

        final Intent intent = arg.getParcelable(KEY_FILEMANAGER_ITEM_ADD_INTENT, Intent.class);
        if (intent == null) {
            LogUtils.e(TAG, "handleFileManagerItemAdd: intent is null");
            return createErrorResponse(ErrorCode.PARAMETER_EXCEPTION);
        }

        LauncherApps.PinItemRequest pinRequest = PinRequestHelper.getPinItemRequest(intent);
        if (pinRequest == null) {
            LogUtils.e(TAG, "handleFileManagerItemAdd: PinItemRequest is null");
            return createErrorResponse(ErrorCode.PARAMETER_EXCEPTION);
        }

        ShortcutInfo shortcutInfo = pinRequest.getShortcutInfo();
        if (shortcutInfo == null) {
            LogUtils.e(TAG, "handleFileManagerItemAdd: shortcutInfo is null");
            return createErrorResponse(ErrorCode.PARAMETER_EXCEPTION);
        }

        Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null) {
            LogUtils.e(TAG, "handleFileManagerItemAdd: launcher is null");
            return createErrorResponse(ErrorCode.OTHER_ERROR);
        }

        Context context = getContext();
        // The lock is read straight from shared preferences, not through LauncherSettingsUtils.
        // When locked, the toast is posted to the main thread and the caller gets error code -104.
        boolean isLayoutLock = LauncherSharedPrefs.getBoolean(context, "is_launcher_layout_locked", false);
        if (isLayoutLock) {
            LogUtils.e(TAG, "handleFileManagerItemAdd: workspace is locked");
            Executors.MAIN_EXECUTOR.post(() -> checkLockedAndToastInMain(launcher));
            return createErrorResponse(ErrorCode.DOCKER_FULL_ERROR);
        }

        OplusLauncherModel model = launcher.getModel();
        if (model == null) {
            LogUtils.e(TAG, "handleFileManagerItemAdd: model is null");
            return createErrorResponse(ErrorCode.OTHER_ERROR);
        }

        // A non-zero result from the model means the shortcut is already placed. That value is
        // returned as "position", with the requested location as "dropPosition". For example, a
        // duplicate click to the normal docker gives error_code -103 and dropPosition 2.
        if (addType == FILE_MANAGER_ADD_TYPE_CLICK) {
            int shortcutExist = model.getShortcutExistFromItemsIdMapPosition(shortcutInfo.getId());
            if (shortcutExist != 0) {
                LogUtils.e(TAG, "handleFileManagerItemAdd: shortcut already exists");
                return createErrorResponse(ErrorCode.REPEATED_ERROR, shortcutExist, addLocation);
            }
            return handleClickAdd(launcher, model, shortcutInfo, pinRequest, addLocation);
        } else if (addType == FILE_MANAGER_ADD_TYPE_DRAG) {
            // Drag adds skip the duplicate check. Whether the drop creates a second copy is left
            // to the drag listener.
            return handleDragAdd(launcher, shortcutInfo, pinRequest, arg);
        } else {
            LogUtils.e(TAG, "handleFileManagerItemAdd: unknown addType");
            return createErrorResponse(ErrorCode.PARAMETER_EXCEPTION);
        }
    }

    /**
     * Returns null when the params are valid and an error bundle otherwise, which the caller
     * returns as it is. A missing key and an explicit 0 are treated the same.
     */
    private Bundle validateFileManagerAddParams(Bundle arg) {
        if (arg == null) {
            LogUtils.e(TAG, "validateFileManagerAddParams: extras is null");
            return createErrorResponse(ErrorCode.PARAMETER_EXCEPTION);
        }
        int addLocation = arg.getInt(KEY_FILEMANAGER_ITEM_ADD_LOCATION, 0);
        if (addLocation == 0) {
            LogUtils.e(TAG, "validateFileManagerAddParams: addLocation is invalid");
            return createErrorResponse(ErrorCode.PARAMETER_EXCEPTION);
        }
        int addType = arg.getInt(KEY_FILEMANAGER_ITEM_ADD_TYPE, 0);
        if (addType == 0) {
            LogUtils.e(TAG, "validateFileManagerAddParams: addType is invalid");
            return createErrorResponse(ErrorCode.PARAMETER_EXCEPTION);
        }
        // Only the presence of item_type is checked. Its value is not used in the rest of the add
        // flow.
        int itemType = arg.getInt(KEY_FILEMANAGER_ITEM_ADD_ITEM_TYPE, 0);
        if (itemType == 0) {
            LogUtils.e(TAG, "validateFileManagerAddParams: itemType is invalid");
            return createErrorResponse(ErrorCode.PARAMETER_EXCEPTION);
        }
        return null;
    }

    /**
     * Every error carries result=false, the numeric code, "position" and "dropPosition". The
     * one-argument overload fills both positions with 0.
     */
    private Bundle createErrorResponse(ErrorCode errorCode, int position, int dropPosition) {
        Bundle res = new Bundle();
        res.putBoolean(KEY_FILEMANAGER_ITEM_ADD_RESULT, false);
        res.putInt(KEY_FILEMANAGER_ITEM_ADD_ERROR_CODE, ErrorCode.codeOf(errorCode));
        res.putInt("position", position);
        res.putInt("dropPosition", dropPosition);
        return res;
    }

    /**
     * Sends a click add to its target: desktop pinning, the normal docker area, or the docker
     * expand area. An unknown location gives PARAMETER_EXCEPTION.
     */
    private Bundle handleClickAdd(Launcher launcher, OplusLauncherModel model, ShortcutInfo shortcutInfo,
                                  LauncherApps.PinItemRequest pinRequest, int addLocation) {
        if (addLocation == FILE_MANAGER_ADD_LOCATION_DESKTOP) {
            boolean isSuccess = ShortcutRestoreHelper.rePinShortcutsToDesktop(launcher, shortcutInfo.getPackage(),
                    pinRequest, shortcutInfo);
            return createSuccessResponse(isSuccess);
        } else if (addLocation == FILE_MANAGER_ADD_LOCATION_DOCKER_NORMAL) {
            return handleDockerNormalAdd(launcher, shortcutInfo, pinRequest);
        } else if (addLocation == FILE_MANAGER_ADD_LOCATION_DOCKER_EXPAND) {
            boolean isSuccess = ExpandDataParser.assembleHotseatExpandShortcutcutDataFromArgs(launcher,
                    shortcutInfo.getPackage(), shortcutInfo);
            LogUtils.d(TAG, "handleClickAdd docker expand: " + isSuccess);
            return createSuccessResponse(isSuccess);
        } else {
            LogUtils.e(TAG, "handleClickAdd: unknown addLocation");
            return createErrorResponse(ErrorCode.PARAMETER_EXCEPTION);
        }
    }

    /**
     * Checks for a full docker area only when a hotseat exists. With a null hotseat the shortcut
     * goes straight to pinning.
     */
    private Bundle handleDockerNormalAdd(Launcher launcher,
                                         ShortcutInfo shortcutInfo,
                                         LauncherApps.PinItemRequest pinRequest) {
        // A full area posts the toast to the main thread and answers OTHER_ERROR (-200).
        OplusHotseat hotseat = launcher.getHotseat();
        // docker常驻区已满
        if (hotseat != null && HotseatDragController.isOutOfNormalAreaSpace(hotseat)) {
            LogUtils.e(TAG, "handleDockerNormalAdd: docker常驻区已满，无法添加");
            Executors.MAIN_EXECUTOR.post(() -> showDockerFullToastInMain(launcher));
            return createErrorResponse(ErrorCode.OTHER_ERROR);
        }
        boolean isSuccess = ShortcutRestoreHelper.rePinShortcutsToHotSeat(launcher, shortcutInfo.getPackage(),
                pinRequest, shortcutInfo);
        return createSuccessResponse(isSuccess);
    }

    /**
     * Turns the shortcut icon and the sent preview into a pending drag: it builds the request info
     * and registers a drag listener on the main thread. Success means the listener is registered,
     * not that the item is placed.
     */
    private Bundle handleDragAdd(Launcher launcher, ShortcutInfo shortcutInfo,
                                 LauncherApps.PinItemRequest pinRequest, Bundle arg) {
        // The icon is loaded at the device profile's fillResIconDpi. A null drawable counts as
        // OTHER_ERROR, while a failed conversion or preview counts as a parameter error.
        Drawable shortcutDrawable = ShortcutCachingLogic.getIcon(
                launcher, shortcutInfo, LauncherAppState.getIDP(launcher).fillResIconDpi);
        if (shortcutDrawable == null) {
            LogUtils.e(TAG, "handleDragAdd: shortcutDrawable is null");
            return createErrorResponse(ErrorCode.OTHER_ERROR);
        }
        Bitmap shortBitmap = BitmapUtils.drawable2Bitmap(shortcutDrawable);
        if (shortBitmap == null) {
            LogUtils.e(TAG, "handleDragAdd: shortBitmap is null");
            return createErrorResponse(ErrorCode.PARAMETER_EXCEPTION);
        }
        Bitmap dragPreviewBitmap = parseDragPreviewBitmap(arg);
        if (dragPreviewBitmap == null) {
            LogUtils.e(TAG, "handleDragAdd: dragPreviewBitmap is null");
            return createErrorResponse(ErrorCode.PARAMETER_EXCEPTION);
        }
        PinShortcutRequestActivityInfo info =
                new PinShortcutRequestActivityInfo(pinRequest, launcher.getApplicationContext(), dragPreviewBitmap, true);
        // Waiting on the Future ensures the listener exists before success is reported. An
        // interrupt or a failure during registration gives OTHER_ERROR instead.
        Future<?> future = Executors.MAIN_EXECUTOR.submit(
                () -> registerFileManagerDragListener(shortBitmap, info, shortcutInfo));
        try {
            future.get();
            return createSuccessResponse(true);
        } catch (InterruptedException | ExecutionException e) {
            LogUtils.e(TAG, "handleDragAdd: exception=" + e);
            return createErrorResponse(ErrorCode.OTHER_ERROR);
        }
    }

    /**
     * Success bundles carry only "result", even when it is false. No error_code is set, and that
     * is how callers tell a failed pin from a rejected request.
     */
    private Bundle createSuccessResponse(boolean isSuccess) {
        Bundle res = new Bundle();
        res.putBoolean(KEY_FILEMANAGER_ITEM_ADD_RESULT, isSuccess);
        return res;
    }

    private Bundle createErrorResponse(ErrorCode errorCode) {
        return createErrorResponse(errorCode, 0, 0);
    }

    /**
     * Nothing is set up here. Every request builds what it needs on demand, so creating the
     * provider has no other effect.
     */
    @Override
    public boolean onCreate() {
        LogUtils.d(TAG, "onCreate");
        return true;
    }

    /**
     * Serves every query from the launcher's favorites data. The incoming URI only chooses which
     * of the two tables is read.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String currentAppEditData = OplusLauncherDbUtils.getCurrentAppEditTable();
        Uri resultUri = LauncherSettings.Favorites.getContentUri();
        // This is a substring match on the whole URI string. Any URI containing the current app
        // edit table name reads the app edit URI, and all others read the favorites URI.
        if (uri.toString().contains(currentAppEditData)) {
            resultUri = LauncherSettings.Favorites.getAppEditContentUri();
        }
        LogUtils.d(TAG, "query uri:" + uri + ", targetUri:" + resultUri);
        ContentResolver contentResolver = getContext().getContentResolver();
        // The calling identity is cleared so that the inner query runs with the launcher's own
        // permissions, then restored before the cursor, which may be null, is returned.
        CallingIdentity identity = clearCallingIdentity();
        Cursor cursor = contentResolver.query(resultUri, projection, selection, selectionArgs, sortOrder);
        restoreCallingIdentity(identity);
        return cursor;
    }

    /**
     * There are no MIME types, and insert below returns null, so this authority publishes nothing
     * writable.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts, deletes and updates sent to this authority are accepted and ignored, returning null
     * or 0.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Collects the positions of file manager shortcuts on the desktop or hotseat. When there is no
     * launcher or model it returns an empty list rather than null.
     */
    private List<FileManagerItemBean> queryFilemanagerShortcutsPosition() {
        List<FileManagerItemBean> fileManagerItemBeanList = new ArrayList<>();
        Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null) {
            LogUtils.e(TAG, "queryFilemanagerShortcutsPosition: launcher is null");
            return fileManagerItemBeanList;
        }
        LauncherModel model = launcher.getModel();
        if (model == null) {
            LogUtils.e(TAG, "queryFilemanagerShortcutsPosition: model is null");
            return fileManagerItemBeanList;
        }
        for (ItemInfo info : model.mBgDataModel.workspaceItems) {
            if (info instanceof WorkspaceItemInfo) {
                WorkspaceItemInfo workspaceItemInfo = (WorkspaceItemInfo) info;
                // Only items of type 1 whose shortcut extras set "shortcut_from_file_manager" are
                // collected. Missing CurrentDir, file_type or category_type read as "" or 0.
                if (workspaceItemInfo.itemType == 1) {
                    ShortcutInfo shortcutInfo = workspaceItemInfo.getShortcutInfo();
                    if (shortcutInfo != null) {
                        PersistableBundle persistableBundle = shortcutInfo.getExtras();
                        if (persistableBundle != null) {
                            if (persistableBundle.getBoolean("shortcut_from_file_manager", false)) {
                                String currentDir = persistableBundle.getString("CurrentDir", "");
                                int fileType = persistableBundle.getInt("file_type", 0);
                                int categoryType = persistableBundle.getInt("category_type", 0);
                                int position = FileManagerUtils.getInstance().getShortcutInDesktopOrHotseat(model.mBgDataModel, info);
                                // Items for which the helper returns position 0 are left out of
                                // the list.
                                if (position != 0) {
                                    fileManagerItemBeanList.add(new FileManagerItemBean(currentDir, fileType, categoryType, position));
                                }
                            }
                        } else {
                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.d(TAG, "queryFilemanagerShortcutsPosition: persistableBundle is null for shortcutId = " + shortcutInfo.getId());
                            }
                        }
                    }
                }
            }
        }
        return fileManagerItemBeanList;
    }
}
