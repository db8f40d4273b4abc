/*
 * Base of the recent-task icon cache. Subclasses supply the background load and getCacheEntry,
 * while this class keeps the LRU of entries, a lazily built icon factory, and helpers that build
 * badged icons and spoken labels. Each updateIconInBackground overload leads back to the abstract
 * two-argument form. The special-icon overload wraps the dynamic-icon load in a customLoad
 * consumer. clearCache drops the factory and empties the cache, so the next load rebuilds the
 * factory from the current device profile.
 */
package com.android.quickstep;

import android.app.ActivityManager.TaskDescription;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.Nullable;

import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.icons.BaseIconFactory;
import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.icons.IconProvider;
import com.android.quickstep.util.CancellableTask;
import com.android.systemui.shared.recents.model.Task;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * Loads and keeps the icons, titles and descriptions of recent tasks.
 */
public abstract class TaskIconCache {

    /**
     * Up to 100 task entries; the least recently used one is dropped beyond that.
     */
    private static final int CACHE_SIZE = 100;

    protected final Context mContext;
    protected final Executor mBgExecutor;
    protected final IconProvider mIconProvider;
    protected final AccessibilityManager mAccessibilityManager;
    /**
     * Bound to the main looper, so anything posted through it runs on the main thread.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected final TaskKeyLruCache<TaskCacheEntry> mIconCache =
            new TaskKeyLruCache<>(CACHE_SIZE);
    /**
     * Null until the first getIconFactory call, and null again after resetFactory.
     */
    @Nullable
    protected BaseIconFactory mIconFactory;

    public TaskIconCache(Context context, Executor bgExecutor, IconProvider iconProvider) {
        mContext = context;
        mBgExecutor = bgExecutor;
        mIconProvider = iconProvider;
        mAccessibilityManager = context.getSystemService(AccessibilityManager.class);
    }

    /** Fills the task's icon and title in the background, then calls back on the main thread. */
    @Nullable
    public abstract CancellableTask<?> updateIconInBackground(Task task,
            Consumer<Task> callback);

    /**
     * As above; [forceUpdate] reloads a cached icon and [customLoad] runs on the loaded task
     * before the callback. The base ignores both.
     */
    @Nullable
    public CancellableTask<?> updateIconInBackground(Task task, boolean forceUpdate,
            @Nullable Consumer<Task> customLoad, Consumer<Task> callback) {
        return updateIconInBackground(task, callback);
    }

    /** Takes the dynamic icon (alarm clock, calendar) loaded for a task; null when it has none. */
    public interface SpecialIconCallback {
        void onSpecialIconLoaded(@Nullable Drawable icon);
    }

    /**
     * As above for a card of an app with a dynamic icon: when [loadSpecialIcon], that icon is
     * loaded in the background and handed to [iconCallback] before [callback] runs.
     */
    @Nullable
    public CancellableTask<?> updateIconInBackground(Task task, boolean loadSpecialIcon,
            Consumer<Task> callback, SpecialIconCallback iconCallback) {
        // Null when no special icon is wanted, so the four-argument overload gets no extra step.
        Consumer<Task> customLoad = !loadSpecialIcon ? null : t -> {
            com.android.launcher3.icons.IIconCacheExt ext =
                    com.android.launcher3.icons.IconCache.sOPlusIconCacheExtV2;
            // The dynamic icon is requested as a square at the launcher's icon bitmap size, with
            // the same value for width and height.
            int size = InvariantDeviceProfile.INSTANCE.get(mContext).iconBitmapSize;
            // With no extension the callback still fires, with null, so callers can fall back to
            // the plain icon.
            iconCallback.onSpecialIconLoaded(ext == null ? null
                    : ext.loadFancyIconForRecent(t.getPackageName(), size, size));
        };
        return updateIconInBackground(task, loadSpecialIcon, customLoad, callback);
    }

    /** Loads (or takes from the cache) the entry of the task. */
    protected abstract TaskCacheEntry getCacheEntry(Task task);

    /** Refreshes the cached title of the app's tasks for the user. */
    public void updateCache(@Nullable String packageName, int userId, @Nullable String title) { }

    public void clearCache() {
        // The factory is reset as a task on the background executor, while eviction happens at
        // once on the calling thread.
        mBgExecutor.execute(this::resetFactory);
        mIconCache.evictAll();
    }

