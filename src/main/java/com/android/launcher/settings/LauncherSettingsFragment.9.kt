package com.android.launcher.settings

import android.content.ContentProviderClient
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.os.DeadObjectException
import android.provider.Settings
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import com.android.common.LauncherApplication
import com.android.common.config.Constants
import com.android.common.config.ErrorLogger
import com.android.common.config.ErrorLogger2
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.BrandComponentUtils
import com.android.common.util.OplusFoldStateHelper
import com.android.common.util.PackageUtils
import com.android.launcher.MinorsStateManager
import com.android.launcher3.R
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.overlay.OverlayUtils
import com.garberex.appcompat.poplist.PopupListItem
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIMenuPreference
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.events.EventBus
import libcore.io.IoUtils

// Launcher settings page: handles preference changes, the resume and stop lifecycle,
// the browser news and branch search entries, and companion helpers for the
// slide-down menu and global search data.
class LauncherSettingsFragment : BaseSettingsFragment(), Preference.OnPreferenceChangeListener, OplusFoldStateHelper.OnFoldStateChangeCallback {

    companion object {
        private const val TAG = "LauncherSettingsFragment"

        private val PULL_DOWN_SETTING_KEY = "launcher_slide_down"
        private var mIsShelfAppEnable: Boolean = true
        private var mIsHiAssistantAppEnable: Boolean = true

        private val LOCKED_SETTING_KEY = "is_launcher_layout_locked"
        private val DOUBLE_CLICK_LOCKED_SETTING_KEY = "is_double_click_lock"
        private val FINGER_CLEAR_DOT_KEY = "is_finger_clear_dot"
        private val SEARCH_ENTRY_SETTING_KEY = "is_search_entry_enable"
        private val BREENO_ENTRY_SETTING_KEY = "is_breeno_entry_enable"

        private val BROWSER_NEWS_SWITCH_KEY = "browser_news_switch"

        private val FINGER_CLEAR_DOT = "launcher_finger_clear_dot"

        private val INDICATE_ENTRY = "launcher_indicator_entry"
        private val APP_STARTUP_ANIM_SPEED = "app_startup_anim_speed"

        private const val BRANCH_SEARCH_SETTING_KEY = "global_search_setting_entrance_preference"


        fun getActionbarTitle(aodSupport: Boolean): String {
            if (aodSupport) {
                return LauncherApplication.getAppContext().resources.getString(
                    R.string.launcher_settings_title
                )
            } else {
                return LauncherApplication.getAppContext().resources.getString(
                    R.string.launcher_setting
                )
            }
        }

        /**
         * A null context gives two null lookups, so the result is false.
         */
        private fun globalsearchEnable(context: Context?): Boolean {
            var applicationInfo: ApplicationInfo? = null
            var fallbackApplicationInfo: ApplicationInfo? = null
            try {
                applicationInfo = context?.packageManager?.getApplicationInfo(
                        "com.heytap.quicksearchbox", 0)
            } catch (e: PackageManager.NameNotFoundException) {
                ErrorLogger.logException("NameNotFoundException", e, TAG)
            }
            // The first package counts only if it is installed and enabled; otherwise the second
            // package is tried, and only its state decides the result.
            if (applicationInfo != null && applicationInfo.enabled) {
                return true
            }
            try {
                fallbackApplicationInfo = context?.packageManager?.getApplicationInfo(
                    "com.oppo.quicksearchbox", 0)
            } catch (e: PackageManager.NameNotFoundException) {
                ErrorLogger.logException("NameNotFoundException", e, TAG)
            }
            return fallbackApplicationInfo != null && fallbackApplicationInfo.enabled
        }

        /**
         * The order is fixed: the assistant item, then the shelf item, then global search, and the
         * notification and control center item always last. For example, with only global search
         * available the list is [search, notification].
         */
        @JvmStatic
        fun getSlideDownItemList(context: Context): ArrayList<PopupListItem>{
            val list = ArrayList<PopupListItem>()
            val slideDownResourse = context.resources
            // The enabled flags are cached in the companion, so they also hold the last value seen
            // by any other caller of this function.
            if (FeatureOption.getSIsHiAssistantPullDownSupport()) {
                mIsHiAssistantAppEnable = PackageUtils.isApplicationEnabled(
                    PackageUtils.getApplicationEnabledSetting(
                        context,
                        "com.oplus.leftscreen"
                    )
                )
                // A disabled app still adds its item, with the enabled flag false, so the list
                // positions do not shift.
                list.add(
                    PopupListItem(

slideDownResourse.getString(R.string.pull_down_dialog_hiassistant),
                        0, false, mIsHiAssistantAppEnable))
            }
            if (FeatureOption.getSIsShelfSupport() && OverlayUtils.shouldShowSwipeDownShelfItem()) {
                mIsShelfAppEnable = PackageUtils.isApplicationEnabled(
                    PackageUtils.getApplicationEnabledSetting(
                        context,
                        "com.coloros.assistantscreen"
                    )
                )
                list.add(
                    PopupListItem(

slideDownResourse.getString(R.string.pull_down_dialog_shelf),
                        0, false, mIsShelfAppEnable))
            }
            if (globalsearchEnable(context)) {
                list.add(PopupListItem(slideDownResourse.getString(R.string.search_global), 0, false, true))
            }

            list.add(PopupListItem(slideDownResourse.getString(R.string.notification_and_control_center), 0, false, true))
            return list
        }

        @JvmStatic
        fun getExportGlobalSearchData(context: Context): Bundle? {
            var client: ContentProviderClient? = null
            var bundle: Bundle? = null
            // Returns null right away when the feature is off, so callers must handle null as well
            // as a failed call.
            if (!FeatureOption.sExportGlobalSearchMateData) {
                return null
            }
            try {
                // An unstable client is used so a crash of the provider process shows up as
                // DeadObjectException, caught below, rather than taking this process down.
                client = context.contentResolver.acquireUnstableContentProviderClient(
                    Uri.parse(
                        "content://com.oppo.quicksearchbox.FeatureProvider"
                    )
                )
                val uri = Uri.parse("content://com.oppo.quicksearchbox.FeatureProvider")
                val authority = uri.authority
                if (authority != null) {
                    // No call is made when the method key is null, and the result stays null.
                    Constants.Packages.KEY_EXPORT_GLOBAL_SEARCH?.let { method ->
                        bundle = client?.call(
                            authority,
                            method, null, null
                        )
                    }
                }

            } catch (e: IllegalArgumentException) {
                LogUtils.e("BranchSearchHelper", "$e")
            } catch (e: DeadObjectException) {
                LogUtils.e("BranchSearchHelper", "deadObjectException:$e")
            } finally {
                // Runs on every path, including when the acquire returned null.
                IoUtils.closeQuietly(client)
            }
            return bundle
        }
    }

