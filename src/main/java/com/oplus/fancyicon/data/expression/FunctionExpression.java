/*
 * Checks a function call's name and argument count when it is built, then evaluates it on doubles.
 * An unknown name or a wrong number of arguments throws IllegalArgumentException from the
 * constructor, so Expression.build rejects the whole expression. Only ifelse has its own text
 * form: it returns the string of the chosen branch.
 */
package com.oplus.fancyicon.data.expression;

import com.oplus.fancyicon.data.Variables;

/**
 * A call of one of the math functions (abs, int, round, sqrt, sin, cos, min, max, pow) or of
 * ifelse(condition, a, b).
 */
public class FunctionExpression extends Expression {
    private final String mName;
    private final Expression[] mArgs;

    public FunctionExpression(String name, Expression[] args) {
        mName = name;
        mArgs = args;
        int expected;
        switch (name) {
            case "abs":
            case "int":
            case "round":
            case "sqrt":
            case "sin":
            case "cos":
                expected = 1;
                break;
            case "min":
            case "max":
            case "pow":
                expected = 2;
                break;
            case "ifelse":
                expected = 3;
                break;
            default:
                throw new IllegalArgumentException("unknown function " + name);
        }
        // Example: max(1) fails here with "max takes 2 arguments".
        if (args.length != expected) {
            throw new IllegalArgumentException(name + " takes " + expected + " arguments");
        }
    }

    public String getName() {
        return mName;
    }

    public Expression[] getArgs() {
        return mArgs;
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visit(this);
    }

    public double evaluate(Variables variables) {
        if ("ifelse".equals(mName)) {
            // Only the chosen branch is evaluated; any nonzero condition picks the second
            // argument.
            return mArgs[0].evaluate(variables) != 0
                    ? mArgs[1].evaluate(variables) : mArgs[2].evaluate(variables);
        }
        double a = mArgs[0].evaluate(variables);
        switch (mName) {
            case "abs":
                return Math.abs(a);
            case "int":
                // The cast truncates toward zero, so -2.7 gives -2; values beyond the long range
                // clamp to its limits.
                return (long) a;
            case "round":
                // Math.round rounds halves up: 2.5 gives 3 and -2.5 gives -2.
                return Math.round(a);
            case "sqrt":
                return Math.sqrt(a);
            case "sin":
                // sin and cos take radians.
                return Math.sin(a);
            case "cos":
                return Math.cos(a);
            case "min":
                return Math.min(a, mArgs[1].evaluate(variables));
            case "max":
                return Math.max(a, mArgs[1].evaluate(variables));
            default:
                // Only pow reaches this branch, since the constructor rejects every other name.
                return Math.pow(a, mArgs[1].evaluate(variables));
        }
    }

    public String evaluateStr(Variables variables) {
        if ("ifelse".equals(mName)) {
            // So ifelse(#n > 0, 'yes', 'no') gives text, while every other function gives its
            // number formatted by the base class.
            return mArgs[0].evaluate(variables) != 0
                    ? mArgs[1].evaluateStr(variables) : mArgs[2].evaluateStr(variables);
        }
        return super.evaluateStr(variables);
    }
}
