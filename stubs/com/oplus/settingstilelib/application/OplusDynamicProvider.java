// Stand-in for the phone maker's settings tile library (not served): the content provider the settings
// app queries for an app's tiles. Each method of call() takes the tile key as its argument.
package com.oplus.settingstilelib.application;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the controllers filled in onCreate and answers call() by method name: the key list goes
 * under the method name, metadata as order and title, intent under the method name, image bundle
 * merged in; an unknown tile key or method gives null. openFile serves the tile named by the URI's
 * last segment when its controller implements DynamicImageUri.
 */
public abstract class OplusDynamicProvider extends ContentProvider {
    public static final String METHOD_GET_ITEM_KEYS = "getItemKeys";
    public static final String METHOD_GET_META_DATA = "getMetaData";
    public static final String METHOD_GET_TARGET_INTENT = "getTargetIntent";
    public static final String METHOD_GET_DYNAMIC_IMAGE = "getDynamicImage";

    private final List<OplusDynamicController> mControllers = new ArrayList<>();

    /** The tiles of the app. */
    protected abstract List<OplusDynamicController> createDynamicControllers(Context context);

    @Override
    public boolean onCreate() {
        mControllers.clear();
        List<OplusDynamicController> controllers = createDynamicControllers(getContext());
        if (controllers != null) {
            mControllers.addAll(controllers);
        }
        return true;
    }

    private OplusDynamicController find(String key) {
        for (OplusDynamicController controller : mControllers) {
            if (controller.getItemKey() != null && controller.getItemKey().equals(key)) {
                return controller;
            }
        }
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if (METHOD_GET_ITEM_KEYS.equals(method)) {
            ArrayList<String> keys = new ArrayList<>();
            for (OplusDynamicController controller : mControllers) {
                keys.add(controller.getItemKey());
            }
            result.putStringArrayList(method, keys);
            return result;
        }
        OplusDynamicController controller = find(arg);
        if (controller == null) {
            return null;
        }
        if (METHOD_GET_META_DATA.equals(method)) {
            OplusDynamicController.MetaData data = controller.getMetaData();
            if (data != null) {
                result.putInt("order", data.getOrder());
                result.putString("title", data.getTitle());
            }
        } else if (METHOD_GET_TARGET_INTENT.equals(method)) {
            result.putParcelable(method, controller.getTargetIntent());
        } else if (METHOD_GET_DYNAMIC_IMAGE.equals(method)) {
            Bundle image = controller.getDynamicImage();
            if (image != null) {
                result.putAll(image);
            }
        } else {
            return null;
        }
        return result;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String key = uri.getLastPathSegment();
        OplusDynamicController controller = find(key);
        if (controller instanceof DynamicImageUri) {
            return ((DynamicImageUri) controller).openImageFile(uri, mode);
        }
        throw new FileNotFoundException(String.valueOf(uri));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
