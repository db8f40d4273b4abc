/*
 * Runs as a queued background service that receives an integer event code in each intent and
 * routes it to handlers for function-key launches, availability refreshes, invalidation requests,
 * power and display state, and client requests to read or change key settings. A key press does
 * not start the assigned app at once: onRequestStartApp arms a static wait flag, records the key
 * index and starts the home screen, and only when EVENT_CHANGE_SCREEN_RESULT arrives does
 * onChangeScreenResult post the real launch to the main thread, where the flag is cleared. Static
 * flags (home-transition wait, pause wait, home-key push, refusal, power state, state-info close
 * time) are shared between these handlers, the main-thread Runnables and outside callers of the
 * static setters. FunctionKeyHostApi packs the shared FunctionKeyInfo and client results into
 * broadcasts, and for app-list requests writes the list as JSON into a file whose path it
 * broadcasts.
 */
package com.android.launcher2.functionkey;

import android.app.IntentService;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.android.launcher2.IndividualInfo;
import com.android.launcher2.LauncherApplication;
import com.android.launcher2.LauncherModel;
import com.android.launcher2.SoundGenerator;
import com.android.launcher2.customhomekey.HomeKeyAppInfo;
import com.android.launcher2.customhomekey.HomekeyCustomManager;
import com.android.launcher2.customhomekey.HomekeyMode;
import com.android.launcher2.link.LinkActivityService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Being an IntentService, intents are handled one at a time on a single worker thread, but launch
 * Runnables run later on the main thread and the static setters can be called from other code, so
 * the static state below is touched from more than one thread.
 */
public class FunctionKeyService extends IntentService {

	public static final String TAG = "Launcher.FunctionKeyService";

	/**
	 * The no-argument constructor is the one the platform uses to create the service; it names the
	 * worker thread after TAG.
	 */
	public FunctionKeyService() {
		super(TAG);
	}
	public FunctionKeyService(String name) {
		super(name);
	}

	/*****************************************
	 * EVENT
	 *****************************************/
	public static final int EVENT_DEFAULT                   =  -1;

	/**
	 * Event codes carried in EXTRA_EVENT and switched on in onHandleIntent; a missing extra reads
	 * as EVENT_DEFAULT and falls to the default branch.
	 */
	public static final int EVENT_REQUEST_START_APP         =   1;
	public static final int EVENT_GET                       =   2;
	public static final int EVENT_UPDATE_SETTINGS           =  11;
	public static final int EVENT_UPDATE_AUTH_SETTING       =  12;
	public static final int EVENT_UPDATE_AUTH_STATE         =  13;
	public static final int EVENT_UPDATE_BOOT_SHORTCUT      =  14;
	public static final int EVENT_REQUEST_INVALIDATE_KEY    =  15;
	public static final int EVENT_PACKAGE_REMOVED           =  16;
	public static final int EVENT_PACKAGE_ADDED             =  17;
	public static final int EVENT_ADVOP_OWNER_FORCE_TRANSITION = 18;
	public static final int EVENT_LAM_ACTIVITY_ONPAUSE      = 19;
	public static final int EVENT_SET_FUNCTION_KEY_AVAILABLE = 20;
	public static final int EVENT_GET_FUNCTION_KEY_APP_LIST = 21;
	public static final int EVENT_SET_FUNCTION_KEY          = 22;
	public static final int EVENT_SYSTEM_POWERMODE_STATE    = 23;
	public static final int EVENT_DISP_SP_INFO              = 24;
	public static final int EVENT_NOTIFY_SHUTDOWN_MODE      = 25;
	public static final int EVENT_PANEL_WAKEUP_INFO         = 26;
	public static final int EVENT_UPDATE_HOMEKEY_CUSTOM_SETTING = 27;
    public static final int EVENT_UPDATE_HDD_STATE          = 28;

	/**
	 * Sent back once the home screen started by onRequestStartApp is shown; its boolean
	 * EXTRA_HOME_RESULT decides whether the waiting key's app is launched.
	 */
	public static final int EVENT_CHANGE_SCREEN_RESULT = 101;

	/*****************************************
	 * EVENT_PARAM
	 *****************************************/
	public static final String EXTRA_EVENT  = "event";
	/**
	 * Extras read by onHandleIntent for the result, invalidation, package and key-index events.
	 */
	public static final String EXTRA_HOME_RESULT   = "result";
	public static final String EXTRA_INVALIDATION   = "invalidation";
	public static final String EXTRA_PACKAGE_NAME   = "package_name";
	public static final String EXTRA_FUNCTION_ID   = "function_id";

	/*****************************************
	 * EVENT_PARAM
	 *****************************************/
    public static final String EXTRA_FUNCTION_KEY_AVAILABLE = "setting";
	/**
	 * Extras of client requests; a request without EXTRA_CLIENT_NAME is answered with a failure
	 * broadcast that carries no client name.
	 */
	public static final String EXTRA_CLIENT_NAME  = "client_name";
	public static final String EXTRA_MODE         = "mode";
	public static final String EXTRA_FUNCTION_KEY_ID = "id";
	public static final String EXTRA_DISPLAY_NAME = "display_name";
	public static final String EXTRA_KEY_SYS_PWR_STATE = "SYS_PWR_STATE";
	public static final String EXTRA_KEY_SHUTDOWN_MODE = "MODE";

	/**
	 * EXTRA_KEY_DISP_SP_INFO holds "on" to invalidate keys and "off" to release that request; any
	 * other value, including a missing one, changes nothing.
	 */
	public static final String EXTRA_KEY_DISP_SP_INFO = "disp";
	private static final String EXTRA_VALUE_DISP_SP_ON     = "on";
	private static final String EXTRA_VALUE_DISP_SP_OFF    = "off";
	private static final String EXTRA_VALUE_DISP_SP_INFO_DEFAULT = null;

	/*****************************************
	 * EVENT_PARAM_VALUE
	 *****************************************/
	public static final int EXTRA_VALUE_MODE_DEFAULT =  -1;
	/**
	 * Only EXTRA_VALUE_MODE_SPECIAL_SHUTDOWN is acted on; the boot modes are just logged.
	 */
	private static final int EXTRA_VALUE_MODE_NORMAL_BOOT = 0;
	private static final int EXTRA_VALUE_MODE_QUICK_BOOT = 1;
	private static final int EXTRA_VALUE_MODE_SPECIAL_SHUTDOWN = 2;
	/**
	 * Key index -1 starts the default home without any checks, -2 starts the extended home app,
	 * and 0 to 2 index the function keys; anything else is rejected with a warning.
	 */
	private static final int EXTRA_VALUE_FUNC_ID_DEFAULT_HOME =  -1;
	private static final int EXTRA_VALUE_FUNC_ID_EXTENDED_HOME =  -2;
	/**
	 * System power states grouped in onHandleIntent: ERROR and EMMERGENCY block key starts, NORMAL
	 * and ENGINEOFF unblock them, PRESHUTDOWN and SHUTDOWN add an invalidation request unless a
	 * special shutdown is under way.
	 */
	private static final int EXTRA_VALUE_SYS_PWR_STATE_SHUTDOWN = 0;
	private static final int EXTRA_VALUE_SYS_PWR_STATE_ENGINEOFF = 1;
	private static final int EXTRA_VALUE_SYS_PWR_STATE_PRESHUTDOWN = 2;
	private static final int EXTRA_VALUE_SYS_PWR_STATE_EMMERGENCY = 3;
	private static final int EXTRA_VALUE_SYS_PWR_STATE_REBOOT = 4;
	private static final int EXTRA_VALUE_SYS_PWR_STATE_ERROR = 5;
	private static final int EXTRA_VALUE_SYS_PWR_STATE_NORMAL = 6;
	public static final int EXTRA_VALUE_SYS_PWR_STATE_DEFAULT = -1;

