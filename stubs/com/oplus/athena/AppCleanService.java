// Stand-in for the phone's memory cleaner (a system app), the service that takes the launcher's
// "clean running apps" request: it removes the user's recent tasks, sparing the apps (or the one
// task) the request names, through the shell's recent tasks stand-in, which tells the task stack
// listeners. Trash cleaning and the finish toast are the real app's and are left out.
package com.oplus.athena;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.UserHandle;

import com.android.wm.shell.recents.RecentTasksController;
import com.android.wm.shell.shared.GroupedTaskInfo;

import java.util.ArrayList;

public class AppCleanService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra("clear_task", false)) {
            ArrayList<String> kept = intent.getStringArrayListExtra("filterapplist");
            if (kept == null) {
                kept = new ArrayList<>();
            }
            String keptPackage = intent.getStringExtra("KillAppFilterName");
            RecentTasksController tasks = RecentTasksController.getInstance();
            for (GroupedTaskInfo group : tasks.getRecentTasks(Integer.MAX_VALUE, UserHandle.myUserId())) {
                ActivityManager.RecentTaskInfo task = group.taskInfo1;
                String pkg = task.baseIntent.getComponent().getPackageName();
                if (!kept.contains(pkg) && !pkg.equals(keptPackage)) {
                    tasks.removeTask(task.taskId);
                }
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
