package com.android.launcher3.stack.view

import android.content.Context
import com.android.launcher3.DragSource
import com.android.launcher3.stack.mode.IGroupListener

/**
 * The opened stack: a floating view that shows the items of a stack group in an edit view, opened
 * out of its [StackGroupView]. [BreenoStack] and [LauncherStack] specialise it.
 */
abstract class Stack(context: Context) : MultipleSizeGroup(context), IStack, IGroupListener, DragSource {

    /** Why a stack opened; [description] is the name passed along with the open request. */
    enum class OpenStackType(val description: String) {
        PULL_DOWN("pull_down"),
        CLICK_ICON_TOGGLE_BAR("click_icon_toggle_bar"),
        CLICK_STACK_NAME_NORMAL("click_stack_name_normal"),
        CLICK_STACK_NAME_TOGGLE_BAR("click_stack_name_toggle_bar"),
        CLICK_SHORTCUT_ITEM("click_shortcut_item"),
        BLOCKING_SCENES("blocking_scenes"),
        DOUBLE_FINGER_KNEADING("double_finger_kneading"),
        FIND_LOCATION("find_location"),
        LONG_CLICK("long_click"),
    }

    /** Where an opened stack's edit view sits on the screen. */
    enum class StackValidPosition {
        CENTER, LEFT_SCREEN, RIGHT_SCREEN, TABLET
    }

    /** Why the delete icons of an open stack are shown or hidden. */
    enum class ShowOrHideDeleteReason {
        LAUNCHER_STATE_CHANGE, STACK_OPEN
    }
}
