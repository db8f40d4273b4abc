package androidx.fragment.app;

/**
 * A transaction on a fragment manager.
 */
public class c_2 {
    private final FragmentTransaction mTransaction;

    public c_2(FragmentManager manager) {
        mTransaction = manager.beginTransaction();
    }

    /**
     * Adds the fragment to the container with the given id, under the tag.
     */
    public void d(int containerViewId, Fragment fragment, String tag) {
        mTransaction.add(containerViewId, fragment, tag);
    }

    /**
     * Commits the transaction, allowing state loss or not.
     */
    public int f(boolean allowStateLoss) {
        return allowStateLoss ? mTransaction.commitAllowingStateLoss() : mTransaction.commit();
    }
}
