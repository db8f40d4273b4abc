package kotlin.collections;

import java.util.ArrayList;
import java.util.List;

/** List helpers of the Kotlin collections that the compiled callers name. */
public final class s_2 {
    private s_2() {
    }

    /** A mutable list holding the one element. */
    public static <T> List<T> e(T element) {
        List<T> list = new ArrayList<>();
        list.add(element);
        return list;
    }
}
