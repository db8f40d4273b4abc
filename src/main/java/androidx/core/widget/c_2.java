package androidx.core.widget;

public class c_2 {
    public c_2(Object p0, int p1) {
    }

}
