// Stand-in for the window manager shell's com.android.wm.shell.common.split.DividerSnapAlgorithm
// (system UI): where the split screen divider may come to rest.
package com.android.wm.shell.common.split;

import java.util.List;

public class DividerSnapAlgorithm {
    /** In order along the screen: the dismiss target at the start, the split targets, the end one. */
    private final List<SnapTarget> mTargets;

    /**
     * Targets are given here; the shell class computes them from the display and insets.
     */
    public DividerSnapAlgorithm(List<SnapTarget> targets) {
        mTargets = targets;
    }

    public SnapTarget getFirstSplitTarget() {
        return mTargets.get(1);
    }

    public SnapTarget getLastSplitTarget() {
        return mTargets.get(mTargets.size() - 2);
    }

    /** A resting place of the divider. */
    public static class SnapTarget {
        public final int position;
        public final int flag;

        public SnapTarget(int position, int flag) {
            this.position = position;
            this.flag = flag;
        }
    }
}
