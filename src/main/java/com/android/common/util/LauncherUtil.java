/*
 * Static helpers for the launcher that handle card bookkeeping, package queries and card layout
 * margins. The card helpers turn LauncherCardInfo objects into CardIdentify values, wrap those in
 * a CardInfoList, and turn a CardInfoList into CardIdInfo objects. checkCardAddEnable counts the
 * cards of one type in the background data model against a resource limit. The package helpers
 * read manifest metadata, labels and string resources through PackageManager or a package context,
 * and catch lookup failures to return a fallback value. The margin helpers build a Rect from the
 * device profile, or from dimension resources and the container's cell size, and the class keeps
 * no mutable state.
 */
package com.android.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.android.common.LauncherApplication;
import com.android.common.config.ErrorLogger2;
import com.android.common.config.FeatureOption;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.OplusCellLayout;
import com.android.launcher3.R;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.dragndrop.CardInfoList;
import com.android.launcher3.folder.big.SizeSpacingConfig;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.proxy.ProxyActivityStarter;
import com.android.systemui.shared.system.PackageManagerWrapper;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.card.manager.domain.model.CardIdInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class LauncherUtil {
    /**
     * Nanoseconds in one millisecond, so dividing a nanosecond time by it gives milliseconds; for
     * example, 5000000 ns / 1000000 = 5 ms.
     */
    public static final int NS_PER_MS = 1000000;

    /**
     * Each of these three flags sets a single bit, 22 to 24, so they can be combined with | and
     * tested with & without overlapping.
     */
    public static final int EDGE_GESTURE_ANIMATION_RUNNING = 1 << 23;
    public static final int EDGE_HOT_SEAT = 1 << 24;
    public static final int EDGE_OVERVIEW_DOCK_SPRING_SCROLL_INTERRUPT = 1 << 22;
    public static final String RUNTIME_STATE_ALL_APPS_FROM_CONFIGURATIONCHANGE =
            "launcher.all_apps.from_configurationchange";
    public static final String LAUNCHER_IS_TABLE_ORIENTATION_CHANGE =
            "launcher_isTableOrientationChange";
    private static final String TAG = "LauncherUtil";
    /**
     * Preference key under which saveCurNightModeState stores the night-mode flag.
     */
    private static final String PREF_DARK_FLAG = "pre_dark_flag";
    /**
     * String resource names looked up inside another app's package by getRetainInfoFromApp; the
     * device-specific names are tried first and this plain one is the fallback.
     */
    private static final String UNINSTALL_ACTION_RETAIN_INFO = "uninstall_action_retain_info";
    private static final String UNINSTALL_ACTION_RETAIN_INFO_OPDEVICE = "uninstall_action_retain_info_opdevice";
    private static final String UNINSTALL_ACTION_RETAIN_INFO_RLMDEVICE = "uninstall_action_retain_info_rlmdevice";
    /**
     * Column count that makes getMarginRectForUSCardContainer use the five-column horizontal
     * margin.
     */
    public static final int COLUMN_FIVE = 5;

    /**
     * 用于获取配置文件中metaData
     */
    public static final int DEFAULT_META_DATA_VALUE = -1;

    /**
     * Gives the same result as the private createCardIdentify and makes it available to callers.
     */
    public static CardInfoList.CardIdentify toCardIdentify(LauncherCardInfo cardInfo) {
        return createCardIdentify(cardInfo);
    }

    /**
     * Returns a new array one slot longer with value in the last slot, and the passed array is
     * left unchanged; for example, [a, b] plus c gives [a, b, c].
     */
    public static <T> T[]  arrayAppend(T[] array, T value) {
        final int length = array.length;
        array = Arrays.copyOf(array, length + 1);
        array[length] = value;
        return array;
    }

    /**
     * 这个方法用来查询是否还可以添加该类型的卡片
     * @return false:说明已经达到插入上限，true:还可以插入
     */
    public static boolean checkCardAddEnable(Launcher launcher, int cardType) {
        // The default cap comes from resources, but one card type is capped at a single instance
        // instead.
        int sizeLimit = launcher.getResources().getInteger(R.integer.card_drag_sufficient_limit);
        if (cardType == 222220070) {
            sizeLimit = 1;
        }
        ArrayList<LauncherCardInfo> cardInfos = launcher.getModel().mBgDataModel.cards;
        ArrayList<LauncherAppWidgetInfo> appInfos = launcher.getModel().mBgDataModel.appWidgets;
        // Fast path: when the card list and the widget list together are below the limit, they
        // cannot hold sizeLimit cards of this type, so no count is needed.
        if (cardInfos.size() + appInfos.size() < sizeLimit) {
            return true;
        }
        // Card and widget matches share one counter, so the limit covers both lists combined; with
        // limit 3, two matching cards and one matching widget return false at that widget.
        int count = 0;
        for (LauncherCardInfo cardInfo : cardInfos) {
            if (cardInfo.mCardType == cardType) {
                count++;
            }
            // The check runs after every element, so the method returns as soon as the count
            // reaches the limit.
            if (count >= sizeLimit) {
                return false;
            }
        }

        for (LauncherAppWidgetInfo appWidgetInfo : appInfos) {
            if (appWidgetInfo.mCardType == cardType) {
                count++;
            }
            if (count >= sizeLimit) {
                return false;
            }
        }

        // Reached only when both lists together hold fewer than sizeLimit matches.
        return true;
    }

    /**
     * 获取应用manifest中int类型的metaData
     *
     * @param context 上下文
     * @param packageName 包名
     * @param metaData manifest文件中的key
     * @return meta_data
     */
    public static int getAppTargetMetaData(Context context, String packageName, String metaData) {
        if (context == null) {
            return DEFAULT_META_DATA_VALUE;
        }
        int targetValue;
        try {
            // Metadata is requested so that ai.metaData is filled in; an app with no metadata
            // leaves it null, getInt then throws, and the catch returns the default, as it also
            // does for an unknown package.
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(
                    packageName, PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA));
            targetValue = ai.metaData.getInt(metaData, DEFAULT_META_DATA_VALUE);
            LogUtils.d(TAG, "getAppTargetMetaData :" + targetValue + ",metaData: "
                    + metaData);
        } catch (Exception e) {
            targetValue = DEFAULT_META_DATA_VALUE;
            LogUtils.e(TAG, "getAppTargetMetaData ERROR:" + e + "  packageName:" + packageName);
        }
        return targetValue;
    }

    public static String getApplicationLabelByPackageName(Context context, String packageName) {
        // An empty string, not null, is the result for missing input or an unknown package.
        String appLabel = "";
        if (TextUtils.isEmpty(packageName) || context == null) {
            return appLabel;
        }
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            appLabel = pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLogger2.log("getApplicationLabel,failed:", packageName, TAG);
        }
        return appLabel;
    }

    public static ComponentName getDefaultLauncherActivity() {
        List<ResolveInfo> mPortHomeActivities= new ArrayList<>();
        // getHomeActivities returns the preferred home activity, or null when none is chosen.
        ComponentName component = PackageManagerWrapper.getInstance().getHomeActivities(
                mPortHomeActivities);
        if (component != null) {
            return component;
        }
        // Falls back to this app's own Launcher class, so callers always get a non-null component.
        return new ComponentName(
                LauncherApplication.getAppContext(), com.android.launcher.Launcher.class);
    }

    /**
     * get app uninstall action retain info from the app's resources.
     */
    public static String getRetainInfoFromApp(Context context, String packageName) {
        // A null context gives null, while every later failure gives the empty string, so callers
        // must handle both.
        if (context == null) {
            return null;
        }
        String uninstallInfo = "";
        try {
            // The two flags load the other package's context so its string resources can be read
            // by name.
            Context appContext = context.createPackageContext(
                    packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            if (appContext == null) {
                LogUtils.i(TAG, "getRetainInfoFromApp appContext == null");
                return uninstallInfo;
            }

            // On the two device-specific branches the device name is tried first and the shared
            // name only if the first resolves to 0; if neither exists, resId stays 0, getString(0)
            // throws, and the catch leaves the empty string.
            int resId = 0;
            if (FeatureOption.isRLMDevice) {
                resId = appContext.getResources().getIdentifier(UNINSTALL_ACTION_RETAIN_INFO_RLMDEVICE,
                        "string", packageName);
                if (resId == 0) {
                    resId = appContext.getResources().getIdentifier(UNINSTALL_ACTION_RETAIN_INFO,
                            "string", packageName);
                }
            } else if (FeatureOption.isOPDevice) {
                resId = appContext.getResources().getIdentifier(UNINSTALL_ACTION_RETAIN_INFO_OPDEVICE,
                        "string", packageName);
                if (resId == 0) {
                    resId = appContext.getResources().getIdentifier(UNINSTALL_ACTION_RETAIN_INFO,
                            "string", packageName);
                }
            } else {
                resId = appContext.getResources().getIdentifier(UNINSTALL_ACTION_RETAIN_INFO,
                        "string", packageName);
            }
            uninstallInfo = appContext.getResources().getString(resId);
        } catch (Exception e) {
            LogUtils.e(TAG, "getRetainInfoFromApp:" + e);
            e.printStackTrace();
        }
        return uninstallInfo;
    }

    /**
     * 获取配置文件中某个key对应的boolean值
     *
     * @param context 上下文
     * @param packageName 包名
     * @param perceptionKey manifest文件中的key
     * @return key对应的值，获取失败时为false
     */
    public static boolean isAppHasTargetMetaData(Context context, String packageName, String perceptionKey) {
        // Same lookup as getAppTargetMetaData, but it reads a boolean and yields false on any
        // failure, including a package with no metadata.
        if (context == null) {
            return false;
        }
        boolean isSupported = false;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(
                    packageName, PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA));
            isSupported = ai.metaData.getBoolean(perceptionKey, false);
            LogUtils.d(TAG, "isAppHasTargetMetaData :" + isSupported + ",metaData: "
                    + perceptionKey);
        } catch (Exception e) {
            LogUtils.e(TAG, "isAppHasTargetMetaData ERROR:" + e + "  apk:" + packageName);
        }
        return isSupported;
    }

    /**
     * Always false, so any branch guarded by this check is never taken.
     */
    public static boolean isCoverageBuildType() {
        return false;
    }

    public static boolean isCustomizedDefaultLauncher() {
        // Resolved through getDefaultLauncherActivity, so the fallback component yields this app's
        // own package name here.
        ComponentName componentName = getDefaultLauncherActivity();
        String packageName = componentName.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        LogUtils.d(TAG, "customized default launcher packageName: " + packageName);
        // True only when the home package differs from this literal name; an empty name has
        // already returned false.
        return !packageName.equals("com.android.launcher");
    }

    /**
     * Checks whether it's a valid class name
     *
     * @param className the className
     * @return returns true if className is a valid class name which can be
     *         used for Class.forName(className), vice versa
     */
    public static boolean isValidClassName(String className) {
        boolean isValid = true;
        try {
            // Class.forName also initializes the class, so its static initializers run when the
            // name is valid; only ClassNotFoundException is caught here.
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            isValid = false;
            ErrorLogger2.log("invalid class name ", className, TAG);
        }
        return isValid;
    }

    /**
     * 状态改变后发送广播通知
     */
    public static void notifyStateChanged(Context context, String launcherReceiver,
            String activityReceiver, boolean state) {
        // The action is activityReceiver and the boolean is stored under the key launcherReceiver;
        // only receivers holding the named permission receive it.
        Intent intent = new Intent(activityReceiver);
        intent.putExtra(launcherReceiver, state);
        context.sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
    }

    /**
     * 移除ProxyActivity的Task
     */
    public static boolean removeProxyActivityTask() {
        // Without task bar support nothing is removed and false is returned.
        if (FeatureOption.getSIsSupportTaskBar()) {
            return ProxyActivityStarter.removeTask();
        }
        return false;
    }

    /**
     * 保存当前深色状态到sp中
     */
    public static void saveCurNightModeState(Context context) {
        // Stores under PREF_DARK_FLAG whether the current native configuration is in night mode.
        LauncherSharedPrefs.putBoolean(context, PREF_DARK_FLAG,
                CacheUtils.getNativeConfiguration().isNightModeActive());
    }

    /**
     * 将LauncherCardInfo 转化为 CardIdentify 对象；
     */
    private static CardInfoList.CardIdentify createCardIdentify(LauncherCardInfo cardInfo) {
        // Copies the type, id and host id; no other fields of the card are carried over.
        return new CardInfoList.CardIdentify(
                cardInfo.mCardType,
                cardInfo.mCardId,
                cardInfo.mHostId
        );
    }

    /**
     * 判断该类型的卡片是否需要通过ProxyActivityStarter代理启动
     */
    public static boolean needProxyStarter(int cardType) {
        // Returns false for exactly the four listed types and true for every other type.
        return cardType != 20210113
                && cardType != 10005
                && cardType != 20001
                && cardType != 100001;
    }

    public static List<CardIdInfo> toCardIdInfoList(CardInfoList cardInfoList) {
        // A null input gives null, while an empty list gives an empty result.
        if (cardInfoList == null) {
            return null;
        }
        List<CardIdInfo> result = new ArrayList<>();
        for (CardInfoList.CardIdentify identify : cardInfoList.getCardIdentifyList()) {
            // Keeps only the type and id; the host id is not carried over.
            result.add(new CardIdInfo(identify.getCardType(), identify.getCardId()));
        }
        return result;
    }

    public static CardInfoList toCardInfoList(List<LauncherCardInfo> launcherCardInfos) {
        // Unlike toCardIdInfoList, an empty input also gives null, so this method never returns an
        // empty CardInfoList.
        if (launcherCardInfos == null || launcherCardInfos.size() == 0) {
            return null;
        }
        // Each card is mapped through CardIdentifyMapper, keeping the list order.
        final List<CardInfoList.CardIdentify> cardIdentifies = launcherCardInfos.stream()
                .map(new CardIdentifyMapper())
                .collect(Collectors.toList());

        return new CardInfoList(cardIdentifies);
    }

    /**
     * Gets the layout margin of the card.
     * @param launcher
     * @param parent
     */
    public static Rect getMarginRectForCard(Launcher launcher,
                                            ShortcutAndWidgetContainer parent) {
        // A null launcher gives null; otherwise a Rect is always returned, left all zero if no
        // widget config is available.
        if (launcher == null) {
            LogUtils.d(TAG, "getMarginRectForCard, launcher == null, return");
            return null;
        }

        Rect rect = new Rect();
        DeviceProfile myProfile = launcher.getDeviceProfile();
        // Both branches measure against this cell size, computed for the full grid from the
        // invariant profile's column and row counts.
        Point cellSize = myProfile.cellLayout().getCellSize(myProfile.config().getInv().getNumColumns(),
                myProfile.config().getInv().getNumRows());
        // Tablets and an expanded two-panel foldable get a square, icon-sized box; other devices
        // use the widget background paddings.
        if (AppFeatureUtils.isTablet() ||
                (ScreenUtils.isFoldScreenExpanded() && launcher.getDeviceProfile().config().isTwoPanels())) {
            int iconHeight = myProfile.icon().getMIconTextHeight() + myProfile.icon().getIconSizePx()
                    + myProfile.icon().getIconDrawablePaddingPx();
            int bgw = myProfile.icon().getIconSizePx();
            int bgh = myProfile.icon().getIconSizePx();
            // For example, cell 200x300, icon 100, text 30 and padding 20 give iconHeight 150,
            // left 50, right 150, top ((300-150)/3)*2 = 100 and bottom 200; bgh equals bgw, so the
            // (bgh-bgw)/2 term is zero.
            int viewLeft = (cellSize.x - bgw) / 2;
            int viewRight = viewLeft + bgw;
            int viewTop = ((cellSize.y - iconHeight) / 3) * 2 + (bgh - bgw) / 2;
            int viewBottom = viewTop + bgw;
            rect.set(viewLeft, viewTop, viewRight, viewBottom);
        } else {
            // Builds the widget config on demand from the cell size and the parent grid's row and
            // column counts; the parent's parent must be an OplusCellLayout or the cast throws.
            if (myProfile.mWidgetSizeConfig == null) {
                myProfile.updateAreaWidgetConfigIfNeed(cellSize.x, cellSize.y, 
                    ((OplusCellLayout)parent.getParent()).getCountY(), ((OplusCellLayout)parent.getParent()).getCountX());
            }
            SizeSpacingConfig widgetSetting = myProfile.mWidgetSizeConfig;
            if (widgetSetting != null ) {
                // Left, top and bottom are taken straight from the paddings; only right is
                // computed.
                rect.left = widgetSetting.getMBgPaddingHorizontal();
                rect.top = widgetSetting.getMBgPaddingTop();
                // The right edge is the cell width reduced by the left padding.
                rect.right = cellSize.x - rect.left;
                rect.bottom = widgetSetting.getMBgPaddingBottom();
            }
        }
        return rect;
    }
    /**
     * Gets the layout margin of the US card.
     * @param parent
     */
    public static Rect getMarginRectForUSCardContainer(ShortcutAndWidgetContainer parent) {
        // A null container gives null, and devices with large display features get an all-zero
        // Rect.
        if (parent == null) {
            LogUtils.d(TAG, "getMarginRectForUSCardContainer, container == null, return");
            return null;
        }
        Rect rect = new Rect();
        if (ScreenUtils.hasLargeDisplayFeatures()) {
            return rect;
        }
        Context context = parent.getContext();
        InvariantDeviceProfile inv = LauncherAppState.getIDP(context);
        // Element 1 is read as the cell height in the bottom calculation.
        int[] cellWidthHeight = parent.getCellWidthHeight();
        int usOuterMarginHorizontal = parent.getResources().getDimensionPixelSize(R.dimen.USCard_outer_margin_horizon_for_column_five);
        int usOuterMarginTop = parent.getResources().getDimensionPixelSize(R.dimen.USCard_outer_margin_top);
        int usContainerHeight = parent.getResources().getDimensionPixelSize(R.dimen.USCard_container_height);
        int usOuterMarginBottom = parent.getResources().getDimensionPixelSize(R.dimen.USCard_outer_margin_start);
        int usInnerMargin = parent.getResources().getDimensionPixelSize(R.dimen.USCard_inner_margin);

        // Five-column grids use their own horizontal margin; other column counts use the
        // USCard_outer_margin_start dimension held in usOuterMarginBottom.
        if (inv.getNumColumns() == COLUMN_FIVE ) {
            rect.left = usOuterMarginHorizontal;
        } else {
            rect.left = usOuterMarginBottom;
        }
        rect.top = usOuterMarginTop;
        // Right copies left, giving equal side margins.
        rect.right = rect.left;
        // Bottom is what remains of two cell heights after the top margin, the container and two
        // inner margins; for example, cell height 300, top 20, container 400 and inner 10 give 600
        // - 20 - 400 - 20 = 160.
        rect.bottom = cellWidthHeight[1]*2- usOuterMarginTop - usContainerHeight - 2 * usInnerMargin;
        return rect;
    }

    /**
     * Function wrapper passed to the stream map in toCardInfoList, giving the same result as
     * createCardIdentify.
     */
    private static class CardIdentifyMapper implements java.util.function.Function<LauncherCardInfo, CardInfoList.CardIdentify> {

        @Override
        public CardInfoList.CardIdentify apply(LauncherCardInfo info) {
            return createCardIdentify(info);
        }
    }
}
