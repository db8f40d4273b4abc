// Stands in for the branch search SDK's app launch event (the SDK's core is not in the sources).
package io.branch.search;

public class AppLaunchEvent {
}
