/*
 * Keeps a record of which launcher animations are running, and wraps each one in an async system
 * trace section, listener notifications and CPU tuning for specific devices. Callers pair
 * asyncTraceBegin and asyncTraceEnd with the same Type. Begin stores the id in one of three sets
 * chosen by id range, stores the Type in a concurrent set, opens the trace and notifies several
 * animation listeners. End undoes each of these steps. The isXxxAnimating queries read those sets,
 * so they are only correct while every begin has a matching end. Ending a drag opens a bridge
 * trace, which the next scroll or gesture begin closes. asyncTraceCleanAll wipes all of this state
 * at once.
 */
package com.oplus.quickstep.utils

import android.os.Trace
import com.android.common.config.FeatureOption
import com.android.common.util.FolerUtils
import com.android.common.util.LauncherAfsManager
import com.android.common.util.LauncherJankManager
import com.android.launcher.UiConfig
import com.android.launcher3.CpuBindManager
import com.android.launcher3.allapps.AllAppsAvoidUpdateDuringAnimUtil
import com.android.launcher3.allapps.AllAppsLoaderHelper
import com.android.launcher3.card.LauncherCardUtil
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.basecommon.util.TraceHelper
import java.util.concurrent.CopyOnWriteArraySet

/**
 * A process-wide singleton with no locking of its own. The three LinkedHashSet fields are plain
 * sets, so callers should drive begin, end and the queries from one thread. The bookkeeping relies
 * on that.
 */
object TracePrintUtil {
    private const val TAG = "TracePrintUtil"

    /**
     * Holds the ids of running types whose id falls in 0..199. That range covers gesture and
     * window animations (1-20) and the virtual-key menu animations (101-108). The sets store ids,
     * not Type values, so the queries match by number only.
     */
    private val windAnimTagArray: MutableSet<Int> = LinkedHashSet()
    /**
     * Holds the ids of running types in 200..499, the recents view animations. It also holds the
     * drag-to-scroll bridge id, 214, while that bridge is open.
     */
    private val recentsAnimTagArray: MutableSet<Int> = LinkedHashSet()
    /**
     * Holds the ids of running types in 500..599, the workspace, folder, stack and all-apps
     * animations. Taskbar (6xx) and card (7xx) ids fall outside all three ranges and never land in
     * any of the three sets.
     */
    private val workspaceAnimTagArray: MutableSet<Int> = LinkedHashSet()
    /**
     * Holds every Type that has begun but not ended, in any range, so asyncTracecleanDone can
     * close each open trace. A CopyOnWriteArraySet iterates over a snapshot, so ending traces
     * inside the loop does not throw a concurrent-modification error. Bridge types opened inside
     * asyncTraceEnd are never added here.
     */
    private val traceTagTmpArray: MutableSet<Type> = CopyOnWriteArraySet()

    /**
     * These bases split the id space by category. Window ids are base 0 + n, and key-driven window
     * ids are 100 + n. Recents starts at 200, workspace at 500, taskbar at 600 and card at 700.
     * The range checks in asyncTraceBegin use the view, workspace and taskbar bases as the upper
     * bounds.
     */
    private const val WINDOW_ANIMATION_BASIC_ID = 0
    private const val WINDOW_ANIMATION_VIRTUAL_KEY_BASIC_ID = 100
    private const val BASIC_ID = 0 // start id
    private const val VIEW_ANIMATION_BASIC_ID = 200
    private const val VIEW_ANIMATION_RECENTS_BASIC_ID = 200
    private const val VIEW_ANIMATION_WORKSPACE_BASIC_ID = 500
    private const val VIEW_ANIMATION_TASKBAR_BASIC_ID = 600
    private const val VIEW_ANIMATION_CARD_BASIC_ID = 700

    /**
     * Used as "no specific id": when an is...Animating query gets it, the query tests whether its
     * set is non-empty instead of testing membership. Type.NONE carries this value too, so passing
     * NONE.id asks whether any animation in that category is running.
     */
    const val DEFAULT_ID = -1

    // WindowManager Animation at 1-99, add multiple animation increment
    enum class Type(val id: Int, val description: String) {
        /**
         * NONE has id -1. Both asyncTraceBegin and asyncTraceEnd return at once for it, so it adds
         * no trace, no set entry and no CPU change. The description string of each constant
         * becomes the trace section name, and its id becomes the async trace cookie and the key in
         * the category set.
         */
        NONE(DEFAULT_ID, "NONE"),
        GESTURE_TO_HOME(WINDOW_ANIMATION_BASIC_ID + 1, "window_animation: GESTURE_TO_HOME"),
        GESTURE_TO_RECENTS(WINDOW_ANIMATION_BASIC_ID + 2, "window_animation: GESTURE_TO_RECENTS"),
        GESTURE_TO_NEW_TASK(WINDOW_ANIMATION_BASIC_ID + 3, "window_animation: GESTURE_TO_NEW_TASK"),
        GESTURE_TO_LAST_TASK(WINDOW_ANIMATION_BASIC_ID + 4, "window_animation: GESTURE_TO_LAST_TASK"),
        GESTURE_TO_ASSISTANT(WINDOW_ANIMATION_BASIC_ID + 5, "window_animation: GESTURE_TO_ASSISTANT"),
        GESTURE_TO_ZOOM_WINDOW(WINDOW_ANIMATION_BASIC_ID + 6, "window_animation: GESTURE_TO_ZOOM_WINDOW"),
        GESTURE_TO_ONE_PUTT(WINDOW_ANIMATION_BASIC_ID + 7, "window_animation: GESTURE_TO_ONE_PUTT"),
        GESTURE_TO_CURRENT(WINDOW_ANIMATION_BASIC_ID + 8, "window_animation: GESTURE_TO_CURRENT"),
        GESTURE_DRAG_WINDOW(WINDOW_ANIMATION_BASIC_ID + 9, "window_animation: GESTURE_DRAG_WINDOW"),
        LAUNCH_APP(WINDOW_ANIMATION_BASIC_ID + 10, "window_animation: LAUNCH_APP"),
        LIGHT_LAUNCH_APP(WINDOW_ANIMATION_BASIC_ID + 11, "light_window_animation: LIGHT_LAUNCH_APP"),
        GESTURE_TO_BRACKET_SPACE(WINDOW_ANIMATION_BASIC_ID + 12, "window_animation: GESTURE_TO_BRACKET_SPACE"),
        GESTURE_TO_CAPSULE(WINDOW_ANIMATION_BASIC_ID + 13, "window_animation: GESTURE_TO_CAPSULE"),
        GESTURE_SPRING_TO_CURRENT(WINDOW_ANIMATION_BASIC_ID + 14, "window_animation: GESTURE_SPRING_TO_CURRENT"),
        GESTURE_ANIMATOR_BETWEEN_WINDOW_AND_LAUNCHER(WINDOW_ANIMATION_BASIC_ID + 15, "window_animation: GESTURE_ANIMATOR_BETWEEN_WINDOW_AND_LAUNCHER"),
        ANIMATOR_BETWEEN_DRAG_AND_SCROLL_WORKSPACE(WINDOW_ANIMATION_BASIC_ID + 16, "window_animation: ANIMATOR_BETWEEN_DRAG_AND_SCROLL_WORKSPACE"),
        CLIENT_LAUNCH_APP(WINDOW_ANIMATION_BASIC_ID + 17, "window_animation: CLIENT_LAUNCH_APP"),
        GESTURE_TO_CLIENT_HOME(WINDOW_ANIMATION_BASIC_ID + 18, "window_animation: GESTURE_TO_CLIENT_HOME"),
        CLIENT_APP_ALPHA(WINDOW_ANIMATION_BASIC_ID + 19, "window_animation: CLIENT_APP_ALPHA"),
        GESTURE_BACK_FOLLOWS_HAND(WINDOW_ANIMATION_BASIC_ID + 20, "window_animation: GESTURE_BACK_FOLLOWS_HAND"), //手势返回时跟手动画