    private var mAppStartupSpeedPreference: COUIJumpPreference? = null

    @JvmField
    internal var mLauncherCategory: PreferenceCategory? = null

    /**
     * While this is true, a change to the layout lock is dropped without touching the stored
     * status.
     */
    private var isCompactArrangementting: Boolean = false

    private var mLauncherModelEntry: COUIJumpPreference? = null
    private var mCurLauncherMode = 0
    private var mSlideUpItemList = ArrayList<PopupListItem>()
    lateinit var mContext: Context
    private var mDynamicController: LauncherSettingsDynamicController? = null
    private var mBrowserNewsSwitch: COUIMenuPreference? = null
    private var mIsFirstOnResume = true

    private var mBranchSearchSettingPreference: Preference? = null


    override fun onDestroyView() {
        super.onDestroyView()
        rmCheckHighlightDelayIfNeed()
    }

    override fun onFoldStateChange(isFold: Boolean) {
        updateIconFallenEntry()
        updatePageTurnEntry()
    }

    /**
     * Returning false tells the preference not to store newValue itself. The handlers below write
     * their own state, except the anim speed branch, which falls through to false after writing
     * the secure setting.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        val key = preference.key
        LogUtils.i(TAG, "onPreferenceChange, key: $key")
        // Always returns false, so the switch only moves through the status change and the refresh
        // done by checkPreferenceEnable.
        if ("launcher_locked" == key) {
            if (!isCompactArrangementting) {
                changeStatus(LOCKED_SETTING_KEY, null)
                checkPreferenceEnable()
            }
            return false
        } else if (APP_STARTUP_ANIM_SPEED == key) {
            // The summary text and the stored secure string are both set from the same newValue,
            // so they cannot drift apart.
            val start = AppLaunchAnimSpeedHandler.parseSpeedLevel(mContext, newValue.toString(), false)
            val thumbValue = getAppStartupAnimSpeedStatusText(start)
            mAppStartupSpeedPreference?.assignment = thumbValue
            val resolver = mContext.contentResolver
            Settings.Secure.putString(resolver, "setting_app_startup_anim_speed", newValue.toString())
        } else if (PULL_DOWN_SETTING_KEY == key) {
            return onClickSlideDownPopMenuList(newValue.toString())
        } else if ("launcher_double_click_lock" == key) {
            changeStatus(DOUBLE_CLICK_LOCKED_SETTING_KEY, null)
        } else if (FINGER_CLEAR_DOT == key) {
            changeStatus(FINGER_CLEAR_DOT_KEY, null)
        } else if ("launcher_search_entry_enable" == key) {
            changeStatus(SEARCH_ENTRY_SETTING_KEY, null)
        } else if ("launcher_breeno_entry_enable" == key) {
            changeStatus(BREENO_ENTRY_SETTING_KEY, null)
        } else if (INDICATE_ENTRY == key) {
            return onClickIndicatorEntryMenu(newValue.toString())
        } else if ("launcher_widget_optimize_setting_entry" == key) {
            changeStatus("is_optimize_widget", null)
        } else if (BROWSER_NEWS_SWITCH_KEY == key) {
            return onClickSlideUpPopMenuList(newValue.toString())
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        runCatching{
            mDynamicController?.onResumePreference()
        }.onFailure {
            ErrorLogger2.logMessage("onResume: exception: ", it.message, TAG)
        }
        // The first resume is skipped, so the initial setup is not redone; later resumes refresh
        // the state and the branch search entry.
        if (!mIsFirstOnResume) {
            updateLauncherStateInfo()
            checkPreferenceEnable()
        }
        if (!mIsFirstOnResume && FeatureOption.getSIsSupportBranchSearch()) {
            updateBranchSearchPreference()
        }

        // This flag must be cleared after both checks above, or the first resume would run the
        // refresh as well.
        mIsFirstOnResume = false
        // In launcher mode 3 the launcher mode entry is not shown.
        if (mCurLauncherMode == 3
            && mLauncherModelEntry != null) {
            LogUtils.i(TAG, " onResume removePreference.")
            mLauncherCategory?.removePreference(mLauncherModelEntry)
        }
        if (AppFeatureUtils.isSurpportLayoutUpgrade()) {
            initLayoutUpgradeGuide()
        }

        if (AppFeatureUtils.isTablet()) {
            initTabletLayoutUpgradeGuide()
        }
    }
    override fun onStart() {
        super.onStart()
        // Registering in onStart is paired with unregistering in onStop, so events are only
        // received while the page is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        // A failure in the controller is only logged, so unregister below still runs.
        runCatching{
            mDynamicController?.onStopPreference()
        }.onFailure {
            ErrorLogger2.logMessage("onStop: exception: ", it.message, TAG)
        }
        EventBus.getDefault().unregister(this)
    }

    /**
     * Shows the branch search entry in launcher mode 2 and removes it in the other modes.
     */
    fun updateBranchSearchPreference() {
            // The entry is only added when it is not already present, so repeated resumes do not
            // add it twice.
            if (mCurLauncherMode == 2) {
                mBranchSearchSettingPreference?.let { branchSearchEntrance ->
                    val findBranchSearchPreference =
                        mLauncherCategory?.findPreference<Preference>(BRANCH_SEARCH_SETTING_KEY)
                    if (findBranchSearchPreference == null) {
                        mLauncherCategory?.addPreference(branchSearchEntrance)
                    }
                }
            }
            // The removed preference is kept in mBranchSearchSettingPreference so it can be added
            // back when the mode returns to 2. If it was never found, there is nothing to restore.
            if (mCurLauncherMode != 2) {
                val findBranchSearchPreference =
                    mLauncherCategory?.findPreference<Preference>(BRANCH_SEARCH_SETTING_KEY)
                findBranchSearchPreference?.let { preference ->
                    LogUtils.i(TAG, " updateBranchSearchPreference remove branch setting preference")
                    mBranchSearchSettingPreference = preference
                    mLauncherCategory?.removePreference(preference)
                }
        }
    }

