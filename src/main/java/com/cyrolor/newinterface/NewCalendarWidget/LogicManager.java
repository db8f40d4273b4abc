/*
 * Drives a clock and calendar widget page. On creation it fetches the page's views by attribute
 * key and registers a receiver for minute ticks, time and date changes and a custom update action.
 * On each such broadcast it repaints every found view through updateCalendar. Time fields come
 * from the shared DateUtil and are reformatted for 12-hour display when the system uses it.
 * onDestroy unregisters the receiver, so init must already have run through onCreate. handleEvent
 * opens the system date and time settings screen for one event key; the remaining callbacks do
 * nothing or pass their input back.
 */
package com.cyrolor.newinterface.NewCalendarWidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.cyrolor.newinterface.BaseLogic;
import com.cyrolor.newinterface.GlaNative;
import com.cyrolor.newinterface.LogicManagerBase;
import com.welrovan.DigitalImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogicManager extends LogicManagerBase {

	/** 日志标识. **/
	private static final String TAG = "LogicManager";

	/** 上下文. **/
	private Context mContext = null;

	/** 页面名称. **/
	private String mPageName = null;

	/** UI业务调用接口. **/
	private BaseLogic.LogicCallback mLogicCallback = null;

	private DateUtil dateUtil;

	/** 显示AMPM控件. **/
	private TextView mAMPM;
	/** 显示Week控件. **/
	private TextView mWeek;
	/** 显示Date控件. **/
	private TextView mDate;
	/** 显示日期控件. **/
	private TextView mDateText;
	/** 显示年月日控件. **/
	private TextView mDateYMDText;
	/** 显示时间控件. **/
	private DigitalImageView mTime;

	/**
	 * handleMessage ignores every message; the handler is only cleared in release.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	private BroadcastReceiver calendarWidgetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Any of these four actions triggers a full repaint. ACTION_TIME_TICK arrives once a
			// minute and is delivered only to receivers registered in code, as here.
			if (action.equals(Intent.ACTION_TIME_TICK)
					|| action.equals(Intent.ACTION_TIME_CHANGED)
					|| action.equals(Intent.ACTION_DATE_CHANGED)
					|| action.equals("action_update_time")) {
				updateCalendar();
			}
		}
	};

	/**
	 * constructor method.
	 */
	public LogicManager(Context context, String pageName, BaseLogic.LogicCallback callback) {
		super(context, pageName, callback);
		mContext = context;
		mPageName = pageName;
		mLogicCallback = callback;
	}

	private void init() {

		// dateUtil is set before the receiver is registered, so a broadcast arriving right after
		// registration finds it.
		dateUtil = DateUtil.getInstance(mContext);

		IntentFilter calendarFilter = new IntentFilter();
		calendarFilter
				.addAction("action_update_time");
		calendarFilter.addAction(Intent.ACTION_DATE_CHANGED);
		calendarFilter.addAction(Intent.ACTION_TIME_CHANGED);
		calendarFilter.addAction(Intent.ACTION_TIME_TICK);
		mContext.registerReceiver(calendarWidgetReceiver, calendarFilter);

		// Each lookup may yield null when the page has no such view; updateCalendar checks every
		// view before writing to it.
		mAMPM = (TextView) GlaNative
				.getViewByAttrKey(
						mPageName,
						"attr_NewCalendarWidgetNewCalendarWidget_Common__AMPM");
		mWeek = (TextView) GlaNative
				.getViewByAttrKey(
						mPageName,
						"attr_NewCalendarWidgetNewCalendarWidget_Common__Week");
		mDate = (TextView) GlaNative
				.getViewByAttrKey(
						mPageName,
						"attr_NewCalendarWidgetNewCalendarWidget_Common__Date");
		mDateText = (TextView) GlaNative
				.getViewByAttrKey(
						mPageName,
						"attr_NewCalendarWidgetNewCalendarWidget_Common__DateText");
		mDateYMDText = (TextView) GlaNative
				.getViewByAttrKey(
						mPageName,
						"attr_NewCalendarWidgetNewCalendarWidget_Common__DateTextYMD");
		mTime = (DigitalImageView) GlaNative
				.getViewByAttrKey(
						mPageName,
						"attr_NewCalendarWidgetNewCalendarWidget_Common__Time");
		// Paints the current values at once instead of waiting up to a minute for the first tick.
		updateCalendar();
	}

	private void release() {
		// Pairs with the registration in init; unregistering a receiver that was never registered
		// throws IllegalArgumentException.
		mContext.unregisterReceiver(calendarWidgetReceiver);
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onCreate(Object... obj) {
		// init runs before the base class's onCreate.
		init();
		super.onCreate(obj);
	}

	@Override
	public void onCreateFinish() {

	}

	@Override
	public void onInterfaceCreate(Object... obj) {

	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public void onDisplayChange(Object... obj) {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onDestroy() {
		release();
	}

	@Override
	public void contentChange(Object... obj) {

	}

	@Override
	public void onConfigurationChanged(Object... obj) {

	}

	@Override
	public void resolutionchange(Object... obj) {

	}

	/**
	 * 事件处理.
	 * 
	 * @param strKey
	 *            事件key
	 * @param info
	 *            事件信息
	 * @return 处理结果
	 */
	@Override
	public boolean handleEvent(final String strKey, final String... info) {

		// Only the OpenCalendar key returns true; a null key or any other key returns false.
		boolean rvResult = false;

		if (strKey == null) {
			return rvResult;
		}
		if ("NewCalendarWidgetNewCalendarWidget_Common__OpenCalendar"
				.equals(strKey)) {
			Intent intent = new Intent();
			intent.setClassName("com.android.settings",
					"com.android.settings.Settings$DateTimeSettingsActivity");
			// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
			// Context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			mContext.startActivity(intent);
			rvResult = true;

			return rvResult;
		}

		return rvResult;
	}

	@Override
	public String[] listInitLogic(String strViewName, int loopCount,
			String... keys) {
		// Both list methods hand back their input unchanged.
		return keys;
	}

	@Override
	public String[][] listInitActionData(String compid,
			String[][] actionDataKeys) {
		return actionDataKeys;
	}

	@Override
	public void setLogicParam(Object... params) {

	}

	@Override
	public void updateUIContent(String key, String[] params) {

	}

	@Override
	public boolean notifyContainerContent(String containerKey,
			String changeKey, Object... datas) {

		// Reports success without acting on the container data.
		return true;
	}

	@Override
	public void onCreateEmulator(int currApk, Object... obj) {

	}

	public void updateCalendar() {
		String hour;
		String minute;
		String ampm = "";

		hour = String.format(Locale.US, "%02d", dateUtil.getHour());
		// In 12-hour mode, hours above 12 drop by 12 and midnight shows as 12. So 13 becomes "01",
		// 0 becomes "12", 12 stays "12" and 9 stays "09". In 24-hour mode ampm stays "", which
		// clears mAMPM.
		if (dateUtil.is24() == false) {
			ampm = dateUtil.getAMPM();
			if (dateUtil.getHour() > 12)
				hour = String.format(Locale.US, "%02d", dateUtil.getHour() - 12);
			else if (dateUtil.getHour() == 0)
				hour = "12";
		}
		minute = String.format(Locale.US, "%02d", dateUtil.getMinute());

		if (mDateText != null) {
			mDateText.setText(hour + ":" + minute);
		}
		if (mDate != null) {
			mDate.setText(dateUtil.getDate());
		}
		if (mDateYMDText != null) {
			// The pattern interleaves the year, month and day fields with localized unit labels
			// from GlaNative, and it is rebuilt on every repaint.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy"
					+ GlaNative.GetStringId("string", new String[] { "year" })
					+ "MM"
					+ GlaNative.GetStringId("string", new String[] { "month" })
					+ "dd"
					+ GlaNative
							.GetStringId("string", new String[] { "day" }));
			Date curDate = new Date(System.currentTimeMillis());
			String date = formatter.format(curDate);
			mDateYMDText.setText(date);
		}
		if (mWeek != null) {
			mWeek.setText(dateUtil.getWeekDay());
		}
		if (mAMPM != null) {
			mAMPM.setText(ampm);
		}
		if (mTime != null) {
			// Shows the same hour and minute as mDateText, joined by a dot instead of a colon.
			mTime.setText(hour + "." + minute);
		}
	}

}
