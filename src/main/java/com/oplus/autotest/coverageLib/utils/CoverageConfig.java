/*
 * Plain data holder for the device details written into the coverage configuration file: an outer
 * object with one config field wrapping a nested DeviceConfig of five string fields. The field
 * names match the keys in Constants.CONFIG_DATA_MODE, so the nesting mirrors that JSON template's
 * shape.
 */
package com.oplus.autotest.coverageLib.utils;

/**
 * 设备信息，用于生成覆盖率统计配置文件.
 *
 */
public class CoverageConfig {
    /**
     * Null until setConfig is called; getConfig then returns the same instance that was passed in.
     */
    private DeviceConfig config;

    /**
     * 获取设备信息.
     * @return DeviceConfig
     */
    public DeviceConfig getConfig() {
        return config;
    }

    /**
     * 设置设备信息.
     * @param config DeviceConfig
     */
    public void setConfig(DeviceConfig config) {
        this.config = config;
    }

    /**
     * 设备信息.
     */
    public static class DeviceConfig {
        /**
         * All five fields start null and are set only through the setters below.
         */
        private String colorOSVersion;
        private String hardware;
        private String otaVersion;
        private String projectCode;
        private String sn;

        public String getColorOSVersion() {
            return colorOSVersion;
        }

        public String getHardware() {
            return hardware;
        }

        public String getOtaVersion() {
            return otaVersion;
        }

        public String getProjectCode() {
            return projectCode;
        }

        public String getSn() {
            return sn;
        }

        public void setColorOSVersion(String colorOSVersion) {
            this.colorOSVersion = colorOSVersion;
        }

        public void setHardware(String hardware) {
            this.hardware = hardware;
        }

        public void setOtaVersion(String otaVersion) {
            this.otaVersion = otaVersion;
        }

        public void setProjectCode(String projectCode) {
            this.projectCode = projectCode;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }
    }
}
