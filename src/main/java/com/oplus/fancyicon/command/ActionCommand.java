/*
 * Base class for the commands a scene runs, plus factories that build them from XML nodes or from
 * target/value pairs. The second constructor binds a numeric state variable and a shared
 * NotifierManager for a notifier type. With that constructor, init and resume refresh the state
 * through update(), subscribe to the notifier, and later notifications post update() to the root's
 * handler. perform() runs the subclass's doPerform and then asks for a render. DelayCommand and
 * ConditionCommand wrap another command, forward its lifecycle calls, and change when or whether
 * it runs.
 */
package com.oplus.fancyicon.command;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.oplus.fancyicon.NotifierManager;
import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.data.IndexedNumberVariable;
import com.oplus.fancyicon.data.Variable;
import com.oplus.fancyicon.data.expression.Expression;
import com.oplus.fancyicon.util.Utils;

import org.w3c.dom.Element;

public abstract class ActionCommand implements NotifierManager.OnNotifyListener {
    public static final String TAG_NAME = "Command";
    protected ScreenElementRoot mRoot;
    /**
     * Stays null for commands built with the one-argument constructor, which turns init, resume
     * and pause into no-ops for them.
     */
    private NotifierManager mNotifierManager;
    private String mType;
    private IndexedNumberVariable mVar;

    public ActionCommand(ScreenElementRoot root) {
        this.mRoot = root;
    }

    public ActionCommand(ScreenElementRoot root, String varName, String type) {
        this.mRoot = root;
        // The state variable is created here, so updateState only has an effect for commands built
        // through this constructor.
        this.mVar = new IndexedNumberVariable(varName, root.getVariables());
        this.mType = type;
        this.mNotifierManager = NotifierManager.getInstance(this.mRoot.getContext());
    }

    public void perform() {
        doPerform();
        // The render request comes after doPerform, so whatever the command changed is drawn in
        // the next frame.
        this.mRoot.requestRender();
    }

    public void end() {
    }

    public void resume() {
        if (this.mNotifierManager != null) {
            // The state is refreshed before subscribing, so the variable is current even if no
            // notification arrives.
            update();
            this.mNotifierManager.resume(this.mType, this);
        }
    }

    public void pause() {
        if (this.mNotifierManager != null) {
            this.mNotifierManager.pause(this.mType, this);
        }
    }

    public void init() {
        if (this.mNotifierManager != null) {
            update();
            this.mNotifierManager.acquireNotifier(this.mType);
        }
    }

    public void onRenderThreadStoped() {
        // A queued update is dropped here, so update() does not run after the render thread has
        // stopped.
        this.mRoot.getHandler().removeCallbacks(this.mUpdateRunnable);
        if (this.mNotifierManager != null) {
            this.mNotifierManager.releaseNotifier(this.mType);
        }
    }

    public ScreenElementRoot getRoot() {
        return this.mRoot;
    }

    public void update() {
    }

