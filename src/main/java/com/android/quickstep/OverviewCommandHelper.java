/*
 * Keeps a first-in, first-out queue of CommandInfo on the UI thread, whose head is the command
 * being run. executeNext runs the head, and a command that finishes at once is removed and the
 * next one started in the same call chain. A command that must wait for an animation or a task
 * launch stays at the head until its callback calls scheduleNextTask with it, and that is the only
 * way the queue moves past it. getNextTask, launchTask and onTransitionComplete serve subclasses
 * that launch tasks and end transitions, and each path ends in scheduleNextTask.
 */
package com.android.quickstep;

import android.os.SystemClock;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.android.launcher3.statemanager.BaseState;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.util.Executors;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.TaskView;
import com.oplus.basecommon.util.RunnableList;

import java.util.ArrayList;

/**
 * Runs the overview commands (toggle, show, hide, home) that system UI sends, one after the
 * other.
 */
public abstract class OverviewCommandHelper {

    public static final int TYPE_SHOW = 1;
    public static final int TYPE_SHOW_NEXT_FOCUS = 2;
    public static final int TYPE_HIDE = 3;
    public static final int TYPE_TOGGLE = 4;
    public static final int TYPE_HOME = 5;

    protected final TouchInteractionService mService;
    protected final OverviewComponentObserver mOverviewComponentObserver;
    protected final TaskAnimationManager mTaskAnimationManager;
    protected final ArrayList<CommandInfo> mPendingCommands = new ArrayList<>();

    public OverviewCommandHelper(TouchInteractionService service,
            OverviewComponentObserver observer, TaskAnimationManager taskAnimationManager) {
        mService = service;
        mOverviewComponentObserver = observer;
        mTaskAnimationManager = taskAnimationManager;
    }

    /** Queues a command of the type; it runs once those before it are done. */
    @UiThread
    public void addCommand(int type) {
        addCommand(new CommandInfo(type));
    }

    @UiThread
    public void addCommand(CommandInfo cmd) {
        boolean wasEmpty = mPendingCommands.isEmpty();
        mPendingCommands.add(cmd);
        // Only an empty queue starts work at once; otherwise the head is still running and will
        // reach this command through scheduleNextTask.
        if (wasEmpty) {
            executeNext();
        }
    }

    /** Runs the commands at the head of the queue until one has to wait. */
    @UiThread
    protected void executeNext() {
        if (mPendingCommands.isEmpty()) {
            return;
        }
        CommandInfo cmd = mPendingCommands.get(0);
        // A false result leaves cmd at the head, which blocks every later command until its
        // callback arrives.
        if (executeCommand(cmd)) {
            scheduleNextTask(cmd);
        }
    }

    /** Removes the finished command and runs the next one. */
    @UiThread
    protected void scheduleNextTask(CommandInfo command) {
        // Calls for a command that is not at the head are ignored, such as a late callback after
        // clearPendingCommands or a second call for the same command, so one finish never removes
        // another command.
        if (mPendingCommands.isEmpty() || mPendingCommands.get(0) != command) {
            return;
        }
        mPendingCommands.remove(0);
        // The recursion lets commands that finish at once drain in one pass. With [TOGGLE waiting,
        // HIDE, HOME], TOGGLE's callback removes it, HIDE finishes at once, HOME is posted, and
        // the queue is empty.
        executeNext();
    }

    /** Drops every queued command. */
    public void clearPendingCommands() {
        // Clearing does not stop a command that is already running; its later callback finds a
        // different head, or none, and is dropped.
        mPendingCommands.clear();
    }

    /**
     * Runs the command; returns true when it is done at once, false when it finishes later and
     * calls {@link #scheduleNextTask} itself.
     */
    protected <T extends StatefulActivity<?>> boolean executeCommand(CommandInfo cmd) {
        if (cmd.type == TYPE_HOME) {
            // The start is posted to the main executor, so the command counts as done before the
            // home activity has actually started.
            Executors.MAIN_EXECUTOR.execute(() ->
                    mService.startActivity(mOverviewComponentObserver.getHomeIntent()));
            return true;
        }
        BaseActivityInterface activityInterface = mOverviewComponentObserver.getActivityInterface();
        if (cmd.type == TYPE_HIDE) {
            return true;
        }
        // Visible overview switches and calls back when done; otherwise there is nothing to wait
        // for, as the recents animation is started by the gesture path.
        return !activityInterface.switchToRecentsIfVisible(() -> scheduleNextTask(cmd));
    }

    /** The task to switch to: the one after the running task, else the running or first one. */
    @Nullable
    protected <V extends TaskView> V getNextTask(RecentsView<?, ?> view) {
        TaskView runningTaskView = view.getRunningTaskView();
        // With no running task, the first card is taken instead of a next one.
        if (runningTaskView == null) {
            return (V) view.getTaskViewAt(0);
        }
        TaskView nextTask = view.getNextTaskView();
        // Without a next task, the running task itself is returned.
        return (V) (nextTask != null ? nextTask : runningTaskView);
    }

    /**
     * Launches the task view; false when a launch has begun (the next command waits for it),
     * true when there was nothing to launch and home was started instead.
     */
    protected <R extends RecentsView<?, ?>, V extends TaskView> boolean launchTask(R recents,
            @Nullable V taskView, CommandInfo cmd) {
        RunnableList callbackList = null;
        if (taskView != null) {
            taskView.setEndQuickswitchCuj(true);
            callbackList = taskView.launchTaskAnimated();
        }
        // A null list, from a null view or from a launch that gave no callbacks, falls through to
        // home, so the command never waits on a launch that will not report back.
        if (callbackList != null) {
            callbackList.add(() -> scheduleNextTask(cmd));
            return false;
        }
        recents.startHome();
        return true;
    }

    /** Called when the transition that a command started has finished: the next command runs. */
    protected void onTransitionComplete(CommandInfo cmd,
            @Nullable AbsSwipeUpHandler<? extends StatefulActivity<? extends BaseState<?>>,
                    ? extends RecentsView<?, ?>, ?> handler) {
        // The listener is removed before the queue moves on, so the handler hears nothing more
        // from this command's recents animation once the next command starts.
        cmd.removeListener(handler);
        scheduleNextTask(cmd);
    }

    /** One command and what it started. */
    public static class CommandInfo {
        /**
         * elapsedRealtime keeps counting through deep sleep, so command ages compare correctly
         * across sleep.
         */
        public final long createTime = SystemClock.elapsedRealtime();
        public final int type;
        @Nullable
        public RecentsAnimationCallbacks mActiveCallbacks;

        public CommandInfo(int type) {
            this.type = type;
        }

        /** Stops the listener hearing of the command's recents animation. */
        public void removeListener(RecentsAnimationCallbacks.RecentsAnimationListener listener) {
            if (mActiveCallbacks != null) {
                mActiveCallbacks.removeListener(listener);
            }
        }
    }
}
