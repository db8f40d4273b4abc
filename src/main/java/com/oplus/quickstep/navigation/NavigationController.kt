/*
 * Process singleton that registers one observer per navigation-related setting in init, then
 * answers queries by reading each observer's current state. A change to the navigation setting
 * runs the swipe-slide callback and then the touch-bounds listener. Other observers are reached
 * through the add/remove listener pairs. The touch regions come from display metrics and the
 * system's navigation_bar dimens: updateTouchRegion builds the bottom gesture strip,
 * clearTouchRegion empties it, and zoom-window rects are stored as given. init must run first,
 * since the context is only set there.
 */
package com.oplus.quickstep.navigation

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.IObserverListener
import com.oplus.quickstep.common.observers.BracketSpaceModeObserver
import com.oplus.quickstep.common.observers.BracketSpaceSwitchObserver
import com.oplus.quickstep.common.observers.CircleToSearchGestureObserver
import com.oplus.quickstep.common.observers.CuiLongPressEnableObserver
import com.oplus.quickstep.common.observers.CuiOcrWakeUpEnableObserver
import com.oplus.quickstep.common.observers.DisableGestureObserver
import com.oplus.quickstep.common.observers.GameModeObserver
import com.oplus.quickstep.common.observers.GestureNavBarHiddenObserver
import com.oplus.quickstep.common.observers.GestureRegionReduceObserver
import com.oplus.quickstep.common.observers.GestureStateCornerAssistantObserver
import com.oplus.quickstep.common.observers.HapticSettingObserver
import com.oplus.quickstep.common.observers.NavStateObserver
import com.oplus.quickstep.common.observers.OneHandedModeObserver
import com.oplus.quickstep.common.observers.SpeechAssistCuiObserver
import com.oplus.quickstep.common.observers.SwipeUpGestureKeysModeObserver
import com.oplus.quickstep.common.observers.SystemDeviceObserver
import com.oplus.quickstep.common.observers.VirtualKeyCombinationTypeObserver
import com.oplus.quickstep.common.observers.VirtualKeyCornerAssistantObserver
import com.oplus.quickstep.common.observers.VirtualKeyDirectionTypeObserver
import com.oplus.quickstep.common.settingsvalue.NavigationSettingsValueProxy
import com.oplus.quickstep.utils.SingletonHolder
import java.io.PrintWriter
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer

/**
 * Knows the navigation setting (virtual keys, swipe-up or swipe-side gestures) and the related
 * settings, keeps the regions where a navigation gesture may start, and tells listeners of
 * changes.
 */
class NavigationController private constructor() {

    /** Told when the touch regions must be rebuilt. */
    fun interface TouchBoundsChangeListener {
        fun onTouchBoundsChange()
    }

    /** Told when the mistouch prevention setting changes. */
    fun interface MistouchStateChangeListener {
        fun onMistouchStateChange()
    }

    /**
     * All observers are created eagerly with the controller and are only registered in init.
     */
    private val navStateObserver = NavStateObserver()
    private val navBarHiddenObserver = GestureNavBarHiddenObserver()
    private val naviBarGestureObserver = com.oplus.quickstep.common.observers.NaviBarGestureObserver()
    private val keysModeObserver = SwipeUpGestureKeysModeObserver()
    private val disableGestureObserver = DisableGestureObserver()
    private val gameModeObserver = GameModeObserver()

    /** The observer of the game mode setting, for callers that listen to its changes. */
    val mGameModeObserver: GameModeObserver
        get() = gameModeObserver
    private val regionReduceObserver = GestureRegionReduceObserver()
    private val systemDeviceObserver = SystemDeviceObserver()
    private val oneHandedModeObserver = OneHandedModeObserver()
    private val hapticObserver = HapticSettingObserver()
    private val circleToSearchObserver = CircleToSearchGestureObserver()
    private val speechAssistCuiObserver = SpeechAssistCuiObserver()
    private val cuiOcrObserver = CuiOcrWakeUpEnableObserver()
    private val cuiLongPressObserver = CuiLongPressEnableObserver()
    private val bracketModeObserver = BracketSpaceModeObserver()
    private val bracketSwitchObserver = BracketSpaceSwitchObserver()
    private val gestureCornerAssistantObserver = GestureStateCornerAssistantObserver()
    private val virtualKeyCornerAssistantObserver = VirtualKeyCornerAssistantObserver()
    private val virtualKeyCombinationObserver = VirtualKeyCombinationTypeObserver()
    private val virtualKeyDirectionObserver = VirtualKeyDirectionTypeObserver()

