/*
 * Builds the drawer-mode settings screen from an XML preference resource and keeps each switch in
 * step with its stored value. initPreferences looks up each switch, makes this fragment its change
 * listener, loads its state, then adds or removes switches based on BranchManager and
 * FeatureOption checks. onStart reloads several switches every time the screen starts. A user
 * toggle reaches onPreferenceChange, which picks a sync method by key and calls it with false;
 * that method flips the switch itself and writes the new value to LauncherSharedPrefs,
 * BranchManager or BranchSearchHelper.
 */
package com.android.launcher.settings

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.URLSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import com.android.common.config.FeatureOption
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.ToastUtils
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.R
import com.android.launcher3.allapps.branch.BranchManager
import com.android.launcher3.allapps.branch.BranchSearchHelper
import com.garberex.appcompat.preference.COUISwitchPreference

class LauncherDrawerModeSettingsFragment : BaseSettingsFragment(), Preference.OnPreferenceChangeListener {
    /**
     * A switch field stays null when its key is missing from the XML, and each sync method then
     * returns at once without touching storage.
     */
    private var mLauncherShowIndicatedAppSwitch: COUISwitchPreference? = null
    private var mIsAddAppToLauncherSwitch: COUISwitchPreference? = null
    private var mInputMethodSwitch: COUISwitchPreference? = null
    private var mPersonalizeSearchSwitch: COUISwitchPreference? = null
    private var mAddSearchNotificationSwitch: COUISwitchPreference? = null
    private var mDrawerAppGlobalSearch: COUISwitchPreference? = null
    private var mExpDrawerGlobalSearch: COUISwitchPreference? = null

