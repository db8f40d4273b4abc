/*
 * Combines exclusive composite search events and app store events in one callback type.
 */
package io.branch.search;

public interface IBranchExclusiveCompositeSearchPlusAppStoreEvents extends IBranchExclusiveCompositeSearchEvents, AppStoreEvents {
}