    /**
     * Copy-on-write, so callbacks can be added or removed while the list is iterated, without
     * locking.
     */
    @JvmField
    val mStashedHandlerHiddenListeners = CopyOnWriteArrayList<Consumer<Boolean>>()
    /**
     * Attached to the gesture-bar-hidden observer in init.
     */
    private val stashedHandlerHiddenListener = StashedHandlerHiddenListener(this)

    /**
     * Application context set by init. It is null until then, which makes updateTouchRegion a
     * no-op.
     */
    private var context: Context? = null
    private var touchBoundsChangeListener: TouchBoundsChangeListener? = null
    private var mistouchStateChangeListener: MistouchStateChangeListener? = null
    /**
     * Receives isSwipeSideGesture whenever the navigation state changes or notifyModeChange runs.
     */
    private var swipeSlideModeChangedFun: ((Boolean) -> Unit)? = null
    /**
     * Bottom gesture strip in screen pixels. updateTouchRegion rebuilds it and clearTouchRegion
     * empties it.
     */
    private val touchRegion = RectF()
    private val zoomBottomIntersectNavZone = ArrayList<Rect>()
    /**
     * Cached virtual-key strip height. 0 means it has not been read yet and forces a fresh
     * resource lookup.
     */
    private var gestureAreaSizeVirtualKey = 0
    private var assistantTrigger = false

    /**
     * Width and height of the gesture strip as last set by updateTouchRegion.
     */
    @JvmField
    var mNavbarGestureWidth = 0

    @JvmField
    var mNavbarGestureHeight = 0

    private var mAssistantHeight = 0
    private var mOneHandModeHeight = 0

    /** Registers the settings observers; called by the touch service when it is created. */
    fun init(context: Context) {
        // The application context is kept so that the singleton does not hold an activity or
        // service context.
        this.context = context.applicationContext
        // Every observer is registered with the same application context. The listeners on the
        // nav-bar-hidden and nav state observers are attached only after all of them are
        // registered.
        listOf(
            navStateObserver, keysModeObserver, disableGestureObserver, gameModeObserver,
            regionReduceObserver, systemDeviceObserver, oneHandedModeObserver, hapticObserver,
            circleToSearchObserver, speechAssistCuiObserver, cuiOcrObserver, cuiLongPressObserver,
            bracketModeObserver, bracketSwitchObserver, gestureCornerAssistantObserver,
            virtualKeyCornerAssistantObserver, virtualKeyCombinationObserver,
            virtualKeyDirectionObserver, navBarHiddenObserver, naviBarGestureObserver
        ).forEach { it.register(this.context!!, false) }
        navBarHiddenObserver.addListener(stashedHandlerHiddenListener)
        // A navigation setting change runs the same two callbacks as notifyModeChange, in the same
        // order.
        navStateObserver.addListener(IObserverListener {
            swipeSlideModeChangedFun?.invoke(isSwipeSideGesture)
            touchBoundsChangeListener?.onTouchBoundsChange()
        })
        LogUtils.d(TAG, "init: navState=${navStateObserver.getState()}")
    }

    /** Reads the navigation setting again, e.g. after a guide changed it. */
    fun reInitNavState(context: Context) {
        navStateObserver.initStateIfNeed(context)
    }

    /** Tells the listeners that the navigation mode changed. */
    fun notifyModeChange() {
        swipeSlideModeChangedFun?.invoke(isSwipeSideGesture)
        touchBoundsChangeListener?.onTouchBoundsChange()
    }

    val isSwipeUpGesture: Boolean
        get() = navStateObserver.getState() == NavigationSettingsValueProxy.NAV_STATE_SWIPE_UP_GESTURE

    val isSwipeSideGesture: Boolean
        get() = navStateObserver.getState() == NavigationSettingsValueProxy.NAV_STATE_SWIPE_SIDE_GESTURE

    /** Whether a navigation gesture (swipe up or swipe side) is the navigation setting. */
    val isSwipeUpMode: Boolean
        get() = isSwipeUpGesture || isSwipeSideGesture

    /** Swipe-up gestures with the back-home-back key layout on the sides. */
    val isSwipeUpGestureWithKeysModeSideBack: Boolean
        get() = isSwipeUpGesture && keysModeObserver.getState() ==
                NavigationSettingsValueProxy.SWIPE_UP_GESTURE_KEYS_MODE_BACK_HOME_BACK

    /** Whether the gesture bar of swipe-side gestures is hidden. */
    val isGestureNavbarHidden: Boolean
        get() = isSwipeSideGesture &&
                NavigationSettingsValueProxy.isNavStashedHandlerHidden(navBarHiddenObserver.getState())

    fun isGestureDisabled(): Boolean = disableGestureObserver.isGestureDisabled()

    val isGameMode: Boolean
        get() = gameModeObserver.isGameMode()

