/*
 * Builds a plain-text snapshot of the launcher's home-screen layout and writes it to a rotating
 * trace file. writeLayouts drives the dump: it rotates older copies in sTracesDirectory, opens
 * layout_trace in the app's private files, then appends, in a fixed order, the launchable
 * activities of each user profile, the favorites rows from the launcher database, the in-memory
 * data model, the live workspace and hotseat views, and the buffered action lines. Action lines
 * collect in the shared sActionTrace buffer, which TraceWriterCallback fills on a dedicated
 * handler thread; the dump consumes and clears that buffer. setDir and getHandler share one lock,
 * so changing directory retires the old handler thread and the next getHandler starts a fresh one.
 */
package com.android.common.debug;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.config.VersionInfo;
import com.android.common.util.OplusLauncherDbUtils;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.OplusLauncherModel;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.stack.utils.StackCacheManager;
import com.android.launcher3.stack.utils.StackUtils;
import com.android.launcher3.stack.view.Stack;
import com.android.launcher3.stack.view.StackGroupView;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class TraceLog {

    private static final String TAG = "TraceLog";

    /**
     * Base name of the newest trace file; rotated copies get a numeric suffix, so layout_trace1 is
     * one step older and layout_trace4 is the oldest kept.
     */
    public static final String TRACE_LAYOUT_FILE = "layout_trace";
    public static final String LAYOUT_ACTION_DRAG = "Drag";
    public static final String LAYOUT_ACTION_DROP = "Drop";
    public static final String LAYOUT_ACTION_ONDROP = "onDrop";
    public static final String LAYOUT_ACTION_ONDROP_BATCH_ICON = "onDrop BatchIcon";
    public static final String LAYOUT_ACTION_BATCH_DRAG = "Batch_Drag";
    public static final String LAYOUT_ACTION_CANCEL_DRAG = "Cancel Drag";
    public static final String LAYOUT_ACTION_CAN_NOT_DROP = "Can not Drop";
    /**
     * Banner placed on both sides of every section title so the sections stand out when the dump
     * is read as plain text.
     */
    private static final String DIVIDE_STRING = " ******************************";
    /**
     * Directory whose trace files deleteTraceFileIfNecessary rotates; while it is null, rotation
     * is skipped and TraceWriterCallback ignores every message.
     */
    public static File sTracesDirectory;
    /**
     * Buffer of timestamped action lines shared between the handler thread and the dump; null
     * means nothing has been recorded since the last flush.
     */
    private static StringBuilder sActionTrace;
    /**
     * Within this class the formatter is referenced only as the monitor that guards creating and
     * retiring sHandler in getHandler and setDir.
     */
    private static final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    /**
     * Number of trace files kept: the current one plus four rotated copies.
     */
    public static final int MAX_TRACE_LAYOUT_FILE_COUNT = 5;
    private static final boolean ENBALE = false;
    /**
     * Created lazily by getHandler and reset to null by setDir when the directory changes.
     */
    private static Handler sHandler = null;

    /**
     * Read and replaced from the handler thread by TraceWriterCallback; neither accessor takes a
     * lock.
     */
    public static StringBuilder getActionTrace() {
        return sActionTrace;
    }

    public static void setActionTrace(StringBuilder actionTrace) {
        sActionTrace = actionTrace;
    }

    @SuppressWarnings("unused")
    public static void traceAction(String actionName, final ItemInfo item, String message){
    }

    @SuppressWarnings("unused")
    public static void traceAction(String actionName, final List<? extends ItemInfo> items, String message){
    }

    public static void traceLayoutAtThisTime(){
    }

    /**
     * Runs the whole dump synchronously on the calling thread; TraceWriterCallback calls it from
     * the trace-logger thread on MSG_FLUSH.
     */
    public static void writeLayouts(){
        writeLayoutsToFile();
    }

    public static void setDir(File dir) {
        synchronized (DATE_FORMAT) {
            // The old handler is retired only when one exists and the new directory is non-null
            // and different. Quitting its thread stops its looper, and clearing sHandler makes the
            // next getHandler call start a new thread; passing null leaves the existing handler
            // running.
            if (sHandler != null && dir != null && !dir.equals(sTracesDirectory)) {
                ((HandlerThread) sHandler.getLooper().getThread()).quit();
                sHandler = null;
            }
        }
        // The field is assigned after the lock is released, even when dir is null, which turns off
        // rotation and message handling.
        sTracesDirectory = dir;
        Log.d(TAG, "TraceLog: " + sTracesDirectory);
    }

    /**
     * Shifts existing trace files up by one suffix to make room for a new layout_trace, deleting
     * the oldest so that at most MAX_TRACE_LAYOUT_FILE_COUNT copies remain.
     */
    private static void deleteTraceFileIfNecessary() {
        if (sTracesDirectory == null) {
            return;
        }
        // Walking from the oldest index down frees each destination name before the next rename.
        // Example with layout_trace and layout_trace1 present: i=1 renames layout_trace1 to
        // layout_trace2, then i=0 renames layout_trace to layout_trace1.
        for(int i = MAX_TRACE_LAYOUT_FILE_COUNT - 1 ; i >= 0 ; i --) {
            // Index 0 maps to the bare base name, and indexes 1 to 4 map to the base name plus the
            // index.
            String fileName = i == 0 ? TRACE_LAYOUT_FILE : TRACE_LAYOUT_FILE + i;
            File trace = new File(sTracesDirectory, fileName);
            if (trace.exists()) {
                // The file at index 4 has nowhere to move, so it is deleted instead; a failed
                // delete or rename is only logged and the loop carries on.
                if (i == MAX_TRACE_LAYOUT_FILE_COUNT - 1) {
                    if (!trace.delete()) {
                        LogUtils.w(TAG, "deleteTraceFileIfNecessary. Delete layout trace file fail! The file is " + trace);
                    }
                } else {
                    File dest = new File(sTracesDirectory, TRACE_LAYOUT_FILE + (i+1));
                    if (!trace.renameTo(dest)) {
                        LogUtils.w(TAG, "deleteTraceFileIfNecessary. Rename layout trace file fail! The file is " + trace);
                    }
                }
            } else {
                LogUtils.d(TAG, "deleteTraceFileIfNecessary. The layout trace file is not exist. The file is " + trace);
            }
        }
    }

    /**
     * Returns early without touching any file when the app state has not been created or has no
     * context, so a call before the launcher starts does nothing.
     */
    private static void writeLayoutsToFile(){
        LauncherAppState app = LauncherAppState.getInstanceNoCreate();
        Context context = (app == null) ? null : app.getContext();
        if (context == null) {
            LogUtils.w(TAG, "writeLayoutsToFile -- context is null! app: " + app);
            return;
        }
        OutputStreamWriter outputStreamWriter = null;
        try{
            // Rotation runs first; openFileOutput then creates or truncates layout_trace in the
            // context's private files directory, since MODE_PRIVATE overwrites rather than
            // appends.
            deleteTraceFileIfNecessary();
            FileOutputStream fos = context.openFileOutput(TRACE_LAYOUT_FILE, Context.MODE_PRIVATE);
            // Text is encoded as GBK; if the platform lacks that charset, forName throws and the
            // catch below ends the dump before any section is written.
            outputStreamWriter = new OutputStreamWriter(fos, Charset.forName("gbk"));
            outputStreamWriter.write("VERSION:" + VersionInfo.getLauncherVersionString(context) + "\n");
            // A new SimpleDateFormat per call avoids sharing one across threads, since that class
            // is not thread-safe; the stamp shows month-day and time down to milliseconds.
            outputStreamWriter.write("TIME:" + new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + "\n\n");
            // Each section helper returns an empty string when its source is unavailable, so a
            // missing source leaves no text rather than stopping the dump.
            outputStreamWriter.write(getLauncherActivityInfoListStr(context));
            outputStreamWriter.write(getLauncherDbLayoutString(context));
            outputStreamWriter.write(getDataModelLayoutString(app));
            outputStreamWriter.write(getLayoutViewsString(app));
            outputStreamWriter.write(getLayoutActionTraceString());
            outputStreamWriter.flush();
        }catch(Exception e){
            LogUtils.e(TAG, "writeLayoutsToFile. e is " + e);
        } finally {
            // The writer is still null here if the charset lookup or openFileOutput failed;
            // otherwise closing it also closes the wrapped FileOutputStream.
            IOUtils.closeSilently(outputStreamWriter);
        }
    }

    /**
     * Lists each launchable activity of each user profile, one line per activity.
     */
    private static String getLauncherActivityInfoListStr(Context mContext) {
        if(mContext == null){
            LogUtils.e(TAG, "getLauncherActivityInfoListStr. The mContext is null!");
            return "";
        }

        StringBuilder result = new StringBuilder(DIVIDE_STRING + "The list of LauncherActivity start" + DIVIDE_STRING +"\n");
        LauncherApps launcherApps = (LauncherApps) mContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        UserManager userManager = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        List<UserHandle> profiles = userManager.getUserProfiles();

        ArrayList<LauncherActivityInfo> infos = new ArrayList<>();
        for(UserHandle user : profiles){
            // Passing null as the package name asks LauncherApps for activities of all packages in
            // that profile.
            infos.addAll(launcherApps.getActivityList(null, user));
        }

        for(LauncherActivityInfo info : infos){
            ComponentName cn = info.getComponentName();
            // Each line reads CN{package/class} User{id}, where id is the profile's numeric user
            // identifier, such as 0 for the primary user.
            result.append(" CN{").append(cn.getPackageName()).append("/").
                    append(cn.getClassName()).append("}").
                    append(" User{").append(info.getUser().getIdentifier()).append("}\n");
        }

        result.append(DIVIDE_STRING + "The infos of LauncherActivity end" + DIVIDE_STRING +"\n\n\n");

        return result.toString();
    }

    /**
     * Dumps the favorites table through the launcher content provider, grouped under a banner per
     * screen, with every requested column printed for each row.
     */
    private static String getLauncherDbLayoutString(Context mContext) {
        if(mContext == null){
            LogUtils.e(TAG, "getLauncherDbLayoutString. The mContext is null!");
            return "";
        }
        // The current table name only labels the header and footer; the query itself goes through
        // Favorites.CONTENT_URI.
        String curTable = OplusLauncherDbUtils.getCurrentItemTable();
        StringBuilder result = new StringBuilder(DIVIDE_STRING + " Start of the database layout: " + curTable + DIVIDE_STRING + "\n");

        Cursor c = null;
        try{
            // Three columns are named by raw strings rather than LauncherSettings constants; if
            // any requested column is missing, the exception is caught below and the section holds
            // only its header and footer.
            final String[] modelProperties = new String[] {
                    LauncherSettings.Favorites._ID,
                    LauncherSettings.Favorites.TITLE,
                    LauncherSettings.Favorites.INTENT,
                    LauncherSettings.Favorites.CONTAINER,
                    LauncherSettings.Favorites.SCREEN,
                    LauncherSettings.Favorites.CELLX,
                    LauncherSettings.Favorites.CELLY,
                    "vCellX",
                    "vCellY",
                    LauncherSettings.Favorites.SPANX,
                    LauncherSettings.Favorites.SPANY,
                    LauncherSettings.Favorites.RANK,
                    LauncherSettings.Favorites.ITEM_TYPE,
                    LauncherSettings.Favorites.PROFILE_ID,
                    "user_id",
            };
            // The sort key is screen, then container, rank, row and column, so each screen's rows
            // are contiguous and its banner is printed once.
            String order = new StringBuilder()
                .append(LauncherSettings.Favorites.SCREEN)
                .append(" , ")
                .append(LauncherSettings.Favorites.CONTAINER)
                .append(" , ")
                .append(LauncherSettings.Favorites.RANK)
                .append(" , ")
                .append(LauncherSettings.Favorites.CELLY)
                .append(" , ")
                .append(LauncherSettings.Favorites.CELLX)
                .toString();
            c = mContext.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, modelProperties, null, null, order);
            // An empty result takes the same else branch as a null cursor, so the same warning is
            // logged in both cases.
            if (c != null && c.moveToFirst()) {
                int idIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites._ID);
                int titleIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.TITLE);
                int intentIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.INTENT);
                int containerIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CONTAINER);
                int screenIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SCREEN);
                int cellXIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLX);
                int cellYIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLY);
                int vcellXIndex = c.getColumnIndexOrThrow("vCellX");
                int vcellYIndex = c.getColumnIndexOrThrow("vCellY");
                int spanXIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANX);
                int spanYIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANY);
                int rankIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.RANK);
                int itemTypeIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.ITEM_TYPE);
                int serialNumberIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.PROFILE_ID);
                int userIdIndex = c.getColumnIndexOrThrow("user_id");

                // Screen of the previous row, used to print a header when the screen changes
                int lastScreen = -1;

                // Iterate through all the favorites
                do {
                    // Screen ids are read with getInt, and lastScreen starts at -1, so the first
                    // row gets a banner unless its screen is -1. Example: rows on screens 0, 0 and
                    // 1 print the banners Screen 0 and Screen 1.
                    long screenId = c.getInt(screenIndex);

                    if(lastScreen != screenId){
                        result.append("\n" + DIVIDE_STRING + "Screen " + screenId + DIVIDE_STRING + "\n");
                        lastScreen = (int)screenId;
                    }

                    result.append("{" + "id = " + c.getString(idIndex));
                    result.append(" T = " + c.getString(titleIndex));
                    result.append(" intent = " + c.getString(intentIndex));
                    result.append(" S = " + screenId);
                    result.append(" C = " + c.getString(containerIndex));
                    result.append(" X = " +c.getString(cellXIndex));
                    result.append(" Y = " + c.getString(cellYIndex));
                    // The virtual cell columns are checked with isNull first, so a missing value
                    // prints the word null explicitly.
                    result.append(" VX = " + ((c.isNull(vcellXIndex)) ? "null" : c.getString(vcellXIndex)));
                    result.append(" VY = " + ((c.isNull(vcellYIndex)) ? "null" : c.getString(vcellYIndex)));
                    result.append(" spanX = " +c.getString(spanXIndex));
                    result.append(" spanY = " +c.getString(spanYIndex));
                    result.append(" rank = " + c.getString(rankIndex) );
                    result.append(" itemType = " +c.getString(itemTypeIndex));
                    result.append(" serialNumber = " +c.getString(serialNumberIndex));
                    result.append(" userId = " +c.getString(userIdIndex) );
                    result.append("}\n");
                } while (c.moveToNext());
            }else{
                LogUtils.w(TAG, "getLauncherDbLayoutString. The cursor is null!");
            }
        }catch(Exception e){
            LogUtils.e(TAG, "getLauncherDbLayoutString. There is exception. e is " + e);
        } finally {
            IOUtils.closeSilently(c);
        }
        // The footer is appended after the finally block, so it is present even when the query
        // failed.
        result.append(DIVIDE_STRING + " End of the database layout: " +curTable + DIVIDE_STRING +"\n\n\n");
        return result.toString();
    }

    /**
     * Dumps the in-memory model from the copy returned by cloneBgDataModelInWorkHandler: screen
     * ids, workspace items, widgets, then each folder followed by its contents.
     */
    private static String getDataModelLayoutString(LauncherAppState app){
        if(app == null){
            LogUtils.d(TAG, "getDataModelLayoutString --- LauncherAppState is null, return");
            return "";

        }

        OplusLauncherModel launcherModel = app.getModel();
        // A null model or a null copy both end in an empty section.
        BgDataModel bgDataModel = (launcherModel != null) ? launcherModel.cloneBgDataModelInWorkHandler() : null;
        if(bgDataModel == null){
            LogUtils.d(TAG, "getDataModelLayoutString --- bgDataModel is null, return");
            return "";
        }

        StringBuilder result = new StringBuilder(DIVIDE_STRING + "The layout of WorkspaceScreen Memory start" + DIVIDE_STRING + "\n");
        result.append(DIVIDE_STRING + "workspace screens'id: ");
        // All screen ids go on one banner line separated by spaces, for example screens 1, 2 and 5
        // give " 1 2 5".
        for (int i = 0; i < bgDataModel.mBgDataModelHelper.workspaceScreens.size(); i++) {
            long id = bgDataModel.mBgDataModelHelper.workspaceScreens.get(i);
            result.append(" " + id);
        }
        result.append(" " + DIVIDE_STRING+"\n\n" + DIVIDE_STRING + "workspace items " + DIVIDE_STRING + "\n");

        for (int i = 0; i < bgDataModel.workspaceItems.size(); i++) {
            // Workspace items and widgets are printed with their own toString, while folder
            // contents below use dumpProperties.
            result.append("\t" + bgDataModel.workspaceItems.get(i).toString() + "\n");
        }
        result.append(DIVIDE_STRING + "appwidget items " + DIVIDE_STRING + "\n");
        for (int i = 0; i < bgDataModel.appWidgets.size(); i++) {
            result.append("\t" + bgDataModel.appWidgets.get(i).toString() + "\n");
        }
        result.append(DIVIDE_STRING + "folder items " + DIVIDE_STRING + "\n");
        // folders is walked by index with valueAt, so its keys are never printed; each folder gets
        // its toString line and then start and end banners around its contents, indented by two
        // tabs.
        for (int i = 0; i < bgDataModel.folders.size(); i++) {
            result.append("\t" + bgDataModel.folders.valueAt(i).toString() + "\n");

            result.append("\t\t" + DIVIDE_STRING + "Folder " + bgDataModel.folders.valueAt(i).title + "(" + bgDataModel.folders.valueAt(i).id +") start" + DIVIDE_STRING + "\n");
            for (ItemInfo info : bgDataModel.folders.valueAt(i).contents) {
                result.append("\t\t" + info.dumpProperties() + "\n");
            }
            result.append("\t\t" + DIVIDE_STRING + "Folder " + bgDataModel.folders.valueAt(i).title + "(" + bgDataModel.folders.valueAt(i).id +") end" + DIVIDE_STRING + "\n");
        }

        result.append(DIVIDE_STRING + "The layout of WorkspaceScreen Memory end" + DIVIDE_STRING + "\n\n\n");

        return result.toString();
    }

    /**
     * Walks the live view tree: every workspace page in child order, then the hotseat, describing
     * each child view through getViewOfCellLayoutString.
     */
    private static String getLayoutViewsString(LauncherAppState app){
        // Only a null app or a null launcher yields an empty section here.
        Launcher launcher = (app != null) ? app.getModel().getLauncher() : null;
        if(launcher == null){
            LogUtils.e(TAG, "getLayoutViewsString. The launcher is null!");
            return "";
        }

        StringBuilder result = new StringBuilder(DIVIDE_STRING + "The views of layout start" + DIVIDE_STRING + "\n");

        // 1. WorkSpaceLayout
        OplusWorkspace workspace = launcher.getWorkspace();
        ArrayList<CellLayout> cellLayouts = new ArrayList<>();
        if(workspace != null){
            result.append(DIVIDE_STRING + "The visibility of workspace is " + workspace.getVisibility() + DIVIDE_STRING +"\n");
            int icount = workspace.getChildCount();
            for(int i = 0 ; i < icount ; i ++){
                View child = workspace.getChildAt(i);
                // Every workspace child is cast to CellLayout; a child of another type throws
                // ClassCastException, which writeLayoutsToFile catches, so no later section is
                // written.
                cellLayouts.add((CellLayout)child);
            }
        }

        for(CellLayout cellLayout : cellLayouts){
            if(workspace != null){
                // Page banners depend on the workspace being present, but cellLayouts is filled
                // only from the workspace, so without one the loop has nothing to visit.
                int screenId = workspace.getIdForScreen(cellLayout);
                result.append(DIVIDE_STRING + "The views of screen " + screenId + " start" + DIVIDE_STRING +"\n");
            }
            // Visibility is printed as the raw View constant: 0 for visible, 4 for invisible and 8
            // for gone.
            result.append(DIVIDE_STRING + "The visibility of this cellLayout is " + cellLayout.getVisibility()+ DIVIDE_STRING +"\n");
            ViewGroup cellGroup = (ViewGroup) cellLayout.getShortcutsAndWidgets();
            if(cellGroup != null){
                int childCount = cellGroup.getChildCount();
                for(int i = 0 ; i < childCount ; i ++){
                    View v = cellGroup.getChildAt(i);
                    if(v != null){
                        result.append(getViewOfCellLayoutString(v));
                    }
                }
            }
            if(workspace != null){
                int screenId = workspace.getIdForScreen(cellLayout);
                result.append(DIVIDE_STRING + "The views of screen " + screenId + " end" + DIVIDE_STRING +"\n\n");
            }
        }

        // 2. HotSeat
        OplusHotseat hotSeat = launcher.getHotseat();
        if(hotSeat != null){
            result.append(DIVIDE_STRING + "The visibility of this dockBar is " + " " + hotSeat.getVisibility() + DIVIDE_STRING +"\n");
            ViewGroup cellGroupHotSeat = (ViewGroup)hotSeat.getShortcutsAndWidgets();
            if(cellGroupHotSeat != null){
                int childCount = cellGroupHotSeat.getChildCount();
                // The hotseat start banner also carries its child count; when there is no shortcut
                // container, only the visibility line is printed.
                result.append(DIVIDE_STRING + "The views of DockBar start " + childCount + DIVIDE_STRING +"\n");
                for(int i = 0 ; i < childCount ; i ++){
                    View v = cellGroupHotSeat.getChildAt(i);
                    if(v != null){
                        result.append(getViewOfCellLayoutString(v));
                    }
                }
                result.append(DIVIDE_STRING + "The views of DockBar end" + DIVIDE_STRING +"\n");
            }
        }

        result.append(DIVIDE_STRING + "The views of layout end" + DIVIDE_STRING +"\n\n\n");

        return result.toString();
    }

    /**
     * Describes one view on a single line, then recurses into the items of a folder or stack it
     * holds, so nested item views appear between start and end banners.
     */
    private static String getViewOfCellLayoutString(View v){
        if(v == null){
            LogUtils.e(TAG, "getViewOfCellLayoutString. The view is null!");
            return "";
        }
        StringBuilder result = new StringBuilder();
        result.append("v = ");
        // A visible icon at cell 2,3 produces a line starting "v = 0, cellX/Y = 2/3, tmpCoord = ",
        // followed by the temp-coordinate flag, the params' x/y values and the item's properties.
        result.append(v.getVisibility());
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // Cell fields are printed only for CellLayoutLayoutParams; other layout params give just
        // the visibility, and only an ItemInfo tag adds item properties.
        if (lp instanceof CellLayoutLayoutParams) {
            CellLayoutLayoutParams childlp = (CellLayoutLayoutParams) lp;
            result.append(", cellX/Y = ");
            result.append(childlp.cellX);
            result.append("/");
            result.append(childlp.cellY);
            result.append(", tmpCoord = ");
            result.append(childlp.isUseTmpCoords());
            result.append(", x/y = ");
            result.append(childlp.x);
            result.append("/");
            result.append(childlp.y);
        }
        Object tag = v.getTag();
        if (tag instanceof ItemInfo) {
            ItemInfo info = (ItemInfo) tag;
            result.append(" ");
            result.append(info.dumpProperties());
        }
        result.append("\n");
        // print the folder info if this view holds a folder
        View itemView = StackUtils.Views.getItemView(v);
        // The folder and stack checks below use the view returned by
        // StackUtils.Views.getItemView(v), not v itself.
        if (itemView instanceof FolderIcon) {
            Folder folderObj = ((FolderIcon) (itemView)).getFolder();
            if(folderObj != null){
                // Folder icons are taken in reading order, and each is described by a recursive
                // call, so their lines match the workspace line format.
                ArrayList<View> views = folderObj.getIconsInReadingOrder();
                String folderId;
                if(folderObj.getInfo() != null){
                    folderId = String.valueOf(folderObj.getInfo().id);
                }else{
                    folderId = "null";
                }
                result.append(DIVIDE_STRING + "The views of Folder(" + folderId  + ") start" + DIVIDE_STRING +"\n");
                for (View view : views) {
                    result.append(getViewOfCellLayoutString(view));
                }
                // The end marker reads getInfo().id directly, without the null fallback used for
                // the start marker.
                result.append(DIVIDE_STRING + "The views of Folder(" + folderObj.getInfo().id  + ") end" + DIVIDE_STRING +"\n");
            }
        }
        // print the stack info if this view holds a stack
        if (itemView instanceof StackGroupView) {
            Stack stackObj = ((StackGroupView) (itemView)).getStack();
            if(stackObj != null){
                // Stack items come from StackCacheManager.getAllValidItemViews applied to the
                // stack's edit view, and are described recursively like folder icons.
                List<View> views = StackCacheManager.getAllValidItemViews(stackObj.getEditView());
                String stackId;
                if (stackObj.getInfo() != null) {
                    stackId = String.valueOf(stackObj.getInfo().id);
                }else{
                    stackId = "null";
                }
                result.append(DIVIDE_STRING + "The views of Stack(" + stackId  + ") start" + DIVIDE_STRING +"\n");
                for (View view : views) {
                    result.append(getViewOfCellLayoutString(view));
                }
                result.append(DIVIDE_STRING + "The views of Stack(" + stackObj.getInfo().id  + ") end" + DIVIDE_STRING +"\n");
            }
        }

        return result.toString();
    }

    /**
     * Hands the buffered action lines to the dump and clears sActionTrace, so each recorded line
     * is written at most once; with nothing recorded, the section is omitted.
     */
    private static String getLayoutActionTraceString(){
        if(sActionTrace == null){
            LogUtils.e(TAG, "getLayoutActionTraceString. The mActionTrace is null!");
            return "";
        }
        String result = sActionTrace.toString();
        sActionTrace = null;
        return DIVIDE_STRING + "The actions of layout start" + DIVIDE_STRING +"\n" +
                result +
                DIVIDE_STRING + "The actions of layout end" + DIVIDE_STRING +"\n\n\n";
    }

    /**
     * Formats a count line followed by one dumpProperties line per item, indented by two spaces.
     */
    private static String getItemsListString(ArrayList<ItemInfo> items){
        StringBuilder result = new StringBuilder();
        result.append(" -- item count: ").append(items.size()).append(" -- \n");
        for(int i = 0 ; i< items.size() ; i ++){
            result.append("  ").append(items.get(i).dumpProperties()).append("\n");
        }
        return result.toString();
    }

    /**
     * Handler callback run on the trace-logger thread: MSG_WRITE appends one timestamped line
     * holding msg.obj to sActionTrace, and MSG_FLUSH writes the full dump and then drops the
     * buffer.
     */
    public static class TraceWriterCallback implements Handler.Callback {

        private static final int MSG_WRITE = 1;
        private static final int MSG_FLUSH = 2;

        /**
         * Private, so instances are created only inside TraceLog, in getHandler.
         */
        private TraceWriterCallback() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Without a trace directory every message is consumed and ignored, flush requests
            // included, so nothing is buffered or written.
            if (sTracesDirectory == null) {
                return true;
            }
            switch (msg.what) {
                case MSG_WRITE:
                    // The buffer is created by the first write at startup or after a flush.
                    if (getActionTrace() == null) {
                        setActionTrace(new StringBuilder());
                    }
                    DateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
                    // msg.obj is joined by string concatenation, so a null obj is written as null.
                    // Example: obj Drop gives the timestamp, a space, Drop and a newline.
                    getActionTrace().append(df.format(new Date()) + " " + msg.obj + "\n");
                    return true;
                case MSG_FLUSH:
                    // The dump runs only when lines were recorded; the reset below also clears the
                    // buffer when writeLayouts returned early without reaching the action section.
                    if (getActionTrace() != null) {
                        writeLayouts();
                    }
                    setActionTrace(null);
                    return true;
                // Returning false lets the Handler fall back to its own handleMessage for unknown
                // codes.
                default:
                    return false;
            }
        }

    }

    /**
     * Creates the trace-logger thread and its Handler on first use, under the same lock setDir
     * uses, so a directory change and a lazy creation cannot interleave on sHandler.
     */
    private static Handler getHandler() {
        synchronized (DATE_FORMAT) {
            if (sHandler == null) {
                // The thread is started before getLooper is called, because getLooper waits for a
                // running thread's looper to be ready.
                HandlerThread thread = new HandlerThread("trace-logger");
                thread.start();
                sHandler = new Handler(thread.getLooper(), new TraceWriterCallback());
            }
            return sHandler;
        }
    }
}
