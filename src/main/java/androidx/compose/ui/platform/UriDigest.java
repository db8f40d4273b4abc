/*
 * Streams the content behind a URI through MD5 in 8 KB chunks and hex-encodes the 16-byte result.
 */
package androidx.compose.ui.platform;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digest of the data behind a Uri, in lower-case hex; empty when it cannot be read.
 */
public class UriDigest {
    public static String md5Of(Context context, Uri uri) {
        // try-with-resources closes the stream; any exception while opening, reading or hashing
        // returns the empty string.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte gives two hex digits, a negative byte as its unsigned value (-1 as
                // "ff"), so the result has 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
