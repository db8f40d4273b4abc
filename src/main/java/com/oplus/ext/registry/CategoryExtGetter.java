/*
 * Supplies the ICategoryExt creator. get() builds a new CategoryExtImpl each time, so no two
 * callers share an instance.
 */
package com.oplus.ext.registry;

import com.android.launcher3.allapps.categoryfolder.CategoryExtImpl;
import com.android.launcher3.allapps.categoryfolder.ICategoryExt;
import com.oplus.ext.core.IExtCreator;

/** A new CategoryExtImpl for each category folder: the ext binds the host it is created with. */
public class CategoryExtGetter implements IExtCreatorObjGetter<ICategoryExt> {
    public CategoryExtGetter() {
    }

    @Override
    public IExtCreator<ICategoryExt> get() {
        return new CategoryExtImpl();
    }
}
