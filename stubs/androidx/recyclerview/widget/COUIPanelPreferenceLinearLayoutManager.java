// Stand-in for the phone maker's UI widget library (not served): the layout manager of the
// preference lists in its panels, here a vertical androidx linear layout manager.
package androidx.recyclerview.widget;

import android.content.Context;

public class COUIPanelPreferenceLinearLayoutManager extends LinearLayoutManager {
    public COUIPanelPreferenceLinearLayoutManager(Context context) {
        super(context);
    }
}
