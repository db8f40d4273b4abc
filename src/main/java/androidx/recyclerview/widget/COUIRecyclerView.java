package androidx.recyclerview.widget;

public class COUIRecyclerView {
    public COUIRecyclerView(Object p0, Object p1, Object p2) {
    }

}
