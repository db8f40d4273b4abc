package com.android.launcher3.folder;

import com.android.launcher3.Launcher;
import com.android.launcher3.model.ModelWriter;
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
}
