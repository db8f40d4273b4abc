/*
 * Builds composable transforms of int flags. Each addFlag or removeFlag wraps the operation before
 * it, so apply runs the steps in the order they were chained.
 */
package com.android.launcher3.util;

/** An operation on int flags, to be applied later. */
public interface FlagOp {

    /**
     * Identity, the usual start of a chain.
     */
    FlagOp NO_OP = i -> i;

    int apply(int flags);

    /** This operation followed by adding the flag. */
    default FlagOp addFlag(int flag) {
        // Example: NO_OP.addFlag(4).removeFlag(1) applied to 3 gives 7, then 6.
        return i -> apply(i) | flag;
    }

    /** This operation followed by removing the flag. */
    default FlagOp removeFlag(int flag) {
        return i -> apply(i) & ~flag;
    }

    default FlagOp setFlag(int flag, boolean enable) {
        return enable ? addFlag(flag) : removeFlag(flag);
    }
}
