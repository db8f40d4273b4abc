/*
 * Turns a Var node into a per-tick assignment: the expression attribute is built once, and each
 * tick writes its value into a variable named after the element's own name. The type attribute
 * picks at construction which of the two variable holders exists, so only one of them is ever
 * non-null.
 */
package com.oplus.fancyicon.elements;

import android.graphics.Canvas;

import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.data.IndexedNumberVariable;
import com.oplus.fancyicon.data.IndexedStringVariable;
import com.oplus.fancyicon.data.expression.Expression;

import org.w3c.dom.Element;

/**
 * A manifest variable (Var): on every tick its expression is evaluated into the variable of its
 * name, as a string when type="string". It draws nothing.
 */
public class VariableElement extends ScreenElement {
    public static final String TAG_NAME = "Var";
    private final Expression mExpression;
    private final boolean mIsString;
    private IndexedNumberVariable mNumberVar;
    private IndexedStringVariable mStringVar;

    public VariableElement(Element element, ScreenElementRoot root) {
        super(element, root);
        mExpression = Expression.build(element.getAttribute("expression"), root);
        mIsString = "string".equalsIgnoreCase(element.getAttribute("type"));
        if (mIsString) {
            mStringVar = new IndexedStringVariable(mName, root.getVariables());
        } else {
            mNumberVar = new IndexedNumberVariable(mName, root.getVariables());
        }
    }

    @Override
    protected void doTick(long currentTime) {
        // When build gave null, the variable is left as it was.
        if (mExpression == null) {
            return;
        }
        if (mIsString) {
            mStringVar.set(mExpression.evaluateStr(mRoot.getVariables()));
        } else {
            mNumberVar.set(mExpression.evaluate(mRoot.getVariables()));
        }
    }

    @Override
    protected void render(Canvas canvas) {
    }
}
