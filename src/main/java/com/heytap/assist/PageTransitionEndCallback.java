package com.heytap.assist;

public class PageTransitionEndCallback {
    public PageTransitionEndCallback(int p0) {
    }

}
