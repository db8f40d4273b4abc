/*
 * Turns incoming broadcasts into LinkActivityService start commands, each tagged with an integer
 * EVENT extra that tells the service what happened. The stop-info broadcast is the exception: it
 * sets a static flag on the service directly and starts nothing. Link start requests from the two
 * start actions share one path, and IS_SDK records which action arrived. The key-reject broadcast
 * handled at the end is the one EnableStopAndStateInfoKeyTimer sends.
 */
package com.android.launcher2.link;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives link start requests and key/state broadcasts and forwards them to
 * {@link LinkActivityService}.
 */
public class LinkActivityReceiver extends BroadcastReceiver {
    private static final String TAG = "Launcher:" + LinkActivityReceiver.class.getSimpleName();

    // MFP
    private static final String INTENT_LINK_START_ACTIVITY = "jp.co.ricoh.advop.launcher.action.LINK_START_ACTIVITY";
    public static final String INTENT_LINK_START_ACTIVITY_RESULT = "jp.co.ricoh.advop.launcher.action.LINK_START_ACTIVITY_RESULT";
    private static final String INTENT_LINK_ACTIVITY_READY_INFO = "jp.co.ricoh.advop.legacyappmanager.action.LINK_ACTIVITY_READY_INFO";
    private static final String INTENT_ACTION_STOP_INFO = "jp.co.ricoh.advop.legacyappmanager.DISP_STOP_INFO";
    private static final String INTENT_PRESSED_STATEINFO_BUTTON = "jp.co.ricoh.advop.banner.PRESSED_STATEINFO_BUTTON";
    private static final String INTENT_PRESSED_STOP_BUTTON = "jp.co.ricoh.advop.banner.PRESSED_STOP_BUTTON";

    // SDK
    private static final String INTENT_SDK_LINK_START_ACTIVITY = "jp.co.ricoh.isdk.sdkservice.system.REQ_START_LINK_ACTIVITY";
    public static final String INTENT_SDK_LINK_START_ACTIVITY_RESULT = "jp.co.ricoh.isdk.sdkservice.system.RES_START_LINK_ACTIVITY";

    public static final String KEY_ID = "ID";
    private static final String KEY_PACKAGE = "PACKAGE_NAME";
    private static final String KEY_INTENT = "INTENT";
    public static final String KEY_SRC_INTENT = "SOURCE_INTENT";
    public static final String KEY_RESULT = "RESULT";
    private static final String EXTRA_RESULT = "result";
    private static final String KEY_DISP = "disp";
    private static final String KEY_STATE = "state";
    private static final String VALUE_ON = "on";
    private static final String VALUE_OFF = "off";

    /**
     * Default for a missing result extra, so the service is then handed -1.
     */
    private static final int VALUE_KEY_ERROR = -1;

    // Key states reported with the state info and stop button broadcasts
    private static final int VALUE_KEY_CLICK = 2;

    private static final int VALUE_KEY_UP = 1;

