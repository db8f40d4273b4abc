/*
 * A constant leaf of the expression tree: evaluate ignores the variables and returns the value
 * fixed at construction.
 */
package com.oplus.fancyicon.data.expression;

import com.oplus.fancyicon.data.Variables;

/**
 * A number literal.
 */
public class NumberExpression extends Expression {
    private final double mValue;

    public NumberExpression(double value) {
        mValue = value;
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visit(this);
    }

    public double evaluate(Variables variables) {
        return mValue;
    }
}
