/*
 * Declares an empty public class with no fields or methods.
 */
package androidx.appcompat.widget;

public class q_2 {
}
