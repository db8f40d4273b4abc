/*
 * Shows the picker in which the user chooses apps for the super power save home screen. onCreate
 * filters and sorts the full app list into an AllAppsStore, wraps it in a list and adapter, and
 * sets up the RecyclerView and search bar. Predicted apps are then fetched on a worker thread,
 * filtered the same way, and handed back on the main thread, where they become the suggestion
 * section before the adapter is attached. SuperPowerModeManager calls onAllAppsLoaded to rebuild
 * the store. Where satellite badges are supported, the activity listens on the EventBus between
 * onCreate and onDestroy and redraws the grid when a badge event arrives.
 */
package com.android.launcher.powersave;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.android.common.config.AnimLogPrinter;
import com.android.common.config.FeatureOption;
import com.android.common.util.DisplayDensityUtils;
import com.android.common.util.ScreenUtils;
import com.android.launcher.model.UpdateSatelliteBadgeEvent;
import com.android.launcher.powersave.model.SuperPowerSaveSelectAppsList;
import com.android.launcher.powersave.search.SuperPowerSaveSearchContainerLayout;
import com.android.launcher.powersave.view.SuperPowerSaveSelectAppRecyclerView;
import com.android.launcher.powersave.view.SuperPowerSaveSelectAppsAdapter;
import com.android.launcher.predictedapps.PredictedAppManager;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.R;
import com.android.launcher3.allapps.AllAppsStore;
import com.android.launcher3.keyboard.FocusedItemDecorator;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.views.BaseDragLayer;
import com.google.common.eventbus.Subscribe;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.quickstep.events.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SuperPowerSaveSelectAppActivity extends BaseActivity implements View.OnClickListener, SuperPowerModeManager.OnModelStateUpdate {
    private static final String TAG = "SuperPowerSaveSelectAppActivity ";
    private AllAppsStore mAllAppsStore = null;
    private SuperPowerSaveSelectAppRecyclerView mEnergySaveRecyclerView;
    private SuperPowerSaveSearchContainerLayout mSuperPowerSaveSearchContainerLayout = null;
    private SuperPowerSaveSelectAppsList mEnergySaveAppsList;
    private SuperPowerSaveSelectAppsAdapter mEnergySaveGridAdapter;
    private SuperPowerSaveAppsManager mSuperPowerSaveAppsManager = null;
    private LauncherAppState mLauncherAppState;
    private SuperPowerModeManager mSuperPowerModeManager = null;

    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context in a fixed-density one before anything is inflated, so the layout
        // and icon sizes do not follow the system display size setting.
        super.attachBaseContext(DisplayDensityUtils.getFixedDensityContext(base));
    }

    @Override
    public BaseDragLayer getDragLayer() {
        return null;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Reads the optional package list from the intent extra "FILTER_PACKAGE_LIST" and runs the
     * full app list through SuperPowerSaveAppsManager.filterApps. An empty or null result gives an
     * empty array. Otherwise the result is copied into an array and sorted by component key, so
     * the grid order stays the same between loads.
     */
    private AppInfo[] filterAllApps(Intent intent) {
        ArrayList filterPackageListForConfig =
                (ArrayList) intent.getSerializableExtra("FILTER_PACKAGE_LIST");

        // Copies the model's app list so that filtering works on a snapshot, not on the live list.
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>(mLauncherAppState.getModel().getBgAllAppsList().data);

        ArrayList<AppInfo> appFilter = mSuperPowerSaveAppsManager.filterApps(this, apps, filterPackageListForConfig);
        AppInfo[] appInfos = new AppInfo[0];
        if (appFilter != null && !appFilter.isEmpty()) {
            appInfos = new AppInfo[appFilter.size()];
            int subLen = appFilter.size();
            for (int i = 0; i < subLen; i++) {
                appInfos[i] = appFilter.get(i);
            }
        }

        Arrays.sort(appInfos, AppInfo.COMPONENT_KEY_COMPARATOR);
        return appInfos;
    }

    /**
     * Runs the prediction query off the main thread. The callback runs on the main thread only
     * after the suggestions have been stored.
     */
    private void getSuggestionApps(Intent intent, Runnable callback) {
        Executors.THREAD_POOL_EXECUTOR.execute(() -> runPredictedAppsSuggestion(intent, callback));
    }

    private void runSuggestionUpdate(ArrayList<AppInfo> suggestionApps, Runnable callback) {
        updateSuggestionData(suggestionApps);
        callback.run();
    }

    /**
     * Runs on the thread pool. It asks for at most 10 predicted apps and applies the same package
     * filter as the full list, so suggestions never show an app the grid would hide. Only the
     * final update is posted to the main executor.
     */
    private void runPredictedAppsSuggestion(Intent intent, Runnable callback) {
        //get filter apps
        ArrayList filterPackageListForConfig =
                (ArrayList) intent.getSerializableExtra("FILTER_PACKAGE_LIST");
        //get predicted apps
        List<AppInfo> predictedApps = PredictedAppManager.getInstance().getPredictedApps(10);

        ArrayList<AppInfo> suggestionApps = mSuperPowerSaveAppsManager.filterApps(this, (ArrayList) predictedApps, filterPackageListForConfig);
        LogUtils.i(TAG, "getSuggestionApps," + "filterApps list = " + suggestionApps);
        Executors.MAIN_EXECUTOR.execute(() -> runSuggestionUpdate(suggestionApps, callback));
    }

    /**
     * Rebuilds the store from the current model. onAllAppsLoaded posts this to the main thread.
     */
    private void runAllAppsLoaded() {
        mAllAppsStore.setApps(filterAllApps(getIntent()), mLauncherAppState.getModel().getBgAllAppsList().getFlags());
    }

    /**
     * Suggestions arrive asynchronously, so the activity may already be closing. In that case the
     * adapter is not attached.
     */
    private void runSetAdapterOnCreate() {
        if (!isFinishing() && !isDestroyed()) {
            if (mEnergySaveRecyclerView != null) {
                mEnergySaveRecyclerView.setAdapter(mEnergySaveGridAdapter);
            }
        }
    }

    private void updateSuggestionData(List<AppInfo> suggestionApps) {
        mEnergySaveAppsList.setSuggestionApps(suggestionApps);
    }

    @Override
    public void onAllAppsLoaded() {
        Executors.MAIN_EXECUTOR.execute(this::runAllAppsLoaded);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters below: the store must be filled before the list is built on it, and
        // the list and adapter must exist before setup() and the suggestion fetch use them.
        super.onCreate(savedInstanceState);
        mLauncherAppState = LauncherAppState.getInstance(this);
        mSuperPowerModeManager = SuperPowerModeManager.getInstance(this);
        mSuperPowerModeManager.setModelStateListener(this);
        if (FeatureOption.isSupportTTSatelliteDevice()) {
            EventBus.getDefault().register(this);
        }
        Intent intent = getIntent();
        // Position of the tap that opened this screen, passed to the adapter. It defaults to 0, 0
        // when the extra is missing.
        int clickX = intent.getIntExtra("CLICK_X", 0);
        int clickY = intent.getIntExtra("CLICK_Y", 0);

        setContentView(R.layout.super_power_save_icon_select_layout, false);

        getWindow().setStatusBarColor(getColor(R.color.launcher_super_power_save_bg_color));
        getWindow().setNavigationBarColor(getColor(R.color.launcher_super_power_save_bg_color));

        //获取 RecyclerView 实例
        mEnergySaveRecyclerView = findViewById(R.id.super_power_save_recycler_view);
        mSuperPowerSaveSearchContainerLayout = findViewById(R.id.super_power_save_search_layout);

        //获取 Adapter 实例(含数据)
        mSuperPowerSaveAppsManager = new SuperPowerSaveAppsManager(this);
        mAllAppsStore = new AllAppsStore();
        mAllAppsStore.setApps(filterAllApps(intent), mLauncherAppState.getModel().getBgAllAppsList().getFlags());

        mDeviceProfile = mLauncherAppState.getInvariantDeviceProfile().getDeviceProfile(this);

        mEnergySaveAppsList = new SuperPowerSaveSelectAppsList(this, mAllAppsStore);
        mEnergySaveGridAdapter = new SuperPowerSaveSelectAppsAdapter(this, mEnergySaveAppsList);
        mEnergySaveGridAdapter.setClickPosition(clickX, clickY);
        mEnergySaveAppsList.setAdapter(mEnergySaveGridAdapter);
        setup();
        // The adapter is attached to the RecyclerView only in the callback, after the suggestion
        // section has been filled, so the grid first appears with its suggestions in place.
        getSuggestionApps(intent, this::runSetAdapterOnCreate);
        removeObserver();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (ScreenUtils.isLargeDisplayDevice()) {
            // On large displays a configuration change rebuilds the selection icon drawn by the
            // icon's switch-state renderer.
            getDeviceProfile().icon().getMSwitchStateRenderer().recreateSelectIcon(this, false);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the listener registered in onCreate, so the manager's callbacks do not reach a
        // destroyed activity. The EventBus is unregistered under the same feature check used when
        // it was registered.
        mSuperPowerModeManager.setModelStateListener(null);
        if (FeatureOption.isSupportTTSatelliteDevice()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Links the app list to the search layout and the RecyclerView, and takes the layout manager
     * from the adapter. Item animations are turned off, and a focus decorator is added for
     * keyboard focus.
     */
    public void setup() {
        mEnergySaveAppsList.updateItemFilter();
        if (mSuperPowerSaveSearchContainerLayout != null) {
            mSuperPowerSaveSearchContainerLayout.setAllApp(mEnergySaveAppsList);
            mSuperPowerSaveSearchContainerLayout.initialize(mEnergySaveRecyclerView);
        }
        mEnergySaveRecyclerView.setApps(mEnergySaveAppsList);

        if (mEnergySaveGridAdapter != null) {
            mEnergySaveRecyclerView.setLayoutManager(mEnergySaveGridAdapter.getLayoutManager());
        }
        mEnergySaveRecyclerView.setHasFixedSize(true);
        mEnergySaveRecyclerView.setItemAnimator(null);
        FocusedItemDecorator focusedItemDecorator = new FocusedItemDecorator(mEnergySaveRecyclerView);
        mEnergySaveRecyclerView.addItemDecoration(focusedItemDecorator);
    }

    /**
     * Posts a full redraw to the main thread so badge changes show up. Inside the Runnable the
     * adapter is checked for null again before use.
     */
    public void refreshSatelliteBadge() {
        if (mEnergySaveGridAdapter != null) {
            Executors.MAIN_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (mEnergySaveGridAdapter != null) {
                        mEnergySaveGridAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Only the event named "updateSuperPowerSaveSelectAppActivitySatelliteBadge" triggers a
     * refresh. A null or any other event name is logged and ignored.
     */
    @Subscribe
    public final void onBusEvent(UpdateSatelliteBadgeEvent event) {
        String updateEvent = event.getUpdateEvent();
        AnimLogPrinter.printLog(" onBusEvent event = ", updateEvent, TAG);
        if (updateEvent != null) {
            if ("updateSuperPowerSaveSelectAppActivitySatelliteBadge".equals(updateEvent)) {
                refreshSatelliteBadge();
            }
        }
    }

    /**
     * Asks the search layout to hide the keyboard only when the adapter reports it as shown.
     */
    public void hideKeyBoard() {
        if (mSuperPowerSaveSearchContainerLayout != null) {
            if (mEnergySaveGridAdapter != null && mEnergySaveGridAdapter.isKeyBoardShow()) {
                mSuperPowerSaveSearchContainerLayout.hideKeyBoard();
            }
        }
    }

}
