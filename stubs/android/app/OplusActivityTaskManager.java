// Stand-in for the phone maker framework's task manager client (android.app.OplusActivityTaskManager):
// finds a process's RenderThread among its threads in /proc.
package android.app;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OplusActivityTaskManager {
    private static final OplusActivityTaskManager sInstance = new OplusActivityTaskManager();

    public static OplusActivityTaskManager getInstance() {
        return sInstance;
    }

    /** The state of the zoom window; this host never shows one, so it is an unshown window. */
    public com.oplus.zoomwindow.OplusZoomWindowInfo getCurrentZoomWindowState() {
        return new com.oplus.zoomwindow.OplusZoomWindowInfo();
    }

    /** Moves the task behind the others; the stand-in has no task control and reports false. */
    public boolean moveTaskToBack(int taskId, boolean cancelAnim) {
        return false;
    }

    /** The packages the system pauses during the recents animation: none here. */
    public List<String> getPauseInRecentsAnimPkgList() {
        return new ArrayList<>();
    }

    /** Asks the system to pause the app of the task (or all, for a negative flag) during the recents animation; nothing to pause here. */
    public void pauseInRecentsAnim(int taskIdOrFlag) {
    }

    /** The visible tasks of the display: none known to the stand-in. */
    public List<ActivityManager.RunningTaskInfo> getVisibleTasks(int displayId) {
        return new ArrayList<>();
    }

    /** The thread id of the process's RenderThread, or -1 when it has none. */
    public int getRenderThreadTid(int pid) {
        File[] tasks = new File("/proc/" + pid + "/task").listFiles();
        if (tasks != null) {
            for (File task : tasks) {
                try (BufferedReader reader = new BufferedReader(new FileReader(new File(task, "comm")))) {
                    if ("RenderThread".equals(reader.readLine())) {
                        return Integer.parseInt(task.getName());
                    }
                } catch (IOException | NumberFormatException e) {
                    // the thread ended meanwhile
                }
            }
        }
        return -1;
    }
}
