/*
 * Loads a web image at most once into a file, then decodes it off the main thread and shows it.
 * doInBackground downloads only when the cached file is missing, and a subclass then reshapes the
 * bitmap. onPostExecute sets the result on the view, and only when the result is not null.
 */
package com.tortafen.api.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Shows a web image in an ImageView: the file is kept in the subclass's cache folder (named by
 * the URL's hash), read from there when present, reshaped by processBitmapInBackground, and set
 * on the main thread.
 */
public abstract class BaseImageLoader extends AsyncTask<Void, Void, Bitmap> {

    protected final Context mContext;
    private final ImageView mImageView;
    private final String mPhotoUrl;

    public BaseImageLoader(Context context, ImageView imageView, String photoUrl) {
        mContext = context;
        mImageView = imageView;
        mPhotoUrl = photoUrl;
    }

    /**
     * Runs on the worker thread and gets a bitmap that has already been decoded without error.
     */
    public abstract Bitmap processBitmapInBackground(Bitmap bm);

    /**
     * The folder must already exist, because the FileOutputStream fails without it and the load
     * then gives null.
     */
    public abstract String getCachePath(Context context);

    @Override
    protected Bitmap doInBackground(Void... voids) {
        // String.hashCode is fixed by the language, so the same URL maps to the same file name
        // across runs.
        File file = new File(getCachePath(mContext), String.valueOf(mPhotoUrl.hashCode()));
        try {
            if (!file.exists()) {
                try (InputStream in = new URL(mPhotoUrl).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // The loop stops when read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a partly written file so that a later run downloads it again instead of
            // decoding a truncated copy.
            file.delete();
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        // decodeFile gives null for data it can't decode; the view is then left unchanged.
        return bitmap == null ? null : processBitmapInBackground(bitmap);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }
    }
}