        //MENU动画
        MENU_BACK_TO_HOME(WINDOW_ANIMATION_VIRTUAL_KEY_BASIC_ID + 1, "menu_window_animation: MENU_BACK_TO_HOME"),
        LIGHT_MENU_BACK_TO_HOME(WINDOW_ANIMATION_VIRTUAL_KEY_BASIC_ID + 2, "light_menu_window_animation: LIGHT_MENU_BACK_TO_HOME"),
        MENU_TO_RECENTS(WINDOW_ANIMATION_VIRTUAL_KEY_BASIC_ID + 3, "menu_window_animation: MENU_TO_RECENTS"),
        MENU_TO_BRACKET_SPACE(WINDOW_ANIMATION_VIRTUAL_KEY_BASIC_ID + 4, "menu_window_animation: MENU_TO_BRACKET_SPACE"),
        LIGHT_MENU_TO_BRACKET_SPACE(WINDOW_ANIMATION_VIRTUAL_KEY_BASIC_ID + 5, "light_menu_window_animation: LIGHT_MENU_TO_BRACKET_SPACE"),
        MENU_BACK_TO_CAPSULE(WINDOW_ANIMATION_VIRTUAL_KEY_BASIC_ID + 6, "menu_window_animation: MENU_BACK_TO_CAPSULE"),
        CLIENT_APP_CLOSE_BY_KEY(WINDOW_ANIMATION_VIRTUAL_KEY_BASIC_ID + 7, "window_animation: CLIENT_APP_CLOSE_BY_KEY"),
        LIGHT_MENU_BACK_TO_ASSISTANT(WINDOW_ANIMATION_VIRTUAL_KEY_BASIC_ID + 8, "light_menu_window_animation: LIGHT_MENU_BACK_TO_ASSISTANT"),

        // Card animations from 700
        CARD_US_CONTAINER_CHILDREN_CREATED(VIEW_ANIMATION_CARD_BASIC_ID + 1, "view_animation: CARD_US_CONTAINER_CHILDREN_CREATED"),
        CARD_US_CONTAINER_CHILDREN_REFRESH(VIEW_ANIMATION_CARD_BASIC_ID + 2, "view_animation: CARD_US_CONTAINER_CHILDREN_REFRESH"),

        // RecentsView Animation at 200-499, add multiple animation increment
        GESTURE_DRAG_RECENTS_VIEW(VIEW_ANIMATION_RECENTS_BASIC_ID + 1, "view_animation: GESTURE_DRAG_RECENTS_VIEW"),
        DRAG_RECENTS_VIEW_CARD(VIEW_ANIMATION_RECENTS_BASIC_ID + 2, "view_animation: DRAG_RECENTS_VIEW_CARD"),
        HOME_TO_RECENTS(VIEW_ANIMATION_RECENTS_BASIC_ID + 3, "view_animation: HOME_TO_RECENTS"),
        RECENTS_TO_HOME(VIEW_ANIMATION_RECENTS_BASIC_ID + 4, "view_animation: RECENTS_TO_HOME"),
        RECENTS_SCROLL(VIEW_ANIMATION_RECENTS_BASIC_ID + 5, "view_animation: RECENTS_SCROLL"),
        ENTER_DOCK_VIEW(VIEW_ANIMATION_RECENTS_BASIC_ID + 6, "view_animation: ENTER_DOCK_VIEW"),
        DISMISS_DOCK_VIEW(VIEW_ANIMATION_RECENTS_BASIC_ID + 7, "view_animation: DISMISS_DOCK_VIEW"),
        ENTER_CLEAR_BUTTON_VIEW(VIEW_ANIMATION_RECENTS_BASIC_ID + 8, "view_animation: ENTER_CLEAR_BUTTON_VIEW"),
        TASK_VIEW_SWITCH_TO_EXTERNAL_SCREEN(VIEW_ANIMATION_RECENTS_BASIC_ID + 9, "view_animation: TASK_VIEW_SWITCH_TO_EXTERNAL_SCREEN"),
        ENTER_TASK_VIEW(VIEW_ANIMATION_RECENTS_BASIC_ID + 10, "view_animation: ENTER_TASK_VIEW"),
        EXIT_TASK_VIEW(VIEW_ANIMATION_RECENTS_BASIC_ID + 11, "view_animation: EXIT_TASK_VIEW"),
        EXIT_DOCK_VIEW(VIEW_ANIMATION_RECENTS_BASIC_ID + 12, "view_animation: EXIT_DOCK_VIEW"),
        RECENTS_TO_APP(VIEW_ANIMATION_RECENTS_BASIC_ID + 13, "view_animation: RECENTS_TO_APP"),
        ANIMATOR_BETWEEN_DRAG_AND_SCROLL_RECENTS(VIEW_ANIMATION_RECENTS_BASIC_ID + 14, "view_animation: ANIMATOR_BETWEEN_DRAG_AND_SCROLL_RECENTS"),
        CONTINUE_HANDLING_APP_TO_RECENTS(VIEW_ANIMATION_RECENTS_BASIC_ID + 15, "view_animation: CONTINUE_HANDLING_APP_TO_RECENTS"), // 延续交接动画
        CONTINUE_APP_TO_RECENTS(VIEW_ANIMATION_RECENTS_BASIC_ID + 16, "view_animation: CONTINUE_APP_TO_RECENTS"), // 延续应用动画

