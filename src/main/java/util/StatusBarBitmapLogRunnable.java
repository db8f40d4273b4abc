/*
 * Reads a JSON array at a Uri one element at a time, so a large file is never parsed whole. Call
 * open, loop while hasNext, take each object with next, then call close. The static
 * getColorStateList does not touch the stream.
 */
package util;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.InputStreamReader;

/**
 * Reads a JSON array of objects from a Uri one object at a time.
 */
public class StatusBarBitmapLogRunnable {
    private final Context mContext;
    private JsonReader mReader;

    public StatusBarBitmapLogRunnable(Context context) {
        mContext = context;
    }

    public boolean open(Uri uri) {
        try {
            // Opening also steps into the array, so a file that does not start with an array fails
            // here, and close then releases the stream.
            mReader = new JsonReader(new InputStreamReader(mContext.getContentResolver().openInputStream(uri), "UTF-8"));
            mReader.beginArray();
            return true;
        } catch (Exception e) {
            close();
            return false;
        }
    }

    public boolean hasNext() {
        try {
            // Gives false before open, after close, at the end of the array, or on a read error.
            return mReader != null && mReader.hasNext();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null when the next element is no object or cannot be read.
     */
    public JsonObject next() {
        try {
            // parseReader consumes the whole next element, so an element that is not an object
            // yields null while the loop moves past it.
            return JsonParser.parseReader(mReader).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    public void close() {
        try {
            if (mReader != null) {
                // Safe to call twice, since a second call finds the reader null.
                mReader.close();
            }
        } catch (Exception ignored) {
        }
        mReader = null;
    }

    /** The colour state list of [resId] in the context's theme. */
    public static android.content.res.ColorStateList getColorStateList(int resId, Context context) {
        // Context.getColorStateList resolves theme attributes with that context's theme.
        return context.getColorStateList(resId);
    }
}
