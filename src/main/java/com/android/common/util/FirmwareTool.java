/*
 * Two shared operator constants, each created once from its code string when the class is
 * initialized.
 */
package com.android.common.util;

/** The carrier markets named by their firmware operator code. */
public class FirmwareTool {
    public static final DeviceConfig.Operator OPERATOR_TGY = new DeviceConfig.Operator("TGY");
    public static final DeviceConfig.Operator OPERATOR_LRA = new DeviceConfig.Operator("LRA");
}
