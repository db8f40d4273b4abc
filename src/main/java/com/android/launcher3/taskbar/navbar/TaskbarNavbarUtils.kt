/*
 * Tests whether a touch event lands on one of the taskbar's navigation views, each read from the
 * navbar button controller of the drag layer's activity.
 */
package com.android.launcher3.taskbar.navbar

import android.view.MotionEvent
import android.view.View
import com.android.launcher3.taskbar.OplusTaskbarDragLayer

object TaskbarNavbarUtils {

    @JvmStatic
    fun isEventOverBackButton(ev: MotionEvent, dragLayer: OplusTaskbarDragLayer): Boolean {
        val backBtn = dragLayer.getActivity().navbarButtonsViewController.mBackButton
        // A button that is null or has no parent counts as not hit, so isEventOverView is only
        // asked about views attached to the hierarchy.
        return (backBtn != null && backBtn.parent != null) && dragLayer.isEventOverView(backBtn, ev)
    }

    @JvmStatic
    fun isEventOverHomeButton(ev: MotionEvent, dragLayer: OplusTaskbarDragLayer): Boolean {
        val home = dragLayer.getActivity().navbarButtonsViewController.mHomeButton
        return (home != null && home.parent != null) && dragLayer.isEventOverView(home, ev)
    }

    @JvmStatic
    fun isEventOverNavButtons(ev: MotionEvent, dragLayer: OplusTaskbarDragLayer): Boolean {
        // Uses the non-short-circuit or, so all four button checks run even after one matches; the
        // result is true if any of them is.
        return isEventOverBackButton(ev, dragLayer) or isEventOverHomeButton(
            ev,
            dragLayer
        ) or isEventOverRecentsButton(ev, dragLayer) or isEventOverA11yButton(ev, dragLayer)
    }

    @JvmStatic
    fun isEventOverNavContainer(ev: MotionEvent, dragLayer: OplusTaskbarDragLayer): Boolean {
        val navButtonContainer =
            dragLayer.getActivity().navbarButtonsViewController.navButtonContainer
        // Unlike the buttons, the container is not null-checked; only its attachment to a parent
        // is tested before the hit test.
        return navButtonContainer.parent != null && dragLayer.isEventOverView(
            navButtonContainer, ev
        )
    }

    @JvmStatic
    fun isEventOverRecentsButton(
        ev: MotionEvent,
        dragLayer: OplusTaskbarDragLayer
    ): Boolean {
        val recentsButton =
            dragLayer.getActivity().navbarButtonsViewController.mRecentsButton
        return (recentsButton != null && recentsButton.parent != null) && dragLayer.isEventOverView(
            recentsButton, ev
        )
    }

    @JvmStatic
    fun isEventOverA11yButton(ev: MotionEvent, dragLayer: OplusTaskbarDragLayer): Boolean {
        val a11yButton =
            dragLayer.getActivity().navbarButtonsViewController.mA11yButton
        return (a11yButton != null && a11yButton.parent != null) && dragLayer.isEventOverView(
            a11yButton, ev
        )
    }
}
