package i2;

/**
 * The manager that ContextUtils.isRegistered takes; that check needs nothing from it, so it has
 * no members.
 */
public final class a_2 {
}
