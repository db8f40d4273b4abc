package androidx.collection;

public class g_2 {
}
