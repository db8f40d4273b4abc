/*
 * Exports one layout in four steps that must run in order: setInfo, then load, then prepare, then
 * export. Each step checks what the one before it left behind, namely mLayoutInfo, mLoaded and
 * mModel, and quietly does nothing when that is missing. load turns each database row into a
 * backup item. prepare sorts the items by type into the map the XML generator takes, fixing their
 * old screen ids on the way. export writes the XML only when every part of the generation
 * succeeds.
 */
package converter;

import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.android.launcher.backup.backrestore.backup.LauncherDBParser;
import com.android.launcher.backup.backrestore.backup.LayoutXMLComposer;
import com.android.launcher.backup.backrestore.backup.LayoutXMLGenerator;
import com.android.launcher.backup.mode.BackupDataModel;
import com.android.launcher.backup.mode.BackupRestoreContract;
import com.android.launcher.backup.util.BackupRestoreUtils;
import com.android.launcher.mode.LauncherMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Converts the other launcher's favorites table (the standard launcher columns) into this
 * launcher's layout XML, the format the restore plugin reads.
 */
public class LayoutExporter {
    private static final String TAG = "LayoutExporter";
    static final String TABLE_FAVORITES = "favorites";

    /** Whether the other launcher had this layout switched on; kept for the log of export(). */
    public boolean enabled = true;
    /** Grid of this layout; without one the XML carries no mode layout parameter. */
    public BackupRestoreContract.ModeLayoutParameter gridInfo;

    private BackupRestoreContract.LayoutInfo mLayoutInfo;
    /**
     * Pairs of new and old screen ids; prepare uses them to map items back, and the list itself
     * becomes key 0 of the layout map.
     */
    private ArrayList<BackupRestoreContract.ScreenInfo> mScreenInfo = new ArrayList<>();
    private final ArrayList<BackupRestoreContract.BackupItemInfo> mItems = new ArrayList<>();
    /**
     * Stays null until prepare runs after a successful load.
     */
    private BackupDataModel mModel;
    /** True once load() has read the layout table; without it nothing is exported. */
    private boolean mLoaded;

    public LayoutExporter() {
    }

    /**
     * Can be overridden to read another table that has the same columns.
     */
    protected String getTable() {
        return TABLE_FAVORITES;
    }

    public void setInfo(BackupRestoreContract.LayoutInfo layoutInfo,
            ArrayList<BackupRestoreContract.ScreenInfo> screenInfo) {
        mLayoutInfo = layoutInfo;
        // A null list becomes empty, so prepare's loop and key 0 never get null.
        mScreenInfo = screenInfo != null ? screenInfo : new ArrayList<>();
    }

