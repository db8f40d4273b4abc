package com.android.launcher2.functionkey;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.launcher2.LauncherApplication;
import com.android.launcher2.pref.PrefExportReceiver;
import com.android.launcher2.pref.PrefImportReceiver;

import java.util.List;

/**
 * Stores the three function key assignments and the enable flag in SharedPreferences. Each key is
 * written to two places: "function_key" (text and URI) and a per-key file "function_key_appN"
 * (name, package, intent).
 */
public class FunctionKeySetting {
    private static final String TAG = "Launcher.FunctionKeySetting";
    
    private static final int MAX_FUNCTION_KEY_ID = 2;
    private static final int MIN_FUNCTION_KEY_ID = 0;
    
    public static final int FUNCTION_KEY_ID_1st = 0;
    public static final int FUNCTION_KEY_ID_2nd = 1;
    public static final int FUNCTION_KEY_ID_3rd = 2;
    
    private static final int MAX_DISPLAY_NAME_LENGTH = 64;


    /**
     * Enables (0) or disables (any other value) the function keys.
     * @retval true:setting_available false:not_available.
     */
    public static boolean setFunctionKeyAvailable( Context context, int enable ) {
        // Returns false without writing anything when settings are locked.
        boolean result = false;
        if ( !isSettingChangableState() ) {
            Log.i( TAG, "setFunctionKeyAvailable. not_changable." );
        } else {
            final SharedPreferences pref = context.getSharedPreferences(
                    "function_key", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            if( enable == 0 ) {
                edit.putBoolean(
                        "enabled", true );
                Log.i( TAG, "EDIT [PREF_FUNCKEY] ENABLE=true" );
            } else {
                edit.putBoolean(
                        "enabled", false );
                Log.i( TAG, "EDIT [PREF_FUNCKEY] ENABLE=false" );
            }
            // commit() writes synchronously, so the value is on disk before true is returned.
            edit.commit();
            result = true;
        }

        return result;
    }

    /**
     * Assigns a function to a function key.
     * @retval -1 on error, 0 on success, otherwise the reason of the refusal
     */
    public static int setFunctionKey( Context context, LauncherApplication app,
            final int keyId, final String funcId, final String displayName ) {
        Log.i( TAG, "setFunctionKey. SET. keyId="+keyId+".funcId="+funcId+".displayName="+displayName );

        // The checks run in a fixed order, so when several fail the caller gets the first code: 2
        // locked, 4 bad key id, 3 unknown function, 5 bad name.
        if( !isSettingChangableState() ) {
            Log.i( TAG, "setFunctionKey. not_changable. keyId="+keyId );
            return 2;
        }
        if( !isFuncKeyIdValid( keyId ) ) {
            Log.w( TAG, "WARN setFunctionKey. invalid_keyId. keyId="+keyId );
            return 4;
        }
        
        // The lookup happens before name validation, so an unknown funcId reports 3 even when the
        // name is also invalid.
        final FuncKeySelectActivity.ShortcutInfo targetInfo = findShortcuntInfo( context, app, funcId );
        if( targetInfo == null ) {
            Log.i( TAG, "setFunctionKey. no_function_of_funcId="+funcId );
            return 3;
        }
        if( !isDisplayNameValid( displayName ) ) {
            Log.w( TAG, "WARN setFunctionKey. invalid_displayName="+displayName );
            return 5;
        }
        
        final String packageName = targetInfo.getPackageName();
        final Intent intent = targetInfo.getIntent();
        if( intent == null ) {
            Log.e( TAG, "ERR setFunctionKey. no_Intent." );
            return -1;
        }
        
        // The function id and the stored intent are the same URI, so a stored value can be
        // compared directly with a funcId computed by convertToFuncId.
        final String strIntentUri = intent.toUri( 0 ); 
        final String strId = intent.toUri(0);
        // The two files are written by separate commits; a failure between them can leave them out
        // of step.
        putPrefFuncKey( context, keyId, displayName, strIntentUri );
        putPrefFuncKeyApp( context, keyId, displayName, packageName, strId );

        return 0;
    }

    /**
     * Clears the assignment of a function key.
     * @retval 0 on success, otherwise the reason of the refusal
     */
    public static int resetFunctionKey( Context context, LauncherApplication app, int keyId ) {
        if( !isSettingChangableState() ) {
            Log.i( TAG, "resetFunctionKey. not_changable. keyId="+keyId );
            return 2;
        }
        if( !isFuncKeyIdValid( keyId ) ) {
            Log.w( TAG, "WARN resetFunctionKey. invalid_keyId. keyId="+keyId );
            return 4;
        }

        Log.i( TAG, "resetFunctionKey. RESET.keyId="+keyId  );
        // Empty strings mark an unassigned key in both files, and "NOASSIGN" is the package value
        // used for that state.
        final String intentEmpty = "";
        final String nameEmpty = "";
        final String packageName = "NOASSIGN";
        putPrefFuncKey( context, keyId, nameEmpty, intentEmpty );
        putPrefFuncKeyApp( context, keyId, nameEmpty, packageName, intentEmpty );

        return 0;
    }

    /**
     * Looks up the function whose intent URI equals funcId.
     * @param context
     * @param app
     * @param funcId
     * @return the matching function, or null
     */
    private static FuncKeySelectActivity.ShortcutInfo findShortcuntInfo( Context context, LauncherApplication app, String funcId ) {
        // Entries with a null intent or null id are skipped rather than failing the whole search.
        if( funcId != null ) {
            // The list is rebuilt on every call, so lookups reflect currently installed functions.
            List<FuncKeySelectActivity.ShortcutInfo> sList = FunctionKeyInfo.getFunctionList(context, app);
            for( FuncKeySelectActivity.ShortcutInfo info : sList ) {
                final Intent intent = info.getIntent();
                if( intent == null ) {
                    Log.e( TAG, "ERR findShortcuntInfo. intent=null." );
                    continue;
                }
                final String id = convertToFuncId(intent);
                if( id == null ) {
                    Log.e( TAG, "ERR findShortcuntInfo. converted_funcId=null." );
                    continue;
                }
                if( funcId.equals( id ) ) {
                    return info;
                }
            }
        } else {
            Log.e( TAG, "ERR findShortcuntInfo. funcId=null." );
            return null;
        }
        
        Log.i( TAG, "findShortcuntInfo. no_function_matches_with_funcId="+funcId );
        return null;
    }

    /**
     * Converts an intent to its function ID (the intent URI).
     * @param intent intent
     * @return intent URI, or null
     */
    public static String convertToFuncId( final Intent intent ) {
        if( intent == null ) {
            Log.w( TAG, "WARN convertToFuncId(I). Intent=null" );
            return null;
        }
        return intent.toUri(0);
    }
    /**
     * Maps the empty string to null so a cleared key is treated the same as a missing id; any
     * other string, including null, is returned unchanged.
     */
    public static String convertToFuncId( final String strIntent ) {
        if( "".equals( strIntent ) ) {
            return null;
        }
        return strIntent;
    }
    
    /**
     * Stores the text and URI of a function key.
     * @param context
     * @param index 0(1st) - 2(3rd)
     * @param title display name
     * @param funcId intent URI
     */
    private static void putPrefFuncKey( Context context, int index, String title, String funcId ) {
        final String KEY_TITLE;
        final String KEY_URI;
        final String number;
        
        // Index 0..2 maps to pref keys func0..func2 and log label KEY1..KEY3; any other index
        // writes nothing.
        if( index == 0 ) {
            number = "KEY1";
            KEY_TITLE = "func0_text";
            KEY_URI = "func0_uri";
        } else if( index == 1 ) {
            number = "KEY2";
            KEY_TITLE = "func1_text";
            KEY_URI = "func1_uri";
        } else if( index == 2 ) {
            number = "KEY3";
            KEY_TITLE = "func2_text";
            KEY_URI = "func2_uri";
        } else {
            Log.e( TAG, "ERR putPrefFuncKey. invalid_keyId="+index );
            return;
        }
        
        final SharedPreferences pref = context.getSharedPreferences(
                "function_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(KEY_TITLE, title );
        edit.putString(KEY_URI, funcId );
        edit.commit();
        Log.i( TAG, "EDIT [PREF_FUNCKEY] " + number+"(1-3) TEXT=" + title + ". URI=" + funcId );
    }

    /**
     * Stores the app assigned to a function key.
     * @param context
     * @param index 0(1st) - 2(3rd)
     * @param title display name
     * @param packageName package name
     * @param id intent URI
     */
    private static void putPrefFuncKeyApp( Context context, int index, String title, String packageName, String id ) {
        final String prefKey = getPrefKeyFromKeyId( index );
        final String number;
        // This compares references; it matches because getPrefKeyFromKeyId returns the same
        // literal for index 0, while indexes 1 and 2 are matched by value.
        if( prefKey == "function_key_app1" ) {
            number = "KEY1";
        } else if( index == 1 ) {
            number = "KEY2";
        } else if( index == 2 ) {
            number = "KEY3";
        } else {
            Log.e( TAG, "ERR putPrefFuncKeyApp. invalid_keyId="+index );
            return;
        }

        // Each key uses its own preference file, for example index 2 writes to
        // "function_key_app3".
        final SharedPreferences pref = context.getSharedPreferences(
                prefKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("name", title );
        edit.putString("package", packageName );
        edit.putString("intent", id );
        edit.commit();
        Log.i( TAG, "EDIT [PREF_FUNCKEY_APP] " + number+"(1-3) " 
                +" NAME="+title+".PACKAGE="+packageName+".INTENT="+id );
    }

    /**
     * Returns the preference file name for a key index.
     * @param index 0(1st) - 2(3rd)
     * @return preference file name, or null for an invalid index
     */
    public static String getPrefKeyFromKeyId( int index ) {
        String result = null;
        if( index == 0 ) {
            result = "function_key_app1";
        } else if( index == 1 ) {
            result = "function_key_app2";
        } else if( index == 2 ) {
            result = "function_key_app3";
        }
        
        return result;
    }

    /**
     * The setting can't change while the select activity is shown or preferences are imported or exported.
     * @return true:changable false:not_changable.
     */
    private static boolean isSettingChangableState(){
        // Any one of the select activity being active, an import, or an export blocks changes.
        final boolean isActivityActive = FuncKeySelectActivity.isActive();
        final boolean isImporting = PrefImportReceiver.isImporting();
        final boolean isExporting = PrefExportReceiver.isExporting();
        boolean result = true;
        
        if( isActivityActive || isImporting || isExporting ) {
            result = false;
            Log.i( TAG, "isSettingChangableState. not_changable."
                    +"isActivityActive="+isActivityActive+".isExporting="+isExporting+".isImporting="+isImporting );
        }
        
        return result;
    }

    /**
     * @param keyId valid range is 0 to 2
     * @return  true:valid false:invalid.
     */
    private static boolean isFuncKeyIdValid( int keyId ){
        // Accepts only 0, 1 and 2, matching FUNCTION_KEY_ID_1st to FUNCTION_KEY_ID_3rd.
        return (( keyId >= MIN_FUNCTION_KEY_ID ) && ( keyId <= MAX_FUNCTION_KEY_ID ));
    }

    /**
     * @return true if the name is non-null and at most 64 characters, false otherwise.
     */
    private static boolean isDisplayNameValid( String name ){
        boolean result = false;
        
        // An empty name is valid; a null name is not. Length counts UTF-16 chars, so 64 is allowed
        // and 65 is rejected.
        if( name != null ) {
            if( name.length() <= MAX_DISPLAY_NAME_LENGTH ) {
                result = true;
            } else {
                Log.i( TAG, "isDisplayNameValid. size_over="+name.length()+".max="+MAX_DISPLAY_NAME_LENGTH );
            }
        }
        
        return result;
    }
}
