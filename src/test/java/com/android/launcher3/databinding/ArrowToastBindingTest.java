/*
 * Checks the generated view binding for the arrow toast layout. Inflating into a parent attaches
 * the layout's views to the parent itself, and binding a view that lacks them fails by naming the
 * first missing id.
 */
package com.android.launcher3.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArrowToastBindingTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void inflateMergesIntoParentAndFindsItsViews() {
        FrameLayout parent = new FrameLayout(mContext);
        // Because the root is the parent itself, the layout's views are added straight into the
        // parent rather than under a wrapper view, which gives three children.
        ArrowToastBinding binding = ArrowToastBinding.inflate(LayoutInflater.from(mContext), parent);
        assertSame(parent, binding.getRoot());
        assertSame(parent, binding.text.getParent());
        assertEquals(3, parent.getChildCount());
    }

    @Test
    public void bindNamesTheFirstMissingView() {
        try {
            ArrowToastBinding.bind(new FrameLayout(mContext));
        } catch (NullPointerException e) {
            // The message ends with the resource name of the missing view, and arrow is the one
            // reported here.
            assertTrue(e.getMessage(), e.getMessage().endsWith(":id/arrow"));
            return;
        }
        // Reached only when bind returns normally; any exception other than NullPointerException
        // propagates and also fails the test.
        throw new AssertionError("bind passed without its views");
    }
}
