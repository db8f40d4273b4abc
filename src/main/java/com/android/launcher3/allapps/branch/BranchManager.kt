/*
 * Acts as the single entry point for the app drawer's search and suggestion features. It
 * implements several drawer interfaces and forwards each call to one of the public nullable
 * delegate slots, which nothing in this object assigns. Calls that build or draw list rows go to
 * the branch UI controller when supportDrawerSearch() is true, to the global controller when only
 * supportGlobalSearch() is true, and to neither otherwise. Both checks run on every call, so the
 * route follows the current flags. If a slot is null, queries fall back to a supertype default or
 * a fixed value, and commands do nothing. It also keeps two counters in shared preferences and
 * offers static feature checks and a touch hit test.
 */
package com.android.launcher3.allapps.branch

import android.content.Context
import com.android.common.util.LauncherSharedPrefs
import android.util.SparseIntArray
import android.view.MotionEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.Launcher
import com.android.launcher3.allapps.ActivityAllAppsContainerView
import com.android.launcher3.allapps.AllAppsRecyclerView
import com.android.launcher3.allapps.AlphabeticalAppsList
import com.android.launcher3.allapps.BaseAllAppsAdapter
import com.android.launcher3.allapps.BaseAllAppsContainerView
import com.android.launcher3.allapps.LauncherAlphabeticalAppsList
import com.android.launcher3.allapps.OplusAllAppsContainerView
import com.android.launcher3.allapps.OplusAllAppsStore
import com.android.launcher3.allapps.OplusAlphabeticalAppsList
import com.android.launcher3.allapps.OplusLauncherAllAppsContainerView
import com.android.launcher3.icons.FastBitmapDrawable
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.views.ActivityContext
import com.garberex.appcompat.poplist.PopupListItem
import com.garberex.appcompat.preference.COUISwitchPreference

/**
 * Both a supertype implementation and the delegates implement the same interfaces, so every
 * override must choose between forwarding and falling back. Where two supertypes may declare the
 * same member, the fallback calls name the supertype they use, as in super<IDrawerCommon>.
 */