	/**
	 * After 10000 ms checkWaitHomeTransition treats a pending home transition as stale and clears
	 * it, so a lost result event cannot block keys for good.
	 */
	private static final int TIMEOUT_WAIT_HOME_TRANSITION = 10000;
	/**
	 * Key starts are refused for 3000 ms after updateTimeStateInfoClosed records a close.
	 */
	private static final int TIMEOUT_WAIT_STATEINFO_CLOSE = 3000;
	/**
	 * Set by power states ERROR or EMMERGENCY, cleared by NORMAL or ENGINEOFF; while true
	 * onRequestStartApp rejects every key including the extended home.
	 */
	private static boolean sIsInvalidFunctionKeyForSysPwrState = false;
	/********************************************************************
	 * internal interface
	 *******************************************************************/
	private static FunctionKeyInfo mFunctionKeyInfo = null;

	/**
	 * Set when a special-shutdown mode is notified and cleared on panel wake-up; while set,
	 * PRESHUTDOWN and SHUTDOWN do not add an invalidation request.
	 */
	private static boolean sIsSpecialShutdown = false;

	/***
	 * true: wait home transition on going.
	 */
	private static boolean sIsWaitHomeTransition = false;
	/**
	 * Uptime in milliseconds of the last change to the wait flag, true or false; the 10000 ms
	 * expiry is measured from it.
	 */
	private static long sTimeWaitHomeTransitionUpdated = 0;
	/**
	 * Key index armed by onRequestStartApp and consumed by onChangeScreenResult, which resets it
	 * to -1.
	 */
	private static int sWaitHomeId = -1;
	/**
	 * Set just before the delayed launch of one particular package and cleared through
	 * setIsWaitLamActivityPause(false); while true, new key starts are refused.
	 */
	private static boolean sIsWaitLAMActivityOnPause = false;
	/**
	 * When true at the moment a launch Runnable runs, that launch is skipped; setIsHomeKeyPush
	 * only lets it become true during a live home transition.
	 */
	private static boolean mIsHomeKeyPush = false;

	/**
	 * Uptime of the last state-info close; 0 means no close is recorded.
	 */
	private static long sTimeClosedStateInfo = 0;
	private static boolean sIsStateInfoShow = false;

	/**
	 * Builds the shared FunctionKeyInfo on first use with this service as context; later calls
	 * return the same object, which lives on in the static field, so every handler below reads and
	 * mutates one instance.
	 */
	synchronized public FunctionKeyInfo getFunctionKeyInfo() {
		if (mFunctionKeyInfo == null) {
			mFunctionKeyInfo = new FunctionKeyInfo(this);
		}
		return mFunctionKeyInfo;
	}

	// Wait to show the StateInfo dialog. [START]
	private static final List<StateInfoKind> stateInfoDispList = new ArrayList<StateInfoKind>();

	// Wait to show the StateInfo dialog. [END]
	private static List<String> mRequestInvalidateKeyPackage = new ArrayList<String>();

	/********************************************************************
	 * entry_point
	 *******************************************************************/
	@Override
	protected void onHandleIntent(Intent intent) {
		// Locals for the event extras; each case overwrites only the ones it needs.
		int id=0;
		LauncherApplication app = null;
		app = (LauncherApplication)getApplicationContext();
		String clientName = null;
		String jsonMode = null;
		int keyId = 0;
		String funcId = null;
		String displayName = null;
		// Default 1, which onRequestSetAvailable's log labels OFF.
		int setting = 1;
		int sysPwrState = -1;

		//dispatch
		int event = intent.getIntExtra(EXTRA_EVENT, EVENT_DEFAULT);
			switch (event) {
			case EVENT_CHANGE_SCREEN_RESULT: // changed screen result is set by showed home screen.
				boolean homeResult = intent.getBooleanExtra(EXTRA_HOME_RESULT, false);
				onChangeScreenResult(app, homeResult);
				break;
			// Reloads the key configuration and broadcasts it; this is also the event
			// sendUpdateSettings queues after successful changes.
			case EVENT_UPDATE_SETTINGS:
				onSettingChanged(app);
				break;
			// These events can only change whether keys are installed or usable, so they share the
			// availability refresh.
			case EVENT_UPDATE_AUTH_SETTING:
			case EVENT_UPDATE_AUTH_STATE:
			case EVENT_UPDATE_BOOT_SHORTCUT:
			case EVENT_PACKAGE_REMOVED:
			case EVENT_PACKAGE_ADDED:
			case EVENT_UPDATE_HDD_STATE:
				onVisibilityChanged(app);
				break;
			// A null package name makes onRequestInvalidateKey return without touching the request
			// list or refreshing.
			case EVENT_REQUEST_INVALIDATE_KEY:
				boolean isInvalidation = intent.getBooleanExtra(EXTRA_INVALIDATION, false);
				String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
				onRequestInvalidateKey(app, isInvalidation, packageName);
				break;
			case EVENT_REQUEST_START_APP:
				// A missing index reads as -3 and reaches the warning branch; for example 1 goes
				// to onRequestStartApp and 3 is rejected.
				id = intent.getIntExtra(EXTRA_FUNCTION_ID, -3);
				// The default home goes through onRequestStartDefaultHome, which skips the
				// enabled, availability, refusal and wait checks and never arms the wait flag.
				if (id == EXTRA_VALUE_FUNC_ID_DEFAULT_HOME) {
					onRequestStartDefaultHome(this);
				} else if (id == EXTRA_VALUE_FUNC_ID_EXTENDED_HOME) {
					onRequestStartApp(app, id);
				}else if ((0 <= id) && (id < 3)) {
					onRequestStartApp(app, id);
				} else {
					Log.w(TAG, "onRequestStartApp param error");
				}
				break;
			// Broadcasts the current in-memory info as it stands, without re-initialising or
			// recomputing availability.
			case EVENT_GET:
				FunctionKeyHostApi.sendFunctionKeyInfo(app, getFunctionKeyInfo());
				break;
			case EVENT_SET_FUNCTION_KEY_AVAILABLE:
				clientName = intent.getStringExtra(EXTRA_CLIENT_NAME);
				setting = intent.getIntExtra(EXTRA_FUNCTION_KEY_AVAILABLE, 1);
				onRequestSetAvailable(app, clientName, setting);
				break;
			case EVENT_GET_FUNCTION_KEY_APP_LIST:
				clientName = intent.getStringExtra(EXTRA_CLIENT_NAME);
				jsonMode = intent.getStringExtra(EXTRA_MODE);
				onGetFunctionAppList(app, clientName, jsonMode);
				break;
			case EVENT_SET_FUNCTION_KEY:
				clientName = intent.getStringExtra(EXTRA_CLIENT_NAME);
				// A missing key id reads as 0, the first key.
				keyId = intent.getIntExtra(EXTRA_FUNCTION_KEY_ID, 0);
				funcId = intent.getStringExtra(EXTRA_FUNCTION_ID);
				displayName = intent.getStringExtra(EXTRA_DISPLAY_NAME);
				onRequestSetFunctionKey(app, clientName, keyId, funcId, displayName);
				break;
			case EVENT_SYSTEM_POWERMODE_STATE:
				sysPwrState = intent.getIntExtra(EXTRA_KEY_SYS_PWR_STATE, EXTRA_VALUE_SYS_PWR_STATE_DEFAULT);
				Log.i(TAG,"EVENT_SYSTEM_POWERMODE_STATE sysPwrState:" + sysPwrState);
				switch (sysPwrState) {
				// Only the blocking flag is set; nothing is rebroadcast, so the keys still look
				// usable but every start is refused.
				case EXTRA_VALUE_SYS_PWR_STATE_ERROR:
				case EXTRA_VALUE_SYS_PWR_STATE_EMMERGENCY:
					sIsInvalidFunctionKeyForSysPwrState = true;
					break;
				// Clears the block and withdraws this app's own invalidation request, which also
				// refreshes availability and broadcasts when something changed.
				case EXTRA_VALUE_SYS_PWR_STATE_NORMAL:
				case EXTRA_VALUE_SYS_PWR_STATE_ENGINEOFF:
					sIsInvalidFunctionKeyForSysPwrState = false;
					onRequestInvalidateKey(app, false, app.getPackageName());
					break;
				case EXTRA_VALUE_SYS_PWR_STATE_PRESHUTDOWN:
				case EXTRA_VALUE_SYS_PWR_STATE_SHUTDOWN:
					Log.i(TAG,"sIsSpecialShutdown:" + sIsSpecialShutdown);
					// A special shutdown has already released this app's request through
					// NOTIFY_SHUTDOWN_MODE, so the shutdown states must not invalidate the keys
					// again.
					if (!sIsSpecialShutdown) {
						onRequestInvalidateKey(app, true, app.getPackageName());
					}
				}
				break;
			case EVENT_DISP_SP_INFO:
				String disp = intent.getStringExtra(EXTRA_KEY_DISP_SP_INFO);
				Log.i(TAG,"EVENT_DISP_SP_INFO disp:" + disp);
				// Constant-first equals keeps a null extra from throwing; null or any other text
				// does nothing.
				if (EXTRA_VALUE_DISP_SP_ON.equals(disp)) {
					onRequestInvalidateKey(app, true, app.getPackageName());
				} else if (EXTRA_VALUE_DISP_SP_OFF.equals(disp)) {
					onRequestInvalidateKey(app, false, app.getPackageName());
				}
				break;
			case EVENT_NOTIFY_SHUTDOWN_MODE:
				int mode = intent.getIntExtra(EXTRA_KEY_SHUTDOWN_MODE, EXTRA_VALUE_MODE_DEFAULT);
				Log.i(TAG,"EVENT_NOTIFY_SHUTDOWN_MODE mode="+mode);

				// A special shutdown releases this app's invalidation request and marks the state
				// so later shutdown power events leave the keys valid.
				if (mode == EXTRA_VALUE_MODE_SPECIAL_SHUTDOWN) {
					sIsSpecialShutdown = true;
					onRequestInvalidateKey(app, false, app.getPackageName());
				}
				break;
			case EVENT_PANEL_WAKEUP_INFO:
				Log.i(TAG,"EVENT_PANEL_WAKEUP_INFO sIsSpecialShutdown="+sIsSpecialShutdown);
				// Wake-up ends the special-shutdown state, so a later PRESHUTDOWN or SHUTDOWN
				// invalidates keys again.
				sIsSpecialShutdown = false;
				break;
			case EVENT_UPDATE_HOMEKEY_CUSTOM_SETTING:
				Log.i(TAG,"EVENT_UPDATE_HOMEKEY_CUSTOM_SETTING");
				// Refreshes the installed flags of the keys and the extended home app before
				// broadcasting, without recomputing availability.
				checkInstallApp();
				FunctionKeyHostApi.sendFunctionKeyInfo(app, getFunctionKeyInfo());
				break;
			default:
				break;
		}
	}

