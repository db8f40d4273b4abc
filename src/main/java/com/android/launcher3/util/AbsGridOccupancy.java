package com.android.launcher3.util;

/**
 * Base of the occupancy grids of the workspace, hotseat and folders.
 */
public abstract class AbsGridOccupancy {
}
