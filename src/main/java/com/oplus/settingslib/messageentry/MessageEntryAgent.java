/*
 * Keeps message entries in a static map keyed by package name. Both methods lock the class, so
 * calls from different threads see one map.
 */
package com.oplus.settingslib.messageentry;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts an app's message entry to the settings screen and takes it back. The settings message
 * service is not on this device: the entries are kept here, one per package, and no uri is given.
 */
public class MessageEntryAgent {
    private static final Map<String, MessageEntry> sEntries = new HashMap<>();

    /** Keeps the entry of its package (replacing an older one); the uri is null, nothing is posted. */
    public static synchronized Uri sendMessage(Context context, MessageEntry entry) {
        sEntries.put(entry.getPkgName(), entry);
        return null;
    }

    /** Takes back the entry of the package; whether there was one. */
    public static synchronized boolean deleteMessage(Context context, String pkgName) {
        // Returns false when the package had no entry, which includes a second delete for the same
        // package.
        return sEntries.remove(pkgName) != null;
    }
}