	/**
	 * Starts the 3000 ms window in which checkWaitStateInfoClosed refuses key starts.
	 */
	public static void updateTimeStateInfoClosed() {
		sTimeClosedStateInfo = SystemClock.uptimeMillis();
		Log.i(TAG, "updateTimeStateInfoClosed :" + sTimeClosedStateInfo);
	}

	/**
	 * Setting 0 ends the refusal window at once, since 0 is not greater than now minus 3000 once
	 * uptime passes 3000 ms.
	 */
	public static void resetTimeStateInfoClosed() {
		sTimeClosedStateInfo = 0;
		Log.i(TAG, "resetTimeStateInfoClosed");
	}

	/**
	 * Example: closed at 50000 and checked at 52000 gives 50000 > 49000, so starts are refused; at
	 * 53500 it gives 50000 > 50500, false, so they are allowed.
	 */
	private static boolean checkWaitStateInfoClosed() {
		boolean isStateInfoClosed = false;
		long now = SystemClock.uptimeMillis();
		if (sTimeClosedStateInfo > (now - TIMEOUT_WAIT_STATEINFO_CLOSE)) {
			isStateInfoClosed = true;
		}
		Log.i(TAG, "checkWaitStateInfoClosed :" + isStateInfoClosed);
		return isStateInfoClosed;
	}

	public static void setStateInfoShow(boolean isStateInfoShow) {
		Log.i(TAG, "setStateInfoShow :" + isStateInfoShow);
		sIsStateInfoShow = isStateInfoShow;
	}

	public static boolean isStateInfoShow() {
		return sIsStateInfoShow;
	}

	/**
	 * Kinds of state-info dialog waiting to be shown; each carries the string that
	 * getStateInfoKind maps back to it.
	 */
	public enum StateInfoKind {
		SYS_STATE("sys_state"),
		JOB_STATE("job_state"),
		JOB_HISTORY("job_history"),
		SUPPLY_INFO("supply_info");

		public final String name;

		private StateInfoKind(String name) {
			this.name = name;
		}

		/**
		 * Returns the constant whose name string matches, or null for unknown or null input, since
		 * equals(null) is false.
		 */
		public static StateInfoKind getStateInfoKind(String name){
			return (SYS_STATE.name.equals(name))? SYS_STATE:
				(JOB_STATE.name.equals(name))? JOB_STATE:
					(JOB_HISTORY.name.equals(name))? JOB_HISTORY:
						(SUPPLY_INFO.name.equals(name))? SUPPLY_INFO:
							null;
		}
	};

	/**
	 * Duplicates are kept, so each add needs its own remove before isEmptyStateInfoDispList
	 * returns true; remove drops one matching entry.
	 */
	public static void addStateInfoDispList(StateInfoKind stateInfoKind) {
		stateInfoDispList.add(stateInfoKind);
		Log.i(TAG, "addStateInfoDispList =" + stateInfoDispList.size());
	}

	public static void removeStateInfoDispList(StateInfoKind stateInfoKind) {
		stateInfoDispList.remove(stateInfoKind);
		Log.i(TAG, "removeStateInfoDispList =" + stateInfoDispList.size());
	}

	public static boolean isEmptyStateInfoDispList() {
		return stateInfoDispList.isEmpty();
	}

	/**
	 * Expires a stale wait as a side effect. Example: updated at 100000 and checked at 111000
	 * gives 100000 < 101000, so the flag is cleared and false is returned; checked at 105000 it
	 * stays true.
	 */
	private static boolean checkWaitHomeTransition() {
		if (sIsWaitHomeTransition) {
			long now = SystemClock.uptimeMillis();
			if (sTimeWaitHomeTransitionUpdated < (now - TIMEOUT_WAIT_HOME_TRANSITION)) {
				sIsWaitHomeTransition = false;
			}
		}
		Log.i(TAG, "checkWaitHomeTransition=" + sIsWaitHomeTransition);
		return sIsWaitHomeTransition;
	}

	/**
	 * The timestamp is refreshed on both true and false, so the 10000 ms expiry always counts from
	 * the last change.
	 */
	private static void updateWaitHomeTransition(boolean newState) {
		sIsWaitHomeTransition = newState;
		sTimeWaitHomeTransitionUpdated = SystemClock.uptimeMillis();
	}

	/**
	 * Returns the raw flag without the expiry check, so it can still read true after the 10000 ms
	 * have passed.
	 */
	public static boolean isWaitHomeTransition() {
		return sIsWaitHomeTransition;
	}

	/**
	 * Refusal state is kept by RefusingTimer; these wrappers only log and delegate, synchronized
	 * on the class.
	 */
	public static synchronized void setRefusing(boolean isRefusing) {
		Log.i(TAG, "refuse: " + isRefusing);
		RefusingTimer.setRefusing(isRefusing);
	}

	/****
	 * It returns true if it is caught within a certain time from the setting of the refuse.
	 */
	public static synchronized boolean isRefusing() {
		return RefusingTimer.isRefusing();
	}

