/*
 * Redeclaring the three Object methods as abstract forces each concrete subclass to write its own
 * instead of inheriting identity-based ones.
 */
package k9;

/**
 * Base of the value records: each gives equals, hashCode and toString from its own fields.
 */
public abstract class StatusBarBitmapLogRunnable {
    protected StatusBarBitmapLogRunnable() {
    }

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract int hashCode();

    @Override
    public abstract String toString();
}
