// Stand-in for the window manager shell's com.android.wm.shell.common.DisplayChangeController
// (system UI): listeners that add their changes to a display's rotation.
package com.android.wm.shell.common;

import android.window.DisplayAreaInfo;
import android.window.WindowContainerTransaction;

public class DisplayChangeController {
    public interface OnDisplayChangingListener {
        void onDisplayChange(int displayId, int fromRotation, int toRotation,
                DisplayAreaInfo newDisplayAreaInfo, WindowContainerTransaction t);
    }
}