        // Workspace Animation at 500-599, add multiple animation increment
        ENTER_ICON_FALLEN(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 1, "view_animation: ENTER_ICON_FALLEN"),
        EXIT_ICON_FALLEN(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 2, "view_animation: EXIT_ICON_FALLEN"),
        DRAG_WORKSPACE(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 3, "view_animation: DRAG_WORKSPACE"),
        WORKSPACE_SCROLL(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 4, "view_animation: WORKSPACE_SCROLL"),
        FOLDER_OPEN(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 5, "view_animation: FOLDER_OPEN"),
        FOLDER_CLOSE(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 6, "view_animation: FOLDER_CLOSE"),
        LIGHT_FOLDER_OPEN(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 7, "light_view_animation: LIGHT_FOLDER_OPEN"),
        LIGHT_FOLDER_CLOSE(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 8, "light_view_animation: LIGHT_FOLDER_CLOSE"),
        SUPER_LIGHT_FOLDER_OPEN(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 17, "light_view_animation: SUPER_LIGHT_FOLDER_OPEN"),
        SUPER_LIGHT_FOLDER_CLOSE(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 18, "light_view_animation: SUPER_LIGHT_FOLDER_CLOSE"),
        ICON_PRESS(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 9, "view_animation: ICON_PRESS"),
        KEYGUARD_DISMISS(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 10, "view_animation: KEYGUARD_DISMISS"),
        ENTER_SWITCH_STATE(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 11, "view_animation: ENTER_SWITCH_STATE"),
        DRAG_ALL_APPS_PANEL(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 12, "view_animation: DRAG_ALL_APPS_PANEL"),
        DRAG_ALL_APPS(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 13, "view_animation: DRAG_ALL_APPS"),
        ALL_APPS_SCROLL(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 14, "view_animation: ALL_APPS_SCROLL"),
        FOLD_ANIMATION(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 15, "view_animation: FOLD_ANIMATION"),
        WORKSPACE_TO_SEARCH(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 16, "view_animation: WORKSPACE_TO_SEARCH_OPNE_OR_CLOSE"),
        FIND_LOCATE_ICON(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 20, "view_animation: FIND_LOCATION_VIEW"),
        KEYGUARD_DISMISS_TEXT(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 21, "view_animation: KEYGUARD_DISMISS_TEXT"),
        DEPTH_ANIM(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 22, "view_animation: DEPTH_ANIM"),
        WSN_ANIM(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 23, "view_animation: WSN_ANIM"),
        ITEM_RIPPLE_ANIM(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 24, "view_animation: ITEM_RIPPLE_ANIM"),
        RESIZE_ICON_ANIM(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 25, "view_animation: ON_RESIZE_ICON"),
        SWITCH_ICON_SIZE_ANIM(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 26, "view_animation: SWITCH_ICON_SIZE"),
        INDICATOR_BREENO_ANIM(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 27, "view_animation: INDICATOR_BREENO_ANIM"),

        STACK_OPEN(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 27, "view_animation: STACK_OPEN"),
        STACK_CLOSE(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 28, "view_animation: STACK_CLOSE"),
        STACK_LAYOUT_CHILDREN(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 29, "view_animation: STACK_LAYOUT_CHILDREN"),
        STACK_DRAG_START(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 30, "view_animation: STACK_DRAG_START"),
        STACK_IN_DRAGGING_STATE(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 31, "view_animation: STACK_IN_DRAGGING_STATE"),
        STACK_DRAGGING_FINISH(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 32, "view_animation: STACK_DRAGGING_FINISH"),
        STACK_SCROLLING_LEFT(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 33, "view_animation: STACK_SCROLLING_LEFT"),
        STACK_SCROLLING_RIGHT(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 34, "view_animation: STACK_SCROLLING_RIGHT"),
        STACK_SCROLLING_SQUEEZE(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 35, "view_animation: STACK_SCROLLING_SQUEEZE"),
        STACK_SCROLLING_FINISH_PHASE1(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 36, "view_animation: STACK_SCROLLING_FINISH_PHASE1"),
        STACK_SCROLLING_FINISH_DELETE(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 37, "view_animation: STACK_SCROLLING_FINISH_DELETE"),
        STACK_SCROLLING(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 38, "view_animation: STACK_SCROLLING"),
        STACK_CREATE_ACCEPT(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 39, "view_animation: STACK_CREATE_ACCEPT"),
        STACK_CREATE_RESET(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 40, "view_animation: STACK_CREATE_RESET"),
        STACK_CREATE_DROP(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 41, "view_animation: STACK_CREATE_DROP"),

        DOCK_ICON_MOVE(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 42, "view_animation: DOCK_ICON_MOVE"),

        TABLET_ROTATION_ANIMATION(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 43, "view_animation: TABLET_ROTATION_ANIMATION"),

        FANCY_ICON_REPLACE(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 44, "view_animation: FANCY_ICON_REPLACE"),

        CATEGORY_FOLDER_OPEN(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 45, "view_animation: CATEGORY_FOLDER_OPEN"),
        CATEGORY_FOLDER_CLOSE(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 46, "view_animation: CATEGORY_FOLDER_CLOSE"),
        LIGHT_CATEGORY_FOLDER_OPEN(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 47, "view_animation: LIGHT_CATEGORY_FOLDER_OPEN"),
        LIGHT_CATEGORY_FOLDER_CLOSE(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 48, "view_animation: LIGHT_CATEGORY_FOLDER_CLOSE"),
        CATEGORY_FOLDER_CLOSE_QUIT(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 49, "view_animation: CATEGORY_FOLDER_CLOSE_QUIT"),
        SHORTCUT_SMOOTH_DROP_ANIM(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 50, "view_animation: SHORTCUT_SMOOTH_DROP_ANIM"),

        COLOR_FILTER_EXPAND(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 51, "view_animation: COLOR_FILTER_EXPAND"),
        COLOR_FILTER_COLLAPSE(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 52, "view_animation: COLOR_FILTER_COLLAPSE"),
        DRAG_ALL_APPS_TABLE(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 53, "view_animation: DRAG_ALL_APPS_TABLE"),
        ALL_APPS_TABLE_SCROLL(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 54, "view_animation: ALL_APPS_TABLE_SCROLL"),
        ALL_APPS_PANEL_REBOUND(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 55, "view_animation: ALL_APPS_PANEL_REBOUND"),

