/*
 * Wraps a literal string as an expression: evaluateStr returns the text unchanged, while evaluate
 * parses it as a double.
 */
package com.oplus.fancyicon.data.expression;

import com.oplus.fancyicon.data.Variables;

public class StringExpression extends Expression {
    private static final String TAG = "StringExpression";
    private String mValue;

    public StringExpression(String s) {
        this.mValue = s;
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visit(this);
    }

    public double evaluate(Variables variables) {
        double num = 0.0d;
        try {
            num = Double.parseDouble(this.mValue);
        } catch (NumberFormatException e) {
        }
        return num;
    }

    public String evaluateStr(Variables variables) {
        return this.mValue;
    }
}
