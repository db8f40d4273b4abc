/*
 * Wraps an int id clamped into 0 to INSTANCE_ID_MAX. For example, -5 becomes 0 and 2,000,000
 * becomes 1,048,576, which is 1 << 20.
 */
package com.android.launcher3.logging;

/** An opaque identifier used to disambiguate which logs refer to a particular instance of some UI element. */
public final class InstanceId {

    public static final int INSTANCE_ID_MAX = 1 << 20;

    private final int mId;

    public InstanceId(int id) {
        mId = Math.min(Math.max(0, id), INSTANCE_ID_MAX);
    }

    public int getId() {
        return mId;
    }
}
