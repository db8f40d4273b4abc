// Stands in for the window manager shell's shared context helpers.
package com.android.wm.shell.shared.bubbles;

import android.content.Context;
import android.view.View;

public class ContextUtils {
    /** Whether the context lays out right to left. */
    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL;
    }
}
