/*
 * Runs a settings screen where the user picks a home-screen mode (standard, drawer or simple),
 * adjusts the drawer-only options, and then applies the mode and returns to the home screen.
 * onCreate builds a table of mode info and looks up each preference, detaching the drawer-only
 * ones. chooseLauncherMode then shows or hides the categories, re-attaches those options for
 * drawer mode and labels the Apply button, and onResume reloads switch states from shared
 * preferences through syncStatus. Applying runs as a chain: the Apply button opens a confirmation
 * dialog, then a loading dialog whose show callback starts the switch, and on success two handler
 * delays pass before the home activity starts and this activity finishes. Each toggle writes its
 * new value straight to LauncherSharedPrefs from onPreferenceChange.
 */
package com.android.launcher.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.GenericUtils;
import com.android.common.util.LauncherModeUtil;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.LauncherUtil;
import com.android.common.util.ScreenUtils;
import com.android.launcher.DetachableAlertDialogListener;
import com.android.launcher.breeno.UIRefreshEvent;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.allapps.ActivityAllAppsContainerView;
import com.android.launcher3.allapps.AllAppsLoaderHelper;
import com.android.launcher3.allapps.OplusLauncherAllAppsContainerView;
import com.android.launcher3.allapps.branch.BranchManager;
import com.android.launcher3.allapps.branch.BranchSearchHelper;
import com.android.launcher3.pullup.PullUpOperatorManager;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.poplist.COUIClickSelectMenu;
import com.garberex.appcompat.poplist.PopupListItem;
import com.garberex.appcompat.preference.COUIMenuPreference;
import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.quickstep.events.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The fragment is its own listener for three kinds of input: the Apply button goes to onClick, a
 * tap on a mode card in the introduction preference goes to onModeClickListener, and each toggle
 * or menu goes to onPreferenceChange.
 */
