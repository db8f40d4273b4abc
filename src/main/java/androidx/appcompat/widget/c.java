package androidx.appcompat.widget;

public class c {
}
