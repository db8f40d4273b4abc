package androidx.lifecycle;

/** A lifecycle observer whose callbacks (create, start, resume, pause, stop, destroy) default to nothing. */
public interface d_2 extends DefaultLifecycleObserver {
}
