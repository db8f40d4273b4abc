/*
 * Gives every expression node type its own empty visit overload, so a subclass overrides only the
 * node kinds it handles and calls for the other kinds do nothing.
 */
package com.oplus.fancyicon.data.expression;

public class ExpressionVisitor {
    public void visit(BinaryExpression binaryExpression) {
    }

    public void visit(FunctionExpression functionExpression) {
    }

    public void visit(NumberExpression numberExpression) {
    }

    public void visit(NumberVariableExpression numberVariableExpression) {
    }

    public void visit(StringExpression stringExpression) {
    }

    public void visit(StringVariableExpression stringVariableExpression) {
    }

    public void visit(UnaryExpression unaryExpression) {
    }
}
