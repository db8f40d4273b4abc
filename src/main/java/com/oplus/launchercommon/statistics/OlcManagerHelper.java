package com.oplus.launchercommon.statistics;

public class OlcManagerHelper {
    public static class LogOption {
    }

}
