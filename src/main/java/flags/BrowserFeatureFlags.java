package flags;

public class BrowserFeatureFlags {
}
