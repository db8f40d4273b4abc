/*
 * Applies one of two prefix operators to the value of its single operand, which is evaluated fresh
 * on each call.
 */
package com.oplus.fancyicon.data.expression;

import com.oplus.fancyicon.data.Variables;

/**
 * Negation (-) or logical not (!, 1 for a zero operand, else 0).
 */
public class UnaryExpression extends Expression {
    private final char mOperator;
    private final Expression mOperand;

    public UnaryExpression(char operator, Expression operand) {
        mOperator = operator;
        mOperand = operand;
    }

    public Expression getOperand() {
        return mOperand;
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Any operator other than '!' negates, so '-' on 3 gives -3; '!' on 3 gives 0 and '!' on 0
     * gives 1.
     */
    public double evaluate(Variables variables) {
        double value = mOperand.evaluate(variables);
        if (mOperator == '!') {
            return value == 0.0d ? 1.0d : 0.0d;
        }
        return -value;
    }
}
