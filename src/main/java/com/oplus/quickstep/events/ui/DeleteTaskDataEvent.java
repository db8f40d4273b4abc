/*
 * Immutable event that carries one recents Task, so whoever reads its public task field knows
 * which entry's data to remove.
 */
package com.oplus.quickstep.events.ui;

import com.android.systemui.shared.recents.model.Task;
import com.oplus.quickstep.events.EventBus;

/**
 * 删除taskData的事件
 */
public class DeleteTaskDataEvent extends EventBus.Event {
    public final Task task;

    public DeleteTaskDataEvent(Task task) {
        this.task = task;
    }
}
