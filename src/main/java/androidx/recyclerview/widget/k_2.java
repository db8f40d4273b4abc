package androidx.recyclerview.widget;

public class k_2 {
}
