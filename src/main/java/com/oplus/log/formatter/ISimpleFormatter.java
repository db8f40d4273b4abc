/*
 * Contract for turning a tag, message, level byte and call site into one string.
 */
package com.oplus.log.formatter;

/**
 * describe : 业务Log格式化
 *
 */
public interface ISimpleFormatter {

    String format(String tag, String msg, byte logLevel, StackTraceElement stackTraceElement);
}
