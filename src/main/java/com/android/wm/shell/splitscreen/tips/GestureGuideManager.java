/*
 * Decides whether to show a gesture tutorial when an app starts, picks either the split-screen or
 * the zoom-window guide, and schedules it on the main thread. showGestureGuideIfNeed first asks
 * getGuideType for a guide type. getGuideType bases its choice on global shown counts, last-shown
 * times and gesture-use counters. shouldShowGuide then applies device, window-mode and package
 * filters, and finally a runnable is posted that shows GestureGuideView after a delay. All
 * counters and timestamps are int and long preferences in StackDividerSharedPreferenceHelper. The
 * pending runnable in showGuide is shared with removeGestureGuideIfNeed and the fold-mode
 * observer, which can cancel it or hide a visible guide.
 */
package com.android.wm.shell.splitscreen.tips;

import static android.app.WindowConfiguration.WINDOWING_MODE_FULLSCREEN;

import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.widget.IntLineAndSizeLog;
import androidx.compose.runtime.collection.PrefixedLong;
import androidx.fragment.app.LineAndLogHelper;
import androidx.recyclerview.widget.IntDebugLog;

import com.android.common.config.ConfigLogger;
import com.android.wm.shell.R;
import com.android.wm.shell.splitscreen.tips.view.GestureGuideView;
import com.oplus.app.OplusAppEnterInfo;
import com.oplus.splitscreen.ReflectionHelper;
import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.splitscreen.observer.DisplayFoldObserver;
import com.oplus.splitscreen.util.LogUtil;
import com.oplus.splitscreen.util.StackDividerSharedPreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class GestureGuideManager {

    private static final String TAG = "GestureGuideManager";

    public static final String SYSTEM_FOLDING_MODE_KEY = "oplus_system_folding_mode";

    /**
     * Interval in milliseconds: 1209600000 ms is fourteen days, the wait in getGuideType before a
     * guide is shown a second time.
     */
    private static final long TWO_WEAK = 1209600000L;
    /**
     * 2592000000 ms is thirty days, the wait in getGuideType before a guide is shown a third time.
     */
    private static final long ONE_MONTH = 2592000000L;
    /**
     * The two guide type strings are returned by getGuideType and compared in
     * showGestureGuideIfNeed. The _COUNTS and _LAST_TIME keys are preference keys for how often
     * each guide was shown and when it was last shown.
     */
    private final String SPLIT_SCREEN_GUIDE = "splitScreen_gesture_guide";
    private final String ZOOM_WINDOW_GUIDE = "zoom_window_guide";
    private final String SPLIT_SCREEN_GUIDE_COUNTS = "splitScreen_gesture_guide_counts";
    private final String ZOOM_WINDOW_GUIDE_COUNTS = "zoom_window_guide_counts";
    private final String SPLIT_SCREEN_GUIDE_LAST_TIME =
            "splitScreen_gesture_guide_last_time";
    private final String ZOOM_WINDOW_GUIDE_LAST_TIME = "zoom_window_guide_last_time";
    /**
     * Gesture-use counters read by getGuideType. While a counter is below 3, a repeat guide can
     * still be due. getGuideType resets the counter to 0 whenever it returns that guide again.
     */
    public static final String TWO_SPLII_DOWN_COUNTS = "two_split_down_counts";
    public static final String FOUR_DRAG_WINDOW_END_COUNTS = "four_drag_window_end_counts";

    private static final int WINDOWING_MODE_COMPACTWINDOW = 120;
    /**
     * Packages that never get a guide, checked in shouldShowGuide.
     */
    private static final ArrayList<String> UNGUIDE_PKG_LIST = new ArrayList<>(Arrays
            .asList("com.android.launcher", "com.coloros.bootreg", "com.coloros.smartsidebar",
            "com.oplus.wirelesssettings", "com.oplus.vip"));

    /**
     * Packages whose launches in compact window mode are skipped through onSettingsCompactWindow.
     */
    private static final ArrayList<String> SETTINGS_SUB_ACTIVITY_PKG_LIST = new ArrayList<>(Arrays
            .asList("com.oplus.safecenter", "com.oplus.securitypermission",
                    "com.android.permissioncontroller", "com.oplus.multiapp",
                    "com.oplus.apprecover", "com.coloros.sceneservice",
                    "com.oplus.trafficmonitor", "com.oplus.synergy", "com.oplus.wallpapers",
                    "com.oplus.notificationmanager", "com.oplus.battery",
                    "com.oplus.uxdesign", "com.android.settings"));

    /**
     * A package must be in this list or the split-screen list to get any guide. Split-screen
     * membership is checked first in getGuideType.
     */
    private static final ArrayList<String> ZOOM_WINDOW_GUIDE_PKG_LIST = new ArrayList<>(Arrays
            .asList("com.tencent.mm", "com.tencent.mobileqq", "com.android.mms",
                    "com.ss.android.ugc.aweme", "com.kuaishou.nebula", "com.smile.gifmaker",
                    "com.coloros.filemanager", "com.heytap.browser",
                    "com.ss.android.ugc.aweme.lite", "com.dragon.read",
                    "com.tencent.mtt", "com.chaoxing.mobile", "com.tencent.qqmusic",
                    "com.tencent.tmgp.pubgmhd", "com.alibaba.android.rimet", "com.sina.weibo",
                    "com.coloros.note", "com.xuexiaoyi.xxy", "com.xingin.xhs",
                    "com.tencent.qqlive"));

    private static final ArrayList<String> SPLIT_SCREEN_GUIDE_PKG_LIST = new ArrayList<>(Arrays
            .asList("com.tencent.mm", "com.ss.android.ugc.aweme", "com.kuaishou.nebula",
                    "com.smile.gifmaker", "com.ss.android.ugc.aweme.lite",
                    "com.xunmeng.pinduoduo", "com.android.mms", "com.heytap.browser",
                    "com.tencent.mobileqq",
                    "com.taobao.taobao", "com.ss.android.article.news", "com.baidu.searchbox",
                    "com.ss.android.ugc.live", "com.ss.android.article.lite", "com.qiyi.video",
                    "com.alibaba.android.rimet", "com.tencent.mtt", "com.coloros.calculator",
                    "com.dragon.read", "com.tencent.news"));

    private final String COLD_START_COUNTS = "cold_start_counts";
    /**
     * Lazily created singleton. It is volatile so the double-checked locking in getInstance
     * publishes a fully constructed object.
     */
    private static volatile GestureGuideManager instance = null;
    private Context mContext;
    private Handler mMainHandler;
    private GestureGuideView mView;
    private boolean isBigFoldDevice;
    private boolean isPadDevice;
    private boolean mIsKeyGuardOrPowerOff;
    /**
     * The runnable most recently posted by showGestureGuideIfNeed, or null before the first post.
     * It is kept so that removeGestureGuideIfNeed and the fold observer can cancel it.
     */
    private Runnable showGuide;

    //private constructor
    private GestureGuideManager(Context context) {
        mContext = context;
        // Bound to the main looper, so the delayed show, the fold observer callbacks and the
        // posted hides all run on the main thread.
        mMainHandler = new Handler(mContext.getMainLooper());
        mView = new GestureGuideView(mContext);
        // Flip devices are excluded even when SplitToggleHelper reports a fold device. Guides can
        // run only on this big-fold case or on tablets.
        isBigFoldDevice =
                SplitToggleHelper.getInstance().isFoldDevice() && !SplitToggleHelper.getInstance()
                        .isFlipDevice();
        isPadDevice = SplitToggleHelper.getInstance().isTabletDevice();

        // Registered once, because the constructor runs only for the singleton.
        registerFoldModeChangeObserver();
    }

    /**
     * @return the shared GestureGuideManager instance
     */
    public static GestureGuideManager getInstance(Context context) {
        // The context from the first call is kept, and later calls ignore their argument.
        if (instance == null) {
            synchronized (GestureGuideManager.class) {
                if (instance == null) {
                    instance = new GestureGuideManager(context);
                }
            }
        }
        return instance;
    }

    //全屏模式 or 卡片模式 显示功能试用提示，分屏界面不会显示
    private boolean isFullScreenWindowMode(int windowingMode) {
        return (windowingMode == WINDOWING_MODE_FULLSCREEN)
                || windowingMode == WINDOWING_MODE_COMPACTWINDOW;
    }

    private boolean isSupportSplitScreen(String pkgName) {
        return SPLIT_SCREEN_GUIDE_PKG_LIST.contains(pkgName);
    }

    private boolean isSupportZoomWindow(String pkgName) {
        return ZOOM_WINDOW_GUIDE_PKG_LIST.contains(pkgName);
    }

    private void hideGuideView() {
        mView.hide();
    }

    /**
     * Returns true only for a listed package launched in the compact window mode. Null info gives
     * false.
     */
    private boolean onSettingsCompactWindow(OplusAppEnterInfo info) {
        if (info == null) {
            return false;
        }
        //settings 二级页面卡片模式不再做功能指导
        if (SETTINGS_SUB_ACTIVITY_PKG_LIST.contains(info.targetName)
                && (info.windowMode == WINDOWING_MODE_COMPACTWINDOW)) {
            return true;
        }
        return false;
    }

    /**
     * 注册系统折叠态变化监听，折叠态变化时隐藏已显示的功能引导或取消待显示的功能引导
     */
    private void registerFoldModeChangeObserver() {
        // Any change to this global setting triggers onChange; the value itself is never read.
        Uri uri = Settings.Global.getUriFor(SYSTEM_FOLDING_MODE_KEY);
        mContext.getContentResolver().registerContentObserver(uri, false,
                new ContentObserver(mMainHandler) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        // A visible guide is hidden; otherwise a guide still in its 3000 ms delay
                        // is cancelled. Either way, no guide survives a fold-state change.
                        if (mView != null && mView.isShown()) {
                            mView.hide();
                        } else {
                            if (showGuide != null) {
                                mMainHandler.removeCallbacks(showGuide);
                            }
                        }
                        super.onChange(selfChange, uri);
                    }
                });

    }

    /**
     * The checks run in order and stop at the first failure. The device must be a tablet or a
     * big-fold device on its inner screen, and a tablet needs landscape for the split-screen
     * guide. No guide may already be visible, and the launch must be a first start in fullscreen
     * or compact window mode. The package must be outside the excluded lists, in a guide list, and
     * not in pocket studio.
     */
    private boolean shouldShowGuide(OplusAppEnterInfo info, String showGuideType) {
        if (!isPadDevice && (!isBigFoldDevice || !DisplayFoldObserver.getInstance()
                .isInnerScreen())) {
            return false;
        }
        if (isPadDevice && SPLIT_SCREEN_GUIDE.equals(showGuideType)
                && mContext.getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE) {
            Log.d(TAG, " don't show split screen guide while pad device not in landscape.");
            return false;
        }
        if (mView.isShown() || !info.firstStart || UNGUIDE_PKG_LIST.contains(info.targetName)
                || onSettingsCompactWindow(info) || !isFullScreenWindowMode(
                info.windowMode)) {
            return false;
        }
        boolean supportSplitScreen = isSupportSplitScreen(info.targetName);
        boolean supportZoomWindow = isSupportZoomWindow(info.targetName);

        if (!supportSplitScreen && !supportZoomWindow) {
            Log.d(TAG, " pkg = " + info.targetName + " does not support split-screen "
                    + "or zoom-window.");
            return false;
        }

        int poketStudioWindowingMode = 0;
        if (ReflectionHelper.FlexibleWindowManager_isInPocketStudio(
                poketStudioWindowingMode)) { //pocket studio 不显示功能引导
            LogUtil.debugD(TAG,
                    "pkg = " + info.targetName + "does not show guide in pocket studio");
            return false;
        }

        //show only after the app has been cold started at least 3 times.
        recordCounts(info.targetName + "_coldStart");
        // The cold-start count is kept per package and incremented before it is read. recordCounts
        // stops at 3, so successive qualifying launches read 1, 2 and then 3, and from the third
        // launch on this check always passes. Launches rejected by the earlier checks are not
        // counted.
        int coldStartCounts = getCounts(info.targetName + "_coldStart");
        if (coldStartCounts < 3) {
            ConfigLogger.logPackage(info.targetName, TAG, IntLineAndSizeLog.lineWithInt(
                    coldStartCounts, "coldStartCounts = ", " less than 3. pkg = "));
            return false;
        }

        return true;
    }

    /**
     * Resets a counter to 0. getGuideType uses this to restart a gesture-use counter each time it
     * picks a guide again.
     */
    public void clearCounts(String key) {
        LineAndLogHelper.logDebug("clearCounts key = ", key, TAG);
        StackDividerSharedPreferenceHelper.getInstance(mContext).putIntPref(key, 0);
    }

    public String dateFormat(long timeMillis) {
        return PrefixedLong.withPrefix(timeMillis, "");
    }

    /**
     * A key that was never written reads as 0.
     */
    public int getCounts(String key) {
        return StackDividerSharedPreferenceHelper.getInstance(mContext).getIntPref(key, 0);
    }

    public long getPlayedTime(String key) {
        // A time that was never recorded reads as 0L, so the TWO_WEAK and ONE_MONTH waits in
        // getGuideType are already met.
        return StackDividerSharedPreferenceHelper.getInstance(mContext).getLongPref(key, 0L);
    }

    public boolean isKeyGuardOrPowerOff() {
        return mIsKeyGuardOrPowerOff;
    }

    /**
     * Increments an int preference but stops at 3, so stored values stay within 0 to 3; a stored 3
     * stays 3. Does nothing on devices that are neither big-fold nor tablet.
     */
    public void recordCounts(String key) {
        if (!isBigFoldDevice && !isPadDevice) {
            return;
        }
        int counts = StackDividerSharedPreferenceHelper.getInstance(mContext).getIntPref(key, 0);
        if (counts < 3) {
            StackDividerSharedPreferenceHelper.getInstance(mContext).putIntPref(key, ++counts);
        }
        Log.d(TAG, "recordCounts key = " + key + " counts = " + counts);
    }

    /**
     * Overwrites the timestamp; getGuideType compares it with the current time to space out repeat
     * shows.
     */
    public void recordPlayedTime(String key, long showTimeMillis) {
        StackDividerSharedPreferenceHelper.getInstance(mContext)
                .putLongPref(key, showTimeMillis);
        Log.d(TAG, "recordPlayedTime key = " + key + " time = " + dateFormat(showTimeMillis));
    }

    public void removeGestureGuideIfNeed() {
        // Cancels a pending show and hides a visible guide. The hide is posted to mMainHandler
        // rather than run inline, so the view is changed on the main thread.
        if (mMainHandler.hasCallbacks(showGuide)) {
            mMainHandler.removeCallbacks(showGuide);
        }

        if (mView != null && mView.isShown()) {
            Log.d(TAG, "removeGestureGuide");
            mMainHandler.post(this::hideGuideView);
        }
    }

    public void setIsKeyGuardOrPowerOff(boolean isKeyGuardOrPowerOff) {
        mIsKeyGuardOrPowerOff = isKeyGuardOrPowerOff;
    }

    /**
     * Entry point for each app launch, and the order of steps matters. getGuideType runs first and
     * may clear a gesture-use counter. shouldShowGuide runs next and increments the package's
     * cold-start count, so a launch for which getGuideType returns null is not counted as a cold
     * start.
     */
    public void showGestureGuideIfNeed(OplusAppEnterInfo info) {
        if (info == null) {
            Log.d(TAG, " don't showGestureGuide for null OplusAppEnterInfo .");
            return;
        }

        String showGuideType = getGuideType(info);
        if (showGuideType == null) {
            Log.d(TAG, " don't showGestureGuide for null showGuideType .");
            return;
        }

        if (!shouldShowGuide(info, showGuideType)) {
            return;
        }

        // This flag is checked again when the runnable fires, since it can change during the
        // delay.
        if (mIsKeyGuardOrPowerOff) {
            return;
        }

        int guide = 0;
        int tipText = 0;
        String showGuideTypeTime = null;
        String showGuideTypeCounts = null;
        // Picks the animation, the tip text and the preference keys to update. The split-screen
        // branch needs a big-fold device or a landscape tablet and returns otherwise.
        if (SPLIT_SCREEN_GUIDE.equals(showGuideType)) {
            if (isBigFoldDevice) {
                guide = R.raw.split_screen_gesture_guide_animation;
                tipText = R.string.split_screen_double_finger_gesture_guide_tip;
            } else if (isPadDevice && mContext.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                guide = R.raw.split_screen_gesture_guide_animation_tablet;
                tipText = R.string.split_screen_double_finger_gesture_guide_tip;
            } else {
                return;
            }
            showGuideTypeTime = SPLIT_SCREEN_GUIDE_LAST_TIME;
            showGuideTypeCounts = SPLIT_SCREEN_GUIDE_COUNTS;
        } else if (ZOOM_WINDOW_GUIDE.equals(showGuideType)) {
            guide = R.raw.zoom_gesture_guide_animation;
            tipText = R.string.zoom_gesture_guide_tip;
            showGuideTypeTime = ZOOM_WINDOW_GUIDE_LAST_TIME;
            showGuideTypeCounts = ZOOM_WINDOW_GUIDE_COUNTS;
        } else {
            Log.d(TAG, " don't showGestureGuide for type = " + showGuideType);
            return;
        }
        Log.d(TAG, " showGestureGuide for pkg = " + info.targetName + ", type = " + showGuideType);

        // Copies into effectively final locals so that the anonymous Runnable can capture them.
        String finalShowGuideTypeTime = showGuideTypeTime;
        String finalShowGuideTypeCounts = showGuideTypeCounts;
        int finalGuide = guide;
        int finalTipText = tipText;
        // Replaces the field with the newest pending show.
        showGuide = new Runnable() {
            @Override
            public void run() {
                // The orientation may have changed during the delay; a tablet now in portrait
                // drops the split-screen guide without showing it.
                if (isPadDevice
                        && mContext.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT
                        && SPLIT_SCREEN_GUIDE.equals(showGuideType)) {
                    return;
                }
                if (mIsKeyGuardOrPowerOff) {
                    removeGestureGuideIfNeed();
                    return;
                }
                mView.initView(finalGuide, finalTipText);
                mView.setShowForSpecialPkg(info.targetName);
                // The count and time are recorded only when show reports success, so a failed show
                // does not use up one of the three allowed shows.
                if (mView.show()) {
                    recordPlayedTime(finalShowGuideTypeTime, System.currentTimeMillis());
                    recordCounts(finalShowGuideTypeCounts);
                }
            }
        };
        // Runs after 3000 ms unless the fold observer or removeGestureGuideIfNeed cancels it
        // first.
        mMainHandler.postDelayed(showGuide, 3000);
    }

    /**
     * Returns the split-screen type, the zoom-window type, or null. Each type's shown count is
     * global across packages. At 0 the guide is due, and at 3 or more it is never due. At 1 it is
     * due again once TWO_WEAK has passed since the last show, and at 2 once ONE_MONTH has passed,
     * in both cases only while the matching gesture-use counter is below 3.
     */
    private String getGuideType(OplusAppEnterInfo info) {
        long curTime = System.currentTimeMillis();
        Log.d(TAG, "getGuideType curTime = " + dateFormat(curTime));
        if (isSupportSplitScreen(info.targetName)) {
            int splitScreenGuideCounts = getCounts(SPLIT_SCREEN_GUIDE_COUNTS);
            ConfigLogger.logPackage(info.targetName, TAG, IntLineAndSizeLog.lineWithInt(
                    splitScreenGuideCounts, "getGuideType splitScreenGuideCounts = ",
                    " pkg = "));
            if (splitScreenGuideCounts == 0) {
                return SPLIT_SCREEN_GUIDE;
            } else if (splitScreenGuideCounts == 1) {
                int twoSplitDownCounts = getCounts(TWO_SPLII_DOWN_COUNTS);
                IntDebugLog.log(twoSplitDownCounts, "getGuideType "
                        + "two_split_down_counts = ", TAG);
                if (twoSplitDownCounts < 3) {
                    long lastShowTime = getPlayedTime(SPLIT_SCREEN_GUIDE_LAST_TIME);
                    Log.d(TAG, "getGuideType splitScreen_gesture_guide_last_time "
                            + "lastShowTime = " + dateFormat(lastShowTime));
                    // Example: the guide was last shown at time T, its count is 1 and 2 gesture
                    // uses are recorded. A launch at T + 1209600000 or later then returns the
                    // guide, and the gesture-use counter is reset to 0.
                    if (curTime >= lastShowTime + TWO_WEAK) {
                        clearCounts(TWO_SPLII_DOWN_COUNTS);
                        return SPLIT_SCREEN_GUIDE;
                    }
                }
            } else if (splitScreenGuideCounts == 2) {
                int twoSplitDownCounts = getCounts(TWO_SPLII_DOWN_COUNTS);
                IntDebugLog.log(twoSplitDownCounts, "getGuideType "
                        + "two_split_down_counts = ", TAG);
                if (twoSplitDownCounts < 3) {
                    long lastShowTime = getPlayedTime(SPLIT_SCREEN_GUIDE_LAST_TIME);
                    Log.d(TAG, "getGuideType splitScreen_gesture_guide_last_time "
                            + "lastShowTime = " + dateFormat(lastShowTime));
                    if (curTime >= lastShowTime + ONE_MONTH) {
                        clearCounts(TWO_SPLII_DOWN_COUNTS);
                        return SPLIT_SCREEN_GUIDE;
                    }
                }
            }
        }

        // Reached when split screen was not chosen, including for packages in both lists whose
        // split-screen guide is not yet due.
        if (isSupportZoomWindow(info.targetName)) {
            int zoomWindowGuideCounts = getCounts(ZOOM_WINDOW_GUIDE_COUNTS);
            ConfigLogger.logPackage(info.targetName, TAG, IntLineAndSizeLog.lineWithInt(
                    zoomWindowGuideCounts, "getGuideType zoomWindowGuideCounts = ", " pkg = "));
            if (zoomWindowGuideCounts == 0) {
                return ZOOM_WINDOW_GUIDE;
            } else if (zoomWindowGuideCounts == 1) {
                int dragCounts = getCounts(FOUR_DRAG_WINDOW_END_COUNTS);
                IntDebugLog.log(dragCounts, "getGuideType "
                        + "four_drag_window_end_counts = ", TAG);
                if (dragCounts < 3) {
                    long lastShowTime = getPlayedTime(ZOOM_WINDOW_GUIDE_LAST_TIME);
                    Log.d(TAG, "getGuideType zoom_window_guide_last_time "
                            + "lastShowTime = " + dateFormat(lastShowTime));
                    if (curTime >= lastShowTime + TWO_WEAK) {
                        clearCounts(FOUR_DRAG_WINDOW_END_COUNTS);
                        return ZOOM_WINDOW_GUIDE;
                    }
                }
            } else if (zoomWindowGuideCounts == 2) {
                int dragCounts = getCounts(FOUR_DRAG_WINDOW_END_COUNTS);
                IntDebugLog.log(dragCounts, "getGuideType "
                        + "four_drag_window_end_counts = ", TAG);
                if (dragCounts < 3) {
                    long lastShowTime = getPlayedTime(ZOOM_WINDOW_GUIDE_LAST_TIME);
                    Log.d(TAG, "getGuideType zoom_window_guide_last_time "
                            + "lastShowTime = " + dateFormat(lastShowTime));
                    if (curTime >= lastShowTime + ONE_MONTH) {
                        clearCounts(FOUR_DRAG_WINDOW_END_COUNTS);
                        return ZOOM_WINDOW_GUIDE;
                    }
                }
            }
        }

        // No guide is due; showGestureGuideIfNeed stops on this null.
        return null;
    }
}