    /** Forgets what is cached for the task. */
    public void onTaskRemoved(Task.TaskKey taskKey) {
        mIconCache.remove(taskKey);
    }

    /** The icon factory, made the first time it is needed. */
    protected BaseIconFactory getIconFactory() {
        if (mIconFactory == null) {
            InvariantDeviceProfile idp = InvariantDeviceProfile.INSTANCE.get(mContext);
            // Built from the device profile's fill density and icon bitmap size, so a reset picks
            // up any change to them.
            mIconFactory = new BaseIconFactory(mContext, idp.fillResIconDpi, idp.iconBitmapSize);
        }
        return mIconFactory;
    }

    private void resetFactory() {
        mIconFactory = null;
    }

    /** The icon of the task description, or null when it has none. */
    @Nullable
    protected Bitmap getIcon(@Nullable TaskDescription desc, int userId) {
        if (desc == null) {
            return null;
        }
        // Only the in-memory icon of the description is used.
        return desc.getInMemoryIcon();
    }

    /** The icon drawn by the factory, with the user badge. */
    public BitmapInfo getBitmapInfo(Drawable drawable, int userId, int primaryColor,
            boolean isInstantApp, boolean isArchived) {
        BaseIconFactory factory = getIconFactory();
        // The icon is badged for the given user and marked as an instant app when flagged, with
        // extracted color 0.
        BaseIconFactory.IconOptions options = new BaseIconFactory.IconOptions()
                .setUser(UserHandle.of(userId))
                .setInstantApp(isInstantApp)
                .setExtractedColor(0);
        return factory.createBadgedIconBitmap(drawable, options);
    }

    public BitmapInfo getBitmapInfo(Drawable drawable, int userId, int primaryColor,
            boolean isInstantApp) {
        // Treats the icon as not archived.
        return getBitmapInfo(drawable, userId, primaryColor, isInstantApp, false);
    }

    /** The activity's own icon, as the icon provider gives it. */
    public Drawable getDefaultDrawable(android.content.pm.ActivityInfo info) {
        return mIconProvider.getIcon(info);
    }

    /** The system's default app icon, badged for the user. */
    public Drawable getDefaultIcon(int userId) {
        Drawable icon = mContext.getPackageManager().getDefaultActivityIcon();
        return mContext.getPackageManager().getUserBadgedIcon(icon, UserHandle.of(userId));
    }

    /** The icon of the package's app for the user, or the default icon when it is not found. */
    public Drawable getDefaultIcon(int userId, @Nullable String packageName) {
        if (packageName != null) {
            try {
                Drawable icon = mContext.getPackageManager().getApplicationIcon(packageName);
                // The app icon is badged for the user; if the package is not found, the plain
                // default icon below is used instead.
                return mContext.getPackageManager().getUserBadgedIcon(icon, UserHandle.of(userId));
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                // falls back to the default icon
            }
        }
        return getDefaultIcon(userId);
    }

    public String dumpProperties() {
        return "TaskIconCache{size=" + CACHE_SIZE + "}";
    }

    /**
     * The label read out for a task: the app's label (badged for another user), followed by the
     * task's own label when that differs.
     */
    protected String getBadgedContentDescription(android.content.pm.ActivityInfo info, int userId,
            @Nullable TaskDescription td) {
        android.content.pm.PackageManager pm = mContext.getPackageManager();
        // Null when there is no description or no label; otherwise the label is trimmed.
        String taskLabel = td == null || td.getLabel() == null ? null : td.getLabel().trim();
        // A missing or blank task label falls back to the activity's own label.
        if (android.text.TextUtils.isEmpty(taskLabel)) {
            taskLabel = info.loadLabel(pm).toString().trim();
        }
        String applicationLabel = info.applicationInfo.loadLabel(pm).toString().trim();
        // The label is badged only for a user other than the current one.
        String badgedApplicationLabel = userId != UserHandle.myUserId()
                ? pm.getUserBadgedLabel(applicationLabel, UserHandle.of(userId)).toString()
                : applicationLabel;
        // Example: app "Mail" with task label "Inbox" gives "Mail Inbox", while task label "Mail"
        // gives just "Mail".
        return applicationLabel.equals(taskLabel)
                ? badgedApplicationLabel : badgedApplicationLabel + " " + taskLabel;
    }
}
