/*
 * Builds and manages the three-button navigation bar inside the taskbar. It creates the back, home
 * and recents buttons, plus an accessibility button when the system UI flags ask for it, in an
 * order taken from a user setting. Each button is sized by splitting a panel width across the
 * button count. Each button also gets state property holders, so it animates its width and alpha
 * between the workspace and taskbar states. Listeners registered in init rebuild, move or re-tint
 * the buttons when the order, side or sampled background darkness changes. The holders made by a
 * rebuild are kept in a separate list, so the next rebuild can take exactly those out of the
 * shared holder list. The class also moves the button view into its own window and back, deferring
 * each reparenting to a frame callback.
 */
package com.android.launcher3.taskbar

import android.animation.Animator
import android.content.res.Resources
import android.graphics.Region
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.room.BooleanInfoLogAndAppender
import com.android.common.config.ConfigLogger
import com.android.common.config.DebugLog2
import com.android.common.debug.DebugLogWriter
import com.android.common.logcontroller.LogControllerWriter
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayDensityLogger
import com.android.launcher.UiConfig
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.taskbar.navbar.NavBarImageView
import com.android.launcher3.taskbar.navbar.RegionSamplingUtils
import com.android.launcher3.taskbar.navbar.TaskbarNavbarPositionSwitchView
import com.android.launcher3.taskbar.navbar.TaskbarNavbarPositionSwitchViewController
import com.android.launcher3.util.MultiValueAlpha
import com.android.launcher3.views.BaseDragLayer
import com.android.systemui.shared.system.ViewTreeObserverWrapper
import com.android.systemui.shared.system.WindowManagerWrapper
import com.garberex.appcompat.rippleutil.COUIRippleDrawableUtil
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.debugFormat
import com.android.common.debug.LogUtils.debugFormat
import com.oplus.quickstep.common.IObserverListener
import com.oplus.quickstep.common.settingsvalue.NavigationSettingsValueProxy
import com.oplus.quickstep.navigation.NavigationController
import com.oplus.quickstep.utils.ChoreographerUtil
import kotlin.jvm.JvmStatic
import logtext.LogMessageBuilder
import mathutil.AlphaRounder

/**
 * Extends the base nav bar controller. It replaces the stock button setup with its own inflation,
 * width, ordering and workspace/taskbar animation logic, and it adds two position-switch buttons
 * beside the nav buttons.
 */
