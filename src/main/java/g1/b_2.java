package g1;

/** A transition applied when an image target receives its resource. */
public interface b_2<R> {
}
