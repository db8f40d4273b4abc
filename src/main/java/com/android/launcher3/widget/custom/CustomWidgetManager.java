/*
 * Gives each custom widget provider its own widget id, starting at -100 and counting down, and
 * keeps that mapping for the life of the shared instance.
 */
package com.android.launcher3.widget.custom;

import android.content.ComponentName;
import android.content.Context;

import com.android.launcher3.util.MainThreadInitializedObject;

import java.util.HashMap;

/** CustomWidgetManager handles custom widgets implemented as a plugin. */
public class CustomWidgetManager {

    public static final MainThreadInitializedObject<CustomWidgetManager> INSTANCE =
            new MainThreadInitializedObject<>(CustomWidgetManager::new);

    /** Custom widgets take negative ids, so they never meet the ids the widget host allocates. */
    private static final int FIRST_CUSTOM_WIDGET_ID = -100;

    private final HashMap<ComponentName, Integer> mWidgetIds = new HashMap<>();

    private CustomWidgetManager(Context context) {
    }

    /** The id of the custom widget of {@code provider}: one per provider, given on first ask. */
    public synchronized int getWidgetIdForCustomProvider(ComponentName provider) {
        // The map's size at the first request fixes the id: the first provider gets -100 and the
        // second -101. Asking again for either returns the same id. Entries are never removed, so
        // ids never repeat. synchronized keeps two callers from reading the same size.
        Integer id = mWidgetIds.get(provider);
        if (id == null) {
            id = FIRST_CUSTOM_WIDGET_ID - mWidgetIds.size();
            mWidgetIds.put(provider, id);
        }
        return id;
    }
}