    public void asyncUpdate() {
        // Notifications can arrive on any thread, so update() is posted to the root's handler and
        // runs on that handler's thread.
        this.mRoot.getHandler().post(this.mUpdateRunnable);
    }

    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            ActionCommand.this.update();
        }
    };

    /**
     * Writes the value into the bound variable as a double, for example 1 or 0 for on or off, and
     * requests a render; it does nothing when no variable is bound.
     */
    public final void updateState(int value) {
        if (this.mVar != null) {
            this.mVar.set((double) value);
            this.mRoot.requestRender();
        }
    }

    /**
     * Returns null when target or value is empty, or when the property name matches none of the
     * known switches. A target that has an object name is handed to PropertyCommand instead.
     */
    public static ActionCommand create(ScreenElementRoot root, String target, String value) {
        if (TextUtils.isEmpty(target) || TextUtils.isEmpty(value)) {
            return null;
        }
        Variable var = new Variable(target);
        if (var.getObjName() != null) {
            return PropertyCommand.create(root, target, value);
        }
        String key = var.getPropertyName();
        if ("RingMode".equals(key)) {
            return new RingModeCommand(root, value);
        }
        if ("Wifi".equals(key)) {
            return new WifiSwitchCommand(root, value);
        }
        if (DataSwitchCommand.PROPERTY_NAME.equals(key)) {
            return new DataSwitchCommand(root, value);
        }
        return null;
    }

    /**
     * The wrapping order is fixed: the delay goes inside the condition. A node with a condition
     * and delay="500" becomes ConditionCommand(DelayCommand(cmd, 500)), so the condition is tested
     * when the command is performed, and the inner command runs 500 ms later without the condition
     * being tested again.
     */
    public static ActionCommand create(Element node, ScreenElementRoot root) {
        if (node == null) {
            return null;
        }
        Expression condition = Expression.build(node.getAttribute("condition"), root);
        // A missing delay attribute gives 0, and the command is then not wrapped.
        long delay = Utils.getAttrAsLong(node, "delay", 0);
        String nodeName = node.getNodeName();
        ActionCommand cmd = null;
        if (TAG_NAME.equals(nodeName)) {
            cmd = create(root, node.getAttribute("target"), node.getAttribute("value"));
        } else if ("VariableCommand".equals(nodeName)) {
            cmd = new VariableAssignmentCommand(root, node);
        } else if ("BinderCommand".equals(nodeName)) {
            cmd = new VariableBinderCommand(root, node);
        } else if (IntentCommand.TAG_NAME.equals(nodeName)) {
            cmd = new IntentCommand(root, node);
            if (root != null) {
                // Intent commands are also registered with the root, but only when a root exists.
                root.addIntentCommand((IntentCommand) cmd);
            }
        } else if ("SoundCommand".equals(nodeName)) {
            cmd = new SoundCommand(root, node);
        } else if (ExternCommand.TAG_NAME.equals(nodeName)) {
            cmd = new ExternCommand(root, node);
        } else if ("VibratorCommand".equals(nodeName)) {
            cmd = new VibratorCommand(root, node);
        }
        // This covers unknown tag names and Command nodes whose target and value could not be
        // resolved.
        if (cmd == null) {
            return null;
        }
        if (delay > 0) {
            cmd = new DelayCommand(cmd, delay);
        }
        if (condition != null) {
            return new ConditionCommand(cmd, condition);
        }
        return cmd;
    }

    @Override
    public void onNotify(Context context, Intent intent, Object state) {
        asyncUpdate();
    }

    public abstract void doPerform();

    /**
     * Built with the one-argument constructor, so it keeps no notifier of its own and forwards
     * each lifecycle call to the wrapped command.
     */
    public static class DelayCommand extends ActionCommand {
        private Runnable mPerformCommandRuunable = new Runnable() {
            @Override
            public void run() {
                DelayCommand.this.mCommand.perform();
            }
        };
        private ActionCommand mCommand;
        private long mDelay;

        public DelayCommand(ActionCommand command, long delay) {
            super(command.getRoot());
            this.mCommand = command;
            this.mDelay = delay;
        }

        @Override
        public void doPerform() {
            // Every perform posts another delayed run; earlier pending runs are not removed.
            this.mRoot.getHandler().postDelayed(this.mPerformCommandRuunable, this.mDelay);
        }

        @Override
        public void end() {
            // A still pending delayed command is run immediately instead
            if (this.mRoot.getHandler().hasCallbacks(this.mPerformCommandRuunable)) {
                this.mRoot.getHandler().removeCallbacks(this.mPerformCommandRuunable);
                // The wrapped command's end() is called before it is performed, so it finishes its
                // previous run first.
                this.mCommand.end();
                this.mCommand.perform();
            }
        }

        @Override
        public void init() {
            this.mCommand.init();
        }

        @Override
        public void onRenderThreadStoped() {
            // A pending delayed run is cancelled so that it cannot fire after the render thread
            // has stopped.
            this.mRoot.getHandler().removeCallbacks(this.mPerformCommandRuunable);
            this.mCommand.onRenderThreadStoped();
        }

        @Override
        public void pause() {
            this.mCommand.pause();
        }

        @Override
        public void resume() {
            this.mCommand.resume();
        }
    }

    /**
     * Runs the wrapped command only while the condition is positive.
     */
    public static class ConditionCommand extends ActionCommand {
        private ActionCommand mCommand;
        private Expression mCondition;

        public ConditionCommand(ActionCommand command, Expression condition) {
            super(command.getRoot());
            this.mCommand = command;
            this.mCondition = condition;
        }

        @Override
        public void doPerform() {
            // The test is strictly greater than 0, so a result of 0 or a negative value skips the
            // command.
            if (this.mCondition.evaluate(this.mRoot.getVariables()) > 0.0) {
                this.mCommand.perform();
            }
        }

        @Override
        public void end() {
            this.mCommand.end();
        }

        @Override
        public void init() {
            this.mCommand.init();
        }

        @Override
        public void onRenderThreadStoped() {
            this.mCommand.onRenderThreadStoped();
        }

        @Override
        public void pause() {
            this.mCommand.pause();
        }

        @Override
        public void resume() {
            this.mCommand.resume();
        }
    }
}
