package browser;

public class BrowserFeatureFlags {
}
