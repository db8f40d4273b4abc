/*
 * Shared icon tag name and activity launch flags (new task, single top, clear top).
 */
package com.oplus.fancyicon.util;

import android.content.Intent;

public class Constants {

    public static final String ICON_TAG = "Icon";

    public static final int INTENT_FLAG = Intent.FLAG_ACTIVITY_NEW_TASK |
            Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
}
