/*
 * Holds the all-apps data for the app drawer, the taskbar all-apps view and the secondary display.
 * It fills a component-keyed map in batches taken from the filtered array passed to setApps, and
 * it keeps two predicted-app lists: the current prediction and the first one stored. Updates to
 * the base store are held back while animations listed for an avoid type are running. A Handler on
 * the main looper is parked for each such type. When the weakly held AsyncTraceCallback reports
 * that an animation has ended, a delayed message is sent that calls notifyUpdate again, and that
 * call checks the animations once more. Static helpers apply progress, update-dot and
 * high-temperature state to individual icons.
 */
package com.android.launcher3.allapps;

import android.content.ComponentName;
import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.ScreenUtils;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.model.data.PromiseAppInfo;
import com.android.launcher.powersave.SuperPowerModeManager;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.card.LauncherCardUtil;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.pm.AppArchiveManager;
import com.android.launcher3.secondarydisplay.SecondaryDisplayLauncher;
import com.android.launcher3.taskbar.TaskbarSettingsConfig;
import com.android.launcher3.util.ComponentKey;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.quickstep.utils.TracePrintUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;
import kotlin.Triple;

public class OplusAllAppsStore extends AllAppsStore {
    private static final String TAG = "OplusAllAppsStore";
    /**
     * Maps an avoid type to its parked Handler. The map is created lazily in notifyUpdate, and
     * removeUpdateHandlerMessages sets it back to null once its last entry is removed.
     */
    private ConcurrentHashMap<Integer, Handler> mPendingNotifyUpdateHandlerMap;
    private final List<AppInfo> mPredictedApps = new ArrayList<>();
    /**
     * Filled only when it is empty at the time setPredictedApps stores a list, and emptied only by
     * clearOldPredictedApps, so it keeps the first prediction stored since the last clear.
     */
    private final List<AppInfo> mOldPredictedApps = new ArrayList<>();
    /**
     * LinkedHashMap keeps insertion order, so getApps returns apps in the order the batches put
     * them in.
     */
    private final HashMap<ComponentKey, AppInfo> mComponentToAppMap = new LinkedHashMap();
    /**
     * Half-open range [mBatchStart, mBatchEnd) of indexes that addOrUpdateApps copies into the
     * map. Because mBatchEnd starts at 0, no app is added before setApps has run.
     */
    private int mBatchStart = 0;
    private int mBatchEnd = 0;
    private final Context mContext;
    private AsyncTraceCallback mAsyncTraceCallback;
    private static final int MSG_NOTIFY_UPDATE = 1;

    /**
     * Holds the store through a WeakReference, so registering with
     * AllAppsAvoidUpdateDuringAnimUtil does not keep the store alive. Events that arrive after the
     * store has been collected are dropped.
     */
    public static class AsyncTraceCallback implements AllAppsAvoidUpdateDuringAnimUtil.AsyncTraceListener {
        private final WeakReference<OplusAllAppsStore> mAllAppsStore;

        public AsyncTraceCallback(OplusAllAppsStore allAppsStore) {
            this.mAllAppsStore = new WeakReference<>(allAppsStore);
        }

        @Override // com.android.launcher3.allapps.AllAppsAvoidUpdateDuringAnimUtil.AsyncTraceListener
        public void notifyAnimationStart(TracePrintUtil.Type type) {
            if (this.mAllAppsStore.get() != null) {
                OplusAllAppsStore.dispatchAnimationStart(this.mAllAppsStore.get(), type);
            }
        }

        @Override // com.android.launcher3.allapps.AllAppsAvoidUpdateDuringAnimUtil.AsyncTraceListener
        public void notifyAnimationEnd(TracePrintUtil.Type type) {
            if (this.mAllAppsStore.get() != null) {
                OplusAllAppsStore.dispatchAnimationEnd(this.mAllAppsStore.get(), type);
            }
        }
    }

    /**
     * The callback is built here, but it only receives events after registerAsyncTraceListener has
     * been called.
     */
    public OplusAllAppsStore(Context context) {
        this.mContext = context;
        this.mAsyncTraceCallback = new AsyncTraceCallback(this);
    }