        // Taskbar Animation at 600-699, add multiple animation increment
        TASKBAR_NAVIGATIONBAR_WIDTH_ANIMATION(VIEW_ANIMATION_TASKBAR_BASIC_ID + 1, "view_animation: NAVIGATIONBAR_WIDTH_ANIMATION"),
        TASKBAR_STASH_ANIMATION(VIEW_ANIMATION_TASKBAR_BASIC_ID + 2, "view_animation: TASKBAR_STASH_ANIMATION"),
        TASKBAR_TRASNSLATE_Y_ANIMATION(VIEW_ANIMATION_TASKBAR_BASIC_ID + 3, "view_animation: TASKBAR_TRASNSLATE_Y_ANIMATION"),
        TASKBAR_ALL_APPS_OPEN(VIEW_ANIMATION_TASKBAR_BASIC_ID + 4, "view_animation: TASKBAR_ALL_APPS_OPEN"),
        TASKBAR_ALL_APPS_CLOSE(VIEW_ANIMATION_TASKBAR_BASIC_ID + 5, "view_animation: TASKBAR_ALL_APPS_CLOSE"),
        STASHEDHANDLE_TRASNSLATE_Y_ANIMATION(VIEW_ANIMATION_TASKBAR_BASIC_ID + 6, "view_animation: STASHEDHANDLE_TRASNSLATE_Y_ANIMATION"),
        TASKBAR_ICON_ALIGNMENT_ANIMATION(VIEW_ANIMATION_TASKBAR_BASIC_ID + 7, "view_animation: TASKBAR_ICON_ALIGNMENT"),
        TASKBAR_REMOVE_VIEWS(VIEW_ANIMATION_TASKBAR_BASIC_ID + 8, "view_animation: TASKBAR_REMOVE_VIEWS"),
        TASKBAR_ADD_VIEWS(VIEW_ANIMATION_TASKBAR_BASIC_ID + 9, "view_animation: TASKBAR_ADD_VIEWS"),
        TASKBAR_REPLACE_VIEWS(VIEW_ANIMATION_TASKBAR_BASIC_ID + 10, "view_animation: TASKBAR_REPLACE_VIEWS"),
        TASKBAR_GUIDE_OPEN_OR_CLOSE(VIEW_ANIMATION_TASKBAR_BASIC_ID + 11, "view_animation: TASKBAR_GUIDE_OPNE_OR_CLOSE"),
        TASKBAR_FOLDER_OPEN(VIEW_ANIMATION_TASKBAR_BASIC_ID + 12, "view_animation: TASKBAR_FOLDER_OPEN"),
        TASKBAR_FOLDER_CLOSE(VIEW_ANIMATION_TASKBAR_BASIC_ID + 13, "view_animation: TASKBAR_FOLDER_CLOSE"),
        TASKBAR_MANUAL_HIDE(VIEW_ANIMATION_TASKBAR_BASIC_ID + 14, "view_animation: TASKBAR_MANUAL_HIDE"),
        TASKBAR_MANUAL_SHOW(VIEW_ANIMATION_TASKBAR_BASIC_ID + 15, "view_animation: TASKBAR_MANUAL_SHOW"),
        TASKBAR_ICON_TRANSLATION_Y_FOR_HOME(VIEW_ANIMATION_TASKBAR_BASIC_ID + 16, "view_animation: TASKBAR_ICON_TRANSLATION_Y_FOR_HOME"),
        LAYOUT_CHANGE_ANIMAL(VIEW_ANIMATION_TASKBAR_BASIC_ID + 17, "view_animation: LAYOUT_CHANGE_ANIMAL"),

        BOTTOM_SHEET_DIALOG_SHOW(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 51, "view_animation: BOTTOM_SHEET_DIALOG_SHOW"),
        BOTTOM_SHEET_DIALOG_DISMISS(VIEW_ANIMATION_WORKSPACE_BASIC_ID + 52, "view_animation: BOTTOM_SHEET_DIALOG_DISMISS"),
        ARRANGE_LAYOUT_CHANGE_ANIMAL(VIEW_ANIMATION_TASKBAR_BASIC_ID + 53, "view_animation: ARRANGE_LAYOUT_CHANGE_ANIMAL");
    }

    /**
     * Track-based trace events, separate from Type. Their ids (2001-2020 and 3000) do not overlap
     * the animation ranges. trackName is the track label passed to
     * TraceHelper.asyncTraceForTrackBegin and asyncTraceForTrackEnd.
     */
    enum class SceneEvent(val id: Int, val trackName: String) {
        NONE(-1, "NONE"),
        SCENE_ASSIST_SCREEN_SCROLL(2001, "SCENE_ASSIST_SCREEN_SCROLL"),
        SCENE_START_APP(2002, "SCENE_START_APP"),
        SCENE_HIDE_KEYBOARD(2003, "SCENE_HIDE_KEYBOARD"),
        SCENE_CONNECT_ASSIST_SCREEN(2004, "SCENE_CONNECT_ASSIST_SCREEN"),
        SCENE_BRACKET_SPACE_UX(2005, "SCENE_BRACKET_SPACE_UX"),
        SCENE_FOLDER_ANIMATION(2006, "SCENE_FOLDER_ANIMATION"),
        SCENE_RECENTS(2007, "SCENE_RECENTS"),
        SCENE_TASKBAR_SUBSCRIBE_PRESS(2008, "SCENE_TASKBAR_SUBSCRIBE_PRESS"),
        SCENE_DRAG(2009, "SCENE_DRAG"),
        SCENE_FOLDER_ICON_FALLEN(2010, "SCENE_FOLDER_ICON_FALLEN"),
        SCENE_GESTURE_WINDOW_ANIMATION(2011, "SCENE_GESTURE_WINDOW_ANIMATION"),
        SCENE_SUPER_POWER_MODE_EXIT(2012, "SCENE_SUPER_POWER_MODE_EXIT"),
        SCENE_ICON_PRESS(2013, "SCENE_ICON_PRESS"),
        SCENE_FINISH_CONTROLLER(2014, "SCENE_ICON_PRESS"),
        SCENE_WORKSPACE_SCROLL(2015, "SCENE_WORKSPACE_SCROLL"),
        SCENE_UPDATE_TOUCH_REGION(2018, "SCENE_UPDATE_TOUCH_REGION"),
        SCENE_START_WALLPAPER_ANIMATION(2019, "SCENE_START_WALLPAPER_ANIMATION"),
        SCENE_GET_TASKS(2020, "SCENE_GET_TASKS"),

        SYSTEMUI_SHADE_EXPAND_PENDING(3000, "SYSTEMUI_SHADE_EXPAND_PENDING");

