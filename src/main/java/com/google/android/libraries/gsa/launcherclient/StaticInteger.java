package com.google.android.libraries.gsa.launcherclient;

public class StaticInteger {
    public StaticInteger(Object p0) {
    }

}
