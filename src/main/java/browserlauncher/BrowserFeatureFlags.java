package browserlauncher;

public class BrowserFeatureFlags {
}
