/*
 * Reports free bytes on the data partition as available block count times block size, e.g.
 * 1,000,000 blocks of 4096 bytes give 4,096,000,000; returns 0 when StatFs rejects the path.
 */
package com.android.launcher.uninstall;

import android.os.Environment;
import android.os.StatFs;

import com.oplus.basecommon.log.LogUtils;

public class SpaceUtils{
	private static final String TAG = "SpaceUtils";
	public static long getFreeSpace() {
		long freeSpace = 0;
		try {
			StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
			statFs.restat(Environment.getDataDirectory().getAbsolutePath());
			long freeBlocks = statFs.getAvailableBlocksLong();
			long blockSize = statFs.getBlockSizeLong();
			freeSpace = freeBlocks * blockSize;
			LogUtils.d(TAG, "getFreeSpace " + freeSpace);
		} catch (IllegalArgumentException e) {
			LogUtils.e(TAG, "getDataFreeSpace: IllegalArgumentException.");
		}
		return freeSpace;
	}
}