    val isGestureRegionReduceEnable: Boolean
        get() = regionReduceObserver.isEnable()

    val isDeviceInHalfOn: Boolean
        get() = systemDeviceObserver.isInHalfOpen()

    val isCornerAssistantEnableInGesture: Boolean
        get() = gestureCornerAssistantObserver.isCornerAssistantEnable()

    val isCornerAssistantEnableInVirtualKey: Boolean
        get() = virtualKeyCornerAssistantObserver.isCornerAssistantEnable()

    /**
     * Only state 1 counts as enabled; any other value is off.
     */
    fun isOneHandedModeEnable(): Boolean = oneHandedModeObserver.getState() == 1

    fun isSystemHapticEnable(): Boolean = hapticObserver.isSystemHapticEnable()

    fun isCircleToSearchGestureEnable(): Boolean = circleToSearchObserver.isCircleToSearchGestureEnable()

    /** The gesture bar's visibility setting (0 when it shows). */
    fun getNavBarGestureVisibility(): Int = naviBarGestureObserver.getNavBarGestureVisibility()

    fun isInBracketSpaceMode(): Boolean = bracketModeObserver.isInBracketSpaceMode()

    fun isBracketSpaceSwitchOpen(): Boolean = bracketSwitchObserver.isBracketSpaceSwitchOpen()

    fun getSpeechAssistCuiSupportType(): Int = speechAssistCuiObserver.getSpeechAssistCuiSupportType()

    fun getCuiOcrWakeUpEnable(): Int = cuiOcrObserver.getOcrWakeUpEnable()

    fun getCuiLongPressEnable(): Int = cuiLongPressObserver.getCuiLongPressEnable()

    fun getSystemDeviceState(): Int = systemDeviceObserver.getState()

    /** The launcher navigation mode the navigation setting stands for. */
    fun calculateSpecificNavigationMode(): DisplayController.NavigationMode =
        when (navStateObserver.getState()) {
            // Both gesture states map to NO_BUTTON. Every other state, virtual keys and unknown
            // values included, maps to THREE_BUTTONS.
            NavigationSettingsValueProxy.NAV_STATE_SWIPE_UP_GESTURE,
            NavigationSettingsValueProxy.NAV_STATE_SWIPE_SIDE_GESTURE -> DisplayController.NavigationMode.NO_BUTTON
            else -> DisplayController.NavigationMode.THREE_BUTTONS
        }

    fun addOplusSystemDeviceStateChangeListener(listener: IObserverListener) {
        systemDeviceObserver.addListener(listener)
    }

    fun removeOplusSystemDeviceStateChangeListener(listener: IObserverListener) {
        systemDeviceObserver.removeListener(listener)
    }

    fun addVirtualKeyCombinationListener(listener: IObserverListener) {
        virtualKeyCombinationObserver.addListener(listener)
    }

    fun removeVirtualKeyCombinationListener(listener: IObserverListener) {
        virtualKeyCombinationObserver.removeListener(listener)
    }

    fun addVirtualKeyDirectionListener(listener: IObserverListener) {
        virtualKeyDirectionObserver.addListener(listener)
    }

    fun removeVirtualKeyDirectionListener(listener: IObserverListener) {
        virtualKeyDirectionObserver.removeListener(listener)
    }

    fun addStashedHandlerHiddenListener(listener: Consumer<Boolean>) {
        // addIfAbsent keeps one registration per listener, so a listener added twice needs only
        // one remove.
        mStashedHandlerHiddenListeners.addIfAbsent(listener)
    }

    fun removeStashedHandlerHiddenListener(listener: Consumer<Boolean>) {
        mStashedHandlerHiddenListeners.remove(listener)
    }

    fun setTouchBoundsChangeListener(listener: TouchBoundsChangeListener?) {
        touchBoundsChangeListener = listener
    }

    /**
     * Same effect as setTouchBoundsChangeListener(null).
     */
    fun releaseTouchBoundChangeListener() {
        touchBoundsChangeListener = null
    }

    fun setMistouchStateChangeListener(listener: MistouchStateChangeListener?) {
        mistouchStateChangeListener = listener
    }

    fun notifyMistouchStateChange() {
        mistouchStateChangeListener?.onMistouchStateChange()
    }

    fun setSwipeSlideModeChangedFun(function: ((Boolean) -> Unit)?) {
        swipeSlideModeChangedFun = function
    }

    /**
     * Read back by isStartingAssistant, which ignores the event it is given.
     */
    fun setAssistantTrigger(trigger: Boolean) {
        assistantTrigger = trigger
    }

