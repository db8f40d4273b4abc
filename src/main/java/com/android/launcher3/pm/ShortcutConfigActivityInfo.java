package com.android.launcher3.pm;

import android.content.ComponentName;
import android.os.UserHandle;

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
}
