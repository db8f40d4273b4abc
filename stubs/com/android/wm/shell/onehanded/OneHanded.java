// Stand-in for the window manager shell's interface com.android.wm.shell.onehanded.OneHanded
// (system UI): one-handed mode as other components see it.
package com.android.wm.shell.onehanded;

public interface OneHanded {
    boolean isOneHandedEnabled();

    void startOneHanded();

    void stopOneHanded();
}
