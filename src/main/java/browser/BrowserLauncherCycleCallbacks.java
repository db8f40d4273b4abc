package browser;

public class BrowserLauncherCycleCallbacks {
}
