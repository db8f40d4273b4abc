package browserlauncher;

public class BrowserFeatureFlags {
    /** Whether the browser overlay takes the home screen's vertical drag. */
    public static volatile boolean enabled;
}
