package j6;

public class BrowserLauncherCycleCallbacks {
}
