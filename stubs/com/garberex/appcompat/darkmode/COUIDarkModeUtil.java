// Stand-in for the phone maker's UI widget library (not served): dark mode state.
package com.garberex.appcompat.darkmode;

import android.content.Context;
import android.content.res.Configuration;

public class COUIDarkModeUtil {
    /** Whether the context is in night mode. */
    public static boolean a(Context context) {
        return isNightMode(context);
    }

    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
