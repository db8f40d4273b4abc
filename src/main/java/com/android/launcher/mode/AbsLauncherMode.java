/*
 * Base of the per-mode launcher data layer. Each subclass names its own item and screen tables,
 * the preference keys for its last grid size, and the loader task and results classes to build.
 * This class keeps the in-memory max item and screen ids used to hand out new row ids. Both start
 * at -1, meaning not yet read. They must be loaded from the database through checkAndInit*,
 * initialize* or refreshMaxId before generateNewItemId or getNewScreenId run, because those throw
 * otherwise. checkId raises them as rows with explicit ids are inserted, and Builder picks the
 * concrete subclass from a LauncherMode.
 */
package com.android.launcher.mode;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.android.common.util.AppFeatureUtils;
import com.android.common.util.LauncherModeUtil;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.ScreenUtils;
import com.android.launcher.UiConfig;
import com.android.launcher.folder.download.db.FolderRecommendDbUtil;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherProvider;
import com.android.launcher3.OplusInvariantDeviceProfile;
import com.android.launcher3.R;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.LoaderResults;
import com.android.launcher3.model.LoaderTask;
import com.android.launcher3.model.ModelDelegate;
import com.android.launcher3.provider.LauncherDbUtils;
import com.oplus.basecommon.log.LogUtils;

import java.util.Arrays;

public abstract class AbsLauncherMode {
  /**
   * Base workspace page cap; SimpleLauncherMode doubles it to 54.
   */
  private static final int MAX_WORKSPACE_PAGES = 27;
  private static final String TAG = "AbsLauncherMode";
  /**
   * Static and shared by every mode: 6 on tablets and 9 otherwise at class load, later overwritten
   * by updateMaxFolderPages.
   */
  private static int MAX_FOLDER_PAGES = AppFeatureUtils.isTablet() ? 6 : 9;
  private SharedPreferences mSharedPreferences;
  protected Context mContext;
  /**
   * -1 marks the id as not yet read from the database, and the id generators refuse to run while
   * it holds.
   */
  private int mMaxItemId = -1;
  private int mMaxScreenId = -1;

  public AbsLauncherMode(Context context) {
    // Keeps the application context so a long-lived mode object does not hold on to an activity.
    this.mContext = context.getApplicationContext();
  }

  /**
   * Bracketed mode label used as a prefix in log lines and exception messages.
   */
  private String stringOfFormatMode() {
    return '[' + getLauncherModeForString() + ']';
  }

  /**
   * Reapplies the grid through the device profile singleton, and only logs if that profile is
   * unavailable.
   */
  public void change() {
    OplusInvariantDeviceProfile oplusInvariantDeviceProfile =
        InvariantDeviceProfile.INSTANCE.get(this.mContext);
    if (oplusInvariantDeviceProfile == null) {
      LogUtils.i(TAG, stringOfFormatMode() + "change but idp is null");
      return;
    }
    oplusInvariantDeviceProfile.setCurrentGridManual(this.mContext);
  }

  /**
   * Queries the table only while the cached max is still -1. After that, later calls keep the
   * in-memory value even if the table changed, unlike refreshMaxId.
   */
  public void checkAndInitMaxItemId(SQLiteDatabase db) {
    if (this.mMaxItemId == -1) {
      this.mMaxItemId = initializeMaxItemId(db);
    }
  }

  public void checkAndInitMaxScreenId(SQLiteDatabase db) {
    if (this.mMaxScreenId == -1) {
      this.mMaxScreenId = initializeMaxScreenId(db);
    }
  }

  /**
   * Keeps the cached max at least as large as any explicitly inserted _id so generated ids never
   * reuse it. For example, a max of 10 and an inserted 15 gives 15, while an inserted 4 keeps 10.
   * values must contain an _id, and tables other than this mode's item and screen tables are
   * ignored.
   */
  public void checkId(String table, ContentValues values) {
    if (values == null || table == null) {
      LogUtils.d(TAG, "checkId, value == null or table == null, return");
      return;
    }
    int id = values.getAsInteger("_id").intValue();
    if (table.equals(itemTableName())) {
      this.mMaxItemId = Math.max(id, this.mMaxItemId);
    } else if (table.equals(screenTableName())) {
      this.mMaxScreenId = Math.max(id, this.mMaxScreenId);
    }
  }

