// Stands in for the branch search SDK's key store (the SDK's core is not in the sources): it keeps
// the analytics key the configuration sync hands it.
package io.branch.search;

public final class KeyStore {
    private static final KeyStore INSTANCE = new KeyStore();

    private volatile String mKey;

    public static KeyStore getInstance() {
        return INSTANCE;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }
}
