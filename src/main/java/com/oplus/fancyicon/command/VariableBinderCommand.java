/*
 * Runs an action on a binder looked up by name in the root. The lookup happens in init, not in the
 * constructor, so doPerform does nothing until init has run and found the binder.
 */
package com.oplus.fancyicon.command;

import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.data.binder.VariableBinder;

import org.w3c.dom.Element;

/**
 * A command to perform action on custom binder object.
 */
public class VariableBinderCommand extends ActionCommand {

    public static final String TAG_NAME = "BinderCommand";
    private String mName;
    private Command mCommand = Command.Invalid;
    private VariableBinder mBinder;

    public VariableBinderCommand(ScreenElementRoot root, Element elem) {
        super(root);
        mRoot = root;
        mName = elem.getAttribute("name");
        String comm = elem.getAttribute("command");

        // Only "refresh" is recognised; any other value keeps Invalid, which the switch in
        // doPerform ignores.
        if (comm.equals("refresh")) {
            mCommand = Command.Refresh;
        }

    }

    @Override
    public void doPerform() {
        if (mBinder == null) {
            return;
        }
        switch (mCommand) {
        case Refresh:
            mBinder.refresh();
            break;
        }
    }

    @Override
    public void init() {
        mBinder = mRoot.findBinder(mName);

    }

    public enum Command {
        Refresh, Invalid
    }
}
