/*
 * Turns incoming broadcasts into requests to FunctionKeyService, matching on the action string.
 * Most branches copy a few extras, sometimes under new key names, into an explicit service intent
 * tagged with an integer "event" code, then call startService without waiting for any reply. The
 * LAM pause, state-info button and state-info display branches do not start the service. They read
 * and write FunctionKeyService static state directly in this process. The receiver keeps no state
 * of its own, so every shared flag and list lives in FunctionKeyService.
 */
package com.android.launcher2.functionkey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FunctionKeyReceiver extends BroadcastReceiver{
    private static final String TAG = "Launcher.FunctionKeyReceiver";

    private static final String ACTION_GET_FUNCTION_KEY_INFO = "com.android.launcher.action.GET_FUNCTION_KEY_INFO";
    private static final String ACTION_REQUEST_START_FUNCTION_APP = "com.android.launcher.action.REQUEST_START_FUNCTION_APP";
    /**
     * Carries the answer to an earlier start request. It is forwarded as event 101, and a missing
     * "result" extra counts as false.
     */
    private static final String ACTION_FUNCTION_APP_READY_INFO = "jp.co.ricoh.advop.legacyappmanager.action.FUNCTION_APP_READY_INFO";
    private static final String ACTION_REQUEST_INVALIDATE_FUNCTION_KEY = "com.android.launcher.action.REQUEST_INVALIDATE_FUNCTION_KEY";
    private static final String ACTION_PACKAGE_REMOVED = "android.intent.action.PACKAGE_REMOVED";
    private static final String ACTION_PACKAGE_ADDED = "android.intent.action.PACKAGE_ADDED";
    private static final String ACTION_LAM_ACTIVITY_ONPAUSE = "jp.co.ricoh.advop.legacyappmanager.action.LAM_ACTIVITY_ONPAUSE";
    private static final String ACTION_SET_FUNCTION_KEY_AVAILABLE = "com.android.launcher.action.SET_FUNCTION_KEY_AVAILABLE";
    private static final String ACTION_GET_FUNCTION_KEY_APP_LIST = "com.android.launcher.action.GET_FUNCTION_APP_LIST";
    private static final String ACTION_SET_FUNCTION_KEY = "com.android.launcher.action.SET_FUNCTION_KEY";
    
    private static final String ACTION_SYSTEM_POWERMODE_STATE = "jp.co.ricoh.advop.legacy.SYSTEM_POWERMODE_STATE";
    private static final String EXTRA_KEY_SYS_PWR_STATE = "SYS_PWR_STATE";
    
    private static final String ACTION_DISP_SP_INFO = "jp.co.ricoh.advop.legacy.DISP_SP_INFO";
    private static final String EXTRA_KEY_DISP = "disp";
    
    private static final String ACTION_PRESSED_STATEINFO_BUTTON = "jp.co.ricoh.advop.banner.PRESSED_STATEINFO_BUTTON";
    /**
     * Only DOWN (0) and CLICK (2) take part in the check in the PRESSED_STATEINFO_BUTTON branch.
     * UP (1), any other value, or the -1 used when "state" is absent has no effect there.
     */
    private static final int FUNCTION_KEY_STATE_DOWN = 0;
    private static final int FUNCTION_KEY_STATE_UP = 1;
    private static final int FUNCTION_KEY_STATE_CLICK = 2;
    private static final String EXTRA_KEY_STATE = "state";

    /**
     * The receiver compares action strings exactly, so a sender must use this literal spelling for
     * the branch to match.
     */
    private static final String ACTION_DISP_STATE_INFO = "jp.co.rioch.advop.stateinfo.DISP_STATE_INFO";
    private static final String DISP_STATE_INFO_SHOW = "show";
    private static final String DISP_STATE_INFO_KIND = "kind";

    private static final String EXTRA_KEY_SHUTDOWN_MODE = "MODE";
    private static final String ACTION_NOTIFY_SHUTDOWN_MODE = "jp.co.ricoh.advop.monitorservice.NOTIFY_SHUTDOWN_MODE";

    private static final String ACTION_PANEL_WAKEUP_INFO = "jp.co.ricoh.advop.monitorservice.PANEL_WAKEUP_INFO";

    /**
     * EXTRA_ID and EXTRA_FUNCTION_KEY_ID both resolve to "id". The start-request branch reads it
     * with default -1, while the set-key branch reads it with default 0.
     */
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_PACKAGE = "package";
    private static final String EXTRA_INVALIDATION = "invalidation";

    private static final String EXTRA_FUNCTION_ID = "func_id";
    private static final String EXTRA_RESULT = "result";
    private static final String EXTRA_FUNCTION_KEY_ID = "id";

    /**
     * These mode values are public for callers; the app-list branch passes whatever "mode" string
     * arrives without checking it against them.
     */
    public static final String MODE_FUNCTION_KEY_INFO_AND_APP_LIST = "mode-function-key-info-and-app-list";
    public static final String MODE_APP_LIST = "mode-app-list";

    private static final String EXTRA_CLIENT_NAME = "client_name";
    private static final String EXTRA_FUNCTION_KEY_ENABLE = "setting";

    /**
     * A SET_FUNCTION_KEY_AVAILABLE broadcast without a "setting" extra falls back to OFF (1), so
     * an incomplete request disables rather than enables.
     */
    public static final int FUNCTION_KEY_ENABLE_ON = 0;
    public static final int FUNCTION_KEY_ENABLE_OFF = 1;

    private static final String EXTRA_APP_NAME = "name";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null or unknown action matches no branch, because each test calls equals on the
        // constant. Such broadcasts are silently ignored.
        final String action = intent.getAction();
        if( ACTION_REQUEST_START_FUNCTION_APP.equals( action ) ) {
            // An intent without "id" yields -1, which is still forwarded, so the service must
            // handle that value.
            int functionId = intent.getIntExtra(EXTRA_ID, -1 );
            Log.i( TAG, "REQUEST_START_FUNCTION_APP " + functionId );

            Intent service = new Intent();
            service.setClass(context, FunctionKeyService.class);
            service.putExtra("event", 1);
            service.putExtra("function_id", functionId);
            // The call only queues the request; any result reaches this app later, for example as
            // FUNCTION_APP_READY_INFO.
            context.startService(service);
        } else if( ACTION_FUNCTION_APP_READY_INFO.equals( action ) ) {
            boolean result = intent.getBooleanExtra(EXTRA_RESULT, false);
            Log.i( TAG, "FUNCTION_APP_READY_INFO " + result );

            Intent service = new Intent();
            service.setClass(context, FunctionKeyService.class);
            service.putExtra("event", 101);
            service.putExtra("result", result);
            context.startService(service);
        } else if( ACTION_GET_FUNCTION_KEY_INFO.equals( action ) ) {
            // The package name is used only for the log; event 2 reaches the service with no other
            // extras.
            String pkg = intent.getStringExtra(EXTRA_PACKAGE);
            Log.i( TAG, "GET_FUNCTION_KEY_INFO " + pkg );

            Intent service = new Intent();
            service.setClass(context, FunctionKeyService.class);
            service.putExtra("event", 2);
            context.startService(service);
        } else if( ACTION_REQUEST_INVALIDATE_FUNCTION_KEY.equals( action ) ) {
            boolean invalidation = intent.getBooleanExtra(EXTRA_INVALIDATION, false);
            String pkg = intent.getStringExtra(EXTRA_PACKAGE);
            Log.i( TAG, "REQUEST_INVALIDATE_FUNCTION_KEY: "+invalidation+", package:"+pkg );

            Intent service = new Intent();
            service.setClass(context, FunctionKeyService.class);
            service.putExtra("event", 15);
            // The service reads "package_name", not the broadcast's "package" key, so the renaming
            // here must match the service side.
            service.putExtra("package_name", pkg);
            service.putExtra("invalidation", invalidation);
            context.startService(service);
        } else if( ACTION_PACKAGE_REMOVED.equals( action ) ) {
            // Only event code 16 is sent; the removed package in the broadcast's data is not
            // passed on.
            Log.i( TAG, "receive PACKAGE_REMOVED" );
            Intent service = new Intent();
            service.setClass(context, FunctionKeyService.class);
            service.putExtra("event", 16);
            context.startService(service);
        } else if( ACTION_PACKAGE_ADDED.equals( action ) ) {
            // As with removal, only event code 17 reaches the service, with no package data.
            Log.i( TAG, "receive PACKAGE_INSTALLED" );
            Intent service = new Intent();
            service.setClass(context, FunctionKeyService.class);
            service.putExtra("event", 17);
            context.startService(service);
        } else if (ACTION_LAM_ACTIVITY_ONPAUSE.equals(action)) {
            Log.i( TAG, "receive LAM_ACTIVITY_ONPAUSE" );
            // Handled in place rather than through the service. The wait-for-pause flag is cleared
            // first, then the refusing flag is reset only if it is currently set.
            FunctionKeyService.setIsWaitLamActivityPause(false);
            
            boolean isref = FunctionKeyService.isRefusing();
            if( isref ) {
                FunctionKeyService.setRefusing( false );
            }
        } else if( ACTION_SET_FUNCTION_KEY_AVAILABLE.equals( action ) ) {
            String clientName = intent.getStringExtra(EXTRA_CLIENT_NAME);
            int enable = intent.getIntExtra(EXTRA_FUNCTION_KEY_ENABLE, FUNCTION_KEY_ENABLE_OFF);
            Log.i( TAG, "receive SET_FUNCTION_KEY_AVAILABLE. enable(0:ON/1:OFF)="
                    +enable+".clientName="+clientName );

            Intent service = new Intent();
            service.setClass(context, FunctionKeyService.class);
            service.putExtra("event", 20);
            service.putExtra("setting", enable);
            service.putExtra("client_name", clientName);
            context.startService(service);

        } else if(ACTION_GET_FUNCTION_KEY_APP_LIST.equals( action ) ) {
            String clientName = intent.getStringExtra(EXTRA_CLIENT_NAME);
            // Mode may be null when absent and is forwarded unchanged.
            String mode = intent.getStringExtra(EXTRA_MODE);
            Log.i( TAG, "receive GET_FUNCTION_KEY_APP_LIST.clientName="+clientName );

            Intent service = new Intent();
            service.setClass(context, FunctionKeyService.class);
            service.putExtra("event", 21);
            service.putExtra("client_name", clientName);
            service.putExtra("mode", mode);
            context.startService(service);
        } else if( ACTION_SET_FUNCTION_KEY.equals( action ) ) {
            String clientName = intent.getStringExtra(EXTRA_CLIENT_NAME);
            // A missing "id" defaults to 0, so the request targets the first key instead of being
            // rejected here.
            int keyId = intent.getIntExtra(EXTRA_FUNCTION_KEY_ID, 0);
            // The function id is read as a String, unlike the int id of the start request, and is
            // forwarded under the key "function_id".
            String funcId = intent.getStringExtra(EXTRA_FUNCTION_ID);
            String displayName = intent.getStringExtra(EXTRA_APP_NAME);
            Log.i( TAG, "receive SET_FUNCTION_KEY."
                    +"keyId="+keyId+".funcId="+funcId+".displayName="+displayName+".clientName="+clientName );
            
            Intent service = new Intent();
            service.setClass(context, FunctionKeyService.class);
            service.putExtra("event", 22);
            service.putExtra("id", keyId);
            service.putExtra("function_id", funcId);
            service.putExtra("display_name", displayName);
            service.putExtra("client_name", clientName);
            context.startService(service);
        } else if( ACTION_SYSTEM_POWERMODE_STATE.equals( action ) ) {
            // A missing power state is forwarded as -1.
            int sysPwrState = intent.getIntExtra(EXTRA_KEY_SYS_PWR_STATE, -1);
            Log.i( TAG, "receive SYSTEM_POWERMODE_STATE sysPwrState:"+sysPwrState );
            
            Intent service = new Intent();
            service.setClass(context, FunctionKeyService.class);
            service.putExtra("event", 23);
            service.putExtra("SYS_PWR_STATE", sysPwrState);
            context.startService(service);
        } else if( ACTION_DISP_SP_INFO.equals( action ) ) {
            // The display value is a String and may be null; the service receives it under "disp".
            String disp = intent.getStringExtra(EXTRA_KEY_DISP);
            Log.i( TAG, "receive DISP_SP_INFO disp:"+disp );
            
            Intent service = new Intent();
            service.setClass(context, FunctionKeyService.class);
            service.putExtra("event", 24);
            service.putExtra("disp", disp);
            context.startService(service);
        } else if( ACTION_PRESSED_STATEINFO_BUTTON.equals( action ) ) {
            int state = intent.getIntExtra(EXTRA_KEY_STATE, -1);
            Log.i( TAG, "receive PRESSED_STATEINFO_BUTTON state:"+state );
            
            // The shown flag is kept in step with the state-info display list by the
            // DISP_STATE_INFO branch below. For example, a CLICK while one kind is listed records
            // the closed time, while the same click with an empty list does nothing.
            if( ( (state == FUNCTION_KEY_STATE_CLICK) || (state == FUNCTION_KEY_STATE_DOWN) )
                    && FunctionKeyService.isStateInfoShow() ) {
                FunctionKeyService.updateTimeStateInfoClosed();
            }

        } else if( ACTION_DISP_STATE_INFO.equals( action ) ) {
            boolean show = intent.getBooleanExtra(DISP_STATE_INFO_SHOW, false);
            String kindName = intent.getStringExtra(DISP_STATE_INFO_KIND);
            Log.i( TAG, "receive DISP_STATE_INFO kindName:"+kindName + ", show:"+show);

            // A null or unrecognised kind name gives null here. In that case neither the list nor
            // the shown flag changes.
            FunctionKeyService.StateInfoKind stateInfoKind = FunctionKeyService.StateInfoKind.getStateInfoKind(kindName);
            if( stateInfoKind != null ) {
                if( show ) {
                    FunctionKeyService.addStateInfoDispList(stateInfoKind);
                } else {
                    FunctionKeyService.removeStateInfoDispList(stateInfoKind);
                }
                
                // The shown flag is recomputed from the list after every change rather than copied
                // from "show". For example, with two kinds listed, hiding one leaves one entry, so
                // the flag stays true; hiding the second empties the list and sets it to false.
                if( !FunctionKeyService.isEmptyStateInfoDispList() ) {
                    FunctionKeyService.setStateInfoShow( true );
                } else {
                    FunctionKeyService.setStateInfoShow( false );
                }
            } else {
                Log.i( TAG, "receive DISP_STATE_INFO stateInfoKind is null" );
            }
        } else if( ACTION_NOTIFY_SHUTDOWN_MODE.equals( action ) ) {
            // A missing MODE extra is forwarded as -1.
            int mode = intent.getIntExtra(EXTRA_KEY_SHUTDOWN_MODE, -1);
            Log.i( TAG, "receive NOTIFY_SHUTDOWN_MODE mode:"+mode );
            
            Intent service = new Intent();
            service.setClass(context, FunctionKeyService.class);
            service.putExtra("event", 25);
            service.putExtra("MODE", mode);
            context.startService(service);
        } else if( ACTION_PANEL_WAKEUP_INFO.equals( action ) ) {
            Log.i( TAG, "receive PANEL_WAKEUP_INFO");

            Intent service = new Intent();
            service.setClass(context, FunctionKeyService.class);
            // Event 26 carries no extras; the broadcast's own extras are not copied.
            service.putExtra("event", 26);
            context.startService(service);
        }
    }
}
