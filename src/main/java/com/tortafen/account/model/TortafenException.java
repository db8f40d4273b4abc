/*
 * An unchecked exception with constructors for a plain message, a formatted message, a cause, or
 * both. toString returns only the message, without the class name.
 */
package com.tortafen.account.model;

public class TortafenException extends RuntimeException {

    public TortafenException() {
        super();
    }

    public TortafenException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Formats the message with String.format, for example ("id %d", 5) becomes "id 5". A call with
     * a single String argument picks the plain-message constructor instead.
     */
    public TortafenException(String format, Object... params) {
        this(String.format(format, params));
    }

    public TortafenException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public TortafenException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String toString() {
        // Returns null when built with no message. When built only from a cause, it returns the
        // cause's toString.
        return getMessage();
    }

}
