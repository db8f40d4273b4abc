/*
 * One shared instance is made on the first getInstance call, and later calls ignore their context
 * argument.
 */
package com.privilin.loginplugin.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * The plugin's pictures, loaded by file name from the assets; null when a picture is missing.
 */
public class ResourceHelper {
	private static ResourceHelper instance;
	private final Context context;

	private ResourceHelper(Context context) {
		// Only the application context is kept, so the shared instance holds no activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized ResourceHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ResourceHelper(context);
		}
		return instance;
	}

	public Drawable getDrawable(String name) {
		try (InputStream in = context.getAssets().open(name)) {
			// The name serves as both the asset path and the source name, and data that cannot be
			// decoded also gives null.
			return Drawable.createFromStream(in, name);
		} catch (IOException e) {
			return null;
		}
	}
}
