package util;

public class KeyValuePair {
    public KeyValuePair(boolean p0, Object p1) {
    }

    public KeyValuePair(boolean p0, int p1) {
    }

}
