// Stand-in for the phone maker's framework intent extension (com.oplus.content.OplusIntent): extra
// flags carried by an intent. The stand-in keeps them in an int extra of the intent.
package com.oplus.content;

import android.content.Intent;

public final class OplusIntent {
    private static final String EXTRA_OPLUS_FLAGS = "com.oplus.content.extra.OPLUS_FLAGS";

    private OplusIntent() {
    }

    public static int getOplusFlags(Intent intent) {
        return intent == null ? 0 : intent.getIntExtra(EXTRA_OPLUS_FLAGS, 0);
    }

    /** Adds the flags to those the intent already carries. */
    public static void setOplusFlags(Intent intent, int flags) {
        intent.putExtra(EXTRA_OPLUS_FLAGS, getOplusFlags(intent) | flags);
    }
}
