package androidx.appcompat.app;

import android.content.Context;

/**
 * The launcher's tip dialog.
 */
public class f_2 extends AppCompatDialog {

    public f_2(Context context) {
        super(context);
    }

    public f_2(Context context, int theme) {
        super(context, theme);
    }
}
