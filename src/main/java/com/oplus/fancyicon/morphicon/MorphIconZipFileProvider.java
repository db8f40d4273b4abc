/*
 * Icon zip provider whose lookup depends on a shape id and an optional target density, both fixed
 * at construction.
 */
package com.oplus.fancyicon.morphicon;

import android.content.Context;

import com.oplus.fancyicon.IconZipFileProvider;
import com.oplus.fancyicon.util.ResFileUtil;

import java.util.zip.ZipFile;

/**
 * 给 morphIcon 使用的 IconZipFileProvider
 */
class MorphIconZipFileProvider extends IconZipFileProvider {

    private final int mShapeId;
    private final Integer mTargetDensity;

    public MorphIconZipFileProvider(final int shapeId, final Integer targetDensity) {
        mShapeId = shapeId;
        mTargetDensity = targetDensity;
    }

    @Override
    public synchronized ZipFile onGetIconZipFile(Context context) {
        // A negative shape id keeps the inherited lookup; otherwise the default icon zip for this
        // shape and density is used.
        if (mShapeId < 0) {
            return super.onGetIconZipFile(context);
        }
        return ResFileUtil.getDefaultIconZipFile(context, mShapeId, mTargetDensity);
    }
}
