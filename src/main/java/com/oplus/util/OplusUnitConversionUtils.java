/*
 * Formats a byte count with the platform's short file size formatter, so rounding, unit and
 * decimal style follow the held context's locale.
 */
package com.oplus.util;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Stand-in for the phone maker's framework unit formatter: a byte count becomes "number unit"
 * (for example "3.5 GB"), through the platform's file size formatter.
 */
public class OplusUnitConversionUtils {

    private final Context mContext;

    public OplusUnitConversionUtils(Context context) {
        mContext = context;
    }

    public String getUnitValue(long bytes) {
        return Formatter.formatShortFileSize(mContext, bytes);
    }
}
