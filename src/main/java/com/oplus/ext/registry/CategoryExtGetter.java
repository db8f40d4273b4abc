package com.oplus.ext.registry;

import com.android.launcher3.allapps.categoryfolder.ICategoryExt;
import com.oplus.ext.core.IExtCreator;

/**
 * Getter of the category folder ext. No class of the build implements ICategoryExt, so it gives no
 * creator and ExtLoader hands the category folder its dummy ext.
 */
public class CategoryExtGetter implements IExtCreatorObjGetter<ICategoryExt> {
    public CategoryExtGetter() {
    }

    @Override
    public IExtCreator<ICategoryExt> get() {
        return null;
    }
}
