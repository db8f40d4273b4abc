/*
 * Supplies the IBubbleTextViewExt creator. The no-argument constructor keeps no state, and every
 * get() call returns a new BubbleTextViewExtImplOplus.
 */
package com.oplus.ext.registry;

import com.android.launcher3.IBubbleTextViewExt;
import com.android.launcher3.BubbleTextViewExtImplOplus;
import com.oplus.ext.core.IExtCreator;

/** A new BubbleTextViewExtImplOplus for each icon view: the ext binds the host it is created with. */
public class BubbleTextViewExtGetter implements IExtCreatorObjGetter<IBubbleTextViewExt> {
    public BubbleTextViewExtGetter() {
    }

    @Override
    public IExtCreator<IBubbleTextViewExt> get() {
        return new BubbleTextViewExtImplOplus();
    }
}
