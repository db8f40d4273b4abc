/*
 * Declares swatch targets as shared instances that compare by identity.
 */
package palette;

/** Which kind of colour a palette swatch is picked for. */
public class SwatchTarget {
    public static final SwatchTarget MUTED = new SwatchTarget();
}
