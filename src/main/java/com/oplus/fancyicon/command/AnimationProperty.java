/*
 * Restarts a target element's animation when the property key is "play", compared without regard
 * to case. For any other key, performing does nothing.
 */
package com.oplus.fancyicon.command;

import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.data.Variable;
import com.oplus.fancyicon.elements.ScreenElement;

public class AnimationProperty extends PropertyCommand {
    public static final String PROPERTY_NAME = "animation";
    private boolean mIsPlay = false;

    public AnimationProperty(ScreenElementRoot root, Variable var, String key) {
        super(root, var, key);
        if (key.equalsIgnoreCase("play")) {
            this.mIsPlay = true;
        }
    }

    @Override
    public void doPerform() {
        ScreenElement targetElement = this.mTargetElement;
        // No target element is not an error; performing then does nothing.
        if (targetElement != null && this.mIsPlay) {
            targetElement.reset();
        }
    }
}
