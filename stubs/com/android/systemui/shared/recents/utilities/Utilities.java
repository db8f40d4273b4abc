// Stands in for the system UI shared library's recents Utilities (the part the launcher calls).
package com.android.systemui.shared.recents.utilities;

import android.os.Handler;
import android.os.Message;

public class Utilities {
    /** Posts r as an asynchronous message at the front of the handler's queue. */
    public static void postAtFrontOfQueueAsynchronously(Handler h, Runnable r) {
        Message msg = Message.obtain(h, r);
        msg.setAsynchronous(true);
        h.sendMessageAtFrontOfQueue(msg);
    }
}
