package com.oplus.dmp.sdk.search.bean;

/**
 * Passes the threshold through to RecallStrategy as its priority.
 */
public final class MixRecallStrategy extends RecallStrategy {

    public MixRecallStrategy(int staticScoreThreshold) {
        super(staticScoreThreshold);
    }
}
