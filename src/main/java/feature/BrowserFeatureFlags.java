package feature;

public class BrowserFeatureFlags {
}
