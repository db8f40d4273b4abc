// Stand-in for the phone maker's wrapper of the hidden framework class android.app.ActivityTaskManager;
// only its constants are used.
package com.oplus.wrapper.app;

public class ActivityTaskManager {
    public static final int INVALID_TASK_ID = -1;
    public static final int INVALID_STACK_ID = -1;
}
