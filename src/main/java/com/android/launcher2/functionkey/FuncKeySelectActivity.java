/*
 * Lets the user choose which app one of three function keys launches. onCreate reads the key
 * number from the intent, picks a per-key preference file plus the text and URI keys in the shared
 * function_key preferences, and builds a PickAdapter. The adapter is filled either with a single
 * home-launcher entry or with FunctionKeyInfo.getFunctionList, sorted, and told the current
 * assignment so it can check the matching row. A tap in onItemClick writes the chosen label,
 * package and intent URI to both preference files and finishes. A static flag, set in onResume and
 * cleared in onPause, reports whether this screen is in the foreground.
 */
package com.android.launcher2.functionkey;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.android.launcher.R;
import com.android.launcher2.LauncherApplication;
import com.android.launcher2.LauncherSettingPreferences;
import com.android.launcher2.SmartAssist;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A class that handles selection of function key.
 */
public class FuncKeySelectActivity extends ListActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "launcher:" + FuncKeySelectActivity.class.getSimpleName();

    /**
     * Holds the function key app number.
     */
    private static final String EXTRA_ITEM_NUM = "ITEMNUM";

    /**
     * Per-key preference file names; they hold the same values as
     * FunctionKeyInfo.PREF_FUNCKEY_APP1 to 3, which syncFuncKeyUri reads, so the two sets must
     * stay equal.
     */
    private static final String PREF_FUNCKEY_APP1 = "function_key_app1";
    private static final String PREF_FUNCKEY_APP2 = "function_key_app2";
    private static final String PREF_FUNCKEY_APP3 = "function_key_app3";
    /**
     * Fallbacks returned when the per-key file has no entry yet, as for a key that has never been
     * assigned.
     */
    private static final String DEFAULT_APPNAME = "";
    private static final String DEFAULT_PACKAGENAME = "";
    private static final String DEFAULT_APPINTENT = "";

    /**
     * Set in onCreate from the key number: the per-key file name, then the text and URI keys in
     * the shared function_key file; onItemClick writes to all three, so they must be set before
     * any click.
     */
    String mPrefName;
    String mTextKey;
    String mUriKey;

    int mPrefId;

    /**
     * Shared by every instance and read through the synchronized isActive() so other threads see
     * the current foreground state.
     */
    private static boolean isActive = false;

    /**
     * Gets Active job
     */
    public static synchronized boolean isActive() {
        return isActive;
    }

    /**
     * Sets Active job
     * @param active active job
     */
    private static synchronized void setIsActive(boolean active) {
        FuncKeySelectActivity.isActive = active;
    }

    /**
     * Method called when this activity is created.
     * @param savedInstanceState the instance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.funckey_select);
        Intent intent = getIntent();

        // Input function key item
        int mPrefId = intent.getIntExtra(EXTRA_ITEM_NUM, -1);
        // Key numbers 1 to 3 map to zero-based slots: for example ITEMNUM=2 selects file
        // function_key_app2 with keys func1_text and func1_uri. A missing extra yields -1, which
        // logs an error and asks the activity to finish.
        if(mPrefId==1) {
            mPrefName = PREF_FUNCKEY_APP1;
            mTextKey = FunctionKeyInfo.FUNC1_TEXT_KEY;
            mUriKey = FunctionKeyInfo.FUNC1_URI_KEY;
        } else if(mPrefId==2) {
            mPrefName = PREF_FUNCKEY_APP2;
            mTextKey = FunctionKeyInfo.FUNC2_TEXT_KEY;
            mUriKey = FunctionKeyInfo.FUNC2_URI_KEY;
        } else if(mPrefId==3) {
            mPrefName = PREF_FUNCKEY_APP3;
            mTextKey = FunctionKeyInfo.FUNC3_TEXT_KEY;
            mUriKey = FunctionKeyInfo.FUNC3_URI_KEY;
        } else {
            Log.e(TAG, "Invalid Function Number");
            finish();
        }

        // List of apps
        ListView list = getListView();
        PickAdapter adapter = new PickAdapter(this, new ArrayList<ShortcutInfo>());
        // With a customizable launcher present, the list holds only the home-launcher entry from
        // setLauncher; otherwise it holds the no-assignment row, visible launcher apps and machine
        // shortcuts from FunctionKeyInfo.
        if (LauncherSettingPreferences.customizableLauncherExists(this)) {
            setLauncher(adapter);
        } else {
            final List<ShortcutInfo> sList = FunctionKeyInfo.getFunctionList(this, (LauncherApplication)this.getApplication());
            for (ShortcutInfo item : sList) {
                adapter.add(item);
            }
        }

        // Sorting happens once, before the adapter is attached, so getView positions and
        // onItemClick positions refer to the same sorted order.
        adapter.sort(new Comparator<ShortcutInfo>() {

            @Override
            public int compare(ShortcutInfo lhs, ShortcutInfo rhs) {
                // Null entries and entries without a label sort after the other side, the NOASSIGN
                // row sorts first, and the rest are ordered by String.compareTo. That order is
                // case-sensitive: "Zoom" sorts before "app".
                int ret = -1;
                if (lhs == null || lhs.getLabel() == null) {
                    ret = 1;
                } else if (rhs == null || rhs.getLabel() == null) {
                    ;
                } else if (FunctionKeyInfo.NOASSIGN_PACKAGE.equals(lhs.getPackageName())) {
                    ret = -1;
                } else if (FunctionKeyInfo.NOASSIGN_PACKAGE.equals(rhs.getPackageName())) {
                    ret = 1;
                } else {
                    ret = lhs.getLabel().compareTo(rhs.getLabel());
                }
                return ret;
            }
        });

        list.setOnItemClickListener(this);

        setListAdapter(adapter);

        // Obtain Function Key Information
        SharedPreferences funcKeySettingPref = getSharedPreferences(mPrefName, Context.MODE_MULTI_PROCESS);
        // Reads the assignment last stored by onItemClick from the per-key file. PickAdapter
        // checks a row by this package name, or by appIntent when the row has no package.
        String appName = funcKeySettingPref.getString(FunctionKeyInfo.FUNC_NAME_KEY, DEFAULT_APPNAME);
        String packageName = funcKeySettingPref.getString(FunctionKeyInfo.FUNC_PACKAGE_KEY, DEFAULT_PACKAGENAME);
        String appIntentUri = funcKeySettingPref.getString(FunctionKeyInfo.FUNC_INTENT_KEY, DEFAULT_APPINTENT);

        adapter.appName = appName;
        adapter.packageName = packageName;
        // If the stored URI cannot be parsed, appIntent stays unset and only package matching can
        // check a row.
        try {
            adapter.appIntent = Intent.parseUri(appIntentUri, 0);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method called to resume the activity
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        // The flag is set after super.onResume and cleared in onPause, so isActive() is true only
        // while this screen is resumed; help registration is paired the same way.
        setIsActive(true);
        SmartAssist.getInstance().registerHelpInfo(getApplicationContext(), SmartAssist.ScreenType.SETTINGS);
    }

    /**
     * Method called to pause the activity
     */
    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        setIsActive(false);
        SmartAssist.getInstance().unregisterHelpInfo(getApplicationContext());
    }

    /**
     * Method called when when Options item is selected
     * @param item The activity
     * @return The boolean value
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        // The action-bar up arrow, enabled in onCreate, just closes the screen without saving.
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Detaching the listener stops later taps from storing a second choice while finish() is
        // pending.
        getListView().setOnItemClickListener(null);

        ShortcutInfo info = (ShortcutInfo) getListAdapter().getItem(position);
        Log.i(TAG, "FuncKey App: " + info);

        // Get Intent string from selected app.
        String intentUri = info.getIntent().toUri(0);

        // Store it Intent URI etc. in launcher setting.
        SharedPreferences preferences = getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        // The no-assignment row stores an empty label and URI, but its NOASSIGN package is still
        // saved, so PickAdapter checks that row next time.
        String label = info.getLabel();
        if( FunctionKeyInfo.NOASSIGN_PACKAGE.equals(info.getPackageName())) {
            label = "";
            intentUri = "";
        }
        // Writes the per-key file that onCreate reads back and that FunctionKeyInfo.syncFuncKeyUri
        // copies from.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(FunctionKeyInfo.FUNC_NAME_KEY, label);
        editor.putString(FunctionKeyInfo.FUNC_PACKAGE_KEY, info.getPackageName());
        editor.putString(FunctionKeyInfo.FUNC_INTENT_KEY, intentUri);
        editor.commit();

        // Also writes the label and URI to the shared function_key file under this slot's keys,
        // where FunctionKeyInfo.initialize reads func<n>_text and func<n>_uri.
        SharedPreferences funckey_preferences = getSharedPreferences(FunctionKeyInfo.PREF_FUNCKEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor funckeyeditor = funckey_preferences.edit();
        funckeyeditor.putString(mTextKey, label);
        funckeyeditor.putString(mUriKey, intentUri);
        funckeyeditor.commit();

        finish();
    }

    /**
     * Adds one entry that starts the launcher's own Launcher activity, labelled with the
     * home-button string. It carries a package name, so isFuncKeyApp checks it when the stored
     * package matches.
     */
    private void setLauncher(PickAdapter adapter) {
        if (adapter != null) {
            // Launcher setting
            FuncKeySelectActivity.ShortcutInfo shortcutInfo =
                new FuncKeySelectActivity.ShortcutInfo(
                        getString(R.string.all_apps_home_button_label),
                        "com.android.launcher",
                        "com.android.launcher2.Launcher");
            adapter.add(shortcutInfo);
        }
    }

    /** App information */
    public static class ShortcutInfo {
        private String mLabel = null;           // label
        private String mPackageName = null;         // package name
        private String mClassName = null;           // class name
        private Intent mIntent = null;
        private Drawable mIcon = null;

        /**
         * Used for machine shortcuts: no package or class is set, so getPackageName returns null
         * and row checking falls back to comparing intent URIs.
         */
        public ShortcutInfo(String label, Intent intent, Drawable icon) {
            mLabel = label;
            mIntent = intent;
            mIcon = icon;
        }

        public ShortcutInfo(String label, String packageName, String className) {
            this(label, packageName, className, null);
        }

        /**
         * Builds a MAIN intent aimed at packageName/className with NEW_TASK and
         * RESET_TASK_IF_NEEDED flags; its toUri(0) string is what onItemClick stores. The NOASSIGN
         * row passes an empty class name.
         */
        public ShortcutInfo(String label, String packageName, String className, Drawable icon) {
            mLabel = label;
            mPackageName = packageName;
            mClassName = className;
            mIcon = icon;

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            ComponentName component = new ComponentName(packageName, className);
            intent.setComponent(component);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mIntent = intent;
        }

        public String getLabel() {
            return mLabel;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public String getClassName() {
            return mClassName;
        }

        public Drawable getIcon() {
            return mIcon;
        }

        public Intent getIntent() {
            return mIntent;
        }

    }

    /**
     * An adapter of Function Key specified apps.
     */
    public static class PickAdapter extends BaseAdapter {

        /**
         * Set by onCreate after construction to describe the current assignment for isFuncKeyApp;
         * appName is only logged.
         */
        String appName;
        String packageName;
        Intent appIntent;
        private final LayoutInflater mInflater;
        /**
         * The list passed in is kept as is, so add and sort change the caller's list.
         */
        private final List<ShortcutInfo> mItems;

        public PickAdapter(Context context, List<ShortcutInfo> items) {
            super();
            mItems = items;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void add(ShortcutInfo item) {
             mItems.add(item);
        }

        public int getCount() {
            return mItems.size();
        }

        public Object getItem(int position) {
            return mItems.get(position);
        }

        /**
         * Positions double as ids, which is valid because the list is not changed after it is
         * attached.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused. The row layout's root must be a CheckedTextView because it
            // is cast directly.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.priorityapp_row, parent,
                        false);
            }
            ShortcutInfo item = (ShortcutInfo) getItem(position);
            CheckedTextView textView = (CheckedTextView) convertView;
            String label = item.getLabel();
            textView.setText(label);

            // The check mark is set on every bind, because a recycled row may still carry the mark
            // from another item.
            if (isFuncKeyApp(item)) {
                textView.setChecked(true);
            } else {
                textView.setChecked(false);
            }

            return convertView;
        }

        public void sort (java.util.Comparator<ShortcutInfo> comparator) {
            Collections.sort(mItems, comparator);
        }

        /**
         * Entries with a package name match only by package, so two activities of one package are
         * both checked. Entries without one, such as machine shortcuts, match when both intents
         * give the same toUri(0) string.
         */
        private boolean isFuncKeyApp(ShortcutInfo item) {
            boolean result = false;

            String compPackageName = item.getPackageName();
            String log = "";
            if (compPackageName != null) {
                if (compPackageName.equals(packageName)) {
                    result = true;
                    log = "package:" + compPackageName;
                } else {
                    log = "package pri:" + packageName + ", comp:" + compPackageName;
                }
            } else {
                Intent compIntent = item.getIntent();
                if (appIntent != null) {
                    if (compIntent != null) {
                        if (appIntent.toUri(0).equals(compIntent.toUri(0))) {
                            result = true;
                        }
                    log = "intent pri:" + appIntent.toUri(0) + ", comp:" + compIntent.toUri(0);
                    } else {
                        log = "intent pri:" + appIntent.toUri(0) + " ,comp:null";
                    }
                } else {
                    log = "intent pri:null";
                }
            }

            // Runs on every getView call, so each row bind logs one line.
            Log.i(TAG, "priApp:" + appName + ", isPriApp:" + result + "," + log);
            return result;
        }
    }
}
