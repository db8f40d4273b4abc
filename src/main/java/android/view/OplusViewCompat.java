package android.view;

public class OplusViewCompat {
}
