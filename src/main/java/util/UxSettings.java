package util;

public class UxSettings {
    public UxSettings(Object p0, Object p1) {
    }

}
