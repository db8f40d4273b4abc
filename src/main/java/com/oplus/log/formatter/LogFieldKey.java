/*
 * Compact JSON key names written by SimpleLogFormatter; LogDetailModel reads the same strings
 * back, so changing one side breaks parsing.
 */
package com.oplus.log.formatter;

public class LogFieldKey {

    /**
     * 日志级别
     */
    public static final String LEVEL_KEY = "l";
    /**
     * 日志业务信息
     */
    public static final String MESSAGE_KEY = "m";
    /**
     * 日志TAG
     */
    public static final String TAG_KEY = "t";
    /**
     * 日志所在进程名称
     */
    public static final String PROCESS_NAME_KEY = "p";
    /**
     * 日志所在进程ID
     */
    public static final String PROCESS_ID_KEY = "pid";
}
