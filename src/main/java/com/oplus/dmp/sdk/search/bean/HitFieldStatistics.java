package com.oplus.dmp.sdk.search.bean;

/**
 * The no-argument form passes false for isFunction; both forms pass null as the second superclass
 * argument.
 */
public final class HitFieldStatistics extends Statistician {

    public HitFieldStatistics(boolean isFunction) {
        super(isFunction, null);
    }

    public HitFieldStatistics() {
        this(false);
    }
}
