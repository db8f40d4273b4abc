/*
 * Reads the hidden apps into memory with load, then writes them out with export. Every table of
 * the source database that has a package column contributes its rows. mApps holds the pairs
 * between the two calls, so export writes whatever the last load read.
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
 * Converts the other launcher's hidden apps database into launcher_hidden_space_list.xml: one
 * application tag with packageName and profileId per hidden app, as the restore injector reads it.
 */
public class HiddenSpaceExporter {
    private static final String TAG = "HiddenSpaceExporter";

    /** Pairs of package name and profile id. */
    private final ArrayList<String[]> mApps = new ArrayList<>();

    public HiddenSpaceExporter() {
    }

    private static int findColumn(Cursor c, String... names) {
        // Names are tried in the given order and the first one present wins; -1 means none of them
        // is present.
        for (String name : names) {
            int index = c.getColumnIndex(name);
            if (index >= 0) {
                return index;
            }
        }
        return -1;
    }

    /** Reads every table of the database at filePath that has a package name column. */
    public void load(Context context, String filePath) {
        // Clearing first means a second load replaces the earlier entries. A load that fails
        // partway keeps the rows it read before the exception.
        mApps.clear();
        SQLiteDatabase db = null;
        try {
            // Opened read-only; a missing or unreadable file throws and ends up in the catch
            // below.
            db = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY);
            ArrayList<String> tables = new ArrayList<>();
            // Table names are collected first and each table is queried after this cursor is
            // closed. Internal tables without a package column are skipped below.
            try (Cursor c = db.query("sqlite_master", new String[] {"name"}, "type = ?",
                    new String[] {"table"}, null, null, null)) {
                while (c.moveToNext()) {
                    tables.add(c.getString(0));
                }
            }
            for (String table : tables) {
                try (Cursor c = db.query(table, null, null, null, null, null, null)) {
                    int packageIndex = findColumn(c, "packageName", "package_name");
                    if (packageIndex < 0) {
                        continue;
                    }
                    // With no profile column the id is "0". Otherwise the first matching name
                    // wins, for example profileId over user_id.
                    int profileIndex = findColumn(c, "profileId", "profile_id", "userId", "user_id");
                    while (c.moveToNext()) {
                        String packageName = c.getString(packageIndex);
                        // Rows with a NULL package name are dropped. The same package found in two
                        // tables is kept twice.
                        if (packageName != null) {
                            mApps.add(new String[] {packageName,
                                    profileIndex < 0 ? "0" : String.valueOf(c.getInt(profileIndex))});
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only logged, so the caller can't tell a failed load from an empty
            // database.
            Log.w(TAG, "load: " + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public void export(Context context, String outputFilePath) {
        try {
            StringWriter writer = new StringWriter();
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);
            // Writes an XML declaration with UTF-8 and standalone set to true, which matches the
            // UTF-8 bytes writeFile produces.
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "HIDDEN_SPACE");
            // With no hidden apps the output is an empty HIDDEN_SPACE element.
            for (String[] app : mApps) {
                serializer.startTag("", "application");
                serializer.attribute("", "packageName", app[0]);
                serializer.attribute("", "profileId", app[1]);
                serializer.endTag("", "application");
            }
            serializer.endTag("", "HIDDEN_SPACE");
            serializer.endDocument();
            LayoutExporter.writeFile(outputFilePath, writer.toString());
        } catch (Exception e) {
            Log.w(TAG, "export: " + e.getMessage());
        }
    }
}
