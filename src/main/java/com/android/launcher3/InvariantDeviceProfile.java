/*
 * Holds the launcher grid independent of any one screen. initGrid sets default values, reads the
 * chosen grid option and its first display option from the profiles xml via parseProfiles, copies
 * them into the public fields, then calls injectPreInitGridExt, initGridExt and initGridEnd in
 * that order as hooks for subclasses. The chosen grid name lives in shared preferences;
 * setCurrentGrid and onConfigChanged read the grid again and tell the listeners. The
 * DeviceProfiles in supportedProfiles are looked up by window size in getDeviceProfile and
 * getBestMatch.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.Display;

import com.android.launcher3.util.DisplayController;
import com.android.launcher3.util.MainThreadInitializedObject;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The grid of the launcher, independent of the screen it is shown on: rows, columns, hotseat
 * and folder sizes, icon and text sizes; and the device profiles made from it for the
 * supported window bounds.
 */
public class InvariantDeviceProfile {

    public static final String TAG = "IDP";

    public static final MainThreadInitializedObject<OplusInvariantDeviceProfile> INSTANCE =
            new MainThreadInitializedObject<>(OplusInvariantDeviceProfile::new);

    public static final String KEY_IDP_GRID_NAME = "idp_grid_name";

    /**
     * getDeviceType only ever returns TYPE_PHONE or TYPE_TABLET; TYPE_MULTI_DISPLAY is never
     * picked by the code here.
     */
    public static final int TYPE_PHONE = 0;
    public static final int TYPE_MULTI_DISPLAY = 1;
    public static final int TYPE_TABLET = 2;

    private static final String DEFAULT_GRID_NAME = "default";
    /**
     * Defaults put into the GridOption before the xml is read, and kept wherever the xml gives no
     * value; sizes are in dp or sp.
     */
    private static final int DEFAULT_ROWS = 6;
    private static final int DEFAULT_COLUMNS = 4;
    private static final float DEFAULT_ICON_SIZE_DP = 56f;
    private static final float DEFAULT_ICON_TEXT_SIZE_SP = 12f;
    private static final float DEFAULT_CELL_WIDTH_DP = 80f;
    private static final float DEFAULT_CELL_HEIGHT_DP = 104f;
    private static final float DEFAULT_BORDER_SPACE_DP = 16f;
    private static final String PREFS_NAME = "com.android.launcher3.prefs";

    /**
     * Static, so it is shared by every instance; only setCurrentGrid sets it, and initGrid leaves
     * it alone.
     */
    private static String sGridOptionName;

    /**
     * Drops the device profiles cached for displays. This class keeps no such cache;
     * {@link OplusInvariantDeviceProfile}, the class of {@link #INSTANCE}, evicts its own.
     */
    /** The most icons the hotseat shows. */
    public int getHotSeatMaxIconNum() {
        return numShownHotseatIcons;
    }

    /** The most icons one workspace page holds. */
    public int getWorkspaceMaxIconNum() {
        // For example, 6 rows by 4 columns gives 24 items per page.
        return numRows * numColumns;
    }

    public void clearDeviceProfileCache() {
    }

    /** The name of the grid, as the grid options and the settings call it. */
    public String gridName;
    public DisplayController.Info info;
    /**
     * Set by initGrid from the supported window bounds.
     */
    public int deviceType = TYPE_PHONE;

    public int numRows;
    public int numColumns;
    public int numSearchContainerColumns;
    public int numFolderRows;
    public int numFolderColumns;
    public int numShownHotseatIcons;
    public int numShrunkenHotseatIcons;
    public int numDatabaseHotseatIcons;
    public int numRealTimeShownHotseatIcons;
    public int numAllAppsColumns;
    public int numDatabaseAllAppsColumns;
    public int numTaskbarAllAppsColumns;

    /**
     * Each of these arrays holds one slot per layout type; initGrid fills all four slots with the
     * same value.
     */
    public float[] iconSize = new float[4];
    public float[] iconTextSize = new float[4];
    public float[] allAppsIconSize = new float[4];
    public float[] allAppsIconTextSize = new float[4];
    /** Per layout type (see ConfigParam.typeIndex), in dp. */
    public PointF[] minCellSize = new PointF[4];
    public PointF[] allAppsCellSize = new PointF[4];
    public PointF[] allAppsBorderSpaces = new PointF[4];
    /** Per layout type: how many workspace columns the hotseat spans, and whether the QSB sits in it. */
    public int[] hotseatColumnSpan = new int[4];
    public boolean[] inlineQsb = new boolean[4];
    public int iconBitmapSize;
    public int fillResIconDpi;
    public float folderBorderSpace;
    public int defaultLayoutId;
    public int demoModeLayoutId;
    public boolean isScalable;
    /** The system's default padding around a widget, read with the grid. */
    public Rect defaultWidgetPadding = new Rect();

