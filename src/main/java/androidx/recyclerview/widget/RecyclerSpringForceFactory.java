package androidx.recyclerview.widget;

public class RecyclerSpringForceFactory {
}