    /**
     * Initialize Browser news switch
     */
    private fun initBrowserNewsSwitch() {
        context?.let {
            mBrowserNewsSwitch = findPreference<COUIMenuPreference>(BROWSER_NEWS_SWITCH_KEY)
            mBrowserNewsSwitch?.setOnPreferenceChangeListener(this)
            val activity = activity
            var sliceUpName : String? = null
            if (activity != null) {
                try {
                    val browserPackage = BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_HEYTAP_BROWSER)
                    browserPackage?.let {
                        val browserContext = activity.packageManager.getResourcesForApplication(it)
                        val resId = browserContext.getIdentifier("app_feeds_slide_up_name", "string",
                            it)
                        val resName = browserContext.getString(resId)
                        sliceUpName = resName
                    }
                }catch(e: PackageManager.NameNotFoundException) {
                    LogUtils.w("BrowserUtils","getBrowserNewsResource NameNotFoundException$e")
                }catch(e: Resources.NotFoundException) {
                    LogUtils.w("BrowserUtils","getBrowserNewsResource NotFoundException$e")
                }finally {
                    // Runs in finally, so a missing browser package, a missing resource or an
                    // empty name all fall back to the bundled default name; it is only skipped
                    // when activity is null.
                    if(sliceUpName == null || sliceUpName!!.isEmpty()) {
                        sliceUpName = activity.getString(R.string.browser_news_defaulet_name)
                    }
                }
            }
            // With no activity the name stays null and an empty label is added, so the list always
            // has two items in a fixed order: the browser feed first, the widget option second.
            mSlideUpItemList.add(PopupListItem(sliceUpName ?: "", 0, false, true))
            val widgetText = it.getString(R.string.browser_news_switch_select_two)
            mSlideUpItemList.add(PopupListItem(widgetText, 0, false, true))
            // Entries are built from the same list, in the same order, so entry index i matches
            // popup item i.
            val sliceUpEntries = Array(mSlideUpItemList.size) {
                mSlideUpItemList[it].k
            }
            mBrowserNewsSwitch?.d(sliceUpEntries)
            mBrowserNewsSwitch?.e(sliceUpEntries)
            mBrowserNewsSwitch?.f(mSlideUpItemList)

            // In minors mode the switch stays visible but disabled; this check runs once, here.
            if(MinorsStateManager.INSTANCE.isMinorsModeEnable) {
                mBrowserNewsSwitch?.isEnabled = false
            }
        }
    }



}
