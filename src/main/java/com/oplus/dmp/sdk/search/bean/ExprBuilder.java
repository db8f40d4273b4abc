/*
 * Collects a flat infix sequence of operands, operators and bracket singletons in mExpr, appended
 * in call order by the chained add methods, and checks it only when buildExpr is called. checkExpr
 * first checks bracket placement and balance while copying every non-bracket symbol into a
 * separate list. It then requires that list to alternate operand, operator, operand and to end
 * with an operand. buildExpr returns the same list the builder keeps editing, not a copy.
 */
package com.oplus.dmp.sdk.search.bean;

import androidx.compose.runtime.ListFromEnd;

import java.util.ArrayList;

public class ExprBuilder<ExprOperator extends Operator, ExprOperand extends Operand> {
    /**
     * Shared with subclasses, which may insert or remove at any position; nothing is checked until
     * buildExpr.
     */
    public ArrayList<? super Symbol> mExpr = new ArrayList<>();

    public ExprBuilder(ExprOperand expr) {
        addOperand(expr);
    }

    public ExprBuilder() {
    }

    public ExprBuilder<ExprOperator, ExprOperand> addBrackets() {
        // The right bracket is appended before the left one is inserted at index 0, so the whole
        // current sequence is wrapped, e.g. [a, AND, b] becomes [(, a, AND, b, )].
        mExpr.add(RightBracket.INSTANCE);
        mExpr.add(0, LeftBracket.INSTANCE);
        return this;
    }

    public ExprBuilder<ExprOperator, ExprOperand> addExpr(ArrayList<? super Symbol> expr) {
        for (Object o : expr) {
            // Each element is cast to Symbol, so a non-Symbol element throws ClassCastException
            // partway through and leaves the earlier ones added.
            mExpr.add((Symbol)o);
        }
        return this;
    }

    public ExprBuilder<ExprOperator, ExprOperand> addLeftBracket() {
        mExpr.add(LeftBracket.INSTANCE);
        return this;
    }

    public ExprBuilder<ExprOperator, ExprOperand> addOperand(ExprOperand expr) {
        mExpr.add(expr);
        return this;
    }

    public ExprBuilder<ExprOperator, ExprOperand> addOperator(ExprOperator expr) {
        mExpr.add(expr);
        return this;
    }

    public ExprBuilder<ExprOperator, ExprOperand> addRightBracket() {
        mExpr.add(RightBracket.INSTANCE);
        return this;
    }

    public ArrayList<? super Symbol> buildExpr() {
        if (!checkExpr()) {
            throw new IllegalArgumentException("search expr is not a legal infix expression!,Expr = "
                    + mExpr);
        }
        return mExpr;
    }

    public boolean checkExpr() {
        ArrayList<Symbol> exprWithoutBrackets = new ArrayList<>();
        int leftBracketsCount = 0;

        for (int i = 0; i < mExpr.size(); i++) {
            Object sym = mExpr.get(i);
            if (sym instanceof LeftBracket) {
                leftBracketsCount++;
                // A left bracket must be followed by an operand or another left bracket, so one in
                // the last position fails.
                if (i + 1 >= mExpr.size()) {
                    return false;
                }
                Object nextSym = mExpr.get(i + 1);
                if (!(nextSym instanceof Operand) && !(nextSym instanceof LeftBracket)) {
                    return false;
                }
            } else if (sym instanceof RightBracket) {
                leftBracketsCount--;
                // The count is checked before looking back one element, so a right bracket at
                // index 0 returns false without reading index -1.
                if (leftBracketsCount < 0) {
                    return false;
                }
                Object lastSym = mExpr.get(i - 1);
                if (!(lastSym instanceof Operand) && !(lastSym instanceof RightBracket)) {
                    return false;
                }
            } else {
                exprWithoutBrackets.add((Symbol) sym);
            }
        }

        if (leftBracketsCount != 0) {
            return false;
        }

        //check format (operand、operator)、(operand、operator)、(operand、operator)... operand
        boolean processingOperand = true;
        // Example: [(, a, AND, b, )] passes the bracket scan and leaves [a, AND, b], which ends in
        // an operand and alternates, so it is legal; [a, AND] fails here.
        if (!(ListFromEnd.getFromEnd(1, exprWithoutBrackets) instanceof Operand)) {
            return false;
        }
        for (Object symbol : exprWithoutBrackets) {
            if (processingOperand) {
                if (!(symbol instanceof Operand)) {
                    return false;
                }
                processingOperand = false;
            } else {
                if (!(symbol instanceof Operator)) {
                    return false;
                }
                processingOperand = true;
            }
        }
        return true;
    }

    public boolean isExprEmpty() {
        return mExpr.isEmpty();
    }

    public int size() {
        return mExpr.size();
    }
}
