package com.oplus.dmp.sdk.search.bean;

/**
 * Passes the threshold through to RecallStrategy along with a null second argument.
 */
public final class MixRecallStrategy extends RecallStrategy {

    public MixRecallStrategy(int staticScoreThreshold) {
        super(staticScoreThreshold, null);
    }
}
