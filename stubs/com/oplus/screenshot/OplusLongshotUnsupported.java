// Stand-in for the phone maker's screenshot marker (com.oplus.screenshot.OplusLongshotUnsupported):
// views implementing it are skipped by the long (scrolling) screenshot.
package com.oplus.screenshot;

public interface OplusLongshotUnsupported {
}
