package androidx.core.view;

public class d0_2 {
}
