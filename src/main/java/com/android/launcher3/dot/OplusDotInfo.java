/*
 * Holds the badge for one item: a type (none, number or dot), its own number count, an extra count
 * of one while a deeplink info is attached, and the notification keys held by DotInfo.
 * getNumberCount and canShowBadgeNumber combine both counts, but only when the type is a number.
 * canShowDot needs a dot type, at least one notification key, and not every notification folded.
 * The two addOrUpdate methods keep the inherited running total in step with the per-key counts and
 * report whether anything changed. shouldBeInvalidated compares two instances to decide whether
 * the shown badge is stale.
 */
package com.android.launcher3.dot;

import com.android.common.config.FeatureOption;
import com.android.launcher3.notification.NotificationKeyData;
import com.android.launcher3.notification.NotificationKeyDataByShortcut;

import java.util.Objects;

public class OplusDotInfo extends DotInfo {
    public static final int RESULT_CODE = 31;
    public static final int BADGE_NONE = 0;
    public static final int BADGE_NUMBER = 1;
    public static final int BADGE_DOT = 2;
    public static final int BADGE_DOT_CLEAR = 3;
    public static final int BADGE_NUMBER_9 = 9;
    public static final int UPDATE_BADGE_NUMBER_DELAY_TIME = 800;
    public static final int BADGE_NUMBER_COUNT_0 = 0;
    public static final int BADGE_NUMBER_MAX_COUNT = 999;
    private int mBadgeType;
    private int mNumberCount;
    private boolean mIsFakeNumberBadge;
    private long mLastUpdateNumberCountTime;
    /**
     * A distinct Object is created for each instance and exposed by getObject; nothing else in
     * this class reads it.
     */
    private Object mObject;
    private DotMcsDeeplinkInfo mMcsDeeplinkInfo = null;
    /**
     * Holds 0 or 1. setMcsDeeplinkInfo sets it to 1 while a deeplink info is attached and to 0
     * when it is cleared, so it adds one to the shown number.
     */
    private int mMcsNumberCount = BADGE_NONE;

    private static final String TYPE_NONE = "none";
    private static final String TYPE_NUMBER = "number";
    private static final String TYPE_DOT = "dot";

    /**
     * Unlike setNumberCount, the constructor stores number as given, without clamping it at zero.
     */
    public OplusDotInfo(int type, int number, boolean isFakeNumberBadge) {
        mBadgeType = type;
        mNumberCount = number;
        mObject = new Object();
        mIsFakeNumberBadge = isFakeNumberBadge;
    }

    @Override
    public int getBadgeType() {
        return mBadgeType;
    }

    public void setBadgeType(int type) {
        mBadgeType = type;
    }

    /**
     * Get the actual number, not include the Mcs number.
     */
    public int getActualNumberCount() {
        return mNumberCount;
    }

    /**
     * Get the number, include the mcs number.
     */
    @Override
    public int getNumberCount() {
        // Returns 0 for dot and none types even when counts are stored. Example: own count 4 with
        // a deeplink attached gives 5 for a number type.
        return showBadgeNumber() ? (mNumberCount + mMcsNumberCount) : 0;
    }

    public void setNumberCount(int number) {
        // Negative input is clamped, so -2 is stored as 0.
        mNumberCount = Math.max(number, BADGE_NUMBER_COUNT_0);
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
        // Uses the combined count, so a number badge whose own count is 0 still shows while a
        // deeplink info is attached (0 + 1 > 0).
        return showBadgeNumber() && (mNumberCount + mMcsNumberCount) > BADGE_NUMBER_COUNT_0;
    }

    @Override
    public boolean canShowDot() {
        return showBadgeDot() && hasNotificationKeyData() && !isAllNotificationFold();
    }

    /**
     * Passing null detaches the deeplink info and drops its contribution to the number back to
     * zero.
     */
    public void setMcsDeeplinkInfo(DotMcsDeeplinkInfo deeplinkInfo) {
        if (deeplinkInfo == null) {
            mMcsNumberCount = BADGE_NUMBER_COUNT_0;
        } else {
            mMcsNumberCount = BADGE_NUMBER;
        }
        mMcsDeeplinkInfo = deeplinkInfo;
    }

    public DotMcsDeeplinkInfo getMcsDeeplinkInfo() {
        return mMcsDeeplinkInfo;
    }

    private String getBadgeTypeStr() {
        if (mBadgeType == BADGE_NUMBER) {
            return TYPE_NUMBER;
        } else if (mBadgeType == BADGE_DOT) {
            return TYPE_DOT;
        } else {
            return TYPE_NONE;
        }
    }