	/*****************************************
	 * Request start app.
	 *****************************************/
	private synchronized void onRequestStartApp(LauncherApplication app, int index) {

		// The checks below run in a fixed order and each rejection plays the invalidity sound and
		// returns before any wait state is touched.
		Log.i(TAG, "onRequestStartApp start index:" + index);

		// Looked up before the checks; the dispatcher only passes -2 or 0 to 2, so the array index
		// stays in range.
		IndividualInfo info = getIndividualInfo(index);

		//no accept.
		if ( index != EXTRA_VALUE_FUNC_ID_EXTENDED_HOME && false == getFunctionKeyInfo().isEnabled){
			// The extended home key is exempt from the global enabled setting, which governs only
			// the function keys.
			SoundGenerator.sountInvalidity();
			Log.i(TAG, "  ->disabled");
			return;
		}

		// Availability is computed afresh here rather than read from the cached isAvailable field.
		boolean available = IndividualInfo.checkIsAvailable(app, info);
		if ((available==false) || (sIsInvalidFunctionKeyForSysPwrState)){
			SoundGenerator.sountInvalidity();
			Log.i(TAG, "  ->n/a");
			return;
		}
		if (isRefusing()) {
			SoundGenerator.sountInvalidity();
			Log.i(TAG, "  ->refused.");
			return;
		}

		// A link activity already being started blocks key starts.
		if (LinkActivityService.isStartingLinkActivity()) {
			SoundGenerator.sountInvalidity();
			Log.i(TAG, "  ->startingLinkActivity.");
			return;
		}

		// checkWaitHomeTransition may clear a stale flag here, so a press more than 10000 ms after
		// a lost result event goes through.
		if (checkWaitHomeTransition() || sIsWaitLAMActivityOnPause || checkWaitStateInfoClosed()) {
			SoundGenerator.sountInvalidity();
			Log.i(TAG, "  ->waiting home. sIsWaitLAMActivityOnPause=" + sIsWaitLAMActivityOnPause);
			return;
		}

		LauncherModel.resetTimerForSystemReset();

		// Clears any earlier home-key push so it cannot cancel the launch that this press arms.
		setIsHomeKeyPush(false);
		// Armed before starting home, so the result event that follows is accepted within the
		// 10000 ms window and a second press meanwhile is refused.
		updateWaitHomeTransition(true);
		// onChangeScreenResult reads this index to know which key's app to launch.
		sWaitHomeId = index;
		String reason;
		// From the dispatcher this method only sees -2 or 0 to 2, so the reason sent is
		// PUSH_FUNCTION_KEY.
		if (index == EXTRA_VALUE_FUNC_ID_DEFAULT_HOME) {
			reason = "PUSH_DEFAULT_HOME_KEY";
		} else {
			reason = "PUSH_FUNCTION_KEY";
		}

		SoundGenerator.soundInput();
		// Only the home screen is started here; the assigned app follows once the home screen
		// reports EVENT_CHANGE_SCREEN_RESULT.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.putExtra("INTENT_REASON", reason);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		launchActivityOnMainForLauncher(intent);
	}

	/**
	 * The extended home id asks HomekeyCustomManager for the currently allocated app; any other id
	 * indexes the function-key array directly, so the caller must keep it in range.
	 */
	private IndividualInfo getIndividualInfo(int functionkeyId) {
		IndividualInfo info = null;
		if (functionkeyId == EXTRA_VALUE_FUNC_ID_EXTENDED_HOME) {
			info = HomekeyCustomManager.getInstance()
					.getAllocatedApp(getApplicationContext(),
							HomekeyCustomManager.SettingRequestType.CURRENT)
					.getIndividualInfo();
		} else {
			info = getFunctionKeyInfo().individualInfo[functionkeyId];
		}
		return info;
	}

	/*****************************************
	 * Request start default home app.
	 *****************************************/
	synchronized private void onRequestStartDefaultHome(Context context) {
		Log.i(TAG, "onRequestStartDefaultHome");

		String reason = "PUSH_DEFAULT_HOME_KEY";
		SoundGenerator.soundInput();

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.putExtra("INTENT_REASON", reason);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		launchActivityOnMainForLauncher(intent);
	}

	/**
	 * Second half of a key press: while a transition is pending it takes the armed key index and
	 * either launches that key's app or cancels the wait.
	 */
	private void onChangeScreenResult(LauncherApplication app, boolean result) {
		Log.i(TAG, "ChangeScreenResult start w/" + result);

		// Without a live wait, which covers expiry after 10000 ms or a result with no press, the
		// event is ignored and the index is left as it was.
		if (checkWaitHomeTransition() == false) {
			//invalid access
			Log.w(TAG, "  -> invalid access!");
		} else {
			int index = sWaitHomeId;
			// Reset once read so the index is used for a single result.
			sWaitHomeId = -1;
			if (result == true) {
				IndividualInfo info = getIndividualInfo(index);
				Intent intent = info.launchIntent;
				String packageName = intent.getComponent().getPackageName();
				Log.i(TAG, "package = " + packageName);
				// When the launcher shows an authentication dialog instead, the launch is dropped
				// and the wait ends here.
				if (app.getLauncher() != null && app.getLauncher().showAuthDialogIfNeedShowAppForDisableHomeLogin(intent)) {
					updateWaitHomeTransition(false);
				} else if ("jp.co.ricoh.advop.legacyappmanager".equals(packageName)) {
					setIsWaitLamActivityPause(true);
					launchActivityOnMain(intent, 500);
				} else {
					// Other apps are posted to the main thread with no delay; the Runnable clears
					// the wait flag after it runs.
					launchActivityOnMain(intent);
				}
			} else {
				// A failed home change ends the wait and drops any recorded home-key push.
				setIsHomeKeyPush( false );
				updateWaitHomeTransition(false);
			}
		}
	}

    public static void setIsWaitLamActivityPause(boolean isWait) {
        Log.i(TAG, "setIsWaitLamActivityPause:" + isWait);
        sIsWaitLAMActivityOnPause = isWait;
    }

    /**
     * false is always stored; true is stored only while checkWaitHomeTransition reports a live
     * wait. Example: a push 2 s after a key press sets the flag and cancels the pending launch,
     * while a push with no pending press leaves it false.
     */
    public static void setIsHomeKeyPush(boolean isPush){
    	Log.i(TAG, "setIsHomeKeyPush:" + isPush + ", sIsWaitHomeTransition:" + sIsWaitHomeTransition);
    	if(isPush == false){
    		mIsHomeKeyPush = isPush;
    	}else{
    		if(checkWaitHomeTransition()){
    			mIsHomeKeyPush = isPush;
    		}
    	}
    }
	/*****************************************
	 * SettingChanged
	 *****************************************/
	private void onSettingChanged(LauncherApplication app) {
		Log.i(TAG, "SettingChanged start");

		getFunctionKeyInfo().initialize(app);

		FunctionKeyInfo info = getFunctionKeyInfo();
		if (info.isEnabled == true){
			for (IndividualInfo keyInfo : info.individualInfo){
				boolean available = IndividualInfo.checkIsAvailable(app, keyInfo);
				// The stored flag is only written when it differs from the fresh result.
				if (keyInfo.isAvailable != available) keyInfo.isAvailable = available;
			}
		}

		//test-dump
		debug_dump(app);

		FunctionKeyHostApi.sendFunctionKeyInfo(app, info);
		Log.i(TAG, "  -> notified!");
	}

	/*****************************************
	 * VisibilityChanged
	 *****************************************/
	private void onVisibilityChanged(final LauncherApplication app) {
		Log.i(TAG, "VisibilityChanged start");

		FunctionKeyInfo info = getFunctionKeyInfo();
		if (info.isEnabled == true || HomekeyCustomManager.getInstance().isEnabled(this) == true){
			// Installed flags are refreshed first so the availability check that follows sees
			// current installation state.
			checkInstallApp();

			boolean isUpdated = false;
			Log.i(TAG,"individualInfo.size:" + info.individualInfo.length);
			for (IndividualInfo keyInfo : info.individualInfo){
				boolean available = IndividualInfo.checkIsAvailable(app, keyInfo);
				if (keyInfo.isAvailable != available) {
					keyInfo.isAvailable = available;
					isUpdated = true;
				}
			}

			//And then notify if has been changed.
			if (isUpdated == true || HomekeyCustomManager.getInstance().isEnabled(this) == true){
				Log.i(TAG, "  -> updated!");

				//test-dump
				debug_dump(app);

				FunctionKeyHostApi.sendFunctionKeyInfo(app, info);
				// Queues EVENT_UPDATE_SETTINGS behind the current intent, so onSettingChanged
				// later re-initialises and broadcasts a second time.
				sendUpdateSettings(app);

			}else{
				Log.i(TAG, "  -> no change");
			}
		}else{
			Log.i(TAG, "  -> disabled (no update)");
		}
	}

