/*
 * Tracks the notification keys behind one icon's dot, together with a running sum of their counts.
 * Adding, updating and removing keys adjust mTotalCount by the change, so it always equals the sum
 * over the list without a recount. Whether a dot shows comes from getNotificationCount through
 * canShowDot and hasDot, so a subclass that overrides one of these changes the answer. The badge
 * type and number are 0 here, so a number badge never shows unless a subclass overrides
 * getNumberCount.
 */
package com.android.launcher3.dot;

import com.android.launcher3.notification.NotificationKeyData;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications behind an icon's dot and their total count.
 */
public class DotInfo {
    protected final List<NotificationKeyData> mNotificationKeys = new ArrayList<>();
    protected int mTotalCount;

    /**
     * Adds the key, or takes the new count of a key already there; true if anything changed.
     */
    public boolean addOrUpdateNotificationKey(NotificationKeyData notificationKey) {
        // Matching goes through the key's equals, so a new object equal to a listed one counts as
        // the same key.
        int index = mNotificationKeys.indexOf(notificationKey);
        NotificationKeyData existKey = index == -1 ? null : mNotificationKeys.get(index);
        if (existKey != null) {
            if (existKey.count == notificationKey.count) {
                return false;
            }
            // Replaces the old count in the sum: a total of 5 holding a key with count 2 that now
            // has count 3 becomes 5 - 2 + 3 = 6.
            mTotalCount = mTotalCount - existKey.count + notificationKey.count;
            // The listed object is kept and only its count changes, so holders of that object see
            // the new count.
            existKey.count = notificationKey.count;
            return true;
        }
        // ArrayList.add always returns true, so a new key is always added and counted.
        boolean added = mNotificationKeys.add(notificationKey);
        if (added) {
            mTotalCount += notificationKey.count;
        }
        return added;
    }

    /** Removes the key and its count; true if it was there. */
    public boolean removeNotificationKey(NotificationKeyData notificationKey) {
        int index = mNotificationKeys.indexOf(notificationKey);
        if (index == -1) {
            return false;
        }
        NotificationKeyData removed = mNotificationKeys.remove(index);
        // Takes off the count that was stored, which can differ from the count on the argument.
        mTotalCount -= removed.count;
        return true;
    }

    /** The sum of the counts of all the notifications. */
    public int getTotalCount() {
        return mTotalCount;
    }

    public List<NotificationKeyData> getNotificationKeys() {
        return mNotificationKeys;
    }

    public int getNotificationCount() {
        return mTotalCount;
    }

    /**
     * True when there are notifications and every one of them is folded.
     */
    public boolean isAllNotificationFold() {
        for (NotificationKeyData key : mNotificationKeys) {
            if (!key.mIsFold) {
                return false;
            }
        }
        // An empty list yields false, so an icon with no notifications never counts as all folded.
        return !mNotificationKeys.isEmpty();
    }

    public int getBadgeType() {
        return 0;
    }

    public int getNumberCount() {
        return 0;
    }

    /** Whether the dot shows. */
    public boolean hasDot() {
        return canShowDot();
    }

    public boolean canShowDot() {
        // A total of 0 hides the dot.
        return getNotificationCount() > 0;
    }

    public boolean canShowBadgeNumber() {
        return getNumberCount() > 0;
    }

    /**
     * Takes the notifications and the total of another dot.
     */
    public void makeCopy(DotInfo from) {
        mNotificationKeys.clear();
        // The list is new, but the key objects are shared with the other dot, so a count later
        // changed on one shows on both.
        mNotificationKeys.addAll(from.mNotificationKeys);
        mTotalCount = from.mTotalCount;
    }
}
