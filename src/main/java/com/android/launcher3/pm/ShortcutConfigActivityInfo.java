/*
 * Holds the component and user of a shortcut configure activity, both fixed at construction, and
 * leaves loading its full-resolution icon to subclasses, which receive the IconCache to draw from.
 */
package com.android.launcher3.pm;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

import com.android.launcher3.icons.IconCache;

/** Wrapper class for representing a shortcut configure activity. */
public abstract class ShortcutConfigActivityInfo {

    private final ComponentName mCn;
    private final UserHandle mUser;

    protected ShortcutConfigActivityInfo(ComponentName cn, UserHandle user) {
        mCn = cn;
        mUser = user;
    }

    public ComponentName getComponent() {
        return mCn;
    }

    public UserHandle getUser() {
        return mUser;
    }

    /** The item's icon at full resolution. */
    public abstract Drawable getFullResIcon(IconCache cache);
}
