/*
 * Produces one line per event: the thread name and "|" when the thread name is non-empty, then the
 * getExtra text, then the message's string form.
 */
package com.oplus.log.appender.Layout;

import android.text.TextUtils;

import com.oplus.log.collect.LoggingEvent;

public class VerticalLayout extends Layout {
    public VerticalLayout() {
    }

    @Override
    public String format(LoggingEvent msg) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(msg.getThreadName())) {
            sb.append(msg.getThreadName());
            sb.append("|");
        }
        sb.append(getExtra(msg));
        sb.append(msg.getMessage());
        return sb.toString();
    }
}
