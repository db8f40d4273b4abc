/*
 * Reuses all of LayoutExporter's conversion and only points it at another source table through
 * getTable.
 */
package converter;

/** Converts the other launcher's simplified layout (table favorites_simplify). */
public class SimplifiedLayoutExporter extends LayoutExporter {
    public SimplifiedLayoutExporter() {
    }

    @Override
    protected String getTable() {
        return "favorites_simplify";
    }
}
