package com.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void desktopOpensTheSystemToolsFolderFromItsFirstTile() {
        ShadowSystemProperties.override("droid4x.vbox_graph_mode", "1280x720");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup page = (ViewGroup) ((ViewPager) activity.findViewById(R.id.desktop)).getChildAt(0);
        View folderTile = page.getChildAt(0);
        assertEquals(HomeActivity.textCreator.SYSTEM_APP_FOLDER_LABEL,
                ((TextView) folderTile.findViewById(R.id.app_label)).getText().toString());
        folderTile.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_folder_systemapp).getVisibility());
        controller.destroy();
    }
}
