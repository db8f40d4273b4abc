/*
 * Gives a folder access to the launcher activity and its model writer, and collapses a stack left
 * with one item into that item. getLauncher yields null whenever the activity context is not a
 * Launcher, so outside the launcher both getters return null and the replacement does nothing.
 * init must be called with the folder before getFolder returns it.
 */
package com.android.launcher3.folder;

import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.Launcher;
import com.android.launcher3.model.ModelWriter;
import com.android.launcher3.model.data.ItemInfo;
import com.oplus.basecommon.log.LogUtils;
import com.android.launcher3.views.ActivityContext;

/**
 * What a folder or stack needs from the activity it is shown in: the launcher when there is one,
 * and the model writer its changes go through.
 */
public class LauncherDelegate {

    private final ActivityContext mActivityContext;
    private Folder mFolder;

    protected LauncherDelegate(ActivityContext activityContext) {
        mActivityContext = activityContext;
    }

    /** The delegate of the given activity context. */
    public static LauncherDelegate from(ActivityContext activityContext) {
        return new LauncherDelegate(activityContext);
    }

    /** The launcher, or null when the folder is shown outside the launcher (the taskbar). */
    public Launcher getLauncher() {
        return mActivityContext instanceof Launcher ? (Launcher) mActivityContext : null;
    }

    /** The model writer of the launcher, or null outside the launcher. */
    public ModelWriter getModelWriter() {
        Launcher launcher = getLauncher();
        return launcher == null ? null : launcher.getModelWriter();
    }

    /** Binds the delegate to the folder it serves. */
    public void init(Folder folder) {
        mFolder = folder;
    }

    public Folder getFolder() {
        return mFolder;
    }

    /**
     * Replaces a group (stack) left with at most one item by that item: the group view leaves
     * the workspace (and the database) and {@code finalItemView}, the view of the last item, takes
     * the group's cell. A group with more items stays.
     */
    public void replaceStackWithFinalItemImpl(Launcher launcher, View groupView, ItemInfo groupInfo,
            int itemCount, View finalItemView, boolean createdInAdvance, String callers) {
        // A null launcher argument falls back to this delegate's own activity.
        if (launcher == null) {
            launcher = getLauncher();
        }
        // A stack with two or more items is left alone; with zero items the group is removed and
        // nothing takes its place.
        if (launcher == null || groupView == null || groupInfo == null || itemCount > 1) {
            return;
        }
        LogUtils.d("LauncherDelegate", "replaceStackWithFinalItem: group=" + groupInfo
                + ", itemCount=" + itemCount + ", createdInAdvance=" + createdInAdvance
                + ", callers=" + callers);
        launcher.removeItem(groupView, groupInfo, true);
        // The last item is moved only when its view carries its ItemInfo as a tag.
        if (itemCount == 1 && finalItemView != null && finalItemView.getTag() instanceof ItemInfo) {
            ItemInfo finalInfo = (ItemInfo) finalItemView.getTag();
            // A view can have only one parent, so it is detached before the workspace adds it
            // again.
            if (finalItemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) finalItemView.getParent()).removeView(finalItemView);
            }
            // The item is written to the group's container, screen and cell, so it appears exactly
            // where the group was.
            launcher.getModelWriter().addOrMoveItemInDatabase(finalInfo, groupInfo.container,
                    groupInfo.screenId, groupInfo.cellX, groupInfo.cellY);
            launcher.getWorkspace().addInScreen(finalItemView, finalInfo);
        }
    }
}
