/*
 * Drawer mode keeps its items and screens in the _draw tables and stores its last grid under
 * drawer-specific preference keys. It builds the Oplus drawer loader task and loader results,
 * passing the extra int argument on to the results. Whether newly installed apps go to the
 * workspace depends on a user setting instead of the base default of true.
 */
package com.android.launcher.mode;

import android.content.Context;

import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.R;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.LoaderResults;
import com.android.launcher3.model.LoaderTask;
import com.android.launcher3.model.ModelDelegate;
import com.android.launcher3.model.OplusDrawerLoaderResults;
import com.android.launcher3.model.OplusDrawerLoaderTask;

public class DrawerLauncherMode extends AbsLauncherMode {
  /**
   * These match the literals returned by itemTableName and screenTableName, so a rename must
   * change both places.
   */
  public static final String ITEM_TABLE_NAME_DRAWER = "singledesktopitems_draw";
  public static final String SCREEN_TABLE_NAME_DRAWER = "singledesktopscreens_draw";

  public DrawerLauncherMode(Context context) {
    super(context);
  }

  @Override
  public LoaderResults createLoaderResults(
      LauncherAppState launcherAppState,
      BgDataModel bgDataModel,
      AllAppsList allAppsList,
      int i,
      BgDataModel.Callbacks[] callbacksArr) {
    return new OplusDrawerLoaderResults(launcherAppState, bgDataModel, allAppsList, i,
        callbacksArr);
  }

  @Override
  public LoaderTask createLoadertask(
      LauncherAppState launcherAppState,
      AllAppsList allAppsList,
      BgDataModel bgDataModel,
      ModelDelegate modelDelegate,
      LoaderResults loaderResults) {
    return new OplusDrawerLoaderTask(launcherAppState, allAppsList, bgDataModel,
        modelDelegate, loaderResults);
  }

  @Override
  public String flagOfEmptyDatabaseCreated() {
    return "EMPTY_DRAWER_DATABASE_CREATED";
  }

  @Override
  public String flagOfModeCellX() {
    return "LastDrawModeCellX";
  }

  @Override
  public String flagOfModeCellY() {
    return "LastDrawModeCellY";
  }

  @Override
  public String getLauncherModeForString() {
    return this.mContext.getResources().getString(R.string.launcher_mode_drawer);
  }

  @Override
  public String itemTableName() {
    return "singledesktopitems_draw";
  }

  @Override
  public LauncherMode mode() {
    return LauncherMode.Drawer;
  }

  /**
   * Reads the drawer-mode setting on each call instead of returning the base class's fixed true.
   */
  @Override
  public boolean needAddAppToWorkspace() {
    return LauncherSettingsUtils.isAddAppToWorkSpaceForDrawerMode(
        this.mContext);
  }

  @Override
  public String screenTableName() {
    return "singledesktopscreens_draw";
  }
}
