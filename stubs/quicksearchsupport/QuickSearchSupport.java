// Stand-in for the outside quick search service's support check: support follows the keep-alive
// setting that the launcher observes.
package quicksearchsupport;

import android.content.Context;
import android.provider.Settings;

public class QuickSearchSupport {
    public static volatile boolean isSupported;

    public static void update(Context context) {
        isSupported = Settings.Secure.getInt(context.getContentResolver(),
                "support_quick_search_keep_alive", 0) == 1;
    }
}
