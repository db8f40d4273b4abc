package k2;

public class c_2 {
    public c_2(Object p0) {
    }

}
