/*
 * Collects split-screen usage statistics and reports them as named events through the tracking
 * call OplusTrack.onCommon, each with a string map whose package values are usually hashed. Two
 * shared static records carry state between calls. SplitScreenMenuOperationInfo gathers one-shot
 * menu flags until onSplitScreenMenuOperation sends and clears them. SplitScreenUsagesInfo
 * measures, in whole seconds of SystemClock.elapsedRealtime, how long each package sat in the up
 * and bottom windows. Docked-stack and minimize callbacks open and close those timing intervals,
 * and the docked stack going away sends the usage and exit events and then resets the record.
 */
package com.oplus.splitscreen.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import com.oplus.OplusTrackManager;
import com.oplus.app.OplusAppInfo;
import com.oplus.splitscreen.OplusAmEncryptionUtils;
import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.splitscreen.observer.SplitScreenFingersObserver;
import com.oplus.statistics.OplusTrack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StackDividerStatisticUtils {
    public static final String ACTION_DOCKER_EXPEND_ITEM_CLICK = "launcher_docker_expend_item_click";
    /**
     * Passed to every onCommon and setTrackEvent call in this class, together with
     * APPID_SPLIT_SCREEN_TAG.
     */
    private static final String APPLICATION_SPLIT_SCREEN_TAG = "20232001";
    /**
     * Statistics item param names
     */
    private static final String KEY_ACTION = "action";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_METHOD = "method";
    private static final String KEY_NEXT_PKG = "next_pkg";
    private static final String KEY_PKG = "pkg";
    /**
     * Same key text as KEY_NEXT_PKG, so recommend events and other events use the same field
     * names.
     */
    private static final String KEY_RECOMMEND_NEXT_PKG = "next_pkg";
    private static final String KEY_RECOMMEND_PKG = "pkg";
    private static final String KEY_PKG_NAME = "pkg_name";
    public static final String TAG = "StackDividerStatisticUtils";
    /**
     * Single shared record of menu flags, written by callers through
     * getSplitScreenMenuOperationInfo and by swapDockedStack, then read and cleared by
     * onSplitScreenMenuOperation.
     */
    private static SplitScreenMenuOperationInfo sSplitScreenMenuOperationInfo =
            new SplitScreenMenuOperationInfo();
    /**
     * Single shared timing record; onDockedStackExistsChanged starts it, the minimize, swap and
     * setAppUsageStartTimeAndPkgName calls feed it, and onSplitScreenUsagesInfo drains and resets
     * it.
     */
    private static SplitScreenUsagesInfo sSplitScreenUsagesInfo = new SplitScreenUsagesInfo();
    /**
     * Stays null until splitScreenUserSwitchInfo runs; until then updateSplitSwitchStatus only
     * logs.
     */
    private static SplitTrack sSplitTrack;
    /**
     * Event id
     */
    private static final String APPID_SPLIT_SCREEN_TAG = "20232";
    private static final String EVENT_ID_ENTER_VERTICAL_SPLIT_SCREEN =
            "enter_vertical_split_screen";
    private static final String EVENT_ID_SPLIT_SCREEN_BAR = "split_screen_bar";
    private static final String EVENT_ID_SPLIT_SCREEN_EXCHANGE_MENU =
            "split_screen_exchange_menu";
    private static final String EVENT_ID_SPLIT_SCREEN_EXIT = "split_screen_exit";
    private static final String EVENT_ID_SPLIT_SCREEN_LAUNCH = "split_screen_launch";
    private static final String EVENT_ID_SPLIT_SCREEN_MENU_OPERATION =
            "split_screen_menu_operation";
    private static final String EVENT_ID_SPLIT_SCREEN_RECOMMEND = "split_screen_recommend";
    private static final String EVENT_ID_SPLIT_SCREEN_SETTING = "split_screen_setting";
    private static final String EVENT_ID_SPLIT_SCREEN_UNDOCK_INFO =
            "split_screen_undock_info";
    private static final String EVENT_ID_SPLIT_SCREEN_USAGES_INFO =
            "split_screen_usages_info";
    private static final int EXIT_WITH_DRAGGING_SPLIT_LINE = 3;
    private static final int EXIT_WITH_ENTER_UNDOCK_APP = 4;
    private static final int EXIT_WITH_LONG_PRESS_TASK_BUTTON = 1;
    private static final int EXIT_WITH_OTHER_TYPES = 5;
    private static final int EXIT_WITH_SPLIT_SCREEN_MENU_CLOSE = 2;
    private static final int EXIT_WITH_THREE_FINGERS = 0;
    private static final String KEY_APP_SPLIT_SCREEN_SWITCHER =
            "application_split_screen_switcher";
    private static final String KEY_BOTTOM_WINDOW_USAGE = "bottom_window_usage";
    private static final String KEY_CLOSE_SPLIT_MENU = "close_split_menu";
    private static final String KEY_DRAG_SPLIT_LINE = "drag_split_line";
    private static final String KEY_EXIT_STYLE = "exit_style";
    private static final String KEY_LAUNCH_STYLE = "start_style";
    private static final String KEY_OPEN_SPLIT_MENU = "open_split_menu";
    private static final String KEY_SAVE_SPLIT_COMBINATION = "save_split_combination";
    private static final String KEY_SPLIT_WINDOW_TOTAL_DURATION =
            "split_window_total_duration";
    private static final String KEY_START_STYLE = "start_style";
    private static final String KEY_SWITCH_SPLIT_SCREEN = "switch_split_screen";
    private static final String KEY_THREE_FINGERS_SWITCHER = "three_fingers_switcher";
    private static final String KEY_UP_WINDOW_USAGE = "up_window_usage";
    private static final int LAUNCH_ILLEGAL = -1;
    private static final int LAUNCH_WITH_LONG_PRESS_TASK_BUTTON = 2;
    private static final int LAUNCH_WITH_MULTI_TASK_CARD_CLICK = 3;
    private static final int LAUNCH_WITH_SIDEBAR_DRAGGING = 4;
    private static final int LAUNCH_WITH_THREE_FINGERS = 1;
    public static final int NO_LAUNCH = 0;
    private static final int OPERATION_NO_TRIGGERED = 0;
    private static final int OPERATION_TRIGGERED = 1;
    /**
     * Same separators that getUpAppUsagesInfo and getBottomAppUsagesInfo write as literals: "##"
     * sits between package and seconds, "&&" between entries.
     */
    private static final String SPLIT_SCREEN_SEPERATE_ELE = "##";
    private static final String SPLIT_SCREEN_SEPERATE_KV = "&&";
    public static final String SPLIT_SCREEN_STATICS_TAG = "SplitScreeenStaticsUtils";
    private static final String SWITCHER_FROM_OFF_TO_ON = "1";
    private static final String SWITCHER_FROM_ON_TO_OFF = "0";
    private static final String VALUE_ACTION_APPS = "apps";
    private static final String VALUE_ACTION_BAR = "bar";
    private static final String VALUE_ACTION_FULLSCREEN = "fullscreen";
    private static final String VALUE_LOCATION_DOWN = "down";
    private static final String VALUE_LOCATION_UP = "up";
    public static final int FULL_SCREEN_LAUNCH = 1;

    /**
     * Sets exit type 8, so a later onSplitScreenExited maps it to exit style "4". It then sends an
     * undock event for the current top package with launch style 1.
     */
    public static void activityDismissingDockedStack(Context context) {
        SplitToggleHelper.getInstance().setExitType(8);
        onSplitScreenUndockInfo(context, SplitScreenUtils.getCurrentTopPackageName(context), 1);
    }

    /**
     * Package values in most events go through this hash instead of raw names;
     * onSplitScreenUndockInfo and the saved combination in onSplitScreenMenuOperation put raw
     * names instead.
     */
    public static String getPackageNameHash(String packageName) {
        return OplusAmEncryptionUtils.getPackageNameHash(packageName);
    }

    /**
     * Returns the shared instance itself, so flags set on it by callers are the ones the next
     * onSplitScreenMenuOperation reads.
     */
    public static SplitScreenMenuOperationInfo getSplitScreenMenuOperationInfo() {
        return sSplitScreenMenuOperationInfo;
    }

    public static SplitScreenUsagesInfo getSplitScreenUsagesInfo() {
        return sSplitScreenUsagesInfo;
    }

    /**
     * Starts or ends a split session. With exists true and no session started, it stamps the
     * session start (which sets the init flag) and opens an up interval for every top app in
     * windowing mode 3. With exists false and a session started, it closes both intervals,
     * computes the total, sends usage, then exit. Nothing happens in the other two cases.
     */
    public static void onDockedStackExistsChanged(Context context, boolean exists) {
        long uptimeMillis;
        if (!exists) {
            // Without a started session there is nothing to close, so neither the usage nor the
            // exit event is sent.
            if (!sSplitScreenUsagesInfo.hasInit()) {
                return;
            }
            // Despite the variable name, the value is whole seconds since boot, matching every
            // other time stored in SplitScreenUsagesInfo.
            uptimeMillis = SystemClock.elapsedRealtime() / 1000;
            sSplitScreenUsagesInfo.setUpAppUsagesInfo(uptimeMillis);
            sSplitScreenUsagesInfo.setBottomAppUsagesInfo(uptimeMillis);
            sSplitScreenUsagesInfo.setSplitWindowTotalDuration(uptimeMillis);
            // Usage must go out before the exit event, because onSplitScreenUsagesInfo resets the
            // record only after it sends.
            onSplitScreenUsagesInfo(context);
            onSplitScreenExited(context);
        } else if (!sSplitScreenUsagesInfo.hasInit()) {
            uptimeMillis = SystemClock.elapsedRealtime() / 1000;
            // This runs before the app lookup, so a null list still leaves the session marked as
            // started.
            sSplitScreenUsagesInfo.setSplitWindowStartTime(uptimeMillis);
            List<OplusAppInfo> allTopAppInfo = SplitScreenUtils.getAllTopAppInfo();
            if (allTopAppInfo == null) {
                return;
            }
            Iterator<OplusAppInfo> it = allTopAppInfo.iterator();
            while (it.hasNext()) {
                OplusAppInfo next = it.next();
                // Only apps in mode 3 are timed on the up side here. Each is added with 0 seconds,
                // but only the first start time sticks while the interval stays open, and the last
                // package becomes the one whose interval is open.
                if (next.windowingMode == 3) {
                    ApplicationInfo applicationInfo = next.appInfo;
                    if (!(applicationInfo == null || applicationInfo.packageName == null)) {
                        sSplitScreenUsagesInfo.setUpAppUsageStartTimeAndPkgName(next.appInfo.packageName, uptimeMillis);
                    }
                }
            }
        }
    }

    /**
     * Not minimized opens a bottom interval for each top app in windowing mode 4. Minimized makes
     * sure each mode-3 app has an up entry and then closes the bottom interval at the current
     * second.
     */
    public static void onDockedStackMinimizedChanged(Context context, boolean minimized) {
        long uptimeMillis;
        if (!minimized) {
            uptimeMillis = SystemClock.elapsedRealtime() / 1000;
            List<OplusAppInfo> allTopAppInfo = SplitScreenUtils.getAllTopAppInfo();
            if (allTopAppInfo == null) {
                return;
            }
            Iterator<OplusAppInfo> it = allTopAppInfo.iterator();
            while (it.hasNext()) {
                OplusAppInfo next = it.next();
                // Runs even without a started session; the bottom data is then kept until a later
                // reset.
                if (next.windowingMode == 4) {
                    ApplicationInfo applicationInfo = next.appInfo;
                    if (!(applicationInfo == null || applicationInfo.packageName == null)) {
                        sSplitScreenUsagesInfo.setBottomAppUsagesStartTimeAndPkgName(next.appInfo.packageName, uptimeMillis);
                    }
                }
            }
        } else {
            List<OplusAppInfo> allTopAppInfo2 = SplitScreenUtils.getAllTopAppInfo();
            if (allTopAppInfo2 == null) {
                return;
            }
            Iterator<OplusAppInfo> it2 = allTopAppInfo2.iterator();
            while (it2.hasNext()) {
                OplusAppInfo next2 = it2.next();
                if (next2.windowingMode == 3) {
                    ApplicationInfo applicationInfo2 = next2.appInfo;
                    if (!(applicationInfo2 == null || applicationInfo2.packageName == null)) {
                        // A mode-3 package not timed yet is added with the session start time.
                        // That time takes effect only if no up interval is open; otherwise the
                        // package just gets a 0 entry and becomes the current up package.
                        if (!SplitScreenUsagesInfo.getUpAppUsagesInfoMap(sSplitScreenUsagesInfo).containsKey(next2.appInfo.packageName)) {
                            sSplitScreenUsagesInfo.setUpAppUsageStartTimeAndPkgName(next2.appInfo.packageName, SplitScreenUsagesInfo.getSplitWindowStartTime(sSplitScreenUsagesInfo));
                        }
                    }
                }
            }
            uptimeMillis = SystemClock.elapsedRealtime() / 1000;
            // Closing only the bottom interval leaves up-side timing running while the bottom
            // window is minimized.
            sSplitScreenUsagesInfo.setBottomAppUsagesInfo(uptimeMillis);
        }
    }

    /**
     * Sends enter_vertical_split_screen with the method and both package hashes; the debug log
     * carries the raw names.
     */
    public static void onEnterForceVerticalSplit(Context context, String method, String pkg1, String pkg2) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_METHOD, method);
        map.put(KEY_PKG, getPackageNameHash(pkg1));
        map.put(KEY_NEXT_PKG, getPackageNameHash(pkg2));
        LogUtil.debugD(SPLIT_SCREEN_STATICS_TAG, "onEnterForceVerticalSplit(), eventID:enter_vertical_split_screen,pkg1=" + pkg1 + ",pkg2=" + pkg2);
        // Catching NoSuchMethodError keeps a tracking library without onCommon from crashing the
        // caller; the event is then only logged as an error. Every send in this class uses the
        // same guard.
        try {
            OplusTrack.onCommon(context, APPID_SPLIT_SCREEN_TAG, APPLICATION_SPLIT_SCREEN_TAG, "enter_vertical_split_screen", map);
        } catch (NoSuchMethodError unused) {
            Log.e(TAG, "onEnterForceVerticalSplit no method onCommon!!");
        }
    }

    /**
     * Shared sender for split_screen_bar events; the three control-bar helpers below differ only
     * in the action value they pass.
     */
    public static void onSplitScreenControlBar(Context context, String actionType, String pkg) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_ACTION, actionType);
        map.put(KEY_PKG, getPackageNameHash(pkg));
        LogUtil.debugD(SPLIT_SCREEN_STATICS_TAG, "onSplitScreenControlBar(), eventID:split_screen_bar,logMap" + map);
        try {
            OplusTrack.onCommon(context, APPID_SPLIT_SCREEN_TAG, APPLICATION_SPLIT_SCREEN_TAG, EVENT_ID_SPLIT_SCREEN_BAR, map);
        } catch (NoSuchMethodError unused) {
            Log.e(TAG, "onSplitScreenControlBar no method onCommon!!");
        }
    }

    /**
     * "allApps" becomes the action "apps"; any other action type is hashed like a package name and
     * the hash is sent as the action value.
     */
    public static void onSplitScreenControlBarAppIconClick(Context context, String actionType, String pkg) {
        if ("allApps".equals(actionType)) {
            onSplitScreenControlBar(context, VALUE_ACTION_APPS, pkg);
        } else {
            onSplitScreenControlBar(context, getPackageNameHash(actionType), pkg);
        }
    }

    public static void onSplitScreenControlBarClicked(Context context, String pkg) {
        onSplitScreenControlBar(context, VALUE_ACTION_BAR, pkg);
    }

    public static void onSplitScreenControlBarFullscreenClick(Context context, String pkg) {
        onSplitScreenControlBar(context, VALUE_ACTION_FULLSCREEN, pkg);
    }

    /**
     * Turns the exit type held by SplitToggleHelper into an exit-style string, sends
     * split_screen_exit, then sets the exit type back to 0. Example: after
     * activityDismissingDockedStack sets 8 the style is "4"; the next exit, unless the type is set
     * again, falls to default and reports "5".
     */
    public static void onSplitScreenExited(Context context) {
        String exitStyle;
        Map<String, String> map = new HashMap<>();
        // Maps the toggle helper's exit type to the reported exit style
        switch (SplitToggleHelper.getInstance().getExitType()) {
            case 1:
                exitStyle = "0";
                break;
            case 2:
                exitStyle = "1";
                break;
            case 3:
                exitStyle = "2";
                break;
            case 5:
                exitStyle = "3";
                break;
            case 8:
                exitStyle = "4";
                break;
            default:
                exitStyle = "5";
                break;
        }
        map.put(KEY_EXIT_STYLE, exitStyle);
        LogUtil.debugD(SPLIT_SCREEN_STATICS_TAG, "onSplitScreenExited(), eventID:split_screen_exit,logMap:" + map);
        try {
            OplusTrack.onCommon(context, APPID_SPLIT_SCREEN_TAG, APPLICATION_SPLIT_SCREEN_TAG, EVENT_ID_SPLIT_SCREEN_EXIT, map);
        } catch (NoSuchMethodError unused) {
            Log.e(TAG, "OplusTrack no method onCommon!!");
        }
        // Clearing after the send keeps a stale type from being reported for a later exit.
        SplitToggleHelper.getInstance().setExitType(0);
    }

    /**
     * Maps launch style 1, 2 and 3 to the same digit and 5 to "4"; any other value, for example 0
     * or 4, is sent as "-1".
     */
    public static void onSplitScreenLaunched(Context context, int launchStyle) {
        String startStyle;
        Map<String, String> map = new HashMap<>();
        if (launchStyle == 1) {
            startStyle = "1";
        } else if (launchStyle == 2) {
            startStyle = "2";
        } else if (launchStyle == 3) {
            startStyle = "3";
        } else if (launchStyle != 5) {
            startStyle = "-1";
        } else {
            startStyle = "4";
        }
        map.put(KEY_START_STYLE, startStyle);
        LogUtil.debugD(SPLIT_SCREEN_STATICS_TAG, "onSplitScreenLaunched(), eventID:split_screen_launch,logMap:" + map);
        try {
            OplusTrack.onCommon(context, APPID_SPLIT_SCREEN_TAG, APPLICATION_SPLIT_SCREEN_TAG, EVENT_ID_SPLIT_SCREEN_LAUNCH, map);
        } catch (NoSuchMethodError unused) {
            Log.e(TAG, "OplusTrack no method onCommon!!");
        }
    }

    /**
     * Reads the five menu flags and sends split_screen_menu_operation only when at least one is
     * non-zero. All flags are sent as "0" or "1", and the saved combination is added only when its
     * flag is 1. Flags are cleared only after a send, so a call with nothing set changes nothing.
     */
    public static void onSplitScreenMenuOperation(Context context) {
        int openSplitMenu = SplitScreenMenuOperationInfo.getOpenSplitMenu(sSplitScreenMenuOperationInfo);
        int closeSplitMenu = SplitScreenMenuOperationInfo.getCloseSplitMenu(sSplitScreenMenuOperationInfo);
        int switchSplitScreen = SplitScreenMenuOperationInfo.getSwitchSplitScreen(sSplitScreenMenuOperationInfo);
        int dragSplitLine = SplitScreenMenuOperationInfo.getDragSplitLine(sSplitScreenMenuOperationInfo);
        int saveSplitCombination = SplitScreenMenuOperationInfo.getSaveSplitCombination(sSplitScreenMenuOperationInfo);
        if (!(openSplitMenu == 0 && closeSplitMenu == 0 && switchSplitScreen == 0 && dragSplitLine == 0 && saveSplitCombination == 0)) {
            Map<String, String> map = new HashMap<>();
            map.put(KEY_OPEN_SPLIT_MENU, "" + openSplitMenu);
            map.put(KEY_CLOSE_SPLIT_MENU, "" + closeSplitMenu);
            map.put(KEY_SWITCH_SPLIT_SCREEN, "" + switchSplitScreen);
            map.put(KEY_DRAG_SPLIT_LINE, "" + dragSplitLine);
            if (saveSplitCombination == 1) {
                // Sent as raw "primary/secondary" package names, not hashes, e.g. "a.b/c.d".
                map.put(KEY_SAVE_SPLIT_COMBINATION,
                        SplitScreenMenuOperationInfo.getPrimaryPkg(sSplitScreenMenuOperationInfo) + "/"
                        + SplitScreenMenuOperationInfo.getSecondaryPkg(sSplitScreenMenuOperationInfo));
            }
            LogUtil.debugD(SPLIT_SCREEN_STATICS_TAG, "onSplitScreenMenuOperation(), eventID:split_screen_menu_operation,logMap" + map);
            try {
                OplusTrack.onCommon(context, APPID_SPLIT_SCREEN_TAG, APPLICATION_SPLIT_SCREEN_TAG, EVENT_ID_SPLIT_SCREEN_MENU_OPERATION, map);
            } catch (NoSuchMethodError unused) {
                Log.e(TAG, "OplusTrack no method onCommon!!");
            }
            SplitScreenMenuOperationInfo.resetStatus(sSplitScreenMenuOperationInfo);
        }
    }

    /**
     * Both packages are hashed; the keys are the same pkg and next_pkg names used by the
     * vertical-split event.
     */
    public static void onSplitScreenRecommend(Context context, String pkg1, String pkg2) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_RECOMMEND_PKG, getPackageNameHash(pkg1));
        map.put(KEY_RECOMMEND_NEXT_PKG, getPackageNameHash(pkg2));
        LogUtil.debugD(SPLIT_SCREEN_STATICS_TAG, "onSplitScreenRecommend(), eventID:split_screen_recommend,logMap" + map);
        try {
            OplusTrack.onCommon(context, APPID_SPLIT_SCREEN_TAG, APPLICATION_SPLIT_SCREEN_TAG, EVENT_ID_SPLIT_SCREEN_RECOMMEND, map);
        } catch (NoSuchMethodError unused) {
            Log.e(TAG, "onSplitScreenRecommend no method onCommon!!");
        }
    }

    /**
     * The launch style is sent as its plain decimal text and the package name unhashed; a null
     * name is put into the map as is.
     */
    public static void onSplitScreenUndockInfo(Context context, String pkgName, int launchStyle) {
        Map<String, String> map = new HashMap<>();
        String startStyle = "" + launchStyle;
        map.put(KEY_PKG_NAME, pkgName);
        map.put(KEY_LAUNCH_STYLE, startStyle);
        LogUtil.debugD(SPLIT_SCREEN_STATICS_TAG, "onSplitScreenUndockInfo(), eventID:split_screen_undock_info,logMap" + map);
        try {
            OplusTrack.onCommon(context, APPID_SPLIT_SCREEN_TAG, APPLICATION_SPLIT_SCREEN_TAG, EVENT_ID_SPLIT_SCREEN_UNDOCK_INFO, map);
        } catch (NoSuchMethodError unused) {
            Log.e(TAG, "OplusTrack no method onCommon!!");
        }
    }

    /**
     * A null task or a task without top activity info gives a null package name to
     * onSplitScreenUndockInfo.
     */
    public static void onSplitScreenUndockInfoWithTask(Context context, ActivityManager.RunningTaskInfo topRunningTask, int launchStyle) {
        ActivityInfo activityInfo;
        if (topRunningTask != null) {
            activityInfo = topRunningTask.topActivityInfo;
        } else {
            activityInfo = null;
        }
        onSplitScreenUndockInfo(context, activityInfo != null ? activityInfo.packageName : null, launchStyle);
    }

    /**
     * Builds the usage strings and sends split_screen_usages_info when any of total duration, up
     * usage or bottom usage is non-empty, then resets the record. Example: up map {a=12, b=0},
     * bottom empty, total 30 sends up "a##12", bottom "" and duration "30". When nothing is sent
     * the record, including its init flag, stays as it was.
     */
    public static void onSplitScreenUsagesInfo(Context context) {
        Map<String, String> map = new HashMap<>();
        String upAppUsagesInfo = sSplitScreenUsagesInfo.getUpAppUsagesInfo();
        String bottomAppUsagesInfo = sSplitScreenUsagesInfo.getBottomAppUsagesInfo();
        long splitWindowTotalDuration = SplitScreenUsagesInfo.getSplitWindowTotalDuration(sSplitScreenUsagesInfo);
        if (splitWindowTotalDuration != 0 || !upAppUsagesInfo.equals("") || !bottomAppUsagesInfo.equals("")) {
            map.put(KEY_UP_WINDOW_USAGE, upAppUsagesInfo);
            map.put(KEY_BOTTOM_WINDOW_USAGE, bottomAppUsagesInfo);
            map.put(KEY_SPLIT_WINDOW_TOTAL_DURATION, splitWindowTotalDuration + "");
            LogUtil.debugD(SPLIT_SCREEN_STATICS_TAG, "onSplitScreenUsagesInfo(), eventID:split_screen_usages_info,logMap" + map);
            try {
                OplusTrack.onCommon(context, APPID_SPLIT_SCREEN_TAG, APPLICATION_SPLIT_SCREEN_TAG, EVENT_ID_SPLIT_SCREEN_USAGES_INFO, map);
            } catch (NoSuchMethodError unused) {
                Log.e(TAG, "OplusTrack no method onCommon!!");
            }
            // Clearing also drops the init flag, so the next docked-stack-exists call starts a
            // fresh session.
            SplitScreenUsagesInfo.reset(sSplitScreenUsagesInfo);
        }
    }

    /**
     * Lets callers open an up or bottom interval for a given package at the current second; the
     * rule that an already open interval keeps its start time still applies.
     */
    public static void setAppUsageStartTimeAndPkgName(boolean isBottom, String pkg) {
        long elapsedRealtime = SystemClock.elapsedRealtime() / 1000;
        if (isBottom) {
            sSplitScreenUsagesInfo.setBottomAppUsagesStartTimeAndPkgName(pkg, elapsedRealtime);
        } else {
            sSplitScreenUsagesInfo.setUpAppUsageStartTimeAndPkgName(pkg, elapsedRealtime);
        }
    }

    /**
     * Starts a new HandlerThread on each call and hands its looper to the track manager. The
     * SplitTrack is created and given the current setting event before it is added as a listener,
     * so the listener already holds an event when it is registered.
     */
    public static void splitScreenUserSwitchInfo(Context context) {
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        OplusTrackManager instance = OplusTrackManager.getInstance(context, new Handler(handlerThread.getLooper()));
        sSplitTrack = new SplitTrack();
        updateSplitSwitchStatus();
        instance.addTrackListener(sSplitTrack);
    }

    /**
     * Marks the switch flag, closes both intervals at the same second, then reopens them with the
     * packages swapped. Time after the swap is added to each package's entry on the side it now
     * sits.
     */
    public static void swapDockedStack(Context context) {
        sSplitScreenMenuOperationInfo.setSwitchSplitScreenTriggered();
        long elapsedRealtime = SystemClock.elapsedRealtime() / 1000;
        sSplitScreenUsagesInfo.setUpAppUsagesInfo(elapsedRealtime);
        sSplitScreenUsagesInfo.setBottomAppUsagesInfo(elapsedRealtime);
        // The up package name is saved first because the next call overwrites it with the bottom
        // package.
        String upUsagePkgName = SplitScreenUsagesInfo.getUpUsagePkgName(sSplitScreenUsagesInfo);
        sSplitScreenUsagesInfo.setUpAppUsageStartTimeAndPkgName(SplitScreenUsagesInfo.getBottomUsagePkgName(sSplitScreenUsagesInfo), elapsedRealtime);
        sSplitScreenUsagesInfo.setBottomAppUsagesStartTimeAndPkgName(upUsagePkgName, elapsedRealtime);
    }

    /**
     * Reads the three-finger setting and stores it as "1" or "0" in a map under the
     * split_screen_setting key. That map becomes the track event only once sSplitTrack exists; the
     * log line is written either way.
     */
    public static void updateSplitSwitchStatus() {
        boolean isSplitScreenFingersEnabled = SplitScreenFingersObserver.getInstance().isSplitScreenFingersEnabled();
        Map<String, String> map = new HashMap<>();
        map.put(EVENT_ID_SPLIT_SCREEN_SETTING, isSplitScreenFingersEnabled ? "1" : "0");
        SplitTrack splitTrack = sSplitTrack;
        if (splitTrack != null) {
            splitTrack.setTrackEvent(APPID_SPLIT_SCREEN_TAG, APPLICATION_SPLIT_SCREEN_TAG, "split_screen_setting", map);
        }
        LogUtil.debugD(SPLIT_SCREEN_STATICS_TAG, "updateSplitSwitchStatus(), eventID:split_screen_setting logMap:" + map);
    }

    /**
     * Location 0 maps to "up" and 1 to "down"; any other value is sent as an empty string.
     */
    public static void onSplitScreenExchangeMenu(Context context, String topPackageName, String bottomPackageName, int location) {
        String location2 = "";
        if (location == 0) {
            location2 = VALUE_LOCATION_UP;
        } else if (location == 1) {
            location2 = VALUE_LOCATION_DOWN;
        }
        Map<String, String> map = new HashMap<>();
        map.put(KEY_PKG, getPackageNameHash(topPackageName));
        map.put(KEY_NEXT_PKG, getPackageNameHash(bottomPackageName));
        map.put(KEY_LOCATION, location2);
        LogUtil.debugD(SPLIT_SCREEN_STATICS_TAG, "onSplitScreenExchangeMenu(), eventID:split_screen_exchange_menu,logMap" + map);
        try {
            OplusTrack.onCommon(context, APPID_SPLIT_SCREEN_TAG, APPLICATION_SPLIT_SCREEN_TAG, EVENT_ID_SPLIT_SCREEN_EXCHANGE_MENU, map);
        } catch (NoSuchMethodError unused) {
            Log.e(TAG, "onSplitScreenExchangeMenu no method onCommon!!");
        }
    }

    /**
     * One-shot flags, each 0 or 1, for menu actions since the last sent menu event. The static
     * getters take the instance as an argument and are read by onSplitScreenMenuOperation.
     */
    public static class SplitScreenMenuOperationInfo {
        private int mCloseSplitMenu;
        private int mDragSplitLine;
        private int mOpenSplitMenu;
        private String mPrimaryPkg;
        private String mSecondaryPkg;
        private int mSaveSplitCombination;
        private int mSwitchSplitScreen;

        public SplitScreenMenuOperationInfo() {
            this.mOpenSplitMenu = 0;
            this.mCloseSplitMenu = 0;
            this.mSwitchSplitScreen = 0;
            this.mDragSplitLine = 0;
            this.mSaveSplitCombination = 0;
        }

        public static int getCloseSplitMenu(SplitScreenMenuOperationInfo splitScreenMenuOperationInfo) {
            return splitScreenMenuOperationInfo.mCloseSplitMenu;
        }

        public static int getDragSplitLine(SplitScreenMenuOperationInfo splitScreenMenuOperationInfo) {
            return splitScreenMenuOperationInfo.mDragSplitLine;
        }

        public static int getOpenSplitMenu(SplitScreenMenuOperationInfo splitScreenMenuOperationInfo) {
            return splitScreenMenuOperationInfo.mOpenSplitMenu;
        }

        public static String getPrimaryPkg(SplitScreenMenuOperationInfo splitScreenMenuOperationInfo) {
            return splitScreenMenuOperationInfo.mPrimaryPkg;
        }

        public static int getSaveSplitCombination(SplitScreenMenuOperationInfo splitScreenMenuOperationInfo) {
            return splitScreenMenuOperationInfo.mSaveSplitCombination;
        }

        public static String getSecondaryPkg(SplitScreenMenuOperationInfo splitScreenMenuOperationInfo) {
            return splitScreenMenuOperationInfo.mSecondaryPkg;
        }

        public static int getSwitchSplitScreen(SplitScreenMenuOperationInfo splitScreenMenuOperationInfo) {
            return splitScreenMenuOperationInfo.mSwitchSplitScreen;
        }

        /**
         * Clears only the five flags; the package names stay, but they are read only when the save
         * flag is 1, and that flag is set only together with them.
         */
        public static void resetStatus(SplitScreenMenuOperationInfo splitScreenMenuOperationInfo) {
            splitScreenMenuOperationInfo.initStatus();
        }

        private void initStatus() {
            this.mOpenSplitMenu = 0;
            this.mCloseSplitMenu = 0;
            this.mSwitchSplitScreen = 0;
            this.mDragSplitLine = 0;
            this.mSaveSplitCombination = 0;
        }

        public void setCloseSplitMenuTriggered() {
            this.mCloseSplitMenu = 1;
        }

        public void setDragSplitLineTriggered() {
            this.mDragSplitLine = 1;
        }

        public void setOpenSplitMenuTriggered() {
            this.mOpenSplitMenu = 1;
        }

        /**
         * Calling again before a send replaces the pair, so only the last saved combination is
         * reported.
         */
        public void setSaveSplitCombination(String primaryPkg, String secondaryPkg) {
            this.mSaveSplitCombination = 1;
            this.mPrimaryPkg = primaryPkg;
            this.mSecondaryPkg = secondaryPkg;
        }

        public void setSwitchSplitScreenTriggered() {
            this.mSwitchSplitScreen = 1;
        }
    }

    /**
     * Per-session timing in whole seconds since boot. Each side has a package-to-seconds map, the
     * package whose interval is open, and that interval's start time, where 0 means no interval is
     * open. The session start, total duration and init flag cover the whole split.
     */
    public static class SplitScreenUsagesInfo {
        /**
         * Accumulated bottom-window seconds per package; entries under 1 second are left out of
         * the reported string.
         */
        private Map<String, Long> mBottomAppUsagesInfoMap = new HashMap<>();
        private String mBottomUsagePkgName = "";
        private long mBottomUsageStartTime = 0;
        /**
         * Set by setSplitWindowStartTime and cleared by clear; onDockedStackExistsChanged uses it
         * to decide whether to start or end a session.
         */
        private boolean mInit = false;
        private long mSplitWindowStartTime = 0;
        private long mSplitWindowTotalDuration = 0;
        private Map<String, Long> mUpAppUsagesInfoMap = new HashMap<>();
        private String mUpAppUsagePkgName = "";
        private long mUpAppUsageStartTime = 0;

        public static String getBottomUsagePkgName(SplitScreenUsagesInfo splitScreenUsagesInfo) {
            return splitScreenUsagesInfo.mBottomUsagePkgName;
        }

        public static long getSplitWindowStartTime(SplitScreenUsagesInfo splitScreenUsagesInfo) {
            return splitScreenUsagesInfo.mSplitWindowStartTime;
        }

        public static long getSplitWindowTotalDuration(SplitScreenUsagesInfo splitScreenUsagesInfo) {
            return splitScreenUsagesInfo.mSplitWindowTotalDuration;
        }

        /**
         * Puts every field back to its initial value, including both maps and the init flag, so
         * the next session starts from empty maps.
         */
        private void clear() {
            this.mInit = false;
            this.mUpAppUsagesInfoMap.clear();
            this.mBottomAppUsagesInfoMap.clear();
            this.mSplitWindowTotalDuration = 0;
            this.mSplitWindowStartTime = 0;
            this.mUpAppUsageStartTime = 0;
            this.mBottomUsageStartTime = 0;
            this.mUpAppUsagePkgName = "";
            this.mBottomUsagePkgName = "";
        }

        public static String getUpUsagePkgName(SplitScreenUsagesInfo splitScreenUsagesInfo) {
            return splitScreenUsagesInfo.mUpAppUsagePkgName;
        }

        /**
         * Returns the live map, not a copy; onDockedStackMinimizedChanged only reads it with
         * containsKey.
         */
        public static Map getUpAppUsagesInfoMap(SplitScreenUsagesInfo splitScreenUsagesInfo) {
            return splitScreenUsagesInfo.mUpAppUsagesInfoMap;
        }

        public static void reset(SplitScreenUsagesInfo splitScreenUsagesInfo) {
            splitScreenUsagesInfo.clear();
        }

        // Entries are "pkg##seconds", joined by "&&"; the trailing separator is cut off.
        public String getBottomAppUsagesInfo() {
            // String concatenation in a loop builds the result. The order of entries follows
            // HashMap iteration and is not fixed.
            String result = "";
            for (Map.Entry<String, Long> entry : this.mBottomAppUsagesInfoMap.entrySet()) {
                long longValue = entry.getValue().longValue();
                if (longValue >= 1) {
                    result = result + entry.getKey() + "##" + longValue + "&&";
                }
            }
            // Removes the final "&&" (two characters); with no entry of at least 1 second the
            // result is the empty string.
            return result.length() > 0 ? result.substring(0, result.length() - 2) : result;
        }

        public String getUpAppUsagesInfo() {
            String result = "";
            for (Map.Entry<String, Long> entry : this.mUpAppUsagesInfoMap.entrySet()) {
                long longValue = entry.getValue().longValue();
                if (longValue >= 1) {
                    result = result + entry.getKey() + "##" + longValue + "&&";
                }
            }
            return result.length() > 0 ? result.substring(0, result.length() - 2) : result;
        }

        public boolean hasInit() {
            return this.mInit;
        }

        /**
         * Closes the open bottom interval by adding the elapsed seconds to the current package and
         * marking the interval closed. Example: stored 20, start 100, now 130 gives 50. Without an
         * open interval or a map entry for the current package, nothing changes.
         */
        public void setBottomAppUsagesInfo(long curSeconds) {
            if (this.mBottomUsageStartTime != 0 && this.mBottomAppUsagesInfoMap.containsKey(this.mBottomUsagePkgName)) {
                Map<String, Long> map = this.mBottomAppUsagesInfoMap;
                String bottomPkgName = this.mBottomUsagePkgName;
                map.put(bottomPkgName, Long.valueOf(this.mBottomAppUsagesInfoMap.get(bottomPkgName).longValue() + curSeconds - this.mBottomUsageStartTime));
                this.mBottomUsageStartTime = 0;
            }
        }

        public void setBottomAppUsagesStartTimeAndPkgName(String pkgName, long curSecond) {
            // The start time is taken only when no bottom interval is open. A package added while
            // an interval is open is registered with 0 but starts no timing of its own until an
            // interval is opened again.
            if (this.mBottomUsageStartTime == 0) {
                this.mBottomUsageStartTime = curSecond;
            }
            if (!this.mBottomAppUsagesInfoMap.containsKey(pkgName)) {
                this.mBottomAppUsagesInfoMap.put(pkgName, 0L);
            }
            // The current package is replaced even when the start time is kept, so a later close
            // credits the whole open interval to this package.
            this.mBottomUsagePkgName = pkgName;
        }

        /**
         * Besides the start second, this also marks the session as started.
         */
        public void setSplitWindowStartTime(long curSecond) {
            this.mInit = true;
            this.mSplitWindowStartTime = curSecond;
        }

        /**
         * Example: start 1000 and now 1300 give 300. With no start recorded the previous total,
         * normally 0, is kept.
         */
        public void setSplitWindowTotalDuration(long curSecond) {
            if (this.mSplitWindowStartTime != 0) {
                this.mSplitWindowTotalDuration = curSecond - this.mSplitWindowStartTime;
            }
        }

        /**
         * Adds the package with 0 seconds if new, then makes it the current up package.
         */
        public void setUpAppUsageStartTimeAndPkgName(String pkgName, long curSecond) {
            // Same rule as the bottom side: the start time is set only when no up interval is
            // open.
            if (this.mUpAppUsageStartTime == 0) {
                this.mUpAppUsageStartTime = curSecond;
            }
            if (!this.mUpAppUsagesInfoMap.containsKey(pkgName)) {
                this.mUpAppUsagesInfoMap.put(pkgName, 0L);
            }
            this.mUpAppUsagePkgName = pkgName;
        }

        /**
         * Mirror of setBottomAppUsagesInfo for the up side. Zeroing the start time afterwards
         * keeps a second close at a later second from counting the same interval twice.
         */
        public void setUpAppUsagesInfo(long curSeconds) {
            if (this.mUpAppUsageStartTime != 0 && this.mUpAppUsagesInfoMap.containsKey(this.mUpAppUsagePkgName)) {
                Map<String, Long> map = this.mUpAppUsagesInfoMap;
                String upPkgName = this.mUpAppUsagePkgName;
                map.put(upPkgName, Long.valueOf(this.mUpAppUsagesInfoMap.get(upPkgName).longValue() + curSeconds - this.mUpAppUsageStartTime));
                this.mUpAppUsageStartTime = 0;
            }
        }
    }
}
