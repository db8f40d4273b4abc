/*
 * Contract for turning a LoggingEvent into the single string that gets written.
 */
package com.oplus.log.formatter;

import com.oplus.log.collect.LoggingEvent;

/**
 * describe : 用户行为和事件格式化
 *
 */
public interface ICollectFormatter {

    String format(LoggingEvent loggingEvent);
}
