/*
 * Builds commands that change one property of a named screen element. create picks the subclass
 * from the property part of the parsed variable name and returns null for any other property.
 * perform looks up the target by object name on first use, caches it in mTargetElement, then calls
 * the subclass's doPerform.
 */
package com.oplus.fancyicon.command;

import android.util.Log;

import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.data.Variable;
import com.oplus.fancyicon.elements.ScreenElement;

public abstract class PropertyCommand extends ActionCommand {

    public static final String TAG = "PropertyCommand";

    private Variable mTargetObj;
    protected ScreenElement mTargetElement;

    public PropertyCommand(ScreenElementRoot root, Variable targetObj, String value) {
        super(root);
        mTargetObj = targetObj;
    }

    /**
     * Example: a name whose property part is "visibility" yields a VisibilityProperty, so callers
     * must handle null for unknown properties.
     */
    static public PropertyCommand create(ScreenElementRoot root, String varName, String value) {
        Variable var = new Variable(varName);

        if (VisibilityProperty.PROPERTY_NAME.equals(var.getPropertyName())) {
            return new VisibilityProperty(root, var, value);
        } else if (ResetProperty.PROPERTY_NAME.equals(var.getPropertyName())) {
            return new ResetProperty(root, var, value);
        } else if ("animation".equals(var.getPropertyName())) {
            return new AnimationProperty(root, var, value);
        }

        return null;
    }

    @Override
    public void perform() {
        if (mTargetObj == null) {
            return;
        }
        // Lazy look up of target
        if (mTargetElement == null) {
            mTargetElement = mRoot.findElement(mTargetObj.getObjName());

            if (mTargetElement == null) {
                Log.w(TAG, "could not find PropertyCommand target, name: "
                        + mTargetObj.getObjName());
                // Clearing the reference makes every later perform return at the top instead of
                // repeating the failed lookup. This call still reaches doPerform with a null
                // target, so subclasses check for it.
                mTargetObj = null;
            }
        }
        doPerform();
    }

}
