package com.oplus.dmp.sdk.search.bean;

/**
 * The no-argument form passes false for isFunction; both forms pass it to the superclass as
 * useBeforeFilter.
 */
public final class HitFieldStatistics extends Statistician {

    public HitFieldStatistics(boolean isFunction) {
        super(isFunction);
    }

    public HitFieldStatistics() {
        this(false);
    }
}