public class LauncherModelFragment extends BaseSettingsFragment implements View.OnClickListener,
        LauncherModelIntroductionPreference.OnModeClickListener, Preference.OnPreferenceChangeListener {

    /**
     * The public keys are the preference keys that initPreference passes to findPreference and
     * that onPreferenceChange switches on.
     */
    public static final String KEY_LAUNCHER_MODE_INTRODUCTION = "key_launcher_mode_introduction";
    public static final String ACTION_DRAWER_MODE_SETTINGS =
            "com.android.launcher.intent.action_DRAWER_MODE_SETTINGS";
    public static final String KEY_ADD_APP_TO_LAUNCHER = "add_app_to_launcher";
    public static final String KEY_DRAWER_DEFAULT_PAGE = "key_drawer_default_page";
    public static final String KEY_DRAWER_COLUMN_SWITCH = "key_drawer_column_switch";
    public static final String KEY_LAUNCHER_IS_SHOW_INDICATED_APP = "launcher_is_show_indicated_app";
    public static final String KEY_DRAWER_APP_GLOBAL_SEARCH = "drawer_app_global_search";
    public static final String KEY_DRAWER_APP_GLOBAL_SEARCH_EXT = "global_search_setting_entrance_preference";
    public static final String KEY_DRAWER_SHOW_APP_NAME = "key_drawer_show_app_name";
    public static final String SHOW_INPUTMETHOD_IN_DRAWER_SWITCH = "show_inputmethod_in_drawer_switch";
    /**
     * Written as true in shared preferences each time the user flips the personalize-search
     * switch, whichever direction it goes.
     */
    public static final String KEY_ENABLE_BRANCH_OPT_BY_USER = "key_enable_branch_opt_by_user";
    public static final String KEY_DRAWER_MODE_SETTINGS = "key_drawer_mode_settings";
    private static final String TAG = "LauncherModelFragment";
    private static final String KEY_LAUNCHER_MODE_SIMPLE = "key_launcher_mode_simple";
    private static final String KEY_LAUNCHER_MODE_STANDARD = "key_launcher_mode_standard";
    private static final String KEY_LAUNCHER_MODE_DRAWER = "key_launcher_mode_drawer";
    private static final String KEY_CATEGORY_LAUNCHER_MODE_SELECTOR = "category_launcher_mode_selector";
    private static final String KEY_CATEGORY_LAUNCHER_STANDARD_MODE_SELECTOR =
            "category_launcher_mode_standard_selector";

    /**
     * Delay in milliseconds between the loading dialog's dismissal and the start of the home
     * activity.
     */
    private static final int DIALOG_ANIMATION_DURATION = 200;
    /**
     * Delay in milliseconds between a successful switch and the loading dialog's dismissal.
     * Together with the dismiss delay, the home screen opens about 1200 ms after success.
     */
    private static final int FINISH_ACTIVITY_DELAY_TIME = 1000;
    private COUIPreferenceCategory mLauncherModeCategory;
    private COUIPreferenceCategory mLauncherModeStandardCategory;
    private COUIMenuPreference mDrawerColumnSwitchPreference;
    private COUISwitchPreference mShowLauncherIndicated;
    private COUISwitchPreference mDrawerAppGlobalSearch;
    private COUISwitchPreference mExpDrawerGlobalSearch;
    private COUISwitchPreference mShowAppNameSwitchPreference;
    /**
     * Default-page label that was last shown. syncStatus compares the stored page against it to
     * decide whether an open select menu is out of date.
     */
    private String mLastDefaultPageValue = "";
    private LauncherModelIntroductionPreference mIntroductionPreference;
    private Button mBtnApply;
    /**
     * Keyed by mode-selector key. It is filled once in onCreate and searched by mode value in
     * getLauncherModeInfo.
     */
    private HashMap<String, LauncherModeInfo> mLauncherModeData = new HashMap<>();
    /**
     * Confirmation dialog, built on the first Apply click that needs it and reused for later ones.
     */
    private AlertDialog mAlertDialog;
    private DetachableAlertDialogListener mDetachableAlertDialogListener;
    /**
     * Non-null only while a loading dialog exists. Both dismiss paths set it back to null, so the
     * next apply builds a fresh one.
     */
    private AlertDialog mLoadingDialog;
    /**
     * Mode last picked on screen, after chooseLauncherMode maps unsupported modes to Standard.
     * startSwitchModeTask applies this value.
     */
    private LauncherMode mCurrentChooseMode;
    /**
     * Bound to the looper of the thread that constructs the fragment. Both apply delays post here,
     * and onDestroy clears it.
     */
    private Handler mHandler = new Handler();
    /**
     * Set by the confirmation dialog's buttons and read once, then reset, by that dialog's dismiss
     * listener.
     */
    private boolean mIsApply = false;
    /**
     * True when the picked mode differs from the active one, so Apply asks for confirmation
     * instead of just returning home.
     */
    private boolean mIsShowDialog = false;
    private COUISwitchPreference mInputMethodSwitch;
    private COUISwitchPreference mPersonalizeSearchSwitch;
    private COUISwitchPreference mAddSearchNotificationSwitch;
    private COUISwitchPreference mAddAppPreference;
    private COUIMenuPreference mDefaultPagePreference;
    /**
     * Stays null unless pull-up is supported. Each use checks for null first.
     */
    private COUISwitchPreference mPullUpCategory = null;
    private boolean mShowNameValue = true;
    /**
     * Holds the dynamic preferences. It is created in initPreference and then driven through
     * resume, stop and destroy, with each call wrapped in try/catch so that a failure is only
     * logged.
     */
    private LauncherSettingsDynamicController mDynamicController = null;

    /**
     * Hands view-model factories no creation extras at all.
     */
    @Nullable
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    /**
     * Takes the hosting activity's title. If the fragment is detached, getActivity returns null
     * and this call throws.
     */
    @Override
    public String getTitle() {
        return getActivity().getTitle().toString();
    }

    /**
     * Called by the event bus this fragment registers with in onCreate. It re-selects the active
     * mode, which drops any unapplied choice and refreshes the Apply button.
     */
    public final void onBusEvent(final UIRefreshEvent event) {
        chooseLauncherMode(LauncherModeManager.getInstance().getCurLauncherMode());
    }

    /**
     * Only the Apply button is handled. When the launcher is locked, a toast is shown and nothing
     * else happens. When the picked mode equals the active one, no switch is needed, so the
     * activity just starts home and finishes.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        if (view.getId() == R.id.btn_apply) {
            if (LauncherSettingsUtils.checkLauncherLockedAndToast(getActivity())) {
                return;
            }
            if (mIsShowDialog) {
                showAlertDialog();
            } else {
                startLauncherActivity(getActivity());
            }
        }
    }

    /**
     * The theme overlay and the dark style are set before super.onCreate. In a
     * PreferenceFragmentCompat, super.onCreate calls onCreatePreferences to inflate the hierarchy,
     * so initPreference has to come after it for findPreference to find the entries. The mode
     * table is built here so that startSwitchModeTask can look modes up later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        COUIThemeOverlay.d().a(getActivity());
        getActivity().setTheme(R.style.DarkForceStyle);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        LogUtils.d(TAG, "onCreate: this=" + this);

        initLauncherModeInfo(getContext());
        initPreference();

        mShowNameValue =
                LauncherSettingsUtils.isShowAppNameIndrawerMode(getContext());
    }

    /**
     * Undoes what onCreate and the apply flow set up. Home and menu key handling is re-enabled
     * because showLoadingDialog turned it off, dialogs are released, and the bus registration is
     * removed. Pending delayed runnables are cancelled, so no dismissal or home start runs after
     * destruction. The nulled fields make later callbacks fall into the null checks in
     * chooseLauncherMode and showBtn.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: this=" + this);
        GenericUtils.enableWindowHomeMenuKey(getActivity(), true);
        clearAlertDialogOnDetch();
        dismissLoadingDialog();
        EventBus.getDefault().unregister(this);
        if (mIntroductionPreference != null) {
            mIntroductionPreference.destroy();
        }
        mHandler.removeCallbacksAndMessages(null);
        mBtnApply = null;
        mIntroductionPreference = null;
        mLauncherModeCategory = null;
        super.onDestroy();

        try {
            mDynamicController.onDestroyPreference();
        } catch (Exception e){
            LogUtils.e(TAG, "onDestroy: exception: ${it.message}");
        }
    }

    /**
     * Tapping a mode card only previews that mode and updates the button. Nothing is applied until
     * Apply is confirmed.
     */
    @Override
    public boolean onModeClickListener(LauncherMode mode) {
        chooseLauncherMode(mode);
        return true;
    }

    /**
     * Before the screen goes away, the running launcher's all-apps view is asked to refresh how it
     * shows app names, which picks up a change made here to the show-name switch.
     */
    @Override
    public void onPause() {
        refreshAllAppsViewItem();
        super.onPause();
    }

    /**
     * Mode restrictions go first because they may force a mode. The dynamic preferences resume
     * next. syncStatus runs last and reloads switch states from storage, so changes made elsewhere
     * while this screen was paused show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        updatePreferenceStatus();

        try {
            if (mDynamicController != null){
                mDynamicController.onResumePreference();
            }
        } catch (Exception e){
            LogUtils.e(TAG, "onResume: exception: ${it.message}");
        }

        syncStatus();
    }

    /**
     * The branch layout, used on RLM devices, carries the extra search switches that
     * initPreference looks up only in that case.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        if (FeatureOption.isRLMDevice) {
            addPreferencesFromResource(R.xml.launcher_mode_settings_branch);
        } else {
            addPreferencesFromResource(R.xml.launcher_mode_settings);
        }
        if (PullUpOperatorManager.getInstance().isSupportPullUp()) {
            mPullUpCategory = PullUpOperatorManager.getInstance().initPullUpCategoryView(getPreferenceScreen());
        }
    }

    /**
     * Lets the dynamic preferences stop their work. A failure is logged and does not stop the
     * lifecycle.
     */
    @Override
    public void onStop() {
        super.onStop();

        try{
            if (mDynamicController != null) {
                mDynamicController.onStopPreference();
            }
        }catch (Exception e){
            LogUtils.e(TAG, "onStop: exception: ${it.message}");
        }
    }

    /**
     * The Apply button exists only once the view exists, so the first chooseLauncherMode call
     * happens here rather than in onCreate. It sets the button's label and shows or hides it for
     * the active mode.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBtnApply = view.findViewById(R.id.btn_apply);
        mBtnApply.setOnClickListener(this);

        setBtnApplyWidth();

        LauncherMode launcherMode = LauncherModeManager.getInstance().getCurLauncherMode();
        chooseLauncherMode(launcherMode);
        LogUtils.d(TAG, "launcherMode = " + launcherMode + ", size = " + mLauncherModeData.size());
    }

    /**
     * Runs before a preference stores its new value, so for switches isChecked() still holds the
     * old state and the stored value is its negation. Returning false, either when the launcher is
     * locked or for an unknown key, rejects the change and the widget keeps its old state.
     * Returning true lets the preference take the new value.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (LauncherSettingsUtils.checkLauncherLockedAndToast(getContext())) {
            return false;
        }
        if (preference == null) {
            return false;
        }
        String key = preference.getKey();
        switch (key) {
            // For example, a switch that was unchecked before the tap stores true.
            case KEY_ADD_APP_TO_LAUNCHER:
                changeStatus("is_add_app_to_workspace_for_drawer_mode", !mAddAppPreference.isChecked());
                return true;
            case KEY_DRAWER_DEFAULT_PAGE:
                changeDefaultPage(newValue.toString());
                return true;
            // Integer.parseInt throws NumberFormatException on a non-numeric value, but
            // initDrawerLayoutPreference only builds "4" and "5". The count is saved as
            // drawer_layout_columns, and the introduction animation is updated to match it.
            case KEY_DRAWER_COLUMN_SWITCH:
                mDrawerColumnSwitchPreference.g(newValue.toString());
                int columnNum = Integer.parseInt(newValue.toString());
                mDrawerColumnSwitchPreference.setAssignment(getColumnString(columnNum));
                LauncherSharedPrefs.putInt(getContext(), "drawer_layout_columns",
                        columnNum);
                mIntroductionPreference.changeDrawerModeAnimationWithColumns(columnNum);
                return true;
            case KEY_LAUNCHER_IS_SHOW_INDICATED_APP:
                // isShowIndicate holds the old state. When it was on, this tap turns it off, so
                // the cached predicted apps are cleared.
                boolean isShowIndicate = mShowLauncherIndicated.isChecked();
                changeStatus("is_show_indicated_app_for_drawer_mode", !isShowIndicate);
                if (isShowIndicate) {
                    AllAppsLoaderHelper.getInstance().clearLastPredictedApps();
                }
                return true;
            case KEY_DRAWER_APP_GLOBAL_SEARCH:
                changeStatus("is_drawer_app_global_search", !mDrawerAppGlobalSearch.isChecked());
                return true;
            case KEY_DRAWER_SHOW_APP_NAME:
                changeStatus("is_show_app_name_for_drawer_mode", !mShowAppNameSwitchPreference.isChecked());
                return true;
            case "key_show_global_search_in_drawer":
                // The null check covers devices that are not RLM, where this switch is never
                // looked up. The switch is flipped here directly, and its state is stored as 1 for
                // on or 0 for off.
                if (mExpDrawerGlobalSearch != null) {
                    boolean isOpen = !mExpDrawerGlobalSearch.isChecked();
                    mExpDrawerGlobalSearch.setChecked(isOpen);
                    BranchSearchHelper.setBranchSearchValue(getContext(), isOpen ? 1 : 0);
                }
                return true;
            case "key_branch_personalize_search":
                // isChecked holds the old state, and any tap records that the user changed this
                // option. Turning it off disables search, clears the re-entry flag and saves the
                // page status. Turning it on clears both red-dot and declaration flags and the
                // switch's red dot, then sets the re-entry flag.
                boolean isChecked = mPersonalizeSearchSwitch.isChecked();
                BranchManager.INSTANCE.enableSearch(getContext(), !isChecked);
                changeStatus(KEY_ENABLE_BRANCH_OPT_BY_USER, true);
                if (isChecked) {
                    BranchManager.INSTANCE.setReIntoDrawer(false);
                    BranchManager.INSTANCE.refreshSaveUserPageStatus(true);
                } else {
                    changeStatus("key_is_ota_or_user_close_need_show_red_dot", false);
                    changeStatus("key_is_ota_and_user_close_need_show_declare", false);
                    mPersonalizeSearchSwitch.setHasRedDot(false);
                    BranchManager.INSTANCE.setReIntoDrawer(true);
                }
                return true;
            case "key_show_inputmethod_in_drawer":
                changeStatus(SHOW_INPUTMETHOD_IN_DRAWER_SWITCH, !mInputMethodSwitch.isChecked());
                return true;
            case "key_add_search_notification":
                // Stores the new state and, only while in drawer mode, also passes it to
                // BranchManager. requireNonNull throws if the fragment has no context.
                if (mAddSearchNotificationSwitch != null) {
                    changeStatus("key_enable_branch_search_notification", !mAddSearchNotificationSwitch.isChecked());
                    if (LauncherModeManager.getInstance().isInDrawerMode()) {
                        BranchManager.INSTANCE.enableSearchNotification(
                                Objects.requireNonNull(getContext()), !mAddSearchNotificationSwitch.isChecked());
                    }
                }
                return true;
            default:
                break;
            }
        return false;
    }

    /**
     * Builds the column menu for 4 and 5 columns. The index i - 4 maps 4 to slot 0 and 5 to slot
     * 1. Values are digit strings that onPreferenceChange parses back to ints, and labels come
     * from getColumnString.
     */
    private void initDrawerLayoutPreference() {
        ArrayList<PopupListItem> itemList = new ArrayList<>();
        String[] entries = new String[2];
        String[] values = new String[2];
        for (int i = 4; i <= 5; i++) {
            entries[i - 4] = getColumnString(i);
            values[i - 4] = String.valueOf(i);
            PopupListItem.Builder builder = new PopupListItem.Builder();
            builder.b();
            builder.l = getColumnString(i);
            itemList.add(builder.a());
        }
        mDrawerColumnSwitchPreference.d(entries);
        mDrawerColumnSwitchPreference.e(values);
        mDrawerColumnSwitchPreference.f(itemList);
    }

    /**
     * Single helper for boolean writes. syncStatus reads the same keys back, each with its own
     * default.
     */
    private void changeStatus(String key, boolean status) {
        LauncherSharedPrefs.putBoolean(getContext(), key, status);
    }

    /**
     * Any count other than 4 yields the five-column label; for example, 6 gives the "five" string.
     */
    private String getColumnString(int columns) {
        String columnStr;
        if (columns == 4) {
            columnStr = getString(R.string.drawer_columns_four);
        } else {
            columnStr = getString(R.string.drawer_columns_five);
        }
        return columnStr;
    }

    /**
     * Both arrays hold the same localized labels. As a result, the value that reaches
     * onPreferenceChange is the label text itself, which changeDefaultPage and syncStatus compare
     * against getString results.
     */
    private void initDrawerLayoutDefaultPagePreference() {
        ArrayList<PopupListItem> itemList = new ArrayList<>();

        String allText = getString(R.string.floating_tab_all);
        String categoryText = getString(R.string.floating_tab_category);
        String[] entries = {
                allText,categoryText
        };
        String[] values = {
                allText,categoryText
        };

        PopupListItem.Builder builder = new PopupListItem.Builder();
        builder.b();
        builder.l = allText;
        itemList.add(builder.a());

        builder.b();
        builder.l = categoryText;
        itemList.add(builder.a());

        mDefaultPagePreference.d(values);
        mDefaultPagePreference.e(entries);
        mDefaultPagePreference.f(itemList);
    }

    /**
     * A repeat of the label already shown is ignored. The category label maps to the stored code 2
     * and anything else maps to 0; for example, picking "category" while "all" is shown stores 2.
     * If a launcher activity exists with the matching apps-view type, it is switched to that page
     * at once.
     */
    private void changeDefaultPage(String valueStr) {
        if(mDefaultPagePreference == null){
            return;
        }
        // getAssignment can be null before the first assignment. Treating that as an empty string
        // means the first real choice is never skipped.
        String lastDefaultPage = mDefaultPagePreference.getAssignment() != null ?
                mDefaultPagePreference.getAssignment().toString() : "";
        if (lastDefaultPage.equals(valueStr)) {
            return;
        }
        mDefaultPagePreference.g(valueStr);
        mDefaultPagePreference.setAssignment(valueStr);
        mLastDefaultPageValue = valueStr;
        int value = 0;
        if(getString(R.string.floating_tab_category).equals(valueStr)){
            value = 2;
        }
        LauncherSettingsUtils.setDrawerDefaultPageView(getContext(),value);
        // The launcher activity may not be created, so the page change is only pushed when it and
        // its apps view exist.
        Launcher activity = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (activity != null && activity.getAppsView() != null
                && activity.getAppsView() instanceof OplusLauncherAllAppsContainerView) {
            activity.getAppsView().changeToMainPageWhenSupportCategory(value);
        }
    }

    /**
     * Standard is always registered, while Drawer and Simple are registered only when their
     * feature flags allow. Saved cell counts read 0 when nothing has been stored. Simple has no
     * saved counts and sets checkCellWhenApply to false.
     */
    private void initLauncherModeInfo(Context context) {
        SharedPreferences prefs = LauncherSharedPrefs.getLauncherPrefs(context.getApplicationContext());
        String key;
        LauncherModeInfo info;

        key = KEY_LAUNCHER_MODE_STANDARD;
        info = new LauncherModeInfo();
        info.key = key;
        info.mode = LauncherMode.Standard;
        info.desResId = R.string.standard_mode_tips;
        info.preview1ResId = R.drawable.preview_standard_mode_start;
        info.preview2ResId = R.drawable.preview_standard_mode_end;
        info.checkCellWhenApply = true;
        info.savedCellCountX = prefs.getInt("LastStandardModeCellX", 0);
        info.savedCellCountY = prefs.getInt("LastStandardModeCellY", 0);
        mLauncherModeData.put(key, info);

        if (FeatureOption.INSTANCE.isSupportDrawerModeLauncher()) {
            key = KEY_LAUNCHER_MODE_DRAWER;
            info = new LauncherModeInfo();
            info.key = key;
            info.mode = LauncherMode.Drawer;
            info.desResId = R.string.drawer_mode_tips;
            info.preview1ResId = R.drawable.preview_drawer_mode_start;
            info.preview2ResId = R.drawable.preview_drawer_mode_end;
            info.checkCellWhenApply = true;
            info.savedCellCountX = prefs.getInt("LastDrawModeCellX", 0);
            info.savedCellCountY = prefs.getInt("LastDrawModeCellY", 0);
            mLauncherModeData.put(key, info);
        }

        if (FeatureOption.isSupportSimpleModeLauncher()) {
            key = KEY_LAUNCHER_MODE_SIMPLE;
            info = new LauncherModeInfo();
            info.key = key;
            info.mode = LauncherMode.Simple;
            info.desResId = R.string.simple_mode_tips_short;
            info.preview1ResId = R.drawable.preview_simple_mode_start;
            info.preview2ResId = R.drawable.preview_simple_mode_end;
            info.checkCellWhenApply = false;
            mLauncherModeData.put(key, info);
        }

    }

    /**
     * Looks up each preference once and keeps it in a field, then removes the drawer-only ones
     * from the mode category. chooseLauncherMode adds them back for drawer mode, so while detached
     * these fields are what the fragment reaches them by. Most lookups are not null-checked, so a
     * missing key in the loaded layout throws a NullPointerException; only the default-page
     * preference is optional.
     */
    private void initPreference() {

        try{
            // The anonymous subclass only supplies the action string. If construction or creation
            // fails, the error is logged and setup goes on.
            mDynamicController = new LauncherSettingsDynamicController(this.getContext(),null) {

                @Override
                public String getAction() {
                    return "com.android.launcher.ACTION_LAUNCHER_MODE_SETTINGS_PAGE";
                }
            };
            mDynamicController.onCreatePreference(getPreferenceScreen());
        }catch (Exception e){
            LogUtils.e(TAG,"initPreferences error = ${it.message}");
        }

        mLauncherModeCategory = (COUIPreferenceCategory) findPreference(KEY_CATEGORY_LAUNCHER_MODE_SELECTOR);
        mLauncherModeStandardCategory = (COUIPreferenceCategory) findPreference(
                KEY_CATEGORY_LAUNCHER_STANDARD_MODE_SELECTOR);
        mIntroductionPreference = findPreference(KEY_LAUNCHER_MODE_INTRODUCTION);
        // The use_lottie_cache intent extra, false by default, is forwarded to the introduction
        // preference.
        if (getActivity() != null && getActivity().getIntent() != null) {
            mIntroductionPreference.setNeedCacheLottieComposition(getActivity().getIntent().getBooleanExtra(
                    "use_lottie_cache", false));
        }

        mAddAppPreference = findPreference(KEY_ADD_APP_TO_LAUNCHER);
        mShowLauncherIndicated = findPreference(KEY_LAUNCHER_IS_SHOW_INDICATED_APP);
        mLauncherModeCategory.removePreference(mShowLauncherIndicated);
        mLauncherModeCategory.removePreference(mAddAppPreference);
        mAddAppPreference.setOnPreferenceChangeListener(this);
        mShowLauncherIndicated.setOnPreferenceChangeListener(this);

        mDrawerColumnSwitchPreference = findPreference(KEY_DRAWER_COLUMN_SWITCH);
        mLauncherModeCategory.removePreference(mDrawerColumnSwitchPreference);
        // The listener and menu are set up only when column switching is supported. Otherwise the
        // preference stays detached and is never added back.
        if (FeatureOption.isDrawerSupportColumnSwitch()) {
            initDrawerLayoutPreference();
            mDrawerColumnSwitchPreference.setOnPreferenceChangeListener(this);
        }
        mDefaultPagePreference = findPreference(KEY_DRAWER_DEFAULT_PAGE);
        if (mDefaultPagePreference != null) {
            mLauncherModeCategory.removePreference(mDefaultPagePreference);
            // Under profile-managed provisioning, the default-page option is neither set up nor
            // shown. chooseLauncherMode and syncStatus repeat the same check.
            if (!ProvisionManager.getInstance().isProfileManage()) {
                initDrawerLayoutDefaultPagePreference();
                mDefaultPagePreference.setOnPreferenceChangeListener(this);
            }
        }

        mDrawerAppGlobalSearch = findPreference(KEY_DRAWER_APP_GLOBAL_SEARCH);
        mLauncherModeCategory.removePreference(mDrawerAppGlobalSearch);
        mDrawerAppGlobalSearch.setOnPreferenceChangeListener(this);
        // The drawer global-search switch is visible only when both the feature and the metadata
        // flag are true.
        if (FeatureOption.isDrawerSupportGlobalSearch() && FeatureOption.sGlobalSearchMateData) {
            mDrawerAppGlobalSearch.setVisible(true);
        } else {
            mDrawerAppGlobalSearch.setVisible(false);
        }

        // The personalize switch shows when either drawer search or global search is supported.
        // The notification switch also needs notifications enabled, and the global switch needs
        // global search. Titles and the policy span are set only when personalize is supported.
        if (FeatureOption.isRLMDevice) {
            boolean supportDrawerSearch = BranchManager.INSTANCE.supportDrawerSearch();
            boolean supportGlobalSearchMessageNotification = BranchManager.INSTANCE.supportGlobalSearch();
            boolean supportPersonalize = supportDrawerSearch || supportGlobalSearchMessageNotification;
            mInputMethodSwitch = findPreference("key_show_inputmethod_in_drawer");
            mInputMethodSwitch.setOnPreferenceChangeListener(this);

            mPersonalizeSearchSwitch = findPreference("key_branch_personalize_search");
            mPersonalizeSearchSwitch.setOnPreferenceChangeListener(this);
            mPersonalizeSearchSwitch.setVisible(supportPersonalize);

            mAddSearchNotificationSwitch = findPreference("key_add_search_notification");
            mAddSearchNotificationSwitch.setOnPreferenceChangeListener(this);
            mAddSearchNotificationSwitch.setVisible(supportPersonalize &&
                    BranchManager.INSTANCE.searchNotificationEnable());

            mExpDrawerGlobalSearch = findPreference("key_show_global_search_in_drawer");
            mExpDrawerGlobalSearch.setOnPreferenceChangeListener(this);
            mExpDrawerGlobalSearch.setVisible(supportGlobalSearchMessageNotification);

            if (supportPersonalize) {
                mAddSearchNotificationSwitch.setTitle(getString(BranchManager.INSTANCE.getResourceId(7)));
                mPersonalizeSearchSwitch.setTitle(getString(BranchManager.INSTANCE.getResourceId(4)));
                BranchManager.INSTANCE.initPolicySpanForPersonalizeSearchSwitch(
                        getContext(), mPersonalizeSearchSwitch);
            }

            mLauncherModeCategory.removePreference(mPersonalizeSearchSwitch);
            mLauncherModeCategory.removePreference(mInputMethodSwitch);
            mLauncherModeCategory.removePreference(mAddSearchNotificationSwitch);
            mLauncherModeCategory.removePreference(mExpDrawerGlobalSearch);
        }

        mIntroductionPreference.setmModeClickListener(this);

        mShowAppNameSwitchPreference = findPreference(KEY_DRAWER_SHOW_APP_NAME);
        mLauncherModeCategory.removePreference(mShowAppNameSwitchPreference);
        mShowAppNameSwitchPreference.setOnPreferenceChangeListener(this);
    }

    /**
     * Reads each stored state with a default. For example, indicated apps and show-name default to
     * true, the input-method switch to false, and columns to 4. Called on each resume.
     */
    private void syncStatus() {
        mAddAppPreference.setChecked(LauncherSharedPrefs.getBoolean(getContext(),
                "is_add_app_to_workspace_for_drawer_mode",
                LauncherModeManager.isDefaultAddNewAppsToWorkspaceInDrawerMode()));

        mDrawerAppGlobalSearch.setChecked(LauncherSharedPrefs.getBoolean(getContext(),
                "is_drawer_app_global_search",
                LauncherModeManager.isGlobalSearchInDrawerModeSwitchOn()));

        mShowLauncherIndicated.setChecked(LauncherSharedPrefs.getBoolean(getContext(),
                "is_show_indicated_app_for_drawer_mode", true));
        if (FeatureOption.isRLMDevice) {
            mInputMethodSwitch.setChecked(LauncherSharedPrefs.getBoolean(getContext(),
                    SHOW_INPUTMETHOD_IN_DRAWER_SWITCH, false));
            mPersonalizeSearchSwitch.setChecked(BranchManager.INSTANCE.getPersonalizeSearchSetting());
            if (mAddSearchNotificationSwitch != null) {
                mAddSearchNotificationSwitch.setChecked(LauncherSharedPrefs.getBoolean(getContext(),
                        "key_enable_branch_search_notification", true));
            }
            // A stored value of 1 means on, and any other value means off.
            mExpDrawerGlobalSearch.setChecked(BranchSearchHelper.getBranchSearchValue(getContext()) == 1);
            if (mPullUpCategory != null) {
                // Pull-up is synced only on RLM devices. With FeatureOption.isExp it reads the
                // operator switch, where 1 means on. Otherwise it reads is_pull_up_gsearch, which
                // defaults to true.
                if (FeatureOption.isExp) {
                    mPullUpCategory.setChecked(PullUpOperatorManager.getInstance().getPullUpSwitch(getContext()) == 1);
                } else {
                    mPullUpCategory.setChecked(LauncherSharedPrefs.getBoolean(
                        getContext(), "is_pull_up_gsearch", true));
                }
            }
        }
        if (FeatureOption.isDrawerSupportColumnSwitch()) {
            int columns = LauncherSharedPrefs.getInt(getContext(),
                    "drawer_layout_columns", 4);
            mDrawerColumnSwitchPreference.g(String.valueOf(columns));
            mDrawerColumnSwitchPreference.setAssignment(getColumnString(columns));
            mIntroductionPreference.changeDrawerModeAnimationWithColumns(columns);
        }
        // A stored code of 2 shows the category label, and anything else shows "all". When that
        // label differs from mLastDefaultPageValue, which changeDefaultPage also sets, the select
        // menu held by the preference is dismissed if present. For example, the code was changed
        // to 2 elsewhere while "all" was last shown.
        if (mDefaultPagePreference != null && ! ProvisionManager.getInstance().isProfileManage()) {
             String defaultPageValue = getString(R.string.floating_tab_all);
             if(LauncherSettingsUtils.getDrawerDefaultPageView(getContext()) == 2){
                 defaultPageValue = getString(R.string.floating_tab_category);
             }
            mDefaultPagePreference.setDefaultValue(defaultPageValue);
            mDefaultPagePreference.g(defaultPageValue);
            mDefaultPagePreference.setAssignment(defaultPageValue);
            if (!defaultPageValue.equals(mLastDefaultPageValue)) {
                COUIClickSelectMenu popupList = mDefaultPagePreference.i;
                if (popupList != null) {
                    popupList.a.dismiss();
                }
            }
            mLastDefaultPageValue = defaultPageValue;
        }

        mShowAppNameSwitchPreference.setChecked(
                LauncherSharedPrefs.getBoolean(getContext(),
                        "is_show_app_name_for_drawer_mode", true));
    }

    /**
     * Device customization can lock one mode. If drawer mode is disabled, Standard is forced; if
     * standard mode is disabled, Drawer is forced. In either case the introduction preference is
     * disabled so no other mode can be picked, and the drawer check wins when both are set. The
     * category null check skips this after onDestroy.
     */
    private void updatePreferenceStatus() {
        if (AppFeatureUtils.INSTANCE.isCustomizeDrawerModeDisable()) {
            if (mLauncherModeCategory != null) {
                LogUtils.i(TAG, "isCustomizeDrawerModeDisable updatePreferenceStatus");
                chooseLauncherMode(LauncherMode.Standard);
                mIntroductionPreference.setEnabled(false);
            }
        } else if (AppFeatureUtils.INSTANCE.isCustomizeStandardModeDisable()) {
            if (mLauncherModeCategory != null) {
                LogUtils.i(TAG, "isCustomizeStandardModeDisable updatePreferenceStatus");
                chooseLauncherMode(LauncherMode.Drawer);
                mIntroductionPreference.setEnabled(false);
            }
        } else {
            mIntroductionPreference.setEnabled(true);
        }
    }

    /**
     * Unsupported Drawer or Simple is mapped to Standard. For example, Drawer on a device without
     * drawer support becomes Standard, which then equals an active Standard, so the button reads
     * Applied and is hidden. Comparing against the active mode sets mIsShowDialog and the button's
     * label and visibility.
     */
    private void chooseLauncherMode(LauncherMode mode) {
        mode = mode == LauncherMode.Drawer && !FeatureOption.INSTANCE.isSupportDrawerModeLauncher() ?
                LauncherMode.Standard : mode;
        mode = mode == LauncherMode.Simple && !FeatureOption.isSupportSimpleModeLauncher() ?
                LauncherMode.Standard : mode;
        LauncherMode curLaunchMode = LauncherModeManager.getInstance().getCurLauncherMode();
        if (curLaunchMode == mode) {
            mIsShowDialog = false;
            if (mBtnApply != null) {
                mBtnApply.setText(R.string.applied);
                showBtn(false);
            }
        } else {
            mIsShowDialog = true;
            if (mBtnApply != null) {
                mBtnApply.setText(R.string.apply);
                showBtn(true);
            }
        }
        mCurrentChooseMode = mode;

        if (mIntroductionPreference != null) {
            mIntroductionPreference.setData(mCurrentChooseMode);
        }

        // Standard shows the standard category, hides and empties the drawer category, and shows
        // pull-up. Drawer does the reverse and adds options per feature flag; androidx
        // PreferenceGroup ignores adding a preference it already holds, so repeated calls do not
        // duplicate. Any other mode, such as Simple, detaches the options and hides pull-up,
        // leaving both categories' visibility as it was.
        switch (mode) {
            case Standard:
                if (mLauncherModeStandardCategory != null) {
                    mLauncherModeStandardCategory.setVisible(true);
                }
                if (mLauncherModeCategory != null) {
                    mLauncherModeCategory.setVisible(false);
                    mLauncherModeCategory.removePreference(mShowLauncherIndicated);
                    mLauncherModeCategory.removePreference(mAddAppPreference);
                    mLauncherModeCategory.removePreference(mDrawerColumnSwitchPreference);
                    if (mDefaultPagePreference != null) {
                        mLauncherModeCategory.removePreference(mDefaultPagePreference);
                    }
                    mLauncherModeCategory.removePreference(mDrawerAppGlobalSearch);
                    mLauncherModeCategory.removePreference(mShowAppNameSwitchPreference);
                    if (FeatureOption.isRLMDevice) {
                        mLauncherModeCategory.removePreference(mPersonalizeSearchSwitch);
                        mLauncherModeCategory.removePreference(mInputMethodSwitch);
                        mLauncherModeCategory.removePreference(mAddSearchNotificationSwitch);
                        mLauncherModeCategory.removePreference(mExpDrawerGlobalSearch);
                    }
                }
                if (mPullUpCategory != null) {
                    mPullUpCategory.setVisible(true);
                }
                break;
            case Drawer:
                if (mLauncherModeStandardCategory != null) {
                    mLauncherModeStandardCategory.setVisible(false);
                }
                if (mLauncherModeCategory != null) {
                    mLauncherModeCategory.setVisible(true);
                    mLauncherModeCategory.addPreference(mShowLauncherIndicated);
                    mLauncherModeCategory.addPreference(mAddAppPreference);
                    if (mDefaultPagePreference != null && !ProvisionManager.getInstance().isProfileManage()) {
                        mLauncherModeCategory.addPreference(mDefaultPagePreference);
                    }
                    if (FeatureOption.isDrawerSupportColumnSwitch()) {
                        mLauncherModeCategory.addPreference(mDrawerColumnSwitchPreference);
                    }
                    mLauncherModeCategory.addPreference(mDrawerAppGlobalSearch);

                    if (FeatureOption.isRLMDevice) {
                        boolean supportDrawerSearch = BranchManager.INSTANCE.supportDrawerSearch();
                        boolean supportGlobalSearchMessageNotification = BranchManager.INSTANCE.supportGlobalSearch();
                        boolean supportPersonalize = supportDrawerSearch || supportGlobalSearchMessageNotification;
                        if (supportPersonalize) {
                            mLauncherModeCategory.addPreference(mPersonalizeSearchSwitch);
                            if (BranchManager.INSTANCE.searchNotificationEnable()) {
                                mLauncherModeCategory.addPreference(mAddSearchNotificationSwitch);
                            }
                        }
                        if (supportGlobalSearchMessageNotification) {
                            mLauncherModeCategory.addPreference(mExpDrawerGlobalSearch);
                        }
                        // The input-method switch is added only when the channel check is false,
                        // global search is unsupported and FeatureOption.isExp is true.
                        if (!BranchManager.INSTANCE.isVodafoneChannel() &&
                                !supportGlobalSearchMessageNotification && FeatureOption.isExp) {
                            mLauncherModeCategory.addPreference(mInputMethodSwitch);
                        }
                    }

                    mLauncherModeCategory.addPreference(mShowAppNameSwitchPreference);
                }
                if (mPullUpCategory != null) {
                    mPullUpCategory.setVisible(false);
                }
                break;
            default:
                LogUtils.i(TAG, "undefined mode! " + mode);
                if (mLauncherModeCategory != null) {
                    mLauncherModeCategory.removePreference(mShowLauncherIndicated);
                    mLauncherModeCategory.removePreference(mAddAppPreference);
                    mLauncherModeCategory.removePreference(mDrawerColumnSwitchPreference);
                    if (mDefaultPagePreference != null) {
                        mLauncherModeCategory.removePreference(mDefaultPagePreference);
                    }
                    mLauncherModeCategory.removePreference(mDrawerAppGlobalSearch);
                    mLauncherModeCategory.removePreference(mShowAppNameSwitchPreference);
                    if (FeatureOption.isRLMDevice) {
                        mLauncherModeCategory.removePreference(mPersonalizeSearchSwitch);
                        mLauncherModeCategory.removePreference(mInputMethodSwitch);
                        mLauncherModeCategory.removePreference(mAddSearchNotificationSwitch);
                        mLauncherModeCategory.removePreference(mExpDrawerGlobalSearch);
                    }
                }
                if (mPullUpCategory != null) {
                    mPullUpCategory.setVisible(false);
                }
        }
    }

    /**
     * Static entry point posted from switchLauncherModel, with the fragment captured by the
     * runnable.
     */
    public static void finishLoadingDialogToLauncher(LauncherModelFragment fragment) {
        fragment.dismissLoadingDialogToLauncher();
    }

    /**
     * Starts home, then reports the now-current mode type to LauncherModeUtil for card recall.
     */
    private void startLauncherAfterDismiss() {
        startLauncherActivity(getActivity());
        LauncherModeUtil.syncCurrentLauncherModeForCardRecall(
                getContext(), LauncherModeManager.getInstance().getCurType());
    }

    /**
     * Sets the tip text and ties the spinner animation to window attachment. The animation plays
     * when attached; when detached it pauses and the listener unregisters itself from the tree
     * observer.
     */
    private void addOnWindowAttachListener(AlertDialog dialog) {
        View decorView = dialog.getWindow().getDecorView();
        final EffectiveAnimationView rotatingView = decorView.findViewById(com.support.dialog.R.id.progress);
        TextView textView = decorView.findViewById(com.support.dialog.R.id.progress_tips);
        textView.setText(R.string.layout_being_applied);
        dialog.getWindow().getDecorView().getViewTreeObserver().addOnWindowAttachListener(
                new ViewTreeObserver.OnWindowAttachListener() {
                    @Override
                    public void onWindowAttached() {
                        rotatingView.playAnimation();
                    }

                    @Override
                    public void onWindowDetached() {
                        rotatingView.pauseAnimation();
                        dialog.getWindow().getDecorView().getViewTreeObserver()
                                .removeOnWindowAttachListener(this);
                    }
                });
    }

    /**
     * Builds the dialog once. The buttons set mIsApply. The dismiss listener also fires after a
     * button tap and on a back or outside cancel, and it shows the loading dialog only when
     * mIsApply is true. It then resets the flag, so a later cancel does not apply again.
     */
    private void showAlertDialog() {
        if (mAlertDialog == null) {
            AlertDialog.Builder builder = new COUIAlertDialogBuilder(getActivity());
            builder.setTitle(R.string.launcher_mode_apply_change_title);

            if (mDetachableAlertDialogListener == null) {
                mDetachableAlertDialogListener = DetachableAlertDialogListener.wrap((dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        mIsApply = true;
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        mIsApply = false;
                    }
                });
            }

            builder.setPositiveButton(getString(R.string.layout_apply_change_positive),
                    mDetachableAlertDialogListener);
            builder.setNegativeButton(getString(R.string.cancel_action),
                    mDetachableAlertDialogListener);
            builder.setCancelable(true);

            builder.setOnDismissListener((dialog) -> {
                if (mIsApply) {
                    mIsApply = false;
                    showLoadingDialog();
                }
            });

            mAlertDialog = builder.create();
        }

        mAlertDialog.show();
    }

    /**
     * Called from onDestroy. It passes the confirmation dialog to the wrapper's clearOnDetach and
     * drops the wrapper reference.
     */
    private void clearAlertDialogOnDetch() {
        if (mDetachableAlertDialogListener != null) {
            mDetachableAlertDialogListener.clearOnDetach(mAlertDialog);
            mDetachableAlertDialogListener = null;
        }
    }

    /**
     * The loading dialog cannot be cancelled, and its show callback starts the mode switch, so the
     * switch begins only once the dialog is on screen. Home and menu keys stay off until the
     * failure path or onDestroy re-enables them. The dialog is shown only when the builder was
     * created in this call, so an already existing dialog is not shown again.
     */
    private void showLoadingDialog() {
        COUIAlertDialogBuilder loadingDialogBuilder = null;
        if (mLoadingDialog == null && getActivity() != null) {
            loadingDialogBuilder = new COUIAlertDialogBuilder(getActivity(),
                    R.style.COUIAlertDialog_Rotating);

            mLoadingDialog = loadingDialogBuilder.create();
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            DetachableAlertDialogListener detachableAlertDialogListener = DetachableAlertDialogListener.wrap(
                    (DialogInterface.OnShowListener) dialog -> startSwitchModeTask());
            mLoadingDialog.setOnShowListener(detachableAlertDialogListener);
            detachableAlertDialogListener.clearOnDetach(mLoadingDialog);
        }
        GenericUtils.ignoreHomeMenuKey(mLoadingDialog);
        GenericUtils.enableWindowHomeMenuKey(getActivity(), false);
        if (mLoadingDialog != null && ! mLoadingDialog.isShowing() && loadingDialogBuilder != null) {
            mLoadingDialog.show();
            loadingDialogBuilder.updateViewAfterShown();
            addOnWindowAttachListener(mLoadingDialog);
        }
    }

    /**
     * Null-safe. Clearing the field lets the next apply build a new dialog.
     */
    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * Replaces the dismiss listener so that the home start follows the dismiss animation. If the
     * dialog is already gone, for example after onDestroy, nothing starts.
     */
    private void dismissLoadingDialogToLauncher() {
        LogUtils.d(TAG, "dismissLoadingDialogToLauncher");
        if (mLoadingDialog != null) {
            // need delay (200ms + FINISH_ACTIVITY_DELAY_TIME) to finish activity
            mLoadingDialog.setOnDismissListener(dialog -> {
                mHandler.postDelayed(() -> startLauncherAfterDismiss(this), DIALOG_ANIMATION_DURATION);
            });
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * Looks up the info for the active mode and the picked mode. Either lookup returns null when
     * that mode is not in the table.
     */
    private void startSwitchModeTask() {
        LauncherModeInfo lastModeInfo = getLauncherModeInfo(LauncherModeManager.getInstance().getCurLauncherMode());
        LauncherModeInfo applyModeInfo = getLauncherModeInfo(mCurrentChooseMode);
        LogUtils.dForever(TAG, "onChange, lastModeInfo:" + lastModeInfo
                + " applyModeInfo:" + applyModeInfo);
        switchLauncherModel(lastModeInfo, applyModeInfo);
    }

    /**
     * The HOME intent is limited to this package, so it resolves to this app's home activity. The
     * settings activity is finished only if the start succeeds; an ActivityNotFoundException is
     * only logged. Nothing happens when a customized default launcher is set.
     */
    private void startLauncherActivity(@Nullable Activity activity) {
        LogUtils.d(TAG, "startLauncherActivity: activity=" + activity);
        if (activity == null) {
            return;
        }

        if (LauncherUtil.isCustomizedDefaultLauncher()) {
            LogUtils.i(TAG, "default launcher is customized, do not start acme launcher");
            return;
        }

        Intent finishIntent = new Intent(Intent.ACTION_MAIN);
        finishIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        finishIntent.setPackage(activity.getPackageName());
        finishIntent.addCategory(Intent.CATEGORY_HOME);
        try {
            activity.startActivity(finishIntent);
            activity.finish();
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "startLauncherActivity can't startActivity : " + e);
        }
    }

    /**
     * Linear scan over at most three entries. Returns null when the mode is not registered, for
     * example Simple on a device without simple-mode support.
     */
    private LauncherModeInfo getLauncherModeInfo(LauncherMode mode) {
        for (Map.Entry<String, LauncherModeInfo> entry : mLauncherModeData.entrySet()) {
            LauncherModeInfo info = entry.getValue();
            if (info.mode == mode) {
                return info;
            }
        }

        return null;
    }

    /**
     * Needs both infos. LauncherModeUtil performs the switch without notification. On success, the
     * button reads Applied and the loading dialog is dismissed after 1000 ms. On failure, a toast
     * is shown, keys are re-enabled and the loading dialog is dismissed, while the picked mode
     * stays so Apply can be retried. The callback returns null to satisfy its function type.
     */
    private void switchLauncherModel(LauncherModeInfo lastModeInfo, LauncherModeInfo applyModeInfo) {
        if (lastModeInfo == null || applyModeInfo == null) {
            LogUtils.i(TAG, "switchLauncherModel, null mode info. applying info = " + applyModeInfo);
            return;
        }

        WeakReference<LauncherModelFragment> fragmentWeakRef = new WeakReference<>(this);
        final LauncherModelFragment fragment = fragmentWeakRef.get();
        if (fragment == null) {
            return;
        }

        WeakReference<Activity> activityWeakRef = new WeakReference<>(fragment.getActivity());
        final Activity activity = activityWeakRef.get();

        LauncherModeUtil.switchLauncherModeWithoutNotify(activity, applyModeInfo.mode, result -> {
            if (result) {
                mIsShowDialog = false;
                if (mBtnApply != null) {
                    mBtnApply.setText(R.string.applied);
                }
                mHandler.postDelayed(() -> finishLoadingDialogToLauncher(fragment),
                        FINISH_ACTIVITY_DELAY_TIME);
            } else {
                Toast.makeText(activity, R.string.layout_apply_change_failed,
                        Toast.LENGTH_SHORT).show();
                GenericUtils.enableWindowHomeMenuKey(activity, true);
                fragment.dismissLoadingDialog();
            }
            return null;
        });
    }

    /**
     * Static overload used by the delayed runnable in dismissLoadingDialogToLauncher.
     */
    public static void startLauncherAfterDismiss(LauncherModelFragment fragment) {
        fragment.startLauncherAfterDismiss();
    }

    /**
     * Forces a full rebind of the preference list. Does nothing when there is no list or no
     * adapter.
     */
    private void notifyDataSetChanged() {
        RecyclerView listView = getListView();
        if (listView != null) {
            RecyclerView.Adapter adapter = listView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Acts only in drawer mode. When no launcher activity is created, nothing is refreshed.
     */
    private void refreshAllAppsViewItem() {
        if (!LauncherModeManager.getInstance().isInDrawerMode()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "refreshAllAppsViewItem is not DrawerMode ,currentMode : "
                        + LauncherModeManager.getInstance().getCurLauncherMode());
            }
            return;
        }
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher != null) {
            ActivityAllAppsContainerView<Launcher> appsView = launcher.getAppsView();
            if (appsView instanceof OplusLauncherAllAppsContainerView) {
                ((OplusLauncherAllAppsContainerView) appsView).updateAllAppsShowNameIfNecessary();
            }
        }
    }

    /**
     * The width is written into the button's existing layout params. A fold device counts as a
     * phone while folded.
     */
    private void setBtnApplyWidth() {
        if (mBtnApply != null) {
            ViewGroup.LayoutParams params = mBtnApply.getLayoutParams();
            // full width on phones, fixed width on tablets and expanded fold screens
            if (!AppFeatureUtils.isTablet()
                    && (!AppFeatureUtils.isFoldScreen() || !ScreenUtils.isFoldScreenExpanded())) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                params.width = getResources().getDimensionPixelSize(R.dimen.btn_apply_width);
            }
            mBtnApply.setLayoutParams(params);
        }
    }

    /**
     * Hides the button by shrinking its parent container to 0×0 rather than changing visibility.
     * Showing it restores match-parent width and wrap-content height. Nothing happens when the
     * parent is not a ViewGroup or has no layout params.
     */
    private void showBtn(boolean isShowBtn){
        if (mBtnApply != null) {
            ViewParent viewParent = mBtnApply.getParent();
            if (viewParent instanceof ViewGroup) {
                ViewGroup containerView = (ViewGroup) viewParent;
                ViewGroup.LayoutParams params = containerView.getLayoutParams();
                if (params != null) {
                    if (!isShowBtn) {
                        params.height = 0;
                        params.width = 0;
                    } else {
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    containerView.setLayoutParams(params);
                }
            }
        }
    }
}
