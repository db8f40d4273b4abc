/*
 * Supplies the ICategoryPagedViewExt creator. get() returns a new CategoryPagedViewExtImpV2 on
 * every call, and the getter itself holds nothing.
 */
package com.oplus.ext.registry;

import com.android.launcher3.allapps.categoryfolder.ICategoryPagedViewExt;
import com.android.launcher3.allapps.categoryfolder.CategoryPagedViewExtImpV2;
import com.oplus.ext.core.IExtCreator;

/** A new CategoryPagedViewExtImpV2 for each category page view: the ext binds the host it is created with. */
public class CategoryPagedViewExtGetter implements IExtCreatorObjGetter<ICategoryPagedViewExt> {
    public CategoryPagedViewExtGetter() {
    }

    @Override
    public IExtCreator<ICategoryPagedViewExt> get() {
        return new CategoryPagedViewExtImpV2();
    }
}
