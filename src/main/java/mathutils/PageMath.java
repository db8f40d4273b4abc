/*
 * Rounds half up, so 2.5 pages gives page 3; the long returned by Math.round is cast to int.
 */
package mathutils;

public class PageMath {

    /** The page a scroll position of the given number of pages (fractional) is nearest to. */
    public static int roundToPage(double pages) {
        return (int) Math.round(pages);
    }
}
