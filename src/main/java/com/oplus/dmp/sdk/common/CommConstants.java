/*
 * Shared limits for dmp SDK inputs and an error text for oversize Bundles; BUNDLE_MAX_SIZE is 2 *
 * 1024 * 1024 = 2,097,152 bytes.
 */
package com.oplus.dmp.sdk.common;

public class CommConstants {
    /**
     * String类型键值对个数上限
     */
    public static final int DATA_VALUES_MAX_SIZE = 1677721;

    /**
     * dmp sdk接口传入的Bundle大小上限
     */
    public static final int BUNDLE_MAX_SIZE = 2 * 1024 * 1024;

    /**
     * 传数据超过Bundle的大小限制报错
     */
    public static final String BUNDLE_OVERRUN_ERROR_MSG = "data parcel size";
}
