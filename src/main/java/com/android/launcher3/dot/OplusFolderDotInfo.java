/*
 * Extends the folder badge with a type and a summed number. addDotInfo folds in one child at a
 * time after the superclass bookkeeping, while extractDotInfoFromItems recomputes both values from
 * the folder's items. A positive number total takes precedence over a dot, and hasDot also
 * requires the dot type.
 */
package com.android.launcher3.dot;

import com.android.launcher3.Launcher;
import com.android.launcher3.OplusAppFilter;
import com.android.launcher3.model.data.WorkspaceItemInfo;

import java.util.List;

public class OplusFolderDotInfo extends FolderDotInfo {

    private int mNumberCount = 0;
    private int mBadgeType = OplusDotInfo.BADGE_NONE;

    @Override
    public boolean canShowBadgeNumber() {
        return mNumberCount > OplusDotInfo.BADGE_NUMBER_COUNT_0
                && mBadgeType == OplusDotInfo.BADGE_NUMBER;
    }

    @Override
    public boolean hasDot() {
        // The superclass dot alone is not enough; the aggregated type must also be a dot, so a
        // folder showing a number reports no dot.
        return super.hasDot() && mBadgeType == OplusDotInfo.BADGE_DOT;
    }

    @Override
    public int getBadgeType() {
        return mBadgeType;
    }

    @Override
    public int getNumberCount() {
        return mNumberCount;
    }

    public void setBadgeType(int type) {
        mBadgeType = type;
    }

    @Override
    public void addDotInfo(DotInfo dotInfo) {
        super.addDotInfo(dotInfo);
        // The superclass still receives null; only this class's extra bookkeeping is skipped.
        if (dotInfo == null) {
            return;
        }
        int type = dotInfo.getBadgeType();
        boolean isAbleShowDot = false;

        if (type == OplusDotInfo.BADGE_NUMBER) {
            mNumberCount += dotInfo.getNumberCount();
        } else {
            isAbleShowDot = dotInfo.canShowDot();
        }

        // Nothing here lowers the type, so it can move from none to dot to number across calls but
        // does not step back.
        if (mNumberCount > 0) {
            mBadgeType = OplusDotInfo.BADGE_NUMBER;
        } else if (isAbleShowDot) {
            mBadgeType = OplusDotInfo.BADGE_DOT;
        }
    }

    @Override
    public void subtractDotInfo(DotInfo dotInfo) {
        super.subtractDotInfo(dotInfo);
    }

    public void clearNumberCount() {
        mNumberCount = 0;
    }

    public void extractDotInfoFromItems(Launcher launcher, List<WorkspaceItemInfo> items) {
        // The reset happens before the null check, so a null launcher leaves the type none and the
        // count zero.
        mNumberCount = 0;
        mBadgeType = OplusDotInfo.BADGE_NONE;
        boolean isAbleShowDot = false;
        if (launcher == null) {
            return;
        }
        for (final WorkspaceItemInfo info : items) {
            if (OplusAppFilter.isHideDot(launcher, info.getTargetComponent())) {
                continue;
            } else {
                DotInfo dot = launcher.getDotInfoForItem(info);
                if (dot == null) {
                    continue;
                }
                if (dot.getBadgeType() == OplusDotInfo.BADGE_NUMBER) {
                    mNumberCount += dot.getNumberCount();
                } else if (mNumberCount == 0 && !isAbleShowDot) {
                    isAbleShowDot = dot.canShowDot();
                }
            }
            // Evaluated after each item. Example: a showable dot item, then a number item with
            // count 2, gives type dot after the first and number after the second.
            if (mNumberCount > 0) {
                mBadgeType = OplusDotInfo.BADGE_NUMBER;
            } else if (isAbleShowDot) {
                mBadgeType = OplusDotInfo.BADGE_DOT;
            }
        }
    }

    @Override
    public String toString() {
        return "FolderDotInfo:[type=" + mBadgeType + ", number=" + mNumberCount
                + ", hasDot=" + hasDot() + "]";
    }
}
