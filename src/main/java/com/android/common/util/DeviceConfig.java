package com.android.common.util;

public class DeviceConfig {
    public static class OperatorAU {
    }

    public static class OperatorIndonesia {
    }

    public static class OperatorIndonesiaIosmac {
    }

    public static class OperatorOCN {
    }

    public static class OperatorPTN {
    }

    public static class OperatorSamoa {
    }

    public static class OperatorTRTelcel {
    }

    public static class OperatorThailand {
    }

    public static class OperatorVNI {
    }

    public static class OperatorZA {
    }

}