    /** Whether a gesture is starting the assistant, so the launcher leaves the touch alone. */
    fun isStartingAssistant(ev: android.view.MotionEvent?): Boolean = assistantTrigger

    fun setMAssistantHeight(height: Int) {
        mAssistantHeight = height
    }

    fun setMOneHandModeHeight(height: Int) {
        mOneHandModeHeight = height
    }

    /** Takes the zoom-window areas that cover the navigation bar, where touches are intercepted. */
    fun setZoomBottomIntersectNavZone(regions: List<Rect>) {
        // The list is replaced, not merged; an empty list turns interception off.
        zoomBottomIntersectNavZone.clear()
        zoomBottomIntersectNavZone.addAll(regions)
    }

    /**
     * Coordinates are truncated to ints before the test, so x 99.9 is checked as 99. Rect.contains
     * includes the left and top edges and excludes the right and bottom.
     */
    fun isPositionInInterceptRegion(x: Float, y: Float): Boolean =
        zoomBottomIntersectNavZone.any { it.contains(x.toInt(), y.toInt()) }

    /**
     * RectF.contains is false on an empty rect, so this is false before updateTouchRegion and
     * after clearTouchRegion.
     */
    fun isPositionInNavRegion(x: Float, y: Float): Boolean = touchRegion.contains(x, y)

    /** Rebuilds the navigation touch region for the current display. */
    fun updateTouchRegion() {
        // Does nothing before init.
        val ctx = context ?: return
        val metrics = ctx.resources.displayMetrics
        val height = getColorGestureAreaSize(ctx)
        // The strip spans the full width at the bottom. For example, a 1080x2400 display with a
        // 48px gesture height gives (0, 2352, 1080, 2400).
        touchRegion.set(0f, metrics.heightPixels - height, metrics.widthPixels.toFloat(),
            metrics.heightPixels.toFloat())
        mNavbarGestureWidth = metrics.widthPixels
        mNavbarGestureHeight = height.toInt()
        // The listener runs after the fields are updated, so it reads the new strip size.
        touchBoundsChangeListener?.onTouchBoundsChange()
    }

    fun clearTouchRegion() {
        touchRegion.setEmpty()
    }

    /** The height of the gesture strip, from the system's gesture height setting. */
    fun getColorGestureAreaSize(context: Context): Float {
        val res = context.resources
        // getIdentifier returns 0 when the framework has no such dimen. The height is then 0,
        // which yields an empty strip.
        val id = res.getIdentifier("navigation_bar_gesture_height", "dimen", "android")
        return if (id == 0) 0f else res.getDimensionPixelSize(id).toFloat()
    }

    /** The height of the virtual-key strip where gestures start, remembered until cleaned. */
    fun getGestureAreaSizeInVirtualKey(resources: Resources, rect: RectF): Int {
        // Read once and cached. If the dimen is missing, the result stays 0 and the lookup repeats
        // on every call. The rect argument is not read.
        if (gestureAreaSizeVirtualKey == 0) {
            val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            gestureAreaSizeVirtualKey = if (id == 0) 0 else resources.getDimensionPixelSize(id)
        }
        return gestureAreaSizeVirtualKey
    }

    /**
     * Resets the cache, so the next getGestureAreaSizeInVirtualKey reads the dimen again.
     */
    fun cleanGestureAreaSizeVirtualKey() {
        gestureAreaSizeVirtualKey = 0
    }

    /** The height of the strip while mistouch prevention is on: the gesture height. */
    fun getGestureAreaSizeInMistouch(resources: Resources, rect: RectF): Int {
        // Uncached, unlike the virtual-key height; the rect argument is not read.
        val id = resources.getIdentifier("navigation_bar_gesture_height", "dimen", "android")
        return if (id == 0) 0 else resources.getDimensionPixelSize(id)
    }

    /** The strip at the bottom where virtual keys defer gestures. */
    fun getVitualKeyDefferRegions(resources: Resources, display: DisplayController.Info): Region {
        // For example, a 1080x2400 size and a 126px key height give the region (0, 2274)-(1080,
        // 2400). A 0 height gives an empty region.
        val size = display.currentSize
        val height = getGestureAreaSizeInVirtualKey(resources, RectF())
        return Region(0, size.y - height, size.x, size.y)
    }

    fun dump(writer: PrintWriter) {
        writer.println("NavigationController: navState=${navStateObserver.getState()}" +
                ", navbarHidden=$isGestureNavbarHidden, touchRegion=$touchRegion")
    }

    /**
     * SingletonHolder builds the single instance from the private constructor, and callers reach
     * it through the companion named INSTANCE.
     */
    companion object INSTANCE : SingletonHolder<NavigationController>(::NavigationController) {
        private const val TAG = "NavigationController"
    }
}
