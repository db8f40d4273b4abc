/*
 * Evaluates an expression and writes the result into a variable in the root's variable store. The
 * result is stored as a string when the "type" attribute is "string" and as a number otherwise.
 * The constructor parses the attributes and binds exactly one of the two indexed variables.
 * doPerform evaluates and stores the value, asks the root to redraw and, when "persist" is set,
 * saves the value under the full variable name.
 */
package com.oplus.fancyicon.command;

import android.util.Log;

import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.data.IndexedNumberVariable;
import com.oplus.fancyicon.data.IndexedStringVariable;
import com.oplus.fancyicon.data.Variable;
import com.oplus.fancyicon.data.expression.Expression;

import org.w3c.dom.Element;

/**
 * A command to assign a variable to the evaluate result of an expression
 */
public class VariableAssignmentCommand extends ActionCommand {

    public static final String TAG_NAME = "VariableCommand";

    public static final String NAME = "name";
    public static final String EXPRESSION = "expression";
    public static final String PERSIST = "persist";
    public static final String TYPE = "type";
    public static final String STRING = "string";

    private Expression mExpression;
    private IndexedNumberVariable mNumVariable;
    private IndexedStringVariable mStrVariable;
    private String mName;
    private boolean mPersist;

    private static final String TAG = "VariableAssignmentCommand";

    public VariableAssignmentCommand(ScreenElementRoot root, Element elem) {
        super(root);
        mName = elem.getAttribute(NAME);
        String expStr = elem.getAttribute(EXPRESSION);
        String type = elem.getAttribute(TYPE);
        mPersist = Boolean.parseBoolean(elem.getAttribute(PERSIST));
        // Splits the name into object and property parts, which key the indexed variable.
        Variable var = new Variable(mName);

        // Only this exact lower-case value selects the string variable; an empty or missing type
        // attribute gives a number variable.
        if (type.equals(STRING)) {
            mStrVariable = new IndexedStringVariable(var.getObjName(), var.getPropertyName(),
                    mRoot.getVariables());
        } else {
            mNumVariable = new IndexedNumberVariable(var.getObjName(), var.getPropertyName(),
                    mRoot.getVariables());
        }

        mExpression = Expression.build(expStr, mRoot);
        // With a null expression, every doPerform returns without writing anything.
        if (mExpression == null) {
            Log.e(TAG, "invalid expression in VariableAssignmentCommand");
        }
    }

    @Override
    public void doPerform() {
        if (mExpression == null) {
            return;
        }
        if (mNumVariable != null && mRoot != null) {
            // The numeric path uses evaluate and the string path uses evaluateStr; the redraw
            // request follows the write so the new value is shown.
            double value = mExpression.evaluate(mRoot.getVariables());
            mNumVariable.set(value);
            mRoot.requestRender();
            if (mPersist) {
                // The value is saved under mName, the unsplit name, not under the object or
                // property part alone.
                mRoot.saveVar(mName, Double.valueOf(value));
            }
        } else if (mStrVariable != null && mRoot != null) {
            String value = mExpression.evaluateStr(mRoot.getVariables());
            mStrVariable.set(value);
            mRoot.requestRender();
            if (mPersist) {
                mRoot.saveVar(mName, value);
            }
        }
    }
}
