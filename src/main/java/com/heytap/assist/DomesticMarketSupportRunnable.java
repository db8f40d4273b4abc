package com.heytap.assist;

public class DomesticMarketSupportRunnable {
    public DomesticMarketSupportRunnable() {
    }

}
