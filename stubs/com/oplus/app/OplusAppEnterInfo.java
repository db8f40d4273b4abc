// Stand-in for the phone maker's framework parcel com.oplus.app.OplusAppEnterInfo: what the app
// switch service reports when an app's activity comes to the screen, and what resumes with it.
package com.oplus.app;

import android.content.Intent;
import android.os.Bundle;

public class OplusAppEnterInfo {
    /** The activity (or package) the report is about. */
    public String targetName;
    public String resumingActivityName;
    public String resumingPackageName;
    public Intent intent;
    public boolean multiApp;
    /** Whether the app's process starts with this enter. */
    public boolean firstStart;
    public int windowMode;
    public int resumingWindowMode;
    public Bundle extension = new Bundle();
}
