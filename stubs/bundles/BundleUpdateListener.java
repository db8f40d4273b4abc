// Stands in for the branch search SDK's bundle update listener (the SDK's core is not in the sources).
package bundles;

public interface BundleUpdateListener {
    void onBundleUpdateInit();

    void onBundleUpdateComplete(boolean success);
}
