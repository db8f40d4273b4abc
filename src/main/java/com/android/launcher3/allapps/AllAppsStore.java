/*
 * Holds the current app array with a lookup map by component and user, and sends change events to
 * two listener lists, one for the apps and one for the predicted apps. setApps replaces everything
 * and addOrUpdateApps merges by key. Both rebuild the array and map first and then call
 * notifyUpdate, so listeners already read the new apps. The listener lists are copy-on-write, so a
 * listener may add or remove listeners while it is being told. Registered icon containers let
 * updateAllIcons reach the app icon views directly.
 */
package com.android.launcher3.allapps;

import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.util.ComponentKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Keeps the apps of all apps, the views that show them, and tells its listeners when the apps or
 * the predicted apps change.
 */
public class AllAppsStore {

    /** Told when the apps changed. */
    public interface OnUpdateListener {
        /**
         * Called after mApps and the lookup map already hold the new apps.
         */
        void onAppsUpdated();

        /** The last batch of a batched load ended without loading the apps again. */
        default void onAppsUpdatedWhenBatchEndNotLoad() {
        }

        /** The label of the package's apps changed. */
        default void onPackageRename(String packageName) {
        }

        /** The apps got new titles (app to its new title). */
        default void notifyPackageRenameAndResetTitle(HashMap<AppInfo, String> titles) {
        }

        /** The apps got new icons (app to its new icon). */
        default void notifyPackageIconChanged(HashMap<AppInfo, BitmapInfo> icons) {
        }

        /** flag was cleared (clearFlag) or set in the runtime state of the packages' apps. */
        default void onPackageRuntimeStatusFlagChanged(List<String> packageNames,
                boolean clearFlag, int flag) {
        }
    }

    /** Told when the predicted apps changed. */
    public interface OnPredictListener {
        void onPredictUpdated(boolean force);
    }

    /**
     * Never null: setApps turns a null array into the empty one.
     */
    protected AppInfo[] mApps = AppInfo.EMPTY_ARRAY;
    /**
     * Keyed by component and user, so the same app in two profiles is two entries.
     */
    private final Map<ComponentKey, AppInfo> mAppsByKey = new HashMap<>();
    /**
     * Copy-on-write: each notify loop walks a snapshot, so a listener that removes itself during
     * its callback does not disturb the loop.
     */
    private final List<OnUpdateListener> mUpdateListeners = new CopyOnWriteArrayList<>();
    private final List<OnPredictListener> mPredictListeners = new CopyOnWriteArrayList<>();
    private final ArrayList<ViewGroup> mIconContainers = new ArrayList<>();

    public AllAppsStore() {
    }

    public AppInfo[] getApps() {
        return mApps;
    }

    /** How the apps were loaded (the model's flags given with them). */
    protected int mModelFlags;

    /** Replaces the apps; {@code flags} tell how they were loaded. */
    public void setApps(AppInfo[] apps, int flags) {
        mModelFlags = flags;
        mApps = apps == null ? AppInfo.EMPTY_ARRAY : apps;
        mAppsByKey.clear();
        for (AppInfo app : mApps) {
            // When two apps share a component and user, the later one wins in the map, while mApps
            // still holds both.
            mAppsByKey.put(new ComponentKey(app.componentName, app.user), app);
        }
        notifyUpdate();
    }

    /** Adds the apps, or replaces those with the same component and user. */
    public void addOrUpdateApps(List<AppInfo> apps) {
        for (AppInfo app : apps) {
            mAppsByKey.put(new ComponentKey(app.componentName, app.user), app);
        }
        // The array is rebuilt from the map's values, so its order follows the HashMap and not the
        // input, and an app with a known key replaces the old one.
        mApps = mAppsByKey.values().toArray(AppInfo.EMPTY_ARRAY);
        notifyUpdate();
    }

    public AppInfo getApp(ComponentKey key) {
        return mAppsByKey.get(key);
    }

    public void updatePredictedApps(List<AppInfo> apps) {
        // Predict listeners are told without force.
        notifyUpdatePredicted(false);
    }

    public void notifyUpdate() {
        for (OnUpdateListener listener : mUpdateListeners) {
            listener.onAppsUpdated();
        }
    }

    public void notifyPackageRename(String packageName) {
        for (OnUpdateListener listener : mUpdateListeners) {
            listener.onPackageRename(packageName);
        }
    }

    public void notifyPackageRenameAndResetTitle(HashMap<AppInfo, String> titles) {
        for (OnUpdateListener listener : mUpdateListeners) {
            listener.notifyPackageRenameAndResetTitle(titles);
        }
    }

    public void notifyPackageIconChanged(HashMap<AppInfo, BitmapInfo> icons) {
        for (OnUpdateListener listener : mUpdateListeners) {
            listener.notifyPackageIconChanged(icons);
        }
    }

    /** The packages' apps got the flag (disable) or lost it. */
    public void notifyPackageSuspendStateChanged(List<String> packageNames, boolean disable,
            int flag) {
        for (OnUpdateListener listener : mUpdateListeners) {
            // The listener's clearFlag is the inverse of disable: enabling clears the flag,
            // disabling sets it.
            listener.onPackageRuntimeStatusFlagChanged(packageNames, !disable, flag);
        }
    }

    public void notifyUpdatePredicted(boolean force) {
        for (OnPredictListener listener : mPredictListeners) {
            listener.onPredictUpdated(force);
        }
    }

    public void addUpdateListener(OnUpdateListener listener) {
        // Adding a listener twice has no effect, so it is told once per event.
        if (!mUpdateListeners.contains(listener)) {
            mUpdateListeners.add(listener);
        }
    }

    public void removeUpdateListener(OnUpdateListener listener) {
        mUpdateListeners.remove(listener);
    }

    public void addPredictListener(OnPredictListener listener) {
        if (!mPredictListeners.contains(listener)) {
            mPredictListeners.add(listener);
        }
    }

    public void removePredictListener(OnPredictListener listener) {
        mPredictListeners.remove(listener);
    }

    /** A view whose app icons follow the store's icon updates. */
    public void registerIconContainer(ViewGroup container) {
        // Null and already registered containers are ignored.
        if (container != null && !mIconContainers.contains(container)) {
            mIconContainers.add(container);
        }
    }

    public void unregisterIconContainer(ViewGroup container) {
        mIconContainers.remove(container);
    }

    /** Shows the install progress of {@code app} on its icons. */
    public void updateProgressBar(AppInfo app) {
    }

    /** Runs {@code op} on every app icon of the registered containers. */
    public void updateAllIcons(Consumer<BubbleTextView> op) {
        // Walks the containers from last to first and looks only at their direct children that are
        // BubbleTextView; icons nested deeper inside a child are not reached.
        for (int i = mIconContainers.size() - 1; i >= 0; i--) {
            ViewGroup parent = mIconContainers.get(i);
            int childCount = parent.getChildCount();
            for (int j = 0; j < childCount; j++) {
                View child = parent.getChildAt(j);
                if (child instanceof BubbleTextView) {
                    op.accept((BubbleTextView) child);
                }
            }
        }
    }
}