	/*****************************************
	 * RequestInvalidateKey
	 *****************************************/
	private void onRequestInvalidateKey(LauncherApplication app,
			boolean isInvalidation, String packageName) {
		Log.i(TAG, "RequestInvalidateKey start");

		// Without a package name nothing changes and no refresh is made.
		if (packageName != null) {
			if (isInvalidation) {
				// Each package is held at most once, so one release with isInvalidation false
				// removes its request whatever number of invalidations preceded it.
				if(!mRequestInvalidateKeyPackage.contains(packageName)){
					mRequestInvalidateKeyPackage.add(packageName);
				}
			} else {
				mRequestInvalidateKeyPackage.remove(packageName);
			}
			// Keys stay invalidated while any package still holds a request. Example: list [A, B],
			// release A leaves [B], still invalid; release B empties it and validity returns.
			if(mRequestInvalidateKeyPackage != null && mRequestInvalidateKeyPackage.size() >= 1){
				IndividualInfo.setRequestedInvalid(true);
			}else{
				IndividualInfo.setRequestedInvalid(false);
			}
			Log.i(TAG, "RequestInvalidateKeyPackage :" + mRequestInvalidateKeyPackage);
			// Refreshes availability, which broadcasts when the requested-invalid state changed
			// what keys can do.
			onVisibilityChanged(app);
		}
	}

	/*****************************************
	 * Request set available.
	 *****************************************/
	private void onRequestSetAvailable(LauncherApplication app, String clientName, int setting) {

		Log.i(TAG, "onRequestSetAvailable. setting(0:ON/1:OFF)=" + setting);

		// A request without a client name is answered with a failure that carries no client name.
		if (clientName == null) {
			Log.i(TAG, "onRequestSetAvailable no_clientName.");
			FunctionKeyHostApi.sendSetFunctionKeyAvailableResult(app, null, false);

		}else {
			boolean isSucceeded = FunctionKeySetting.setFunctionKeyAvailable(app, setting);
			FunctionKeyHostApi.sendSetFunctionKeyAvailableResult(app, clientName, isSucceeded);
			// Only a successful change queues the settings reload and rebroadcast.
			if (isSucceeded) {
				sendUpdateSettings(app);
			}
		}
	}

	/*****************************************
	 * Request get functionkey's app list.
	 *****************************************/
	private void onGetFunctionAppList(LauncherApplication app, String clientName, String mode) {

		Log.i(TAG, "onGetFunctionAppList.");

		if (clientName == null) {
			Log.i(TAG, "onGetFunctionAppList no_clientName.");
			FunctionKeyHostApi.sendGetFunctionKeyAppListResult(app, null, false, null, null);

		}else {
			// A missing mode is treated as the plain app-list mode.
			if (mode == null) {
				mode = "mode-app-list";
			}

			// Any mode other than the two known ones is answered with a failure.
			if (("mode-app-list".equals(mode) == false) && ("mode-function-key-info-and-app-list".equals(mode) == false)) {
				Log.i(TAG, "onGetFunctionAppList invalid_mode.");
				FunctionKeyHostApi.sendGetFunctionKeyAppListResult(app, clientName, false, null, null);

			}else {
				List <FuncKeySelectActivity.ShortcutInfo> sList = FunctionKeyInfo.getFunctionList(app, app);

				// Exclude the no-assignment entry.
				for(int i = sList.size() - 1; 0 <= i; --i){
					String packageName = sList.get(i).getPackageName();
					if ("NOASSIGN".equals(packageName)) {
						sList.remove(i);
					}
				}

				FunctionKeyInfo functionKeyInfo = null;
				// Key info is attached only in the combined mode; null makes the sender build the
				// plain list JSON.
				if ("mode-function-key-info-and-app-list".equals(mode)) {
					functionKeyInfo = getFunctionKeyInfo();
				}

				FunctionKeyHostApi.sendGetFunctionKeyAppListResult(app, clientName, true, sList, functionKeyInfo);
			}
		}
	}

	/*****************************************
	 * Request set functionkey.
	 *****************************************/
	private void onRequestSetFunctionKey(LauncherApplication app, String clientName, int keyId, String funcId, String displayName) {
		Log.i(TAG, "onRequestSetFunctionKey.");

		if (clientName == null) {
			Log.i(TAG, "onRequestSetFunctionKey no_clientName.");
			FunctionKeyHostApi.sendSetFunctionKeyResult(app, null, false, keyId, FunctionKeyHostApi.VALUE_REASON_NO_CLIENT_NAME);

		}else {
			boolean isSucceeded = false;
			int reason = FunctionKeyHostApi.VALUE_REASON_OTHER;

			// A null or empty function id means the key is reset rather than assigned.
			if (isFunctionKeyReset(funcId) == true) {
				reason = FunctionKeySetting.resetFunctionKey(app, app, keyId);
				if (reason == FunctionKeyHostApi.VALUE_REASON_SCUCCESS) {
					isSucceeded = true;
				}

			}else {
				// A missing display name is treated as blank.
				if (displayName == null) {
					Log.w(TAG, "WARN onRequestSetFunctionKey　　displayName=null. replace_with_blank_String.");
					displayName = "";
				}

				reason = FunctionKeySetting.setFunctionKey(app, app, keyId, funcId, displayName);

				if (reason == FunctionKeyHostApi.VALUE_REASON_SCUCCESS) {
					isSucceeded = true;
				}
			}

			FunctionKeyHostApi.sendSetFunctionKeyResult(app, clientName, isSucceeded, keyId, reason);

			if (isSucceeded) {
				// After a successful change a "changed" marker is stored in the private
				// "function_key" preferences; commit writes synchronously before the reload is
				// queued.
				SharedPreferences pref_funckey = getSharedPreferences("function_key",0);

				Log.i(TAG, "add changed flag on Preference. changed");
				SharedPreferences.Editor edit_funckey = pref_funckey.edit();

				edit_funckey.putString("pref_changed", "changed");

				edit_funckey.commit();

				sendUpdateSettings(app);
			}
		}
	}

	/**
	 * True for null or empty, which routes the request to resetFunctionKey.
	 */
	private boolean isFunctionKeyReset(String funcId){
		if ((funcId == null) || funcId.isEmpty()) {
			return true;
		}
		return false;
	}

	/*****************************************
	 * SendUpdateSettings
	 *
	 * Note: tells the control side that a refresh
	 * of the function key settings is necessary.
	 *****************************************/
	private void sendUpdateSettings(Context context){
		Intent intent = new Intent(this, FunctionKeyService.class);
		intent.putExtra(EXTRA_EVENT, EVENT_UPDATE_SETTINGS);
		Log.i(TAG, "send EVENT_UPDATE_SETTINGS.");
		context.startService(intent);
	}

	/*****************************************
	 * Check application installed.
	 *****************************************/
	private boolean isInstalledPackage(String packageName, List<String> packageNameList) {
		boolean ret = false;
		if (packageName == null) {
			return ret;
		} else {
			ret = true;
		}

		PackageManager pm = getPackageManager();
		if (pm == null || packageNameList == null) {
			ret =true;
		} else {
			ret = packageNameList.contains(packageName);
		}
		Log.i(TAG, "isInstalledPackage:" + ret + ", packageName:" + packageName);
		return ret;
	}

