// Stands in for the branch search SDK's raw SQL update callback (the SDK's core is not in the sources).
package sql;

public interface OnRawSQLUpdateCallback {
}
