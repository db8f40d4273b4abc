package com.android.launcher.settings

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import com.android.common.config.ErrorLogger2
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.OplusFoldStateHelper
import com.android.common.util.PackageUtils
import com.android.launcher.bottomsearch.BottomSearchDecoupleFeature
import com.android.launcher.breeno.UIRefreshEvent
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.R
import com.garberex.appcompat.preference.COUIRecommendedPreference
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.IntentUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LauncherSettingsFragment : BaseSettingsFragment(), Preference.c_2, OplusFoldStateHelper.OnFoldStateChangeCallback {
    private val TAG = "LauncherSettingsFragment"
    private var mRecommendedPreference: COUIRecommendedPreference? = null
    private var mIsFirstOnResume = true

    private var mDynamicController: LauncherSettingsDynamicController? = null
    private var mShowingDialog: Dialog? = null
    private var mResetPullDownHintDialog: androidx.appcompat.app.f_2? = null

    private var mFromMainPage = false
    private var mFrom: String? = null //跳转 LauncherSettings 页的来源标志
    private var mAodSupport = false
    private lateinit var mContext: Context

    private lateinit var mAssistScreenSwitchObserver: ContentObserver
    private lateinit var mShelfAssistScreenEnableObserver: ContentObserver

    override fun onCreatePreferences(
        savedInstanceState: Bundle?,
        rootKey: String?
    ) {
        // Without an activity or its intent nothing is set up: no preferences are loaded, no
        // observers are registered and mContext stays uninitialised.
        val activity = activity
        if (activity == null) {
            LogUtils.i(TAG, "onCreate activity == null")
            return
        }
        mContext = activity
        val intent = activity.intent
        if (intent == null) {
            LogUtils.i(TAG, "onCreate intent == null")
            return
        }
        mAodSupport = FeatureOption.isSupportAod()
        addPreferencesFromResource(R.xml.launcher_settings)
        initPreferences()
        // These Secure settings observers are registered only in the overseas build; onDestroy
        // unregisters them under the same condition, so the two checks must stay in step.
        if (FeatureOption.isExp) {
            activity.contentResolver.registerContentObserver(
                Settings.Secure.getUriFor(
                    "assistant_screen_type"
                ), false,
                mAssistScreenSwitchObserver
            )
            activity.contentResolver.registerContentObserver(
                Settings.Secure.getUriFor(
                    "assistant_screen_type_left_enable"
                ), false,
                mShelfAssistScreenEnableObserver
            )
        }
        mFrom = intent.getStringExtra("key_from")
        // Reset on every creation so the first onResume after a recreate is again treated as the
        // first one.
        mIsFirstOnResume = true
        updateLauncherStateInfo()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Without a toolbar the view is returned before the fold-state callback is registered;
        // onDestroy still calls removeCallback for this fragment.
        val toolbar = view.findViewById<COUIToolbar>(R.id.toolbar) ?: return view
        LogUtils.d(TAG, "savedInstanceState:$savedInstanceState")
        if (activity != null) {
            // The intent extra decides whether the host activity enables its back animation for
            // the root view.
            mFromMainPage = IntentUtils.getBooleanExtra(
                activity!!.intent!!,
                ":settings:oplus_from_main_page",
                false
            )
            LogUtils.d(TAG, "fromMainPage:$mFromMainPage")
            if ((activity is LauncherSettingsActivity)) {
                (activity as LauncherSettingsActivity).enableRootViewBackAnim(
                    mFromMainPage
                )
            }
        }
        // The default back arrow is set only when no navigation icon is present, so an icon set
        // earlier is kept.
        if (toolbar.navigationIcon == null) {
            toolbar.setNavigationIcon(R.drawable.coui_back_arrow)
        }
        val foldStateHelper = OplusFoldStateHelper.getInstance()
        if (foldStateHelper != null) {
            // Registered here and removed in onDestroy; the helper may be null, and then no
            // callback is added.
            foldStateHelper.addCallBack(this)
        }
        return view
    }

    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        savedInstanceState: Bundle?
    ): RecyclerView {
        val recyclerView =
            super.onCreateRecyclerView(inflater, parent, savedInstanceState)
        // Item animations are turned off so the list does not animate when preferences change
        // visibility or rebind.
        recyclerView.setItemAnimator(null)
        return recyclerView
    }

    fun initRecommended() {
        mRecommendedPreference =
            preferenceScreen.findPreference<COUIRecommendedPreference>("bottom_recommended")
        if (mRecommendedPreference != null) {
            lifecycleScope.launch {
                val entityList =
                    ArrayList<COUIRecommendedPreference.RecommendedEntity>()
                val intentIcon = Intent()
                intentIcon.component = ComponentName(
                    "com.oplus.notificationmanager",
                    "com.oplus.keyguard.keyguardsettings.KeyguardLauncherSettingsActivity"
                )
                intentIcon.action = "oplus.keyguard.action.KEYGUARD_SETTING"
                // Each optional entry is added only when queryIntentActivities finds at least one
                // match for its intent, so entries for activities absent on this device never
                // appear.
                val iconActivityValid = isActivityDisplay(intentIcon)
                if (iconActivityValid) {
                    val entity1 =
                        COUIRecommendedPreference.RecommendedEntity(
                            getString(R.string.launcher_lock_setting_search),
                            OnClickListener {
                                try {
                                    startActivity(intentIcon)
                                } catch (e: Throwable) {
                                    ErrorLogger2.log("startActivity E: ", e.message, TAG)
                                }
                            }
                        )
                    entityList.add(entity1)
                }
                val intentUxIcon = Intent()
                intentUxIcon.component = ComponentName(
                    "com.oplus.uxdesign",
                    "com.oplus.uxdesign.icon.UxIconStyleActivity"
                )
                intentUxIcon.action =
                    "com.oplus.uxdesign.icon.ACTION_UX_GUIDE_ACTIVITY"
                val activityValid = isActivityDisplay(intentUxIcon)
                if (activityValid) {
                    val entity2 =
                        COUIRecommendedPreference.RecommendedEntity(
                            getString(R.string.launcher_icon_setting_search),
                            OnClickListener {
                                try {
                                    startActivity(intentUxIcon)
                                } catch (e: Throwable) {
                                    ErrorLogger2.log("startActivity E: ", e.message, TAG)
                                }
                            }
                        )
                    entityList.add(entity2)
                }
                if (LauncherSettingsUtils.isGestureNewDoubleClickLockSupport()) {
                    val intentScreenOff = Intent()
                    intentScreenOff.component = ComponentName(
                        "com.oplus.gesture",
                        "com.oplus.gesture.guide.GestureMainActivity"
                    )
                    intentScreenOff.action = "com.oplus.action.oplusGestureGuide"
                    val screenOffValid = isActivityDisplay(intentScreenOff)
                    if (screenOffValid) {
                        val entity3 =
                            COUIRecommendedPreference.RecommendedEntity(
                                getString(R.string.double_click_screen_off_title),
                                OnClickListener {
                                    try {
                                        startActivity(intentScreenOff)
                                    } catch (e: Throwable) {
                                        ErrorLogger2.log("startActivity E: ", e.message, TAG)
                                    }
                                }
                            )
                        entityList.add(entity3)
                    }
                }

                val intentNavigationBar = Intent()
                intentNavigationBar.component = ComponentName(
                    "com.android.settings",
                    "com.oplus.settings.OplusSettingsActivity\$NavigationBarSettingsActivity"
                )
                intentNavigationBar.action = "oplus.intent.action.NAVIGATION_BAR_SETTINGS"

                // The navigation bar entry is added without an isActivityDisplay check, so the
                // list is never empty when this line is reached; a missing target only surfaces as
                // a logged exception on click.
                val entity5 =
                    COUIRecommendedPreference.RecommendedEntity(
                        getString(R.string.system_navigation_method),
                        OnClickListener {
                            try {
                                startActivity(intentNavigationBar)
                            } catch (e: Throwable) {
                                ErrorLogger2.log("startActivity E: ", e.message, TAG)
                            }
                        }
                    )
                entityList.add(entity5)

                // The taskbar entry needs both conditions; tablets open the tablet taskbar screen
                // and other devices the phone one, both with the same action.
                if (LauncherModeManager.isOtaVersionUpdate() && FeatureOption.getSIsSupportTaskBar()) {
                    val intentRecentTaskBar = Intent()
                    if (AppFeatureUtils.isTablet()) {
                        intentRecentTaskBar.component = ComponentName(
                            "com.android.launcher",
                            "com.android.launcher.settings.LauncherTabletTaskbarSettingActivity"
                        )
                    } else {
                        intentRecentTaskBar.component = ComponentName(
                            "com.android.launcher",
                            "com.android.launcher.settings.LauncherTaskbarSettingActivity"
                        )
                    }
                    intentRecentTaskBar.action = "com.android.settings.MANUFACTURER_APPLICATION_SETTING"
                    val entityDock =
                        COUIRecommendedPreference.RecommendedEntity(
                            getString(R.string.launcher_dock_expand_title),
                            OnClickListener {
                                try {
                                    startActivity(intentRecentTaskBar)
                                } catch (e: Throwable) {
                                    ErrorLogger2.log("startActivity E: ", e.message, TAG)
                                }
                            }
                        )
                    entityList.add(entityDock)
                }

                // The pictorial package is treated as present if either action resolves, matching
                // the two actions used below for overseas and other builds.
                if (PackageUtils.isExist(
                        mContext,
                        "android.intent.action.VIEW",
                        "com.heytap.pictorial"
                    )
                    || PackageUtils.isExist(
                        mContext,
                        "com.heytap.pictorial.wallpaper.ui.GUIDE_ACTION",
                        "com.heytap.pictorial"
                    )
                ) {
                    // The carousel wallpaper check runs on the IO dispatcher; control then returns
                    // to the lifecycleScope context, so the recommended preference is updated on
                    // the context the coroutine started on.
                    val supportCarouselWallpaper: Boolean = withContext(Dispatchers.IO) {
                        supportCarouselWallpaperCache(this@LauncherSettingsFragment)
                    }
                    if (supportCarouselWallpaper) {
                        val intentPictorial = Intent()
                        if (FeatureOption.isExp) {
                            intentPictorial.component = ComponentName(
                                "com.heytap.pictorial",
                                "com.heytap.pictorial.activities.CarouselWallpapersActivity"
                            )
                            intentPictorial.action = "com.heytap.pictorial.wallpaper.ui.GUIDE_ACTION"
                        } else {
                            intentPictorial.component = ComponentName(
                                "com.heytap.pictorial",
                                "com.heytap.pictorial.wallpaper.WallPaperActivity"
                            )
                            intentPictorial.action = "android.intent.action.VIEW"
                        }
                        // The extras and the pictorial data URI are shared by both targets,
                        // including the retry in the click handler.
                        intentPictorial.putExtra("wallpaper_open_from_key", 0)
                        intentPictorial.putExtra("is_slide_view_to_setting_key", true)
                        intentPictorial.setData(URI_CAROUSEL_WALLPAPER)
                        val entityCarouselWallpaper =
                            COUIRecommendedPreference.RecommendedEntity(
                                getString(R.string.lockscreen_carousel_wallpaper),
                                OnClickListener {
                                    try {
                                        startActivity(intentPictorial)
                                    } catch (e: Throwable) {
                                        ErrorLogger2.log("startActivity E: ", e.message, TAG)
                                        if (!FeatureOption.isExp) {
                                            try {
                                                intentPictorial.component = ComponentName(
                                                    "com.heytap.pictorial",
                                                    "com.heytap.pictorial.wallpaper.WallpaperActivity"
                                                )
                                                startActivity(intentPictorial)
                                            } catch (e1: Throwable) {
                                                ErrorLogger2.log("startActivity E: ", e1.message, TAG)
                                            }
                                        }
                                    }
                                }
                            )
                        entityList.add(entityCarouselWallpaper)
                    }
                }
                // The preference is re-checked because it is a mutable field read again after the
                // suspension above; it is shown only when at least one entry was added and hidden
                // otherwise, so a device with no matching activities gets no empty card.
                if (mRecommendedPreference != null) {
                    if (entityList.isNotEmpty()) {
                        mRecommendedPreference!!.setVisible(true)
                        // Assigning the list alone does not redraw the card; notifyChanged makes
                        // the preference rebind with the new entries.
                        mRecommendedPreference!!.a = entityList
                        mRecommendedPreference!!.notifyChanged()
                    } else {
                        mRecommendedPreference!!.setVisible(false)
                    }
                }
            }
        }
    }


    /**
     * Returns false when the fragment is detached (no context) or no activity matches the intent;
     * flags 0 means no extra resolve filtering.
     */
    fun isActivityDisplay(intent: Intent): Boolean {
        val context = context ?: return false
        val packageManager = context.packageManager ?: return false
        val resolveInfos = packageManager.queryIntentActivities(intent, 0)
        return !resolveInfos.isNullOrEmpty()
    }




    override fun onBindPreferences() {
        super.onBindPreferences()
        checkHighlightDelayIfNeed()
    }




    /**
     * A UI refresh event refreshes the launcher state first and then re-evaluates which
     * preferences are enabled, so enablement is based on the updated state.
     */
    fun onBusEvent(event: UIRefreshEvent) {
        updateLauncherStateInfo()
        checkPreferenceEnable()
    }


    override fun onDestroy() {
        super.onDestroy()
        // A failure while tearing down dynamic preferences is logged and swallowed so the cleanup
        // steps below still run.
        try {
            if (mDynamicController != null) {
                mDynamicController!!.onDestroyPreference()
            }
        } catch (e: Throwable) {
            ErrorLogger2.log("onDestroy: exception: ", e.message, TAG)
        }
        // Pending work is removed before the thread quits, so queued tasks do not run after the
        // fragment is gone.
        handlerThread.getThreadHandler().removeCallbacksAndMessages(null)
        handlerThread.quit()
        if (FeatureOption.isExp) {
            if (mContext != null && mContext.contentResolver != null) {
                mContext.contentResolver.unregisterContentObserver(
                    mAssistScreenSwitchObserver
                )
                mContext.contentResolver.unregisterContentObserver(
                    mShelfAssistScreenEnableObserver
                )
            }
        }
        // Open dialogs are dismissed so they are not left attached to a window after the fragment
        // is destroyed.
        if (mShowingDialog != null) {
            mShowingDialog!!.dismiss()
        }


        if (null != mResetPullDownHintDialog) {
            mResetPullDownHintDialog!!.dismiss()
        }
        mShowingDialog = null
        val foldStateHelper = OplusFoldStateHelper.getInstance()
        if (foldStateHelper != null) {
            foldStateHelper.removeCallback(this)
        }
        BottomSearchDecoupleFeature.removeCompatStrategyChangeListener(mCompatStrategyChangeListener)
    }


    companion object {
        private val URI_CAROUSEL_WALLPAPER: Uri = Uri.parse("pictorial://wallpaper")
    }
}
