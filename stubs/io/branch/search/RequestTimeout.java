// Stands in for the branch search SDK's request timeout (the SDK's core is not in the sources).
package io.branch.search;

public class RequestTimeout {
    public final long millis;

    public RequestTimeout(long millis) {
        this.millis = millis;
    }
}
