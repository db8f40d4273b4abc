package com.oplus.log.consts;

/**
 * log level
 */
public class LogLevel {

    /**
     * verbose
     */
    public static final byte VERBOSE = 1;

    /**
     * debug
     */
    public static final byte DEBUG = 2;

    /**
     * info
     */
    public static final byte INFO = 3;

    /**
     * warn
     */
    public static final byte WARN = 4;

    /**
     * error
     */
    public static final byte ERROR = 5;

    /**
     * none
     */
    public static final byte NONE = 6;

}
