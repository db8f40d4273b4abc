package androidx.core.view;

import android.view.View;

public class d0_2 {

    /** Asks for the window insets to be dispatched to the view again (after new children). */
    public static void m(View view) {
        view.requestApplyInsets();
    }
}
