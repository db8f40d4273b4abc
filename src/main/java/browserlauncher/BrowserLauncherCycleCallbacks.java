package browserlauncher;

public class BrowserLauncherCycleCallbacks {
}