    public Point defaultWallpaperSize = new Point();
    /**
     * Read by getDeviceProfile and getBestMatch; when the list is empty, both return null.
     */
    public final List<DeviceProfile> supportedProfiles = new ArrayList<>();

    /**
     * Copy-on-write, so a listener may add or remove listeners while onConfigChanged is walking
     * the list.
     */
    private final CopyOnWriteArrayList<OnIDPChangeListener> mChangeListeners =
            new CopyOnWriteArrayList<>();

    /**
     * Leaves every field at its Java default, without reading any grid.
     */
    public InvariantDeviceProfile() {
    }

    public InvariantDeviceProfile(Context context) {
        initGrid(context, getCurrentGridName(context));
    }

    public InvariantDeviceProfile(Context context, String gridName) {
        initGrid(context, gridName);
    }

    public InvariantDeviceProfile(Context context, Display display) {
        initGrid(context, getCurrentGridName(context));
    }

    /** The name of the grid the user chose, or null for the default one. */
    public static String getCurrentGridName(Context context) {
        // Returns null when no grid has been saved; initGrid treats null as the "default" grid.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_IDP_GRID_NAME, null);
    }

    /** The grid option name last set by {@link #setCurrentGrid}. */
    public static String getGridOptionName() {
        return sGridOptionName;
    }

