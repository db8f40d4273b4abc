/*
 * Supplies the IIconCacheExt creator. get() returns a new IconCacheExtImplV2 per call, and the
 * getter keeps no state.
 */
package com.oplus.ext.registry;

import com.android.launcher3.icons.IIconCacheExt;
import com.android.launcher3.icons.IconCacheExtImplV2;
import com.oplus.ext.core.IExtCreator;

/** A new IconCacheExtImplV2 for each icon cache: the ext binds the host it is created with. */
public class IconCacheExtGetter implements IExtCreatorObjGetter<IIconCacheExt> {
    public IconCacheExtGetter() {
    }

    @Override
    public IExtCreator<IIconCacheExt> get() {
        return new IconCacheExtImplV2();
    }
}
