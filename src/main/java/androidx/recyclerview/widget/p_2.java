package androidx.recyclerview.widget;

/**
 * The launcher's default item animator of lists whose add, remove, move and change durations it
 * sets.
 */
public class p_2 extends DefaultItemAnimator {
}