    /** Saves the grid the user chose and applies it. */
    public void setCurrentGrid(Context context, String gridName) {
        // The order matters here: apply() updates the preferences in memory at once, so the
        // onConfigChanged call that follows reads the new name back through getCurrentGridName.
        sGridOptionName = gridName;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_IDP_GRID_NAME, gridName).apply();
        onConfigChanged(context);
    }

    /** Applies the chosen grid, as after a change made in the settings. */
    public void setCurrentGridManual(Context context) {
        // Uses the application context, so the grid read is not tied to an activity's context.
        onConfigChanged(context.getApplicationContext());
    }

    public int getNumRows() {
        return numRows;
    }

    public int getNumColumns() {
        return numColumns;
    }

    /** The page turn grid of the named launcher (this one): rows first, then columns. */
    public kotlin.Pair<Integer, Integer> getGridForPageTurn(String launcherName) {
        // The pair holds rows first and columns second, taken from the current fields.
        return new kotlin.Pair<>(numRows, numColumns);
    }

    /**
     * A count of zero or less is ignored; for example, setColumnsAndRows(5, 0) changes only the
     * columns.
     */
    public void setColumnsAndRows(int columns, int rows) {
        if (columns > 0) {
            numColumns = columns;
        }
        if (rows > 0) {
            numRows = rows;
        }
    }

    /**
     * Reads the grid: the display, the grid option (rows, columns, hotseat), the Oplus
     * adjustments, then the profiles for the supported bounds.
     * @return the name of the grid that is used
     */
    public String initGrid(Context context, String gridName) {
        return initGrid(context, gridName, false);
    }

    /** initGrid; with {@code forceReload} the grid is read again even when nothing changed. */
    public String initGrid(Context context, String gridName, boolean forceReload) {
        defaultWidgetPadding = com.android.launcher3.widget.CustomLauncherAppWidgetHostView
                .getDefaultPaddingForWidget(context, new android.content.ComponentName(
                        context.getPackageName(), getClass().getName()), new android.graphics.Rect());
        DisplayController.Info displayInfo = DisplayController.INSTANCE.get(context).getInfo();
        // The device type is worked out from every supported bound of the display, not only the
        // current one.
        int type = getDeviceType(displayInfo);
        String newGridName = gridName == null ? DEFAULT_GRID_NAME : gridName;
        // When the hook returns a name, initGrid stops here and every field keeps its previous
        // value.
        String intercepted = initGridIntercept(forceReload, newGridName, displayInfo, type);
        if (intercepted != null) {
            return intercepted;
        }
        // Starts from 6 rows and 4 columns, with every column count at 4, before the xml overrides
        // them.
        GridOption grid = new GridOption();
        grid.name = newGridName;
        grid.numRows = DEFAULT_ROWS;
        grid.numColumns = DEFAULT_COLUMNS;
        grid.numHotseatIcons = DEFAULT_COLUMNS;
        grid.numAllAppsColumns = DEFAULT_COLUMNS;
        grid.numTaskbarAllAppsColumns = DEFAULT_COLUMNS;
        DisplayOption displayOption = parseProfiles(context, newGridName, grid);
        this.gridName = newGridName;
        this.info = displayInfo;
        this.deviceType = type;
        numRows = grid.numRows;
        numColumns = grid.numColumns;
        // The search container spans every column of the grid.
        numSearchContainerColumns = grid.numColumns;
        // Folders are always 3 by 3 here, whatever the xml says.
        numFolderRows = 3;
        numFolderColumns = 3;
        // All four hotseat counts start equal; subclasses may change them later through the hooks.
        numShownHotseatIcons = grid.numHotseatIcons;
        numShrunkenHotseatIcons = grid.numHotseatIcons;
        numDatabaseHotseatIcons = grid.numHotseatIcons;
        numRealTimeShownHotseatIcons = grid.numHotseatIcons;
        numAllAppsColumns = grid.numAllAppsColumns;
        numDatabaseAllAppsColumns = grid.numAllAppsColumns;
        numTaskbarAllAppsColumns = grid.numTaskbarAllAppsColumns;
        // The display option's first icon size is used for every layout type, and it falls back to
        // 56 dp when that size is not positive.
        java.util.Arrays.fill(iconSize, displayOption.iconSizes[0] > 0
                ? displayOption.iconSizes[0] : DEFAULT_ICON_SIZE_DP);
        java.util.Arrays.fill(iconTextSize, DEFAULT_ICON_TEXT_SIZE_SP);
        java.util.Arrays.fill(allAppsIconSize, DEFAULT_ICON_SIZE_DP);
        java.util.Arrays.fill(allAppsIconTextSize, DEFAULT_ICON_TEXT_SIZE_SP);
        for (int i = 0; i < minCellSize.length; i++) {
            minCellSize[i] = new PointF(DEFAULT_CELL_WIDTH_DP, DEFAULT_CELL_HEIGHT_DP);
            allAppsCellSize[i] = new PointF(DEFAULT_CELL_WIDTH_DP, DEFAULT_CELL_HEIGHT_DP);
            allAppsBorderSpaces[i] = new PointF(DEFAULT_BORDER_SPACE_DP, DEFAULT_BORDER_SPACE_DP);
        }
        // By default the hotseat spans all of the grid's columns and holds no QSB.
        java.util.Arrays.fill(hotseatColumnSpan, grid.numColumns);
        java.util.Arrays.fill(inlineQsb, false);
        // Converts dp to px: 56 dp at 440 dpi gives 56 * 440 / 160 = 154 px.
        iconBitmapSize = Math.round(DEFAULT_ICON_SIZE_DP * displayInfo.getDensityDpi() / 160f);
        fillResIconDpi = displayInfo.getDensityDpi();
        defaultWidgetPadding = android.appwidget.AppWidgetHostView.getDefaultPaddingForWidget(context,
                new android.content.ComponentName(context.getPackageName(), getClass().getName()),
                null);
        // The hooks run in a fixed order: the grid option is adjusted first, then applied together
        // with the display option, and initGridEnd comes last.
        injectPreInitGridExt(context, grid);
        initGridExt(context, displayInfo, displayOption, type);
        initGridEnd(context);
        return newGridName;
    }

    /**
     * Reads the device's profiles xml into the grid: the grid option of the name (else the
     * first one) and its first display option. The grid keeps its defaults where the xml is
     * silent; with no display option the grid gets a plain one.
     */
    private static DisplayOption parseProfiles(Context context, String gridName, GridOption grid) {
        // The first grid option in the xml is taken as a fallback. A later one replaces it only
        // when its name equals gridName, and its missing attributes then keep the values the
        // earlier grid set. inTakenGrid marks whether the display options being read belong to the
        // grid that was taken.
        DisplayOption displayOption = null;
        try (android.content.res.XmlResourceParser parser = context.getResources().getXml(
                com.android.launcher.DefaultWorkspaceConfig.getDeviceProfilesXmlId(context))) {
            int type;
            boolean gridTaken = false;
            boolean inTakenGrid = false;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if (TAG_GRID_OPTION.equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    // A later grid option is taken only when it is the one asked for.
                    inTakenGrid = !gridTaken || gridName.equals(name);
                    if (!inTakenGrid) {
                        continue;
                    }
                    gridTaken = true;
                    grid.name = name == null ? gridName : name;
                    grid.numRows = intAttr(parser, "numRows", grid.numRows);
                    grid.numColumns = intAttr(parser, "numColumns", grid.numColumns);
                    // Column-based counts default to the column count just read. For example, with
                    // numColumns="5" and nothing else, the hotseat, all apps and taskbar all apps
                    // each get 5, because the taskbar count defaults to the all apps count.
                    grid.numHotseatIcons = intAttr(parser, "numHotseatIcons", grid.numColumns);
                    grid.numAllAppsColumns = intAttr(parser, "numAllAppsColumns", grid.numColumns);
                    grid.numTaskbarAllAppsColumns =
                            intAttr(parser, "numTaskbarAllAppsColumns", grid.numAllAppsColumns);
                    grid.numFolderPreview = intAttr(parser, "numFolderPreview", grid.numFolderPreview);
                    // Cleared so a grid that replaces the fallback takes its own first display
                    // option rather than the earlier grid's.
                    displayOption = null;
                } else if (TAG_DISPLAY_OPTION.equals(parser.getName()) && inTakenGrid
                        && displayOption == null) {
                    // Only the first display option under the taken grid is read; later ones are
                    // passed over.
                    displayOption = new OplusInvariantDeviceProfile.OplusDisplayOption(grid,
                            context, android.util.Xml.asAttributeSet(parser));
                    OplusInvariantDeviceProfile.injectDisplayOptionAttr(context, parser,
                            displayOption);
                }
            }
        } catch (java.io.IOException | org.xmlpull.v1.XmlPullParserException e) {
            // On a read error, whatever was parsed up to that point is kept, and a missing display
            // option falls back below.
            android.util.Log.e(TAG, "Error parsing the device profiles", e);
        }
        // Never returns null: with no display option, a plain one is built from the grid.
        return displayOption != null ? displayOption
                : new OplusInvariantDeviceProfile.OplusDisplayOption(grid);
    }

    private static final String TAG_GRID_OPTION = "grid-option";
    private static final String TAG_DISPLAY_OPTION = "display-option";

    private static int intAttr(XmlPullParser parser, String name, int defaultValue) {
        String value = parser.getAttributeValue(null, name);
        // A missing attribute gives the default, and the value is trimmed before it is parsed.
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    private static int getDeviceType(DisplayController.Info displayInfo) {
        // A single tablet-sized bound is enough to make the whole device TYPE_TABLET.
        for (com.oplus.basecommon.util.WindowBounds bounds : displayInfo.supportedBounds) {
            if (displayInfo.isTablet(bounds)) {
                return TYPE_TABLET;
            }
        }
        return TYPE_PHONE;
    }

    /**
     * Lets a subclass keep the current grid: returns the grid name to keep, or null to go on
     * reading the grid.
     */
    public String initGridIntercept(boolean forceReload, String newGridName,
            DisplayController.Info info, int deviceType) {
        return null;
    }

    /** Lets a subclass adjust the grid option before it is applied. */
    public void injectPreInitGridExt(Context context, GridOption gridOption) {
    }

    /** Lets a subclass apply its own options and make the device profiles. */
    public void initGridExt(Context context, DisplayController.Info displayInfo,
            DisplayOption displayOption, int devType) {
    }

    /** Called once the grid is read. */
    public void initGridEnd(Context context) {
    }

    /** Reads the grid again and tells the listeners whether its columns or rows changed. */
    public void onConfigChanged(Context context) {
        // The old size is saved so the listeners can be told whether the model's grid changed.
        int oldRows = numRows;
        int oldColumns = numColumns;
        initGrid(context, getCurrentGridName(context));
        // Only rows and columns count here: going from 6x4 to 6x5 gives true, while a change in
        // hotseat size alone gives false.
        boolean modelPropertiesChanged = numRows != oldRows || numColumns != oldColumns;
        for (OnIDPChangeListener listener : mChangeListeners) {
            listener.onIdpChanged(modelPropertiesChanged);
        }
    }

    public void addOnChangeListener(OnIDPChangeListener listener) {
        mChangeListeners.add(listener);
    }

    public void removeOnChangeListener(OnIDPChangeListener listener) {
        mChangeListeners.remove(listener);
    }

    /**
     * The device profile for the current window of the context: the supported profile whose size
     * matches the window, else the first one.
     */
    public DeviceProfile getDeviceProfile(Context context) {
        // Returns null when no profile exists, so callers must handle it.
        if (supportedProfiles.isEmpty()) {
            return null;
        }
        android.view.WindowManager wm = context.getSystemService(android.view.WindowManager.class);
        if (wm != null) {
            // Only an exact width and height match counts, so the profile that matches depends on
            // the window's orientation; with no match, the first profile is returned.
            Rect bounds = wm.getCurrentWindowMetrics().getBounds();
            for (DeviceProfile profile : supportedProfiles) {
                if (profile.config().getWidthPx() == bounds.width()
                        && profile.config().getHeightPx() == bounds.height()) {
                    return profile;
                }
            }
        }
        return supportedProfiles.get(0);
    }

    /**
     * The supported profile whose size is nearest to the given one; among equally near ones, the
     * one made for the rotation. Null when there is no profile.
     */
    public DeviceProfile getBestMatch(float screenWidth, float screenHeight, int rotation) {
        DeviceProfile best = null;
        float bestDistance = Float.MAX_VALUE;
        for (DeviceProfile profile : supportedProfiles) {
            // The distance is the sum of the width and height differences: a 1080x2400 profile
            // against a 1080x2340 screen gives 60. A later profile at the same distance wins only
            // when its rotationHint matches; otherwise the first of equal ones is kept.
            float distance = Math.abs(profile.config().getWidthPx() - screenWidth)
                    + Math.abs(profile.config().getHeightPx() - screenHeight);
            if (distance < bestDistance || (distance == bestDistance
                    && profile.rotationHint == rotation)) {
                best = profile;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * A partner customization package may set the grid's rows and columns (integer resources
     * grid_num_rows and grid_num_columns); both must be given.
     */
    public void applyPartnerDeviceProfileOverrides(Context context, android.util.DisplayMetrics dm) {
        // Without a partner package, the grid stays as it is.
        Partner partner = Partner.get(context.getPackageManager());
        if (partner == null) {
            return;
        }
        android.content.res.Resources res = partner.getResources();
        int rowsId = res.getIdentifier("grid_num_rows", "integer", partner.getPackageName());
        int columnsId = res.getIdentifier("grid_num_columns", "integer", partner.getPackageName());
        // getIdentifier returns 0 for a missing resource, so both resources must exist, and both
        // values must be positive, before the grid is changed.
        if (rowsId != 0 && columnsId != 0) {
            int rows = res.getInteger(rowsId);
            int columns = res.getInteger(columnsId);
            if (rows > 0 && columns > 0) {
                numRows = rows;
                numColumns = columns;
            }
        }
    }

    /**
     * How far the wallpaper travels compared to the screen width: more on narrow screens.
     */
    public static float wallpaperTravelToScreenWidthRatio(int width, int height) {
        // The ratio is a straight line through the two points (0.625, 2.0) and (1.6, 1.5): the
        // slope is -0.5 / 0.975 ≈ -0.513 and the intercept ≈ 2.321. A 1080x2400 screen (aspect
        // 0.45) therefore gives about 2.09, and the value keeps rising past 2 as screens get
        // narrower.
        float aspectRatio = width / (float) height;
        // At an aspect ratio of 10/16, make the wallpaper twice as wide as the screen
        // At an aspect ratio of 16/10, make it 1.2 times as wide
        float aspectRatioLandscape = 16 / 10f;
        float aspectRatioPortrait = 10 / 16f;
        float wallpaperWidthToScreenRatioLandscape = 1.5f;
        float wallpaperWidthToScreenRatioPortrait = 2f;
        float x = (wallpaperWidthToScreenRatioLandscape - wallpaperWidthToScreenRatioPortrait)
                / (aspectRatioLandscape - aspectRatioPortrait);
        float y = wallpaperWidthToScreenRatioPortrait - x * aspectRatioPortrait;
        return x * aspectRatio + y;
    }

    /** Told when the grid changes. */
    public interface OnIDPChangeListener {
        /**
         * True when the grid's rows or columns changed.
         */
        void onIdpChanged(boolean modelPropertiesChanged);
    }
}
