package com.oplus.util;

public class OplusUnitConversionUtils {
    public OplusUnitConversionUtils(Object p0) {
    }

}
