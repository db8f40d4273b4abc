/*
 * Holds one JSON writer over a content Uri. open resolves the Uri through the content resolver and
 * wraps its stream as UTF-8, callers write through getJsonWriter, and close releases it. The
 * writer is null before open, after a failed open and after close, so callers check it or the
 * result of open.
 */
package jsonwriter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/** Opens a JSON writer on a content Uri for the backup files and closes it again. */
public class LogBooleanHelper {
    private static final String TAG = "JsonWriterHelper";

    private final Context mContext;
    public Uri mUri;
    public JsonWriter mJsonWriter;

    public LogBooleanHelper(Context context) {
        mContext = context;
    }

    /** @return whether the Uri could be opened for writing */
    public boolean open(Uri uri) {
        // Recorded before opening, so getUri reports the last Uri tried even when opening failed.
        mUri = uri;
        try {
            OutputStream out = mContext.getContentResolver().openOutputStream(uri);
            // The resolver can return null instead of throwing; that also counts as failure.
            if (out == null) {
                return false;
            }
            mJsonWriter = new JsonWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
            return true;
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "open failed, uri = " + uri, e);
            // A failed open leaves no writer, so a later close does nothing.
            mJsonWriter = null;
            return false;
        }
    }

    public JsonWriter getJsonWriter() {
        return mJsonWriter;
    }

    public Uri getUri() {
        return mUri;
    }

    public void close() {
        // After the first close, repeated calls return here at once.
        if (mJsonWriter == null) {
            return;
        }
        try {
            // Closing the JsonWriter also closes the writer and stream beneath it.
            mJsonWriter.close();
        } catch (IOException e) {
            Log.w(TAG, "close failed, uri = " + mUri, e);
        }
        // Cleared even when closing threw, so the next close returns early.
        mJsonWriter = null;
    }
}
