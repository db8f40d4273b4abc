package com.oplus.dmp.sdk.search.bean;

/**
 * Statistician subclass that uses the no-argument superclass constructor and adds nothing else.
 */
public final class DocCountStatistic extends Statistician {

    public DocCountStatistic() {
        super();
    }
}
