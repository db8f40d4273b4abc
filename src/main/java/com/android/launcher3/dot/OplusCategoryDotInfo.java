/*
 * Aggregates badge state from several DotInfo entries into one category badge. addDotInfo sums the
 * number counts and, when the running total is positive or a contributing entry can show a dot,
 * switches the type to a dot. The fold-opened and select-state flags are set by callers, and while
 * either is true both the dot and the number are suppressed.
 */
package com.android.launcher3.dot;

public class OplusCategoryDotInfo extends DotInfo {
    private int mNumberCount = 0;
    private int mBadgeType = 0;
    private boolean mIsFoldOpened = false;
    private boolean mIsSelectedState = false;

    @Override
    public boolean canShowDot() {
        return mBadgeType == OplusDotInfo.BADGE_DOT && !mIsFoldOpened && !mIsSelectedState;
    }

    @Override
    public boolean canShowBadgeNumber() {
        return mNumberCount > 0 && mBadgeType == OplusDotInfo.BADGE_NUMBER
                && !mIsFoldOpened && !mIsSelectedState;
    }

    /**
     * Accumulates one entry and ignores null. No path here resets mBadgeType or the count, so once
     * the type becomes a dot it stays a dot. Example: adding a number entry with count 3, then a
     * dot entry that cannot show, leaves count 3 and type dot.
     */
    public void addDotInfo(DotInfo info) {
        if (info == null) {
            return;
        }
        int type = info.getBadgeType();
        boolean isAbleShowDot = false;

        if (type == OplusDotInfo.BADGE_NUMBER) {
            mNumberCount += info.getNumberCount();
        } else {
            isAbleShowDot = info.canShowDot();
        }

        // A positive running total also counts, so the type becomes BADGE_DOT even when only
        // number entries were added.
        if (mNumberCount > 0 || isAbleShowDot) {
            mBadgeType = OplusDotInfo.BADGE_DOT;
        }
    }

    @Override
    public int getBadgeType() {
        return mBadgeType;
    }

    @Override
    public int getNumberCount() {
        return mNumberCount;
    }

    public boolean getIsFoldOpened(){
        return mIsFoldOpened;
    }

    public void setIsFoldOpened(boolean isFoldOpened){
        mIsFoldOpened = isFoldOpened;
    }

    public boolean getIsInSelectState() {
        return mIsSelectedState;
    }

    public void setIsInSelectState(boolean isSelectedState){
        mIsSelectedState = isSelectedState;
    }

    @Override
    public String toString() {
        return "OplusCategoryDotInfo:[type=" + mBadgeType + ", number="
                + mNumberCount + ", isFoldOpened=" + mIsFoldOpened +", isSelectedState="+ mIsSelectedState + "]";
    }
}