object BranchManager :
    AbsDrawerUIManager<BranchCommonAppInfo>(),
    IInitBranchCallback,
    IBranchDrawerSetting,
    IRLDrawerController,
    IDrawerCloudConfig,
    IDrawerCommon {

    const val TAG = "Branch - BranchManager"

    const val COMMON_TAG = "Branch - "

    const val BRANCH_VERSION_CODE = "3.1"

    //最大显示数
    const val SUGGEST_LINKS_SIZE_LIMIT = 3

    //Search Listview本地配置
    const val KEY_BRANCH_PERSONALIZE_SEARCH = "key_branch_personalize_search"

    const val KEY_ADD_SEARCH_NOTIFICATION = "key_add_search_notification"

    const val KEY_CLOUD_FORCE_DRAWER_TYPE = "KEY_CLOUD_FORCE_DRAWER_TYPE"

    const val KEY_ENABLE_BRANCH_SEARCH_NOTIFICATION = "key_enable_branch_search_notification"
    const val KEY_ENABLE_BRANCH_SEARCH_NOTIFICATION_DEFAULT_VALUE = true

    const val KEY_ENABLE_SERVICE_DECLARE_PANEL = "key_enable_branch_service_declare_panel"
    const val KEY_JUMP_USER_POLICY_BY_PANEL = "key_jump_user_policy_by_panel"

    const val KEY_IS_OTA_AND_USER_CLOSE_NEED_SHOW_DECLARE =
        "key_is_ota_and_user_close_need_show_declare"
    const val OTA_AND_USER_CLOSE_NEED_SHOW_DECLARE_DEFAULT_VALUE = false

    const val KEY_IS_OTA_AND_USER_CLOSE_NEED_SHOW_RED_DOT =
        "key_is_ota_or_user_close_need_show_red_dot"
    const val OTA_AND_USER_CLOSE_NEED_SHOW_RED_DOT_DEFAULT_VALUE = false

    const val KEY_SHOW_INPUT_METHOD_IN_DRAWER = "key_show_inputmethod_in_drawer"

    const val KEY_SHOW_GLOBAL_SEARCH_IN_DRAWER_EXP = "key_show_global_search_in_drawer"

    const val KEY_OPLUS_CUSTOMIZE_PERSONALIZED_SEARCH_SWITCH_STATUS = "oplus_customize_personalized_search_switch_status"

    /**
     * These delegate slots are public and may be swapped at any time. A call arriving while its
     * slot is null is dropped or answered by a fallback, so fill the slots before the drawer is
     * used.
     */
    var mIBranchUIExtImp: IBranchDrawerSetting? = null
    var mBranchSearchAlgorithm: DrawerSearchAlgorithm<BranchCommonAppInfo>? = null
    var mGlobalDrawerUIController: IRLDrawerController? = null
    var mBranchUIController: AbsDrawerUIManager<BranchCommonAppInfo>? = null
    var mBranchInitOpt: IInitBranchCallback? = null
    var mDrawerCommonController: IDrawerCommon? = null
    var mRDrawerCloudConfig: IDrawerCloudConfig? = null

    /**
     * Starts empty. Nothing in this object assigns it; getGAID reads it.
     */
    var mGAID = ""
    var isVodafoneChannel = false
    var mDrawerType = -1

    /**
     * This call goes to the branch controller without checking the search flags, unlike the
     * row-building calls further down.
     */
    override fun replaceAdapterItemWithCloneAppInfoForPackage(packageName: String, adapterItem: BaseAllAppsAdapter.AdapterItem?) {
        mBranchUIController?.replaceAdapterItemWithCloneAppInfoForPackage(packageName, adapterItem)
    }

    override fun enableSearchNotification(context: Context?, enable: Boolean) {
        mDrawerCommonController?.enableSearchNotification(context, enable)
    }

    override fun enableSearch(context: Context?, enable: Boolean) {
        mDrawerCommonController?.enableSearch(context, enable)
    }

    /**
     * The common controller is always told first, then at most one UI controller. When both modes
     * are supported, drawer search wins and the global controller is not told.
     */
    override fun enterDrawer() {
        mDrawerCommonController?.enterDrawer()
        if (supportDrawerSearch()) {
            mBranchUIController?.enterDrawer()
        } else if (supportGlobalSearch()) {
            mGlobalDrawerUIController?.enterDrawer()
        }
    }

    /**
     * Mirrors enterDrawer with the same routing, so a controller that was told to enter is the one
     * told to exit, as long as the flags have not changed in between.
     */
    override fun exitDrawer() {
        mDrawerCommonController?.exitDrawer()
        if (supportDrawerSearch()) {
            mBranchUIController?.exitDrawer()
        } else if (supportGlobalSearch()) {
            mGlobalDrawerUIController?.exitDrawer()
        }
    }

    override fun fetchBranchData(unInstallPackage: String?) {
        mBranchUIController?.fetchBranchData(unInstallPackage)
    }

    override fun fetchConfigFile(context: Context) {
        mRDrawerCloudConfig?.fetchConfigFile(context)
    }

    override fun getBranchSearchListTargetTranslateY(
        holder: BaseAllAppsContainerView<*>.AdapterHolder,
        searchViewContainer: View,
        activityContext: ActivityContext,
        searchViewTranslateY: Float
    ): Float {
        // There are two ways to get 0F: neither mode is supported, or the chosen controller slot
        // is null and the elvis operator supplies it.
        return (if (supportDrawerSearch()) {
            mBranchUIController?.getBranchSearchListTargetTranslateY(holder, searchViewContainer, activityContext, searchViewTranslateY)
        } else if (supportGlobalSearch()) {
            mGlobalDrawerUIController?.getBranchSearchListTargetTranslateY(holder, searchViewContainer, activityContext, searchViewTranslateY)
        } else 0F) ?: 0F
    }

    override fun getHideStatus(): Boolean {
        // The fallback here is the base class's own getHideStatus, not an interface default.
        return mBranchUIController?.getHideStatus() ?: super<AbsDrawerUIManager>.getHideStatus()
    }

    override fun getPersonalizeSearchSetting(): Boolean {
        // When no common controller is set, the IDrawerCommon default answers. The same pattern
        // applies to the other setting and support queries below.
        return mDrawerCommonController?.getPersonalizeSearchSetting() ?: super<IDrawerCommon>.getPersonalizeSearchSetting()
    }

    override fun getPersonalizeSearchSettingProtectExpired(): Boolean {
        return mDrawerCommonController?.getPersonalizeSearchSettingProtectExpired() ?: super<IDrawerCommon>.getPersonalizeSearchSettingProtectExpired()
    }

    override fun getPrivacyPolicyAddress(): String {
        // With no common controller, the caller gets an empty string rather than null, so it must
        // check for emptiness itself.
        return mDrawerCommonController?.getPrivacyPolicyAddress() ?: ""
    }

    override fun getResourceId(type: Int): Int {
        // -1 means "no resource" when the common controller is missing. Callers must check for it
        // before using the result as an id.
        return mDrawerCommonController?.getResourceId(type) ?: -1
    }

    override fun getUserAgreementAddress(): String {
        return mDrawerCommonController?.getUserAgreementAddress() ?: ""
    }

    override fun gotoDrawerSetting(launcher: BaseDraggingActivity) {
        // Only the UI extension slot handles this call. If that slot is null, nothing happens.
        mIBranchUIExtImp?.gotoDrawerSetting(launcher)
    }

    override fun initContext(
        context: Launcher?,
        appList: LauncherAlphabeticalAppsList?,
        parent: OplusLauncherAllAppsContainerView?
    ) {
        // All three controllers get the same context, list and container in this order, whatever
        // the search flags say. That way a controller that becomes active later is already set up.
        mDrawerCommonController?.initContext(context, appList, parent)
        mBranchUIController?.initContext(context, appList, parent)
        mGlobalDrawerUIController?.initContext(context, appList, parent)
    }

    override fun initDebugProtectStatus(context: Context?) {
        mDrawerCommonController?.initDebugProtectStatus(context)
    }

    override fun initOtherSdks(context: Context?) {
        mBranchInitOpt?.initOtherSdks(context)
    }

    override fun initPolicySpanForPersonalizeSearchSwitch(
        context: Context,
        personalizeSearchSwitch: COUISwitchPreference
    ) {
        mDrawerCommonController?.initPolicySpanForPersonalizeSearchSwitch(context, personalizeSearchSwitch)
    }

    override fun initSearch() {
        mDrawerCommonController?.initSearch()
    }

    override fun isContentSame(
        adapterItem: BaseAllAppsAdapter.AdapterItem,
        other: BaseAllAppsAdapter.AdapterItem,
        isChangeAppSortRule: Boolean
    ): Boolean {
        // With no branch controller the answer is true, so the two items are reported as having
        // the same content.
        return mBranchUIController?.isContentSame(adapterItem, other, isChangeAppSortRule) ?: true
    }

    override fun isLowMemory(): Boolean {
        return mDrawerCommonController?.isLowMemory() ?: super<IDrawerCommon>.isLowMemory()
    }

    override fun isMemorySupported(): Boolean {
        return mDrawerCommonController?.isMemorySupported() ?: super<IDrawerCommon>.isMemorySupported()
    }

    override fun launcherSupport(context: Context?): Boolean {
        return mDrawerCommonController?.launcherSupport(context) ?: super<IDrawerCommon>.launcherSupport(context)
    }

    override fun needKeyboardFromNotification(): Boolean {
        // Defaults to false, meaning no keyboard request, when the common controller is missing.
        return mDrawerCommonController?.needKeyboardFromNotification() ?: false
    }

    override fun onBindViewHolder(
        holder: BaseAllAppsAdapter.ViewHolder,
        adapterItem: BaseAllAppsAdapter.AdapterItem,
        viewType: Int
    ) {
        // Uses the same drawer-search-first routing as onCreateViewHolder. Changing the flags
        // between create and bind would send a holder to a controller that did not create it.
        if (supportDrawerSearch()) {
            mBranchUIController?.onBindViewHolder(holder, adapterItem, viewType)
        } else if (supportGlobalSearch()) {
            mGlobalDrawerUIController?.onBindViewHolder(holder, adapterItem, viewType)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        // The lifecycle calls go to init, common, then cloud config. onResume and onDestroy use
        // the same order; teardown does not reverse it.
        mBranchInitOpt?.onCreate(owner)
        mDrawerCommonController?.onCreate(owner)
        mRDrawerCloudConfig?.onCreate(owner)
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int,
        itemFocusListener: View.OnFocusChangeListener,
        longClickListener: View.OnLongClickListener
    ): BaseAllAppsAdapter.ViewHolder? {
        // Returns null when neither mode is supported or the chosen slot is empty, and callers
        // must handle that null holder.
        return if (supportDrawerSearch()) {
            mBranchUIController?.onCreateViewHolder(inflater, parent, viewType, itemFocusListener, longClickListener)
        } else if (supportGlobalSearch()) {
            mGlobalDrawerUIController?.onCreateViewHolder(inflater, parent, viewType, itemFocusListener, longClickListener)
        } else null
    }

    override fun onDestroy(owner: LifecycleOwner) {
        mBranchInitOpt?.onDestroy(owner)
        mDrawerCommonController?.onDestroy(owner)
        mRDrawerCloudConfig?.onDestroy(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        mBranchInitOpt?.onResume(owner)
        mDrawerCommonController?.onResume(owner)
        mRDrawerCloudConfig?.onResume(owner)
    }

    override fun openLauncherAllAppMode() {
        mDrawerCommonController?.openLauncherAllAppMode()
    }

    override fun placeAllPAIAppsInWorkspace(launcher: com.android.launcher.Launcher?, apps: List<AppInfo?>?) {
        mDrawerCommonController?.placeAllPAIAppsInWorkspace(launcher, apps)
    }

    override fun preMeasureViews(viewHeights: SparseIntArray?, iconHeight: Int) {
        // Only the branch controller gets this call, with no flag check.
        mBranchUIController?.preMeasureViews(viewHeights, iconHeight)
    }

    override fun redDotEnable(): Boolean {
        return mDrawerCommonController?.redDotEnable() ?: false
    }

    override fun refillAdapterItemsAndUpdate() {
        if (supportDrawerSearch()) {
            mBranchUIController?.refillAdapterItemsAndUpdate()
        } else if (supportGlobalSearch()) {
            mGlobalDrawerUIController?.refillAdapterItemsAndUpdate()
        }
    }

    override fun refillAdapterItemsPredictedAppsAndAllAppsDividerInject(
        appList: OplusAlphabeticalAppsList<Launcher?>,
        adapterItems: ArrayList<BaseAllAppsAdapter.AdapterItem?>,
        appStore: OplusAllAppsStore?,
        position: Int,
        sectionInfo: AlphabeticalAppsList.FastScrollSectionInfo,
        isPredicated: Boolean
    ): Int {
        // Returns the given position unchanged when nothing handles the call. For example,
        // position 5 comes back as 5, so the caller's index does not move.
        return (if (supportDrawerSearch()) {
            mBranchUIController?.refillAdapterItemsPredictedAppsAndAllAppsDividerInject(
                appList,
                adapterItems,
                appStore,
                position,
                sectionInfo,
                isPredicated
            )
        } else if (supportGlobalSearch()) {
            mGlobalDrawerUIController?.refillAdapterItemsPredictedAppsAndAllAppsDividerInject(
                appList,
                adapterItems,
                appStore,
                position,
                sectionInfo,
                isPredicated
            )
        } else position) ?: position
    }

    override fun refreshListDot(itemList: List<PopupListItem>?): Boolean {
        // False is returned when there is no common controller.
        return mDrawerCommonController?.refreshListDot(itemList) ?: false
    }

    override fun refreshSaveUserPageStatus(close: Boolean) {
        mDrawerCommonController?.refreshSaveUserPageStatus(close)
    }

    override fun resetHideStatus() {
        // Goes to the branch controller only, like getHideStatus and
        // replaceAdapterItemWithCloneAppInfoForPackage.
        mBranchUIController?.resetHideStatus()
    }

    override fun saveRunningTime(context: Context?) {
        mDrawerCommonController?.saveRunningTime(context)
    }

    override fun searchNotificationEnable(): Boolean {
        return mDrawerCommonController?.searchNotificationEnable() ?: false
    }

    override fun setNotificationSwitch(switchPreference: COUISwitchPreference?) {
        mDrawerCommonController?.setNotificationSwitch(switchPreference)
    }

    override fun setReIntoDrawer(reIntoDrawer: Boolean) {
        mDrawerCommonController?.setReIntoDrawer(reIntoDrawer)
    }

    override fun setTextViewRedDot(textView: TextView?) {
        mDrawerCommonController?.setTextViewRedDot(textView)
    }

    override fun showByBranch(onSearchBarClick: () -> Unit) {
        // The callback reaches only the branch controller. In global-search-only mode, or with no
        // branch controller, this object never calls onSearchBarClick.
        if (supportDrawerSearch()) {
            mBranchUIController?.showByBranch(onSearchBarClick)
        }
    }

    override fun showKeyboardInDrawerPage(launcher: Launcher, containerView: ActivityAllAppsContainerView<Launcher?>, progress: Float, showFromProgress: Boolean) {
        mDrawerCommonController?.showKeyboardInDrawerPage(launcher, containerView, progress, showFromProgress)
    }

    /** Whether the device has the branch search feature. */
    @JvmStatic
    fun featureSupport(): Boolean = supportBranchByFeature()

    /**
     * Branch UI of the older drawer container: the UI controller slot serves the launcher's own
     * container only, so there is nothing to set up for it.
     */
    fun initUIManagerImpl(launcher: Launcher?, appList: OplusAlphabeticalAppsList<*>?, container: OplusAllAppsContainerView?) {
    }

    /** Whether the touch falls on a branch hint row of the list (the rows asBranchHint makes). */
    @JvmStatic
    fun isInBranchHintArea(ev: MotionEvent, recyclerView: AllAppsRecyclerView?, launcher: Launcher?): Boolean {
        // Takes the row under the touch point. A null recycler view or empty space under the point
        // gives false before any view type is checked.
        val child = recyclerView?.findChildViewUnder(ev.x, ev.y) ?: return false
        // A row counts as a hint only if its holder's view type equals VIEW_TYPE_BRANCH_HINT. Rows
        // built with any other type return false.
        return recyclerView.getChildViewHolder(child).itemViewType == VIEW_TYPE_BRANCH_HINT
    }

    /** The view type of a branch hint row (BranchAdapter.asBranchHint). */
    private const val VIEW_TYPE_BRANCH_HINT = 8388608

    /** Whether the feature is there and the cloud (update) config turns it on. */
    @JvmStatic
    fun featureAndRusSupport(): Boolean = featureSupport() && supportBranch()

    /** Whether the cloud config lets the search notification show. */
    @JvmStatic
    fun rusSearchNotificationEnable(): Boolean = searchNotificationEnable()

    private const val KEY_BRANCH_SEARCH_COUNT = "key_branch_search_count"

    /** Counts a search of the branch service (or, with [clear], starts the count again). */
    @JvmStatic
    fun setSearchCount(context: Context, clear: Boolean) {
        // The new value is read, incremented and written back. A missing entry reads as 0, so the
        // first count stores 1. If 2 is stored, the next count stores 3. With clear set, 0 is
        // stored whatever was there before.
        val count = if (clear) 0 else LauncherSharedPrefs.getInt(context, KEY_BRANCH_SEARCH_COUNT, 0) + 1
        LauncherSharedPrefs.putInt(context, KEY_BRANCH_SEARCH_COUNT, count)
    }

    /**
     * Reads the value stored by setSearchCount. It returns 0 if the count was never set.
     */
    @JvmStatic
    fun getSearchCount(context: Context): Int = LauncherSharedPrefs.getInt(context, KEY_BRANCH_SEARCH_COUNT, 0)

    private const val KEY_BRANCH_SUGGEST_LINK_COUNT = "key_branch_suggest_link_count"

    /** Counts a click on a suggested link (or, with [clear], starts the count again). */
    @JvmStatic
    fun setSuggestLinkCount(context: Context, clear: Boolean) {
        // Works like setSearchCount but uses its own key, so the two counts never mix. For
        // example, a stored 4 becomes 5, and clear resets it to 0.
        val count = if (clear) 0 else LauncherSharedPrefs.getInt(context, KEY_BRANCH_SUGGEST_LINK_COUNT, 0) + 1
        LauncherSharedPrefs.putInt(context, KEY_BRANCH_SUGGEST_LINK_COUNT, count)
    }

    /**
     * Returns 0 until setSuggestLinkCount has stored a value.
     */
    @JvmStatic
    fun getSuggestLinkCount(context: Context): Int =
        LauncherSharedPrefs.getInt(context, KEY_BRANCH_SUGGEST_LINK_COUNT, 0)

    /** The advertising id the statistics report with (empty when unknown). */
    fun getGAID(): String = mGAID

    override fun supportBranch(): Boolean {
        // supportBranch is combined with supportBranchByFeature in featureAndRusSupport. The two
        // can disagree when the delegate and the default give different answers.
        return mDrawerCommonController?.supportBranch() ?: super<IDrawerCommon>.supportBranch()
    }

    override fun supportBranchByFeature(): Boolean {
        return mDrawerCommonController?.supportBranchByFeature() ?: super<IDrawerCommon>.supportBranchByFeature()
    }

    override fun supportDrawerSearch(): Boolean {
        // This is the first routing check for most UI calls. Its answer decides whether the branch
        // controller is used at all.
        return mDrawerCommonController?.supportDrawerSearch() ?: super<IDrawerCommon>.supportDrawerSearch()
    }

    override fun supportFeatureDrawerSearch(): Boolean {
        return mDrawerCommonController?.supportFeatureDrawerSearch() ?: super<IDrawerCommon>.supportFeatureDrawerSearch()
    }

    override fun supportGlobalSearch(): Boolean {
        // Only consulted when supportDrawerSearch() is false, so global search takes effect only
        // when drawer search is off.
        return mDrawerCommonController?.supportGlobalSearch() ?: super<IDrawerCommon>.supportGlobalSearch()
    }

    override fun supportGodar(): Boolean {
        return mDrawerCommonController?.supportGodar() ?: super<IDrawerCommon>.supportGodar()
    }

    override fun supportGodarByFeature(): Boolean {
        return mDrawerCommonController?.supportGodar() ?: super<IDrawerCommon>.supportGodarByFeature()
    }

    override fun switchDrawerSetting(context: Context?) {
        // Only the global controller gets this call, with no flag check.
        mGlobalDrawerUIController?.switchDrawerSetting(context)
    }

    override fun syncDrawModeSettingSwitchStatus(context: Context) {
        // Both UI controllers are synced whatever mode is active, so each keeps its settings
        // switch current.
        mBranchUIController?.syncDrawModeSettingSwitchStatus(context)
        mGlobalDrawerUIController?.syncDrawModeSettingSwitchStatus(context)
    }

    override fun updateBubbleBadge(iconDrawable: FastBitmapDrawable, iconSize: Int) {
        // Only the branch controller updates the badge, and only in drawer-search mode. In global
        // mode the badge is left unchanged.
        if (supportDrawerSearch()) {
            mBranchUIController?.updateBubbleBadge(iconDrawable, iconSize)
        }
    }

    override fun updateUninstallPackage(): List<String> {
        // Collapses both "no mode" and "null controller" into an empty list, so callers can
        // iterate the result without a null check.
        return (if (supportDrawerSearch()) {
            mBranchUIController?.updateUninstallPackage()
        } else if (supportGlobalSearch()) {
            mGlobalDrawerUIController?.updateUninstallPackage()
        } else null) ?: emptyList()
    }
}
