package com.android.launcher3.touch;

import com.android.quickstep.touch.OplusBaseSeascapePagedViewHandler;

/** The orientation handler of a device turned right: the landscape handler mirrored. */
public class SeascapePagedViewHandler extends OplusBaseSeascapePagedViewHandler {
}
