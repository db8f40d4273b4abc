package k1;

import java.util.ArrayList;
import java.util.List;

/** List helpers the compiled callers name. */
public final class d_2 {
    private d_2() {
    }

    /** A copy of the list (so later changes to the caller's list do not show). */
    public static <T> List<T> f(List<? extends T> list) {
        return new ArrayList<>(list);
    }
}
