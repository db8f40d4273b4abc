/*
 * Answers requests for a snapshot of this launcher's settings by writing one row per setting into
 * another app's content provider, then broadcasting completion. SmcReceiver takes the request
 * broadcast, appends this package to the package list in the result extras and starts the service
 * with the id and type. onStartCommand records the id, and getSmcData writes the rows on a worker
 * thread. All this work runs under the lock on mContext, which guards mSmcId, mOrderNumber and
 * mWaitingOrderNumberList, shared by the request handler and the workers.
 */
package com.android.launcher2.pref;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.android.launcher.R;
import com.android.launcher2.customhomekey.HomekeyCustomManager;
import com.android.launcher2.functionkey.DefaultInitializeReceiver;

import java.util.ArrayList;
import java.util.TreeSet;

public class PrefSmcService extends Service {
    private static final String TAG                 = "PrefSmcService";
    public static final String ACTION_GET_SMC_ASK    = "jp.co.ricoh.advop.settings2.GET_SMC_ASK";
    public static final String ACTION_GET_SMC_COMPLETE  = "jp.co.ricoh.advop.settings2.GET_SMC_COMPLETE";
    public static final String VALUE_SMC_TYPE_SP = "0";
    public static final String VALUE_SMC_TYPE_UP = "1";
    public static final String KEY_SMC_ID           = "SMC_ID";
    public static final String KEY_SMC_TYPE         = "SMC_TYPE";
    public static final String KEY_PACKAGE_NAME     = "PACKAGE_NAME";
    public static final String KEY_PACKAGE_NAME_LIST = "PACKAGE_NAME_LIST";
    private static final String INDENT = "  ";
    private static final String AUTHORITY  = "jp.co.ricoh.advop.settings2.settings2provider";

    /**
     * The service itself, also used as the monitor that serializes request handling and worker
     * threads.
     */
    private Context mContext = this;
    /**
     * Id of the request being served; it is stamped on every inserted row and on the completion
     * broadcast.
     */
    private long mSmcId = 0;
    /**
     * Next order_number to assign; writeSmcData resets it to 0 per request and the four-argument
     * insertContentProvider increments it.
     */
    private int mOrderNumber = 0;

    public static class SmcReceiver extends BroadcastReceiver {
        private static final String TAG_REC = "SmcReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            Log.i(TAG_REC, "onReceive() action=" + actionName);

