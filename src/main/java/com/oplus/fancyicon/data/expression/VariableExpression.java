/*
 * Base class for expressions that read a Variable. On first use it looks up the screen element
 * named by the variable's object name, or by its property name when there is no object name.
 * tickTargetElement then ticks that element at the root's current tick time, except while the root
 * is rendering.
 */
package com.oplus.fancyicon.data.expression;

import android.text.TextUtils;

import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.data.Variable;
import com.oplus.fancyicon.elements.ScreenElement;
import com.oplus.fancyicon.elements.VariableElement;

public abstract class VariableExpression extends Expression {
    /**
     * Set after the first lookup, even one that finds nothing, so a missing element is never
     * searched for again.
     */
    private boolean mFindTargetElementOnce;
    private boolean mMustBeVariableElement;
    private ScreenElement mTargetElement;
    private ScreenElementRoot mRoot;
    protected Variable mVar;

    public VariableExpression(String var, ScreenElementRoot root) {
        this.mRoot = root;
        this.mVar = new Variable(var);
    }

    private void findTargetElement() {
        if (!this.mFindTargetElementOnce) {
            String elementName;
            // Without an object name the property itself names a variable element
            if (this.mVar.getObjName() == null) {
                this.mMustBeVariableElement = true;
                elementName = this.mVar.getPropertyName();
            } else {
                elementName = this.mVar.getObjName();
            }
            // An empty name or a null root leaves the target null, so ticking does nothing.
            if (!TextUtils.isEmpty(elementName) && this.mRoot != null) {
                boolean isVariableElement;
                this.mTargetElement = this.mRoot.findElement(elementName);
                if (this.mMustBeVariableElement) {
                    if (this.mTargetElement instanceof VariableElement) {
                        isVariableElement = true;
                    } else {
                        isVariableElement = false;
                    }
                    // A bare property name that resolves to an element other than a
                    // VariableElement is dropped rather than ticked.
                    if (!isVariableElement) {
                        this.mTargetElement = null;
                    }
                }
            }
            this.mFindTargetElementOnce = true;
        }
    }

    public void tickTargetElement() {
        findTargetElement();
        // Skipped while the root is rendering, so reads made during rendering don't tick the
        // element.
        if (this.mTargetElement != null && this.mRoot != null && !this.mRoot.isRendering()) {
            this.mTargetElement.callTick(this.mRoot.getCurrentTickTime());
        }
    }
}