  /**
   * Subclasses override this and createLoadertask to supply their own mode's loader classes.
   */
  public LoaderResults createLoaderResults(
      LauncherAppState launcherAppState,
      BgDataModel bgDataModel,
      AllAppsList allAppsList,
      int i,
      BgDataModel.Callbacks[] callbacksArr) {
    return new LoaderResults(
        launcherAppState, bgDataModel, allAppsList, callbacksArr);
  }

  public LoaderTask createLoadertask(
      LauncherAppState launcherAppState,
      AllAppsList allAppsList,
      BgDataModel bgDataModel,
      ModelDelegate modelDelegate,
      LoaderResults loaderResults) {
    return new LoaderTask(
        launcherAppState, allAppsList, bgDataModel, modelDelegate, loaderResults);
  }

  public abstract String flagOfEmptyDatabaseCreated();

  public abstract String flagOfModeCellX();

  public abstract String flagOfModeCellY();

  /**
   * Pre-increments the cached max, so ids climb from the table max: a max of 41 yields 42, then
   * 43. It throws while the max is still -1.
   */
  public int generateNewItemId() {
    int maxItemId = this.mMaxItemId;
    if (maxItemId < 0) {
      LogUtils.d(
          TAG, stringOfFormatMode() + " Error: max item id was not initialized");
      throw new RuntimeException(
          stringOfFormatMode() + " Error: max item id was not initialized");
    }
    this.mMaxItemId = maxItemId + 1;
    return this.mMaxItemId;
  }

  /**
   * Reads this mode's last saved grid from preferences under the subclass keys. Each axis falls
   * back to UiConfig's default layout, with index 0 for X and index 1 for Y.
   */
  public int[] getCurrentModeLayoutSetting() {
    int[] defaultLayout = UiConfig.getDefaultLayout();
    return new int[]{
        getSp().getInt(flagOfModeCellX(), defaultLayout[0]),
        getSp().getInt(flagOfModeCellY(), defaultLayout[1])
    };
  }

  public String getLauncherModeForString() {
    return this.mContext.getResources().getString(R.string.launcher_mode_standard);
  }

  public int getMaxItemId() {
    return this.mMaxItemId;
  }

  /**
   * Same scheme as generateNewItemId, applied to screens: a max of 3 yields 4, and -1 throws.
   */
  public int getNewScreenId() {
    int maxScreenId = this.mMaxScreenId;
    if (maxScreenId >= 0) {
      this.mMaxScreenId = maxScreenId + 1;
      return this.mMaxScreenId;
    }
    throw new RuntimeException(
        stringOfFormatMode() + " Error: max screen id was not initialized");
  }

  /**
   * The preferences are fetched on first use and cached for later calls.
   */
  public SharedPreferences getSp() {
    if (this.mSharedPreferences == null) {
      this.mSharedPreferences = LauncherSharedPrefs.getLauncherPrefs(this.mContext);
    }
    return this.mSharedPreferences;
  }

  public int[] getTargetGlobalLayoutSettings() {
    return UiConfig.getCurrentLayoutSettings(this.mContext);
  }

  public int indexOfLauncherMode() {
    return mode().getValue();
  }

  /**
   * Runs SELECT MAX(_id) on the item table, caches the result and also returns it.
   */
  public int initializeMaxItemId(SQLiteDatabase db) {
    this.mMaxItemId = LauncherProvider.getMaxId(db, "SELECT MAX(%1$s) FROM %2$s", "_id",
        itemTableName());
    return this.mMaxItemId;
  }

  public int initializeMaxScreenId(SQLiteDatabase db) {
    this.mMaxScreenId = LauncherProvider.getMaxId(db, "SELECT MAX(%1$s) FROM %2$s", "_id",
        screenTableName());
    return this.mMaxScreenId;
  }

  public abstract String itemTableName();

  public abstract LauncherMode mode();

  public int maxFolderPages() {
    return MAX_FOLDER_PAGES;
  }

  public int maxWorkspacePages() {
    return MAX_WORKSPACE_PAGES;
  }

  public boolean needAddAppToWorkspace() {
    return true;
  }

