/*
 * Helpers for split-screen drag and drop. They map a drop slot to a direction code, choose a
 * default slot for each device form, size the drag panel and the drop animation's end rectangle,
 * and read the drag event's first clip intent to find which source started the drag and which
 * rectangle it carried. The privacy helpers ask OPlusAccessControlManager about hidden and
 * encrypted apps for a user, after resolving the dragged package from a PendingIntent. The
 * device-form checks read the SplitToggleHelper, DisplayFoldObserver and DividerOrientation state
 * on each call, so results follow the current fold and screen state. The class keeps no mutable
 * state.
 */
package com.oplus.splitscreen;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Slog;
import android.view.DragEvent;

import com.android.common.util.LogErrorHelper;
import com.android.wm.shell.splitscreen.DividerOrientation;
import com.android.wm.shell.splitscreen.SplitScreenController;
import com.oplus.app.OPlusAccessControlManager;
import com.oplus.splitscreen.observer.DisplayFoldObserver;
import com.oplus.splitscreen.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SplitScreenDragUtils {
    /**
     * parseDragFlag returns this value when the clip intent has none of the three known extras, or
     * when reading it fails.
     */
    public static final int DEFAULT_FLAG = -1;
    private static final int DRAG_PANEL_HEIGHT_FOLDER = 825;
    private static final int DRAG_PANEL_WIDTH_FOLDER = 495;
    private static final float DROP_SCALE_MAX_RATIO_OF_WIDTH_OR_HEIGHT = 0.8f;
    /**
     * These direction codes are what convertPosToDirection returns and what getDropTargetPosition
     * tests: 1 and 3 are the horizontal sides, 2 and 4 the vertical ones.
     */
    public static final int DROP_TO_BOTTOM = 4;
    public static final int DROP_TO_LEFT = 1;
    public static final int DROP_TO_RIGHT = 3;
    public static final int DROP_TO_TOP = 2;
    public static final int DROP_UNKNOWN = -1;
    private static final String EXTRA_SMART_SIDE_BAR_RECT = "android.intent.extra.SMART_SIDE_BAR_RECT";
    private static final String EXTRA_TASK_BAR_RECT = "android.intent.extra.TASK_BAR_RECT";
    private static final String EXTRA_WRITTING_PEN_LAUNCH = "android.intent.extra.WRITTING_PEN_LAUNCH";
    public static final int FLEXIBLE_WINDOW_DRAG_FLAG = 100;
    /**
     * getPanelRect uses these inner-screen scales, and the outer-screen pair below, as inline
     * literals.
     */
    private static final float INNER_DRAG_PANEL_ANIM_HEIGHT_SCALE = 0.3006f;
    private static final float INNER_DRAG_PANEL_ANIM_WIDTH_SCALE = 0.093600005f;
    private static final float OUT_DRAG_PANEL_ANIM_HEIGHT_SCALE = 0.14479999f;
    private static final float OUT_DRAG_PANEL_ANIM_WIDTH_SCALE = 0.3632f;
    /**
     * The values 1, 2 and 3 match parseDragFlag's results for the smart side bar, writing pen and
     * task bar extras.
     */
    public static final int SMART_SIDE_FLAG = 1;
    private static final String TAG = SplitScreenDragUtils.class.getName();
    public static final int TASK_BAR_FLAG = 3;
    public static final int WRITTING_PEN_FLAG = 2;

    /**
     * Slot 0 maps to the first side and slot 1 to the second: landscape gives 1 or 3 and portrait
     * gives 2 or 4. Any other slot, including -1, yields -1. Example: isLand=false and fromPos=1
     * give 4.
     */
    public static int convertPosToDirection(boolean isLand, int fromPos) {
        if (fromPos == -1) {
            return -1;
        }
        int targetDirection = -1;
        if (isLand) {
            if (fromPos == 0) {
                targetDirection = 1;
            } else if (fromPos == 1) {
                targetDirection = 3;
            }
        } else if (fromPos == 0) {
            targetDirection = 2;
        } else if (fromPos == 1) {
            targetDirection = 4;
        }
        LogUtil.debugD(TAG, "convertPosToDirection  targetDirection=" + targetDirection + ",isLandScreen=" + isLand);
        return targetDirection;
    }

    /**
     * A null task or a missing top activity leaves the package null, and the label lookup then
     * returns null.
     */
    public static CharSequence getApplicationName(ActivityManager.RunningTaskInfo taskinfo, Context context) {
        String pkgName = null;
        ActivityInfo topActivityInfo = taskinfo != null ? taskinfo.topActivityInfo : null;
        if (topActivityInfo != null) {
            pkgName = topActivityInfo.packageName;
        }
        return getApplicationNameByPkgName(pkgName, context);
    }

    /**
     * Returns null when either argument is null or when the lookup throws, for example for a
     * package that is not installed. The exception is logged and not rethrown.
     */
    public static CharSequence getApplicationNameByPkgName(String packageName, Context context) {
        CharSequence label = null;
        if (packageName != null && context != null) {
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageItemInfo info = packageManager.getApplicationInfo(packageName, 0);
                if (info != null) {
                    label = info.loadLabel(packageManager);
                }
            } catch (Exception e) {
                LogErrorHelper.logError("getApplicationNameByPkgName error:", TAG, e);
            }
        }
        return label;
    }

    /**
     * Only the first resolved component counts. If the intent resolves to nothing, the result is
     * null.
     */
    public static String getDragPackName(PendingIntent pendingIntent) {
        if (pendingIntent == null) {
            return null;
        }
        List<ResolveInfo> info = pendingIntent.queryIntentComponents(0);
        ComponentName componentName = null;
        if (!info.isEmpty()) {
            componentName = info.get(0).activityInfo.getComponentName();
        }
        if (componentName != null) {
            return componentName.getPackageName();
        }
        return null;
    }

    /**
     * Returns slot 0 to force a fixed position, otherwise keeps defPos. Checked case by case, the
     * only combination that keeps defPos is a fold device on its inner screen, with the
     * large-screen feature, and not in forced horizontal division. Any tablet or ordinary phone
     * always gets 0.
     */
    public static int hookPositionWithDeviceType(SplitScreenController controller, int defPos) {
        boolean isFold = SplitToggleHelper.getInstance().isFoldDevice();
        boolean isTablet = SplitToggleHelper.getInstance().isTabletDevice();
        boolean isInner = DisplayFoldObserver.getInstance().isInnerScreen();
        boolean hasLargeScreen = SplitToggleHelper.getInstance().hasLargeScreenFeature();
        boolean isForbidsLandscape = DividerOrientation.isForceHorizontalDivisionMode();
        boolean needHook = false;
        int newPos;
        if (!isFold && !isTablet || isFold && !isInner || isTablet
                || isFold && isInner && !hasLargeScreen || isFold && isForbidsLandscape) {
            needHook = true;
            newPos = 0;
        } else {
            newPos = -1;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("handleDrop::hookPosition()  needHook=");
        sb.append(needHook);
        sb.append(",newPos=");
        sb.append(newPos);
        sb.append(",defPos=");
        sb.append(defPos);
        sb.append(",isFoldDev=");
        sb.append(isFold);
        sb.append(",isInner=");
        sb.append(isInner);
        sb.append(",isTablet");
        sb.append(isTablet);
        sb.append(",isLand=false");
        LogUtil.debugD(TAG, sb.toString());
        if (needHook) {
            return newPos;
        }
        return defPos;
    }

    /**
     * True only when the user's "type_hide" map has pkgName as a key. A null map or a thrown
     * exception gives false.
     */
    public static boolean isAppHiden(String pkgName, int userId) {
        try {
            Map hiddenAppsInfo = OPlusAccessControlManager.getInstance().getAccessControlAppsInfo("type_hide", userId);
            if (hiddenAppsInfo != null && hiddenAppsInfo.keySet().contains(pkgName)) {
                return true;
            }
        } catch (Exception e) {
            LogErrorHelper.logError("queryPrivacyAppList ex", TAG, e);
        }
        return false;
    }

    public static boolean isDarkMode(Context context) {
        int currentNightMode = 0;
        Context applicationContext = context != null ? context.getApplicationContext() : null;
        Resources resources = applicationContext != null ? applicationContext.getResources() : null;
        Configuration configuration = resources != null ? resources.getConfiguration() : null;
        if (configuration != null) {
            currentNightMode = configuration.uiMode;
        }
        // uiMode masked with UI_MODE_NIGHT_MASK (48) equals UI_MODE_NIGHT_YES (32) in night mode.
        // A null context, resources or configuration leaves the mode at 0, which is read as light.
        boolean isDark = (currentNightMode & 48) == 32;
        LogUtil.debugD(TAG, "isDarkMode() isDark=" + isDark + "," + configuration);
        return isDark;
    }

    /**
     * True means the dragged app is encrypted for this user and its password has not been passed.
     * When the encryption switch is off, the package is never resolved and the result is false.
     */
    public static boolean isEncryptAndNoPassApp(PendingIntent pendingIntent, int userId) {
        boolean isEnable = isPrivacySwitchStateEnable(userId);
        boolean needChoosePassward = false;
        String pkgName = null;
        boolean isEncryptedPackage = false;
        if (isEnable) {
            pkgName = getDragPackName(pendingIntent);
            isEncryptedPackage = OPlusAccessControlManager.getInstance().isEncryptedPackage(pkgName, userId);
            if (isEncryptedPackage) {
                needChoosePassward = !OPlusAccessControlManager.getInstance().isEncryptPass(pkgName, userId);
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("isEncryptAndNoPassApp() noPass=");
        sb.append(needChoosePassward);
        sb.append(",isEnable=");
        sb.append(isEnable);
        sb.append(",isEncryptedPackage=");
        sb.append(isEncryptedPackage);
        sb.append(",packName=");
        sb.append(pkgName);
        sb.append(",userId=");
        sb.append(userId);
        LogUtil.debugD(TAG, sb.toString());
        return needChoosePassward;
    }

    /**
     * Any exception counts as the switch being off.
     */
    public static boolean isPrivacySwitchStateEnable(int userId) {
        try {
            return OPlusAccessControlManager.getInstance().getAccessControlEnabled("type_encrypt", userId);
        } catch (Exception e) {
            LogErrorHelper.logError("queryPrivacyAppList ex", TAG, e);
            return false;
        }
    }

    /**
     * Returns a new list that is empty when the map is null or the query throws. Order follows the
     * map's key-set iteration.
     */
    public static ArrayList<String> queryPrivacyAppList(int userId) {
        ArrayList<String> appList = new ArrayList<>();
        try {
            Map encryptAppsInfo = OPlusAccessControlManager.getInstance().getAccessControlAppsInfo("type_encrypt", userId);
            if (encryptAppsInfo != null) {
                for (String pkgName : (Set<String>) encryptAppsInfo.keySet()) {
                    appList.add(pkgName);
                }
            }
        } catch (Exception e) {
            LogErrorHelper.logError("queryPrivacyAppList ex", TAG, e);
        }
        return appList;
    }

    /**
     * Computes the drop animation's end rectangle. The scale cap is 0.8 on tablets and on a fold's
     * inner large screen, and 1.0 elsewhere. startPos is read only for directions 1 to 4, and any
     * other direction returns null.
     */
    public DropAnimatorInfo getDropTargetPosition(DropAnimatorInfo startPos, int targetDirection, int screenWidth, int screenHeight, int dropPos) {
        float maxScaleRatio;
        DropAnimatorInfo endPos;
        boolean isFold = SplitToggleHelper.getInstance().isFoldDevice();
        boolean isTablet = SplitToggleHelper.getInstance().isTabletDevice();
        boolean isInner = DisplayFoldObserver.getInstance().isInnerScreen();
        boolean hasLargeScreen = SplitToggleHelper.getInstance().hasLargeScreenFeature();
        if (isTablet || (isFold && isInner && hasLargeScreen)) {
            maxScaleRatio = 0.8f;
        } else {
            maxScaleRatio = 1.0f;
        }
        // Vertical drop: the width fills the capped screen width, the height keeps startPos's
        // aspect ratio, and x is the screen centre. Example: width 1000, cap 1.0, start 200x100
        // give 1000x500 with a half-height of 250. Direction 2 with dropPos 800 puts y at 550.
        // Direction 4 uses (screenHeight - dropPos) + 250.
        if (targetDirection == 2 || targetDirection == 4) {
            int endPosWidth = (int) (((float) screenWidth) * maxScaleRatio);
            int endPosHeight = (int) (startPos.posHeight * (endPosWidth * 1.0f / startPos.posWidth));
            int deltaHeight = endPosHeight / 2;
            int endPosY = targetDirection == 2 ? dropPos - deltaHeight : (screenHeight - dropPos) + deltaHeight;
            endPos = new DropAnimatorInfo(screenWidth / 2, endPosY, endPosWidth, endPosHeight);
        } else if (targetDirection == 1 || targetDirection == 3) {
            int endPosHeight2 = (int) (maxScaleRatio * ((float) screenHeight));
            int endPosWidth2 = (int) (startPos.posWidth * (screenHeight * 1.0f / startPos.posHeight));
            int deltaWidth = endPosWidth2 / 2;
            int endPosX = targetDirection == 1 ? dropPos - deltaWidth : (screenWidth - dropPos) + deltaWidth;
            endPos = new DropAnimatorInfo(endPosX, screenHeight / 2, endPosWidth2, endPosHeight2);
        } else {
            endPos = null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("getDropTargetPosition  startPos=");
        sb.append(startPos);
        sb.append(",endPos=");
        sb.append(endPos);
        sb.append(",targetDirection=");
        sb.append(targetDirection);
        sb.append(",maxScaleRatio=");
        sb.append(maxScaleRatio);
        LogUtil.debugD(TAG, sb.toString());
        return endPos;
    }

    /**
     * Only right and bottom are set, so the panel rect starts at 0,0. The outer screen, flip and
     * non-fold path uses 0.3632 of the shorter side by 0.1448 of the longer side. Example:
     * 1080x2400 gives right 392 and bottom 347. A fold's inner screen uses width and height
     * directly.
     */
    public Rect getPanelRect(int width, int height, boolean isLandScreen, int flexibleW, int flexibleH) {
        int shortSize;
        int longSize;
        Rect rect = new Rect();
        boolean isFold = SplitToggleHelper.getInstance().isFoldDevice();
        boolean isInner = DisplayFoldObserver.getInstance().isInnerScreen();
        boolean isFlip = SplitToggleHelper.getInstance().isFlipDevice();
        if (!isFold || !isInner || isFlip) {
            if (width < height) {
                shortSize = width;
            } else {
                shortSize = height;
            }
            rect.right = (int) (((float) shortSize) * 0.3632f);
            if (width > height) {
                longSize = width;
            } else {
                longSize = height;
            }
            rect.bottom = (int) (((float) longSize) * OUT_DRAG_PANEL_ANIM_HEIGHT_SCALE);
        } else {
            rect.right = (int) (((float) width) * 0.093600005f);
            rect.bottom = (int) (((float) height) * 0.3006f);
        }
        return rect;
    }

    /**
     * Accepts only shortcut or activity MIME types. A null event or description gives false.
     */
    public boolean isValidDragMimetype(DragEvent event) {
        ClipDescription description = event != null ? event.getClipDescription() : null;
        return description != null && (description.hasMimeType("application/vnd.android.shortcut") || description.hasMimeType("application/vnd.android.activity"));
    }

    /**
     * Reads the first clip item's intent and checks the extras in the same priority as
     * parseDragFlag: side bar, then writing pen, then task bar. Each string is parsed by
     * Rect.unflattenFromString, which yields null for text it cannot parse. An exception, such as
     * from an empty ClipData, is logged and the result stays null.
     */
    public Rect parseSmartSideBarRegion(DragEvent dragEvent) {
        Rect sideBarRect = null;
        try {
            ClipData clipData = dragEvent != null ? dragEvent.getClipData() : null;
            ClipData.Item item = clipData != null ? clipData.getItemAt(0) : null;
            Intent intent = item != null ? item.getIntent() : null;
            if (intent == null) {
                return null;
            }
            if (intent.hasExtra(EXTRA_SMART_SIDE_BAR_RECT)) {
                sideBarRect = Rect.unflattenFromString(intent.getStringExtra(EXTRA_SMART_SIDE_BAR_RECT));
            } else if (intent.hasExtra(EXTRA_WRITTING_PEN_LAUNCH)) {
                sideBarRect = Rect.unflattenFromString(intent.getStringExtra(EXTRA_WRITTING_PEN_LAUNCH));
            } else if (intent.hasExtra(EXTRA_TASK_BAR_RECT)) {
                sideBarRect = Rect.unflattenFromString(intent.getStringExtra(EXTRA_TASK_BAR_RECT));
            }
        } catch (Exception e) {
            Slog.w(TAG, "parseSideBarRegion()  parse extra failed " + e);
        }
        LogUtil.debugD(TAG, "parseSmartSideBarRegion  -X  hasRect=false,sideBarRect=" + sideBarRect);
        return sideBarRect;
    }

    /**
     * The same extra priority as parseSmartSideBarRegion keeps the flag in line with the rectangle
     * it parsed. The result is -1 when no extra matches or parsing throws.
     */
    public static int parseDragFlag(DragEvent dragEvent) {
        int parseStatus = -1;
        try {
            ClipData clipData = dragEvent != null ? dragEvent.getClipData() : null;
            ClipData.Item item = clipData != null ? clipData.getItemAt(0) : null;
            Intent intent = item != null ? item.getIntent() : null;
            if (intent != null && intent.hasExtra(EXTRA_SMART_SIDE_BAR_RECT)) {
                parseStatus = 1;
            } else if (intent != null && intent.hasExtra(EXTRA_WRITTING_PEN_LAUNCH)) {
                parseStatus = 2;
            } else if (intent != null && intent.hasExtra(EXTRA_TASK_BAR_RECT)) {
                parseStatus = 3;
            }
        } catch (Exception e) {
            Slog.w(TAG, "parseDragFlag()  parse extra failed " + e);
        }
        return parseStatus;
    }

}
