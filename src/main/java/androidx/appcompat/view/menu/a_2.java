package androidx.appcompat.view.menu;

public class a_2 {
}
