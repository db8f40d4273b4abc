package androidx.constraintlayout.widget;

public class a_2 {
}
