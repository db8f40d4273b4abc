/*
 * Simple mode fixes its grid at X 3 and Y 4 in every layout read and write, and uses the _simple
 * tables and preference keys. It doubles the base workspace and folder page caps and builds the
 * Oplus simple loader classes. Its current and target grids are the same fixed pair, and it always
 * reports that no data switch is needed on a mode change.
 */
package com.android.launcher.mode;

import android.content.Context;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.R;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.LoaderResults;
import com.android.launcher3.model.LoaderTask;
import com.android.launcher3.model.ModelDelegate;
import com.android.launcher3.model.OplusSimpleLoaderResults;
import com.android.launcher3.model.OplusSimpleLoaderTask;

public class SimpleLauncherMode extends AbsLauncherMode {
  /**
   * These match the literals returned by itemTableName and screenTableName.
   */
  public static final String ITEM_TABLE_NAME_SIMPLE = "singledesktopitems_simple";
  public static final String SCREEN_TABLE_NAME_SIMPLE = "singledesktopscreens_simple";

  public SimpleLauncherMode(Context context) {
    super(context);
  }

  @Override
  public LoaderResults createLoaderResults(
      LauncherAppState launcherAppState,
      BgDataModel bgDataModel,
      AllAppsList allAppsList,
      int i,
      BgDataModel.Callbacks[] callbacksArr) {
    return new OplusSimpleLoaderResults(launcherAppState, bgDataModel, allAppsList,
        i, callbacksArr);
  }

  @Override
  public LoaderTask createLoadertask(
      LauncherAppState launcherAppState,
      AllAppsList allAppsList,
      BgDataModel bgDataModel,
      ModelDelegate modelDelegate,
      LoaderResults loaderResults) {
    return new OplusSimpleLoaderTask(launcherAppState, allAppsList, bgDataModel,
        modelDelegate, loaderResults);
  }

  @Override
  public String flagOfEmptyDatabaseCreated() {
    return "EMPTY_SIMPLE_DATABASE_CREATED";
  }

  @Override
  public String flagOfModeCellX() {
    return "LastSimpleModeCellX";
  }

  @Override
  public String flagOfModeCellY() {
    return "LastSimpleModeCellY";
  }

  /**
   * Ignores the saved preferences and always returns X 3 and Y 4.
   */
  @Override
  public int[] getCurrentModeLayoutSetting() {
    return new int[] {3, 4};
  }

  @Override
  public String getLauncherModeForString() {
    return this.mContext.getResources().getString(R.string.launcher_mode_simple);
  }

  /**
   * Returns the same fixed grid, so a comparison with the current setting never finds a
   * difference.
   */
  @Override
  public int[] getTargetGlobalLayoutSettings() {
    return getCurrentModeLayoutSetting();
  }

  @Override
  public String itemTableName() {
    return "singledesktopitems_simple";
  }

  /**
   * Doubles whatever the shared folder cap is at the moment: 9 becomes 18, or 14 after an
   * expanded-fold update.
   */
  @Override
  public int maxFolderPages() {
    return super.maxFolderPages() * 2;
  }

  @Override
  public int maxWorkspacePages() {
    return super.maxWorkspacePages() * 2;
  }

  @Override
  public LauncherMode mode() {
    return LauncherMode.Simple;
  }

  @Override
  public boolean needSwitchDataWhenModeChanged() {
    return false;
  }

  @Override
  public String screenTableName() {
    return "singledesktopscreens_simple";
  }

  /**
   * Discards the requested size and always saves 3 by 4 under this mode's keys.
   */
  @Override
  public void setCurrentModeLayoutSetting(int target_x, int target_y) {
    super.setCurrentModeLayoutSetting(3, 4);
  }
}
