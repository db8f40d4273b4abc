// Stand-in for the phone maker's backup SDK: the size the backup app shows for a plugin's data
// before the backup runs.
package com.oplus.backup.sdk.compat;

public final class DataSizeUtils {
    private DataSizeUtils() {
    }

    /** Estimated bytes of a number of items of the given average size. */
    public static long estimateSize(int averageItemSize, int itemCount) {
        return (long) averageItemSize * itemCount;
    }
}
