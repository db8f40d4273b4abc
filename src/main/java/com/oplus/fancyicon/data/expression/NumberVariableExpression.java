/*
 * Evaluates a named number variable as an expression. The first call to evaluate or isNull creates
 * the indexed variable from the object and property names. Each later read first ticks the element
 * that the name refers to, then reads the value. An unset value evaluates to 0.0, and isNull tells
 * that case apart from a real zero.
 */
package com.oplus.fancyicon.data.expression;

import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.data.IndexedNumberVariable;
import com.oplus.fancyicon.data.Variables;
import com.oplus.fancyicon.util.Utils;

public class NumberVariableExpression extends VariableExpression {
    private static final String LOG_TAG = "NumberVariableExpression";
    private IndexedNumberVariable mIndexedVar;

    public NumberVariableExpression(String var, ScreenElementRoot root) {
        super(var, root);
    }

    /**
     * Binds only once, to the Variables given on the first call; later calls with other Variables
     * keep that first binding.
     */
    private void ensureVar(Variables variables) {
        if (this.mIndexedVar == null) {
            this.mIndexedVar = new IndexedNumberVariable(this.mVar.getObjName(), this.mVar.getPropertyName(), variables);
        }
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visit(this);
    }

    public double evaluate(Variables variables) {
        ensureVar(variables);
        tickTargetElement();
        Double value = this.mIndexedVar.get();
        if (value == null) {
            return 0.0d;
        }
        return value.doubleValue();
    }

    public String evaluateStr(Variables variables) {
        return Utils.doubleToString(evaluate(variables));
    }

    /**
     * Needs evaluate or isNull to have run first, because mIndexedVar stays null until then.
     */
    public int getIndex() {
        return this.mIndexedVar.getIndex();
    }

    public int getVersion() {
        return this.mIndexedVar.getVersion();
    }

    public boolean isNull(Variables variables) {
        ensureVar(variables);
        tickTargetElement();
        return this.mIndexedVar.get() == null;
    }
}