        companion object {
            @JvmStatic
            fun getSceneWithEventID(eventId: Int): SceneEvent {
                // Maps a raw id back to its constant by comparing it against each entry's id in
                // turn. Any id not listed returns NONE. For example, 2016 and 2017 have no entry,
                // so they map to NONE, and their track is labelled "NONE" while the raw id is
                // still used as the cookie.
                return when (eventId) {
                    SCENE_ASSIST_SCREEN_SCROLL.id -> SCENE_ASSIST_SCREEN_SCROLL
                    SCENE_START_APP.id -> SCENE_START_APP
                    SCENE_HIDE_KEYBOARD.id -> SCENE_HIDE_KEYBOARD
                    SCENE_CONNECT_ASSIST_SCREEN.id -> SCENE_CONNECT_ASSIST_SCREEN
                    SCENE_BRACKET_SPACE_UX.id -> SCENE_BRACKET_SPACE_UX
                    SCENE_FOLDER_ANIMATION.id -> SCENE_FOLDER_ANIMATION
                    SCENE_RECENTS.id -> SCENE_RECENTS
                    SCENE_TASKBAR_SUBSCRIBE_PRESS.id -> SCENE_TASKBAR_SUBSCRIBE_PRESS
                    SCENE_DRAG.id -> SCENE_DRAG
                    SCENE_FOLDER_ICON_FALLEN.id -> SCENE_FOLDER_ICON_FALLEN
                    SCENE_GESTURE_WINDOW_ANIMATION.id -> SCENE_GESTURE_WINDOW_ANIMATION
                    SCENE_SUPER_POWER_MODE_EXIT.id -> SCENE_SUPER_POWER_MODE_EXIT
                    SCENE_ICON_PRESS.id -> SCENE_ICON_PRESS
                    SCENE_FINISH_CONTROLLER.id -> SCENE_FINISH_CONTROLLER
                    SCENE_WORKSPACE_SCROLL.id -> SCENE_WORKSPACE_SCROLL
                    SCENE_UPDATE_TOUCH_REGION.id -> SCENE_UPDATE_TOUCH_REGION
                    SCENE_START_WALLPAPER_ANIMATION.id -> SCENE_START_WALLPAPER_ANIMATION
                    SCENE_GET_TASKS.id -> SCENE_GET_TASKS
                    SYSTEMUI_SHADE_EXPAND_PENDING.id -> SYSTEMUI_SHADE_EXPAND_PENDING
                    else -> NONE
                }
            }
        }
    }

    /**
     * 异步trance开始
     */
    @JvmStatic
    fun asyncTraceBegin(type: Type) {
        if (type == Type.NONE) {
            return
        }
        // The jank hook fires before the bookkeeping below, and asyncTraceEnd calls the matching
        // hookGfxEnd for the same type.
        LauncherJankManager.hookGfxBegin(type)
        LogUtils.i(TAG, "asyncTraceBegin add ${type.description}, ${type.id}")
        // Files the id by range. For example, MENU_TO_RECENTS (103) goes to the window set,
        // RECENTS_SCROLL (205) to recents and DRAG_WORKSPACE (503) to workspace.
        // TASKBAR_STASH_ANIMATION (602) matches no branch and is tracked only in traceTagTmpArray.
        // Because these are sets, a second begin of a running type adds nothing, and one end then
        // clears it from the set.
        when (type.id) {
            in WINDOW_ANIMATION_BASIC_ID..(VIEW_ANIMATION_BASIC_ID - 1) -> windAnimTagArray.add(type.id)
            in VIEW_ANIMATION_RECENTS_BASIC_ID..(VIEW_ANIMATION_WORKSPACE_BASIC_ID - 1) -> recentsAnimTagArray.add(type.id)
            in VIEW_ANIMATION_WORKSPACE_BASIC_ID..(VIEW_ANIMATION_TASKBAR_BASIC_ID - 1) -> workspaceAnimTagArray.add(type.id)
            else -> {}
        }
        // Records the Type itself so that isTagAnimating and the bulk cleanup can see it, whatever
        // its id range.
        traceTagTmpArray.add(type)
        // The async section is keyed by description plus id. asyncTraceEnd and asyncTracecleanDone
        // pass the same pair and tag value to close it.
        TraceHelper.asyncTraceBegin(8L, type.description, type.id)

        // Tells the update-deferral, all-apps loader, GC and card listeners that this type
        // started. Bridge traces only notify LauncherCardUtil, not these listeners.
        notifyAnimationStart(type)

        // A workspace scroll that begins closes the bridge trace opened when DRAG_WORKSPACE ended.
        // The gap between the finger drag and the scroll therefore shows as one continuous
        // section, and the bridge id 516 leaves the workspace set.
        if (type == Type.WORKSPACE_SCROLL) {
            TraceHelper.asyncTraceEnd(8L, Type.ANIMATOR_BETWEEN_DRAG_AND_SCROLL_WORKSPACE.description, Type.ANIMATOR_BETWEEN_DRAG_AND_SCROLL_WORKSPACE.id)
            LauncherCardUtil.notifyAnimationEnd(Type.ANIMATOR_BETWEEN_DRAG_AND_SCROLL_WORKSPACE)
            workspaceAnimTagArray.remove(Type.ANIMATOR_BETWEEN_DRAG_AND_SCROLL_WORKSPACE.id)
        }

        // The same hand-off for recents. Ending DRAG_RECENTS_VIEW_CARD opened bridge 214, and the
        // first RECENTS_SCROLL begin closes it.
        if (type == Type.RECENTS_SCROLL) {
            TraceHelper.asyncTraceEnd(8L, Type.ANIMATOR_BETWEEN_DRAG_AND_SCROLL_RECENTS.description, Type.ANIMATOR_BETWEEN_DRAG_AND_SCROLL_RECENTS.id)
            LauncherCardUtil.notifyAnimationEnd(Type.ANIMATOR_BETWEEN_DRAG_AND_SCROLL_RECENTS)
            recentsAnimTagArray.remove(Type.ANIMATOR_BETWEEN_DRAG_AND_SCROLL_RECENTS.id)
        }

        // Any of the nine gesture targets in isGestureAnimator closes the bridge (id 15) that
        // ending GESTURE_DRAG_WINDOW opened. The window set then drops from, say, {15, 1} to {1}
        // for GESTURE_TO_HOME.
        if (isGestureAnimator(type)) {
            TraceHelper.asyncTraceEnd(8L, Type.GESTURE_ANIMATOR_BETWEEN_WINDOW_AND_LAUNCHER.description, Type.GESTURE_ANIMATOR_BETWEEN_WINDOW_AND_LAUNCHER.id)
            LauncherCardUtil.notifyAnimationEnd(Type.GESTURE_ANIMATOR_BETWEEN_WINDOW_AND_LAUNCHER)
            windAnimTagArray.remove(Type.GESTURE_ANIMATOR_BETWEEN_WINDOW_AND_LAUNCHER.id)
        }
        // Passes true here and false in asyncTraceEnd for the same type, so the start and stop
        // calls stay paired.
        LauncherAfsManager.scheduleAnimationCtrl(type, true)
        // Each UiConfig check below binds the render thread, and asyncTraceEnd repeats the same
        // condition to unbind it. Any change to one of these conditions has to be made in both
        // methods, or a binding is left in place.
        if (UiConfig.isPangu() && (type == Type.DRAG_WORKSPACE || type == Type.WORKSPACE_SCROLL)) {
            CpuBindManager.getInstance().bindCpu(CpuBindManager.getInstance().renderThreadTid)
        }
        if (UiConfig.isAmber() && type == Type.KEYGUARD_DISMISS) {
            CpuBindManager.getInstance().bindCpu(CpuBindManager.getInstance().renderThreadTid)
        }
        if (UiConfig.isAmber() && (type == Type.DRAG_WORKSPACE || type == Type.WORKSPACE_SCROLL || type == Type.ALL_APPS_SCROLL)) {
            CpuBindManager.getInstance().bindCpu(CpuBindManager.getInstance().renderThreadTid)
        }
        if (isKeyguardAnimBindCore(type)) {
            CpuBindManager.getInstance().bindCpu(CpuBindManager.getInstance().renderThreadTid)
        }
        if (UiConfig.isXueying() && (type == Type.LAUNCH_APP || type == Type.MENU_BACK_TO_HOME)) {
            CpuBindManager.getInstance().bindCpu(CpuBindManager.getInstance().renderThreadTid)
        }
        // The isDongfeng25 branch applies to every type, including taskbar and card types. Only
        // the isMoscowA branch is limited to the two scroll types.
        if (UiConfig.isDongfeng25() || (UiConfig.isMoscowA() && (type == Type.WORKSPACE_SCROLL || type == Type.ALL_APPS_SCROLL))) {
            CpuBindManager.getInstance().bindCpu(CpuBindManager.getInstance().renderThreadTid)
        }
        // On these three device checks, an RLM animator both binds the render thread and requests
        // CPU resource code 2025. asyncTraceEnd releases that code under the same condition.
        if ((UiConfig.isChopardA() || UiConfig.isMumbai() || UiConfig.isRado()) && isRlmAnimator(type)) {
            // RLM 优化
            CpuBindManager.getInstance().bindCpu(CpuBindManager.getInstance().renderThreadTid)
            LauncherBooster.getCpu().requestCpuResources(2025)
            CpuBindManager.getInstance().bind2SmallCoreMali(CpuBindManager.getInstance().maliThreadTid)
        }
        // Requests code 2026 only for GESTURE_DRAG_WINDOW. asyncTraceEnd releases it under the
        // same condition.
        if (UiConfig.isLafaAmg() && type == Type.GESTURE_DRAG_WINDOW) {
            // RLM 优化
            LauncherBooster.getCpu().requestCpuResources(2026)
        }
        // Applies only when FeatureOption.isRLMDevice is set. Code 2029 is requested for the
        // finger drag and for the two gesture targets listed.
        if (FeatureOption.isRLMDevice) {
            if (type == Type.GESTURE_DRAG_WINDOW || type == Type.GESTURE_TO_HOME || type == Type.GESTURE_TO_RECENTS) {
                LauncherBooster.getCpu().requestCpuResources(2029)
            }
        }
        // The first argument is true only for the four types in isHdrStartAnimator. The false
        // second argument marks this call as coming from the begin side.
        val isNeedHdrAnim = isHdrStartAnimator(type)
        FolerUtils.notifySkipHDRStart(isNeedHdrAnim, false)
    }

