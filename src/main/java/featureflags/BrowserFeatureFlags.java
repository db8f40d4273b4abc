package featureflags;

public class BrowserFeatureFlags {
}
