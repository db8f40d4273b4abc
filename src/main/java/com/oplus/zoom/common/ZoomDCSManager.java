/*
 * Records zoom-window usage per task and reports it as analytics events, plus the current state of
 * several zoom settings. A singleton holds one recorder per task id. Callers create it with
 * onZoomEnter, route start, exit, scale and close events to it by task id, and drop it with
 * onZoomExit. Every recorder event and every settings report is posted to one background handler
 * thread, so reports run in posting order and the start times that each exit reads are written on
 * that same thread. init must run before anything else, because it creates the handler and the
 * context that all reports use.
 */
package com.oplus.zoom.common;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.SparseArray;

import com.android.launcher.download.KeyValueMapFactory;
import com.oplus.OplusTrackManager;
import com.oplus.statistics.OplusTrack;
import com.oplus.zoom.ZoomTrack;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ZoomDCSManager {
    private static final String AFTER_SCALE = "after_scale";
    private static final String BEFORE_SCALE = "before_scale";
    private static final String CALL_PKG = "call_pkg";
    public static final String CLOSE_BUTTON = "button";
    public static final String CLOSE_DOUBLE_TAP_IN_SIMPLE_MODE = "double_click";
    public static final String CLOSE_SIMPLE_MODE_BUTTON = "simple_button";
    private static final String CLOSE_TYPE = "close_type";
    private static final String DURATION = "duration";
    private static final String EVENT_ID_PS_TRIGGER = "ps_trigger";
    private static final String EXIT_MINI_ZOOM_WINDOW = "exit_mini_zoom_window";
    private static final String EXIT_ZOOM_FLOAT_HANDLE = "exit_zoom_float_handle";
    private static final String EXIT_ZOOM_WINDOW = "exit_zoom_window";
    private static final String FLOATWINDOW_ALPHA = "floatwindow_alpha";
    private static final String FLOATWINDOW_EXCHANGE = "floatwindow_exchange";
    private static final String FLOATWINDOW_REDIRECT = "floatwindow_redirect";
    private static final String GAME_SHRINK_SWITCH = "zoom_window_game_mode";
    private static final String KEY_SPLIT_COUNT = "split_count";
    private static final String KEY_TRRIGER_ACTION = "trigger_action";
    protected static final String LAUNCHER_GESTURE = "com.android.launcher.gesture";
    private static final int MSG_EXIT_FLOAT_HANDLE = 6;
    private static final int MSG_EXIT_MINI = 4;
    private static final int MSG_EXIT_ZOOM = 2;
    private static final int MSG_SHOW_FLOAT_HANDLE = 5;
    private static final int MSG_START_MINI = 3;
    private static final int MSG_START_ZOOM = 1;
    private static final String ON_DELETE_ZOOM_BUTTON_SELECTED = "on_delete_zoom_button_selected";
    private static final String POCKET_STUDIO_TAG = "20126006";
    private static final String RESIZE_WINDOW = "resize_window";
    private static final String SCREEN_STATE = "screen_state";
    private static final String SHOW_ZOOM_FLOAT_HANDLE = "show_zoom_float_handle";
    private static final String SIMPLE_MODE_SWITCH = "floatwindow_mode";
    private static final String SIMPLE_SHARE_SWITCH = "floatwindow_share";
    private static final String START_MINI_ZOOM_WINDOW = "start_mini_zoom_window";
    private static final String START_TIME = "start_time";
    private static final String START_ZOOM_WINDOW = "start_zoom_window";
    public static final String STATUS = "status";
    private static final String STATUS_FALSE = "false";
    private static final String STATUS_TRUE = "true";
    private static final String TAG = "ZoomDCSManager";
    public static final String TYPE = "type";
    public static final String VALUE_ACTION_ZOOM_DRAG = "zoom_drag";
    public static final String VALUE_SPLIT_COUNT_THREE = "three";
    public static final String VALUE_SPLIT_COUNT_TWO = "two";
    private static final String ZOOM_NEXT_PKG = "zoom_next_pkg";
    private static final String ZOOM_PKG = "zoom_pkg";
    private static final String ZOOM_WINDOW_APP_ID = "20126";
    private static final String ZOOM_WINDOW_TAG = "20126007";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ZoomDCSManager sInstance = null;
    private Context mContext;
    /**
     * Handler on the HandlerThread made in init; null until init runs, so any posting method
     * called earlier throws.
     */
    private Handler mHandler;
    private OplusTrackManager mOplusTrackManager;
    /**
     * Recorders keyed by task id; read and changed on the caller's thread by the public task
     * methods, while each recorder's timing fields change only on the handler thread.
     */
    private final SparseArray<ZoomStateRecorder> mRecorders = new SparseArray<>();
    /**
     * Receives the settings-switch events; assigned in initZoomTrack, so the report methods that
     * use it need init to have run.
     */
    private OplusTrackManager.TrackListener mTrackListener;

    /**
     * Builds a new formatter on each call and formats the millisecond value as local date and time
     * in the pattern shown; the result goes into the start_time field of start events.
     */
    private String getFormatSimpleDate(long time) {
        String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Time(time));
        LogD.d(TAG, "formatDate = " + format);
        return format;
    }

    /**
     * The unlocked first check skips synchronization once the instance exists; the second check
     * inside the lock stops two threads that both saw null from creating two instances.
     */
    public static ZoomDCSManager getInstance() {
        if (sInstance == null) {
            synchronized (ZoomDCSManager.class) {
                if (sInstance == null) {
                    sInstance = new ZoomDCSManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Order matters: updateTrackEvent posts six switch reports to the handler before the
     * registration lambda is posted, so those reports call setTrackEvent on the listener before it
     * is added to the track manager.
     */
    private void initZoomTrack() {
        this.mOplusTrackManager = OplusTrackManager.getInstance(this.mContext, this.mHandler);
        this.mTrackListener = new ZoomTrack();
        updateTrackEvent();
        LogD.i(TAG, "initZoomTrack: ");
        this.mHandler.post(() -> registerTrackListener());
    }

    private void registerTrackListener() {
        this.mOplusTrackManager.addTrackListener(this.mTrackListener);
    }

    /**
     * Holds one task's packages and the start times of its three timed states, each paired with an
     * exit that reports the elapsed time. Public methods only post; the private report methods run
     * on the handler thread, so the start and exit for one state run in the order they were
     * posted.
     */
    public class ZoomStateRecorder {
        /**
         * Start times in epoch milliseconds, set by the matching start report and reset to 0 by
         * the matching exit report.
         */
        private long floatHandleStartTime;
        private long miniZoomStartTime;
        private String callPkg;
        private String zoomPkg;
        private int taskId;
        private long zoomStartTime;

        public ZoomStateRecorder(int taskId, String zoomPkg, String callPkg) {
            this.taskId = taskId;
            this.zoomPkg = zoomPkg;
            this.callPkg = callPkg;
        }

        /**
         * Sends every recorder event under the zoom app id and the "001" tag; only the event id
         * and the fields differ between calls.
         */
        private void updateZoomDCS(String eventId, Map<String, String> map) {
            OplusTrack.onCommon(ZoomDCSManager.this.mContext, ZoomDCSManager.ZOOM_WINDOW_APP_ID, "001", eventId, map);
        }

        /**
         * Stamps the start time used later by reportExitZoomWindow and sends it formatted; the
         * next-package field is always sent empty.
         */
        private void reportStartZoomWindow() {
            HashMap hashMap = new HashMap();
            this.zoomStartTime = System.currentTimeMillis();
            hashMap.put(ZoomDCSManager.ZOOM_PKG, this.zoomPkg);
            hashMap.put(ZoomDCSManager.ZOOM_NEXT_PKG, "");
            hashMap.put(ZoomDCSManager.START_TIME, ZoomDCSManager.this.getFormatSimpleDate(this.zoomStartTime));
            hashMap.put(ZoomDCSManager.CALL_PKG, this.callPkg);
            LogD.d(ZoomDCSManager.TAG, "onStartZoomWindow taskid = " + this.taskId + ", eventMap = " + hashMap);
            updateZoomDCS(ZoomDCSManager.START_ZOOM_WINDOW, hashMap);
        }

        /**
         * Duration is whole seconds, truncated: start at 10,000 ms and exit at 75,500 ms gives
         * 65,500 ms, reported as "65". If no start came first, the start time is 0 and the
         * difference is counted from the epoch. The reset to 0 makes a second exit behave the same
         * way.
         */
        private void reportExitZoomWindow() {
            HashMap hashMap = new HashMap();
            long currentTimeMillis = System.currentTimeMillis();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(currentTimeMillis - this.zoomStartTime);
            this.zoomStartTime = 0;
            hashMap.put(ZoomDCSManager.ZOOM_PKG, this.zoomPkg);
            hashMap.put(ZoomDCSManager.DURATION, String.valueOf(seconds));
            LogD.d(ZoomDCSManager.TAG, "onExitZoomWindow taskid = " + this.taskId + ", eventMap = " + hashMap);
            updateZoomDCS(ZoomDCSManager.EXIT_ZOOM_WINDOW, hashMap);
        }

        /**
         * Only stamps the time and sends the package; the duration is computed later by
         * reportExitZoomFloatHandle.
         */
        private void reportStartZoomFloatHandle() {
            HashMap hashMap = new HashMap();
            this.floatHandleStartTime = System.currentTimeMillis();
            hashMap.put(ZoomDCSManager.ZOOM_PKG, this.zoomPkg);
            LogD.d(ZoomDCSManager.TAG, "onStartZoomFloatHandle taskid = " + this.taskId + ", eventMap = " + hashMap);
            updateZoomDCS(ZoomDCSManager.SHOW_ZOOM_FLOAT_HANDLE, hashMap);
        }

        /**
         * Same truncated-seconds calculation as reportExitZoomWindow, using the float-handle start
         * time.
         */
        private void reportExitZoomFloatHandle() {
            HashMap hashMap = new HashMap();
            long currentTimeMillis = System.currentTimeMillis();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(currentTimeMillis - this.floatHandleStartTime);
            this.floatHandleStartTime = 0;
            hashMap.put(ZoomDCSManager.ZOOM_PKG, this.zoomPkg);
            hashMap.put(ZoomDCSManager.DURATION, String.valueOf(seconds));
            LogD.d(ZoomDCSManager.TAG, "onExitZoomFloatHandle taskid = " + this.taskId + ", eventMap = " + hashMap);
            updateZoomDCS(ZoomDCSManager.EXIT_ZOOM_FLOAT_HANDLE, hashMap);
        }

        /**
         * Same fields as the zoom-window start event, with the mini-window start time stamped for
         * reportExitMiniZoomWindow.
         */
        private void reportStartMiniZoomWindow() {
            HashMap hashMap = new HashMap();
            this.miniZoomStartTime = System.currentTimeMillis();
            hashMap.put(ZoomDCSManager.ZOOM_PKG, this.zoomPkg);
            hashMap.put(ZoomDCSManager.ZOOM_NEXT_PKG, "");
            hashMap.put(ZoomDCSManager.CALL_PKG, this.callPkg);
            hashMap.put(ZoomDCSManager.START_TIME, ZoomDCSManager.this.getFormatSimpleDate(this.miniZoomStartTime));
            LogD.d(ZoomDCSManager.TAG, "onStartMiniZoomWindow taskid = " + this.taskId + ", eventMap = " + hashMap);
            updateZoomDCS(ZoomDCSManager.START_MINI_ZOOM_WINDOW, hashMap);
        }

        /**
         * Same truncated-seconds calculation, using and then clearing the mini-window start time.
         */
        private void reportExitMiniZoomWindow() {
            HashMap hashMap = new HashMap();
            long currentTimeMillis = System.currentTimeMillis();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(currentTimeMillis - this.miniZoomStartTime);
            this.miniZoomStartTime = 0;
            hashMap.put(ZoomDCSManager.ZOOM_PKG, this.zoomPkg);
            hashMap.put(ZoomDCSManager.DURATION, String.valueOf(seconds));
            LogD.d(ZoomDCSManager.TAG, "onExitMiniZoomWindow taskid = " + this.taskId + ", eventMap = " + hashMap);
            updateZoomDCS(ZoomDCSManager.EXIT_MINI_ZOOM_WINDOW, hashMap);
        }

        /**
         * Reads the display rotation when the report runs on the handler thread, not when the
         * scale changed.
         */
        private void reportZoomScaleChange(float beforeScale, float afterScale) {
            Map<String, String> hashMap = new HashMap<>();
            // Rotation values 1 and 3 are sent as landscape; every other value is sent as
            // portrait.
            if (ZoomDisplayController.getInstance().getRotation() == 1 || ZoomDisplayController.getInstance().getRotation() == 3) {
                hashMap.put(ZoomDCSManager.SCREEN_STATE, "landscape");
            } else {
                hashMap.put(ZoomDCSManager.SCREEN_STATE, "portrait");
            }
            // Float.toString keeps the full float text, so 1.0f is sent as "1.0" and 0.75f as
            // "0.75".
            hashMap.put(ZoomDCSManager.BEFORE_SCALE, Float.toString(beforeScale));
            hashMap.put(ZoomDCSManager.AFTER_SCALE, Float.toString(afterScale));
            hashMap.put(ZoomDCSManager.ZOOM_PKG, this.zoomPkg);
            hashMap.put(ZoomDCSManager.ZOOM_NEXT_PKG, "");
            LogD.d(ZoomDCSManager.TAG, "onZoomScaleChange: evenMap = " + hashMap);
            updateZoomDCS(ZoomDCSManager.RESIZE_WINDOW, hashMap);
        }

        /**
         * Sends only the close type, which callers take from the public CLOSE_ constants; the
         * package is not included.
         */
        private void reportZoomCloseWithType(String closeType) {
            Map<String, String> newMap = KeyValueMapFactory.createMap(ZoomDCSManager.CLOSE_TYPE, closeType);
            LogD.d(ZoomDCSManager.TAG, "uploadZoomCloseType: evenMap = " + newMap);
            updateZoomDCS("on_delete_zoom_button_selected", newMap);
        }

        /**
         * The posted lambda keeps the recorder alive, so this report still runs if onZoomExit
         * removes the recorder before the handler gets to it.
         */
        public void onStartZoomWindow() {
            ZoomDCSManager.this.mHandler.post(() -> reportStartZoomWindow());
        }

        public void onExitZoomWindow() {
            ZoomDCSManager.this.mHandler.post(() -> reportExitZoomWindow());
        }

        public void onStartZoomFloatHandle() {
            ZoomDCSManager.this.mHandler.post(() -> reportStartZoomFloatHandle());
        }

        public void onExitZoomFloatHandle() {
            ZoomDCSManager.this.mHandler.post(() -> reportExitZoomFloatHandle());
        }

        public void onStartMiniZoomWindow() {
            ZoomDCSManager.this.mHandler.post(() -> reportStartMiniZoomWindow());
        }

        public void onExitMiniZoomWindow() {
            ZoomDCSManager.this.mHandler.post(() -> reportExitMiniZoomWindow());
        }

        /**
         * The parameters are effectively final, so the lambda captures them as they were at call
         * time.
         */
        public void onZoomScaleChange(float beforeScale, float afterScale) {
            ZoomDCSManager.this.mHandler.post(() -> reportZoomScaleChange(beforeScale, afterScale));
        }

        public void onZoomCloseWithType(String closeType) {
            ZoomDCSManager.this.mHandler.post(() -> reportZoomCloseWithType(closeType));
        }
    }

    /**
     * Starts a dedicated looper thread named after the tag; that thread is never quit in this
     * class, so calling init twice starts a second thread and replaces the handler.
     */
    public void init(Context context) {
        this.mContext = context;
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        this.mHandler = new Handler(thread.getLooper());
        initZoomTrack();
    }

    /**
     * A duplicate enter for a task that already has a recorder changes nothing, so the packages
     * from the first call are kept.
     */
    public void onZoomEnter(int taskId, String zoomPkg, String callPkg) {
        ZoomStateRecorder zoomStateRecorder = this.mRecorders.get(taskId);
        if (zoomStateRecorder == null) {
            ZoomStateRecorder newRecorder = new ZoomStateRecorder(taskId, zoomPkg, callPkg);
            this.mRecorders.put(taskId, newRecorder);
            LogD.d(TAG, "onZoomEnter taskid = " + taskId);
        }
    }

    /**
     * Removing the recorder makes later task calls for this id do nothing until onZoomEnter runs
     * again; reports already posted still run.
     */
    public void onZoomExit(int taskId) {
        ZoomStateRecorder zoomStateRecorder = this.mRecorders.get(taskId);
        if (zoomStateRecorder != null) {
            this.mRecorders.remove(taskId);
            LogD.d(TAG, "onZoomExit taskid = " + taskId);
        }
    }

    /**
     * Task ids without a recorder are ignored here and in every method below that takes a task id.
     */
    public void onStartZoomWindow(int taskId) {
        ZoomStateRecorder zoomStateRecorder = this.mRecorders.get(taskId);
        if (zoomStateRecorder != null) {
            zoomStateRecorder.onStartZoomWindow();
        }
    }

    public void onExitZoomWindow(int taskId) {
        ZoomStateRecorder zoomStateRecorder = this.mRecorders.get(taskId);
        if (zoomStateRecorder != null) {
            zoomStateRecorder.onExitZoomWindow();
        }
    }

    public void onStartZoomFloatHandle(int taskId) {
        ZoomStateRecorder zoomStateRecorder = this.mRecorders.get(taskId);
        if (zoomStateRecorder != null) {
            zoomStateRecorder.onStartZoomFloatHandle();
        }
    }

    public void onExitZoomFloatHandle(int taskId) {
        ZoomStateRecorder zoomStateRecorder = this.mRecorders.get(taskId);
        if (zoomStateRecorder != null) {
            zoomStateRecorder.onExitZoomFloatHandle();
        }
    }

    public void onZoomScaleChange(int taskId, float beforeScale, float afterScale) {
        ZoomStateRecorder zoomStateRecorder = this.mRecorders.get(taskId);
        if (zoomStateRecorder != null) {
            zoomStateRecorder.onZoomScaleChange(beforeScale, afterScale);
        }
    }

    public void onStartMiniZoomWindow(int taskId) {
        ZoomStateRecorder zoomStateRecorder = this.mRecorders.get(taskId);
        if (zoomStateRecorder != null) {
            zoomStateRecorder.onStartMiniZoomWindow();
        }
    }

    public void onExitMiniZoomWindow(int taskId) {
        ZoomStateRecorder zoomStateRecorder = this.mRecorders.get(taskId);
        if (zoomStateRecorder != null) {
            zoomStateRecorder.onExitMiniZoomWindow();
        }
    }

    public void onZoomCloseWithType(int taskId, String closeType) {
        ZoomStateRecorder zoomStateRecorder = this.mRecorders.get(taskId);
        if (zoomStateRecorder != null) {
            zoomStateRecorder.onZoomCloseWithType(closeType);
        }
    }

    /**
     * Static and not posted: the event is sent on the caller's thread, with its own tag, and it
     * reads the context through getInstance, so init must already have run or the context is null.
     */
    public static void onPocketStudioTrigger(String triggerAction, String splitCount) {
        HashMap hashMap = new HashMap();
        hashMap.put("trigger_action", triggerAction);
        hashMap.put(KEY_SPLIT_COUNT, splitCount);
        LogD.d(TAG, "onPocketStudioTrigger(), eventID: ps_triggerlogMap: " + hashMap);
        OplusTrack.onCommon(getInstance().mContext, ZOOM_WINDOW_APP_ID, POCKET_STUDIO_TAG, EVENT_ID_PS_TRIGGER, hashMap);
    }

    /**
     * This and the other switch methods post to the handler so the listener is always called from
     * its thread.
     */
    public void onExchangeAppSwitch(boolean enabled) {
        this.mHandler.post(() -> reportExchangeAppSwitch(enabled));
    }

    /**
     * Switch events go to the track listener rather than straight to OplusTrack; each carries a
     * type code and status "1" for on, "0" for off.
     */
    private void reportExchangeAppSwitch(boolean enabled) {
        Map<String, String> map = KeyValueMapFactory.createMap(TYPE, "4");
        map.put("status", enabled ? "1" : "0");
        this.mTrackListener.setTrackEvent(ZOOM_WINDOW_APP_ID, ZOOM_WINDOW_TAG, FLOATWINDOW_EXCHANGE, map);
        LogD.d(TAG, "onExchangeAppSwitch: evenMap = " + map);
    }

    public void onAlphaAdjustSwitch(boolean enabled) {
        this.mHandler.post(() -> reportAlphaAdjustSwitch(enabled));
    }

    private void reportAlphaAdjustSwitch(boolean enabled) {
        Map<String, String> map = KeyValueMapFactory.createMap(TYPE, "5");
        map.put("status", enabled ? "1" : "0");
        this.mTrackListener.setTrackEvent(ZOOM_WINDOW_APP_ID, ZOOM_WINDOW_TAG, FLOATWINDOW_ALPHA, map);
        LogD.d(TAG, "onAlphaAdjustSwitch: evenMap = " + map);
    }

    public void onGameRedirectSwitch(boolean enabled) {
        this.mHandler.post(() -> reportGameRedirectSwitch(enabled));
    }

    private void reportGameRedirectSwitch(boolean enabled) {
        Map<String, String> map = KeyValueMapFactory.createMap(TYPE, "3");
        map.put("status", enabled ? "1" : "0");
        this.mTrackListener.setTrackEvent(ZOOM_WINDOW_APP_ID, ZOOM_WINDOW_TAG, FLOATWINDOW_REDIRECT, map);
        LogD.d(TAG, "onGameRedirectSwitch: evenMap = " + map);
    }

    public void onZoomShareSwitch(boolean enabled) {
        this.mHandler.post(() -> reportZoomShareSwitch(enabled));
    }

    private void reportZoomShareSwitch(boolean enabled) {
        Map<String, String> map = KeyValueMapFactory.createMap(TYPE, "2");
        map.put("status", enabled ? "1" : "0");
        this.mTrackListener.setTrackEvent(ZOOM_WINDOW_APP_ID, ZOOM_WINDOW_TAG, SIMPLE_SHARE_SWITCH, map);
        LogD.d(TAG, "onZoomShareSwitch: evenMap = " + map);
    }

    public void onSimpleModeSwitch(boolean enabled) {
        this.mHandler.post(() -> reportSimpleModeSwitch(enabled));
    }

    /**
     * Unlike the other coded switches, the status is inverted here: enabled is sent as "0" and
     * disabled as "1".
     */
    private void reportSimpleModeSwitch(boolean enabled) {
        Map<String, String> map = KeyValueMapFactory.createMap(TYPE, "1");
        map.put("status", enabled ? "0" : "1");
        this.mTrackListener.setTrackEvent(ZOOM_WINDOW_APP_ID, ZOOM_WINDOW_TAG, SIMPLE_MODE_SWITCH, map);
        LogD.d(TAG, "onSimpleModeSwitch: evenMap = " + map);
    }

    public void onGameShrinkSwitch(boolean enabled) {
        this.mHandler.post(() -> reportGameShrinkSwitch(enabled));
    }

    /**
     * Differs from the coded switches: no type key, status sent as "true" or "false", and the
     * "001" tag instead of the zoom window tag.
     */
    private void reportGameShrinkSwitch(boolean enabled) {
        Map<String, String> newMap = new HashMap();
        newMap.put(STATUS, enabled ? STATUS_TRUE : STATUS_FALSE);
        this.mTrackListener.setTrackEvent(ZOOM_WINDOW_APP_ID, "001", GAME_SHRINK_SWITCH, newMap);
        LogD.d(TAG, "onGameShrinkSwitch: evenMap = " + newMap);
    }

    /**
     * The user id is not used; the settings are re-read through the current-user form in
     * updateTrackEvent and reported again.
     */
    public void onUserSwitch(int userId) {
        updateTrackEvent();
    }

    /**
     * Reads six settings on the caller's thread, then posts one report for each. When a setting is
     * missing its default is used: simple mode, share and redirect default to on, the others to
     * off.
     */
    private void updateTrackEvent() {
        boolean simpleMode = false;
        boolean gameShrink = false;
        boolean zoomShare = false;
        boolean gameRedirect = false;
        boolean exchangeApp = false;
        boolean alphaAdjust = false;
        // -2 reads the settings of the current user
        try {
            // Only a stored value of exactly 1 counts as on, so any other number reads as off.
            simpleMode = Settings.System.getIntForUser(this.mContext.getContentResolver(), "setting_zoom_simple_mode", 1, -2) == 1;
            gameShrink = Settings.System.getIntForUser(this.mContext.getContentResolver(), "setting_zoomwindow_game_shrink", 0, -2) == 1;
            zoomShare = Settings.System.getIntForUser(this.mContext.getContentResolver(), "setting_zoomwindow_open_from_share", 1, -2) == 1;
            gameRedirect = Settings.System.getIntForUser(this.mContext.getContentResolver(), "flexible_freeform_light_open", 1, -2) == 1;
            exchangeApp = Settings.System.getIntForUser(this.mContext.getContentResolver(), "exchange_application", 0, -2) == 1;
            alphaAdjust = Settings.System.getIntForUser(this.mContext.getContentResolver(), "alpha_adjust", 0, -2) == 1;
        } catch (SecurityException e) {
            // the exchange switch is reported as off whenever a read fails
            exchangeApp = false;
            LogD.e(TAG, "updateTrackEvent error, e: " + e);
        }
        // Each call only posts, so the six reports run on the handler in this order after any
        // reports already queued.
        onSimpleModeSwitch(simpleMode);
        onGameShrinkSwitch(gameShrink);
        onZoomShareSwitch(zoomShare);
        onGameRedirectSwitch(gameRedirect);
        onExchangeAppSwitch(exchangeApp);
        onAlphaAdjustSwitch(alphaAdjust);
    }
}
