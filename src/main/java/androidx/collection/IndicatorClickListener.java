package androidx.collection;

public class IndicatorClickListener {
}
