package androidx.room;

public class k_2 {
    public k_2(Object p0) {
    }

}
