/*
 * Passes a named command, with an optional number and string computed from expressions, on to the
 * root when performed. The mEnded flag blocks performing after end() until the next pause or
 * resume, which clear it again.
 */
package com.oplus.fancyicon.command;

import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.data.Variables;
import com.oplus.fancyicon.data.expression.Expression;

import org.w3c.dom.Element;

public class ExternCommand extends ActionCommand {
    public static final String TAG_NAME = "ExternCommand";
    public static final String UNLOCK = "unlock";
    public static final String UPDATE_DATA_COMMAND = "updateData";
    private String mCommand;
    /**
     * Set by end() and cleared by pause() and resume(); while set, doPerform does nothing.
     */
    private boolean mEnded = false;
    private Expression mNumParaExp;
    private Expression mStrParaExp;

    public ExternCommand(ScreenElementRoot root, Element node) {
        super(root);
        this.mCommand = node.getAttribute("command");
        this.mNumParaExp = Expression.build(node.getAttribute("numPara"), this.mRoot);
        this.mStrParaExp = Expression.build(node.getAttribute("strPara"), this.mRoot);
    }

    @Override
    public void doPerform() {
        if (!this.mEnded) {
            Variables var = this.mRoot.getVariables();
            ScreenElementRoot root = this.mRoot;
            String command = this.mCommand;
            Expression numParaExp = this.mNumParaExp;
            // An absent numPara expression is passed on as null, not 0; strPara is handled the
            // same way.
            Double numPara = numParaExp == null ? null : Double.valueOf(numParaExp.evaluate(var));
            Expression strParaExp = this.mStrParaExp;
            root.issueExternCommand(command, numPara, strParaExp != null ? strParaExp.evaluateStr(var) : null);
        }
    }

    @Override
    public void end() {
        super.end();
        this.mEnded = true;
    }

    @Override
    public void pause() {
        super.pause();
        this.mEnded = false;
    }

    @Override
    public void resume() {
        super.resume();
        this.mEnded = false;
    }
}