  /**
   * Data must switch when the global grid differs from the grid last saved for this mode, as
   * judged by LauncherModeUtil. It must also switch whenever the compact layout setting is on,
   * whatever the grids are.
   */
  public boolean needSwitchDataWhenModeChanged() {
    int[] targetGlobalLayoutSettings = getTargetGlobalLayoutSettings();
    int[] currentModeLayoutSetting = getCurrentModeLayoutSetting();
    boolean isLayoutCompact = LauncherSettingsUtils.isLayoutCompact(this.mContext);
    if (LogUtils.isLoggableDebug()) {
      LogUtils.d(
          "BR-Launcher_AbsLauncherMode", "needSwitchDataWhenModeChanged currentLayout: ",
          Arrays.toString(targetGlobalLayoutSettings), ", lastModeLayout: ",
          Arrays.toString(currentModeLayoutSetting),
          ", isCompact: " + isLayoutCompact);
    }
    return LauncherModeUtil
               .isNeedSwitchDataWhenLayoutNotSame(targetGlobalLayoutSettings,
                   currentModeLayoutSetting)
        || isLayoutCompact;
  }

  public abstract String screenTableName();

  /**
   * Always queries again, unlike the checkAndInit calls. A missing table leaves its cached max
   * unchanged, possibly -1, and only logs. This call also initializes the max id of the folder
   * recommendation table.
   */
  public void refreshMaxId(SQLiteDatabase db) {
    if (LauncherDbUtils.tableExists(db, itemTableName())) {
      this.mMaxItemId = initializeMaxItemId(db);
    } else {
      LogUtils.d(
          TAG, stringOfFormatMode() + " favorites table not exist");
    }
    if (LauncherDbUtils.tableExists(db, screenTableName())) {
      this.mMaxScreenId = initializeMaxScreenId(db);
    } else {
      LogUtils.d(
          TAG, stringOfFormatMode() + " workspacescreens table not exist");
    }
    if (LauncherDbUtils.tableExists(db, "recommendmarketinfo")) {
      FolderRecommendDbUtil.Companion.getSInstance().initializeMaxRecommendMarketId(
          db);
    } else {
      LogUtils.d(
          TAG, stringOfFormatMode() + " recommendmarketinfo table not exist");
    }
  }

  /**
   * commit() writes synchronously; the stored value is the LauncherMode int, for example 2 for
   * Drawer.
   */
  public void saveCurrentModeType() {
    getSp().edit().putInt("launcher_mode", indexOfLauncherMode()).commit();
  }

  public void setCurrentModeLayoutSetting(int target_x, int target_y) {
    setTargetModeLayoutSetting(
        flagOfModeCellX(), flagOfModeCellY(), target_x, target_y);
  }

  /**
   * Unlike setMaxScreenId, this throws before the item max is initialized. Once initialized, it
   * accepts any value, including a lower one.
   */
  public void setMaxItemId(int id) {
    if (this.mMaxItemId < 0) {
      LogUtils.d(
          TAG, stringOfFormatMode() + " Error: max item id was not initialized");
      throw new RuntimeException(
          stringOfFormatMode() + " Error: max item id was not initialized");
    }
    this.mMaxItemId = id;
  }

  public void setMaxScreenId(int id) {
    this.mMaxScreenId = id;
  }

  /**
   * apply() writes asynchronously, unlike the commit() in saveCurrentModeType.
   */
  public void setTargetModeLayoutSetting(String flag_x, String flag_y, int target_x, int target_y) {
    getSp().edit().putInt(flag_x, target_x).putInt(flag_y, target_y).apply();
  }

  public static class Builder {
    private LauncherMode mLauncherMode;
    private Context mContext;

    public Builder(Context context) {
      this.mContext = context;
    }

    /**
     * Anything other than Drawer or Simple, including a null mode when mode() was never called,
     * builds StandardLauncherMode.
     */
    public AbsLauncherMode build() {
      LauncherMode launcherMode = this.mLauncherMode;
      return launcherMode == LauncherMode.Drawer
          ? new DrawerLauncherMode(this.mContext)
          : launcherMode == LauncherMode.Simple
          ? new SimpleLauncherMode(this.mContext)
          : new StandardLauncherMode(this.mContext);
    }

    public Builder mode(LauncherMode launcherMode) {
      this.mLauncherMode = launcherMode;
      return this;
    }

    /**
     * Ints that match no mode map to Standard through LauncherMode.create.
     */
    public Builder mode(int value) {
      this.mLauncherMode = LauncherMode.create(value);
      return this;
    }
  }

  /**
   * Recomputes the shared folder cap from the fold state: 7 when expanded, 9 otherwise. This
   * replaces the tablet value of 6 set at class load.
   */
  public static void updateMaxFolderPages() {
    MAX_FOLDER_PAGES = ScreenUtils.isFoldScreenExpanded() ? 7 : 9;
  }
}
