/*
 * Builds the home screen as a DragLayer holding the Workspace, and registers itself with
 * LauncherApplication so other parts of the package can reach it. onDestroy clears that
 * registration only if no newer instance has taken its place. The page editor is created on first
 * use, added over the workspace and registered as a drop target. The remaining methods are checks
 * and actions called from elsewhere: blocking the stop key around job-function apps, the login
 * prompt for limited apps, a broadcast to the login screen and guarded activity starts.
 */
package com.android.launcher2;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.launcher.R;
import com.android.launcher2.priorityapp.PriorityMode;

/** The home activity of this package; the application knows it while it exists. */
public class Launcher extends Activity {

    static final String ACTION_PRIORITY_APP_START_RESULT_WHEN_LOGIN =
            "com.android.launcher.action.PRIORITY_APP_START_RESULT_WHEN_LOGIN";
    /**
     * In milliseconds, so the stop key is held for one second.
     */
    private static final long BLOCK_STOP_BUTTON_TIME = 1000;
    static final int APPWIDGET_HOST_ID = 1024;

    private ScreenEdit mScreenEdit;
    private DragLayer mDragLayer;
    private Workspace mWorkspace;

    private boolean mPaused;
    private boolean mStopBtnBlocked;
    /**
     * Bound to the main looper, so the unblock timer always runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((LauncherApplication) getApplication()).setLauncher(this);
        mDragLayer = new DragLayer(this, null);
        mWorkspace = new Workspace(this, null);
        // The workspace is the drag layer's first child; the page editor added later draws above
        // it.
        mDragLayer.addView(mWorkspace);
        setContentView(mDragLayer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LauncherApplication app = (LauncherApplication) getApplication();
        // A newer launcher may already have registered itself; clearing only this instance's entry
        // keeps that one.
        if (app.getLauncher() == this) {
            app.setLauncher(null);
        }
    }

    public boolean isPaused() {
        return mPaused;
    }

    /** Tells the login screen how the start of the priority app after a login ended. */
    public static void sendPriorityAppStartResultWhenLogin(Context context, int result) {
        // The result travels as the int extra START_RESULT.
        context.sendBroadcast(new Intent(ACTION_PRIORITY_APP_START_RESULT_WHEN_LOGIN)
                .putExtra("START_RESULT", result));
    }

    /** Shows the priority app now instead of when its display timer runs out. */
    public void runDisplayPriorityAppTimerNow() {
        PriorityMode.getInstance().startPriorityActivity(null, null);
    }

    /** The stop key stops the machine's jobs: it is held while an app of a job function starts. */
    public boolean judgeNeedBlockStopBtn(String packageName, Context context) {
        // Null when the package declares no priority function, and then the stop key is not
        // blocked.
        String func = LauncherModel.getLimitFunc(context, packageName);
        // These are contains tests, so any limit value that includes one of these names matches.
        return func != null && (func.contains("limit_func_copy") || func.contains("limit_func_fax")
                || func.contains("limit_func_scan") || func.contains("limit_func_printer"));
    }

    public void startBlockingStopBtnTimer() {
        mStopBtnBlocked = true;
        // Earlier pending unblocks are not removed, so the flag clears one second after the first
        // of overlapping calls.
        mHandler.postDelayed(() -> mStopBtnBlocked = false, BLOCK_STOP_BUTTON_TIME);
    }

    public boolean isStopBtnBlocked() {
        return mStopBtnBlocked;
    }

    /** An app shown only to ask for a login: tells the user to log in instead of starting it. */
    public boolean showAuthDialogIfNeedShowAppForDisableHomeLogin(Intent intent) {
        LauncherModel model = ((LauncherApplication) getApplication()).getModel();
        if (!model.needShowAppForDisableHomeLogin(IndividualInfo.getRequiredFunction(this, intent), intent)) {
            // False lets the caller start the app as usual; true means a toast has asked for a
            // login instead.
            return false;
        }
        Toast.makeText(this, R.string.launcher2_login_required, Toast.LENGTH_SHORT).show();
        return true;
    }

    /** The page editor, over the workspace; dragged page previews drop on it. */
    public ScreenEdit getScreenEdit() {
        if (mScreenEdit == null) {
            // Inflated with the drag layer as parent only for its layout params, then added by
            // hand below.
            mScreenEdit = (ScreenEdit) getLayoutInflater().inflate(R.layout.screen_edit, mDragLayer, false);
            mScreenEdit.setup(this);
            mScreenEdit.setWorkspace(mWorkspace);
            // Starts GONE, and hideDesktop shows it.
            mScreenEdit.setVisibility(View.GONE);
            mDragLayer.addView(mScreenEdit);
            // Registered last, so findDropTarget checks it before any target registered earlier.
            mDragLayer.addDropTarget(mScreenEdit);
        }
        return mScreenEdit;
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public DragLayer getDragLayer() {
        return mDragLayer;
    }

    /** Hides the pages while the page editor shows, and shows them again in its place. */
    public void hideDesktop(boolean hide) {
        // INVISIBLE keeps the workspace laid out, while GONE takes the editor out of layout.
        mWorkspace.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        getScreenEdit().setVisibility(hide ? View.VISIBLE : View.GONE);
    }

    /** Lets the user pick a widget for the home screen from the system's widget list. */
    public void showWidgetPanel() {
        // Each call allocates a fresh widget id under host id 1024, and the picker receives that
        // id.
        int appWidgetId = new AppWidgetHost(this, APPWIDGET_HOST_ID).allocateAppWidgetId();
        startActivitySafely(new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), null);
    }

    /** The all-apps view is launcher2's, not in this program: the system's list of all apps shows instead. */
    public void showAllAppInGlaNative() {
        startActivitySafely(new Intent(Intent.ACTION_ALL_APPS), null);
    }

    /** Starts the activity in a new task; false when none can start it. */
    public boolean startActivitySafely(Intent intent, Object tag) {
        // The flag is added to the caller's own intent, so the caller sees it afterwards.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.e("Launcher", "Unable to launch. tag=" + tag + " intent=" + intent, e);
            return false;
        }
    }
}
