/*
 * A checked exception, unlike the SDK's unchecked BaseException family.
 */
package com.oplus.dmp.sdk.index;

/**
 * An index operation that failed.
 */
public class IndexException extends Exception {
    public IndexException(String message) {
        super(message);
    }
}
