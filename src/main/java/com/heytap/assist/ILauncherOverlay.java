package com.heytap.assist;

public class ILauncherOverlay {
    public static class Stub {
    }

}
