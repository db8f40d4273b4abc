/*
 * Adds nothing to IndexProxyV2; the resource goes straight to its constructor.
 */
package com.oplus.dmp.sdk.index;

/**
 * The index proxy of API version 4.
 */
public class IndexProxyV4 extends IndexProxyV2 {
    public IndexProxyV4(String resource) {
        super(resource);
    }
}
