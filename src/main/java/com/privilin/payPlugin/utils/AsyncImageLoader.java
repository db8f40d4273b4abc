/*
 * Fetches an image from a URL on a new background thread, decodes it with BitmapFactory and hands
 * the bitmap to the view through View.post.
 */
package com.privilin.payPlugin.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a picture from its address off the main thread and shows it in the view; the view keeps
 * its picture when the load fails.
 */
public class AsyncImageLoader {
	public void displayImage(final ImageView view, final String url) {
		// A null or empty address starts no thread at all.
		if (url == null || url.isEmpty()) {
			return;
		}
		new Thread(() -> {
			try (InputStream in = new URL(url).openStream()) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap != null) {
					// setImageBitmap has to run on the view's UI thread, hence the post; a null
					// bitmap means the bytes could not be decoded, and nothing is posted.
					view.post(() -> view.setImageBitmap(bitmap));
				}
			} catch (Exception e) {
				// Network and decode errors are only printed, never passed to the caller.
				e.printStackTrace();
			}
		}).start();
	}
}
