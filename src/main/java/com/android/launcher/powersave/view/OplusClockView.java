/*
 * Keeps the inherited time and date lines current while the view is attached to a window. The
 * constructor builds the two text views and the factory. onAttachedToWindow registers a broadcast
 * receiver for date, locale, time, tick and zone changes on the UI helper executor, plus a content
 * observer on system settings, and then refreshes. Broadcasts post a delayed UpdateTimeRunnable,
 * while settings changes call updateTime directly. onDetachedFromWindow unregisters both.
 * Registering and unregistering the receiver run inside trace sections, bracketed by
 * LauncherBooster enable and disable calls.
 */
package com.android.launcher.powersave.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Process;
import android.os.Trace;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.android.launcher.powersave.utils.SuperPowerSaveUtils;
import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.ContentResolverExtKt;
import com.oplus.basecommon.util.ContextExtKt;
import com.oplus.basecommon.util.LauncherBooster;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class OplusClockView extends ClockView {
    private static final String MYANMAR_LANGUAGE = "my";
    private static final String TAG = "OplusClockView";
    private static final int UPDATE_DATE_DELAY = 500;
    /**
     * Non-null while registered; the null checks in attach and detach keep repeated attaches from
     * registering twice.
     */
    private ContentObserver mFormatChangeObserver;
    private BroadcastReceiver mIntentReceiver;

    /**
     * Holds the view weakly so that the registration does not keep a detached view alive; its
     * Handler binds to the looper of the thread that creates it, which is the thread running
     * onAttachedToWindow.
     */
    public static class FormatChangeObserver extends ContentObserver {
        private final WeakReference<OplusClockView> mClock;

        public FormatChangeObserver(OplusClockView oplusClockView) {
            super(new Handler());
            this.mClock = new WeakReference<>(oplusClockView);
        }

        public void onChange(boolean selfChange) {
            OplusClockView oplusClockView = this.mClock.get();
            if (oplusClockView != null) {
                oplusClockView.updateTime();
            }
        }
    }

    public static class TimeChangedReceiver extends BroadcastReceiver {
        private WeakReference<OplusClockView> mClock;

        public TimeChangedReceiver(OplusClockView oplusClockView) {
            if (oplusClockView != null) {
                this.mClock = new WeakReference<>(oplusClockView);
            }
        }

        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                LogUtils.w("OplusClockView", "ClockView onReceive: the intent is null");
                return;
            }
            // Only a time zone change makes the runnable replace the calendar; other actions just
            // refresh the text.
            boolean isTimezoneChanged = Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction());
            OplusClockView oplusClockView = this.mClock.get();
            if (oplusClockView != null) {
                // Runs on the view's UI thread after 500 ms; each broadcast posts its own
                // runnable, so a burst of broadcasts refreshes several times.
                oplusClockView.postDelayed(new UpdateTimeRunnable(oplusClockView, isTimezoneChanged), 500);
            }
        }
    }

    /**
     * Holds the view strongly, but only for the short time between posting and running.
     */
    public static class UpdateTimeRunnable implements Runnable {
        OplusClockView mClock;
        boolean mTimezoneChanged;

        public UpdateTimeRunnable(OplusClockView oplusClockView, boolean timezoneChanged) {
            this.mClock = oplusClockView;
            this.mTimezoneChanged = timezoneChanged;
        }

        public void run() {
            if (this.mTimezoneChanged) {
                // Calendar.getInstance takes the new default zone; keeping the old calendar would
                // keep formatting in the previous zone.
                this.mClock.mCalendar = Calendar.getInstance();
            }
            this.mClock.updateTime();
        }
    }

    public OplusClockView(Context context) {
        this(context, null);
    }

    /**
     * Static bridge called from the detach lambda on the helper thread.
     */
    public static void unregisterTimeChangedReceiver(OplusClockView oplusClockView, BroadcastReceiver receiver, boolean boostRequested) {
        oplusClockView.unregisterTimeChangedReceiverInternal(receiver, boostRequested);
    }

    private void unregisterTimeChangedReceiverInternal(BroadcastReceiver receiver, boolean boostRequested) {
        // A null receiver does nothing, not even the trace section.
        if (receiver != null) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "OplusClockView#unregisterTimeChangedReceiver");
            // When the boost was already requested in advance by the caller (boostRequested true), it is not
            // enabled again here; it is disabled in either case.
            if (!boostRequested) {
                LauncherBooster.getCpu().setUxEnableAllPlatform(
                        Process.myTid(),
                        2022
                );
            }
            getContext().unregisterReceiver(receiver);
            // Disabled after unregistering, whether the enable came from the caller in advance or
            // from the line above.
            LauncherBooster.getCpu().setUxDisableAllPlatform(
                    Process.myTid(),
                    2022
            );
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    /**
     * Sizes, colors and fonts come from resources; the date is added before the time, so it comes
     * first in the layout order.
     */
    public void initChildView() {
        this.mTime = new TextView(getContext());
        this.mDate = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.mTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) getResources().getDimensionPixelSize(R.dimen.super_power_save_time_text_size));
        this.mTime.setTextColor(getResources().getColor(R.color.white, null));
        // This top margin belongs to the time view's params, since a new params object is created
        // for the date below.
        layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.super_power_save_date_margin_top), 0, 0);
        this.mTime.setLayoutParams(layoutParams);
        this.mTime.setTypeface(SuperPowerSaveUtils.geTimeTypeface(this.mContext));
        String language = mContext.getResources().getConfiguration().getLocales().get(0).getLanguage();
        if (TextUtils.equals(language, MYANMAR_LANGUAGE)) {
            this.mTime.setLineSpacing((float) getResources().getDimensionPixelSize(R.dimen.super_power_save_time_text_line_spacing), 1.0f);
        }
        this.mTime.setIncludeFontPadding(false);
        // FontMetrics top is at or above ascent, both negative, so the padding is zero or
        // negative; e.g. ascent -80 and top -95 give -15, pulling the digits up by the extra space
        // above the ascent.
        int paddingTop = -((int) (this.mTime.getPaint().getFontMetrics().ascent - this.mTime.getPaint().getFontMetrics().top));
        int paddingBottom = 0;
        // For Myanmar the extra top padding offsets the negative value, and bottom padding is
        // added.
        if (TextUtils.equals(language, MYANMAR_LANGUAGE)) {
            paddingTop += getResources().getDimensionPixelSize(R.dimen.super_power_save_time_text_padding_top);
            paddingBottom = getResources().getDimensionPixelSize(R.dimen.super_power_save_time_text_padding_bottom);
        }
        this.mTime.setPadding(0, paddingTop, 0, paddingBottom);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.mDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) getResources().getDimensionPixelSize(R.dimen.super_power_save_date_text_size));
        this.mDate.setTextColor(getResources().getColor(R.color.white, null));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        this.mDate.setLayoutParams(layoutParams);
        this.mDate.setTypeface(SuperPowerSaveUtils.getTextTypeface());
        this.mDate.setIncludeFontPadding(false);
        addView(this.mDate);
        addView(this.mTime);
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The field is set before the asynchronous registration runs, so a second attach in
        // between does not queue another registration.
        if (mIntentReceiver == null) {
            BroadcastReceiver receiver = new TimeChangedReceiver(this);
            mIntentReceiver = receiver;
            if (getContext() != null) {
                // The advance request is made on the UI thread; when it returns false, the helper
                // thread enables the boost itself inside the task.
                boolean uxInAdvance = LauncherBooster.getCpu().setUxInAdvance(
                        OplusExecutors.getUI_HELPER_EXECUTOR(),
                        2022
                );
                OplusExecutors.getUI_HELPER_EXECUTOR().execute(() -> {
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "OplusClockView#registerTimeChangedReceiver");
                    if (!uxInAdvance) {
                        LauncherBooster.getCpu().setUxEnableAllPlatform(Process.myTid(), 2022);
                    }
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
                    intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
                    intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
                    intentFilter.addAction(Intent.ACTION_TIME_TICK);
                    intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                    // Registered as exported, with no permission and no scheduler handler.
                    ContextExtKt.asyncRegisterReceiverPurely(
                            getContext(),
                            receiver,
                            intentFilter,
                            null,
                            null,
                            Context.RECEIVER_EXPORTED
                    );
                    LauncherBooster.getCpu().setUxDisableAllPlatform(Process.myTid(), 2022);
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                });
            }
        }
        // Observes every key under Settings.System, descendants included. On SecurityException the
        // error is logged but the field stays set, so later attaches do not try again until a
        // detach clears it.
        if (getContext() != null && mFormatChangeObserver == null) {
            mFormatChangeObserver = new FormatChangeObserver(this);
            try {
                ContentResolverExtKt.asyncRegisterContentObserverPurely(
                        getContext().getContentResolver(),
                        Settings.System.CONTENT_URI,
                        true,
                        mFormatChangeObserver);
            } catch (SecurityException e) {
                LogUtils.e(TAG, Settings.System.CONTENT_URI + e.getMessage());
            }
        }
        // Refreshes at once so the text is current before any broadcast or settings change
        // arrives.
        updateTime();
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mIntentReceiver != null) {
            boolean uxInAdvance = LauncherBooster.getCpu().setUxInAdvance(
                    OplusExecutors.getUI_HELPER_EXECUTOR(),
                    2022
            );
            // The receiver field is cleared here on the UI thread, so a later attach registers a
            // new one; the helper thread unregisters the captured receiver.
            final BroadcastReceiver receiver = mIntentReceiver;
            mIntentReceiver = null;
            OplusExecutors.getUI_HELPER_EXECUTOR().execute(
                    () -> unregisterTimeChangedReceiver(this, receiver, uxInAdvance));
        }
        if (this.mFormatChangeObserver != null) {
            ContentResolverExtKt.asyncUnregisterObserverPurely(
                    getContext().getContentResolver(),
                    mFormatChangeObserver);
        }
        // Cleared whether or not the observer was set, so the next attach creates a fresh
        // observer.
        this.mFormatChangeObserver = null;
    }

    public void onFinishInflate() {
        super.onFinishInflate();
        // Replaces any calendar set before inflation finished with one in the current default
        // zone.
        this.mCalendar = Calendar.getInstance();
    }

    public void updateTime() {
        // The factory reads only the calendar's zone, so setting its time keeps it current for
        // other readers.
        if (mCalendar != null) {
            mCalendar.setTimeInMillis(System.currentTimeMillis());
        }
        // Time is refreshed before date because refreshTime creates a missing calendar, which
        // getDateString then uses.
        mFactory.refreshTime();
        mFactory.refreshDate();
    }

    public OplusClockView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The factory and child views must exist before onAttachedToWindow calls updateTime.
        initFactory(context);
        initChildView();
    }
}
