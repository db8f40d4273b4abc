/*
 * Formats a logging event as one line of text: the thread name followed by "|" when a thread name
 * is present, then the text from the inherited getExtra, then the message.
 */
package com.oplus.log.appender.Layout;

import android.text.TextUtils;

import com.oplus.log.collect.LoggingEvent;

public class AndroidLogLayout extends Layout {
    public AndroidLogLayout() {
    }

    @Override
    public String format(LoggingEvent loggingEvent) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(loggingEvent.getThreadName())) {
            sb.append(loggingEvent.getThreadName());
            sb.append("|");
        }
        sb.append(getExtra(loggingEvent));
        sb.append(loggingEvent.getMessage());
        return sb.toString();
    }
}
