// Stand-in for the phone maker's framework class com.oplus.screenshot.OplusScreenshotManager, the
// "color_screenshot" system service. No screenshot is being edited here.
package com.oplus.screenshot;

public class OplusScreenshotManager {
    /** Whether the screenshot editor is open. */
    public boolean isScreenshotEdit() {
        return false;
    }
}
