/*
 * Checks the row views that DividerMenuAdapter builds. The list's outer padding is added inside
 * the first and last rows rather than around the list. The row built differently by items() reads
 * as disabled and dimmed. row returns each view's top padding, bottom padding and minimum height
 * for comparison.
 */
package com.oplus.splitscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.garberex.appcompat.poplist.PopupListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DividerMenuAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private List<PopupListItem> items(int count) {
        List<PopupListItem> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            PopupListItem item = new PopupListItem(android.R.drawable.ic_menu_add, "item" + i, true);
            item.o = i != 1;
            list.add(item);
        }
        return list;
    }

    private int[] row(DividerMenuAdapter adapter, int position) {
        View v = adapter.getView(position, null, new FrameLayout(context));
        return new int[] {v.getPaddingTop(), v.getPaddingBottom(), v.getMinimumHeight()};
    }

    @Test
    public void listPaddingGoesInsideTheOuterRowsAndDisabledRowsAreDimmed() {
        // 8dp list padding, 12dp item padding, 48dp row minimum at density 1.
        DividerMenuAdapter three = new DividerMenuAdapter(context, items(3));
        // At density 1 the first row's top is 12 + 8 = 20 and its height 48 + 8 = 56. The middle
        // row keeps 12/12/48. The last row takes the extra 8 at the bottom.
        assertEquals(Arrays.toString(new int[] {20, 12, 56}), Arrays.toString(row(three, 0)));
        assertEquals(Arrays.toString(new int[] {12, 12, 48}), Arrays.toString(row(three, 1)));
        assertEquals(Arrays.toString(new int[] {12, 20, 56}), Arrays.toString(row(three, 2)));
        DividerMenuAdapter one = new DividerMenuAdapter(context, items(1));
        // A single row is both first and last, so it gets 8 at both ends: 20 top, 20 bottom, and a
        // height of 48 + 16 = 64.
        assertEquals(Arrays.toString(new int[] {20, 20, 64}), Arrays.toString(row(one, 0)));

        // Row 1 is the one items() builds differently. The adapter reports it disabled, the view
        // is disabled, and its title is drawn at exactly 0.3 alpha, checked with no tolerance.
        View disabled = three.getView(1, null, new FrameLayout(context));
        assertFalse(three.isEnabled(1));
        assertFalse(disabled.isEnabled());
        assertEquals(0.3f, disabled.findViewById(com.android.wm.shell.R.id.divider_menu_item_title).getAlpha(), 0f);
    }
}
