package com.pelvivel.xtlibrary.twproject.radio.radioutils;

import android.tw.john.TWUtil;

public class TWRadio extends TWUtil {
    private static int mCount = 0;

    /**
     * @return null if util open fail.
     */
    public static TWRadio open() {
        // Reference count shared by all callers: only the first open() opens and starts the
        // device, and a failed open undoes the increment so the next call retries.
        if (mCount++ == 0) {
            int ret = TWCommandHolder.mTW.open(new short[]{513, 515, 769, 1025, 1026,
                    1028, 1029, 1030, -25088, -25087});
            if (ret != 0) {
                mCount--;
                return null;
            }
            TWCommandHolder.mTW.start();
        }
        return TWCommandHolder.mTW;
    }

    /**
     * close util
     */
    @Override
    public void close() {
        // Extra close() calls while the count is zero are ignored, and the device stops only when
        // the last holder closes.
        if (mCount > 0) {
            mCount--;
            if (mCount == 0) {
                stop();
                super.close();
            }
        }
    }

    private static class TWCommandHolder {
        private static final TWRadio mTW = new TWRadio(1);
    }


    private TWRadio(int cacheCount) {
        super(cacheCount);
    }

    /**
     * Reads the OEM code from the device.
     *
     * @return OEM code
     */
    public int getOem() {
        // Each call takes a reference through open() and releases it again once the code is read.
        TWRadio tw = open();
        try {
            return tw.write(65521);
        } finally {
            tw.close();
        }
    }
}
