package com.google.android.libraries.gsa.launcherclient;

public class OverlayService {
}
