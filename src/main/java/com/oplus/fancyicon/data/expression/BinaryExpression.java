/*
 * Evaluates one operator node of the tree built by Expression's parser, for both number and text
 * results. evaluate computes numbers and short-circuits && and ||. evaluateStr joins texts for a +
 * whose operands contain text; otherwise it formats the number.
 */
package com.oplus.fancyicon.data.expression;

import com.oplus.fancyicon.data.Variables;

/**
 * Two operands and an operator. Comparisons and logic give 1 or 0; + joins the texts when either
 * operand is a string.
 */
public class BinaryExpression extends Expression {
    private final Expression mLeft;
    private final String mOperator;
    private final Expression mRight;

    public BinaryExpression(Expression left, String operator, Expression right) {
        mLeft = left;
        mOperator = operator;
        mRight = right;
    }

    public Expression getLeft() {
        return mLeft;
    }

    public Expression getRight() {
        return mRight;
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visit(this);
    }

    private static boolean isString(Expression e) {
        if (e instanceof BinaryExpression) {
            BinaryExpression b = (BinaryExpression) e;
            // A + chain counts as text when any operand anywhere in it is a string literal or
            // string variable; no other operator ever counts as text.
            return "+".equals(b.mOperator) && (isString(b.mLeft) || isString(b.mRight));
        }
        return e instanceof StringExpression || e instanceof StringVariableExpression;
    }

    public double evaluate(Variables variables) {
        double l = mLeft.evaluate(variables);
        switch (mOperator) {
            case "&&":
                // The right side is evaluated only when the left does not decide the result: for 0
                // && x or 1 || x it is skipped.
                return l != 0 && mRight.evaluate(variables) != 0 ? 1 : 0;
            case "||":
                return l != 0 || mRight.evaluate(variables) != 0 ? 1 : 0;
            default:
                break;
        }
        double r = mRight.evaluate(variables);
        switch (mOperator) {
            case "+":
                return l + r;
            case "-":
                return l - r;
            case "*":
                return l * r;
            case "/":
                // Division and remainder by zero follow double arithmetic and give Infinity or NaN
                // instead of throwing.
                return l / r;
            case "%":
                return l % r;
            case "<":
                return l < r ? 1 : 0;
            case ">":
                return l > r ? 1 : 0;
            case "<=":
                return l <= r ? 1 : 0;
            case ">=":
                return l >= r ? 1 : 0;
            case "==":
                // Compares doubles exactly, so 0.1 + 0.2 == 0.3 gives 0.
                return l == r ? 1 : 0;
            case "!=":
                return l != r ? 1 : 0;
            default:
                // Reached only with an operator outside the parser's LEVELS table.
                throw new IllegalStateException("operator " + mOperator);
        }
    }

    public String evaluateStr(Variables variables) {
        // Example: 1 + 2 + 'x' parses as (1 + 2) + 'x'. The inner sum has no text, so it is added
        // as numbers, and its formatted result is joined with x. A null operand string counts as
        // empty.
        if ("+".equals(mOperator) && (isString(mLeft) || isString(mRight))) {
            String l = mLeft.evaluateStr(variables);
            String r = mRight.evaluateStr(variables);
            return (l == null ? "" : l) + (r == null ? "" : r);
        }
        return super.evaluateStr(variables);
    }
}
