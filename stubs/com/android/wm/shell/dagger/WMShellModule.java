// Stand-in for the window manager shell's dagger module com.android.wm.shell.dagger.WMShellModule
// (system UI). This host has no desktop mode, so it provides no desktop task change listener.
package com.android.wm.shell.dagger;

import android.content.Context;

import com.android.wm.shell.desktopmode.DesktopUserRepositories;
import com.android.wm.shell.freeform.TaskChangeListener;

import java.util.Optional;

public class WMShellModule {
    public static Optional<TaskChangeListener> provideDesktopTaskChangeListener(Context context,
            DesktopUserRepositories desktopUserRepositories) {
        return Optional.empty();
    }
}
