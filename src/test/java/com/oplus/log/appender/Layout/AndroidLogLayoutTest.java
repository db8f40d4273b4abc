/*
 * Checks that AndroidLogLayout puts the thread and the extra, joined by |, before the message only
 * when they are set. With an empty thread and a null extra it prints the bare message.
 */
package com.oplus.log.appender.Layout;

import static org.junit.Assert.assertEquals;

import com.oplus.log.collect.LoggingEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidLogLayoutTest {
    @Test
    public void threadAndExtraLeadTheMessageOnlyWhenPresent() {
        AndroidLogLayout layout = new AndroidLogLayout();
        assertEquals("main|url|opened", layout.format(new LoggingEvent("T", "opened", 4, "main", "url", null)));
        assertEquals("opened", layout.format(new LoggingEvent("T", "opened", 4, "", null, null)));
    }
}
