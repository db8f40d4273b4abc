/*
 * Collects registered track listeners and uploads their event maps to OplusTrack statistics once a
 * day. The first addTrackListener posts a task on the handler, and that task arms an exact wakeup
 * alarm 24 hours out. onAlarm uploads the events of every listener while holding the list lock,
 * then reposts the task so the alarm rearms. ZoomTrack listeners are flattened into one
 * floatwindow_button event, while other listeners send one event per map key. The singleton keeps
 * the context and handler from its first getInstance call.
 */
package com.oplus;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.oplus.statistics.OplusTrack;
import com.oplus.zoom.ZoomTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class OplusTrackManager implements AlarmManager.OnAlarmListener {
    private static final String TAG = "OplusTrackManager";

    private static volatile OplusTrackManager sInstance;

    /**
     * 86,400,000 ms is 24 hours, added to elapsedRealtime when the alarm is armed.
     */
    private static final long TRACK_SET_TIMEOUT = 86400000;

    private ScheduleTimeTask mScheduleTimeTask;
    /**
     * Static and locked on itself; nothing removes listeners, and an empty list is what makes
     * addTrackListener start the schedule.
     */
    private static ArrayList<TrackListener> mArrays = new ArrayList<>();
    private Context mContext;
    private Handler mHandler;
    private static final String FLOATWINDOW_BUTTON = "floatwindow_button";
    private AlarmManager mAlarmManger;

    private OplusTrackManager(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mAlarmManger = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mScheduleTimeTask = new ScheduleTimeTask();
    }

    public static void scheduleTrackUpload(OplusTrackManager instance) {
        instance.schedule(TRACK_SET_TIMEOUT);
    }

    /**
     * Double-checked locking depends on sInstance being volatile; once the instance exists, the
     * arguments of later calls are ignored.
     */
    public static OplusTrackManager getInstance(Context context, Handler handler) {
        if (null == sInstance) {
            synchronized (OplusTrackManager.class) {
                if (sInstance == null) {
                    sInstance = new OplusTrackManager(context, handler);
                }
            }
        }
        return sInstance;
    }

    public class ScheduleTimeTask implements Runnable {
        @Override
        public void run() {
            scheduleTrackUpload(OplusTrackManager.this);
        }
    }

    /**
     * Removing a pending copy first leaves at most one queued rearm task on the handler.
     */
    private void postScheduleTimeTask() {
        if (mHandler.hasCallbacks(mScheduleTimeTask)) {
            mHandler.removeCallbacks(mScheduleTimeTask);
        }
        mHandler.post(mScheduleTimeTask);
    }

    private void schedule(long delay) {
        // ELAPSED_REALTIME_WAKEUP counts time spent asleep and wakes the device; onAlarm is
        // delivered on mHandler.
        mAlarmManger.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delay, "track_set_event", this, mHandler);
    }

    private void uploadTrackEvent(OplusTrackManager.TrackListener listener) {
            if (listener instanceof ZoomTrack) {
                uploadZoomTrackEvent(listener);
            } else {
                for (String currentEvent : listener.getEventMaps().keySet()) {
                    OplusTrack.onCommon(mContext, listener.getTrackAppId(), listener.getEventGroup(), currentEvent,
                            listener.getEventMaps().get(currentEvent));
                    Log.d(TAG, "uploadTrackEvent: evenMap = " + listener.getEventMaps().get(currentEvent));
                }
            }
    }

    private void uploadZoomTrackEvent(OplusTrackManager.TrackListener listener) {
        Set<String> keySet = listener.getEventMaps().keySet();
        Map<String, String> eventMap = new HashMap<>();
        for (String currentEvent : keySet) {
            // Entries with no inner map or no "type" key are dropped, and only "status" is kept,
            // so {a={type=x, status=on}} becomes {a=on}.
            if (listener.getEventMaps().get(currentEvent) == null ||
                    (listener.getEventMaps().get(currentEvent).get("type") == null)) {
                continue;
            }
            eventMap.put(currentEvent, listener.getEventMaps().get(currentEvent).get("status"));
        }
        // Sent once per ZoomTrack listener, even when every entry was skipped and eventMap is
        // empty.
        OplusTrack.onCommon(mContext,  listener.getTrackAppId(),  listener.getEventGroup(),
                    OplusTrackManager.FLOATWINDOW_BUTTON, eventMap);
        Log.d(TAG, "uploadZoomTrackEvent: eventId=" + listener.getEventGroup() + ", eventMap = " + eventMap);
    }

    public void addTrackListener(OplusTrackManager.TrackListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mArrays) {
            // Only the first listener starts the alarm cycle; later ones are picked up by the
            // already running cycle.
            if (mArrays.size() == 0) {
                postScheduleTimeTask();
            }
            mArrays.add(listener);
        }
    }

    @Override
    public void onAlarm() {
        synchronized (mArrays) {
            Iterator<TrackListener> iterator = mArrays.iterator();
            while (iterator.hasNext()) {
                OplusTrackManager.TrackListener listener = iterator.next();
                uploadTrackEvent(listener);
            }
        }
        // Posted outside the lock; it arms the next alarm 24 hours after this one fired, which
        // keeps the daily cycle going.
        postScheduleTimeTask();
    }

    public interface TrackListener {
        public void setTrackEvent(String appId, String eventId, String dataString, Map<String, String> eventMaps);
        public String getTrackAppId();
        public String getEventGroup();
        public Map<String, Map<String, String>> getEventMaps();
    }
}
