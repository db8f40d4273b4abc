package statusbar;

public class StatusBarShadowRunnable {
}
