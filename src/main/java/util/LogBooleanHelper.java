/*
 * Streams JSON elements into one UTF-8 array at a Uri. Call open first, then write any number of
 * times, then finish, which closes the array and the stream.
 */
package util;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonWriter;

import java.io.OutputStreamWriter;

/**
 * Writes JSON objects as one array to a Uri; finish closes the array and the file.
 */
public class LogBooleanHelper {
    private final Context mContext;
    private JsonWriter mWriter;

    public LogBooleanHelper(Context context) {
        mContext = context;
    }

    public boolean open(Uri uri) {
        try {
            // A failed open, including a Uri the resolver cannot write to, leaves the writer null
            // and returns false.
            mWriter = new JsonWriter(new OutputStreamWriter(mContext.getContentResolver().openOutputStream(uri), "UTF-8"));
            mWriter.beginArray();
            return true;
        } catch (Exception e) {
            mWriter = null;
            return false;
        }
    }

    public void write(JsonArray array) {
        Gson gson = new Gson();
        // Each element of the given array becomes one item of the file's array; an empty array
        // writes nothing.
        for (JsonElement element : array) {
            gson.toJson(element, mWriter);
        }
    }

    public void finish() {
        try {
            mWriter.endArray();
            mWriter.close();
        } catch (Exception ignored) {
        }
        mWriter = null;
    }
}