    /**
     * Empties the three category sets, then closes every Type trace still open. It does not replay
     * the jank, AFS or CPU-binding calls that asyncTraceEnd makes for each type.
     */
    @JvmStatic
    fun asyncTraceCleanAll() {
        if (windAnimTagArray.isNotEmpty()) {
            windAnimTagArray.clear()
        }
        if (recentsAnimTagArray.isNotEmpty()) {
            recentsAnimTagArray.clear()
        }
        if (workspaceAnimTagArray.isNotEmpty()) {
            workspaceAnimTagArray.clear()
        }
        asyncTracecleanDone()
    }


    /** Records that a component saw the animation of [type] settle ([reason] tells how). */
    @JvmStatic
    fun onAnimationEnd(type: Type, reason: String) {
        // Only writes a debug log. It changes no set and no trace.
        LogUtils.d(TAG, "onAnimationEnd: ${type.description}, $reason")
    }

    /**
     * 异步trance结束
     */
    @JvmStatic
    fun asyncTraceEnd(type: Type) {
        // NONE is ignored here just as it is in asyncTraceBegin, so a caller may end NONE without
        // effect.
        if (type == Type.NONE) {
            return
        }
        // The bridge opens before the type's own id is removed below. Ending GESTURE_DRAG_WINDOW
        // therefore moves the window set from {9} to {9, 15} to {15}, and isWindowAnimating()
        // never reads false in between.
        if (type == Type.GESTURE_DRAG_WINDOW) {
            TraceHelper.asyncTraceBegin(8L, Type.GESTURE_ANIMATOR_BETWEEN_WINDOW_AND_LAUNCHER.description, Type.GESTURE_ANIMATOR_BETWEEN_WINDOW_AND_LAUNCHER.id)
            LauncherCardUtil.notifyAnimationStart(Type.GESTURE_ANIMATOR_BETWEEN_WINDOW_AND_LAUNCHER)
            windAnimTagArray.add(Type.GESTURE_ANIMATOR_BETWEEN_WINDOW_AND_LAUNCHER.id)
        }

        // Opens the workspace bridge (516), which stays open until the next WORKSPACE_SCROLL
        // begin.
        if (type == Type.DRAG_WORKSPACE) {
            TraceHelper.asyncTraceBegin(8L, Type.ANIMATOR_BETWEEN_DRAG_AND_SCROLL_WORKSPACE.description, Type.ANIMATOR_BETWEEN_DRAG_AND_SCROLL_WORKSPACE.id)
            LauncherCardUtil.notifyAnimationStart(Type.ANIMATOR_BETWEEN_DRAG_AND_SCROLL_WORKSPACE)
            workspaceAnimTagArray.add(Type.ANIMATOR_BETWEEN_DRAG_AND_SCROLL_WORKSPACE.id)
        }

        // Opens the recents bridge (214), which stays open until the next RECENTS_SCROLL begin.
        if (type == Type.DRAG_RECENTS_VIEW_CARD) {
            TraceHelper.asyncTraceBegin(8L, Type.ANIMATOR_BETWEEN_DRAG_AND_SCROLL_RECENTS.description, Type.ANIMATOR_BETWEEN_DRAG_AND_SCROLL_RECENTS.id)
            LauncherCardUtil.notifyAnimationStart(Type.ANIMATOR_BETWEEN_DRAG_AND_SCROLL_RECENTS)
            recentsAnimTagArray.add(Type.ANIMATOR_BETWEEN_DRAG_AND_SCROLL_RECENTS.id)
        }

        LauncherJankManager.hookGfxEnd(type)
        // Removes the id from all three sets, not just the one its range picks. Removing from a
        // set that lacks the id has no effect.
        windAnimTagArray.remove(type.id)
        recentsAnimTagArray.remove(type.id)
        workspaceAnimTagArray.remove(type.id)
        LogUtils.i(TAG, "asyncTraceEnd remove ${type.description}, ${type.id},windAnimTagArray.size = ${windAnimTagArray.size},recentsAnimTagArray.size = ${recentsAnimTagArray.size},workspaceAnimTagArray.size = ${workspaceAnimTagArray.size}")
        // onWindowAnimationEnd runs only when no window-range id remains, bridge ids included.
        if (windAnimTagArray.isEmpty()) {
            onWindowAnimationEnd()
        }
        // Drops the Type so that asyncTracecleanDone will not close this trace a second time.
        traceTagTmpArray.remove(type)
        TraceHelper.asyncTraceEnd(8L, type.description, type.id)

        // Mirrors notifyAnimationStart, so each listener sees one end per begin, as long as
        // callers pair the calls.
        notifyAnimationEnd(type)
        LauncherAfsManager.scheduleAnimationCtrl(type, false)
        // Each condition below matches one in asyncTraceBegin and reverses that binding.
        if (UiConfig.isPangu() && (type == Type.DRAG_WORKSPACE || type == Type.WORKSPACE_SCROLL)) {
            CpuBindManager.getInstance().unBindCpu(CpuBindManager.getInstance().renderThreadTid)
        }
        if (UiConfig.isAmber() && type == Type.KEYGUARD_DISMISS) {
            CpuBindManager.getInstance().unBindCpu(CpuBindManager.getInstance().renderThreadTid)
        }
        if (UiConfig.isAmber() && (type == Type.DRAG_WORKSPACE || type == Type.WORKSPACE_SCROLL || type == Type.ALL_APPS_SCROLL)) {
            CpuBindManager.getInstance().unBindCpu(CpuBindManager.getInstance().renderThreadTid)
        }
        if (isKeyguardAnimBindCore(type)) {
            CpuBindManager.getInstance().unBindCpu(CpuBindManager.getInstance().renderThreadTid)
        }
        if (UiConfig.isXueying() && (type == Type.LAUNCH_APP || type == Type.MENU_BACK_TO_HOME)) {
            CpuBindManager.getInstance().unBindCpu(CpuBindManager.getInstance().renderThreadTid)
        }
        if (UiConfig.isDongfeng25() || (UiConfig.isMoscowA() && (type == Type.WORKSPACE_SCROLL || type == Type.ALL_APPS_SCROLL))) {
            CpuBindManager.getInstance().unBindCpu(CpuBindManager.getInstance().renderThreadTid)
        }
        if ((UiConfig.isChopardA() || UiConfig.isMumbai() || UiConfig.isRado()) && isRlmAnimator(type)) {
            // RLM 优化
            CpuBindManager.getInstance().unBindCpu(CpuBindManager.getInstance().renderThreadTid)
            LauncherBooster.getCpu().releaseCpuResources(2025)
        }
        if (UiConfig.isLafaAmg() && type == Type.GESTURE_DRAG_WINDOW) {
            // RLM 优化
            LauncherBooster.getCpu().releaseCpuResources(2026)
        }
        // Releases code 2029 only when the drag gives way to a home or recents gesture.
        if (FeatureOption.isRLMDevice) {
            if (type == Type.GESTURE_TO_HOME || type == Type.GESTURE_TO_RECENTS) {
                LauncherBooster.getCpu().releaseCpuResources(2029)
            }
        }

        // Uses its own list, isHdrEndAnimator, which differs from the start list. The true second
        // argument marks this call as the end side.
        val isNeedHdrAnim = isHdrEndAnimator(type)
        FolerUtils.notifySkipHDRStart(isNeedHdrAnim, true)
    }

