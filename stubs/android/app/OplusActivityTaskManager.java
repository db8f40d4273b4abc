// Stand-in for the phone maker framework's task manager client (android.app.OplusActivityTaskManager):
// finds a process's RenderThread among its threads in /proc.
package android.app;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class OplusActivityTaskManager {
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
