/*
 * Creates one time widget through the shadow widget manager, runs its update, and reads the
 * resulting views to check the time and date text and what a tap on the time starts.
 */
package com.android.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheTimeAndDateAndOpensTheDateSettings() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int[] ids = shadowOf(manager).createWidgets(TimeWidget.class, XTLibrary.R.layout.time_widget, 1);
        TimeWidget.getInstance(app).performUpdate(ids, app);
        View widget = shadowOf(manager).getViewFor(ids[0]);
        TextView time = widget.findViewById(XTLibrary.R.id.tv_time);
        // Two digits, a colon and two digits, such as "09:05".
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
        String date = ((TextView) widget.findViewById(XTLibrary.R.id.tv_date_week)).getText().toString();
        // Any text, two spaces, then a word ending in "day"; this holds only for an English
        // weekday name.
        assertTrue(date.matches(".+  \\p{L}+day"));
        // The click fires the widget's intent, which the shadow application records as a started
        // activity.
        time.performClick();
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