    override fun getTitle(): String {
        // activity!! throws if the title is asked for while the fragment is not attached.
        return activity!!.resources.getString(R.string.branch_drawer_mode_settings)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.launcher_drawer_mode_settings)
        initPreferences()
    }

    override fun onCreateRecyclerView(inflater: LayoutInflater, parent: ViewGroup, savedInstanceState: Bundle?): RecyclerView {
        val view = super.onCreateRecyclerView(inflater, parent, savedInstanceState)
        // With no item animator, adding or removing preferences and changing the red dot take
        // effect without list animations.
        view.itemAnimator = null
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the switch handed to BranchManager in initPreferences, so BranchManager keeps no
        // reference to it after the view is gone.
        BranchManager.setNotificationSwitch(null)
    }

    private fun initPreferences() {
        mLauncherShowIndicatedAppSwitch = findPreference("launcher_is_show_indicated_app") as COUISwitchPreference?
        mLauncherShowIndicatedAppSwitch?.onPreferenceChangeListener = this
        // Each sync method reads the stored value into its switch when passed true. When
        // onPreferenceChange passes false, it flips the switch and stores the result.
        syncShowIndicateAppStatus(true)

        mIsAddAppToLauncherSwitch = findPreference("add_app_to_launcher") as COUISwitchPreference?
        mIsAddAppToLauncherSwitch?.onPreferenceChangeListener = this
        syncAddAppToWorkSpaceStatus(true)

        mInputMethodSwitch = findPreference("key_show_inputmethod_in_drawer") as COUISwitchPreference?
        mInputMethodSwitch?.onPreferenceChangeListener = this
        syncInputMethodDrawer(true)

        mPersonalizeSearchSwitch = findPreference("key_branch_personalize_search") as COUISwitchPreference?
        mPersonalizeSearchSwitch?.onPreferenceChangeListener = this
        syncPersonalizeSearch(true)

        mAddSearchNotificationSwitch = findPreference("key_add_search_notification") as COUISwitchPreference?
        mAddSearchNotificationSwitch?.onPreferenceChangeListener = this
        syncSearchNotification(true)

        mDrawerAppGlobalSearch = findPreference("drawer_app_global_search") as COUISwitchPreference?
        mDrawerAppGlobalSearch?.onPreferenceChangeListener = this
        // This switch has no sync method. It is visible only when both feature checks pass, and
        // its checked state defaults to LauncherModeManager's value when the pref key is unset.
        mDrawerAppGlobalSearch?.isVisible = FeatureOption.isDrawerSupportGlobalSearch() && FeatureOption.sGlobalSearchMateData
        mDrawerAppGlobalSearch?.isChecked = LauncherSharedPrefs.getBoolean(context!!, "is_drawer_app_global_search",
            LauncherModeManager.isGlobalSearchInDrawerModeSwitchOn())

        mExpDrawerGlobalSearch = findPreference("key_show_global_search_in_drawer") as COUISwitchPreference?
        mExpDrawerGlobalSearch?.onPreferenceChangeListener = this
        syncGlobalSearchInDrawer(true)

        val supportDrawerSearch = BranchManager.supportDrawerSearch()
        val supportGlobalSearch = BranchManager.supportGlobalSearch()
        // The personalized-search and search-notification switches stay only when BranchManager
        // supports drawer search or global search.
        if (supportDrawerSearch || supportGlobalSearch) {
            preferenceScreen.addPreference(mPersonalizeSearchSwitch)
            // Strings come from resource ids that BranchManager returns for each index: the title,
            // a format string with two placeholders, and the two link texts.
            mPersonalizeSearchSwitch?.title = context!!.resources.getString(BranchManager.getResourceId(4))
            val firstSpannable = context!!.resources.getString(BranchManager.getResourceId(1))
            val policySpannable = context!!.resources.getString(BranchManager.getResourceId(2))
            val serviceSpannable = context!!.resources.getString(BranchManager.getResourceId(3))
            val servicePoint = policySpannable.length
            val serviceEndPoint = serviceSpannable.length
            // The first placeholder becomes the policy text, which shifts the second one by its length minus the placeholder's
            val policyPoint = firstSpannable.indexOf(FORMAT_PLACE_HOLDER)
            // Example: format "Read %1$s and %2$s" with "Policy" and "Terms". The first '%' is at
            // 5 and the last at 14, so policyEndPoint is 20. The result "Read Policy and Terms"
            // gets spans 5..11 and 16..21. This holds only if both placeholders are four
            // characters and the format has no other '%'.
            val policyEndPoint = firstSpannable.lastIndexOf(FORMAT_PLACE_HOLDER) + policySpannable.length
            val finalSpannable = SpannableString(String.format(firstSpannable, policySpannable, serviceSpannable))
            // This first span covers the text that replaced the first placeholder and opens the
            // user agreement address.
            finalSpannable.setSpan(URLSpanNoUnderline(context, BranchManager.getUserAgreementAddress(), false), policyPoint, policyPoint + servicePoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Subtracting PLACE_HOLDER_LENGTH undoes the four characters of the first placeholder
            // that the policy text replaced.
            finalSpannable.setSpan(URLSpanNoUnderline(context, BranchManager.getPrivacyPolicyAddress(), false), policyEndPoint - PLACE_HOLDER_LENGTH, policyEndPoint + serviceEndPoint - PLACE_HOLDER_LENGTH, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The provider returns the same prebuilt spannable every time, so the links are not
            // rebuilt.
            mPersonalizeSearchSwitch?.summaryProvider = Preference.SummaryProvider<Preference> { finalSpannable }
            mPersonalizeSearchSwitch?.setHasRedDot(BranchManager.redDotEnable())
            mAddSearchNotificationSwitch?.title = context?.resources?.getString(BranchManager.getResourceId(7))
            // BranchManager keeps this reference until onDestroyView sets it to null.
            BranchManager.setNotificationSwitch(mAddSearchNotificationSwitch)
            if (!BranchManager.searchNotificationEnable()) {
                preferenceScreen.removePreference(mAddSearchNotificationSwitch)
            }
        } else {
            preferenceScreen.removePreference(mPersonalizeSearchSwitch)
            preferenceScreen.removePreference(mAddSearchNotificationSwitch)
        }
        // The input-method switch is shown only when FeatureOption.isExp is set, global search is
        // unsupported and BranchManager's channel flag is false.
        if (!BranchManager.isVodafoneChannel && !supportGlobalSearch && FeatureOption.isExp) {
            preferenceScreen.addPreference(mInputMethodSwitch)
        } else {
            preferenceScreen.removePreference(mInputMethodSwitch)
        }
        if (supportGlobalSearch) {
            preferenceScreen.addPreference(mExpDrawerGlobalSearch)
        } else {
            preferenceScreen.removePreference(mExpDrawerGlobalSearch)
        }
    }

    private fun syncShowIndicateAppStatus(methodIsGet: Boolean) {
        if (mLauncherShowIndicatedAppSwitch == null) return
        if (methodIsGet) {
            mLauncherShowIndicatedAppSwitch?.let { it.isChecked = LauncherSharedPrefs.getBoolean(it.context, "is_show_indicated_app_for_drawer_mode", false) }
        } else {
            // While the launcher is locked a snackbar is shown and the switch and pref stay as
            // they were.
            if (checkLauncherLockedAndToast()) {
                return
            }
            // The switch is flipped here because onPreferenceChange returns false for this key,
            // and so the framework leaves the checked state alone.
            mLauncherShowIndicatedAppSwitch?.isChecked = !(mLauncherShowIndicatedAppSwitch?.isChecked!!)
            LauncherSharedPrefs.putBooleanCommit(mLauncherShowIndicatedAppSwitch!!.context, "is_show_indicated_app_for_drawer_mode", mLauncherShowIndicatedAppSwitch?.isChecked!!)
        }
    }

    private fun syncAddAppToWorkSpaceStatus(methodIsGet: Boolean) {
        if (mIsAddAppToLauncherSwitch == null) return
        if (methodIsGet) {
            mIsAddAppToLauncherSwitch?.let {
                it.isChecked = LauncherSharedPrefs.getBoolean(it.context, "is_add_app_to_workspace_for_drawer_mode", LauncherModeManager.isDefaultAddNewAppsToWorkspaceInDrawerMode())
            }
        } else {
            if (checkLauncherLockedAndToast()) {
                return
            }
            mIsAddAppToLauncherSwitch?.isChecked = !(mIsAddAppToLauncherSwitch?.isChecked!!)
            LauncherSharedPrefs.putBooleanCommit(mIsAddAppToLauncherSwitch!!.context, "is_add_app_to_workspace_for_drawer_mode", mIsAddAppToLauncherSwitch?.isChecked!!)
        }
    }

    fun checkLauncherLockedAndToast(): Boolean {
        // Returns true only when LauncherSettingsUtils reports the launcher locked, after showing
        // the snackbar.
        if (LauncherSettingsUtils.checkLauncherLockedAndToast(context)) {
            showToast(context)
            return true
        }
        return false
    }

    private fun syncInputMethodDrawer(methodIsGet: Boolean) {
        if (mInputMethodSwitch == null) return
        if (methodIsGet) {
            mInputMethodSwitch?.let { it.isChecked = LauncherSharedPrefs.getBoolean(it.context, "show_inputmethod_in_drawer_switch", false) }
        } else {
            mInputMethodSwitch?.isChecked = !(mInputMethodSwitch?.isChecked!!)
            LauncherSharedPrefs.putBooleanCommit(mInputMethodSwitch!!.context, "show_inputmethod_in_drawer_switch", mInputMethodSwitch?.isChecked!!)
        }
    }

    private fun syncPersonalizeSearch(methodIsGet: Boolean) {
        if (mPersonalizeSearchSwitch == null) return
        if (methodIsGet) {
            mPersonalizeSearchSwitch?.isChecked = BranchManager.getPersonalizeSearchSetting()
        } else {
            mPersonalizeSearchSwitch?.isChecked = !(mPersonalizeSearchSwitch?.isChecked!!)
            // The new state goes to BranchManager, and a separate flag records that the user set
            // the option.
            BranchManager.enableSearch(mPersonalizeSearchSwitch!!.context, mPersonalizeSearchSwitch?.isChecked!!)
            LauncherSharedPrefs.putBooleanCommit(mPersonalizeSearchSwitch!!.context, KEY_ENABLE_BRANCH_OPT_BY_USER, true)
            // Turning the option off resets the drawer re-entry flag and refreshes the saved user
            // page status. Turning it on clears both red-dot and declaration flags and hides the
            // dot.
            if (!(mPersonalizeSearchSwitch?.isChecked)!!) {
                BranchManager.setReIntoDrawer(false)
                BranchManager.refreshSaveUserPageStatus(true)
            } else {
                LauncherSharedPrefs.putBooleanCommit(mPersonalizeSearchSwitch!!.context, "key_is_ota_or_user_close_need_show_red_dot", false)
                LauncherSharedPrefs.putBooleanCommit(mPersonalizeSearchSwitch!!.context, "key_is_ota_and_user_close_need_show_declare", false)
                mPersonalizeSearchSwitch?.setHasRedDot(false)
                BranchManager.setReIntoDrawer(true)
            }
            // Runs after either branch so the drawer's adapter items reflect the new setting.
            BranchManager.refillAdapterItemsAndUpdate()
        }
    }


    private fun syncSearchNotification(methodIsGet: Boolean) {
        if (mAddSearchNotificationSwitch == null) return
        if (methodIsGet) {
            mAddSearchNotificationSwitch?.let {
                it.isChecked = LauncherSharedPrefs.getBoolean(it.context, "key_enable_branch_search_notification", true)
            }
        } else {
            mAddSearchNotificationSwitch?.isChecked = !(mAddSearchNotificationSwitch?.isChecked!!)
            LauncherSharedPrefs.putBoolean(mAddSearchNotificationSwitch!!.context, "key_enable_branch_search_notification", mAddSearchNotificationSwitch?.isChecked!!)
            BranchManager.enableSearchNotification(mAddSearchNotificationSwitch!!.context, mAddSearchNotificationSwitch?.isChecked!!)
        }
    }

    private fun syncGlobalSearchInDrawer(methodIsGet: Boolean) {
        val pref = mExpDrawerGlobalSearch ?: return
        if (methodIsGet) {
            // The value is stored as an int: 1 means on and any other value means off.
            pref.isChecked = BranchSearchHelper.getBranchSearchValue(pref.context) == 1
        } else {
            pref.isChecked = !pref.isChecked
            BranchSearchHelper.setBranchSearchValue(pref.context, if (pref.isChecked) 1 else 0)
        }
    }

    /**
     * For the keys routed to sync methods this returns false, so the framework does not change the
     * switch and the sync method sets it instead.
     */
    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        Log.d(TAG, "onPreferenceChange, key: ${preference?.key}")
        when (preference?.key) {
            "key_show_inputmethod_in_drawer" -> syncInputMethodDrawer(false)
            "add_app_to_launcher" -> syncAddAppToWorkSpaceStatus(false)
            "key_branch_personalize_search" -> syncPersonalizeSearch(false)
            "launcher_is_show_indicated_app" -> syncShowIndicateAppStatus(false)
            "key_add_search_notification" -> syncSearchNotification(false)
            "key_show_global_search_in_drawer" -> syncGlobalSearchInDrawer(false)
            "drawer_app_global_search" -> {
                // The switch still shows the old state here, so its negation is the new value, and
                // returning true lets the framework check or uncheck it.
                LauncherSharedPrefs.putBoolean(context!!, "is_drawer_app_global_search", !mDrawerAppGlobalSearch?.isChecked!!)
                return true
            }
        }
        return false
    }

    override fun onStart() {
        super.onStart()
        // Reloads five switches from storage in case the values changed while the screen was away.
        // The two global-search switches are loaded only in initPreferences.
        syncPersonalizeSearch(true)
        syncSearchNotification(true)
        syncInputMethodDrawer(true)
        syncShowIndicateAppStatus(true)
        syncAddAppToWorkSpaceStatus(true)
        // The red dot is set here only when branch support, search notification and red dot are
        // all enabled.
        if (BranchManager.supportBranch() && BranchManager.searchNotificationEnable() && BranchManager.redDotEnable()) {
            mPersonalizeSearchSwitch?.setHasRedDot(BranchManager.redDotEnable())
        }
    }

    fun showToast(context: Context?) {
        if (context == null || context.resources == null) return
        // With an Activity the snackbar attaches to its content view. Otherwise parent and
        // activity are both null.
        val parent = if (context is Activity) context.window?.decorView?.findViewById<View>(android.R.id.content) else null
        ToastUtils.showSnackBar(context.resources.getString(R.string.launcher_locked_toast_new), parent, if (context is Activity) context else null)
    }

    /**
     * The constructor defaults fromPanel to false, and both spans on this screen pass false.
     */
    class URLSpanNoUnderline(var context: Context?, url: String, var fromPanel: Boolean = false) : URLSpan(url) {
        override fun onClick(widget: View) {
            super.onClick(widget)
            if (fromPanel) {
                // After super opens the URL, a panel-created span also records that the policy
                // page was opened from the panel.
                context?.let { LauncherSharedPrefs.putBooleanCommit(it, "key_jump_user_policy_by_panel", true) }
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Keeps the default link drawing from super, then swaps in the color resource. context
            // must be non-null here or !! throws.
            ds.color = context?.getColor(R.color.branch_policy_underline)!!
        }
    }

    companion object {
        const val TAG = "DrawerModeSettingFragment"
        const val KEY_ABOUT_DRAWER = "key_about_drawer"

        const val KEY_ENABLE_BRANCH_OPT_BY_USER = "key_enable_branch_opt_by_user"

        const val PLACE_HOLDER = "%1\$s"
        /**
         * Matches the length of the "%1$s" placeholder. The second span offset in initPreferences
         * depends on it.
         */
        const val PLACE_HOLDER_LENGTH = 4
        const val FORMAT_PLACE_HOLDER = '%'
    }

}
