/*
 * Reads every column of every row of search_history in the given database file as strings, then
 * serializes them. load must run before export; the two share only the column-name list and the
 * row list, which load clears first.
 */
package converter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Copies the rows of the other launcher's search_history table into launcher_search_history.xml,
 * one item tag per row with its columns as attributes.
 */
public class SearchHistoryExporter {
    private static final String TAG = "SearchHistoryExporter";
    private static final String TABLE = "search_history";

    /**
     * Holds at most one entry, the last query's column names; an empty list means load never
     * reached the query.
     */
    private final ArrayList<String[]> mColumns = new ArrayList<>();
    private final ArrayList<String[]> mRows = new ArrayList<>();

    public SearchHistoryExporter() {
    }

    public void load(Context context, String filePath) {
        mColumns.clear();
        mRows.clear();
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor c = db.query(TABLE, null, null, null, null, null, null)) {
                String[] names = c.getColumnNames();
                mColumns.add(names);
                while (c.moveToNext()) {
                    String[] row = new String[names.length];
                    for (int i = 0; i < names.length; i++) {
                        // Blobs have no string form and are stored as null, as SQL NULLs already
                        // are from getString; export leaves such attributes out.
                        row[i] = c.getType(i) == Cursor.FIELD_TYPE_BLOB ? null : c.getString(i);
                    }
                    mRows.add(row);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "load: table = " + TABLE + ", exception = " + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public void export(Context context, String outputFilePath) {
        // No columns means the table was not read and no file is written; a readable but empty
        // table still yields a SEARCH_HISTORY element with no items.
        if (mColumns.isEmpty()) {
            return;
        }
        String[] names = mColumns.get(0);
        try {
            StringWriter writer = new StringWriter();
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "SEARCH_HISTORY");
            for (String[] row : mRows) {
                serializer.startTag("", "item");
                for (int i = 0; i < names.length; i++) {
                    if (row[i] != null) {
                        serializer.attribute("", names[i], row[i]);
                    }
                }
                serializer.endTag("", "item");
            }
            serializer.endTag("", "SEARCH_HISTORY");
            serializer.endDocument();
            // The document is built in memory and written in one call. Any serializer failure,
            // such as a column name it rejects, is only logged, and writeFile is not reached.
            LayoutExporter.writeFile(outputFilePath, writer.toString());
        } catch (Exception e) {
            Log.w(TAG, "export: " + e.getMessage());
        }
    }
}
