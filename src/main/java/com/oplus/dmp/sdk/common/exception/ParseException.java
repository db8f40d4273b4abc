/*
 * Parse failures always carry code 0 through BaseException.
 */
package com.oplus.dmp.sdk.common.exception;

public class ParseException extends BaseException {
    public ParseException(String message) {
        super(message, 0);
    }
}