	/**
	 * Fetches the installed-package list once and updates every function key, plus the extended
	 * home app when the customisation is enabled in UI_CHANGE mode.
	 */
	private void checkInstallApp() {
		// function key function's individual icons.
		FunctionKeyInfo info = getFunctionKeyInfo();
		List<String> packageNameList = LauncherModel.getInstalledPackageNameList(this);

		for (IndividualInfo iInfo : info.individualInfo) {
			updateInstallState(packageNameList, iInfo);
		}

		HomekeyCustomManager homekeyMng = HomekeyCustomManager.getInstance();
		if(homekeyMng.isEnabled(this) && homekeyMng.getMode(this) == HomekeyMode.UI_CHANGE) {
			HomeKeyAppInfo app = homekeyMng.getAllocatedApp(
					this,
					HomekeyCustomManager.SettingRequestType.CURRENT);
			updateInstallState(packageNameList, app.getIndividualInfo());
		}
	}

	/**
	 * A key with no launch intent has no package name and so is marked not installed.
	 */
	private void updateInstallState(List<String> packageNameList, IndividualInfo iInfo) {
		String packageName = null;
		if (iInfo.launchIntent != null) {
			packageName = iInfo.launchIntent.getComponent().getPackageName();
		}
		boolean isInstalled = isInstalledPackage(packageName,packageNameList);
		if (isInstalled) {
			iInfo.isInstalled = true;
		} else {
			iInfo.isInstalled = false;
		}
	}

	/*****************************************
	 * Launch activity on main thread.
	 *****************************************/
	private void launchActivityOnMain(Intent intent) {
		// Zero delay still posts to the main thread; it does not start inline.
		launchActivityOnMain(intent, 0);
	}

