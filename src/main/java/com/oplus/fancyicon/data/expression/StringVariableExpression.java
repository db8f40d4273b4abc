/*
 * Reads a named string variable through an IndexedStringVariable built on first evaluation, ticks
 * the target element before each read, and converts the string to a number when asked for one.
 */
package com.oplus.fancyicon.data.expression;

import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.data.IndexedStringVariable;
import com.oplus.fancyicon.data.Variables;

/**
 * Reads a string variable by object and property name; as a number it is parsed, 0 if it isn't
 * one.
 */
public class StringVariableExpression extends VariableExpression {
    private IndexedStringVariable mIndexedVar;

    public StringVariableExpression(String var, ScreenElementRoot root) {
        super(var, root);
    }

    /**
     * Binds to the Variables passed on the first call; later calls reuse that binding, whatever
     * Variables they pass.
     */
    private void ensureVar(Variables variables) {
        if (mIndexedVar == null) {
            mIndexedVar = new IndexedStringVariable(mVar.getObjName(), mVar.getPropertyName(), variables);
        }
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Null and unparsable strings both give 0, so "abc" and a missing value evaluate like "0",
     * while "2.5" gives 2.5.
     */
    public double evaluate(Variables variables) {
        String value = evaluateStr(variables);
        if (value == null) {
            return 0.0d;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0.0d;
        }
    }

    public String evaluateStr(Variables variables) {
        ensureVar(variables);
        tickTargetElement();
        return mIndexedVar.get();
    }

    public boolean isNull(Variables variables) {
        return evaluateStr(variables) == null;
    }
}
