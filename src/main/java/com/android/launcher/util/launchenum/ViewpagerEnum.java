package com.android.launcher.util.launchenum;

/**
 * viewpager枚举类
 */
public enum  ViewpagerEnum {

    /**
     * 表示添加viewpager
     */
    ADD,

    /**
     * 表示删除viewpager
     */
    REMOVE
}
