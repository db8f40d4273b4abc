/*
 * Badge state for a shortcut: a type constant, a number count, an update timestamp, and the
 * notification keys held by DotInfo. getNumberCount and canShowBadgeNumber expose the count only
 * for the number type. canShowDot needs the dot type, at least one key, and not every notification
 * folded. addOrUpdateNotificationKey keeps the inherited running total in step with the per-key
 * counts. shouldBeInvalidated, equals and hashCode compare instances by their badge fields.
 */
package com.android.launcher3.dot;

import com.android.launcher3.notification.NotificationKeyData;

public class OplusShortCutDotInfo extends DotInfo {
    public static final int RESULT_CODE = 31;
    public static final int BADGE_NONE = 0;
    public static final int BADGE_NUMBER = 1;
    public static final int BADGE_DOT = 2;
    public static final int BADGE_NUMBER_9 = 9;
    public static final int UPDATE_BADGE_NUMBER_DELAY_TIME = 800;
    public static final int BADGE_NUMBER_MAX_COUNT = 99;
    private int mBadgeType;
    private int mNumberCount;
    private long mLastUpdateNumberCountTime;
    private Object mObject;

    public OplusShortCutDotInfo(int type, int number) {
        mBadgeType = type;
        mNumberCount = number;
        // A distinct Object is created for each instance and returned by getObject.
        mObject = new Object();
    }

    @Override
    public int getBadgeType() {
        return mBadgeType;
    }

    public void setBadgeType(int type) {
        mBadgeType = type;
    }

    @Override
    public int getNumberCount() {
        // Returns 0 for dot and none types even when a count is stored.
        return showBadgeNumber() ? mNumberCount : 0;
    }

    public void setNumberCount(int number) {
        // Stored as given, without clamping. A zero or negative count makes canShowBadgeNumber
        // report false.
        mNumberCount = number;
    }

    public long getLastUpdateNumberCountTime() {
        return mLastUpdateNumberCountTime;
    }

    public void setLastUpdateNumberCountTime(long lastUpdateNumberCountTime) {
        mLastUpdateNumberCountTime = lastUpdateNumberCountTime;
    }

    public Object getObject() {
        return mObject;
    }

    public boolean showBadgeNone() {
        return mBadgeType == BADGE_NONE;
    }

    public boolean showBadgeNumber() {
        return mBadgeType == BADGE_NUMBER;
    }

    public boolean showBadgeDot() {
        return mBadgeType == BADGE_DOT;
    }

    @Override
    public boolean canShowBadgeNumber() {
        return showBadgeNumber() && mNumberCount > 0;
    }

    @Override
    public boolean canShowDot() {
        return showBadgeDot() && hasNotificationKeyData() && !isAllNotificationFold();
    }

    @Override
    public String toString() {
        return "DotInfo:[Type=" + mBadgeType + ",Number=" + mNumberCount
                + ", hasNotify=" + hasNotificationKeyData() + "]";
    }

    public boolean hasNotificationKeyData() {
        return mNotificationKeys != null && !mNotificationKeys.isEmpty();
    }

    /**
     * Copies the superclass state, then the type and count. The timestamp and mObject are left
     * unchanged.
     */
    public void makeCopy(OplusShortCutDotInfo from) {
        super.makeCopy(from);
        mBadgeType = from.mBadgeType;
        mNumberCount = from.mNumberCount;
    }

    public boolean shouldBeInvalidated(OplusShortCutDotInfo dotInfo) {
        // Compares the shown number from getNumberCount rather than the raw count. Fold state
        // matters only for dot badges, because only canShowDot reads it.
        return getBadgeType() != dotInfo.mBadgeType
                || getNotificationCount() != dotInfo.getNotificationCount()
                || getNumberCount() != dotInfo.getNumberCount()
                || (showBadgeDot() && (isAllNotificationFold() != dotInfo.isAllNotificationFold()));
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        if (!(o instanceof OplusShortCutDotInfo)) {
            return false;
        }

        OplusShortCutDotInfo otherShortcutInfo = (OplusShortCutDotInfo) o;
        // The update timestamp is part of equality, so two badges with the same type and count
        // still differ if they were updated at different times.
        return this.mBadgeType == otherShortcutInfo.mBadgeType
                && this.mNumberCount == otherShortcutInfo.mNumberCount
                && this.mLastUpdateNumberCountTime == otherShortcutInfo.mLastUpdateNumberCountTime;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mBadgeType;
        result = 31 * result + mNumberCount;
        // Adding the long timestamp makes the sum a long, and the cast keeps only its low 32 bits.
        // Equal timestamps still hash alike.
        result = (int) (31 * result + mLastUpdateNumberCountTime);
        return result;
    }

    @Override
    public boolean addOrUpdateNotificationKey(NotificationKeyData notificationKey) {
        // Matches an existing key through equals. A found key is updated in place rather than
        // replaced.
        int index = mNotificationKeys.indexOf(notificationKey);
        NotificationKeyData existKey = index == -1
                ? null
                : mNotificationKeys.get(index);
        if (existKey != null) {
            boolean changed = false;
            if (existKey.count != notificationKey.count) {
                // Shifts the total by the difference. Example: a total of 7 with this key going
                // from 4 to 1 becomes 4.
                mTotalCount = mTotalCount - existKey.count + notificationKey.count;
                existKey.count = notificationKey.count;
                changed = true;
            }
            // A fold change alone still reports a change, although the total stays the same.
            if (existKey.mIsFold != notificationKey.mIsFold) {
                existKey.mIsFold = notificationKey.mIsFold;
                changed = true;
            }
            return changed;
        } else {
            // A new key is appended, and its count is added to the total only if the list accepted
            // it.
            boolean added = mNotificationKeys.add(notificationKey);
            if (added) {
                mTotalCount += notificationKey.count;
            }
            return added;
        }
    }
}
