/*
 * Carries the items a search found in one public, final list field.
 */
package x2;

import java.util.List;

/** The result of an app store search: the apps found. */
public class d_2 {
    public final List<Object> b;

    public d_2(List<Object> b) {
        this.b = b;
    }
}
