package com.android.launcher3.touch;

import com.android.quickstep.touch.OplusBasePortraitPagedViewHandler;

/** The orientation handler of a portrait device: scrolling runs along x. */
public class PortraitPagedViewHandler extends OplusBasePortraitPagedViewHandler {
}
