/*
 * Abstract, so only subclasses format events; getExtra is protected for their use.
 */
package com.oplus.log.appender.Layout;

import android.text.TextUtils;

import com.oplus.log.collect.LoggingEvent;
import com.oplus.log.formatter.ICollectFormatter;

/** Formats an event into one line; the event's extra text, when it has one, leads the message. */
public abstract class Layout implements ICollectFormatter {
    protected String getExtra(LoggingEvent loggingEvent) {
        // An extra of "abc" gives "abc|"; a null or empty extra gives "".
        return TextUtils.isEmpty(loggingEvent.getExtra()) ? "" : loggingEvent.getExtra() + "|";
    }
}
