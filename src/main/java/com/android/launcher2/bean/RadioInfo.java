/*
 * Holds a radio station's frequency, decode type and unit as strings.
 */
package com.android.launcher2.bean;

public class RadioInfo {
    private String freq;
    private String decodeType;
    private String unit;

    public String getFreq() {
        // Getters turn a null field into an empty string, so callers never receive null from them;
        // toString prints the raw fields, showing null for unset ones.
        return freq == null ? "" : freq;
    }

    public void setFreq(String freq) {
        this.freq = freq;
    }

    public String getDecodeType() {
        return decodeType == null ? "" : decodeType;
    }

    public void setDecodeType(String decodeType) {
        this.decodeType = decodeType;
    }

    public String getUnit() {
        return unit == null ? "" : unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public String toString() {
        return "RadioInfo{" +
                "freq='" + freq + '\'' +
                ", decodeType='" + decodeType + '\'' +
                ", unit='" + unit + '\'' +
                '}';
    }
}
