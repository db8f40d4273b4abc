// Stand-in for the phone maker's screenshot marker (com.oplus.screenshot.OplusLongshotUnsupported):
// views implementing it are skipped by the long (scrolling) screenshot while they say so.
package com.oplus.screenshot;

public interface OplusLongshotUnsupported {
    /** Whether the long screenshot must skip the view now. */
    boolean isLongshotUnsupported();
}
