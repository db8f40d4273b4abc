/*
 * Shadows java.lang's class of that name inside this package and wherever it is imported; the
 * one-argument form gives code 0.
 */
package com.oplus.dmp.sdk.common.exception;

public class IllegalArgumentException extends BaseException {
    public IllegalArgumentException(String message) {
        this(message, 0);
    }

    public IllegalArgumentException(String message, int code) {
        super(message, code);
    }
}
