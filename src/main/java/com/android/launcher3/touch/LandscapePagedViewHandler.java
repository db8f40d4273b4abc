package com.android.launcher3.touch;

import com.android.quickstep.touch.OplusBaseLandscapePagedViewHandler;

/** The orientation handler of a device turned left: scrolling runs along y. */
public class LandscapePagedViewHandler extends OplusBaseLandscapePagedViewHandler {
}
