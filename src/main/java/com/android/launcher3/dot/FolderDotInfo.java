/*
 * Stands for a whole folder's dot: instead of holding keys, it keeps one running number that items
 * add and take away as they join or leave the folder. hasDot follows that number, while
 * getNotificationCount is always 0, so canShowDot inherited from DotInfo is false. A number badge
 * needs both mIsSupportBadge and a positive getNumberCount, which stays 0 unless a subclass
 * overrides it.
 */
package com.android.launcher3.dot;

/** A dot info that sums the dots of the items of a folder. */
public class FolderDotInfo extends DotInfo {

    private static final int MIN_COUNT = 0;

    /**
     * Sum of the key counts of the items' dots; clamped so it never drops below MIN_COUNT.
     */
    private int mNumNotifications;

    /** Whether the folder may show a number badge (otherwise only a dot). */
    private boolean mIsSupportBadge = true;

    public FolderDotInfo() {
    }

    /** Adds the dot of an item of the folder. */
    public void addDotInfo(DotInfo dotInfo) {
        if (dotInfo == null) {
            return;
        }
        // Adds how many keys the item has, not their notification counts: an item with two keys
        // adds 2, whatever their counts.
        mNumNotifications += dotInfo.getNotificationKeys().size();
        mNumNotifications = Math.max(mNumNotifications, MIN_COUNT);
    }

    /** Takes away the dot of an item that left the folder. */
    public void subtractDotInfo(DotInfo dotInfo) {
        if (dotInfo == null) {
            return;
        }
        mNumNotifications -= dotInfo.getNotificationKeys().size();
        // Clamping keeps the number at 0 when more is taken away than was added, e.g. 1 - 3 gives
        // 0, not -2.
        mNumNotifications = Math.max(mNumNotifications, MIN_COUNT);
    }

    @Override
    public int getNotificationCount() {
        // This forces the folder dot to always show up as a dot.
        return 0;
    }

    @Override
    public boolean hasDot() {
        // Depends only on mNumNotifications, not on the keys or the total of the DotInfo part.
        return mNumNotifications > 0;
    }

    public void setIsSupportBadge(boolean isSupportBadge) {
        mIsSupportBadge = isSupportBadge;
    }

    @Override
    public boolean canShowBadgeNumber() {
        return mIsSupportBadge && super.canShowBadgeNumber();
    }

    /** Forgets the notifications of the items (the folder shows no dot until they come back). */
    public void clearNotificationCount() {
        // Leaves the inherited keys and total as they are.
        mNumNotifications = 0;
    }
}
