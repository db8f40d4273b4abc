// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package com.garberex.appcompat.searchview;

public class COUISearchBar {
    public COUISearchBar(Object p0, Object p1, Object p2, Object p3) {
    }

    public interface OnSearchBarBackgroundBoundsChangedListener {
    }

}
