/*
 * Clock widget provider that fills a home-screen widget with the current time, date and weekday,
 * and opens the system date settings when the time is tapped. onUpdate installs the layout and
 * then broadcasts the widget ids to receivers registered at runtime. performUpdate writes the time
 * and date text. Both paths pass through linkButtons and then pushUpdate, so each push of the view
 * state also carries the tap action. getInstance lazily creates one process-wide instance and
 * ignores its context argument.
 */
package com.android.launcher2;

import XTLibrary.R;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint("NewApi")
public class TimeWidget extends AppWidgetProvider{
	/**
	 * Lazily created by getInstance and kept for the life of the process.
	 */
	private static TimeWidget sInstance;
	public static final String ACTION_WIDGET_ICON_HOTAREA = "WidgetWeatherIcon";
    private static final String TAG = "WeatherWidget";

	/**
	 * Synchronized so that two threads racing on the null check cannot each create an instance.
	 */
	public static synchronized TimeWidget getInstance(Context contxt) {
		if (sInstance == null) {
			sInstance = new TimeWidget();
		}
		return sInstance;
	}
	
	@SuppressLint("NewApi")
	@Override  
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {  
		super.onUpdate(context, appWidgetManager, appWidgetIds); 
		// Pushes the layout with only the tap action set; the time and date text keep their layout
		// defaults until performUpdate runs.
		defaultAppWidget(context, appWidgetIds);
		Intent updateIntent = new Intent("com.android.launcher");
		updateIntent.putExtra("appWidgetIds", appWidgetIds);
		// With this flag the broadcast skips receivers declared in a manifest and reaches only
		// receivers registered at runtime.
		updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		context.sendBroadcast(updateIntent);
	}  

    private void defaultAppWidget(Context context, int[] appWidgetIds) {
        final RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.time_widget);
        linkButtons(context, views);
        pushUpdate(context, appWidgetIds, views);
    }

	private void linkButtons(Context context, RemoteViews views){
		Log.v("WeatherWidget", "linkButtons");
		Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS );
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,0);
		views.setOnClickPendingIntent(R.id.tv_time, pendingIntent);
	}
	
    @SuppressLint("NewApi")
	private void pushUpdate(Context context, int[] appWidgetIds,
            RemoteViews views) {
        // Update specific list of appWidgetIds if given, otherwise default to all
        final AppWidgetManager gm = AppWidgetManager.getInstance(context);
        // A null array updates every placed instance of this provider, found by its component
        // name.
        if (appWidgetIds != null) {
            gm.updateAppWidget(appWidgetIds, views);
        } else {
            gm.updateAppWidget(new ComponentName(context, getClass()), views);
        }
    }

    @SuppressLint("NewApi")
	private boolean hasInstances(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] mAppWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
                context, getClass()));
        return mAppWidgetIds.length > 0;
    }
    
    public void performUpdate(int[] appWidgetIds,Context context) {
        // The layout is resolved against the package named here, not context.getPackageName() as
        // in defaultAppWidget.
        final RemoteViews views = new RemoteViews("com.android.launcher",
                R.layout.time_widget);
        try { 
        	Calendar c = Calendar.getInstance();
    		String w = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG,Locale.getDefault());
            boolean is24H = DateFormat.is24HourFormat(context);
            // For 14:05 the 24-hour pattern gives "14:05" and the 12-hour pattern gives "02:05",
            // with no AM/PM marker because neither pattern has one.
            if (is24H) {
            	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            	views.setTextViewText(R.id.tv_time,sdf.format(c.getTime()));
            }else {
            	SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
            	views.setTextViewText(R.id.tv_time,sdf.format(c.getTime()));
            }

			// The text becomes the default-locale date, two spaces, then the full weekday name,
			// for example "<date>  Monday".
			java.text.DateFormat dateFormat = java.text.DateFormat.getDateInstance();
			String newD = dateFormat.format(c.getTime());
			views.setTextViewText(R.id.tv_date_week, newD + "  "+ w);
         } catch (Exception e) {
         }
       // If formatting throws, the exception is swallowed and the text is left unset, but the tap
       // action is still attached and the views are still pushed.
       linkButtons(context, views);
        pushUpdate(context, appWidgetIds, views); 
    }
}
