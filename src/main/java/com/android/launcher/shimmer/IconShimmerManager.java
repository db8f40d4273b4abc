/*
 * Tracks which newly installed apps should play a shimmer on their launcher icon, and drives that
 * shimmer through messages that a single worker handler processes one at a time. Install and
 * uninstall messages update mNeedShimmerAppMap and save its package names to preferences.
 * Workspace and drawer bind messages register matching icon views in mPendingShimmerEntry, keyed
 * by view identity. A registered view that is showing gets a delayed start message, and starting
 * marks the package as shimmering. The drawable's finish listener posts MSG_SHIMMER_FINISH back to
 * the handler, which removes the package, saves the set again and reports the shimmer to
 * statistics. The constructor queues MSG_LOAD_CACHED_DATA first, so cached packages are restored
 * before any later message on the same handler runs.
 */
package com.android.launcher.shimmer;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.ErrorAndDebugLog;

import com.android.common.LauncherApplication;
import com.android.common.config.Constants;
import com.android.common.config.ExceptionLogHelper;
import com.android.common.util.CallerLogUtils;
import com.android.common.util.PackageCompatUtils;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.Utilities;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.statistics.AppIconShortcutStatisticsManager;
import com.oplus.dispatch.OCDHandler;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class IconShimmerManager {

    /**
     * Message codes routed by WorkerHandler.handleMessage; checkToShimmer and clearCheckShimmer
     * also use them to remove queued messages of one code.
     */
    public static final int MSG_APP_INSTALLED = 2;
    public static final int MSG_APP_UNINSTALL = 3;
    public static final int MSG_CLEAR_SHIMMER = 13;
    public static final int MSG_DRAWER_BIND_DATA = 5;
    public static final int MSG_DRAWER_CHECK_CUR_PAGE = 11;
    public static final int MSG_HIDDEN_APP_FOLD_OPEN = 6;
    public static final int MSG_LOAD_CACHED_DATA = 1;
    public static final int MSG_SHIMMER_FINISH = 10;
    public static final int MSG_SHIMMER_LAST_INSTALL_ON_CURRENT_PAGE = 8;
    public static final int MSG_SHIMMER_VIEW_SHOW_ANIMATOR_END = 7;
    public static final int MSG_SYSTEM_CLONE_SHIMMER = 12;
    public static final int MSG_TARGET_VIEW_START_SHIMMER = 9;
    public static final int MSG_WORK_SPACE_BIND_DATA = 4;
    public static final long TIME_DELAY_FOLD_OPEN = 700L;
    /**
     * Preference key for the string set of package names still waiting to shimmer.
     */
    private static final String KEY_NEED_SHIMMER_PACKAGES
            = "KEY_NEED_SHIMMER_PACKAGES";
    private static final int SHIMMER_ANGLE = 45;
    private static final String TAG = "IconShimmerManager";
    /**
     * Wait between a pending icon being seen on screen and its start message; also the default
     * delay of checkToShimmer.
     */
    private static final long TIME_DELAY_ICON_EXPOSE_TIME = 800L;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile IconShimmerManager sInstance;
    /**
     * Package name to status; a key's presence means that package still needs to shimmer, and the
     * key set is what gets persisted.
     */
    private Map<String, ShimmerStatus> mNeedShimmerAppMap = new ArrayMap<>();
    /**
     * Pending view entries keyed by the identity that wrapperData stores on the view, so
     * removeShimmerViewIfHas can find an entry from the view alone; binding a view again
     * overwrites its entry.
     */
    private SparseArray<ShimmerViewEntry> mPendingShimmerEntry = new SparseArray<>();
    /**
     * Set once and never reset, so the settings check for the clone shimmer runs at most once per
     * manager instance.
     */
    private boolean mIsSystemCloneShimmmerShowed;
    private Context mContext;
    /**
     * Newest install; drawer binding and handleEnterDrawer shimmer only this package.
     */
    private String mLastInstalledPackageName;
    private PackageManager mPackageManager;
    /**
     * One shared factory passed to every startShimmer call; each call builds a new drawable for
     * the view it receives.
     */
    private Function<IShimmerView, ShimmerDrawable>
            mShimmerDrawableSupplier = view -> createShimmerDrawableSupplier(view);
    private Handler mWorkerHandler;

    private IconShimmerManager() {
        mContext = LauncherApplication.getAppContext();
        mPackageManager = mContext.getPackageManager();
        mWorkerHandler = new WorkerHandler("IconShimmer", this);
        // Queued before any caller can post, so restored packages are in the map when bind
        // messages arrive.
        mWorkerHandler.sendEmptyMessage(MSG_LOAD_CACHED_DATA);
    }

    // Persists the packages still waiting to shimmer so they survive a restart.
    private void cachedDataOnWorkerThread() {
        // Removing the key, rather than saving an empty set, makes the next load find nothing and
        // skip the restore.
        if (mNeedShimmerAppMap.isEmpty()) {
            Utilities.getPrefs(mContext).edit().remove(KEY_NEED_SHIMMER_PACKAGES).apply();
        } else {
            Utilities.getPrefs(mContext).edit().
                    putStringSet(KEY_NEED_SHIMMER_PACKAGES, mNeedShimmerAppMap.keySet()).apply();
        }
    }

    /**
     * Drops the view's pending entry. If the package was mid-shimmer, it is treated as finished
     * and removed from the map. A package that is still pending keeps its map entry, so the icon
     * can be registered again on a later bind.
     */
    private void clearShimmerViewDataIfHas(IShimmerView iShimmerView) {
        ShimmerViewEntry shimmerViewEntry = removeShimmerViewIfHas(iShimmerView);
        if (shimmerViewEntry == null) {
            return;
        }
        ShimmerStatus shimmerStatus = mNeedShimmerAppMap.get(shimmerViewEntry.mPackageName);
        boolean isShimmerTarget = shimmerStatus != null
                && shimmerStatus.mStatus == ShimmerStatus.STATUS_SHIMMERING;
        final IShimmerView sr = shimmerViewEntry.mWeakRef.get();
        // A collected view returns here before the finish step, so a shimmering package stays in
        // the map.
        if (sr == null) {
            return;
        }
        if (isShimmerTarget) {
            handleShimmerFinished(shimmerViewEntry);
        }
        sr.clearShimmerData();
    }

    /**
     * Builds a 45 degree shimmer whose finish listener goes through postShimmerFinished to
     * onShimmerFinished, so finish handling is moved onto the worker handler.
     */
    private ShimmerDrawable<IShimmerView> createShimmerDrawableSupplier(IShimmerView view) {
        return new ShimmerDrawable.Builder<>(view).setAngle(SHIMMER_ANGLE)
                .setFinishListener(new ShimmerDrawable.ShimmerFinishListener() {
                    public void onShimmerFinished(IShimmerView associateView) {
                        postShimmerFinished(IconShimmerManager.this, associateView);
                    }
                }).build();
    }

    public static void postShimmerFinished(IconShimmerManager manager, IShimmerView view) {
        manager.onShimmerFinished(view);
    }

    /**
     * Orders by install time, oldest first: install times 1000 and 2000 give a negative result.
     */
    public static int compareInstallTime(ShimmerViewEntry entry, ShimmerViewEntry otherEntry) {
        return Long.compare(entry.mInstallTime, otherEntry.mInstallTime);
    }

    public static void clearShimmerViewFromWorker(IconShimmerManager manager, IShimmerView view) {
        manager.clearShimmerViewDataIfHas(view);
    }

    public static void dispatchAppInstalled(IconShimmerManager manager, Message message) {
        manager.handleAppInstalled(message);
    }

    public static IconShimmerManager getInstance() {
        if (sInstance == null) {
            synchronized (IconShimmerManager.class) {
                if (sInstance == null) {
                    sInstance = new IconShimmerManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null when the item or its target component is missing; callers treat a null or empty
     * name as "no package".
     */
    private String getPackageName(ItemInfoWithIcon itemInfo) {
        String packageName = null;
        if (itemInfo != null) {
            ComponentName componentName = itemInfo.getTargetComponent();
            if (componentName != null) {
                packageName = componentName.getPackageName();
            }
        }
        return packageName;
    }

    public static void dispatchAppUninstall(IconShimmerManager manager, Message message) {
        manager.handleAppUninstall(message);
    }

    // Only apps installed through the market get the shimmer hint.
    private void handleAppInstalled(Message message) {
        try {
            Object obj = message.obj;
            if (!(obj instanceof String)) {
                return;
            }
            String installedPackageName = (String) obj;
            // Both package manager calls throw for a package that is not installed, and the catch
            // below only logs it.
            if (TextUtils.equals(mPackageManager.getInstallerPackageName(installedPackageName),
                    PackageCompatUtils.getMarketPackage())) {
                PackageInfo packageInfo = mPackageManager.getPackageInfo(installedPackageName, 0);
                if (packageInfo != null) {
                    // put replaces any earlier status, so a reinstall goes back to pending with
                    // the new firstInstallTime.
                    mNeedShimmerAppMap.put(installedPackageName, new ShimmerStatus(packageInfo.firstInstallTime));
                    // The latest install becomes the only package the drawer path will shimmer.
                    mLastInstalledPackageName = installedPackageName;
                    cachedDataOnWorkerThread();
                }
            }
        } catch (Exception e) {
            ErrorAndDebugLog.logError("handleAppInstalled:", TAG, e);
        }
    }

    /**
     * Removes the package from the shimmer set. Its view entries stay unless the set is now empty,
     * and startShimmerTargetView ignores any leftover entry because its package has no status.
     */
    private void handleAppUninstall(Message message) {
        String packageName = (String) message.obj;
        mNeedShimmerAppMap.remove(packageName);
        if (mNeedShimmerAppMap.isEmpty()) {
            mPendingShimmerEntry.clear();
        }
        cachedDataOnWorkerThread();
    }

    private void handleDrawerBindData(Message message) {
        handleShimmerViewBindData(message, true);
    }

    /**
     * Looks for a showing view of the last installed package that is still in the map and starts
     * it at once, without the expose delay. Only the first match in SparseArray order is used.
     */
    private void handleEnterDrawer() {
        if (hasAppNeedToShimmer() && mPendingShimmerEntry.size() > 0) {
            ShimmerViewEntry needShimmerEntry = null;
            int i = 0;
            while (true) {
                if (i >= mPendingShimmerEntry.size()) {
                    break;
                }
                ShimmerViewEntry entry = mPendingShimmerEntry.valueAt(i);
                if (entry != null) {
                    IShimmerView shimmerView = entry.mWeakRef.get();
                    if (shimmerView != null && shimmerView.isShimmerViewShowingNow() && mNeedShimmerAppMap.containsKey(entry.mPackageName) && TextUtils.equals(entry.mPackageName, mLastInstalledPackageName)) {
                        needShimmerEntry = entry;
                        break;
                    }
                }
                i++;
            }
            if (null != needShimmerEntry) {
                startShimmerTargetView(needShimmerEntry);
            }
        }
    }

    private void handleHiddenAppFoldOpen() {
        if (hasAppNeedToShimmer()) {
            handleStartShimmerForLastInstallOnCurPage();
        }
    }

    /**
     * Rebuilds the map from the saved set using each package's firstInstallTime and picks the
     * newest as mLastInstalledPackageName. For example, installs at 100 and 300 leave the package
     * installed at 300 as the last one. Restored statuses start as pending, so a shimmer cut short
     * before finishing can play again.
     */
    private void handleLoadDataFromCached() {
        Set<String> set = Utilities.getPrefs(mContext).getStringSet(KEY_NEED_SHIMMER_PACKAGES, null);
        if (set != null && !set.isEmpty()) {
            try {
                // Starts below any real install time, so the first found package always becomes
                // the newest.
                long lastInstallTime = -1;
                for (String packageName : set) {
                    PackageInfo packageInfo = mPackageManager.getPackageInfo(packageName, 0);
                    if (packageInfo != null) {
                        mNeedShimmerAppMap.put(packageName, new ShimmerStatus(packageInfo.firstInstallTime));
                        long currInstallTime = packageInfo.firstInstallTime;
                        if (currInstallTime > lastInstallTime) {
                            lastInstallTime = currInstallTime;
                            mLastInstalledPackageName = packageName;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                ExceptionLogHelper.logError("handleLoadDataFromCached: ", e, TAG);
            }
        }
    }

    /**
     * Shared finish step. It does not touch this entry in mPendingShimmerEntry; callers remove the
     * entry first through removeShimmerViewIfHas. It clears all entries when no package is left,
     * saves the set and reports the package to statistics.
     */
    private void handleShimmerFinished(ShimmerViewEntry entry) {
        StringBuilder stringBuilder = new StringBuilder("shimmer finished --> ");
        CallerLogUtils.appendAndLog(entry.mPackageName, TAG, stringBuilder);
        mNeedShimmerAppMap.remove(entry.mPackageName);
        if (mNeedShimmerAppMap.isEmpty()) {
            mPendingShimmerEntry.clear();
        }
        cachedDataOnWorkerThread();
        AppIconShortcutStatisticsManager.getInstance().statsIconShimmer(entry.mPackageName);
    }

    // Shows the system clone shimmer once per user; the setting records that it was shown.
    private void handleShimmerForSystemClone(Message message) {
        // The flag is set before the settings check, so later messages return here even if the
        // setting already says shown or the object is not a text view.
        if (!mIsSystemCloneShimmmerShowed) {
            mIsSystemCloneShimmmerShowed = true;
            ContentResolver contentResolver = mContext.getContentResolver();
            String key = "systemclone_icon_shimmer";
            // The setting defaults to 0, which means not shown yet; 1 is written below.
            if (Settings.System.getIntForUser(contentResolver, key, 0, mContext.getUserId()) == 0) {
                Object obj = message.obj;
                if (obj instanceof OplusBubbleTextView) {
                    OplusBubbleTextView textView = (OplusBubbleTextView) obj;
                    if (textView.getTag() instanceof ItemInfoWithIcon) {
                        ItemInfoWithIcon itemInfo = (ItemInfoWithIcon) textView.getTag();
                        String packageName = getPackageName(itemInfo);
                        String systemClonePackageName = Constants.Packages.OPLUS_SYSTEMCLONE_PACKAGENAME;
                        // Uses contains, not equals, so any package name that includes the clone
                        // package name matches.
                        if (packageName != null && !TextUtils.isEmpty(systemClonePackageName) && packageName.contains(systemClonePackageName)) {
                            // The wrapper registers the entry and queues a delayed start; this
                            // call starts at once if the view is showing, and the delayed message
                            // then finds the status already shimmering and does nothing.
                            startShimmerTargetView(wrapperDataForSystemClone(textView.mOPlusBtvExtV2.getShimmerView(), packageName));
                        }
                    }
                    // Written for any text view, matching package or not, so this user is never
                    // checked again.
                    Settings.System.putIntForUser(mContext.getContentResolver(), key, 1, mContext.getUserId());
                }
            }
        }
    }

    /**
     * The entry was queued one delay earlier and may be stale; startShimmerTargetView checks
     * status and visibility again.
     */
    private void handleShimmerTargetView(Message message) {
        startShimmerTargetView((ShimmerViewEntry) message.obj);
    }

    /**
     * The message holds a WeakReference to the bound text view. A view whose package is not
     * waiting loses any shimmer it still had, and a matching view is registered. With
     * checkLastIntalled true (drawer), only the newest install qualifies; the workspace accepts
     * any waiting package. When the map is empty nothing happens, so bound views are not cleared.
     */
    private void handleShimmerViewBindData(Message message, boolean checkLastIntalled) {
        if (hasAppNeedToShimmer()) {
            Object obj = message.obj;
            if ((obj instanceof WeakReference)) {
                obj = ((WeakReference) obj).get();
                if (obj instanceof OplusBubbleTextView) {
                    OplusBubbleTextView textView = (OplusBubbleTextView) obj;
                    if ((textView.getTag() instanceof ItemInfoWithIcon)) {
                        ItemInfoWithIcon itemInfo = (ItemInfoWithIcon) textView.getTag();
                        String packageName = getPackageName(itemInfo);
                        if (TextUtils.isEmpty(packageName)) {
                            return;
                        }
                        if (!mNeedShimmerAppMap.containsKey(packageName) || (checkLastIntalled && !TextUtils.equals(packageName, mLastInstalledPackageName))) {
                            clearShimmerViewDataIfHas(textView.mOPlusBtvExtV2.getShimmerView());
                        } else {
                            prepareToShimmer(textView.mOPlusBtvExtV2.getShimmerView(), packageName);
                        }
                    }
                }
            }
        }
    }

    /**
     * After a view's show animation ends, queues the delayed start again for an already registered
     * view that is now showing.
     */
    private void handleShimmerViewShowAnimatorEnd(Message message) {
        if (hasAppNeedToShimmer()) {
            Object obj = message.obj;
            if ((obj instanceof WeakReference)) {
                obj = ((WeakReference) obj).get();
                if ((obj instanceof IShimmerView)) {
                    IShimmerView shimmerView = (IShimmerView) obj;
                    ShimmerViewEntry artEntry = mPendingShimmerEntry.get(shimmerView.getIdentity());
                    if (artEntry != null && shimmerView.isShimmerViewShowingNow()) {
                        shimmerViewAfterExposeTimeEnough(artEntry);
                    }
                }
            }
        }
    }

    // Shimmers only the latest installed visible icon and drops the other visible pending ones.
    private void handleStartShimmerForLastInstallOnCurPage() {
        if (mPendingShimmerEntry.size() > 0) {
            List<ShimmerViewEntry> tempEntries = new ArrayList<>();
            for (int index = 0; index < mPendingShimmerEntry.size(); index++) {
                ShimmerViewEntry entry = mPendingShimmerEntry.valueAt(index);
                if (entry != null) {
                    Reference weakRef = entry.mWeakRef;
                    if (weakRef != null) {
                        IShimmerView sr = entry.mWeakRef.get();
                        if (sr != null && sr.isShimmerViewShowingNow()) {
                            tempEntries.add(entry);
                        }
                    }
                }
            }
            // Picks the visible entry that InstallTimeComparator ranks highest; with no visible
            // entry, nothing changes.
            ShimmerViewEntry targetView = tempEntries.stream()
                    .max(new InstallTimeComparator())
                    .orElse(null);
            if (targetView == null) {
                return;
            }
            // Every other visible entry leaves the pending list. Its package also leaves the map
            // unless it is the target's package, which covers the same app shown on two icons.
            // This map change is saved only at the next call that writes the preferences.
            tempEntries.stream()
                    .filter(artEntry -> {
                        // Compares view ids, not packages, so a second icon of the target app is
                        // still removed from the pending list.
                        return artEntry.mId != targetView.mId;
                    })
                    .forEach(artEntry -> {
                        mPendingShimmerEntry.remove(artEntry.mId);
                        if (!TextUtils.equals(artEntry.mPackageName, targetView.mPackageName)) {
                            mNeedShimmerAppMap.remove(artEntry.mPackageName);
                        }
                    });
            startShimmerTargetView(targetView);
        }
    }

    private void handleWorkspaceBindData(Message message) {
        handleShimmerViewBindData(message, false);
    }

    private boolean hasAppNeedToShimmer() {
        return !mNeedShimmerAppMap.isEmpty();
    }

    public static void dispatchDrawerBindData(IconShimmerManager manager, Message message) {
        manager.handleDrawerBindData(message);
    }

    public static void dispatchEnterDrawer(IconShimmerManager manager) {
        manager.handleEnterDrawer();
    }

    public static void dispatchHiddenAppFoldOpen(IconShimmerManager manager) {
        manager.handleHiddenAppFoldOpen();
    }

    public static void dispatchLoadDataFromCached(IconShimmerManager manager) {
        manager.handleLoadDataFromCached();
    }

    public static void dispatchShimmerFinished(IconShimmerManager manager, Message message) {
        manager.handleShimmerFinished(message);
    }

    public static void dispatchSystemClone(IconShimmerManager manager, Message message) {
        manager.handleShimmerForSystemClone(message);
    }

    public static void dispatchShimmerTargetView(IconShimmerManager manager, Message message) {
        manager.handleShimmerTargetView(message);
    }

    /**
     * Called from the drawable's finish listener; posting the message keeps map and entry changes
     * on the worker handler.
     */
    private void onShimmerFinished(IShimmerView view) {
        Message message = Message.obtain();
        message.what = MSG_SHIMMER_FINISH;
        message.obj = view;
        if (mWorkerHandler != null) {
            mWorkerHandler.sendMessage(message);
        }
    }

    public static void dispatchShimmerViewShowAnimatorEnd(IconShimmerManager manager, Message message) {
        manager.handleShimmerViewShowAnimatorEnd(message);
    }

    /**
     * Registers the view and queues a delayed start if it is showing; a hidden view waits for
     * MSG_SHIMMER_VIEW_SHOW_ANIMATOR_END or a page check.
     */
    private void prepareToShimmer(IShimmerView view, String packageName) {
        ShimmerViewEntry shimmerViewEntry = wrapperData(view, packageName);
        mPendingShimmerEntry.put(shimmerViewEntry.mId, shimmerViewEntry);
        if (view.isShimmerViewShowingNow()) {
            shimmerViewAfterExposeTimeEnough(shimmerViewEntry);
        }
    }

    public static void dispatchStartShimmerForLastInstall(IconShimmerManager manager) {
        manager.handleStartShimmerForLastInstallOnCurPage();
    }

    public static void dispatchWorkspaceBindData(IconShimmerManager manager, Message message) {
        manager.handleWorkspaceBindData(message);
    }

    /**
     * Identity -1 means wrapperData never tagged this view, so there is nothing to remove.
     */
    private ShimmerViewEntry removeShimmerViewIfHas(IShimmerView view) {
        if (mPendingShimmerEntry.size() <= 0) {
            return null;
        }
        int identity = view.getIdentity();
        return identity != -1 ? mPendingShimmerEntry.removeReturnOld(identity) : null;
    }

    // Starts the shimmer only after the icon has been visible long enough.
    private void shimmerViewAfterExposeTimeEnough(ShimmerViewEntry entry) {
        Message message = Message.obtain();
        message.what = MSG_TARGET_VIEW_START_SHIMMER;
        message.obj = entry;
        if (mWorkerHandler != null) {
            mWorkerHandler.sendMessageDelayed(message, TIME_DELAY_ICON_EXPOSE_TIME);
        }
    }

    /**
     * Runs only for a pending package whose view is still referenced and showing. The status
     * becomes shimmering before startShimmer, so a duplicate start message for the same package
     * returns without doing anything.
     */
    private void startShimmerTargetView(ShimmerViewEntry entry) {
        ShimmerStatus shimmerStatus = mNeedShimmerAppMap.get(entry.mPackageName);
        if (shimmerStatus != null && shimmerStatus.mStatus == ShimmerStatus.STATUS_PENDING_SHIMMER) {
            IShimmerView shimmerView = entry.mWeakRef.get();
            if (shimmerView != null && shimmerView.isShimmerViewShowingNow()) {
                mNeedShimmerAppMap.get(entry.mPackageName).mStatus = ShimmerStatus.STATUS_SHIMMERING;
                StringBuilder sb = new StringBuilder("start shimmer: ");
                CallerLogUtils.appendAndLog(entry.mPackageName, TAG, sb);
                shimmerView.startShimmer(mShimmerDrawableSupplier);
            }
        }
    }

    /**
     * Reuses the view's identity or generates and stores a new one, so the same view maps to the
     * same key on every bind. The package must already be in the map; callers check containsKey
     * first.
     */
    private ShimmerViewEntry wrapperData(IShimmerView view, String packageName) {
        int generateViewId;
        int identity = view.getIdentity();
        if (identity == -1) {
            generateViewId = View.generateViewId();
            view.setIdentity(generateViewId);
        } else {
            generateViewId = identity;
        }
        ShimmerViewEntry entry = new ShimmerViewEntry();
        entry.mId = generateViewId;
        entry.mWeakRef = new WeakReference<>(view);
        entry.mPackageName = packageName;
        entry.mInstallTime = mNeedShimmerAppMap.get(packageName).mInstallTime;
        return entry;
    }

    /**
     * Like wrapperData, but it uses the current time as the install time, registers the entry,
     * queues the delayed start and adds the package to the map itself. That map entry is not
     * written to preferences here.
     */
    private ShimmerViewEntry wrapperDataForSystemClone(IShimmerView iShimmerView, String packageName) {
        int viewId;
        int identity = iShimmerView.getIdentity();
        if (identity == -1) {
            viewId = View.generateViewId();
            iShimmerView.setIdentity(viewId);
        } else {
            viewId = identity;
        }
        ShimmerViewEntry shimmerViewEntry = new ShimmerViewEntry();
        shimmerViewEntry.mId = viewId;
        shimmerViewEntry.mWeakRef = new WeakReference<>(iShimmerView);
        shimmerViewEntry.mPackageName = packageName;
        shimmerViewEntry.mInstallTime = System.currentTimeMillis();
        mPendingShimmerEntry.put(shimmerViewEntry.mId, shimmerViewEntry);
        if (iShimmerView.isShimmerViewShowingNow()) {
            shimmerViewAfterExposeTimeEnough(shimmerViewEntry);
        }
        mNeedShimmerAppMap.put(packageName, new ShimmerStatus(shimmerViewEntry.mInstallTime));
        return shimmerViewEntry;
    }

    /**
     * True only for a non-empty name that is currently waiting to shimmer.
     */
    public boolean checkShimmerPackageName(String packageName) {
        boolean needShimmer = false;
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (hasAppNeedToShimmer() && mNeedShimmerAppMap.containsKey(packageName)) {
            needShimmer = true;
        }
        return needShimmer;
    }

    /**
     * Uses the default expose delay of 800 ms.
     */
    public void checkToShimmer(int what) {
        checkToShimmer(what, TIME_DELAY_ICON_EXPOSE_TIME);
    }

    /**
     * Cancels queued messages of this code, including any delayed check.
     */
    public void clearCheckShimmer(int what) {
        if (mWorkerHandler != null) {
            mWorkerHandler.removeMessages(what);
        }
    }

    /**
     * Drops every queued message, including delayed starts. The handler and the singleton stay
     * usable afterwards.
     */
    public void destroy() {
        if (mWorkerHandler != null && mWorkerHandler.hasMessagesOrCallbacks()) {
            mWorkerHandler.removeCallbacksAndMessages(null);
        }
    }

    public void sendMessage(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        if (mWorkerHandler != null) {
            mWorkerHandler.sendMessage(message);
        }
    }

    /**
     * Removing first makes repeated calls merge into one message timed from the latest call: with
     * an 800 ms delay, calls at 0 and 500 ms give a single message at 1300 ms.
     */
    public void checkToShimmer(int what, long delayMillis) {
        if (mWorkerHandler != null) {
            mWorkerHandler.removeMessages(what);
            mWorkerHandler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    /**
     * Clears the view's data first, then removes its entry. If the entry was already gone, for
     * example cleared by a rebind, the package stays in the map. The cast relies on
     * onShimmerFinished posting the view itself.
     */
    private void handleShimmerFinished(Message message) {
        IShimmerView iShimmerView = (IShimmerView) message.obj;
        iShimmerView.clearShimmerData();
        ShimmerViewEntry shimmerViewEntry = removeShimmerViewIfHas(iShimmerView);
        if (shimmerViewEntry != null && !TextUtils.isEmpty(shimmerViewEntry.mPackageName)) {
            handleShimmerFinished(shimmerViewEntry);
        }
    }

    /**
     * One registered icon: mId is the view identity used as the key, and mInstallTime is copied
     * from the package's status or set to the current time for the clone.
     */
    public static class ShimmerViewEntry {
        int mId;
        long mInstallTime;
        String mPackageName;
        WeakReference<IShimmerView> mWeakRef;

        private ShimmerViewEntry() {
        }
    }

    /**
     * Per-package state: 1 means waiting to start and 2 means started; only startShimmerTargetView
     * moves a status from 1 to 2.
     */
    public static class ShimmerStatus {
        static final int STATUS_PENDING_SHIMMER = 1;
        static final int STATUS_SHIMMERING = 2;
        long mInstallTime;
        int mStatus = STATUS_PENDING_SHIMMER;

        public ShimmerStatus(long installTime) {
            mInstallTime = installTime;
        }
    }

    /**
     * Maps each message code to one manager method; codes without a case are ignored.
     */
    public static class WorkerHandler extends OCDHandler {
        private final IconShimmerManager manager;

        public WorkerHandler(String name, IconShimmerManager manager) {
            super(name);
            this.manager = manager;
        }

        public WorkerHandler(Looper looper, IconShimmerManager manager) {
            super(looper);
            this.manager = manager;
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_LOAD_CACHED_DATA:
                    IconShimmerManager.dispatchLoadDataFromCached(this.manager);
                    return;
                case MSG_APP_INSTALLED:
                    IconShimmerManager.dispatchAppInstalled(this.manager, message);
                    return;
                case MSG_APP_UNINSTALL:
                    IconShimmerManager.dispatchAppUninstall(this.manager, message);
                    return;
                case MSG_WORK_SPACE_BIND_DATA:
                    IconShimmerManager.dispatchWorkspaceBindData(this.manager, message);
                    return;
                case MSG_DRAWER_BIND_DATA:
                    IconShimmerManager.dispatchDrawerBindData(this.manager, message);
                    return;
                case MSG_HIDDEN_APP_FOLD_OPEN:
                    IconShimmerManager.dispatchHiddenAppFoldOpen(this.manager);
                    return;
                case MSG_SHIMMER_VIEW_SHOW_ANIMATOR_END:
                    IconShimmerManager.dispatchShimmerViewShowAnimatorEnd(this.manager, message);
                    return;
                case MSG_SHIMMER_LAST_INSTALL_ON_CURRENT_PAGE:
                    IconShimmerManager.dispatchStartShimmerForLastInstall(this.manager);
                    return;
                case MSG_TARGET_VIEW_START_SHIMMER:
                    IconShimmerManager.dispatchShimmerTargetView(this.manager, message);
                    return;
                case MSG_SHIMMER_FINISH:
                    IconShimmerManager.dispatchShimmerFinished(this.manager, message);
                    return;
                case MSG_DRAWER_CHECK_CUR_PAGE:
                    IconShimmerManager.dispatchEnterDrawer(this.manager);
                    return;
                case MSG_SYSTEM_CLONE_SHIMMER:
                    IconShimmerManager.dispatchSystemClone(this.manager, message);
                    return;
                // Expects a WeakReference to the view and ignores the message once the view has
                // been collected.
                case MSG_CLEAR_SHIMMER: {
                    Object obj = message.obj;
                    if (!(obj instanceof WeakReference)) {
                        return;
                    }
                    Object referent = ((WeakReference) obj).get();
                    if (!(referent instanceof IShimmerView)) {
                        return;
                    }
                    IconShimmerManager.clearShimmerViewFromWorker(this.manager, (IShimmerView) referent);
                    return;
                }
                default:
            }
        }
    }
}
