/*
 * Shows, hides or toggles the target element according to the command value, compared ignoring
 * case.
 */
package com.oplus.fancyicon.command;

import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.data.Variable;

public class VisibilityProperty extends PropertyCommand {

    public static final String PROPERTY_NAME = "visibility";

    private boolean mIsShow;
    private boolean mIsToggle;

    public VisibilityProperty(ScreenElementRoot root, Variable elemName, String cmdValue) {
        super(root, elemName, cmdValue);
        // A value other than "toggle", "true" or "false" leaves mIsShow false, so performing the
        // command hides the element.
        if (cmdValue.equalsIgnoreCase("toggle")) {
            mIsToggle = true;
        } else if (cmdValue.equalsIgnoreCase("true")) {
            mIsShow = true;
        } else if (cmdValue.equalsIgnoreCase("false")) {
            mIsShow = false;
        }
    }

    @Override
    public void doPerform() {
        if (mTargetElement != null) {
            if (mIsToggle) {
                // Toggle reads the current visibility on each perform, so successive runs
                // alternate between shown and hidden.
                mTargetElement.show(!mTargetElement.isVisible());
            } else {
                mTargetElement.show(mIsShow);
            }
        }
    }

}
