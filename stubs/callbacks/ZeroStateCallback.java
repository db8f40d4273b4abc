// Stands in for the branch search SDK's zero state callback (the SDK's core is not in the sources).
package callbacks;

public interface ZeroStateCallback {
}
