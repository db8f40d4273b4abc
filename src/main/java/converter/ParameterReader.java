/*
 * Converts the source launcher.db into a layout-parameters XML through three calls made in order.
 * load gathers the distinct screen ids and the furthest right and bottom cell edges of desktop
 * items. prepare turns them into screenInfo and gridInfo, and export writes gridInfo through
 * LayoutXMLGenerator and LayoutExporter.writeFile. A failed open or query is only logged, so
 * prepare works with whatever load reached.
 */
package converter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.common.config.FeatureOption;
import com.android.launcher.backup.backrestore.backup.LauncherDBParser;
import com.android.launcher.backup.backrestore.backup.LayoutXMLComposer;
import com.android.launcher.backup.backrestore.backup.LayoutXMLGenerator;
import com.android.launcher.backup.mode.BackupRestoreContract;
import com.android.launcher.backup.util.BackupRestoreUtils;
import com.android.launcher.mode.LauncherMode;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Reads the other launcher's layout parameters (database version, desktop screens and grid) from
 * its favorites table and writes them as launcher_layout_parameters.xml. The exporters take
 * layoutInfo, screenInfo and gridInfo from it.
 */
public class ParameterReader {
    private static final String TAG = "ParameterReader";
    private static final int CONTAINER_DESKTOP = -100;

    /** Null until load() has read the database. */
    public BackupRestoreContract.LayoutInfo layoutInfo;
    public ArrayList<BackupRestoreContract.ScreenInfo> screenInfo = new ArrayList<>();
    public BackupRestoreContract.ModeLayoutParameter gridInfo;

    /**
     * Ascending order is what prepare's ranks follow; several items on one screen collapse into
     * one id.
     */
    private final TreeSet<Integer> mScreens = new TreeSet<>();
    /**
     * One past the furthest occupied column, i.e. the width a grid needs to hold every desktop
     * item; mMaxCellY does the same for rows.
     */
    private int mMaxCellX;
    private int mMaxCellY;

    public ParameterReader() {
    }

    /** Reads the desktop items of inputDir/databases/launcher.db. */
    public void load(Context context, String inputDir) {
        // Reset so that a second load does not merge screens or sizes from an earlier database.
        mScreens.clear();
        mMaxCellX = 0;
        mMaxCellY = 0;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(inputDir + "/databases/launcher.db", null,
                    SQLiteDatabase.OPEN_READONLY);
            int version = db.getVersion();
            // Set before the query runs, so it is filled even if the favorites query then fails.
            layoutInfo = new BackupRestoreContract.LayoutInfo(version, version, FeatureOption.isExp);
            try (Cursor c = db.query(LayoutExporter.TABLE_FAVORITES,
                    new String[] {"screen", "cellX", "cellY", "spanX", "spanY"},
                    "container = ?", new String[] {String.valueOf(CONTAINER_DESKTOP)},
                    null, null, null)) {
                while (c.moveToNext()) {
                    // Column indexes follow the projection: 0 screen, 1 cellX, 2 cellY, 3 spanX, 4
                    // spanY.
                    mScreens.add(c.getInt(0));
                    // A span below 1 counts as 1, so an item still occupies its own cell. Example:
                    // cellX 2 with spanX 2 gives 4, and cellX 3 with spanX 0 also gives 4, so a
                    // 4-wide grid is needed.
                    mMaxCellX = Math.max(mMaxCellX, c.getInt(1) + Math.max(1, c.getInt(3)));
                    mMaxCellY = Math.max(mMaxCellY, c.getInt(2) + Math.max(1, c.getInt(4)));
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "load: " + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Numbers the desktop screens in id order and takes the grid that holds every desktop item;
     * without desktop items the grid is this device's.
     */
    public void prepare(Context context) {
        screenInfo = new ArrayList<>();
        int rank = 0;
        // Ranks come from position, not id: screen ids 3, 7 and 12 get ranks 0, 1 and 2.
        for (int screenId : mScreens) {
            screenInfo.add(BackupRestoreUtils.buildScreenInfo(screenId, rank++));
        }
        // Both stay 0 when load read no desktop row, which sends the grid to the device's own
        // size.
        if (mMaxCellX > 0 && mMaxCellY > 0) {
            gridInfo = new BackupRestoreContract.ModeLayoutParameter(mMaxCellX, mMaxCellY);
        } else {
            BackupRestoreContract.DeviceLayoutParameter device =
                    LauncherDBParser.parseDeviceLayoutParameter(context);
            // When the device grid can't be parsed either, gridInfo keeps its earlier value (null
            // on a fresh reader), and export then returns early.
            if (device != null) {
                gridInfo = new BackupRestoreContract.ModeLayoutParameter(device.mCellXCount,
                        device.mCellYCount);
            }
        }
    }

    public void export(Context context, String outputFilePath) {
        if (gridInfo == null) {
            Log.w(TAG, "export: no grid");
            return;
        }
        LayoutXMLComposer composer = new LayoutXMLComposer();
        BackupRestoreContract.DeviceLayoutParameter parameter =
                new BackupRestoreContract.DeviceLayoutParameter(gridInfo.mCellXCount,
                        gridInfo.mCellYCount, false, LauncherMode.Standard);
        // When the generator reports failure, nothing is written and nothing is logged here.
        if (LayoutXMLGenerator.generateDeviceLayoutParameter(context, composer, parameter)) {
            LayoutExporter.writeFile(outputFilePath, composer.getXmlInputString());
        }
    }
}
