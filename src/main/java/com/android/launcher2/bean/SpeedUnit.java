/*
 * Two speed units, UNIT_KM and UNIT_MPH, with no extra data.
 */
package com.android.launcher2.bean;

public enum SpeedUnit {
    UNIT_KM,UNIT_MPH
}
