/*
 * Queues shortcuts that wait to be added to the home screen. queueItem and resumeModelPush both
 * try to flush; a flush happens only when no pause flag is set and the launcher model exists. A
 * flush turns each waiting ShortcutInfo into a desktop deep-shortcut item and passes the whole
 * batch to the model in one call. Every public method is synchronized, and the private flush runs
 * only from inside them, so the list and the flags are always read and changed under the queue's
 * lock.
 */
package com.android.launcher3.model;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;
import android.util.Pair;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.shortcuts.ShortcutKey;
import com.android.launcher3.util.MainThreadInitializedObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

/**
 * The shortcuts waiting to be put on the home screen (pinned by apps, restored). They are added
 * through the model as soon as nothing holds the push back: while the loader runs, the
 * activity is paused or a drag goes on, they wait.
 */
public class ItemInstallQueue {

    /**
     * Separate bits, so several reasons to pause can be held at once in
     * mInstallQueueDisabledFlags.
     */
    public static final int FLAG_ACTIVITY_PAUSED = 1;
    public static final int FLAG_LOADER_RUNNING = 2;
    public static final int FLAG_DRAG_AND_DROP = 4;

    public static final MainThreadInitializedObject<ItemInstallQueue> INSTANCE =
            new MainThreadInitializedObject<>(ItemInstallQueue::new);

    private final Context mContext;
    private final List<ShortcutInfo> mPending = new ArrayList<>();
    private int mInstallQueueDisabledFlags;

    /**
     * Private, so instances come only from INSTANCE.
     */
    private ItemInstallQueue(Context context) {
        mContext = context;
    }

    /** Queues {@code info} and adds it right away unless pushing is held back. */
    public synchronized void queueItem(ShortcutInfo info) {
        // A null shortcut is ignored.
        if (info == null) {
            return;
        }
        mPending.add(info);
        flushInstallQueue();
    }

    /** Holds the queue back for {@code flag}. */
    public synchronized void pauseModelPush(int flag) {
        // Pauses add up: pausing with 1 and then 2 gives 3, and after resuming 1 the value is
        // still 2, so the queue stays held.
        mInstallQueueDisabledFlags |= flag;
    }

    /** Stops holding the queue back for {@code flag}; adds what waits once nothing holds it. */
    public synchronized void resumeModelPush(int flag) {
        mInstallQueueDisabledFlags &= ~flag;
        // Tries to flush on every resume; it does nothing while any other flag is still set.
        flushInstallQueue();
    }

    /** Drops the waiting shortcuts of {@code packageNames} of {@code user}. */
    public synchronized void removeFromInstallQueue(Collection<String> packageNames,
            UserHandle user) {
        // A null or empty package list drops nothing, and a null user matches shortcuts of every
        // user.
        if (packageNames == null || packageNames.isEmpty()) {
            return;
        }
        mPending.removeIf(si -> packageNames.contains(si.getPackage())
                && (user == null || user.equals(si.getUserHandle())));
    }

    /** The keys of the shortcuts of {@code user} still waiting. */
    public synchronized Stream<ShortcutKey> getPendingShortcuts(UserHandle user) {
        // The keys are gathered into a new list under the lock, so the stream is not affected by
        // later changes to the queue.
        List<ShortcutKey> keys = new ArrayList<>();
        for (ShortcutInfo si : mPending) {
            if (user == null || user.equals(si.getUserHandle())) {
                keys.add(ShortcutKey.fromInfo(si));
            }
        }
        return keys.stream();
    }

    private void flushInstallQueue() {
        if (mInstallQueueDisabledFlags != 0 || mPending.isEmpty()) {
            return;
        }
        // No LauncherAppState is created here; if none exists yet, the shortcuts stay queued until
        // the next queueItem or resumeModelPush.
        LauncherAppState app = LauncherAppState.getInstanceNoCreate();
        LauncherModel model = app == null ? null : app.getModel();
        if (model == null) {
            return;
        }
        List<Pair<ItemInfo, Object>> items = new ArrayList<>();
        for (ShortcutInfo si : mPending) {
            // Each shortcut becomes a deep-shortcut item for the desktop, paired with its
            // ShortcutInfo; no screen or cell is set here.
            WorkspaceItemInfo info = new WorkspaceItemInfo();
            info.itemType = LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT;
            info.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
            info.intent = ShortcutKey.makeIntent(si);
            info.user = si.getUserHandle();
            info.title = si.getShortLabel();
            items.add(Pair.create(info, si));
        }
        // The queue is emptied before the batch is handed to the model, so the same shortcuts are
        // not added again by a later flush.
        mPending.clear();
        model.addAndBindAddedWorkspaceItems(items, -1);
    }
}
