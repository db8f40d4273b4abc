/*
 * Read-only accessors for a protobuf-lite message mapping integer user keys to
 * DesktopRepositoryState entries, letting callers read a message or its builder through one type.
 */
package com.android.wm.shell.desktopmode.persistence;

import com.google.protobuf.MessageLiteOrBuilder;

public interface DesktopPersistentRepositoriesOrBuilder extends
        MessageLiteOrBuilder {

    int getDesktopRepoByUserCount();

    boolean containsDesktopRepoByUser(
            int key);

    /**
     * Use {@link #getDesktopRepoByUserMap()} instead.
     */
    @Deprecated
    java.util.Map<Integer, DesktopRepositoryState>
    getDesktopRepoByUser();

    java.util.Map<Integer, DesktopRepositoryState>
    getDesktopRepoByUserMap();

    /* nullable */
DesktopRepositoryState getDesktopRepoByUserOrDefault(
            int key,
            /* nullable */
DesktopRepositoryState defaultValue);

    /**
     * Unlike the OrDefault lookup, an absent key gives no fallback value; the lookup fails
     * instead.
     */
    DesktopRepositoryState getDesktopRepoByUserOrThrow(
            int key);
}
