/*
 * String helpers for SQL text. For example, ("a", "b") gives "a.b"; nothing is quoted or escaped.
 */
package com.android.launcher.db.utils;

/**
 * Pieces of SQL text.
 */
public class DatabaseUtils {
	/** A column named with its table, as joins need it: "table.column". */
	public static String parseTableAndColumn(String table, String column) {
		return table + "." + column;
	}
}
