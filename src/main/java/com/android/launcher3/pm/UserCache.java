/*
 * Keeps a lazily built map from each profile's UserHandle to its serial number so that lookups
 * skip the system call. The map is created under one lock on first use and dropped by
 * enableAndResetCache, after which the next call builds it again. Serial and user lookups fall
 * back to UserManager when the map misses, and the profile queries (work profile, managed user)
 * all read the cached profile list.
 */
package com.android.launcher3.pm;

import android.content.Context;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.ArrayMap;

import com.android.launcher3.util.MainThreadInitializedObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Class which manages a local cache of user handles to avoid system rpc. */
public class UserCache {

    public static final MainThreadInitializedObject<UserCache> INSTANCE =
            new MainThreadInitializedObject<>(UserCache::new);

    private final Context mContext;
    private final UserManager mUserManager;
    private final Object mLock = new Object();
    private ArrayMap<UserHandle, Long> mUserToSerialMap;

    private UserCache(Context context) {
        mContext = context;
        // mUserManager may be null; every method checks it and then answers without the system,
        // for example with the process's own user at serial 0.
        mUserManager = context.getSystemService(UserManager.class);
    }

    /** Drops the cached users; they are read again on next use. */
    public void enableAndResetCache() {
        synchronized (mLock) {
            mUserToSerialMap = null;
        }
    }

    private ArrayMap<UserHandle, Long> getMap() {
        synchronized (mLock) {
            if (mUserToSerialMap == null) {
                mUserToSerialMap = new ArrayMap<>();
                List<UserHandle> users = mUserManager == null
                        ? Collections.singletonList(Process.myUserHandle())
                        : mUserManager.getUserProfiles();
                for (UserHandle user : users) {
                    long serial = mUserManager == null ? 0 : mUserManager.getSerialNumberForUser(user);
                    mUserToSerialMap.put(user, serial);
                }
            }
            // The map itself is returned, not a copy, so callers read it outside the lock; a reset
            // replaces the field rather than clearing this map.
            return mUserToSerialMap;
        }
    }

    public long getSerialNumberForUser(UserHandle user) {
        Long serial = getMap().get(user);
        if (serial != null) {
            return serial;
        }
        // A user missing from the cache is asked of UserManager directly and is not added to the
        // map; the answer is -1 when there is no UserManager.
        return mUserManager == null ? -1 : mUserManager.getSerialNumberForUser(user);
    }

    public UserHandle getUserForSerialNumber(long serialNumber) {
        for (java.util.Map.Entry<UserHandle, Long> e : getMap().entrySet()) {
            // The Long value is unboxed for the == test, so serials compare by number rather than
            // by object identity.
            if (e.getValue() == serialNumber) {
                return e.getKey();
            }
        }
        return mUserManager == null ? null : mUserManager.getUserForSerialNumber(serialNumber);
    }

    /** The user of the serial number, or of the user id when no serial matches. */
    public UserHandle getUserHandler(long serialNumber, int userId) {
        UserHandle user = getUserForSerialNumber(serialNumber);
        // When no serial matches, the user comes from the id: userId times the per-user uid range,
        // 100000, is a uid inside that user, so userId 10 gives uid 1000000 and therefore user 10.
        return user != null ? user : UserHandle.getUserHandleForUid(userId * 100000);
    }

    public List<UserHandle> getUserProfiles() {
        // A new list on every call, so callers may change it freely.
        return new ArrayList<>(getMap().keySet());
    }

    public boolean isUserUnlocked(UserHandle user) {
        return mUserManager == null || mUserManager.isUserUnlocked(user);
    }

    public boolean isSystemUser() {
        return mUserManager == null || mUserManager.isSystemUser();
    }

    public boolean isUserForeground() {
        return Process.myUserHandle().equals(UserHandle.getUserHandleForUid(Process.myUid()));
    }

    public boolean hasWorkProfile() {
        return hasWorkProfile(getUserProfiles());
    }

    public boolean hasWorkProfile(List<UserHandle> users) {
        for (UserHandle user : users) {
            if (isUserManagedProfiler(user)) {
                return true;
            }
        }
        return false;
    }

    /** The work (managed) profile, or null. */
    public UserHandle getProfileUserHandler() {
        for (UserHandle user : getUserProfiles()) {
            if (isUserManagedProfiler(user)) {
                return user;
            }
        }
        return null;
    }

    /** Whether the user is a managed (work) profile. */
    public boolean isUserManagedProfiler(UserHandle user) {
        // The calling process's own user is never counted as managed, and without a UserManager no
        // user is.
        return user != null && !Process.myUserHandle().equals(user) && mUserManager != null
                && mUserManager.isManagedProfile(user.getIdentifier());
    }
}