    @Override
    public String toString() {
        return "DotInfo:[Type=" + getBadgeTypeStr() + ", Number=" + mNumberCount
                + ", McsNumberCount=" + mMcsNumberCount + ", mIsFakeNumberBadge="
                + mIsFakeNumberBadge + ", hasNotify=" + hasNotificationKeyData() + "]";
    }

    public boolean hasNotificationKeyData() {
        return mNotificationKeys != null && !mNotificationKeys.isEmpty();
    }

    /**
     * Copies the superclass state first, then the badge fields. mObject and
     * mLastUpdateNumberCountTime are not copied, and the deeplink info is shared by reference.
     */
    public void makeCopy(OplusDotInfo from) {
        super.makeCopy(from);
        mBadgeType = from.mBadgeType;
        mNumberCount = from.mNumberCount;
        mMcsDeeplinkInfo = from.mMcsDeeplinkInfo;
        mMcsNumberCount = from.mMcsNumberCount;
        mIsFakeNumberBadge = from.mIsFakeNumberBadge;
    }

    /**
     * Compares the shown number from getNumberCount rather than the raw count, so count changes on
     * a non-number badge are ignored. Fold state is compared only for dot badges, because only
     * canShowDot reads it.
     */
    public boolean shouldBeInvalidated(OplusDotInfo dotInfo) {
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
        if (!(o instanceof OplusDotInfo)) {
            return false;
        }

        OplusDotInfo otherShortcutInfo = (OplusDotInfo) o;
        // mIsFakeNumberBadge and mObject take no part in equality, but the update timestamp does.
        // Two badges that match in every other field still differ if they were updated at
        // different times.
        return this.mBadgeType == otherShortcutInfo.mBadgeType
                && this.mNumberCount == otherShortcutInfo.mNumberCount
                && Objects.equals(this.mMcsDeeplinkInfo, otherShortcutInfo.mMcsDeeplinkInfo)
                && this.mMcsNumberCount == otherShortcutInfo.mMcsNumberCount
                && this.mLastUpdateNumberCountTime == otherShortcutInfo.mLastUpdateNumberCountTime;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mBadgeType;
        result = 31 * result + mNumberCount;
        result = 31 * result + (mMcsDeeplinkInfo == null ? 0 : mMcsDeeplinkInfo.hashCode());
        result = 31 * result + mMcsNumberCount;
        // Adding the long timestamp makes the sum a long, and the cast keeps only its low 32 bits.
        // Equal timestamps still give equal hashes, consistent with equals.
        result = (int) (31 * result + mLastUpdateNumberCountTime);
        return result;
    }

    public boolean isFakeNumberBadge() {
        // The stored flag counts only while the feature option enables number badges for all apps.
        return FeatureOption.isAllSupportNumBadge() && mIsFakeNumberBadge;
    }

    @Override
    public boolean addOrUpdateNotificationKey(NotificationKeyData notificationKey) {
        // Keys are matched through equals. On a match, the stored key object is updated in place
        // rather than replaced.
        int index = mNotificationKeys.indexOf(notificationKey);
        NotificationKeyData existKey = index == -1
                ? null
                : mNotificationKeys.get(index);
        if (existKey != null) {
            boolean changed = false;
            if (existKey.count != notificationKey.count) {
                // Shifts the running total by the difference. Example: a total of 5 with this key
                // going from 2 to 3 becomes 6.
                mTotalCount = mTotalCount - existKey.count + notificationKey.count;
                existKey.count = notificationKey.count;
                changed = true;
            }
            // A fold flag change alone still reports a change, even though the total stays the
            // same.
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

    /**
     * Follows the same update-or-append steps as addOrUpdateNotificationKey, taking a shortcut key
     * as input.
     */
    public boolean addOrUpdateNotificationKeyForShortcut(
            NotificationKeyDataByShortcut notificationKey) {
        int index = mNotificationKeys.indexOf(notificationKey);
        NotificationKeyData existKey = index == -1
                ? null
                : mNotificationKeys.get(index);
        if (existKey != null) {
            boolean changed = false;
            if (existKey.count != notificationKey.count) {
                mTotalCount = mTotalCount - existKey.count + notificationKey.count;
                existKey.count = notificationKey.count;
                changed = true;
            }
            if (existKey.mIsFold != notificationKey.mIsFold) {
                existKey.mIsFold = notificationKey.mIsFold;
                changed = true;
            }
            return changed;
        } else {
            boolean added = mNotificationKeys.add(notificationKey);
            if (added) {
                mTotalCount += notificationKey.count;
            }
            return added;
        }
    }
}
