package com.android.launcher3.dot;

/** A dot info that sums the dots of the items of a folder. */
public class FolderDotInfo extends DotInfo {

    public FolderDotInfo() {
    }
}
