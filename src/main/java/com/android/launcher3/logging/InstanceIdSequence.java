/*
 * Draws ids uniformly from a SecureRandom. The constructor clamps the maximum into 1 to
 * INSTANCE_ID_MAX so that nextInt always gets a positive bound; a requested max of 0 becomes 1,
 * and every id is then 1.
 */
package com.android.launcher3.logging;

import java.security.SecureRandom;
import java.util.Random;

/** Generates random InstanceIds in range [1, instanceIdMax] for passing to UiEventLogger.logWithInstanceId(). */
public class InstanceIdSequence {

    protected final int mInstanceIdMax;
    private final Random mRandom = new SecureRandom();

    public InstanceIdSequence() {
        this(InstanceId.INSTANCE_ID_MAX);
    }

    public InstanceIdSequence(int instanceIdMax) {
        mInstanceIdMax = Math.min(Math.max(1, instanceIdMax), InstanceId.INSTANCE_ID_MAX);
    }

    /** Returns a new random instance id in [1, max]. */
    public InstanceId newInstanceId() {
        // nextInt gives 0 to max - 1, so adding one gives 1 to max, which the InstanceId clamp
        // leaves unchanged.
        return new InstanceId(1 + mRandom.nextInt(mInstanceIdMax));
    }
}