    /**
     * The track name comes from SceneEvent, and the raw eventId serves as both the "id=" label and
     * the cookie. asyncTraceForTrackEnd must get the same eventId to close the track.
     */
    @JvmStatic
    fun asyncTraceForTrackBegin(eventId: Int) {
        val scene = SceneEvent.getSceneWithEventID(eventId)
        TraceHelper.asyncTraceForTrackBegin(8L, scene.trackName, "id=$eventId", eventId)
    }

    /**
     * Looks up the same SceneEvent, so an unknown id closes the track labelled "NONE" with the
     * same cookie that begin used.
     */
    @JvmStatic
    fun asyncTraceForTrackEnd(eventId: Int) {
        val scene = SceneEvent.getSceneWithEventID(eventId)
        TraceHelper.asyncTraceForTrackEnd(8L, scene.trackName, eventId)
    }

    /**
     * Closes the trace of every Type still recorded and notifies listeners of each end. It does
     * not touch the three category sets, so calling it alone leaves the is...Animating queries as
     * they were.
     */
    @JvmStatic
    fun asyncTracecleanDone() {
        onWindowAnimationEnd()
        if (traceTagTmpArray.isNotEmpty()) {
            // Iterates over a snapshot of the copy-on-write set, then clears the set once the loop
            // is done.
            for (tag in traceTagTmpArray) {
                TraceHelper.asyncTraceEnd(8L, tag.description, tag.id)
                notifyAnimationEnd(tag)
            }
            traceTagTmpArray.clear()
        }
    }

    /**
     * These are the nine gesture targets whose begin closes the window-to-launcher bridge.
     * GESTURE_TO_CURRENT and GESTURE_DRAG_WINDOW are not in the list, so their begin leaves the
     * bridge open.
     */
    @JvmStatic
    fun isGestureAnimator(type: Type): Boolean {
        return type == Type.GESTURE_TO_HOME ||
                type == Type.GESTURE_TO_RECENTS ||
                type == Type.GESTURE_TO_LAST_TASK ||
                type == Type.GESTURE_TO_NEW_TASK ||
                type == Type.GESTURE_TO_ASSISTANT ||
                type == Type.GESTURE_TO_ZOOM_WINDOW ||
                type == Type.GESTURE_TO_ONE_PUTT ||
                type == Type.GESTURE_TO_CAPSULE ||
                type == Type.GESTURE_TO_BRACKET_SPACE
    }

    @JvmStatic
    private fun onWindowAnimationEnd() {
    }

