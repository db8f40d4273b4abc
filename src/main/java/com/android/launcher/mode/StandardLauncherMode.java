/*
 * Standard mode stores items in singledesktopitems and screens in singledesktopscreens, and keeps
 * its last grid under the Standard preference keys. It builds the Oplus standard loader task and
 * loader results. It keeps the base rules for page caps, for adding apps to the workspace and for
 * deciding on a data switch. It is also the mode that Builder and LauncherMode.create fall back
 * to.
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
import com.android.launcher3.model.OplusStandardLoaderResults;
import com.android.launcher3.model.OplusStandardLoaderTask;

public class StandardLauncherMode extends AbsLauncherMode {
  /**
   * Only the screen table has a constant; the item table name exists only as a literal in
   * itemTableName.
   */
  public static final String SCREEN_TABLE_NAME = "singledesktopscreens";

  public StandardLauncherMode(Context context) {
    super(context);
  }

  @Override
  public LoaderResults createLoaderResults(
      LauncherAppState launcherAppState,
      BgDataModel bgDataModel,
      AllAppsList allAppsList,
      int i,
      BgDataModel.Callbacks[] callbacksArr) {
    return new OplusStandardLoaderResults(launcherAppState, bgDataModel, allAppsList,
        i, callbacksArr);
  }

  @Override
  public LoaderTask createLoadertask(
      LauncherAppState launcherAppState,
      AllAppsList allAppsList,
      BgDataModel bgDataModel,
      ModelDelegate modelDelegate,
      LoaderResults loaderResults) {
    return new OplusStandardLoaderTask(launcherAppState, allAppsList, bgDataModel,
        modelDelegate, loaderResults);
  }

  @Override
  public String flagOfEmptyDatabaseCreated() {
    // Unlike the other modes, this flag name carries no mode word.
    return "EMPTY_DATABASE_CREATED";
  }

  @Override
  public String flagOfModeCellX() {
    return "LastStandardModeCellX";
  }

  @Override
  public String flagOfModeCellY() {
    return "LastStandardModeCellY";
  }

  @Override
  public String getLauncherModeForString() {
    return this.mContext.getResources().getString(R.string.launcher_mode_standard);
  }

  @Override
  public String itemTableName() {
    return "singledesktopitems";
  }

  @Override
  public LauncherMode mode() {
    return LauncherMode.Standard;
  }

  @Override
  public String screenTableName() {
    return "singledesktopscreens";
  }
}
