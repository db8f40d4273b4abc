// Stands in for the branch search SDK's app icon cache (the SDK's core is not in the sources).
// The icon loading that fills the cache is part of that core, so nothing is cached here.
package io.branch.search;

final class AppDrawableCache {
    private AppDrawableCache() {
    }

    static void clear() {
    }
}
