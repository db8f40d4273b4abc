package com.android.keyguardservice;

public class DomesticMarketSupportRunnable {
    public DomesticMarketSupportRunnable(Object p0, Object p1) {
    }

}
