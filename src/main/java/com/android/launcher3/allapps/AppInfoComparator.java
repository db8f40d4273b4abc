/*
 * Compares two apps in up to three steps, each used only when the one before ties: title, then
 * component, then user. Titles are trimmed and a null title counts as empty. The collator at
 * SECONDARY strength ignores case but keeps accents, so "apple" and "Apple" tie while "é" and "e"
 * do not.
 */
package com.android.launcher3.allapps;

import android.content.Context;
import android.os.Process;
import android.os.UserHandle;

import com.android.launcher3.model.data.AppInfo;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders apps by title (the language's own order, ignoring case), then by component, then the
 * user's own apps before the work apps.
 */
public class AppInfoComparator implements Comparator<AppInfo> {

    private final Collator mCollator;
    private final UserHandle mMyUser;

    public AppInfoComparator(Context context) {
        mCollator = Collator.getInstance();
        mCollator.setStrength(Collator.SECONDARY);
        mMyUser = Process.myUserHandle();
    }

    @Override
    public int compare(AppInfo a, AppInfo b) {
        String titleA = a.title == null ? "" : a.title.toString().trim();
        String titleB = b.title == null ? "" : b.title.toString().trim();
        int result = mCollator.compare(titleA, titleB);
        if (result != 0) {
            return result;
        }
        // When either component is null this step is skipped and the users decide.
        if (a.componentName != null && b.componentName != null) {
            result = a.componentName.compareTo(b.componentName);
            if (result != 0) {
                return result;
            }
        }
        // Apps of the current user sort first; two apps of other users are ordered by their
        // handles' hash codes, with a null user counting as 0.
        if (mMyUser.equals(a.user)) {
            return mMyUser.equals(b.user) ? 0 : -1;
        }
        return mMyUser.equals(b.user) ? 1 : Integer.compare(a.user == null ? 0 : a.user.hashCode(),
                b.user == null ? 0 : b.user.hashCode());
    }
}