    /** Reads every row of the layout table of the database at filePath. */
    public void load(Context context, String filePath) {
        // Resetting both fields means a failed or repeated load never mixes rows from two runs.
        mItems.clear();
        mLoaded = false;
        // setInfo has to be called before load.
        if (mLayoutInfo == null) {
            Log.w(TAG, "load: no layout info, the parameters were not read");
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY);
            // A missing table throws here; the exception is caught below and mLoaded stays false.
            try (Cursor c = db.query(getTable(), null, null, null, null, null, null)) {
                while (c.moveToNext()) {
                    mItems.add(readItem(c));
                }
            }
            // Set only after every row is read, so a failure partway leaves mLoaded false and
            // prepare builds nothing.
            mLoaded = true;
        } catch (Exception e) {
            Log.w(TAG, "load: table = " + getTable() + ", exception = " + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    private static int getInt(Cursor c, String column, int fallback) {
        int index = c.getColumnIndex(column);
        // A missing column or an SQL NULL gives the fallback; for example, a table without spanX
        // gives 1.
        return index < 0 || c.isNull(index) ? fallback : c.getInt(index);
    }

    private static String getString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? null : c.getString(index);
    }

    private static BackupRestoreContract.BackupItemInfo readItem(Cursor c) {
        BackupRestoreContract.BackupItemInfo info = new BackupRestoreContract.BackupItemInfo();
        // A row without an itemType gives 0 and takes the application branch below.
        int itemType = getInt(c, "itemType", 0);
        int rank = getInt(c, "rank", 0);
        LauncherDBParser.initBaseBackupItemInfo(info, getInt(c, "_id", 0), itemType,
                getInt(c, "cellX", 0), getInt(c, "cellY", 0), -1, -1,
                getInt(c, "profileId", 0), getInt(c, "restored", 0), getInt(c, "profileId", 0), rank);
        // The container defaults to -100, the same value prepare checks for folders on the
        // desktop.
        LauncherDBParser.updateBaseBackupItemInfo(info, getInt(c, "screen", -1),
                getInt(c, "container", -100), getString(c, "title"));
        String intent = getString(c, "intent");
        ComponentName component = BackupRestoreUtils.parseComponent(intent);
        // When no component is parsed from the intent, the package and class names stay null.
        String packageName = component != null ? component.getPackageName() : null;
        int spanX = getInt(c, "spanX", 1);
        int spanY = getInt(c, "spanY", 1);
        // Types 4 and 5 are widgets and 2 and 3 are folders; every other type, including 1 and 6,
        // is filled in as an application.
        switch (itemType) {
            case 4:
            case 5:
                LauncherDBParser.updateWidgetBackupItemInfo(info, spanX, spanY,
                        getInt(c, "appWidgetId", -1), getString(c, "appWidgetProvider"));
                break;
            case 2:
            case 3:
                LauncherDBParser.updateFolderBackupItemInfo(info, LauncherMode.Standard, spanX, spanY,
                        0, getInt(c, "options", 0));
                break;
            default:
                LauncherDBParser.updateApplicationBackupItemInfo(info, rank, packageName,
                        component != null ? component.getClassName() : null, intent,
                        LauncherMode.Standard, null);
                break;
        }
        return info;
    }

    /** Sorts the rows into the layout map the XML generator writes (the keys of the backup). */
    public void prepare(Context context) {
        // Cleared first so that export after a prepare with nothing loaded writes nothing.
        mModel = null;
        if (!mLoaded) {
            return;
        }
        HashMap<Integer, Integer> oldScreenIds = new HashMap<>();
        for (BackupRestoreContract.ScreenInfo screen : mScreenInfo) {
            // Keyed by the new screen id and giving the old one.
            oldScreenIds.put(screen.mNewId, screen.mOldScreenId);
        }
        ArrayList<BackupRestoreContract.BackupItemInfo> apps = new ArrayList<>();
        ArrayList<BackupRestoreContract.BackupItemInfo> shortcuts = new ArrayList<>();
        ArrayList<BackupRestoreContract.BackupItemInfo> folders = new ArrayList<>();
        ArrayList<BackupRestoreContract.BackupItemInfo> widgets = new ArrayList<>();
        ArrayList<BackupRestoreContract.BackupItemInfo> deepShortcuts = new ArrayList<>();
        for (BackupRestoreContract.BackupItemInfo info : mItems) {
            if (!BackupRestoreUtils.resetHotseatAndDesktopItemOldScreenIdForOplus60(info.getId(),
                    info.getContainer(), info.getScreenId(), oldScreenIds, info)) {
                // Items the helper rejects are left out of every list.
                continue;
            }
            switch (info.getItemType()) {
                case 0:
                    apps.add(info);
                    break;
                case 1:
                    shortcuts.add(info);
                    break;
                case 2:
                case 3:
                    folders.add(info);
                    break;
                case 4:
                case 5:
                    widgets.add(info);
                    break;
                case 6:
                    deepShortcuts.add(info);
                    break;
                // Any other item type is dropped and appears in no list.
                default:
                    break;
            }
        }
        // Items inside a desktop folder take the folder's screen.
        LongSparseArray<Integer> folderScreenMap = new LongSparseArray<>();
        for (BackupRestoreContract.BackupItemInfo folder : folders) {
            // Only folders with container -100 are entered, so items in other folders are not
            // moved to a folder's screen here.
            if (folder.getContainer() == -100) {
                folderScreenMap.put(folder.getId(), folder.getScreenId());
            }
        }
        // Apps, shortcuts and deep shortcuts can sit inside a folder and are passed to the helper;
        // folders and widgets are not.
        ArrayList<BackupRestoreContract.BackupItemInfo> folderContents = new ArrayList<>(apps);
        folderContents.addAll(shortcuts);
        folderContents.addAll(deepShortcuts);
        BackupRestoreUtils.resetFolderItemsOldScreenIdWithFolderScreenIdForOplus60(folderScreenMap,
                oldScreenIds, folderContents);
        SparseArray<ArrayList<?>> layoutMap = new SparseArray<>();
        layoutMap.put(0, mScreenInfo);
        layoutMap.put(1, apps);
        layoutMap.put(2, shortcuts);
        layoutMap.put(3, folders);
        layoutMap.put(4, widgets);
        // Key 5 always gets an empty list.
        layoutMap.put(5, new ArrayList<>());
        layoutMap.put(6, deepShortcuts);
        mModel = new BackupDataModel();
        mModel.setMode(LauncherMode.Standard);
        mModel.setModeLayoutParameter(gridInfo);
        mModel.setLayoutMap(layoutMap);
    }

    public void export(Context context, String outputFilePath) {
        // Only possible after prepare has run following a successful load.
        if (mModel == null) {
            Log.w(TAG, "export: nothing prepared for " + outputFilePath);
            return;
        }
        LayoutXMLComposer composer = new LayoutXMLComposer();
        // The && stops at the first step that fails, and the file is written only when all three
        // succeed.
        boolean ok = composer.startHeaderLayoutInfoTag()
                && LayoutXMLGenerator.generateBackupDataModeToXml(composer, mModel)
                && composer.endHeaderLayoutInfoTag();
        // enabled is only reported here and has no effect on what is written.
        Log.d(TAG, "export: enabled = " + enabled + ", items = " + mItems.size() + ", ok = " + ok);
        if (ok) {
            writeFile(outputFilePath, composer.getXmlInputString());
        }
    }

    static void writeFile(String path, String content) {
        // Opening with append set to false replaces any existing file. A failure is only logged,
        // so callers can't tell whether the file was written.
        try (FileOutputStream out = new FileOutputStream(path, false)) {
            // UTF-8 matches the encoding declared in the XML header.
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(TAG, "writeFile: " + path + ", exception = " + e.getMessage());
        }
    }
}