            // PACKAGE_NAME_LIST
            ArrayList<String> pkgNmLst = getResultExtras(true).getStringArrayList(KEY_PACKAGE_NAME_LIST);
            // getResultExtras(true) creates an empty bundle when none exists, so a sender that
            // supplied no list ends up here and the service is not started.
            if (pkgNmLst == null) {
                Log.e(TAG, KEY_PACKAGE_NAME_LIST + " is null");
            } else {
                // Adds this package's name to the list held in the result extras.
                pkgNmLst.add(context.getPackageName());
                Intent i = new Intent(context, PrefSmcService.class);
                i.setAction(actionName);
                // The extra is always put here, so a request without SMC_ID reaches the service as
                // -1; the service's default of 0 applies only to intents that did not come through
                // this receiver.
                i.putExtra(KEY_SMC_ID, intent.getLongExtra(KEY_SMC_ID, -1));
                i.putExtra(KEY_SMC_TYPE, intent.getStringExtra(KEY_SMC_TYPE));

                // Start PrefSmcService
                context.startService(i);
            }
        }
    }

    private interface Smc {
        static final String PATH        = "smc";
        static final Uri   CONTENT_URI  = Uri.parse("content://" + AUTHORITY + "/" + PATH);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand()");
        super.onStartCommand(intent, flags, startId);
        // The worker holds this same lock for its whole run, so recording a new id waits until any
        // running worker has finished its rows and broadcast.
        synchronized (mContext) {
            String action = intent.getAction();
            if (ACTION_GET_SMC_ASK.equals(action)) {
                // getSmcData keeps this id for its worker, which sets it back under the lock, so
                // each request's rows and completion broadcast carry its own id.
                mSmcId = intent.getLongExtra(KEY_SMC_ID, 0);
                String smcType = intent.getStringExtra(KEY_SMC_TYPE);
                Log.i(TAG, "mSmcId=" + mSmcId + " smcType=" + smcType);
                getSmcData(smcType);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //--------------------------------------------------------------------
    // private method
    //--------------------------------------------------------------------
    private void getSmcData(final String smcType) {
        final long smcId = mSmcId;
        Thread th = new Thread() {
            @Override
            public void run() {
                // The whole write-and-broadcast runs under the lock, so two requests never
                // interleave their order numbers, waiting list or id.
                synchronized (mContext) {
                    mSmcId = smcId;
                    Log.i(TAG, "getSmcData() run()");
                    writeSmcData(smcType);
                    sendGetSmcComplete();
                }
            }
        };
        th.start();
    }

    private TreeSet<Integer> mWaitingOrderNumberList = new TreeSet<Integer>();

    /**
     * Type "1" writes eight function-key rows with order numbers 0 to 7, and type "0" writes five
     * home-key rows with 0 to 4. Any other or null type writes nothing, yet getSmcData still
     * broadcasts completion.
     */
    private void writeSmcData(String smcType) {
        ContentValues values = new ContentValues();
        // Reset before any insert so that each request's order numbers start at 0.
        mOrderNumber = 0;
        mWaitingOrderNumberList.clear();
        if (VALUE_SMC_TYPE_UP.equals(smcType)) {
            // Heading rows carry empty default and current values.
            insertContentProvider(values, getString(R.string.funckeytitle),"","");	//Category Setting

            String funcEnDefault = "";
            String text0_defalult = "";
            String text1_defalult = "";
            String text2_defalult = "";
            // Destination "0" picks the _dom resources, and the third key's default then depends
            // on isFaxAvailable. An empty or other destination picks the _exp resources; this
            // includes the case where the settings provider is absent.
            if( "0".equals(getDestination()) ) {
                funcEnDefault = String.valueOf(
                        getResources().getBoolean(R.bool.func_enabled_dom));
                text0_defalult =  getString(R.string.func1_text_dom);
                text1_defalult =  getString(R.string.func2_text_dom);
                if (isFaxAvailable(mContext)) {
                    text2_defalult =  getString(R.string.func_text_fax_dom);		// Fax Setting
                }else{
                    text2_defalult =  getString(R.string.func3_text_dom);
                }
            }else  {
                funcEnDefault = String.valueOf(getResources().getBoolean(R.bool.func_enabled_exp));
                text0_defalult =  getString(R.string.func1_text_exp);
                text1_defalult =  getString(R.string.func2_text_exp);
                text2_defalult =  getString(R.string.func3_text_exp);
            }

            // Each key row pairs the resource default with the value stored in the function_key
            // preferences.
            insertContentProvider(values, INDENT + getString(R.string.funckeyenable), String.valueOf(funcEnDefault), getFunctionKeyAllEnable());
            insertContentProvider(values, INDENT + getString(R.string.functionkey1),"","");	//Category Setting
            insertContentProvider(values, INDENT + getString(R.string.funckey_text), text0_defalult, getFunctionKeyText(FUNCTION_KEY_NUMBER_0));
            insertContentProvider(values, INDENT + getString(R.string.functionkey2),"","");	//Category Setting
            insertContentProvider(values, INDENT + getString(R.string.funckey_text), text1_defalult, getFunctionKeyText(FUNCTION_KEY_NUMBER_1));
            insertContentProvider(values, INDENT + getString(R.string.functionkey3),"","");	//Category Setting
            insertContentProvider(values, INDENT + getString(R.string.funckey_text), text2_defalult, getFunctionKeyText(FUNCTION_KEY_NUMBER_2));	//Fax Setting
        } else if (VALUE_SMC_TYPE_SP.equals(smcType)) {
            insertCustomHomeKeyInfo(values);
        }
    }

    /**
     * Writes one top-level enable row and four indented rows. Each row pairs a
     * HomekeyCustomManager default with the manager's current value, rendered as a label or a
     * string.
     */
    private void insertCustomHomeKeyInfo(final ContentValues values) {
        final HomekeyCustomManager manager = HomekeyCustomManager.getInstance();
        final PackageManager packageManager = getPackageManager();

        // Home Key Custom enable
        insertContentProvider(values,
                getString(R.string.home_key_enable),
                String.valueOf(false),
                String.valueOf(manager.isEnabled(mContext)));

        // mode
        insertContentProvider(values,
                INDENT + getString(R.string.home_key_mode),
                HomekeyCustomManager.DEF_VALUE_MODE.getLabel(mContext),
                manager.getMode(mContext).getLabel(mContext));

        // App Info
        insertContentProvider(values,
                INDENT + getString(R.string.home_key_app),
                HomekeyCustomManager.DEF_VALUE_APP_INFO.getLabel(mContext, packageManager),
                manager.getAllocatedApp(
                        mContext, HomekeyCustomManager.SettingRequestType.FROM_PREFERENCE
                ).getLabel(mContext, packageManager));

        // Home transition enable
        insertContentProvider(values,
                INDENT + getString(R.string.home_key_restriction),
                String.valueOf(true),
                String.valueOf(manager.isDefaultHomeTransitionEnabled(mContext)));

        // SystemHomeKeyIconSetting
        insertContentProvider(values,
                INDENT + getString(R.string.system_home_key_icon_setting),
                String.valueOf(HomekeyCustomManager.DEF_VALUE_SYSTEM_HOME_KEY_ICON_SETTING),
                String.valueOf(manager.getSystemHomeKeyIconSetting(mContext)));
    }

    /**
     * Selectors for getFunctionKeyText: the numbers 1 to 3 map to the preference keys func0_text
     * to func2_text.
     */
    private static final int FUNCTION_KEY_NUMBER_0 = 1;
    private static final int FUNCTION_KEY_NUMBER_1 = 2;
    private static final int FUNCTION_KEY_NUMBER_2 = 3;

    private String getFunctionKeyAllEnable() {
        String funckeyEnable = "";
        SharedPreferences pref = getSharedPreferences("function_key", Context.MODE_PRIVATE);
        // A missing "enabled" entry reads as false, which gives "false".
        boolean bFunckeyEnable = pref.getBoolean("enabled", false);
        funckeyEnable = String.valueOf(bFunckeyEnable);
        return  funckeyEnable;
    }

    private String getFunctionKeyText(int number) {

        String keyString = "";
        String funckeyText = "";

        Log.i(TAG, "exportFunctionKeyText:" + number);

        if( FUNCTION_KEY_NUMBER_0 == number){
            keyString = "func0_text";
        }else if( FUNCTION_KEY_NUMBER_1 == number){
            keyString = "func1_text";
        }else if( FUNCTION_KEY_NUMBER_2 == number){
            keyString = "func2_text";
        }else{
            // Any other number yields an empty value without reading preferences.
            return "";
        }

        SharedPreferences pref = getSharedPreferences("function_key", Context.MODE_PRIVATE);
        // A key that was never saved reads as an empty string.
        funckeyText = pref.getString(keyString, "");

        return  funckeyText;
    }

    /**
     * Returns the value of the machine_destination row of the settings provider. It returns an
     * empty string when the provider is not installed, or when the query gives no cursor or no
     * row.
     */
    private String getDestination(){
        String destination = "";
        ContentResolver resolver = null;
        Cursor cursor = null;

        // get content provider info
        ProviderInfo pi = getPackageManager().resolveContentProvider(DefaultInitializeReceiver.Settings2ProviderData.CONTENT_URI.getAuthority(), 0);
        if (pi != null) {
            try {
                resolver = getContentResolver();
                cursor = resolver.query(
                        DefaultInitializeReceiver.Settings2ProviderData.CONTENT_URI,
                        null,
                        "key LIKE 'machine_destination'",
                        null,
                        null);
                // an empty cursor leaves the destination unset
                if (cursor != null && cursor.moveToFirst()) {
                    destination = cursor.getString(
                            cursor.getColumnIndex("value"));
                    Log.i(TAG,"machineDest="+destination);
                }
            } finally {
                // Closed in finally so that a failing read still releases the cursor.
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        if("".equals(destination)) {
            destination = "";
        }
        return destination;
    }

    /**
     * add record into Smc ContentProvider.
     * order_number is given from mOrderNumber in the same order as mOrderNumber call is called.
     */
    private void insertContentProvider(ContentValues values, String title,
            String defaultValue, String value) {
        // Post-increment means the first row of a request gets 0 and the next 1. The number
        // advances even when the insert is dropped because the provider is missing.
        insertContentProvider(values, title, defaultValue, value, mOrderNumber);
        mOrderNumber++;
    }

    /**
     * add record into Smc ContentProvider.
     */
    private void insertContentProvider(ContentValues values, String title,
            String defaultValue, String value, int orderNumber) {
        // get content provider info
        ProviderInfo pi = getPackageManager().resolveContentProvider(Smc.CONTENT_URI.getAuthority(), 0);
        // The provider is looked up for each row. Without it the row is only logged and dropped,
        // and later rows are still tried.
        if (pi != null) {
            // The caller's ContentValues is reused across rows, so clearing it keeps no column
            // from the previous row.
            values.clear();
            values.put("smc_id", mSmcId);
            values.put("package_name", getPackageName());
            values.put("title", title);
            values.put("default_value", defaultValue);
            values.put("value",value);
            values.put("order_number", orderNumber);
            Uri uri = getContentResolver().insert(Smc.CONTENT_URI, values);
            // A null Uri from insert is logged, and writing goes on with the next row.
            if (uri == null) {
                Log.e(TAG, title + " insert failed");
            }
        } else {
            Log.e(TAG, Smc.CONTENT_URI.toString() + " doesn't exist");
        }
    }

    /**
     * Called after all inserts, whether or not they succeeded. The broadcast is sent only while
     * mWaitingOrderNumberList is empty, and writeSmcData clears that list at the start of each
     * request.
     */
    private void sendGetSmcComplete() {
        // GET_SMC_COMPLETE
        if (mWaitingOrderNumberList.isEmpty()) {
            Intent i = new Intent(ACTION_GET_SMC_COMPLETE);
            i.putExtra(KEY_SMC_ID,mSmcId);
            i.putExtra(KEY_PACKAGE_NAME, getPackageName());
            sendBroadcast(i);
        }
    }




    private boolean isFaxAvailable(final Context	context) {
        // True only when the function_key preference "faxAvailable" holds exactly the string
        // "faxAvailable"; a missing entry reads as "NONE" and gives false.
        boolean isFaxAvailable = true;
        SharedPreferences sp = mContext.getSharedPreferences("function_key", Context.MODE_PRIVATE);
        String faxAvailable = sp.getString("faxAvailable", "NONE");
        if (faxAvailable.equals("faxAvailable")) {
            isFaxAvailable = true;
        } else {
            isFaxAvailable = false;
        }
        return isFaxAvailable;
    }
}
