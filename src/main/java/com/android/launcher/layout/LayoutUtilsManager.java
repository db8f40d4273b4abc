/*
 * Keeps the home-screen arrangement mode in one static field and uses it to select the compact or
 * free layout-utils singleton. The mode is read from the boolean preference "layout_is_compact" by
 * initLayoutArrangementType, and later changed by saveIsCompact or setCompact, which write the
 * preference before switching the field. Until initLayoutArrangementType runs, getLayoutUtils
 * returns the compact utilities. AutoFillTask runs the auto-fill step off the main thread, then
 * either saves compact mode or shows a failure toast.
 */
package com.android.launcher.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.common.config.LogMessageBuilder;
import com.android.common.util.LauncherLayoutUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;

public class LayoutUtilsManager {

    public static final boolean IS_DEFAULT_COMPACT_ARRANGEMENT = false;
    private static final String TAG = "LayoutUtilsManager";
    private static LayoutArrangementType sLayoutArrangementType = LayoutArrangementType.COMPACT; // Default is Compact, set from SP in initLayoutArrangementType().

    /**
     * Called on each use, so the returned utilities follow the latest arrangement setting without
     * any caching.
     */
    public static LayoutUtilsInterface getLayoutUtils() {
        LayoutUtilsInterface layoutUtils;
        switch (sLayoutArrangementType) {
            case COMPACT:
                layoutUtils = CompactLayoutUtils.getInstance();
                break;
            case FREE:
                layoutUtils = FreeLayoutUtils.getInstance();
                break;
            default:
                LogUtils.d("Layout", TAG, "getLayoutUtils -- Invalid type: " + sLayoutArrangementType);
                layoutUtils = CompactLayoutUtils.getInstance();
                break;
        }
        return layoutUtils;
    }

    public static void initLayoutArrangementType(Context context) {
        boolean isCompact;
        SharedPreferences sharedPreferences = LauncherSharedPrefs.getLauncherPrefs(context);
        boolean isCompactParamExist = sharedPreferences.contains("layout_is_compact");
        boolean isLauncherFirstLoad = LauncherSharedPrefs.isLauncherFirstLoad(context);
        // Without a stored value, default to free arrangement on first load and to compact otherwise.
        if (!isCompactParamExist) {
            isCompact = !isLauncherFirstLoad;
            // Writing the derived value back means later launches take the stored-value branch and
            // keep this choice even after the first-load state changes.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("layout_is_compact", isCompact);
            editor.apply();
        } else {
            // The fallback only matters if the key is missing, which contains has just ruled out,
            // so the stored value is what gets used.
            isCompact = sharedPreferences.getBoolean("layout_is_compact", IS_DEFAULT_COMPACT_ARRANGEMENT);
        }

        if (LogUtils.isLoggableDebug()) {
            LogMessageBuilder.appendAndLog(LogMessageBuilder.buildMessage("initLayoutArrangementType -- isCompactParamExist = ",
                    isCompactParamExist, ", isLauncherFirstLoad = ",
                    isLauncherFirstLoad, ", isCompact = "), isCompact, "Layout", TAG);
        }

        setLayoutArrangementType(isCompact);
    }

    public static boolean isCompactArrangement() {
        return sLayoutArrangementType == LayoutArrangementType.COMPACT;
    }

    public static void saveIsCompact(Context context, boolean isCompact) {
        LogUtils.d("Layout", TAG, "saveIsCompact isCompact = " + isCompact);
        SharedPreferences sharedPreferences = LauncherSharedPrefs.getLauncherPrefs(context);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("layout_is_compact", isCompact);
            editor.apply();
        } else {
            LogUtils.i(TAG, "saveIsCompact sharedPreferences is null!");
        }

        setLayoutArrangementType(isCompact);

        // Only a switch to compact mode forces the model to reload. A switch to free mode just
        // updates the stored flag and the static type.
        if (isCompact) {
            // Trigger a load of the current model.
            LauncherAppState.getInstance(context).getModel().forceReload();
        }
    }

    /**
     * Same preference write and type switch as saveIsCompact, but without the model reload.
     */
    public static void setCompact(Context context, boolean isCompact) {
        LogUtils.d("Layout", TAG, "saveIsCompact isCompact = " + isCompact);
        SharedPreferences sharedPreferences = LauncherSharedPrefs.getLauncherPrefs(context);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("layout_is_compact", isCompact);
            editor.apply();
        } else {
            LogUtils.i(TAG, "saveIsCompact sharedPreferences is null!");
        }

        setLayoutArrangementType(isCompact);
    }

    public static void setLayoutArrangementType(boolean isCompact) {
        sLayoutArrangementType = isCompact ?
                LayoutArrangementType.COMPACT : LayoutArrangementType.FREE;
    }

    public enum LayoutArrangementType {
        COMPACT,
        FREE
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so the
     * preference save and the toast both happen on the UI thread.
     */
    public static class AutoFillTask extends AsyncTask<Void, Void, Boolean> {
        private final Context mContext;

        public AutoFillTask(Context context) {
            mContext = context;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            return LauncherLayoutUtils.doAutoFill(mContext);
        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                // A successful auto-fill goes through saveIsCompact, which persists compact mode,
                // switches the static type and forces the model reload.
                saveIsCompact(mContext, true);
            } else {
                Toast.makeText(mContext, R.string.layout_apply_change_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
