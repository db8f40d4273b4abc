/*
 * Unchecked base of the SDK's errors, keeping a numeric code next to the message for callers.
 */
package com.oplus.dmp.sdk.common.exception;

/**
 * Error of the search SDK, with its error code.
 */
public class BaseException extends RuntimeException {
    private final int mCode;

    public BaseException(String message, int code) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
