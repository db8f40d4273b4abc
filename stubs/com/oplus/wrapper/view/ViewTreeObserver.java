// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package com.oplus.wrapper.view;

public class ViewTreeObserver {
    public ViewTreeObserver(Object p0) {
    }

    public static class InternalInsetsInfo {
    }

    public interface OnComputeInternalInsetsListener {
    }

}