	/**
	 * Refusal is checked both before posting and when the Runnable runs, since it can change
	 * during the delay; either refusal clears the wait, home-key-push and pause-wait flags so the
	 * next press is not blocked.
	 */
	private void launchActivityOnMain(final Intent intent, final int delayCount) {
		if (isRefusing()) {
			Log.i(TAG, "run ->invoke refused.");
			setIsHomeKeyPush(false);
			updateWaitHomeTransition(false);
			setIsWaitLamActivityPause(false);
			return;
		}

		// The Runnable runs on the main thread after onHandleIntent has returned, so it reads the
		// static flags as they stand at that later time.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isRefusing()) {
					Log.i(TAG, "run ->refused.");
					setIsHomeKeyPush(false);
					updateWaitHomeTransition(false);
					setIsWaitLamActivityPause(false);
					return;
				}
				try {
					Log.i(TAG, "run");
					// skip the launch when the home key was pushed meanwhile.
					if (!mIsHomeKeyPush) {
						// Needed because the activity is started from the application context, not
						// from an activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("isClick", true);
						LauncherApplication app = (LauncherApplication) getApplicationContext();
						app.startActivityNoDelay(getApplicationContext(), intent);
						Log.i(TAG, "  ->start act, delayCount:" + delayCount);

						// The constructor's action is replaced by setAction; the broadcast
						// announces the started component and intent.
						Intent startIntent = new Intent(getPackageName());
						startIntent.setAction("com.android.launcher.action.START_ACTIVTY_INFO");
						startIntent.putExtra("COMPONENT_NAME", intent.getComponent());
						startIntent.putExtra("Intent", intent);
						sendBroadcast(startIntent);
						Log.i(TAG, "sendBroadcast startActivityInfo:" + intent.toUri(0));
					} else {
						// A home-key push cancelled this launch, so the pause wait armed for the
						// delayed package is released here.
						setIsWaitLamActivityPause(false);
					}
				} catch (ActivityNotFoundException e) {
					Log.w(TAG, "  ->not found", e);
				}
				// Runs after every launch attempt, including a not-found one, which ends the
				// home-transition wait before its 10000 ms expiry.
				setIsHomeKeyPush(false);
				updateWaitHomeTransition(false);
			}
		}, delayCount);
	}

	/**
	 * Starts the home screen on the main thread with no delay, no refusal check and no change to
	 * any wait flag.
	 */
	private void launchActivityOnMainForLauncher(final Intent intent) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Log.i(TAG, "run");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					LauncherApplication app = (LauncherApplication) getApplicationContext();
					app.startActivityNoDelay(getApplicationContext(), intent);
					Log.i(TAG, "  ->start act");
				} catch (ActivityNotFoundException e) {
					Log.w(TAG, "  ->not found", e);
				}
			}
		});
	}

	/*****************************************
	 * Dump the function key state to the log.
	 *****************************************/
	private void debug_dump(LauncherApplication app) {
		FunctionKeyInfo info = getFunctionKeyInfo();
		Log.i(TAG, "===FunctionKey===Status============================");
		Log.i(TAG, "isEnable:" + info.isEnabled);
		for (IndividualInfo iInfo : info.individualInfo) {
			Log.i(TAG, "key[" + iInfo.text + "]");
			Log.i(TAG, "  isAvail :" + iInfo.isAvailable);
			Log.i(TAG, "  iconSize:" + ((iInfo.iconData == null) ? "(null)" : iInfo.iconData.length + " byte"));
			Log.i(TAG, "  intent  :" + iInfo.launchIntent);
		}
		Log.i(TAG, "===================================================");
	}


	/*****************************************
	 * Notify to interface
	 *****************************************/
	static public class FunctionKeyHostApi {
		/**
		 * ENABLED and DISABLED share values with SETTING_ON and SETTING_OFF, so DISABLED in the
		 * setting list reads the same as SETTING_OFF.
		 */
		private static final int ENABLED  = 0;
		private static final int DISABLED = 1;

		private static final int SETTING_ON  = 0;
		private static final int SETTING_OFF = 1;

		/**
		 * Action of the key-info broadcast; its extras are parallel lists indexed by key, built in
		 * sendFunctionKeyInfo.
		 */
		private static final String ACTION_FUNCTION_KEY_INFO = "com.android.launcher.action.FUNCTION_KEY_INFO";
		private static final String EXTRA_INFO_SUPPORT       = "support";
		private static final String EXTRA_INFO_SETTING       = "setting"; // 情報の有効/無効
		private static final String EXTRA_INFO_NAME          = "name";
		private static final String EXTRA_INFO_ICON          = "icon";
		private static final String EXTRA_INFO_ENABLE        = "enable"; // アプリの有効/無効
		private static final String EXTRA_INFO_FUNCTION_ID   = "func_id";
		private static final String EXTRA_INFO_DEFAULT_HOMEKEY_SETTING  = "default_home_key_setting"; //ホームキーの情報の有効/無効
		private static final String EXTRA_INFO_DEFAULT_HOMEKEY_POSITION = "default_home_key_position"; //ホームキーの位置
		private static final String EXTRA_INFO_DEFAULT_HOMEKEY_ENABLE   = "default_home_key_enable"; //ホームキーの有効/無効

		private static final int VALUE_DEFAULT_HOMEKEY_POSITION = 0; // 右によせる

		private static final int VALUE_DEFAULT_HOMEKEY_ENABLE = 0; // 有効化
		private static final int VALUE_DEFAULT_HOMEKEY_GLAYDOWN = 1; // 灰色に
		private static final int VALUE_DEFAULT_HOMEKEY_DISABLE = 2; // 無効化

		/**
		 * Values of the default-home-key setting extra: system home in NORMAL mode, extended home
		 * in UI_CHANGE mode, disabled otherwise.
		 */
		private static final int VALUE_HOMEKEY_SETTING_SYSTEM_HOME = 0;
		private static final int VALUE_HOMEKEY_SETTING_DISABLED = 1;
		private static final int VALUE_HOMEKEY_SETTING_EXTENDED_HOME = 2;

		/********************************************************************
		 * for_KeySetting
		 *******************************************************************/
		private static final String ACTION_SET_FUNCTION_KEY_AVAILABLE_RESULT = "com.android.launcher.action.SET_FUNCTION_KEY_AVAILABLE_RESULT";
		private static final String ACTION_SET_FUNCTION_KEY_RESULT = "com.android.launcher.action.SET_FUNCTION_KEY_RESULT";

		private static final String ACTION_FUNCTION_KEY_APP_LIST = "com.android.launcher.action.FUNCTION_APP_LIST";

		private static final String EXTRA_INFO_CLIENT_NAME = "client_name";
		private static final String EXTRA_INFO_FILE_PATH = "filepath";

		private static final String EXTRA_INFO_RESULT = "result";
		private static final String EXTRA_INFO_REASON = "reason";

		private static final String EXTRA_INFO_FUNCTION_KEY_ID = "id";

		// Folder-Name prepared to store app-list files.
		private static final String FOLDER_NAME = "funckey_applist";

		// Prefix of the app-list file name.
		private static final String FILE_HEAD_NAME= "applist";

		/**
		 * Reason codes sent with set-key results; VALUE_REASON_SCUCCESS is what the
		 * FunctionKeySetting calls return on success.
		 */
		public static final int VALUE_REASON_NO_CLIENT_NAME   = 1;
		public static final int VALUE_REASON_NOT_CHANGABLE_STATE   = 2;
		public static final int VALUE_REASON_NO_FUNC_FOUND   = 3;
		public static final int VALUE_REASON_OTHER   = -1;
		public static final int VALUE_REASON_SCUCCESS   = 0;
		public static final int VALUE_REASON_INVALID_KEY_ID   = 4;
		public static final int VALUE_REASON_INVALID_LABEL_NAME   = 5;


		/*******************************
		 * FunctionKeyInfo
		 *******************************/
		public static final void sendFunctionKeyInfo(LauncherApplication context, FunctionKeyInfo info) {

			// Parallel lists: entry i of each describes key i, so all five must gain one element
			// per key.
			ArrayList<Integer> setting = new ArrayList<Integer>();
			ArrayList<Integer> enable = new ArrayList<Integer>();
			ArrayList<String> name = new ArrayList<String>();
			ArrayList<byte[]> icon = new ArrayList<byte[]>();
			ArrayList<String> funcId = new ArrayList<String>();

			HomekeyCustomManager homekeyMng = HomekeyCustomManager.getInstance();
			for (int i = 0; i < info.individualInfo.length; i ++) {
				boolean keySetting = info.isEnabled;

				// When the home-key customisation is on and function keys are not displayed, key 0
				// is forced off whatever the global setting.
				if (homekeyMng.isEnabled(context) && !homekeyMng.isDispFunctionKey(context) && i == 0 ) {
					setting.add(DISABLED); // disables function key-1.
				} else {
					setting.add((keySetting ? SETTING_ON : SETTING_OFF));
				}

				enable.add(info.individualInfo[i].isAvailable ? ENABLED : DISABLED);
				name.add(info.individualInfo[i].text);
				icon.add(info.individualInfo[i].iconData);

				funcId.add(info.individualInfo[i].funcId);
				Log.i(TAG, "sendFunctionKeyInfo keyId=" + i + ". isEnable=" + keySetting + ".funcId=" + info.individualInfo[i].funcId);
			}

			Intent intent = new Intent();
			intent.setAction(ACTION_FUNCTION_KEY_INFO);
			// The lists go in as Serializable extras, which a receiver reads back as ArrayList.
			intent.putExtra(EXTRA_INFO_SETTING, setting);
			intent.putExtra(EXTRA_INFO_NAME, name);
			intent.putExtra(EXTRA_INFO_ICON, icon);
			intent.putExtra(EXTRA_INFO_ENABLE, enable);
			intent.putExtra(EXTRA_INFO_FUNCTION_ID, funcId);

			// Defaults sent when the customisation is off or function keys are displayed: setting
			// disabled and no position or enable extras.
			int defHomekeySetting = VALUE_HOMEKEY_SETTING_DISABLED;
			int defHomekeyEnable = VALUE_DEFAULT_HOMEKEY_ENABLE;

			HomekeyMode homekeyMode = homekeyMng.getMode(context);
			// Only in this case are position and enable sent; NORMAL mode disables the home key
			// when default-home access is lacking, UI_CHANGE grays it when the allocated app is
			// unavailable.
			if (homekeyMng.isEnabled(context) && !homekeyMng.isDispFunctionKey(context)) {
				switch(homekeyMode){
					case NORMAL:{
						defHomekeySetting = VALUE_HOMEKEY_SETTING_SYSTEM_HOME;
						if (!homekeyMng.hasDefaultHomeAccessPermission(context)) {
							defHomekeyEnable = VALUE_DEFAULT_HOMEKEY_DISABLE;
						}
					}break;
					case UI_CHANGE:{
						defHomekeySetting = VALUE_HOMEKEY_SETTING_EXTENDED_HOME;

						IndividualInfo homekeyAppInfo = homekeyMng.getAllocatedApp(context,
								HomekeyCustomManager.SettingRequestType.CURRENT).getIndividualInfo();
						if (!IndividualInfo.checkIsAvailable(context, homekeyAppInfo)) {
							defHomekeyEnable = VALUE_DEFAULT_HOMEKEY_GLAYDOWN;
						}
					}break;
					default:{
						Log.e(TAG, "unknown mode " + homekeyMode);
					}
				}
				// Any pending invalidation request grays the home key, overriding both ENABLE and
				// DISABLE from the switch.
				if (IndividualInfo.isRequestedInvalid()) {
					defHomekeyEnable = VALUE_DEFAULT_HOMEKEY_GLAYDOWN;
				}
				intent.putExtra(EXTRA_INFO_DEFAULT_HOMEKEY_POSITION, VALUE_DEFAULT_HOMEKEY_POSITION);
				intent.putExtra(EXTRA_INFO_DEFAULT_HOMEKEY_ENABLE, defHomekeyEnable);
				Log.i(TAG, "sendFunctionKeyInfo defHomeKey enable:" + defHomekeyEnable);
			}
			intent.putExtra(EXTRA_INFO_DEFAULT_HOMEKEY_SETTING, defHomekeySetting);
			Log.i(TAG, "sendFunctionKeyInfo defHomeKey set:" + defHomekeySetting );

			// Always sent as true, with the broadcast going out whether or not any key is enabled.
			intent.putExtra(EXTRA_INFO_SUPPORT, true);
			Log.i(TAG, "sendFunctionKeyInfo support=true");
			context.sendBroadcast(intent);
		}

		/********************************************************************
		 * for_KeySetting
		 *******************************************************************/
		/*******************************
		 * FunctionKeySetting.setFunctionKeyAvailable() result
		 *******************************/
		public static final void sendSetFunctionKeyAvailableResult(Context context, String clientName, boolean isSucceeded) {
			Intent intent = new Intent();
			intent.setAction(ACTION_SET_FUNCTION_KEY_AVAILABLE_RESULT);
			// The client name is echoed only when known, so a receiver can tell results addressed
			// to it.
			if (clientName != null) {
				intent.putExtra(EXTRA_INFO_CLIENT_NAME, clientName);
			}
			intent.putExtra(EXTRA_INFO_RESULT, isSucceeded);

			Log.i(TAG, "send SET_FUNCTION_KEY_AVAILABLE_RESULT. isSucceeded=" + isSucceeded + ".clientName=" + clientName);
			context.sendBroadcast(intent);
		}

		/*******************************
		 * App list result: the list is written as JSON
		 * to a file and its path is broadcast.
		 *******************************/
		public static final void sendGetFunctionKeyAppListResult(Context context,
				String clientName,
				boolean isSucceeded,
				List <FuncKeySelectActivity.ShortcutInfo> funcList,
				FunctionKeyInfo funcKeyInfo) {

			// Checked in order, so a null client name wins over the other failures; each failure
			// answers with no file path.
			if (clientName == null) {
				Log.i(TAG, "sendGetFunctionKeyAppListResult no_clientName.");
				sendMessageAppListResult(context, null, false, null);
				return;

			} else if (funcList == null) {
				Log.e(TAG, "ERR sendGetFunctionKeyAppListResult List<ShortcutInfo>=null.");
				sendMessageAppListResult(context, clientName, false, null);
				return;

			} else if (isSucceeded == false) {
				Log.i(TAG, "sendGetFunctionKeyAppListResult isSucceeded=false.");
				sendMessageAppListResult(context, clientName, false, null);
				return;
			}

			String jsonString = null;
			// Without key info only the app list is serialized; with it, key names and function
			// ids are copied out in key order and serialized with the list.
			if (funcKeyInfo == null) {
				jsonString = convertJsonFuncList(funcList);
			} else {
				boolean isEnable = funcKeyInfo.isEnabled;
				int keyNumber = funcKeyInfo.individualInfo.length;
				ArrayList<String> nameList = new ArrayList<String>();
				ArrayList<String> funcIdList = new ArrayList<String>();
				for (int i = 0; i < keyNumber; i ++) {
					nameList.add(funcKeyInfo.individualInfo[i].text);
					funcIdList.add(funcKeyInfo.individualInfo[i].funcId);
				}
				jsonString = convertJsonFuncKeyInfoAndFuncList(context, funcList, isEnable, keyNumber, funcIdList, nameList);
			}

			if (jsonString == null) {
				Log.e(TAG, "ERR sendGetFunctionKeyAppListResult convertJsonFuncList()_failed.");
				sendMessageAppListResult(context, clientName, false, null);
				return;
			}

			// Null means the directory or file could not be written; the partial file has already
			// been deleted.
			File file = createAppListFile(context, jsonString);

			if (file == null) {
				Log.e(TAG, "ERR sendGetFunctionKeyAppListResult createAppListFile()_failed.");
				sendMessageAppListResult(context, clientName, false, null);
				return;
			}

			// Success hands the receiver the absolute or relative file path as File.toString gives
			// it.
			sendMessageAppListResult(context, clientName, true, file.toString());
		}

		private static final void sendMessageAppListResult(Context context, String clientName, boolean isSucceeded, String filePath) {
			Intent intent = new Intent();
			intent.setAction(ACTION_FUNCTION_KEY_APP_LIST);
			if (clientName != null) {
				intent.putExtra(EXTRA_INFO_CLIENT_NAME, clientName);
			}
			// The path is included only on success with a known client, so failure broadcasts
			// never point at a file.
			if (isSucceeded && clientName != null && filePath != null) {
				intent.putExtra(EXTRA_INFO_FILE_PATH, filePath);
			}
			intent.putExtra(EXTRA_INFO_RESULT, isSucceeded);

			Log.i(TAG, "send FUNCTION_APP_LIST. isSucceeded=" + isSucceeded + ".clientName=" + clientName + ".filePath=" + filePath);
			context.sendBroadcast(intent);
		}

		/*******************************
		 * FunctionKeySetting.setFunctionKey() result
		 *******************************/
		public static final void sendSetFunctionKeyResult(Context context, String clientName, boolean isSucceeded, int keyId, int reason) {
			Intent intent = new Intent();
			intent.setAction(ACTION_SET_FUNCTION_KEY_RESULT);
			if (clientName != null) {
				intent.putExtra(EXTRA_INFO_CLIENT_NAME, clientName);
			}
			intent.putExtra(EXTRA_INFO_RESULT, isSucceeded);
			intent.putExtra(EXTRA_INFO_FUNCTION_KEY_ID, keyId);
			intent.putExtra(EXTRA_INFO_REASON, reason);

			Log.i(TAG, "send SET_FUNCTION_KEY_RESULT. isSucceeded=" + isSucceeded + ".keyId=" + keyId + ".clientName=" + clientName + ".reason=" + reason);
			context.sendBroadcast(intent);
		}

		/********************************************************************
		 * for_AppList
		 *******************************************************************/
		/*******************************
		 * Parse ShortcutInfo to JSON String
		 *******************************/
		private static final String convertJsonFuncList(List <FuncKeySelectActivity.ShortcutInfo> infoList) {
			// HTML escaping is off so characters such as < > & = ' appear literally in the JSON
			// rather than as unicode escapes.
			FuncKeyAppList appList = new FuncKeyAppList(infoList);

			GsonBuilder builder = new GsonBuilder();
			builder.disableHtmlEscaping();
			final Gson gson = builder.create();
			String jsonString = gson.toJson(appList);

			return jsonString;
		}

		/*******************************
		 * Parse ShortcutInfo to JSON String
		 *******************************/
		private static final String convertJsonFuncKeyInfoAndFuncList(Context context, List <FuncKeySelectActivity.ShortcutInfo> infoList, boolean isEnable, int keyNumber, ArrayList<String> funcIdList, ArrayList<String> nameList) {
			FuncKeyAppList appList = new FuncKeyAppList(context, infoList, isEnable, funcIdList, nameList);

			GsonBuilder builder = new GsonBuilder();
			builder.disableHtmlEscaping();
			final Gson gson = builder.create();
			String jsonString = gson.toJson(appList);

			return jsonString;
		}

		/*******************************
		 * FileTool
		 *******************************/
		private static final File createAppListFile(Context context, String jsonString) {

			// Returns the written file, or null if the directory cannot be created or writing
			// fails.
			File file = null;
			// Create Directory.
			File dir = getFuncListDiretory(context);
			// Permission calls on a directory that does not yet exist have no effect; the parent
			// permissions are set again after the file is written.
			dir.setReadable(true, false);
			dir.setWritable(true);
			dir.setExecutable(true, false);
			if(!dir.exists()){
				try {
					// The return value of mkdirs is not checked; if it fails, opening the file
					// below throws FileNotFoundException and null is returned.
					dir.mkdirs();
				} catch (SecurityException e){
					Log.e(TAG, "ERR exception=", e);
					return file;
				}
			}

			// Create Filename.
			Date date = new Date();
			// The name is "applist" plus 8 date digits, an underscore and 9 time digits down to
			// milliseconds, so each request gets a new file unless two fall in the same
			// millisecond, when the second overwrites the first.
			SimpleDateFormat simpleDateFormat =	new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
			String strDate = simpleDateFormat.format(date);

			String fileName = FILE_HEAD_NAME + strDate;

			file = new File(dir, fileName);

			BufferedWriter bw = null;
			try {
				// UTF-8 is written explicitly so the content does not depend on the device default
				// charset.
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8"));
				bw.write(jsonString);

			} catch (FileNotFoundException e) {
				Log.e(TAG, "ERR FileNotFoundException=", e);
				e.printStackTrace();
				// On any write failure the partial file is removed and null returned, so no path
				// to a broken file is broadcast.
				file.delete();
				file = null;

			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "ERR UnsupportedEncodingException=", e);
				e.printStackTrace();
				file.delete();
				file = null;

			} catch (IOException e) {
				Log.w(TAG, "ERR IOException=", e);
				e.printStackTrace();
				file.delete();
				file = null;

			}finally {
				// Closing flushes the buffered text; a failure here is only logged and the file is
				// still returned.
				if (bw != null) {
					try {
						bw.close();
					} catch (IOException e) {
						e.printStackTrace();
						Log.e(TAG, "ERR fail_to_close() IOException=", e);
					}
				}
			}

			// The file is made world-readable; setWritable(true) keeps write for the owner only,
			// and the parent's write bit is cleared for all and then set for the owner, leaving it
			// owner-writable only.
			if(file != null){
				file.setReadable(true, false);
				file.setWritable(true);
				file.setExecutable(true, false);
				file.getParentFile().setReadable(true, false);
				file.getParentFile().setWritable(false, false);
				file.getParentFile().setWritable(true);
				file.getParentFile().setExecutable(true, false);
			}

			return file;
		}

		/**
		 * Deletes the files inside the work directory, not the directory itself; a failed delete,
		 * such as on a non-empty subdirectory, is only logged.
		 */
		public static void clearWorkDirectory(Context context){
			Log.i(TAG, "clearDirectory: start.");
			File dir = getFuncListDiretory(context);
			if(dir.exists()){
				File[] flist = dir.listFiles();

				if((flist != null) && (flist.length > 0)){
					for (int index = 0; flist.length > index; index ++) {
						if(flist[index].delete() == false){
							Log.i(TAG, "ERR clearDirectory: delete_failed.fname=" + flist[index].toString());
						}
					}
				}
			}
		}

		/**
		 * The app-list files live in a fixed folder under the app's internal files directory.
		 */
		private static File getFuncListDiretory(Context context) {
			File hddPath = context.getFilesDir();
			File dir = new File(hddPath, FOLDER_NAME);
			return dir;
		}
	}
}
