package com.oplus.dmp.sdk.search.bean;

/**
 * Statistician subclass that passes null to the superclass constructor and adds nothing else.
 */
public final class DocCountStatistic extends Statistician {

    public DocCountStatistic() {
        super(null);
    }
}
