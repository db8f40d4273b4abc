package com.oplus.autotest.coverageLib.utils;

/**
 * 覆盖率统计信息.
 *
 */
public class CoverageServiceInfo {
    /**
     * Both fields are null until set, and a new instance from the empty constructor has neither.
     */
    private String pkg;
    private Integer uid;

    public CoverageServiceInfo() {
    }

    /**
     * 获取应用包名.
     * @return String
     */
    public String getPkg() {
        return pkg;
    }

    /**
     * 获取应用 uid.
     * @return Integer
     */
    public Integer getUid() {
        return uid;
    }

    /**
     * 设置应用包名.
     * @param pkg String
     */
    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    /**
     * 设置应用uid.
     * @param uid Integer
     */
    public void setUid(Integer uid) {
        this.uid = uid;
    }
}
