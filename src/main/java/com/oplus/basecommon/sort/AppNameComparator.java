package com.oplus.basecommon.sort;

public class AppNameComparator {
    public static class IAppOrderInfo {
    }

}
