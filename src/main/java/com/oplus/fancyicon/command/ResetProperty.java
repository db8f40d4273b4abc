/*
 * Resets the target element when performed, but only if the command value was "true" in any letter
 * case.
 */
package com.oplus.fancyicon.command;

import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.data.Variable;

public class ResetProperty extends PropertyCommand {

    public static final String PROPERTY_NAME = "reset";

    private boolean mIsReset;

    public ResetProperty(ScreenElementRoot root, Variable elementName, String cmdValue) {
        super(root, elementName, cmdValue);
        // Any other value, such as "false" or "yes", leaves mIsReset false, so doPerform does
        // nothing.
        if (cmdValue.equalsIgnoreCase("true")) {
            mIsReset = true;
        }
    }

    @Override
    public void doPerform() {
        if (mIsReset && mTargetElement != null) {
            mTargetElement.reset();
        }
    }
}
