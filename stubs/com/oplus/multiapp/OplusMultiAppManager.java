// Stand-in for the phone maker's framework class com.oplus.multiapp.OplusMultiAppManager: app cloning
// ("multi app", a second copy of an app under its own user). Not supported here: no cloned apps.
package com.oplus.multiapp;

import java.util.ArrayList;
import java.util.List;

public class OplusMultiAppManager {
    /** User id the cloned apps run under. */
    public static final int USER_ID = 999;

    private static final OplusMultiAppManager sInstance = new OplusMultiAppManager();

    public static OplusMultiAppManager getInstance() {
        return sInstance;
    }

    public boolean isMultiAppSupport() {
        return false;
    }

    public boolean isMultiAppUserId(int userId) {
        return false;
    }

    public boolean isMultiAppUserHandle(android.os.UserHandle user) {
        return user != null && isMultiAppUserId(user.getIdentifier());
    }

    /** The users the clones run under (com.oplus.wrapper.content.pm.UserInfo): none here. */
    public List<Object> getMultiAppUserInfoList() {
        return new ArrayList<>();
    }

    /** Packages with a clone, of the given type (0 for created clones). */
    public List<String> getMultiAppList(int type) {
        return new ArrayList<>();
    }

    public List<String> getMultiAppList(int type, int userId) {
        return new ArrayList<>();
    }

    private final java.util.Map<String, String> mAliases = new java.util.HashMap<>();

    /** The label the user gave the clone, null for none. */
    public String getMultiAppAlias(String packageName, int userId) {
        return mAliases.get(packageName + "/" + userId);
    }

    public String getMultiAppAlias(String packageName) {
        return getMultiAppAlias(packageName, USER_ID);
    }

    /** Gives the clone a label; null drops it. True once stored. */
    public boolean setMultiAppAlias(String packageName, String alias, int userId) {
        if (alias == null) {
            mAliases.remove(packageName + "/" + userId);
        } else {
            mAliases.put(packageName + "/" + userId, alias);
        }
        return true;
    }

    public boolean setMultiAppAlias(String packageName, String alias) {
        return setMultiAppAlias(packageName, alias, USER_ID);
    }
}
