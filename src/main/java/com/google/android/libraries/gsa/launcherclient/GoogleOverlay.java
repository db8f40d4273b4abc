package com.google.android.libraries.gsa.launcherclient;

public class GoogleOverlay {
    public GoogleOverlay(Object p0) {
    }

}
