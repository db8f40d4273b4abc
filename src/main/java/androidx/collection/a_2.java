package androidx.collection;

public class a_2 {
}