    /**
     * The triple holds the avoid type, the animation types it waits on, and a delay in
     * milliseconds. A delay of zero or more reposts the deferred update. A negative delay drops
     * the parked handler, and the pending update with it. Example: the triple (2, [X], 150) and an
     * end event for X send a message after 150 ms, which calls notifyUpdate(2, X, 150).
     */
    private void handleAnimationEndForAvoidType(TracePrintUtil.Type type, Triple triple) {
        int avoidType = (Integer) triple.getFirst();
        List animTypes = (List) triple.getSecond();
        int delay = (Integer) triple.getThird();
        if (animTypes.contains(type)) {
            if (delay >= 0) {
                sendUpdateHandlerMessage(avoidType, type, delay);
                LogUtils.d(TAG, "notifyAnimationEnd avoidType:" + avoidType + " need delay " + delay + " notifyUpdate when anim type is:" + type);
                return;
            }
            removeUpdateHandlerMessages(avoidType);
            LogUtils.d(TAG, "notifyAnimationEnd avoidType:" + avoidType + ", no need delay notifyUpdate when anim type is:" + type);
        }
    }

    public static void dispatchAnimationEnd(OplusAllAppsStore oplusAllAppsStore, TracePrintUtil.Type type) {
        oplusAllAppsStore.notifyAnimationEnd(type);
    }

    public static void dispatchAnimationStart(OplusAllAppsStore oplusAllAppsStore, TracePrintUtil.Type type) {
        oplusAllAppsStore.notifyAnimationStart(type);
    }

    /**
     * Entry point the parked Handler uses to get back into the private three-argument
     * notifyUpdate.
     */
    public static void dispatchNotifyUpdate(OplusAllAppsStore oplusAllAppsStore, int avoidType, TracePrintUtil.Type type, int delay) {
        oplusAllAppsStore.notifyUpdate(avoidType, type, delay);
    }

    /**
     * True when the context is a SecondaryDisplayLauncher, or the launcher is in drawer mode, or
     * in super power mode.
     */
    private boolean isSupportAllApps() {
        return (this.mContext instanceof SecondaryDisplayLauncher) || LauncherModeManager.getInstance().isInDrawerMode() || SuperPowerModeManager.getInstance(this.mContext).isInSuperPowerMode();
    }

    /**
     * Taskbar all-apps mode needs an expanded fold screen or a tablet, and the taskbar all-apps
     * setting turned on.
     */
    private boolean isTaskbarAllMode() {
        return (ScreenUtils.isFoldScreenExpanded() || AppFeatureUtils.isTablet()) && TaskbarSettingsConfig.get(this.mContext).isTaskbarAllAppsSettingEnable();
    }