class OplusNavbarButtonsViewController(context: TaskbarActivityContext, navButtonsView: FrameLayout) :
    NavbarButtonsViewController(context, navButtonsView) {
    /**
     * Width helpers shared by the instance code and, through JvmStatic, by static callers. Both
     * return plain dimension values and do not depend on controller state.
     */
    companion object {
        /**
         * Multiplied by the display density before comparing with the screen width. For example,
         * at density 2.0 the limit is 1840, so a width of 2000 selects the wide-screen dimension.
         */
        const val WIDTH_SCREEN_THRESHOLD: Int = 920
        /**
         * buttonCount returns this value when the accessibility bit of the system UI flags is set,
         * and NAV_BUTTON_COUNT_3 otherwise.
         */
        const val NAV_BUTTON_COUNT_4: Int = 4
        const val NAV_BUTTON_COUNT_3: Int = 3
        /**
         * Bit 12, which is 4096. switchBetweenWorkspaceAndTaskbar sets or clears it through
         * updateStateForFlag, and every width and alpha holder from
         * addAnimationBetweenWorkSpaceAndTaskbar is keyed on it.
         */
        const val FLAG_WORKSPACE_STATE_ACTIVE: Int = 1 shl 12
        const val RTL_ENABLE_VALUE: Int = 90
        /**
         * Rotations given to the two switch buttons by changePositionButtonRotation. One of the
         * two always gets 180, so their icons face opposite ways.
         */
        const val POSITION_DEGREE_0: Float = 0.0f
        const val POSITION_DEGREE_180: Float = 180.0f

        /**
         * get the sum of the width of the navigation button panel in the taskbar
         */
        @JvmStatic
        fun getNavButtonsPanelWidthInTaskBar(res: Resources): Int {
            // When no taskbar context is available, the width falls back to 0, which always
            // selects the narrow taskbar_navbar_width dimension.
            val context = TaskbarUtils.getTaskbarContext()
            val screenWidthDp = context?.let { TaskbarUtils.getScreenWidth(context) } ?: 0
            return if (screenWidthDp > WIDTH_SCREEN_THRESHOLD * res.displayMetrics.density) {
                res.getDimensionPixelSize(R.dimen.taskbar_navbar_width_widthScreen)
            } else {
                res.getDimensionPixelSize(R.dimen.taskbar_navbar_width)
            }
        }

        /**
         * get the sum of the width of the navigation button panel in the workspace
         */
        @JvmStatic
        fun getNavButtonsPanelWidthInWorkspace(res: Resources): Int {
            // The device type alone chooses the workspace panel width. Screen size is not
            // consulted here, unlike the taskbar variant above.
            return if (AppFeatureUtils.isTablet()) {
                res.getDimensionPixelSize(R.dimen.taskbar_navbar_workspace_width_tablet)
            } else {
                res.getDimensionPixelSize(R.dimen.taskbar_navbar_workspace_width)
            }
        }
    }

    /**
     * When true, replacePosition adds recents first and back last. It is read in init and updated
     * only by the key-combination listener.
     */
    private var mIsRecentLeftofHome = false
    /**
     * Which side the nav buttons sit on. It is updated by the direction listener, which forwards
     * each change to onNavbarDirectionChange.
     */
    private var mIsNavButtonsAtLeft = false
    /**
     * Public button references. Every replacePosition rebuild replaces them. mA11yButton stays
     * null while the accessibility bit is clear.
     */
    var mA11yButton: ImageView? = null
    var mBackButton: ImageView? = null
    var mHomeButton: ImageView? = null
    var mRecentsButton: ImageView? = null
    /**
     * The two position-switch buttons are added to mNavButtonsView rather than to the nav button
     * container, so clearNavButtons does not remove them. They are created in initButtons and
     * dropped in onDestroy.
     */
    private var mLeftButton: View? = null
    private var mRightButton: View? = null
    /**
     * Width holders are kept in fields so runOnConfigurationChanged can push new widths into them
     * and the combination listener can clear mIsEnabled. Each call to
     * addAnimationBetweenWorkSpaceAndTaskbar overwrites them.
     */
    private var mBackAnimationHolder: StatePropertyHolder? = null
    private var mHomeAnimationHolder: StatePropertyHolder? = null
    private var mA11AnimationHolder: StatePropertyHolder? = null
    private var mBackAlphaAnimationHolder: StatePropertyHolder? = null
    private var mHomeAlphaAnimationHolder: StatePropertyHolder? = null
    private var mA11AlphaAnimationHolder: StatePropertyHolder? = null
    /**
     * Chooses between the workspace and taskbar layout and button width for buttons created from
     * now on. It is written only in switchBetweenWorkspaceAndTaskbar.
     */
    var mTempIsWorkspace = false
    /**
     * Chosen once at construction from the device type, then passed to the ripple setup of every
     * nav button.
     */
    var angle = if (AppFeatureUtils.isTablet()) (if (UiConfig.isFiji()) 36 else 45) else 60
    /**
     * Visibility holder of the accessibility button. It sits in mTempPropertyHolders as well as
     * mPropertyHolders, so clearNavButtonsProperty also removes it.
     */
    private var a11yPropertyHolder: StatePropertyHolder? = null
    /**
     * Assigned only at the end of initButtons. Until then it is null, including when addButton
     * installs it as a click listener on buttons inflated earlier.
     */
    var mSwitchViewController: TaskbarNavbarPositionSwitchViewController? = null
    /**
     * Cached workspace width per button, refreshed in init and on every configuration change.
     */
    var mNavButtonWidthInWorkspaceByWeight = 0
    private var mRecentAnimationHolder: StatePropertyHolder? = null
    private var mRecentAlphaAnimationHolder: StatePropertyHolder? = null
    /**
     * moveNavButtonsBackToTaskbarWindow removes the separate window only when this flag and
     * mPenddingAddWindow are both true. After that removal this flag is cleared.
     */
    var mWindowIsAdded = false
    /**
     * Cleared at the end of every deferred move back to the taskbar window, whether or not the
     * window was removed.
     */
    var mPenddingAddWindow = false
    /**
     * The three listeners are kept so that onDestroy can unregister the same instances init
     * registered, and then drop them.
     */
    var mNavbarDarkChangeListeners: IObserverListener? = null
    var mVirtualKeyCombinationListener: IObserverListener? = null
    var mVirtualKeyDirectionListener: IObserverListener? = null
    /**
     * Holders created by the most recent rebuild, always a subset of mPropertyHolders. Keeping
     * them apart lets a rebuild remove only its own holders and leave the base class's holders in
     * place.
     */
    private val mTempPropertyHolders: MutableList<StatePropertyHolder> = ArrayList()

    /**
     * The RTL check mirrors the LTR rotations. Both switch buttons must already exist, which is
     * why initButtons calls this only after creating them.
     */
    private fun changePositionButtonRotation() {
        if (Utilities.isRtl(mContext.resources)) {
            mLeftButton!!.rotation = POSITION_DEGREE_180
            mRightButton!!.rotation = POSITION_DEGREE_0
        } else {
            mLeftButton!!.rotation = POSITION_DEGREE_0
            mRightButton!!.rotation = POSITION_DEGREE_180
        }
    }

    val navButtonContainer: ViewGroup
        get() = mNavButtonContainer

    // 0x10: accessibility button flag of the sysui state
    private val isA11visible: Boolean
        get() = (mSysuiStateFlags and 0x10L) != 0L

    /**
     * Widths and both settings are captured before super.init, so base initialisation runs with
     * the stored order and side. The listeners are registered after super.init and unregistered in
     * onDestroy. If mControllers is not yet set, the state refresh started by
     * calcNavButtonWidthInWorkspaceByWeight does nothing.
     */
    override fun init(controllers: TaskbarControllers) {
        calcNavButtonWidthInWorkspaceByWeight()
        mIsRecentLeftofHome =
            NavigationSettingsValueProxy.isRecentLeftOfHome(mContext)
        mIsNavButtonsAtLeft = NavigationSettingsValueProxy.isNavButtonsAtLeft(mContext)
        super.init(controllers)
        // Acts only when the reported order differs from the stored one, so repeated reports of
        // the same value do not rebuild the buttons.
        mVirtualKeyCombinationListener = object : IObserverListener {
            override fun onChange(isRecentLeftofHome: Boolean) {
                if (mIsRecentLeftofHome != isRecentLeftofHome) {
                    mIsRecentLeftofHome = isRecentLeftofHome
                    replacePosition(mNavButtonContainer, mIsRecentLeftofHome)
                    if (mContext.isThreeButtonNav) {
                        // This runs after replacePosition, so it clears mIsEnabled on the width
                        // holders that the rebuild has just created for back, home and recents.
                        mRecentAnimationHolder?.let {
                            it.mIsEnabled = false
                        }
                        mBackAnimationHolder?.let {
                            it.mIsEnabled = false
                        }
                        mHomeAnimationHolder?.let {
                            it.mIsEnabled = false
                        }
                    }
                    DebugLog2.logFlag(
                        "--->mIsRecentLeftofHome:",
                        "NavbarButtonsViewController",
                        mIsRecentLeftofHome
                    )
                }
            }
        }
        // Also deduplicated by comparing with the stored side before acting.
        mVirtualKeyDirectionListener = object : IObserverListener {
            override fun onChange(isNavButtonsAtLeft: Boolean) {
                if (mIsNavButtonsAtLeft != isNavButtonsAtLeft) {
                    mIsNavButtonsAtLeft = isNavButtonsAtLeft
                    DebugLog2.logFlag(
                        "--->mIsNavButtonsAtLeft:",
                        "TaskbarManager",
                        mIsNavButtonsAtLeft
                    )
                    onNavbarDirectionChange(mIsNavButtonsAtLeft)
                }
            }
        }

        // Not deduplicated: every darkness report swaps all button drawables.
        mNavbarDarkChangeListeners = object : IObserverListener {
            override fun onChange(isRegionDark: Boolean) {
                controlImageResource(isRegionDark)
                LogUtils.d("RegionSamplingUtils", "NavbarButtonsViewController", "onChange  isRegionDark:$isRegionDark")
            }
        }
        NavigationController.INSTANCE.get()
            .addVirtualKeyCombinationListener(mVirtualKeyCombinationListener as IObserverListener)
        NavigationController.INSTANCE.get()
            .addVirtualKeyDirectionListener(mVirtualKeyDirectionListener as IObserverListener)
        RegionSamplingUtils.addNavbarDarkChangeListener(mNavbarDarkChangeListeners as IObserverListener)
        // Haptic feedback is set once here and is on when the mode is three-button or swipe-up.
        WindowManagerWrapper.getInstance()
            .setNavBarVirtualKeyHapticFeedbackEnabled(
                mContext.isThreeButtonNav || NavigationController.INSTANCE.get().isSwipeUpMode
            )
    }

    /**
     * The switch controller receives every flag update, even unchanged ones, because its call
     * comes before the equality early return.
     */
    override fun updateStateForSysuiFlags(
        changeFlags: Long,
        systemUiStateFlags: Long,
        skipAnim: Boolean,
    ) {
        if (mSwitchViewController != null) {
            mSwitchViewController!!.updateSysuiFlags(systemUiStateFlags)
        }
        if (systemUiStateFlags == mSysuiStateFlags) {
            return
        }
        // 0x2: nav bar hidden flag of the sysui state
        mNavbarIsHidden = (systemUiStateFlags and 2L) == 2L
        // Sticky: once the nav bar has been seen hidden, mWasNavbarHidden stays true whatever
        // later flags arrive.
        mWasNavbarHidden = mNavbarIsHidden || mWasNavbarHidden
        // This must run before anything stores the new flags, because it compares the new value
        // against the old mSysuiStateFlags.
        updateA11yButtonStateWhenFlagChange(systemUiStateFlags)
        applyState()
        if (skipAnim) {
            // With skipAnim, every holder, the base ones included, jumps straight to its final
            // value instead of animating.
            mPropertyHolders.forEach { it.endAnimation() }
        }
    }

    /** Rebuilds the navigation buttons in the requested order. */
    fun replacePosition(navContainer: ViewGroup, flag: Boolean) {
        if (!mContext.isThreeButtonNav) return
        DebugLog2.logFlag(
            " mNavButtonContainer---> replacePosition,flag:",
            "NavbarButtonsViewController",
            flag
        )
        //Clear all the control on the navigation bar.
        clearNavButtons(navContainer)

        // The icon variant comes from the stored preference, defaulting to light, rather than from
        // a live darkness sample.
        val isNightEnv =
            Utilities.getPrefs(mContext).getBoolean("taskbar_region_is_dark", false)

        LogControllerWriter.logFlag(
            "replacePosition--->onRegionDarknessChanged isNightEnv：",
            "RegionSamplingUtils", "RegionSamplingUtils",
            isNightEnv
        )

        if (flag) {
            addRecentButton(navContainer, isNightEnv)
            addHomeButton(navContainer, isNightEnv)
            addBackButton(navContainer, isNightEnv)
        } else {
            addBackButton(navContainer, isNightEnv)
            addHomeButton(navContainer, isNightEnv)
            addRecentButton(navContainer, isNightEnv)
        }

        // Triggered once the three main buttons have registered their burn-in callbacks.
        ScreenBurnInProtector.triggerBurnInPreventManually(mContext)
        addA11yButton(navContainer, isNightEnv)

        // Resizing runs after every button is in the container, because updateNavPosition walks
        // the current children.
        updateNavPosition()
        //add  navigation bars  animation
        addAnimationBetweenWorkSpaceAndTaskbar()
        // Only this rebuild's holders are added. The previous rebuild's holders were removed in
        // clearNavButtons.
        mPropertyHolders.addAll(mTempPropertyHolders)

        Executors.MAIN_EXECUTOR.post { runReplacePosition() }
    }

    /**
     * clear navigation bar buttons
     */
    private fun clearNavButtons(navButtonContainer: ViewGroup) {
        LogUtils.d("NavbarButtonsViewController", "clearNavButtons removeAllViewsInLayout")
        // Removes the children without requesting a layout. The later updateNavPosition in
        // replacePosition calls requestLayout.
        navButtonContainer.removeAllViewsInLayout()
        clearNavButtonsProperty()
        // Old buttons leave mAllButtons and the burn-in callbacks. The accessibility button was
        // never given a burn-in callback, so only its mAllButtons entry is removed.
        mRecentsButton?.let {
            mAllButtons.remove(it)
            ScreenBurnInProtector.removeCallback(it)
        }
        mBackButton?.let {
            mAllButtons.remove(it)
            ScreenBurnInProtector.removeCallback(it)
        }
        mHomeButton?.let {
            mAllButtons.remove(it)
            ScreenBurnInProtector.removeCallback(it)
        }
        mA11yButton?.let {
            mAllButtons.remove(it)
        }
    }

    private fun clearNavButtonsProperty() {
        // A copy is passed so that the removal does not iterate the very list that is cleared
        // right after it.
        mPropertyHolders.removeAll(mTempPropertyHolders.toList())
        mTempPropertyHolders.clear()
    }

    /**
     * The end container and controller arguments are ignored; all setup works on the nav container
     * only.
     */
    override fun initButtons(
        navContainer: ViewGroup,
        endContainer: ViewGroup,
        navButtonController: TaskbarNavButtonController,
    ) {
        initButtons(navContainer)
    }

    private fun initButtons(navButtonContainer: ViewGroup) {
        // An empty container means the buttons were never built, so a full rebuild in the stored
        // order runs. Otherwise the existing buttons are only resized.
        if (mNavButtonContainer.childCount <= 0) {
            //initialize the navigation bar control
            replacePosition(navButtonContainer, mIsRecentLeftofHome)
        } else {
            LogUtils.d("NavbarButtonsViewController", "initButtons updateNavPosition")
            updateNavPosition()
        }
        LogUtils.d("NavbarButtonsViewController", "---->add LeftButton")
        val isNightEnv =
            Utilities.getPrefs(mContext).getBoolean("taskbar_region_is_dark", false)
        val leftButtonResId =
            if (isNightEnv) R.drawable.navbar_buttons_position_switch_night else R.drawable.navbar_buttons_position_switch_light

        // Both switch buttons go into mNavButtonsView with their own layouts and ids, and they use
        // the same light or night drawable as the nav buttons.
        mLeftButton = addButton(
            leftButtonResId,
            mNavButtonsView,
            R.id.switch_left,
            R.layout.navbar_switch_left_button,
        )
        LogUtils.d("NavbarButtonsViewController", "---->add RightButton")
        val rightButtonResId =
            if (isNightEnv) R.drawable.navbar_buttons_position_switch_night else R.drawable.navbar_buttons_position_switch_light

        mRightButton = addButton(
            rightButtonResId,
            mNavButtonsView,
            R.id.switch_right,
            R.layout.navbar_switch_right_button,
        )
        // keep the switch icons out of force dark
        mLeftButton!!.setForceDarkAllowed(false)
        mRightButton!!.setForceDarkAllowed(false)
        changePositionButtonRotation()
        // Built only after both switch buttons exist. The safe casts pass null for any view that
        // is not the switch view type.
        mSwitchViewController = TaskbarNavbarPositionSwitchViewController(
            this,
            mLeftButton as? TaskbarNavbarPositionSwitchView,
            mRightButton as? TaskbarNavbarPositionSwitchView,
            mNavButtonsView,
        )
    }

    /**
     * Does nothing while the accessibility bit is clear. Button type 16 is used for the content
     * description, the long click and the click forwarded to the nav button controller.
     */
    private fun addA11yButton(
        navButtonContainer: ViewGroup,
        isNightEnv: Boolean,
    ) {
        if (!isA11visible) return
        LogUtils.d("NavbarButtonsViewController", "---->add A11yButton")
        mA11yButton = addButton(
            if (isNightEnv) R.drawable.ic_sysbar_ability_night else R.drawable.ic_sysbar_ability_light,
            16, navButtonContainer,
            mControllers.navButtonController,
            R.id.accessibility_button, false,
        )

        mA11yButton!!.setForceDarkAllowed(false)
        LogUtils.d("NavbarButtonsViewController", "notifyA11yClick ====== addButton  mA11yButton")
        // The accessibility button is enabled by the holder when bit 8 of the holder flags is set.
        a11yPropertyHolder = StatePropertyHolder(
            mA11yButton, { flags: Int -> (flags and 8) != 0 },
        )

        a11yPropertyHolder?.setA11yButtonValue(true)
        mA11yButton!!.setOnClickListener { mControllers.navButtonController.onButtonClick(16) }
        mTempPropertyHolders.add(a11yPropertyHolder!!)
        mPropertyHolders.add(a11yPropertyHolder)
        mA11yButton?.let { COUIRippleDrawableUtil.b(angle, it) }
    }

    /**
     * Recents uses button type 4. Clicks go through the hitbox extender instead of straight to the
     * controller. The extender's coordinate lambda recomputes the button's position relative to
     * mNavButtonsView each time it is invoked, so it follows later layout changes.
     */
    private fun addRecentButton(navButtonContainer: ViewGroup, isNightEnv: Boolean) {
        mRecentsButton = addButton(
            if (isNightEnv) R.drawable.ic_sysbar_recent_night else R.drawable.ic_sysbar_recent_light,
            4, navButtonContainer,
            mControllers.navButtonController, R.id.recent_apps, mTempIsWorkspace,
        )

        mRecentsButton!!.setForceDarkAllowed(false)
        mHitboxExtender.init(
            mRecentsButton, mNavButtonsView,
            mContext.deviceProfile, {
                val recentsCoords = FloatArray(2)
                Utilities.getDescendantCoordRelativeToAncestor(
                    mRecentsButton, mNavButtonsView, recentsCoords, false,
                )
                recentsCoords
            }, Handler(),
        )
        mRecentsButton!!.setOnClickListener { mHitboxExtender.onRecentsButtonClicked() }
        // Visible only when bits 0x20 and 0x100 are both clear and kids mode is off. For example,
        // hints of 0x20 hide the button.
        mTempPropertyHolders.add(
            StatePropertyHolder(
                mRecentsButton,
            ) { disableHints: Int ->
                (disableHints and 0x20) == 0 && (disableHints and 0x100) == 0 && !mContext.isNavBarKidsModeActive
            })
        //Preset a fixed color for recent_app.
        mRecentsButton!!.setForceDarkAllowed(false)

        // The inflated view must be a NavBarImageView, or this cast throws.
        mRecentsButton?.let { it as NavBarImageView }?.init(
            mControllers.navButtonController,
            4,
        )
        mRecentsButton?.let { COUIRippleDrawableUtil.b(angle, it) }
        // Registered here and removed in clearNavButtons and onDestroy.
        ScreenBurnInProtector.addCallback(mRecentsButton)
    }

    private fun addHomeButton(
        navButtonContainer: ViewGroup,
        isNightEnv: Boolean,
    ) {
        LogUtils.d("NavbarButtonsViewController", "---->add HomeButton")
        mHomeButton = addButton(
            if (isNightEnv) R.drawable.ic_sysbar_home_night else R.drawable.ic_sysbar_home_light,
            2, navButtonContainer,
            mControllers.navButtonController,   R.id.home, mTempIsWorkspace,
        )

        mHomeButton!!.setForceDarkAllowed(false)
        // Two alpha channels are used: the holder below drives channel 1 and leaves channel 0 to
        // other users. Visibility updating is switched on so the view's visibility follows the
        // combined alpha.
        mHomeButtonAlpha = MultiValueAlpha(mHomeButton, 2)
        mHomeButtonAlpha.setUpdateVisibility(true /* updateVisibility */)
        // The holder is enabled when either bit 0x20 is clear or bit 0x40 is set, and bit 0x80 is
        // clear as well. For example, 0x60 enables it, 0x20 alone does not, and 0xE0 does not
        // because 0x80 is set.
        mTempPropertyHolders.add(
            StatePropertyHolder(
                mHomeButtonAlpha.getProperty(1),
                { flags: Int ->
                    ((flags and 0x20) == 0 || (flags and 0x40) != 0) && (flags and 0x80) == 0
                },
            ),
        )

        mHomeButton?.let { it as NavBarImageView }?.init(
            mControllers.navButtonController, 2,
        )
        mHomeButton?.let { COUIRippleDrawableUtil.b(angle, it) }
        ScreenBurnInProtector.addCallback(mHomeButton)
    }

    private fun addBackButton(
        navButtonContainer: ViewGroup,
        isNightEnv: Boolean,
    ) {
        LogUtils.d("NavbarButtonsViewController", "---->add BackButton")
        mBackButton = addButton(
            if (isNightEnv) R.drawable.ic_sysbar_back_night else R.drawable.ic_sysbar_back_light,
            1, navButtonContainer,
            mControllers.navButtonController,  R.id.back,
            mTempIsWorkspace,
        )

        mBackButton!!.setForceDarkAllowed(false)
        // Back gets the same two-channel alpha as home, with the holder driving channel 1.
        mBackButtonAlpha = MultiValueAlpha(mBackButton, 2)
        mBackButtonAlpha.setUpdateVisibility(true /* updateVisibility */)
        // Enabled only while bit 0x200 is clear and any of these holds: 0x20 clear, 0x10 set or
        // 0x40 set. For example, 0x30 enables it through 0x10, while 0x220 disables it because of
        // 0x200.
        mTempPropertyHolders.add(
            StatePropertyHolder(
                mBackButtonAlpha.getProperty(1),
                { flags: Int ->
                    (flags and 0x200) == 0 &&
                        ((flags and 0x20) == 0 || (flags and 0x10) != 0 || (flags and 0x40) != 0)
                },
            ),
        )

        val isRtl = Utilities.isRtl(mContext.resources)

        // rotate the back button while the flag 0x2 is set
        mTempPropertyHolders.add(
            StatePropertyHolder(
                mBackButton,
                { disableHints: Int ->
                    (disableHints and 2) != 0 && !mContext.isNavBarKidsModeActive
                },
                View.ROTATION,
                if (isRtl) 90f else -90f,
                0f,
            ),
        )
        mBackButton?.let { it as NavBarImageView }?.init(
            mControllers.navButtonController,
            1,
        )
        mBackButton?.let { COUIRippleDrawableUtil.b(angle, it) }
        ScreenBurnInProtector.addCallback(mBackButton)
    }

    /**
     * Inflation goes through the layout-based helper, which has already set the image. The image
     * is then set again, and the content description and long click are attached using the
     * controller's handling for buttonType.
     */
    override fun addButton(
        drawableId: Int, buttonType: Int, parent: ViewGroup,
        navButtonController: TaskbarNavButtonController, id: Int,
        layoutId: Int,
    ): ImageView {
        val button = addButton(parent, id, layoutId)
        button.setImageResource(drawableId)
        button.contentDescription =
            parent.context.getString(navButtonController.getButtonContentDescription(buttonType))
        button.setOnLongClickListener { navButtonController.onButtonLongClick(buttonType) }
        return button
    }

    private fun addButton(
        drawableId: Int, buttonType: Int, parent: ViewGroup,
        navButtonController: TaskbarNavButtonController, id: Int,
        isWorkSpace: Boolean,
    ): ImageView {
        // The layout is chosen from the workspace flag. Callers pass mTempIsWorkspace, so buttons
        // built while on the workspace get the workspace layout.
        return addButton(
            drawableId, buttonType, parent, navButtonController, id,
            if (isWorkSpace) R.layout.taskbar_nav_button_workspace_override else R.layout.taskbar_nav_button_override,
        )
    }

    private fun addButton(
        drawableId: Int,
        buttonContainer: ViewGroup,
        id: Int,
        layoutId: Int,
    ): ImageView {
        // Inflated with attachToRoot false and then added explicitly, so the layout params are
        // generated for this container. Every inflated view must be the switch view type, or the
        // cast throws.
        val button = mContext.layoutInflater.inflate(
            layoutId,
            buttonContainer, false,
        ) as TaskbarNavbarPositionSwitchView
        button.id = id
        buttonContainer.addView(button)
        // Registered in mAllButtons, so callers that rebuild must remove the button from that list
        // again.
        mAllButtons.add(button)
        button.setImageResource(drawableId)
        button.setOnClickListener(mSwitchViewController)
        return button
    }

    /**
     * Gives every child the same per-button width, taken from the workspace or taskbar panel
     * according to mTempIsWorkspace. For example, a 300 px taskbar panel with three buttons gives
     * each child 100 px. The layout params are changed in place, so the requestLayout at the end
     * is what applies them. Every child must be an ImageView.
     */
    private fun updateNavPosition() {
        val index = mNavButtonContainer.childCount
        for (i in 0 until index) {
            val img = mNavButtonContainer.getChildAt(i) as ImageView
            val width =
                if (mTempIsWorkspace) getNavButtonWidthInWorkspaceByWeight() else getNavButtonWidthInTaskBarByWeight()
            // Compares both the measured width and the requested width, so a child whose params
            // already match but which has not been laid out yet is still logged and updated.
            if (img.width != width || img.layoutParams.width != width) {
                ConfigLogger.logValues(
                    img.width,
                    width,
                    " mNavButtonContainer---> changeNavPosition,img.width:",
                    " ,width:",
                    "NavbarButtonsViewController",
                )
                val layoutParams = img.layoutParams
                layoutParams.width = width
            }
        }

        mNavButtonContainer.requestLayout()
    }

    /**
     * Moves the nav buttons into a separate window.
     */
    override fun moveNavButtonsToNewWindow() {
        LogUtils.d(
            "TaskView", "NavbarButtonsViewController",
            LogMessageBuilder.build(
                "moveNavButtonsToNewWindow: ", ", ",
                mAreNavButtonsInSeparateWindow, mIsImeRenderingNavButtons,
            ),
        )

        // If we already are in a separate window, ignore any subsequent requests.
        if (mAreNavButtonsInSeparateWindow) {
            return
        }

        if (mIsImeRenderingNavButtons) {
            return
        }

        // The insets listener follows the window lifecycle: it is added on attach, and on detach
        // the listener removes itself, so it handles a single attach and detach.
        mSeparateWindowParent.addOnAttachStateChangeListener(
            object : View.OnAttachStateChangeListener {

                override fun onViewAttachedToWindow(v: View) {
                    ViewTreeObserverWrapper.addOnComputeInsetsListener(
                        mSeparateWindowParent.viewTreeObserver, mSeparateWindowInsetsComputer,
                    )
                }

                override fun onViewDetachedFromWindow(v: View) {
                    mSeparateWindowParent.removeOnAttachStateChangeListener(this)
                    ViewTreeObserverWrapper.removeOnComputeInsetsListener(
                        mSeparateWindowInsetsComputer,
                    )
                }
            },
        )
        mAreNavButtonsInSeparateWindow = true

        val windowLayoutParams = mContext.createDefaultWindowLayoutParams()
        windowLayoutParams.setTitle("Taskbar Nav Buttons")
        // A parent that is already attached is not added to a second window; only the log records
        // it.
        if (mSeparateWindowParent.isAttachedToWindow) {
            LogUtils.d(
                "TaskView", "NavbarButtonsViewController",
                "moveNavButtonsToNewWindow but SeparateWindowParent has been added!",
            )
        } else {
            mContext.addWindowView(mSeparateWindowParent, windowLayoutParams)
        }

        // The reparent runs in a frame callback with delay argument 3. A failure is logged and
        // does not propagate, which leaves the flag set even if the move did not happen.
        ChoreographerUtil.postFrameCallbackDelay({
            DebugLogWriter.logMessage(
                "moveNavButtonsToNewWindow: remove view from dragLayer and add view to mSeparateWindowParent: ",
                debugFormat(mSeparateWindowParent),
                "TaskView", "NavbarButtonsViewController",
            )
            try {
                mContext.dragLayer.removeView(mNavButtonsView)
                TaskbarUtils.addViewCompat(mSeparateWindowParent, mNavButtonsView)
            } catch (t: Throwable) {
                LogUtils.e("NavbarButtonsViewController", "moveNavButtonsToNewWindow error.", t)
            }
        }, 3)
    }

    /**
     * Moves the nav buttons back from `mSeparateWindowParent` to the taskbar window top level view.
     */
    override fun moveNavButtonsBackToTaskbarWindow() {
        LogControllerWriter.logFlag(
            "moveNavButtonsBackToTaskbarWindow: ",
            "TaskView", "NavbarButtonsViewController",
            mAreNavButtonsInSeparateWindow,
        )

        // If we have already moved it back, ignore any subsequent requests.
        if (!mAreNavButtonsInSeparateWindow) {
            return
        }

        // Cleared at once so that repeat calls return early, while the actual move waits for the
        // frame callback below.
        mAreNavButtonsInSeparateWindow = false

        ChoreographerUtil.postFrameCallbackDelay({
            LogUtils.d(
                "TaskView", "NavbarButtonsViewController",
                "moveNavButtonsBackToTaskbarWindow: remove view from" + " mSeparateWindowParent and add view to dragLayer",
            )

            try {
                mSeparateWindowParent.removeView(mNavButtonsView)
                TaskbarUtils.addViewCompat(mContext.dragLayer, mNavButtonsView)
            } catch (t: Throwable) {
                LogUtils.e("NavbarButtonsViewController", "moveNavButtonsBackToTaskbarWindow: ", t)
            }

            // The separate window is removed one more frame callback later, and only when both
            // window flags are set.
            if (mWindowIsAdded && mPenddingAddWindow) {
                ChoreographerUtil.postFrameCallbackDelay({
                    LogUtils.d(
                        "TaskView", "NavbarButtonsViewController",
                        "moveNavButtonsBackToTaskbarWindow: remove taskbar nav btn window, mWindowIsAdded: " +
                            mWindowIsAdded + ", " + debugFormat(mSeparateWindowParent),
                    )
                    try {
                        mContext.removeWindowView(mSeparateWindowParent)
                    } catch (t: Throwable) {
                        LogUtils.e(
                            "NavbarButtonsViewController",
                            "moveNavButtonsBackToTaskbarWindow ${debugFormat(mSeparateWindowParent)} error, ",
                            t,
                        )
                    }
                    mWindowIsAdded = false
                }, 3)
            }
            mPenddingAddWindow = false
        }, 0)
    }

    /**
     * The taskbar panel width is divided by the button count and rounded with AlphaRounder.round.
     * For example, 400 px with the accessibility button visible gives 400 / 4 = 100.
     */
    private fun getNavButtonWidthInTaskBarByWeight(): Int {
        val res = mContext.resources
        val navButtonsPanelWidth =
            getNavButtonsPanelWidthInTaskBar(res)

        return if (buttonCount > 0) {
            AlphaRounder.round(
                navButtonsPanelWidth.toFloat() / buttonCount.toFloat(),
            )
        } else {
            res.getDimensionPixelSize(R.dimen.taskbar_nav_buttons_width)
        }
    }

    /**
     * Same division as the taskbar variant, but over the workspace panel width, which depends on
     * whether the device is a tablet.
     */
    private fun getNavButtonWidthInWorkspaceByWeight(): Int {
        val res = mContext.resources
        val navButtonsPanelWidth = getNavButtonsPanelWidthInWorkspace(res)
        return if (buttonCount > 0) {
            AlphaRounder.round(
                navButtonsPanelWidth.toFloat() / buttonCount.toFloat(),
            )
        } else {
            res.getDimensionPixelSize(R.dimen.taskbar_nav_buttons_width)
        }
    }

    /**
     * Derived from the accessibility bit, not from the number of children in the container.
     */
    private val buttonCount: Int
        get() = if (isA11visible) NAV_BUTTON_COUNT_4 else NAV_BUTTON_COUNT_3

    /**
     * For each existing button this adds a width holder that animates between the workspace and
     * taskbar widths, and an alpha holder built from the values 1, 0, 1. All of them are keyed on
     * bit 12. The widths are fixed at creation and refreshed later through setChangeValue. Callers
     * remove the previous temp holders first, because the fields are overwritten here.
     */
    fun addAnimationBetweenWorkSpaceAndTaskbar() {
        val workspaceWidth = getNavButtonWidthInWorkspaceByWeight()

        val taskbarWidth = getNavButtonWidthInTaskBarByWeight()
        if (mBackButton != null) {
            mBackAnimationHolder = StatePropertyHolder(
                mBackButton,
                { flags: Int -> (flags and FLAG_WORKSPACE_STATE_ACTIVE) != 0 },
                workspaceWidth, taskbarWidth,
            )
            mTempPropertyHolders.add(mBackAnimationHolder!!)
            mBackAlphaAnimationHolder = StatePropertyHolder(
                mBackButton,
                { flags: Int -> (flags and FLAG_WORKSPACE_STATE_ACTIVE) != 0 },
                floatArrayOf(1.0f, 0.0f, 1.0f),
            )
            mTempPropertyHolders.add(mBackAlphaAnimationHolder!!)
        }

        if (mHomeButton != null) {
            mHomeAnimationHolder = StatePropertyHolder(
                mHomeButton,
                { flags: Int -> (flags and FLAG_WORKSPACE_STATE_ACTIVE) != 0 },
                workspaceWidth, taskbarWidth,
            )
            mTempPropertyHolders.add(mHomeAnimationHolder!!)
            mHomeAlphaAnimationHolder = StatePropertyHolder(
                mHomeButton,
                { flags: Int -> (flags and FLAG_WORKSPACE_STATE_ACTIVE) != 0 },
                floatArrayOf(1.0f, 0.0f, 1.0f),
            )
            mTempPropertyHolders.add(mHomeAlphaAnimationHolder!!)
        }

        if (mRecentsButton != null) {
            mRecentAnimationHolder = StatePropertyHolder(
                mRecentsButton,
                { flags: Int -> (flags and FLAG_WORKSPACE_STATE_ACTIVE) != 0 },
                workspaceWidth, taskbarWidth,
            )
            mTempPropertyHolders.add(mRecentAnimationHolder!!)
            mRecentAlphaAnimationHolder = StatePropertyHolder(
                mRecentsButton,
                { flags: Int -> (flags and FLAG_WORKSPACE_STATE_ACTIVE) != 0 },
                floatArrayOf(1.0f, 0.0f, 1.0f),
            )
            mTempPropertyHolders.add(mRecentAlphaAnimationHolder!!)
        }

        if (mA11yButton != null) {
            mA11AnimationHolder = StatePropertyHolder(
                mA11yButton,
                { flags: Int -> (flags and FLAG_WORKSPACE_STATE_ACTIVE) != 0 },
                workspaceWidth, taskbarWidth,
            )
            mTempPropertyHolders.add(mA11AnimationHolder!!)
            mA11AlphaAnimationHolder = StatePropertyHolder(
                mA11yButton,
                { flags: Int -> (flags and FLAG_WORKSPACE_STATE_ACTIVE) != 0 },
                floatArrayOf(1.0f, 0.0f, 1.0f),
            )
            mTempPropertyHolders.add(mA11AlphaAnimationHolder!!)
        }
    }

    /**
     * Runs only where the taskbar is supported. It resizes the buttons and pushes fresh widths
     * into all four width holders, so animations that start later use the new sizes. The switch
     * layout is refreshed either way.
     */
    private fun runOnConfigurationChanged() {
        if (AppFeatureUtils.isTaskbarSupport()) {
            mSwitchViewController?.initUpdateTaskbarNavSpacing()
            updateNavPosition()

            val workspaceWidth = getNavButtonWidthInWorkspaceByWeight()

            val taskbarWidth = getNavButtonWidthInTaskBarByWeight()

            if (mBackAnimationHolder != null) {
                mBackAnimationHolder!!.setChangeValue(workspaceWidth, taskbarWidth)
            }
            if (mHomeAnimationHolder != null) {
                mHomeAnimationHolder!!.setChangeValue(workspaceWidth, taskbarWidth)
            }
            if (mRecentAnimationHolder != null) {
                mRecentAnimationHolder!!.setChangeValue(workspaceWidth, taskbarWidth)
            }
            if (mA11AnimationHolder != null) {
                mA11AnimationHolder!!.setChangeValue(workspaceWidth, taskbarWidth)
            }
        }
        mSwitchViewController?.setNavbarLayout()
    }

    /**
     * The cached width is updated before the base handling. The rest is posted, so it runs on the
     * main thread after this configuration pass has finished.
     */
    override fun onConfigurationChanged(configChanges: Int) {
        calcNavButtonWidthInWorkspaceByWeight()
        super.onConfigurationChanged(configChanges)
        Executors.MAIN_EXECUTOR.post { runOnConfigurationChanged() }
    }

    // refresh the workspace/taskbar states after the buttons were replaced.
    private fun runReplacePosition() {
        updateBetweenWorkspaceAndTaskbarStates()
    }

    /**
     * Undoes what init and initButtons set up. It removes the switch buttons, clears touch
     * listeners and burn-in callbacks, empties the containers, and unregisters the three listeners
     * with the singletons they were registered with.
     */
    override fun onDestroy() {
        super.onDestroy()
        mLeftButton?.let {
            mNavButtonsView.removeView(it)
        }
        mRightButton?.let {
            mNavButtonsView.removeView(it)
        }
        mHomeButton?.let {
            it.setOnTouchListener(null)
            ScreenBurnInProtector.removeCallback(it)
        }
        mRecentsButton?.let {
            it.setOnTouchListener(null)
            ScreenBurnInProtector.removeCallback(it)
        }
        mBackButton?.let {
            it.setOnTouchListener(null)
            ScreenBurnInProtector.removeCallback(it)
        }
        mA11yButton?.let {
            it.setOnTouchListener(null)
        }
        mNavButtonContainer?.removeAllViews()
        mEndContextualContainer?.removeAllViews()
        mStartContextualContainer?.removeAllViews()
        mAllButtons?.clear()
        if (mVirtualKeyCombinationListener != null) {
            NavigationController.INSTANCE.get().removeVirtualKeyCombinationListener(mVirtualKeyCombinationListener!!)
        }
        if (mVirtualKeyDirectionListener != null) {
            NavigationController.INSTANCE.get().removeVirtualKeyDirectionListener(mVirtualKeyDirectionListener!!)
        }
        if (mNavbarDarkChangeListeners != null) {
            RegionSamplingUtils.removeNavbarDarkChangeListener(mNavbarDarkChangeListeners!!)
        }
        mTempPropertyHolders.clear()
        mVirtualKeyCombinationListener = null
        mVirtualKeyDirectionListener = null
        mNavbarDarkChangeListeners = null
        mRightButton = null
        mLeftButton = null
    }

    override
    /**
     * Only three-button navigation takes part in the workspace/taskbar switching.
     */
    fun onIconAlignmentStarted(currentAlignment: Float, endValue: Float?) {
        if (mContext.isThreeButtonNav) {
            val taskbarLauncherStateController: TaskbarLauncherStateController? =
                mControllers?.getTaskbarLauncherStateController()
            val launcher = taskbarLauncherStateController?.mLauncher
            switchBetweenWorkspaceAndTaskbar(currentAlignment, endValue, launcher)
        }
    }

    /**
     * Decides whether the target is the workspace: endValue is used when present, otherwise the
     * current alignment. Either way, the value must equal exactly 1.0. The bit-12 flag is then
     * applied. When the target is the workspace and home is already reached, every holder
     * animation is ended at once instead of running. For example, cur 0.3 with end 1.0 animates
     * toward the workspace, while cur 1.0 with end 1.0 jumps there.
     */
    private fun switchBetweenWorkspaceAndTaskbar(
        curAlignment: Float,
        endValue: Float?,
        launcher: BaseQuickstepLauncher?,
    ) {
        // True when the launcher's activity flags contain 0x40000000, or when the alignment
        // already sits at 1.0 and equals endValue. A null launcher compares as false.
        val hasAlreadyHome = launcher?.let {
            (it.activityFlags and 0x40000000) == 0x40000000
        } == true || (curAlignment == 1.0f && curAlignment == endValue)
        val isWorkSpace = if (endValue == null) {
            curAlignment == 1.0f
        } else {
            endValue == 1.0f
        }

        mTempIsWorkspace = isWorkSpace
        if (mSwitchViewController != null) {
            mSwitchViewController!!.setTempIsWorkspace(isWorkSpace)
        }
        // The switch controller and mTempIsWorkspace are updated before applyState, so the layout
        // and holders see the same target.
        updateStateForFlag(FLAG_WORKSPACE_STATE_ACTIVE, isWorkSpace)
        mSwitchViewController?.setNavbarLayout()
        applyState()
        if (isWorkSpace && hasAlreadyHome) {
            for (property in mPropertyHolders) {
                property.endAnimation()
            }
        }
        BooleanInfoLogAndAppender.logInfo(
            "NavbarButtonsViewController",
            StringBuilder("switchBetweenWorkspaceAndTaskbar. curAlignment:").append(curAlignment)
                .append(", endValue:").append(endValue).append(", hasAlreadyHome:"),
            hasAlreadyHome,
        )
    }

    /**
     * The empty body replaces the base dark-intensity update. Icons are re-tinted only by swapping
     * drawables in controlImageResource.
     */
    override fun updateNavButtonDarkIntensity() {
    }

    /**
     * After the base alignment handling, the same alignment value is passed on to the position
     * switch views.
     */
    override fun updateTaskbarAlignment(alignment: Float) {
        super.updateTaskbarAlignment(alignment)
        updatePostionSwitchVisible(alignment)
    }

    override fun updatePostionSwitchVisible(alignment: Float) {
        if (mSwitchViewController != null) {
            mSwitchViewController!!.updateTaskbarAlignment(alignment)
        }
    }

    /**
     * Re-runs the workspace/taskbar switch from the current and end icon alignment, as if an
     * alignment had just started. It does nothing outside three-button mode or when there is no
     * launcher state controller.
     */
    private fun runUpdateBetweenWorkspaceAndTaskbarStates() {
        val taskbarLauncherStateController: TaskbarLauncherStateController? =
            mControllers?.getTaskbarLauncherStateController()
        val isThreeButtonNav = mContext.isThreeButtonNav
        if (isThreeButtonNav && taskbarLauncherStateController != null) {
            val curAlignment = taskbarLauncherStateController.iconAlignment.value
            val endAlignment: Float? = taskbarLauncherStateController.iconAlignment.getEndValue()
            val launcher: BaseQuickstepLauncher? =
                mControllers?.getTaskbarLauncherStateController()?.mLauncher
            switchBetweenWorkspaceAndTaskbar(
                curAlignment,
                endAlignment,
                launcher,
            )
        }
    }

    /**
     * Swaps the light or night drawable on each button that exists and skips null ones. It does
     * not write the preference that replacePosition reads, so a later rebuild picks its icons from
     * that stored value.
     */
    fun controlImageResource(isRegionDark: Boolean) {
        LogUtils.d(
            "NavbarButtonsViewController",
            "NavbarRegionSamplingHelper  controlImageResource---->isNight:$isRegionDark mSwitchViewController $mSwitchViewController",
        )
        mRecentsButton?.setImageResource(
            if (isRegionDark) R.drawable.ic_sysbar_recent_night else R.drawable.ic_sysbar_recent_light,
        )
        mBackButton?.setImageResource(
            if (isRegionDark) R.drawable.ic_sysbar_back_night else R.drawable.ic_sysbar_back_light,
        )
        mHomeButton?.setImageResource(
            if (isRegionDark) R.drawable.ic_sysbar_home_night else R.drawable.ic_sysbar_home_light,
        )
        mA11yButton?.setImageResource(
            if (isRegionDark) R.drawable.ic_sysbar_ability_night else R.drawable.ic_sysbar_ability_light,
        )
        mSwitchViewController?.updateImageResource(isRegionDark)
    }

    /**
     * While the rotation button is visible, the accessibility button is shown at full alpha on the
     * left side and made invisible otherwise. Then, if a switch controller exists, the taskbar
     * view is told to put the buttons on the right whenever the side is not left in LTR. RTL
     * inverts this. For example, LTR with isNavbarAtLeft true passes false.
     */
    fun onNavbarDirectionChange(isNavbarAtLeft: Boolean) {
        if (mControllers.rotationButtonController.rotationButton.isVisible) {
            if (isNavbarAtLeft) {
                mA11yButton?.visibility = View.VISIBLE
                mA11yButton?.alpha = 1.0f
            } else {
                mA11yButton?.visibility = View.INVISIBLE
                applyState()
            }
        }
        (mControllers.navbarButtonsViewController as OplusNavbarButtonsViewController).let {
            it.mSwitchViewController?.let {
                val isRtl: Boolean = Utilities.isRtl(mContext.resources)
                DebugLog2.logFlag("--->replacePosition,isRtl:", "NavbarButtonsViewController", isRtl)
                (mContext.taskbarView as OplusTaskbarView).setNavButtonsShowAtRight(
                    if (isRtl) isNavbarAtLeft
                    else !isNavbarAtLeft,
                )
                it.onDirectChanged(
                    isNavbarAtLeft,
                )
                // The sampled region is refreshed after the buttons change side, so darkness
                // sampling follows the new position.
                mContext.updateSampleRegion()
            }
        }
    }

    /**
     * Caches the workspace width and then schedules a state refresh. The refresh waits for
     * controller initialisation, or is skipped while mControllers is unset.
     */
    private fun calcNavButtonWidthInWorkspaceByWeight() {
        mNavButtonWidthInWorkspaceByWeight = getNavButtonWidthInWorkspaceByWeight()
        updateBetweenWorkspaceAndTaskbarStates()
        DisplayDensityLogger.logValue(
            mNavButtonWidthInWorkspaceByWeight,
            "calcNavButtonWidthInWorkspace(), mNavButtonWidthInWorkspace=",
            "NavbarButtonsViewController",
        )
    }

    /**
     * Brings the accessibility button in line with the flag: it is removed when the flag clears
     * and added when it sets, with adding allowed only in three-button mode. The remaining buttons
     * are then resized to the new count. Every previous temp holder is dropped and fresh width and
     * alpha holders are built for whichever buttons now exist.
     */
    private fun updateA11yButton() {
        val a11yVisible = isA11visible
        LogUtils.d(
            "NavbarButtonsViewController",
            " mNavButtonContainer---> updateA11yButton,a11yVisible:$a11yVisible ,mA11yButton：$mA11yButton",
        )
        if (!a11yVisible && mA11yButton != null) {
            mNavButtonContainer.removeView(mA11yButton)
            mAllButtons.remove(mA11yButton)
            a11yPropertyHolder?.let {
                mPropertyHolders.remove(a11yPropertyHolder)
            }
            mA11yButton = null
            a11yPropertyHolder = null
        }
        if (a11yVisible && mA11yButton == null && mContext.isThreeButtonNav) {
            addA11yButton(
                mNavButtonContainer,
                RegionSamplingUtils.isRegionDark(),
            )
            if (!mPropertyHolders.contains(a11yPropertyHolder)) {
                mPropertyHolders.add(a11yPropertyHolder)
            }
        }
        updateNavPosition()

        clearNavButtonsProperty()
        //add animations
        addAnimationBetweenWorkSpaceAndTaskbar()
        mPropertyHolders.addAll(mTempPropertyHolders)

    }

    /**
     * runAfterInit defers the refresh until the controllers finish initialising, so calls made
     * during init are not lost.
     */
    private fun updateBetweenWorkspaceAndTaskbarStates() {
        val mControllers1 = mControllers
        mControllers1?.runAfterInit {
            runUpdateBetweenWorkspaceAndTaskbarStates()
        }
    }

    /**
     * In small-screen mode no button region is added to outRegion.
     */
    override fun addVisibleButtonsRegion(parent: BaseDragLayer<*>, outRegion: Region) {
        val isInSmallScreenMode: Boolean = mControllers.taskbarStashController.isSmallScreenMode
        if (isInSmallScreenMode) {
            return
        }
        super.addVisibleButtonsRegion(parent, outRegion)
    }

    /**
     * The old values are read from mSysuiStateFlags before parseSystemUiFlags sees the new flags.
     * When bit 0x40 flips while the accessibility button is shown, its visibility follows. For
     * example, going from 0x10 to 0x50 keeps the accessibility bit set but sets 0x40, which makes
     * the button INVISIBLE. A flip of bit 0x10 rebuilds or removes the button.
     */
    private fun updateA11yButtonStateWhenFlagChange(flags: Long) {
        val oldA11yVisible = (mSysuiStateFlags and 0x10L) != 0L
        val newA11yVisible = (flags and 0x10L) != 0L
        val oldAssistantVisib = (mSysuiStateFlags and 0x40L) == 0L
        val newAssistantVisible = (flags and 0x40L) == 0L
        parseSystemUiFlags(flags)
        if (oldAssistantVisib != newAssistantVisible && mA11yButton != null && newA11yVisible) {
            mA11yButton!!.visibility = if (newAssistantVisible) View.VISIBLE else View.INVISIBLE
        }
        if (oldA11yVisible != newA11yVisible) {
            updateA11yButton()
        }
    }

    /**
     * Creates the translation y animation of the nav buttons when the taskbar enable state changes.
     */
    fun createNavTransYAnimForEnableChange(
        open: Boolean,
        stashTransY: Float,
        unStashTransY: Float,
    ): Animator {
        // When opening, the translation is first set to the stashed value, so the animation starts
        // from the stashed position rather than from whatever value was last applied.
        if (open) {
            mTaskbarNavButtonTranslationYForEnableChange.updateValue(stashTransY)
        }
        return TaskbarUtils.createTaskbarTransYAnimForEnableChange(
            open,
            stashTransY,
            unStashTransY,
            mTaskbarNavButtonTranslationYForEnableChange,
        )
    }

}
