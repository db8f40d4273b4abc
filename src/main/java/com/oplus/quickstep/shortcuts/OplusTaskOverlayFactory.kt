/*
 * Builds the items of a recents task's popup menu. getPopupListWindowItems picks one ordered list
 * of TaskShortcutFactory entries for the current layout, asks each factory for a shortcut, turns
 * each accepted shortcut into a PopupListItem and, when a list is given, collects the shortcut
 * objects in the same order. Factories that return null are left out, so both outputs follow the
 * chosen array minus skipped entries.
 */
package com.oplus.quickstep.shortcuts

import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.BaseActivity
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.popup.SystemShortcut
import com.android.quickstep.TaskShortcutFactory
import com.android.quickstep.views.OplusPanoramaLayout
import com.android.quickstep.views.TaskView
import com.android.quickstep.views.TaskView.TaskIdAttributeContainer
import com.garberex.appcompat.poplist.PopupListItem
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig

/**
 * Array order is menu order; the factories decide per task whether their entry appears.
 */
private val MENU_OPTIONS: Array<TaskShortcutFactory> = arrayOf<TaskShortcutFactory>(
    OplusTaskShortcutsFactory.FLOAT_WINDOW, OplusTaskShortcutsFactory.MULTI_WINDOW,
    OplusTaskShortcutsFactory.PIN_CAPSULE, OplusTaskShortcutsFactory.GROUP_DIVIDER,
    OplusTaskShortcutsFactory.LOCK_APP, OplusTaskShortcutsFactory.UNLOCK_APP,
    OplusTaskShortcutsFactory.CONTENT_PROTECT, OplusTaskShortcutsFactory.PIN,
    OplusTaskShortcutsFactory.APP_INFO, OplusTaskShortcutsFactory.LOCK_SETTINGS
)
/**
 * The fold list adds the two scale entries after the divider; they are filtered out below unless
 * the grid config is enabled.
 */
private val MENU_OPTIONS_FOLD: Array<TaskShortcutFactory> = arrayOf<TaskShortcutFactory>(
    OplusTaskShortcutsFactory.FLOAT_WINDOW, OplusTaskShortcutsFactory.MULTI_WINDOW,
    OplusTaskShortcutsFactory.PIN_CAPSULE, OplusTaskShortcutsFactory.GROUP_DIVIDER,
    OplusTaskShortcutsFactory.SCALE_TO_BIG, OplusTaskShortcutsFactory.SCALE_TO_SMALL,
    OplusTaskShortcutsFactory.LOCK_APP, OplusTaskShortcutsFactory.UNLOCK_APP,
    OplusTaskShortcutsFactory.CONTENT_PROTECT, OplusTaskShortcutsFactory.PIN,
    OplusTaskShortcutsFactory.APP_INFO, OplusTaskShortcutsFactory.LOCK_SETTINGS
)
private val MENU_OPTIONS_TABLET: Array<TaskShortcutFactory> = arrayOf<TaskShortcutFactory>(
    OplusTaskShortcutsFactory.LOCK_APP, OplusTaskShortcutsFactory.UNLOCK_APP,
    OplusTaskShortcutsFactory.FLOAT_WINDOW, OplusTaskShortcutsFactory.MULTI_WINDOW,
    OplusTaskShortcutsFactory.PIN_CAPSULE, OplusTaskShortcutsFactory.PIN,
    OplusTaskShortcutsFactory.CONTENT_PROTECT, OplusTaskShortcutsFactory.APP_INFO,
    OplusTaskShortcutsFactory.LOCK_SETTINGS
)
private val MENU_OPTIONS_GRID_TABLET: Array<TaskShortcutFactory> = arrayOf<TaskShortcutFactory>(
    OplusTaskShortcutsFactory.FLOAT_WINDOW, OplusTaskShortcutsFactory.MULTI_WINDOW,
    OplusTaskShortcutsFactory.PIN_CAPSULE, OplusTaskShortcutsFactory.GROUP_DIVIDER,
    OplusTaskShortcutsFactory.LOCK_APP, OplusTaskShortcutsFactory.UNLOCK_APP,
    OplusTaskShortcutsFactory.PIN, OplusTaskShortcutsFactory.CONTENT_PROTECT,
    OplusTaskShortcutsFactory.APP_INFO, OplusTaskShortcutsFactory.LOCK_SETTINGS
)
/**
 * A task inside the panorama layout is offered only these three entries.
 */
private val MENU_OPTIONS_PANORAMA: Array<TaskShortcutFactory> = arrayOf<TaskShortcutFactory>(
    OplusTaskShortcutsFactory.CONTENT_PROTECT, OplusTaskShortcutsFactory.APP_INFO,
    OplusTaskShortcutsFactory.LOCK_SETTINGS
)


/**
 * systemShortcuts may be null; when given, it receives the same shortcuts as the returned items,
 * index for index, appended after any entries it already holds.
 */
fun getPopupListWindowItems(
    taskView: TaskView, taskContainertaskView: TaskIdAttributeContainer,
    systemShortcuts: ArrayList<SystemShortcut<*>>?
): ArrayList<PopupListItem> {
    val ret = ArrayList<PopupListItem>()
    // The activity is resolved from the container's task view context, not from the taskView
    // argument.
    val activity: BaseDraggingActivity = BaseActivity.fromContext<BaseDraggingActivity>(
        taskContainertaskView.getTaskView().getContext()
    )
    val menuOptions: Array<TaskShortcutFactory>
    // Checks run in priority order: a panorama parent beats an expanded fold screen, which beats
    // tablet; for example, a tablet task view inside OplusPanoramaLayout gets the panorama list.
    if (taskView.getParent() is OplusPanoramaLayout) {
        menuOptions = MENU_OPTIONS_PANORAMA
    } else if (ScreenUtils.isFoldScreenExpanded()) {
        menuOptions = MENU_OPTIONS_FOLD
    } else if (AppFeatureUtils.isTablet()) {
        menuOptions = MENU_OPTIONS_GRID_TABLET
    } else {
        menuOptions = MENU_OPTIONS
    }
    for (menuOption in menuOptions) {
        val shortcut = menuOption.getShortcut(activity, taskContainertaskView)
        if (shortcut != null) {
            // Scale options on the unfolded screen are only offered when the grid layout is enabled
            if (menuOptions != MENU_OPTIONS_FOLD
                || (OplusGridRecentsConfig.isEnable()
                        || (menuOption != OplusTaskShortcutsFactory.SCALE_TO_BIG
                        && menuOption != OplusTaskShortcutsFactory.SCALE_TO_SMALL))
            ) {
                val popupItem = shortcut.getIconAndLabelForPopupListWindow(activity)
                if (shortcut is OplusGroupDividerShortcut) {
                    // Only divider shortcuts have the o flag set on their item.
                    popupItem.o = true
                }
                ret.add(popupItem)

                if (systemShortcuts != null) {
                    systemShortcuts.add(shortcut)
                }
            }
        }
    }
    return ret
}
