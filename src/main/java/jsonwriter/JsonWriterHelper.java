/*
 * Passes the context to the base writer; all opening, writing and closing come from
 * LogBooleanHelper.
 */
package jsonwriter;

import android.content.Context;

/** The backup-file writer under the name the cloud sync agent uses; type is the caller's file kind. */
public class JsonWriterHelper extends LogBooleanHelper {
    public JsonWriterHelper(Context context, int type) {
        super(context);
    }
}
