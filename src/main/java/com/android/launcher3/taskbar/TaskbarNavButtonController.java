/*
 * Turns taskbar navigation button taps and long presses into system actions, and gives each button
 * its spoken label. Tap and long-press requests go through SystemUiProxy or to the service, while
 * getButtonContentDescription only maps a button type to a string resource.
 */
package com.android.launcher3.taskbar;

import android.content.Intent;
import android.view.Display;

import com.android.launcher3.R;
import com.android.quickstep.OverviewCommandHelper;
import com.android.quickstep.SystemUiProxy;
import com.android.quickstep.TouchInteractionService;

/** Carries out what a taskbar navigation button stands for when it is tapped or long pressed. */
public class TaskbarNavButtonController {

    /**
     * Each button type is a separate bit (1, 2, 4, 8, 16). The switches match single values only,
     * so a combined value such as BUTTON_BACK | BUTTON_HOME (3) falls to default and does nothing.
     */
    public static final int BUTTON_BACK = 1;
    public static final int BUTTON_HOME = 1 << 1;
    public static final int BUTTON_RECENTS = 1 << 2;
    public static final int BUTTON_IME_SWITCH = 1 << 3;
    public static final int BUTTON_A11Y = 1 << 4;

    private final TouchInteractionService mService;

    public TaskbarNavButtonController(TouchInteractionService service) {
        mService = service;
    }

    public void onButtonClick(int buttonType) {
        SystemUiProxy systemUiProxy = SystemUiProxy.INSTANCE.get(mService);
        switch (buttonType) {
            case BUTTON_BACK:
                systemUiProxy.onBackPressed();
                break;
            case BUTTON_HOME:
                // The service is not an activity, so the home intent needs FLAG_ACTIVITY_NEW_TASK.
                // setPackage limits it to this app's own home activity.
                mService.startActivity(new Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_HOME)
                        .setPackage(mService.getPackageName())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case BUTTON_RECENTS:
                // Recents is queued as a toggle on the service's overview command helper rather
                // than started directly.
                mService.mOverviewCommandHelper.addCommand(OverviewCommandHelper.TYPE_TOGGLE);
                break;
            case BUTTON_IME_SWITCH:
                systemUiProxy.onImeSwitcherPressed();
                break;
            case BUTTON_A11Y:
                systemUiProxy.notifyAccessibilityButtonClicked(Display.DEFAULT_DISPLAY);
                break;
            default:
                break;
        }
    }

    /** @return whether the long press was used */
    public boolean onButtonLongClick(int buttonType) {
        SystemUiProxy systemUiProxy = SystemUiProxy.INSTANCE.get(mService);
        switch (buttonType) {
            case BUTTON_HOME:
                systemUiProxy.startAssistant(null);
                return true;
            case BUTTON_A11Y:
                systemUiProxy.notifyAccessibilityButtonLongClicked();
                return true;
            default:
                return false;
        }
    }

    /** The string resource read out for the button. */
    public int getButtonContentDescription(int buttonType) {
        switch (buttonType) {
            case BUTTON_BACK:
                return R.string.taskbar_button_back;
            case BUTTON_HOME:
                return R.string.taskbar_button_home;
            case BUTTON_RECENTS:
                return R.string.taskbar_button_recents;
            case BUTTON_IME_SWITCH:
                return R.string.taskbar_button_ime_switcher;
            case BUTTON_A11Y:
                return R.string.taskbar_button_a11y;
            default:
                return 0;
        }
    }
}
