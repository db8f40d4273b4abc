/*
 * Checked exception that carries only a message, with a fixed serialization id.
 */
package com.oplus.fancyicon;

public class ScreenElementLoadException extends Exception {
    /**
     * Id required for proper serialization
     */
    private static final long serialVersionUID = 1L;

    public ScreenElementLoadException(String msg) {
        super(msg);
    }
}
