package com.oplus.log.consts;

/**
 * log type
 */
public class LogType {

    /**
     * simple log
     */
    public static final int LOG_TYPE_SIMPLE = 101;

    /**
     * crash log
     */
    public static final int LOG_TYPE_CRASH = 102;

    /**
     * network log
     */
    public static final int LOG_TYPE_NETWORK = 103;

    /**
     * collect log
     */
    public static final int LOG_TYPE_COLLECT = 104;

    /**
     * trace
     */
    public static final int LOG_TYPE_TRACE = 105;

}
