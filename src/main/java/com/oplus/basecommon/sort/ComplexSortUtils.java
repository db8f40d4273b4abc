package com.oplus.basecommon.sort;

public class ComplexSortUtils {
}
