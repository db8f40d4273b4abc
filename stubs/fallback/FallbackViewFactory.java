// Stand-in for the card UI library's fallback view factory: a plain frame with one line telling
// why the card can't show (1 no network, 2 device not supported); a click runs the callback.
package fallback;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.launcher.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class FallbackViewFactory {
    public static final int TYPE_NO_NETWORK = 1;
    public static final int TYPE_NOT_SUPPORTED = 2;

    public static ViewGroup createFallbackView(Context context, int type, int cardSize,
            Function0<Unit> clickCallback) {
        FrameLayout view = new FrameLayout(context);
        TextView message = new TextView(context);
        message.setText(type == TYPE_NO_NETWORK
                ? R.string.card_fallback_no_network : R.string.card_fallback_not_supported);
        view.addView(message, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        view.setOnClickListener(v -> clickCallback.invoke());
        return view;
    }
}