    private static final int VALUE_KEY_DOWN = 0;

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_NG_INVALID_PARAMETER = 1;
    public static final int RESULT_NG_CHANGE_HOME_FAILD = 2;
    public static final int RESULT_NG_ACTIVITY_NOT_FOUND = 3;
    public static final int RESULT_NG_ACTIVITY_NOT_START = 4;
    public static final int RESULT_NG_CHANGING_SCREEN = 5;
    public static final int RESULT_NG_NOT_FRONT_APP = 6;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both start actions carry the same extras, so one branch builds the service intent for
        // either.
        if (INTENT_LINK_START_ACTIVITY.equals(action) || INTENT_SDK_LINK_START_ACTIVITY.equals(action)) {
            String id = intent.getStringExtra(KEY_ID);
            String packageName = intent.getStringExtra(KEY_PACKAGE);
            // A missing extra yields null, and it is passed on to the service unchanged.
            Intent startIntent = intent.getParcelableExtra(KEY_INTENT);
            Intent srcIntent = intent.getParcelableExtra(KEY_SRC_INTENT);
			
			// The front-app package may be null; it is forwarded as-is for the service to check.
			String checkFrontAppPackage = intent.getStringExtra("CHECK_FRONT_APP");
            Log.i(TAG, "onReceive " + action + ",packageName=" + packageName + ", CheckFrontApp:"+checkFrontAppPackage);
            Intent intentSend = new Intent(context, LinkActivityService.class);
            intentSend.putExtra(KEY_ID, id);
            intentSend.putExtra(KEY_PACKAGE, packageName);
            // EVENT 1 marks a link start request; the EVENT number is all the service gets to tell
            // these commands apart.
            intentSend.putExtra("EVENT", 1);
            intentSend.putExtra("START_INTENT", startIntent);
            intentSend.putExtra("SOURCE_INTENT", srcIntent);
			intentSend.putExtra("CHECK_FRONT_APP", checkFrontAppPackage);
            // True only for the SDK action; false for the other start action.
            intentSend.putExtra("IS_SDK", INTENT_SDK_LINK_START_ACTIVITY.equals(action));
            // Each broadcast starts or reuses the service and delivers this intent as a new start
            // command.
            context.startService(intentSend);
        } else if (INTENT_LINK_ACTIVITY_READY_INFO.equals(action)) {
            int result = intent.getIntExtra(EXTRA_RESULT, VALUE_KEY_ERROR);
            Log.i(TAG, "onReceive " + action + ",result=" + result);
            Intent intentSend = new Intent(context, LinkActivityService.class);
            intentSend.putExtra("EVENT", 2);
            intentSend.putExtra("CHANGE_OWNER_HOME_RESULT", result);
            context.startService(intentSend);
        } else if (INTENT_ACTION_STOP_INFO.equals(action)) {
            String disp = intent.getStringExtra(KEY_DISP);
            Log.i(TAG, "onRecieve " + action + ",disp=" + disp);
            // Only the exact string "on" gives true; "off", any other value or a missing extra all
            // give false.
            LinkActivityService.setIsDispStop(VALUE_ON.equals(disp));
        } else if (INTENT_PRESSED_STATEINFO_BUTTON.equals(action)) {
            // A missing state reads as -1 and is ignored, like key up (1).
            int state = intent.getIntExtra(KEY_STATE, -1);
            Log.i(TAG, "onReceive " + action + ",state=" + state);
            // Only key down (0) and click (2) forward EVENT 5.
            if (state == VALUE_KEY_DOWN || state == VALUE_KEY_CLICK) {
                Intent intentSend = new Intent(context, LinkActivityService.class);
                intentSend.putExtra("EVENT", 5);
                context.startService(intentSend);
            }
        } else if (INTENT_PRESSED_STOP_BUTTON.equals(action)) {
            int state = intent.getIntExtra(KEY_STATE, -1);
            Log.i(TAG, "onReceive " + action + ",state=" + state);
            // Same filter as the state-info button, but this one forwards EVENT 6.
            if (state == VALUE_KEY_DOWN || state == VALUE_KEY_CLICK) {
                Intent intentSend = new Intent(context, LinkActivityService.class);
                intentSend.putExtra("EVENT", 6);
                context.startService(intentSend);
            }
        } else if (EnableStopAndStateInfoKeyTimer.ACTION_ENABLE_KEY_REJECT.equals(action)) {
            // True here means the broadcast came from disable, since the timer stores the inverse
            // of its enable argument. So EVENT 4 is sent only when the keys are being rejected.
            // Accept broadcasts, and broadcasts with no extra, do nothing.
            boolean enabled = intent.getBooleanExtra("enabled", false);
            Log.i(TAG, "onReceive " + action + ",result=" + enabled);
            if (enabled) {
                Intent intentSend = new Intent(context, LinkActivityService.class);
                intentSend.putExtra("EVENT", 4);
                context.startService(intentSend);
            }
        }
    }
}
