/*
 * Immutable pair of a document identification, kept as a plain Object, and a long checksum; both
 * are read through getters and printed by toString.
 */
package com.oplus.dmp.sdk.search;

/**
 * Raw document with an identification and a checksum.
 */
public class RawDocument {
    private final Object mIdentification;
    private final long mChecksum;

    public RawDocument(Object identification, long checksum) {
        mIdentification = identification;
        mChecksum = checksum;
    }

    public long getChecksum() {
        return mChecksum;
    }

    public Object getIdentification() {
        return mIdentification;
    }

    @Override
    public String toString() {
        return "RawDocument{"
                + "identification=" + mIdentification
                + ",checksum=" + mChecksum + "}";
    }
}
