package androidx.appcompat.widget;

public class a_2 {
}
