package pair;

public class IntPair {
    public IntPair(Object p0, Object p1) {
    }

    public IntPair(int p0, int p1) {
    }

}
