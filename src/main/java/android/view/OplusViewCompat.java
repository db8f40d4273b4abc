/*
 * Creates an unrecorded RenderNode for a view, named after the view's runtime class for debugging.
 */
package android.view;

import android.graphics.RenderNode;

public class OplusViewCompat {

    /**
     * A new render node for extra content of the view (shadow, mask...). The view records and
     * draws it itself, so the node is only named after the view here.
     */
    public static RenderNode addRenderNode(View view) {
        // getSimpleName gives the runtime subclass name; an anonymous class gives an empty name.
        return new RenderNode(view.getClass().getSimpleName());
    }
}