    /**
     * With no argument it reports whether any recents-range id is recorded, bridge 214 included.
     * With an id it tests that one id. It logs only when the result is true.
     */
    @JvmStatic
    fun isRecentsAnimating(id: Int = DEFAULT_ID): Boolean {
        val res = if (id == DEFAULT_ID) {
            recentsAnimTagArray.isNotEmpty()
        } else {
            recentsAnimTagArray.contains(id)
        }
        if (res) LogUtils.i(TAG, "isRecentsAnimating $id = true")
        return res
    }

    /**
     * Works like isRecentsAnimating, but over the window set (ids 0..199), which also holds bridge
     * 15 while it is open.
     */
    @JvmStatic
    fun isWindowAnimating(id: Int = DEFAULT_ID): Boolean {
        val res = if (id == DEFAULT_ID) {
            windAnimTagArray.isNotEmpty()
        } else {
            windAnimTagArray.contains(id)
        }
        if (res) LogUtils.i(TAG, "isWindowAnimating $id = true ")
        return res
    }

    /**
     * Asks whether anything other than idExcluded is running. Window set {9} with 9 excluded gives
     * false, {9, 15} with 9 excluded gives true, and {15} with 9 excluded gives true.
     */
    @JvmStatic
    fun isWindowAnimatingExclude(idExcluded: Int): Boolean {
        // if excluded exists, then proc as `only one tag exists`, which is the id which is excluded,
        // therefore, the learned result is false cause idExcluded is the only one tag which exists
        val res = if (windAnimTagArray.contains(idExcluded)) {
            windAnimTagArray.size > 1
        } else {
            windAnimTagArray.size > 0
        }
        if (res) LogUtils.i(TAG, "isWindowAnimatingExclude idExcluded=$idExcluded ")
        return res
    }

    /**
     * 查询当前工作区是否存在有动画在执行
     */
    @JvmStatic
    fun isWorkspaceAnimating(id: Int = DEFAULT_ID): Boolean {
        // The default DEFAULT_ID tests whether the workspace set is non-empty, bridge 516
        // included. Any other id tests membership for that id alone.
        val res = if (id == DEFAULT_ID) {
            workspaceAnimTagArray.isNotEmpty()
        } else {
            workspaceAnimTagArray.contains(id)
        }
        if (res) {
            LogUtils.i(TAG, "isWorkspaceAnimating $id = true")
        }
        return res
    }

    @JvmStatic
    fun isTagAnimating(type: Type): Boolean {
        // Reads traceTagTmpArray, so it also covers taskbar and card types, which the three id
        // sets never hold. It does not see bridge types.
        return traceTagTmpArray.contains(type)
    }

    @JvmStatic
    fun isRlmAnimator(type: Type): Boolean {
        // A type listed here triggers the render-thread binding and CPU resource code 2025 on the
        // device checks used in asyncTraceBegin and asyncTraceEnd.
        return type == Type.GESTURE_TO_RECENTS ||
                type == Type.MENU_TO_RECENTS ||
                type == Type.RECENTS_TO_HOME ||
                type == Type.HOME_TO_RECENTS ||
                type == Type.RECENTS_SCROLL ||
                type == Type.GESTURE_DRAG_WINDOW ||
                type == Type.ALL_APPS_SCROLL ||
                type == Type.LIGHT_MENU_BACK_TO_ASSISTANT ||
                type == Type.DRAG_WORKSPACE ||
                type == Type.WORKSPACE_SCROLL ||
                type == Type.GESTURE_TO_ASSISTANT ||
                type == Type.DRAG_ALL_APPS_PANEL
    }

    @JvmStatic
    private fun notifyAnimationStart(type: Type) {
        // Notifies the listeners in a fixed order. Only the LauncherCardUtil call is wrapped in a
        // view-tagged trace section, so its cost shows up separately in traces.
        AvoidUpdateDuringAnimUtil.notifyAnimationStart(type)
        AllAppsAvoidUpdateDuringAnimUtil.notifyAnimationStart(type)
        AllAppsLoaderHelper.notifyAnimationStart(type)
        SetGcSupressionOrDesupressionUtil.notifyAnimationStart(type)
        TraceHelper.traceBegin(Trace.TRACE_TAG_VIEW, "TracePrintUtil#notifyAnimationStart")
        LauncherCardUtil.notifyAnimationStart(type)
        TraceHelper.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    @JvmStatic
    private fun notifyAnimationEnd(type: Type) {
        // The same listeners in the same order as notifyAnimationStart, each told that the type
        // ended.
        AvoidUpdateDuringAnimUtil.notifyAnimationEnd(type)
        AllAppsAvoidUpdateDuringAnimUtil.notifyAnimationEnd(type)
        AllAppsLoaderHelper.notifyAnimationEnd(type)
        SetGcSupressionOrDesupressionUtil.notifyAnimationEnd(type)
        TraceHelper.traceBegin(Trace.TRACE_TAG_VIEW, "TracePrintUtil#notifyAnimationEnd")
        LauncherCardUtil.notifyAnimationEnd(type)
        TraceHelper.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    @JvmStatic
    fun isHdrStartAnimator(type: Type): Boolean {
        // The four types that pass true to notifySkipHDRStart on begin. GESTURE_DRAG_WINDOW
        // appears here but not in the end list.
        return type == Type.MENU_TO_RECENTS ||
                type == Type.MENU_BACK_TO_HOME ||
                type == Type.LIGHT_MENU_BACK_TO_HOME ||
                type == Type.GESTURE_DRAG_WINDOW
    }

    @JvmStatic
    fun isHdrEndAnimator(type: Type): Boolean {
        // The six types that pass true to notifySkipHDRStart on end. The three gesture targets
        // here take over from the drag that started the HDR skip.
        return type == Type.MENU_TO_RECENTS ||
                type == Type.MENU_BACK_TO_HOME ||
                type == Type.LIGHT_MENU_BACK_TO_HOME ||
                type == Type.GESTURE_TO_HOME ||
                type == Type.GESTURE_TO_RECENTS ||
                type == Type.GESTURE_TO_LAST_TASK
    }

    @JvmStatic
    fun isKeyguardAnimBindCore(type: Type): Boolean {
        // True only for KEYGUARD_DISMISS and only on the listed UiConfig checks. This check binds
        // the render thread separately from the isAmber KEYGUARD_DISMISS branch.
        return type == Type.KEYGUARD_DISMISS && (UiConfig.isBenz() || UiConfig.isPetrel() || UiConfig.isCaihong() || UiConfig.isBurberry() || UiConfig.isWhiteSwan() || UiConfig.isCoffee() || UiConfig.isGreenLand() || UiConfig.isU9())
    }

}