    private void notifyAnimationEnd(final TracePrintUtil.Type type) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "notifyAnimationEnd PendingNotifyUpdate type:" + type);
        }
        // Each configured triple is checked, so one animation end can repost updates for several
        // avoid types.
        AllAppsAvoidUpdateDuringAnimUtil.NEED_DELAY_UPDATE_ANIM_TYPES.forEach(triple -> handleAnimationEndForAvoidType(type, triple));
    }

    /**
     * Only logs. Whether an update is deferred is decided in notifyUpdate by asking which
     * animations are running.
     */
    private void notifyAnimationStart(TracePrintUtil.Type type) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "notifyAnimationStart PendingNotifyUpdate type: " + type);
        }
    }

    /**
     * On devices that reach this point only because the taskbar is supported, the view is
     * refreshed only while taskbar all-apps mode is on.
     */
    private void notifyUpdateIfNeeded(boolean isSupportAllApps) {
        if (isSupportAllApps || isTaskbarAllMode()) {
            notifyUpdate();
        }
    }

    /**
     * Cancels every message of the type's handler and removes the entry, so the next deferral
     * builds a fresh handler. The map is set to null once it holds no more entries.
     */
    private void removeUpdateHandlerMessages(int avoidType) {
        ConcurrentHashMap<Integer, Handler> handlerMap = this.mPendingNotifyUpdateHandlerMap;
        if (handlerMap != null && handlerMap.get(Integer.valueOf(avoidType)) != null) {
            this.mPendingNotifyUpdateHandlerMap.get(Integer.valueOf(avoidType)).removeCallbacksAndMessages(null);
            this.mPendingNotifyUpdateHandlerMap.remove(Integer.valueOf(avoidType));
        }
        ConcurrentHashMap<Integer, Handler> remainingHandlers = this.mPendingNotifyUpdateHandlerMap;
        if (remainingHandlers != null && remainingHandlers.isEmpty()) {
            this.mPendingNotifyUpdateHandlerMap = null;
        }
    }

    /**
     * Does nothing when no handler is parked for avoidType. Earlier messages are removed first, so
     * at most one message waits per type. The message carries avoidType, the animation type and
     * the delay, which handleMessage passes back unchanged.
     */
    private void sendUpdateHandlerMessage(int avoidType, TracePrintUtil.Type type, int delay) {
        ConcurrentHashMap<Integer, Handler> handlerMap = this.mPendingNotifyUpdateHandlerMap;
        if (handlerMap != null && handlerMap.get(Integer.valueOf(avoidType)) != null) {
            this.mPendingNotifyUpdateHandlerMap.get(Integer.valueOf(avoidType)).removeCallbacksAndMessages(null);
            Message message = Message.obtain();
            message.what = MSG_NOTIFY_UPDATE;
            message.arg1 = avoidType;
            message.obj = type;
            message.arg2 = delay;
            this.mPendingNotifyUpdateHandlerMap.get(Integer.valueOf(avoidType)).sendMessageDelayed(message, delay);
        }
    }

    public static void applyProgressBarToView(AppInfo appInfo, BubbleTextView bubbleTextView) {
        updateProgressBarOnView(appInfo, bubbleTextView);
    }

    public static void applyAppUpdateDotSwitch(BubbleTextView bubbleTextView) {
        updateDotSwitchOnView(bubbleTextView);
    }

    public static void applyHighTempStateToView(BubbleTextView bubbleTextView) {
        updateHighTempStateOnView(bubbleTextView);
    }

    /**
     * Compares the lists element by element by component name, runtimeStatusFlags and disabled
     * state. Identical references, including two null entries, count as equal. Example: [A with
     * flags 0] against [A' with the same component and flags 2] gives false. A non-null element
     * whose componentName is null equals only itself.
     */
    public static boolean equals(List<AppInfo> first, List<AppInfo> second) {
        ComponentName componentName;
        if (first == second) {
            return true;
        }
        if (first == null || second == null || first.size() != second.size()) {
            return false;
        }
        for (int i = 0; i < first.size(); i++) {
            AppInfo firstApp = first.get(i);
            AppInfo secondApp = second.get(i);
            if (firstApp != secondApp && (firstApp == null || secondApp == null || (componentName = firstApp.componentName) == null || !componentName.equals(secondApp.componentName) || firstApp.runtimeStatusFlags != secondApp.runtimeStatusFlags || firstApp.isDisabled() != secondApp.isDisabled())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only OplusBubbleTextView reacts to the switch; other views are left as they are.
     */
    private static void updateDotSwitchOnView(BubbleTextView bubbleTextView) {
        if (bubbleTextView instanceof OplusBubbleTextView) {
            ((OplusBubbleTextView) bubbleTextView).onAppUpdateDotSwitchChange();
        }
    }

    /**
     * Needs both an OplusBubbleTextView and an ItemInfoWithIcon tag. invalidate() makes the view
     * redraw with the new state.
     */
    private static void updateHighTempStateOnView(BubbleTextView bubbleTextView) {
        if (bubbleTextView instanceof OplusBubbleTextView) {
            Object tag = bubbleTextView.getTag();
            if (tag instanceof ItemInfoWithIcon) {
                bubbleTextView.mOPlusBtvExtV2.applyHighTempProtectedState((ItemInfoWithIcon) tag);
                bubbleTextView.invalidate();
            }
        }
    }

    /**
     * Two matching rules apply. When either side comes from the Oplus app store or is archived,
     * the icon matches by the tag's target package and user. A tag with no target component gives
     * an empty package, so nothing is applied. Otherwise the icon is updated only when its tag is
     * the very same AppInfo instance.
     */
    private static void updateProgressBarOnView(AppInfo appInfo, BubbleTextView bubbleTextView) {
        if (!(bubbleTextView.getTag() instanceof ItemInfo)) {
            return;
        }
        ItemInfo itemInfo = (ItemInfo) bubbleTextView.getTag();
        if (itemInfo != null) {
            if (itemInfo.mInstallState.isFromOplusAppStore() || appInfo.mInstallState.isFromOplusAppStore() || itemInfo.getIsArchived() || appInfo.getIsArchived()) {
                String packageName = itemInfo.getTargetComponent() == null ? "" : itemInfo.getTargetComponent().getPackageName();
                if (!TextUtils.isEmpty(packageName) && packageName.equals(appInfo.componentName.getPackageName()) && appInfo.user.equals(itemInfo.user)) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("InstallApp", TAG, String.format("[updateProgressBar] itemInfo:%s,appInfo:%s", itemInfo, appInfo));
                    }
                    if (bubbleTextView instanceof OplusBubbleTextView) {
                        // PromiseAppInfo reports its progress through level, not
                        // getProgressLevel().
                        if (appInfo instanceof PromiseAppInfo) {
                            // The visibility flag tells the extension whether the icon is
                            // currently shown.
                            bubbleTextView.mOPlusBtvExtV2.applyOplusProgressLevel(((PromiseAppInfo) appInfo).level, bubbleTextView.getVisibility() == View.VISIBLE, false);
                            return;
                        } else {
                            bubbleTextView.mOPlusBtvExtV2.applyOplusProgressLevel(appInfo.getProgressLevel(), bubbleTextView.getVisibility() == View.VISIBLE, false);
                            return;
                        }
                    }
                    // Plain BubbleTextView falls back to the base progress handling.
                    bubbleTextView.applyProgressLevel();
                    return;
                }
                return;
            }
            if (bubbleTextView.getTag() == appInfo) {
                bubbleTextView.applyProgressLevel();
            }
        }
    }

    @Override // com.android.launcher3.allapps.AllAppsStore
    public void addOrUpdateApps(List<AppInfo> apps) {
        boolean isSupportAllApps = isSupportAllApps();
        if (isSupportAllApps || FeatureOption.getSIsSupportTaskBar()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "addOrUpdateApps apps:" + (apps == null ? "null" : "size=" + apps.size()) + " mBatchStart:" + this.mBatchStart + " mBatchEnd:" + this.mBatchEnd + " calls:" + Debug.getCallers(5));
            }
            updatePredictedApps(apps);
            // The end is clamped to the list size. Example: mBatchStart 4, mBatchEnd 10 and six
            // apps put indexes 4 and 5.
            int end = Math.min(this.mBatchEnd, apps.size());
            for (int i = Math.max(0, this.mBatchStart); i < end; i++) {
                AppInfo appInfo = apps.get(i);
                this.mComponentToAppMap.put(new ComponentKey(appInfo.componentName, appInfo.user), appInfo);
            }
            notifyUpdateIfNeeded(isSupportAllApps);
            return;
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "addOrUpdateApps not support AllApps and TaskBar return.");
        }
    }

    /**
     * After clearing, the next setPredictedApps that stores a list fills this list again.
     */
    public void clearOldPredictedApps() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "clearOldPredictedApps mOldPredictedApps:" + this.mOldPredictedApps);
        }
        this.mOldPredictedApps.clear();
    }

    /**
     * Returns the whole filtered array field itself, unlike getApps, which returns only the apps
     * the batches have put into the map.
     */
    public AppInfo[] getAllApps() {
        return this.mApps;
    }

    @Override // com.android.launcher3.allapps.AllAppsStore
    public AppInfo getApp(ComponentKey componentKey) {
        return this.mComponentToAppMap.get(componentKey);
    }

    @Override // com.android.launcher3.allapps.AllAppsStore
    public AppInfo[] getApps() {
        return this.mComponentToAppMap.values().toArray(AppInfo.EMPTY_ARRAY);
    }

    public int getBatchEnd() {
        return this.mBatchEnd;
    }

    public int getBatchStart() {
        return this.mBatchStart;
    }

    /**
     * Both getters return the live lists, not copies.
     */
    public List<AppInfo> getOldPredictedApps() {
        return this.mOldPredictedApps;
    }

    public List<AppInfo> getPredictedApps() {
        return this.mPredictedApps;
    }

    /**
     * True when either list is empty, or when a predicted app has no map entry, for example
     * because it is gone or its batch has not loaded. A copy is iterated, so changes to
     * mPredictedApps during the loop do not affect it.
     */
    public boolean isNeedQueryPredictedApps() {
        if (this.mOldPredictedApps.isEmpty() || this.mPredictedApps.isEmpty()) {
            LogUtils.i(TAG, "isNeedQueryPredictedApps return true mOldPredictedApps.size = " + this.mOldPredictedApps.size() + " mPredictedApps.size = " + this.mPredictedApps.size());
            return true;
        }
        Iterator it = new ArrayList(this.mPredictedApps).iterator();
        while (it.hasNext()) {
            AppInfo appInfo = (AppInfo) it.next();
            if (getApp(new ComponentKey(appInfo.componentName, appInfo.user)) == null) {
                LogUtils.i(TAG, "Includes a non-existent app");
                return true;
            }
        }
        return false;
    }

    /**
     * First: store the list, true if it differs from either the current or the first-kept
     * prediction, or if either flag is set. Second: the flag passed to notifyUpdatePredicted,
     * which ignores showCategory.
     */
    public Pair<Boolean, Boolean> isPredictedAppsUpdate(List<AppInfo> predictedApps, boolean sortRuleChanged, boolean showCategory) {
        // The new list must equal both stored lists. Example: current [A,B], first-kept [A], new
        // [A,B]. The second comparison fails, so both flags become true even though the current
        // list matches.
        boolean unchanged = equals(this.mPredictedApps, predictedApps) && equals(this.mOldPredictedApps, predictedApps);
        return new Pair<>(Boolean.valueOf(!unchanged || sortRuleChanged || showCategory), Boolean.valueOf(!unchanged || sortRuleChanged));
    }

    @Override // com.android.launcher3.allapps.AllAppsStore
    public void notifyUpdate() {
        // A direct update uses AVOID_TYPE_UPDATE with no animation type and no delay. If it is
        // deferred, it waits for an animation-end event to post it.
        notifyUpdate(AllAppsAvoidUpdateDuringAnimUtil.AVOID_TYPE_UPDATE, TracePrintUtil.Type.NONE, 0);
    }

    @Override // com.android.launcher3.allapps.AllAppsStore
    public void notifyUpdatePredicted(boolean force) {
        // With no apps set there is nothing to lay the prediction against, so the call returns
        // early.
        AppInfo[] apps = this.mApps;
        if (apps == null || apps.length == 0) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "notifyUpdatePredicted mApps.length == 0");
                return;
            }
            return;
        }
        // Avoid type 1 covers predicted-row updates. During its animations the update goes through
        // the deferred path, and force is not passed on.
        if (LauncherCardUtil.checkDuringAnimation(AllAppsAvoidUpdateDuringAnimUtil.AVOID_UPDATE_ANIM_TYPES_MAP.get(AllAppsAvoidUpdateDuringAnimUtil.AVOID_TYPE_PREDICT))) {
            notifyUpdate(AllAppsAvoidUpdateDuringAnimUtil.AVOID_TYPE_PREDICT, TracePrintUtil.Type.NONE, 0);
        } else {
            super.notifyUpdatePredicted(force);
        }
    }

    /**
     * Outside drawer mode, nothing is done.
     */
    public void onAppHighTempStateChanged() {
        if (!LauncherModeManager.getInstance().isInDrawerMode()) {
            return;
        }
        updateAllIcons(new HighTempStateConsumer());
    }

    /**
     * Like the high-temperature refresh, this runs only in drawer mode.
     */
    public void onAppUpdateDotSwitchChange() {
        if (!LauncherModeManager.getInstance().isInDrawerMode()) {
            return;
        }
        updateAllIcons(new UpdateDotSwitchConsumer());
    }

    /**
     * Pairs with unregisterAsyncTraceListener, which passes the same callback instance so the
     * registration can be found and removed.
     */
    public void registerAsyncTraceListener() {
        AllAppsAvoidUpdateDuringAnimUtil.registerAsyncTraceListener(this.mAsyncTraceCallback);
    }

    /**
     * Only the start is reset. The next addOrUpdateApps reads from index 0 up to the old
     * mBatchEnd.
     */
    public void resetBatchLoadState() {
        if (this.mBatchStart != 0) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "resetBatchLoadState mBatchStart:" + this.mBatchStart + ", mBatchEnd:" + this.mBatchEnd);
            }
            this.mBatchStart = 0;
        }
    }

    @Override // com.android.launcher3.allapps.AllAppsStore
    public void setApps(AppInfo[] apps, int flags) {
        // Loads the full range, which also clears the map first. If filtering shrinks the array,
        // the end is clamped by the four-argument setApps.
        setApps(apps, 0, apps.length, flags);
    }

    /**
     * Stores the list only when the first flag is true. The view is told only when updateView is
     * set, and force comes from the second flag, so showCategory alone never forces the refresh.
     */
    public void setPredictedApps(List<AppInfo> predictedApps, boolean sortRuleChanged, boolean showCategory, boolean updateView) {
        Pair<Boolean, Boolean> isPredictedAppsUpdate = isPredictedAppsUpdate(predictedApps, sortRuleChanged, showCategory);
        if (isPredictedAppsUpdate.getFirst().booleanValue()) {
            this.mPredictedApps.clear();
            if (predictedApps != null) {
                this.mPredictedApps.addAll(predictedApps);
            }
            // Recorded only when empty, so later predictions do not replace the first one kept.
            if (this.mOldPredictedApps.isEmpty() && predictedApps != null) {
                this.mOldPredictedApps.addAll(predictedApps);
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "setPredictedApps,mPredictedApps.size:" + this.mPredictedApps.size() + ", updateView:" + updateView + ", caller:" + Debug.getCallers(7));
            }
            if (updateView) {
                notifyUpdatePredicted(isPredictedAppsUpdate.getSecond().booleanValue());
            }
        }
    }

    public void unregisterAsyncTraceListener() {
        AllAppsAvoidUpdateDuringAnimUtil.unregisterAsyncTraceListener(this.mAsyncTraceCallback);
    }

    /**
     * Resets the alphabetical index of every loaded app whose target package matches, so it is
     * computed again, and then tells the base store about the rename.
     */
    public void updateAppForSort(String packageName) {
        for (AppInfo appInfo : this.mComponentToAppMap.values()) {
            if (TextUtils.equals(appInfo.getTargetPackage(), packageName)) {
                appInfo.resetAlphabeticIndex();
            }
        }
        notifyPackageRename(packageName);
    }

    @Override // com.android.launcher3.allapps.AllAppsStore
    public void updateProgressBar(AppInfo appInfo) {
        updateAllIcons(new ProgressBarConsumer(appInfo, 0));
    }

    /**
     * Batched load into the store. Out-of-range bounds fall back to the whole array. Example: 20
     * apps with batchStart 25 and batchEnd 0 become the range 0 to 20.
     */
    public void setApps(AppInfo[] apps, int batchStart, int batchEnd, int flags) {
        ArrayList filteredApps = new ArrayList();
        for (AppInfo appInfo : apps) {
            String className = appInfo.componentName.getClassName();
            // An app is dropped only when its package is being recovered and its class name also
            // ends with "downloadAppClassName".
            if (!AppArchiveManager.isRecovering(appInfo.componentName.getPackageName()) || !className.endsWith("downloadAppClassName")) {
                filteredApps.add(appInfo);
            }
        }
        this.mApps = (AppInfo[]) filteredApps.toArray(AppInfo.EMPTY_ARRAY);
        if (batchStart < 0 || batchStart >= this.mApps.length) {
            batchStart = 0;
        }
        this.mBatchStart = batchStart;
        if (batchEnd <= 0 || batchEnd > this.mApps.length) {
            batchEnd = this.mApps.length;
        }
        this.mBatchEnd = batchEnd;
        this.mModelFlags = flags;
        // Only a batch starting at 0 clears the map. Later batches add to what is already there.
        if (batchStart == 0) {
            this.mComponentToAppMap.clear();
        }
        // The full array is passed in, and addOrUpdateApps picks out the batch slice itself.
        addOrUpdateApps(Arrays.asList(this.mApps));
    }

    @Override // com.android.launcher3.allapps.AllAppsStore
    public void updatePredictedApps(List<AppInfo> apps) {
        if (apps == null) {
            LogUtils.i(TAG, "list is null.");
            return;
        }
        ArrayList newApps = new ArrayList(apps);
        ArrayList predictedApps = new ArrayList(this.mPredictedApps);
        Iterator it = newApps.iterator();
        while (it.hasNext()) {
            AppInfo appInfo = (AppInfo) it.next();
            Iterator it2 = predictedApps.iterator();
            while (it2.hasNext()) {
                AppInfo predictedApp = (AppInfo) it2.next();
                if (appInfo.getTargetComponent().equals(predictedApp.getTargetComponent()) && appInfo.user.equals(predictedApp.user)) {
                    predictedApp.onAppUpdated(appInfo);
                }
            }
        }
    }

    /**
     * Routes an update through the avoid-type gate: while an animation listed for avoidType
     * runs, the update is parked in a per-type Handler instead of reaching the base class. When no
     * such animation runs, any pending message for avoidType is dropped and the base notifyUpdate runs at
     * once, so a deferred update and a direct one never both fire.
     */
    private void notifyUpdate(final int avoidType, final TracePrintUtil.Type type, final int delay) {
        // Checks whether any animation listed for this avoid type is running.
        if (LauncherCardUtil.checkDuringAnimation(AllAppsAvoidUpdateDuringAnimUtil.AVOID_UPDATE_ANIM_TYPES_MAP.get(Integer.valueOf(avoidType)))) {
            if (this.mPendingNotifyUpdateHandlerMap == null) {
                this.mPendingNotifyUpdateHandlerMap = new ConcurrentHashMap<>();
            }
            // The first deferral only parks a handler and sends no message. The update is posted
            // later by handleAnimationEndForAvoidType when an awaited animation ends.
            if (this.mPendingNotifyUpdateHandlerMap.get(Integer.valueOf(avoidType)) == null) {
                // The update is deferred until the blocking animation ends.
                Handler handler = new Handler(Executors.MAIN_EXECUTOR.getLooper()) {
                    @Override // android.os.Handler
                    public void handleMessage(Message message) {
                        int arg1 = message.arg1;
                        TracePrintUtil.Type animType = (TracePrintUtil.Type) message.obj;
                        int arg2 = message.arg2;
                        OplusAllAppsStore.dispatchNotifyUpdate(OplusAllAppsStore.this, arg1, animType, arg2);
                    }
                };
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "notifyUpdate avoidType:" + avoidType + " delay to animation end", "caller:" + Debug.getCallers(10));
                }
                this.mPendingNotifyUpdateHandlerMap.put(Integer.valueOf(avoidType), handler);
            } else {
                // A handler is already parked. If the given animation type is still running, the
                // delayed message is posted again. If not, some other listed animation is
                // blocking, so the call returns and the parked handler waits for that animation's
                // end event.
                ArrayList animTypes = new ArrayList();
                animTypes.add(type);
                if (LauncherCardUtil.checkDuringAnimation(animTypes)) {
                    sendUpdateHandlerMessage(avoidType, type, delay);
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "notifyUpdate avoidType:" + avoidType + " delay " + delay + " again, because animation:" + type + " is still running", "caller: " + Debug.getCallers(10));
                    }
                } else if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "notifyUpdate avoidType:" + avoidType + " return, because there is other animation:" + type + " is still running", "caller:" + Debug.getCallers(10));
                }
            }
            return;
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "notifyUpdate avoidType:" + avoidType + " type:" + type + ", delayTime:" + delay, "caller:" + Debug.getCallers(10));
        }
        // Dropping the parked handler before the base update stops a later deferred message from
        // repeating this update.
        removeUpdateHandlerMessages(avoidType);
        super.notifyUpdate();
    }
}
