/*
 * Configures the host activity's ActionBar in one of two styles, installs a custom layout holding
 * date, period and time labels, and keeps those labels current. One shared instance is reached
 * through getInstance, and init must run first, because it sets actionBar and the label fields
 * that the other methods read. init registers timeReceiver for minute-tick broadcasts, and each
 * tick reruns updateDateAndTime. unRegisterBroadcastReceiver should be called with the same
 * activity to undo that registration.
 */
package com.tortafen.account.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tortafen.accountsystem.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomActionBar {

	public enum CustomStyle {
		Launcher, Velvera
	}

	/**
	 * Registered in init for ACTION_TIME_TICK, which the system broadcasts once a minute, so the
	 * labels refresh every minute while registered.
	 */
	public final MyTimeChangeReceiver timeReceiver = new MyTimeChangeReceiver();
	ActionBar actionBar;

    TextView actionBarText_date;
    TextView actionBarText_period;
    TextView actionBarText_time;

	private static CustomActionBar instance;

	private final Locale locale = Locale.TAIWAN;

	/**
	 * Date and time share one pattern, separated by a single space so updateDateAndTime can split
	 * them; the hour is 12-hour with no period marker, which datePeriod supplies on its own.
	 */
	private final SimpleDateFormat dateFormat =
			new SimpleDateFormat("MM月dd日 h:mm", locale);

	private final SimpleDateFormat datePeriod =
			new SimpleDateFormat("a", locale);

	/**
	 * Lazily creates the single shared instance; synchronized so concurrent first calls receive
	 * the same object.
	 */
	public static synchronized CustomActionBar getInstance() {

		if(instance == null)
			instance = new CustomActionBar();

		return instance;
	}

	/**
	 * The style picks the icon and home-button setup; the custom view is then installed and a
	 * label refresh is posted before the minute-tick receiver is registered.
	 */
	public void init(Activity activity, CustomStyle customStyle) {

		if( customStyle == CustomStyle.Launcher )
			setLauncherActionBar(activity);
		else
			setVelveraActionBar(activity);

		findCustomActionBarView();

        updateDateAndTime();

		activity.registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
	}
	
	public void unRegisterBroadcastReceiver(Activity activity) {
		
		if(timeReceiver != null) {
			activity.unregisterReceiver(timeReceiver);
		}

	}

	/**
	 * Unlike the launcher style, this shows the back icon as the home button and enables it.
	 */
	private void setVelveraActionBar(Activity activity) {
		
		// NoSuchMethodError is caught so a platform lacking these ActionBar methods leaves the bar
		// unconfigured rather than crashing.
		try {
			
			actionBar = activity.getActionBar();
			
			if( actionBar != null ) {
				actionBar.setIcon(R.drawable.head_icon_back);
				actionBar.setDisplayHomeAsUpEnabled(false);
				actionBar.setDisplayShowCustomEnabled(true);
				actionBar.setDisplayShowTitleEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setHomeButtonEnabled(true);
			}

		}
		catch (NoSuchMethodError methodError) {
			methodError.printStackTrace();
		}
	}

	private void setLauncherActionBar(Activity activity) {

		try {

			actionBar = activity.getActionBar();

			if( actionBar != null ) {
				actionBar.setDisplayHomeAsUpEnabled(false);
				actionBar.setDisplayShowCustomEnabled(true);
				actionBar.setDisplayShowTitleEnabled(true);
				actionBar.setDisplayShowHomeEnabled(false);
				actionBar.setHomeButtonEnabled(false);
			}

		}
		catch (NoSuchMethodError methodError) {
			methodError.printStackTrace();
		}
	}
	
	public void hideActionBar() {
		if(actionBar != null)
			actionBar.hide();
	}
	
	public void showBackButton() {
		if(actionBar != null) {
			actionBar.setIcon(R.drawable.head_icon_back);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
	}
	
	public void hideBackButton() {
		if(actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setHomeButtonEnabled(false);
		}
	}
	
	/**
	 * Needs actionBar from the style setup; when it is null the three label fields stay null and
	 * later refreshes hit the caught NullPointerException.
	 */
	private void findCustomActionBarView() {

		try {

			if( actionBar != null ){

				actionBar.setCustomView(R.layout.actionbar_custom_layout);

				actionBarText_date = (TextView) actionBar.getCustomView().findViewById(R.id.actionBarText_date);
				actionBarText_period = (TextView) actionBar.getCustomView().findViewById(R.id.actionBarText_period);
				actionBarText_time = (TextView) actionBar.getCustomView().findViewById(R.id.actionBarText_time);

			}

		}
		catch(NoSuchMethodError methodError) {
			methodError.printStackTrace();
		}
		
	}
	
	/**
	 * Before init has set actionBar, the NullPointerException is caught and printed and no icon is
	 * set.
	 */
	public void setActionBarIcon(int resid) {

		try {

			actionBar.setIcon(resid);

		} catch(NullPointerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts to the main looper after 200 ms, so it may be called from any thread while the labels
	 * are still written on the UI thread. For a time of 2:05 in the afternoon, dateFormat yields
	 * the month-day part, a space and "2:05"; the split gives the date label and "2:05", and
	 * datePeriod gives the afternoon marker for the Taiwan locale.
	 */
	public void updateDateAndTime() {

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {

				Date date = new Date();
				String[] dateAndTime = dateFormat.format(date).split(" ");
				String timePeriod = datePeriod.format(date);

				String mDate = dateAndTime[0];
				String mTime = dateAndTime[1];

				// If findCustomActionBarView could not find the labels, the NullPointerException
				// is caught and the labels are left as they were.
				try {

					actionBarText_date.setText(mDate);
					actionBarText_period.setText(timePeriod);
					actionBarText_time.setText(mTime);

					actionBarText_date.setVisibility(View.VISIBLE);
					actionBarText_period.setVisibility(View.VISIBLE);
					actionBarText_time.setVisibility(View.VISIBLE);

				} catch (NullPointerException e) {
					e.printStackTrace();
				}

			}
		}, 200);

	}
	
	private class MyTimeChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateDateAndTime();
		}

	}
}
